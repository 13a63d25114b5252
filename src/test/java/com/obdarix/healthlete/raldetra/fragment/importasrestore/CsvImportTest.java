/*
 * Checks importing CSV files from the app's documents folder into the current profile, reusing the
 * export screen's helpers from CsvExportTest. Each test puts a file in the folder, either by
 * exporting stored readings or by writing text. It then opens the import screen, selects the first
 * file and reads the result from the toast. Imported rows are compared as one formatted line per
 * reading, so every column is covered at once.
 */
package com.obdarix.healthlete.raldetra.fragment.importasrestore;

import static com.obdarix.healthlete.raldetra.fragment.share.CsvExportTest.addReading;
import static com.obdarix.healthlete.raldetra.fragment.share.CsvExportTest.clickRange;
import static com.obdarix.healthlete.raldetra.fragment.share.CsvExportTest.open;
import static com.obdarix.healthlete.raldetra.fragment.share.CsvExportTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.text.format.DateFormat;
import android.widget.ExpandableListView;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.activity.DrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import app.bloodpressure.DataAccess;
import app.bloodpressure.RaldeTraApp;
import app.db.DbTable;
import app.db.EntryQuery;
import app.model.BloodPressureRecord;
import app.model.PersonRecord;

@RunWith(RobolectricTestRunner.class)
public class CsvImportTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private File folder() {
        // Files are read from and written to a RaldeTra folder under the app's external documents
        // directory, and the tests expect it to hold only one file.
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "RaldeTra");
    }

    /** Makes a new profile "Ann" the current one. */
    public static PersonRecord switchToNewProfile() {
        PersonRecord other = new PersonRecord();
        other.setNickname("Ann");
        DataAccess.addRecord(other);
        // From here RaldeTraApp.loadCurrentRecord returns this profile, which the import and the
        // readings check then use.
        RaldeTraApp.setCurrentRecord(RuntimeEnvironment.getApplication(), other);
        return other;
    }

    /** Selects the only file of the import screen, imports it and returns the toast. */
    private String importTheFile() throws Exception {
        DrawerActivity activity = open("importasrestore.PelreRaFileFragment");
        ExpandableListView list = activity.findViewById(R.id.expFileImport);
        // Builds the first file row straight from the adapter and clicks its select icon, so no
        // layout pass is needed.
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list)
                .findViewById(R.id.imgNodeSelect).performClick();
        // Clears earlier toasts so only the import's own message ends the wait.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.menu_import_file);
        waitFor(1000, () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The profile's readings, newest first, one line each with every imported value. */
    public static List<String> readings(long personId) {
        Cursor cursor = DataAccess.queryByCriteria(
                EntryQuery.forPersonOrdered(personId, new BloodPressureRecord(), "ONSETDATE", "desc"));
        List<String> readings = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Each row is mapped by DbTable, then formatted as date, systolic/diastolic, pulse,
            // weight, location, posture and comment, so comparing two lists compares every column.
            BloodPressureRecord r = (BloodPressureRecord) new DbTable(new BloodPressureRecord()).readRow(cursor);
            readings.add(DateFormat.format("yyyy-MM-dd HH:mm", r.getOnsetDate()) + " " + r.getSystolic() + "/"
                    + r.getDiastolic() + " " + r.getPulse() + " " + r.getWeight() + " " + r.getLocation() + " "
                    + r.getPosture() + " " + r.getComment());
        }
        cursor.close();
        return readings;
    }

    private void writeFile(String text) throws Exception {
        // FileWriter needs the folder to exist, and mkdirs does nothing if it already does.
        folder().mkdirs();
        try (FileWriter writer = new FileWriter(new File(folder(), "readings.csv"))) {
            writer.write(text);
        }
    }

    @Test
    public void exportedFileOfOver8KbImportsIntoAnotherProfileEachOnce() throws Exception {
        // 240 readings with varying values, enough for an export file above 8192 bytes.
        for (int i = 0; i < 240; i++) {
            addReading(i, 100 + i, i % 6, i % 4);
        }
        long first = RaldeTraApp.loadCurrentRecord(context).getId();
        DrawerActivity share = open("share.BPShareFileFragment");
        clickRange(share, 3);
        shadowOf(share).clickMenuItem(R.id.menu_import_icon);
        // The file must exceed 8192 bytes, so it cannot be read in a single 8192-byte chunk.
        assertTrue(folder().listFiles()[0].length() > 8192);

        switchToNewProfile();
        // The toast reports all 240 readings with the exported file's name.
        assertEquals("240 readings imported from " + folder().listFiles()[0].getName(), importTheFile());

        List<String> exported = readings(first);
        assertEquals(240, exported.size());
        // Identical lists in the same order: every value came across, and since both hold 240, no
        // reading was imported twice.
        assertEquals(exported, readings(RaldeTraApp.loadCurrentRecord(context).getId()));
    }

    @Test
    public void fileWithoutKnownHeaderImportsNothingAndSaysSo() throws Exception {
        // Rows of a date and two numbers with no header line, so no column name can be matched.
        writeFile("03-14-2026 07:45,135,85\n03-15-2026 08:00,128,82\n");
        assertEquals("No readings imported from readings.csv: no known column names in its header", importTheFile());
        // Nothing is stored in any profile.
        assertEquals(0, DataAccess.queryUnfiltered().getCount());
    }

    @Test
    public void dateAndTimeCellsAndUpperCaseTextMakeOneReading() throws Exception {
        // Semicolon-separated, with date and time in separate cells and location and posture in
        // upper case.
        writeFile("DATE;TIME;SYSTOLIC;DIASTOLIC;LOCATION;POSTURE\n03-14-2026;07:45;135;85;LEFT WRIST;SEATED\n");
        importTheFile();
        List<String> imported = readings(RaldeTraApp.loadCurrentRecord(context).getId());
        assertEquals(1, imported.size());
        // The date and time cells join into one onset time, LEFT WRIST becomes location 1 and
        // SEATED posture 2, pulse and weight absent from the file read 0 and 0.0, and the empty
        // comment leaves a trailing space.
        assertEquals("2026-03-14 07:45 135/85 0 0.0 1 2 ", imported.get(0));
    }
}
