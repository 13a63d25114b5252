/*
 * Tests the Google Drive export and import screens, checking the files that appear in a
 * per-account folder under the app's files directory. pickAccount stands in for the user: it
 * clicks the view that starts the account chooser, sends back RESULT_OK with the account name, and
 * then runs the main looper so the screen handles that result. exportAll picks the account on row
 * 0, chooses row 4, and holds the database in a transaction so the export has to wait; it checks
 * that no toast appears, then ends the transaction and returns the toast that follows. The import
 * tests switch to a new profile first, so imported readings can be told apart from the originals.
 */
package com.obdarix.healthlete.raldetra.fragment.share;

import static com.obdarix.healthlete.raldetra.fragment.importasrestore.CsvImportTest.readings;
import static com.obdarix.healthlete.raldetra.fragment.importasrestore.CsvImportTest.switchToNewProfile;
import static com.obdarix.healthlete.raldetra.fragment.share.CsvExportTest.addReading;
import static com.obdarix.healthlete.raldetra.fragment.share.CsvExportTest.lines;
import static com.obdarix.healthlete.raldetra.fragment.share.CsvExportTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.activity.DrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import app.bloodpressure.RaldeTraApp;
import app.model.PersonRecord;

@RunWith(RobolectricTestRunner.class)
public class GoogleDriveTest {

    /**
     * One name serves three places: the chooser's answer, the folder drive() reads, and the
     * account text the import screen is expected to show.
     */
    static final String ACCOUNT = "ann@example.com";
    private final Context context = RuntimeEnvironment.getApplication();

    /** The Drive stand-in's folder of the account. */
    private File drive() {
        // Exports for ACCOUNT are expected here; exportWithoutAnAccountAsksForOne checks that the
        // parent "drive" folder is never created when no account was picked.
        return new File(context.getFilesDir(), "drive/" + ACCOUNT);
    }

    /** Answers the account picker the view just started, as the device's picker would. */
    private static void pickAccount(DrawerActivity activity, View view) {
        view.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
        // The result handling posts work to the main thread, and idling the looper runs it before
        // the caller looks at the screen.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the latest toast, or null if none appeared within the given tries; callers must
     * reset ShadowToast first, or an older toast ends the wait at once.
     */
    private static String waitForToast(int tries) throws Exception {
        CsvExportTest.waitFor(tries, () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Picks the account on the export screen and exports all readings; returns the toast. */
    private String exportAll() throws Exception {
        DrawerActivity activity = open("share.BPShareGoogleDriveFileFragment");
        ListView list = activity.findViewById(R.id.lstGoogleDriveExport);
        // Row 0 is the account row: clicking it starts the chooser that pickAccount answers.
        pickAccount(activity, list.getAdapter().getView(0, null, list));
        // Index 4 is the row the method's contract calls "all"; the Dropbox list uses index 3 for
        // the same choice.
        list.getAdapter().getView(4, null, list).performClick();
        // While a transaction holds the database, the export cannot read the readings.
        SQLiteDatabase db = RaldeTraApp.getDatabase(context).getWritableDatabase();
        db.beginTransaction();
        // Reset before the click so the null check below cannot be spoiled by a toast from an
        // earlier step.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.menu_import_icon);
        // Fifty tries with no toast show that the export waits on the locked database rather than
        // finishing early.
        assertNull("done before the file is written", waitForToast(50));
        db.endTransaction();
        // Ending the transaction lets the export read the readings and finish, so this wait gets
        // the completion toast.
        return waitForToast(1000);
    }

    @Test
    public void exportOfAllPutsOneFileWithEveryReadingIntoTheAccountsDrive() throws Exception {
        addReading(0, 120, 2, 2);
        addReading(3, 130, 1, 0);
        addReading(400, 140, 0, 1);

        assertEquals("File upload complete", exportAll());

        File[] files = drive().listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("RALDETRA_\\d+\\.csv"));
        List<String> lines = lines(new FileInputStream(files[0]));
        assertEquals(CsvExportTest.HEADER, lines.get(0));
        // Header plus three readings gives 4 lines.
        assertEquals(4, lines.size());
        // The reading added last, with first argument 400, is the last line of the file.
        assertTrue(lines.get(3).endsWith(",140,80,70,-1.0,Right wrist,Horizontal,ok"));
    }

    @Test
    public void exportWithoutAnAccountAsksForOne() {
        DrawerActivity activity = open("share.BPShareGoogleDriveFileFragment");
        // No account was picked, so the menu click gets the connect error toast instead of an
        // export.
        shadowOf(activity).clickMenuItem(R.id.menu_import_icon);
        assertEquals(context.getString(R.string.bp_share_google_drive_connect_error), ShadowToast.getTextOfLatestToast());
        // Checks the whole "drive" folder, not only the account's, so nothing at all was written.
        assertFalse(new File(context.getFilesDir(), "drive").exists());
    }

    @Test
    public void importScreenListsTheExportedFileAndImportsItIntoAnotherProfile() throws Exception {
        addReading(1, 125, 3, 3);
        addReading(50, 135, 4, 1);
        long first = RaldeTraApp.loadCurrentRecord(context).getId();
        // The returned toast is not checked here; the file on disk is what this test relies on.
        exportAll();
        PersonRecord other = switchToNewProfile();

        DrawerActivity activity = open("importasrestore.PelreRaGoogleDriveNewFragment");
        ListView files = activity.findViewById(R.id.txtFileList);
        // Checked straight after open with no wait, so the file list is filled by the time the
        // screen is shown.
        assertEquals(1, files.getAdapter().getCount());
        View row = files.getAdapter().getView(0, null, files);
        // Takes the expected name from the single file on disk, because the name is made during
        // export.
        String name = drive().listFiles()[0].getName();
        assertEquals(name, ((TextView) row.findViewById(R.id.txtFileName)).getText().toString());
        ShadowToast.reset();
        // Each file row has its own import button; there is no selection step as on the Dropbox
        // screen.
        row.findViewById(R.id.btnImport).performClick();

        assertEquals("2 readings imported from " + name, waitForToast(1000));
        // The progress dialog must already be closed once the result toast appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        List<String> imported = readings(other.getId());
        assertEquals(2, imported.size());
        // Comparing with the source profile proves both readings came across unchanged.
        assertEquals(readings(first), imported);
    }

    @Test
    public void importScreenLinksTheAccountPickedOnIt() {
        DrawerActivity activity = open("importasrestore.PelreRaGoogleDriveNewFragment");
        // With no account linked, the import screen shows the card that offers to link one.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardLinkAccount).getVisibility());

        pickAccount(activity, activity.findViewById(R.id.btnPickGoogleAccount));

        // Once an account is picked, the link card hides and the account name is shown instead.
        assertEquals(View.GONE, activity.findViewById(R.id.cardLinkAccount).getVisibility());
        assertEquals(ACCOUNT, ((TextView) activity.findViewById(R.id.txtAccountVal)).getText().toString());
        activity.findViewById(R.id.btnRefresh).performClick();
        ShadowLooper.idleMainLooper();
        // Nothing was exported in this test, so a refresh lists no files.
        assertEquals(0, ((ListView) activity.findViewById(R.id.txtFileList)).getAdapter().getCount());
        // Any dialog the refresh opened must be closed again once the looper is idle.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
