/*
 * Tests that the share screens export the current profile's readings as CSV files into the
 * RaldeTra folder of the app's external Documents directory. Readings are inserted directly, a
 * share fragment is opened in DrawerActivity by tag, and a date range row is clicked. The export
 * menu item then writes the file, which is read back line by line. The email screen also wraps the
 * file in a send intent.
 */
package com.obdarix.healthlete.raldetra.fragment.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.DatePicker;
import android.widget.ListView;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.activity.DrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import app.bloodpressure.DataAccess;
import app.bloodpressure.RaldeTraApp;
import app.model.BloodPressureRecord;

@RunWith(RobolectricTestRunner.class)
public class CsvExportTest {

    /**
     * The first line every export must start with; the systolic value is field 1, which is where
     * systolics() reads it.
     */
    static final String HEADER = "Date,Systolic,Diastolic,Pulse,Weight,Location,Posture,Comment";
    private final Context context = RuntimeEnvironment.getApplication();

    /** A reading of the current profile, daysAgo days before today at 12:00. */
    public static void addReading(int daysAgo, int systolic, int location, int posture) {
        // The date moves back daysAgo days and is then set to 12:00, while seconds and
        // milliseconds keep their current values.
        Calendar onset = Calendar.getInstance();
        onset.add(Calendar.DATE, -daysAgo);
        onset.set(Calendar.HOUR_OF_DAY, 12);
        onset.set(Calendar.MINUTE, 0);
        BloodPressureRecord reading = new BloodPressureRecord();
        // Each reading belongs to whichever profile is current.
        reading.setPersonId(RaldeTraApp.loadCurrentRecord(RuntimeEnvironment.getApplication()).getId());
        reading.setOnsetDate(onset.getTime());
        reading.setSystolic(systolic);
        reading.setDiastolic(80);
        reading.setPulse(70);
        // Weight -1 is written to the file as "-1.0", as the expected lines show.
        reading.setWeight(-1);
        reading.setLocation(location);
        reading.setPosture(posture);
        reading.setComment("ok");
        DataAccess.addRecord(reading);
    }

    public static DrawerActivity open(String fragment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawerActivity.class);
        // The fragment name is given relative to the app's fragment package, for example
        // "share.BPShareFileFragment".
        intent.putExtra("tag", "com.obdarix.healthlete.raldetra.fragment." + fragment);
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    public static void clickRange(DrawerActivity activity, int row) {
        ListView list = activity.findViewById(R.id.lstCsvFileExport);
        // The row view is built straight from the adapter instead of through layout, and clicking
        // it selects the range. In these tests row 0 gives the last seven days and row 4 opens the
        // custom-range dialog.
        list.getAdapter().getView(row, null, list).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until done holds, giving worker threads time, at most tries times. */
    public static void waitFor(int tries, Callable<Boolean> done) throws Exception {
        // Stops as soon as done returns true or after tries rounds, and fails in neither case.
        // Each round sleeps 10 ms and then runs the posted main-looper work.
        for (int i = 0; i < tries && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    static List<String> lines(InputStream in) throws Exception {
        List<String> lines = new ArrayList<>();
        // Reads with the platform's default charset, and closing the reader also closes the
        // stream.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            for (String line; (line = reader.readLine()) != null; ) lines.add(line);
        }
        return lines;
    }

    private File[] exported() {
        // Exports land in the RaldeTra folder under the app's external Documents directory.
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "RaldeTra").listFiles();
    }

    private static String[] systolics(List<String> lines) {
        String[] values = new String[lines.size() - 1];
        // Skips the header and takes the second comma field of each line, so "date,120,80,..."
        // gives "120".
        for (int i = 1; i < lines.size(); i++) values[i - 1] = lines.get(i).split(",")[1];
        return values;
    }

    @Test
    public void fileScreenExportsTheReadingsOfTheLastSevenDays() throws Exception {
        // Readings 0, 3 and 20 days ago, of which only the first two fall within the last seven
        // days.
        addReading(0, 120, 2, 2);
        addReading(3, 130, 1, 0);
        addReading(20, 140, 0, 1);
        DrawerActivity activity = open("share.BPShareFileFragment");
        clickRange(activity, 0);
        shadowOf(activity).clickMenuItem(R.id.menu_import_icon);

        File[] files = exported();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("RALDETRA_\\d+\\.csv"));
        List<String> lines = lines(new FileInputStream(files[0]));
        assertEquals(HEADER, lines.get(0));
        // Newest first: today's 120 comes before the 130 from three days ago.
        assertArrayEquals(new String[] {"120", "130"}, systolics(lines));
        // The row for addReading(0, 120, 2, 2) is expected to end with these values, location and
        // posture written as text.
        assertTrue(lines.get(1).endsWith(",120,80,70,-1.0,Right arm,Seated,ok"));
    }

    @Test
    public void emailScreenSendsTheExportedFile() throws Exception {
        addReading(1, 125, 3, 3);
        DrawerActivity activity = open("share.BPShareEmailFragment");
        shadowOf(activity).clickMenuItem(R.id.menu_import_icon);

        // The email screen starts a chooser that wraps ACTION_SEND. The attachment is a content
        // URI under the app's FileProvider authority, and its last segment is the exported file's
        // name.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri attachment = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(context.getPackageName() + ".fileprovider", attachment.getAuthority());
        assertEquals(exported()[0].getName(), attachment.getLastPathSegment());
        List<String> lines = lines(new FileInputStream(exported()[0]));
        assertEquals(HEADER, lines.get(0));
        assertTrue(lines.get(1).endsWith(",125,80,70,-1.0,Left arm,Reclined,ok"));
        // The header plus the single reading from one day ago.
        assertEquals(2, lines.size());
    }

    @Test
    public void customRangeKeepsTheDialogOpenUntilTheStartIsNotAfterTheEnd() throws Exception {
        addReading(3, 120, 0, 0);
        addReading(10, 130, 0, 0);
        addReading(20, 140, 0, 0);
        DrawerActivity activity = open("share.BPShareFileFragment");
        clickRange(activity, 4);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        DatePicker start = dialog.findViewById(R.id.dpStartDate);
        DatePicker end = dialog.findViewById(R.id.dpEndDate);

        // Start 3 days ago and end 12 days ago puts the start after the end, so the neutral button
        // shows a toast and leaves the dialog open.
        setDay(start, 3);
        setDay(end, 12);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals("Please select smaller start date", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // 12 to 8 days ago is accepted and closes the dialog, and only the 10-day-old reading lies
        // inside it.
        setDay(start, 12);
        setDay(end, 8);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        shadowOf(activity).clickMenuItem(R.id.menu_import_icon);

        List<String> lines = lines(new FileInputStream(exported()[0]));
        assertArrayEquals(new String[] {"130"}, systolics(lines));
    }

    @Test
    public void customRangeCancelledAfterAnInvertedPickKeepsTheDialogsDates() throws Exception {
        addReading(0, 120, 0, 0);
        addReading(10, 130, 0, 0);
        DrawerActivity activity = open("share.BPShareFileFragment");
        clickRange(activity, 4);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        setDay(dialog.findViewById(R.id.dpStartDate), 3);
        setDay(dialog.findViewById(R.id.dpEndDate), 12);
        // The inverted pick is rejected and the dialog is then cancelled. The export holds only
        // today's reading, so the picked dates were not applied as a 12-to-3-days range, which
        // would hold only the 130.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        dialog.cancel();
        ShadowLooper.idleMainLooper();
        shadowOf(activity).clickMenuItem(R.id.menu_import_icon);

        List<String> lines = lines(new FileInputStream(exported()[0]));
        assertArrayEquals(new String[] {"120"}, systolics(lines));
    }

    private static void setDay(DatePicker picker, int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        // Calendar months start at 0, which is what DatePicker.updateDate expects.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }
}
