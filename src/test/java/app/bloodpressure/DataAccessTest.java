/*
 * Robolectric tests of the data layer on a fresh app database: a reading for the current profile
 * goes through add, query, update and delete, a profile's thumbnail bytes survive a save and
 * reload, a new install holds seeded tags with their icons, and an upgrade does not duplicate
 * them. Each test relies on loadCurrentRecord returning a profile on an empty install.
 */
package app.bloodpressure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.Cursor;

import com.obdarix.healthlete.raldetra.R;


import org.apache.http.util.ByteArrayBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import app.db.DbTable;
import app.db.EntryQuery;
import app.db.DbHelper;
import app.model.BloodPressureRecord;
import app.model.PersonRecord;
import app.model.TagRecord;

@RunWith(RobolectricTestRunner.class)
public class DataAccessTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readingInsertedReadsBackForCurrentProfile() {
        PersonRecord me = RaldeTraApp.loadCurrentRecord(context);
        assertEquals("Me", me.getNickname());
        BloodPressureRecord reading = new BloodPressureRecord();
        reading.setPersonId(me.getId());
        reading.setSystolic(128);
        reading.setDiastolic(84);
        // A fixed instant in milliseconds, so the read-back can compare the stored time exactly.
        reading.setOnsetDate(new Date(1_700_000_000_000L));
        DataAccess.addRecord(reading);

        Cursor cursor = DataAccess.queryByCriteria(EntryQuery.forPersonOrdered(me.getId(),
                new BloodPressureRecord(), "ONSETDATE", "desc"));
        // Exactly one row also shows the fresh database holds no other readings for this profile.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        BloodPressureRecord read = (BloodPressureRecord) new DbTable(new BloodPressureRecord()).readRow(cursor);
        assertEquals(reading.getId(), read.getId());
        assertEquals(128, read.getSystolic());
        assertEquals(84, read.getDiastolic());
        assertEquals(1_700_000_000_000L, read.getOnsetDate().getTime());
        // getLastCursor must also see that one row, since the update and delete checks below read
        // only from it.
        assertEquals(1, DataAccess.getLastCursor().getCount());

        read.setSystolic(130);
        DataAccess.updateRecord(read);
        Cursor last = DataAccess.getLastCursor();
        last.moveToFirst();
        assertEquals(130, ((BloodPressureRecord) new DbTable(new BloodPressureRecord()).readRow(last)).getSystolic());

        DataAccess.deleteRecord(read);
        assertEquals(0, DataAccess.getLastCursor().getCount());
    }

    @Test
    public void profilePictureBytesSurviveSaveAndRead() {
        PersonRecord person = RaldeTraApp.loadCurrentRecord(context);
        // The first byte is negative as a Java byte and the others are zero or small, so the round
        // trip must keep signed and zero bytes as they are.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3};
        ByteArrayBuffer buffer = new ByteArrayBuffer(png.length);
        buffer.append(png, 0, png.length);
        person.setThumbnail(buffer);
        DataAccess.updateRecord(person);

        // Reloads from the database instead of reusing person, so the comparison is against the
        // stored bytes.
        PersonRecord read = RaldeTraApp.loadCurrentRecord(context);
        assertEquals(person.getId(), read.getId());
        assertFalse(read.getThumbnail().isEmpty());
        assertArrayEquals(png, read.getThumbnail().toByteArray());
    }

    /**
     * Returns the TAG_ICON of the first tag whose NAME equals name, used as an index into
     * BloodPressureDbHelper.iconIds; -1 for no match makes that lookup throw
     * ArrayIndexOutOfBoundsException. The finally closes the cursor on both paths.
     */
    private static int tagIcon(DbHelper store, String name) {
        Cursor cursor = store.query(EntryQuery.all(new TagRecord()));
        try {
            while (cursor.moveToNext()) {
                TagRecord tag = (TagRecord) new DbTable(new TagRecord()).readRow(cursor);
                if (name.equals(tag.getValue("NAME"))) {
                    return (Integer) tag.getValue("TAG_ICON");
                }
            }
            return -1;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void newInstallSeedsEachTagWithItsIcon() {
        DbHelper store = RaldeTraApp.getDatabase(context);
        assertEquals(R.drawable.ic_mood_wonder, BloodPressureDbHelper.iconIds[tagIcon(store, "Wonder")]);
        assertEquals(R.drawable.ic_sunny, BloodPressureDbHelper.iconIds[tagIcon(store, "Sunny")]);
        assertEquals(R.drawable.ic_hospital, BloodPressureDbHelper.iconIds[tagIcon(store, "Hospital")]);
    }

    @Test
    public void upgradeKeepsTheSeededTagsSingle() {
        // The query through the version-4 helper creates upgrade.db and seeds it; the version-5
        // helper then opens the same file and so runs its upgrade, after which the tag count must
        // be unchanged.
        BloodPressureDbHelper older = new BloodPressureDbHelper(context, "upgrade.db", null, 4);
        int seeded = older.query(EntryQuery.all(new TagRecord())).getCount();
        older.close();
        BloodPressureDbHelper upgraded = new BloodPressureDbHelper(context, "upgrade.db", null, 5);
        assertEquals(seeded, upgraded.query(EntryQuery.all(new TagRecord())).getCount());
        upgraded.close();
    }
}
