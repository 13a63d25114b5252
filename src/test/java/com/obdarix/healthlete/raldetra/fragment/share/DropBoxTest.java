/*
 * Tests the Dropbox export and import screens by driving DrawerActivity under Robolectric and then
 * reading the uploaded file straight from the app's files folder. exportAll does the steps every
 * export needs, in order: link the account through DropBoxLinkActivity, choose a row, hold the
 * database in a transaction while export runs, and wait for the status text to name the file. The
 * reading, opening and waiting helpers come from CsvExportTest and CsvImportTest, so both tests
 * depend on how those helpers behave. The import test builds on an export and needs the link made
 * during that export to still be in place after a switch to a new profile.
 */
package com.obdarix.healthlete.raldetra.fragment.share;

import static com.obdarix.healthlete.raldetra.fragment.importasrestore.CsvImportTest.readings;
import static com.obdarix.healthlete.raldetra.fragment.importasrestore.CsvImportTest.switchToNewProfile;
import static com.obdarix.healthlete.raldetra.fragment.share.CsvExportTest.HEADER;
import static com.obdarix.healthlete.raldetra.fragment.share.CsvExportTest.addReading;
import static com.obdarix.healthlete.raldetra.fragment.share.CsvExportTest.open;
import static com.obdarix.healthlete.raldetra.fragment.share.CsvExportTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.activity.DrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

import app.bloodpressure.RaldeTraApp;
import app.model.PersonRecord;
import dropbox.DropBoxLinkActivity;

@RunWith(RobolectricTestRunner.class)
public class DropBoxTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Folder where exportAll expects uploads of the linked account to appear, so the name typed on
     * the sign-in page must match its last part; both tests list it to find the exported file.
     */
    private final File folder = new File(context.getFilesDir(), "dropbox/ann@example.com");

    /** Export with "all" chosen; the first export links the account through the sign-in page. */
    private File exportAll() throws Exception {
        // No account is linked yet, so the first menu click only starts the link page for a
        // result; the export itself is clicked again later.
        final DrawerActivity activity = open("share.BPShareDropBoxFragment");
        shadowOf(activity).clickMenuItem(R.id.menu_import_icon);
        Intent link = shadowOf(activity).getNextStartedActivityForResult().intent;
        // File.listFiles gives null for a folder that does not exist, so this proves nothing was
        // uploaded before linking.
        assertNull(folder.listFiles());
        // setup() takes the page through create, start and resume so its views exist before the
        // test types into them.
        DropBoxLinkActivity page = Robolectric.buildActivity(DropBoxLinkActivity.class, link).setup().get();
        ((EditText) page.findViewById(android.R.id.edit)).setText("ann@example.com");
        page.findViewById(android.R.id.button1).performClick();
        // Feeds the page's result code back to the export screen as if the page had finished;
        // without this the screen never learns the account is linked.
        shadowOf(activity).receiveResult(link, shadowOf(page).getResultCode(), null);

        ListView list = activity.findViewById(R.id.lstDropBoxExport);
        // Linking turns the export list into five rows, and index 3 is the row the method's
        // contract calls "all".
        assertEquals(5, list.getCount());
        list.getAdapter().getView(3, null, list).performClick();
        // While a transaction holds the database, the upload waits; Back leaves its dialog up.
        SQLiteDatabase db = RaldeTraApp.getDatabase(context).getWritableDatabase();
        db.beginTransaction();
        shadowOf(activity).clickMenuItem(R.id.menu_import_icon);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // Ends the transaction only after the dialog checks; ended earlier, the upload could
        // finish and close the dialog before Back is tested.
        db.endTransaction();
        final TextView status = activity.findViewById(R.id.txtUploadStatus);
        // The first argument is a count of tries, not milliseconds, and waitFor returns without
        // failing when the condition never holds, so the file count below is what catches a
        // missing upload.
        waitFor(1000, () -> status.getText().toString().startsWith("Uploaded"));
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        // Ties the status message to the file actually written, not just to any file.
        assertEquals("Uploaded " + files[0].getName() + " to Dropbox", status.getText().toString());
        return files[0];
    }

    @Test
    public void exportingAllPutsOneCsvOfTheProfileIntoTheLinkedFolder() throws Exception {
        // Per the expected lines, the second argument ends up as the systolic value and the last
        // two pick the site and position text, for example 2 and 2 give "Right arm,Seated".
        addReading(1, 120, 2, 2);
        addReading(400, 130, 1, 0);
        File file = exportAll();

        assertTrue(file.getName().matches("RALDETRA_\\d+\\.csv"));
        List<String> lines = CsvExportTest.lines(new FileInputStream(file));
        assertEquals(HEADER, lines.get(0));
        // Header plus one line per reading: 1 + 2 = 3.
        assertEquals(3, lines.size());
        // Rows follow the first argument here, 1 then 400, which is also the insertion order, so
        // this test cannot tell those two orders apart.
        assertTrue(lines.get(1).endsWith(",120,80,70,-1.0,Right arm,Seated,ok"));
        assertTrue(lines.get(2).endsWith(",130,80,70,-1.0,Left wrist,Upright,ok"));
    }

    @Test
    public void importScreenListsTheUploadedFileAndImportsItIntoAnotherProfile() throws Exception {
        addReading(1, 120, 2, 2);
        addReading(400, 130, 1, 0);
        // The id is taken before the profile switch so the source readings can be compared with
        // the target's afterwards.
        long first = RaldeTraApp.loadCurrentRecord(context).getId();
        String name = exportAll().getName();
        PersonRecord other = switchToNewProfile();

        DrawerActivity activity = open("importasrestore.PelreRaDropBoxFragment");
        // The title shows that the link made during exportAll outlives the switch to the new
        // profile.
        assertEquals("Dropbox (Ann)", activity.getTitle().toString());
        ExpandableListView list = activity.findViewById(R.id.expDropBoxImport);
        final ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The file listing fills group 0 later, not when the screen opens, so the test polls for
        // it.
        waitFor(1000, () -> adapter.getChildrenCount(0) == 1);
        View row = adapter.getChildView(0, 0, false, null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.txtFileName)).getText().toString());
        // Selects the file row; the menu import below acts on whatever rows are selected.
        row.findViewById(R.id.imgNodeSelect).performClick();
        // Clears older toasts so the wait below only ends on the import's own message.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.menu_import_drop_box);
        waitFor(1000, () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("2 readings imported from " + name, ShadowToast.getTextOfLatestToast());
        // The new profile must end up with the same readings as the one that exported them.
        assertEquals(readings(first), readings(other.getId()));
        // Importing neither removes the uploaded file nor writes another one into the folder.
        assertEquals(Arrays.asList(name), Arrays.asList(folder.list()));
    }
}
