/*
 * Drives the blood-pressure entry form end to end under Robolectric: values are typed into its
 * fields, the save menu item is clicked and the looper idled, and the stored row is read back
 * through DataAccess to check every column. The form is reached either as a new entry through
 * DrawerActivity or as an edit of an existing reading through EditActivity. The helpers share no
 * state beyond the app database and preferences, which each test fills itself. Tag picking goes
 * through the tag dialog, and the badge check reads real pixels, so that test needs native
 * graphics.
 */
package com.obdarix.healthlete.raldetra.fragment.addedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.activity.DrawerActivity;
import com.obdarix.healthlete.raldetra.activity.EditActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

import app.bloodpressure.BpRanges;
import app.bloodpressure.DataAccess;
import app.bloodpressure.RaldeTraApp;
import app.core.AppUtils;
import app.db.DbTable;
import app.model.BloodPressureRecord;

@RunWith(RobolectricTestRunner.class)
public class BPAddEditBloodPressureFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Starts DrawerActivity with the form's class name in the "tag" extra, so the form fills the
     * main screen as a new, empty entry.
     */
    private static Activity startForm() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawerActivity.class)
                .putExtra("tag", BPAddEditBloodPressureFragment.class.getName());
        return Robolectric.buildActivity(DrawerActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void save(Activity activity) {
        // Clicks the save item through the activity shadow, then idles the main looper so work the
        // save posts has run before the test checks whether the activity is finishing.
        shadowOf(activity).clickMenuItem(R.id.menu_save_icon);
        ShadowLooper.idleMainLooper();
    }

    private static BloodPressureRecord onlyReading() {
        Cursor cursor = DataAccess.queryUnfiltered();
        // Exactly one row must exist in the whole table, across all profiles, so a duplicate save
        // fails here.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // DbTable maps the cursor's current row onto a fresh BloodPressureRecord, so every column,
        // including PERSONID, can be asserted.
        return (BloodPressureRecord) new DbTable(new BloodPressureRecord()).readRow(cursor);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly; it
     * returns null when no view in the tree matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void newReadingIsSavedForTheCurrentProfile() throws Exception {
        Activity activity = startForm();
        type(activity, R.id.txtSystolicValue, "128");
        type(activity, R.id.txtDiastolicValue, "84");
        type(activity, R.id.txtPulseValue, "70");
        type(activity, R.id.txtWeightValue, "165");
        // Typing 128 must already have set the systolic image's tag to the icon BpRanges chooses
        // for 128, before any save.
        assertEquals(BpRanges.systolicIcon(128), activity.findViewById(R.id.imgSystolicValue).getTag());

        pickTag(activity, "Walking");

        // Tapping the left-wrist image must show "Left wrist" now and, once saved, store location
        // 1.
        activity.findViewById(R.id.imgLocLtWrist).performClick();
        assertEquals("Left wrist", ((TextView) activity.findViewById(R.id.txtLocationValue)).getText().toString());
        save(activity);

        // Finishing shows the save was accepted, because a refused save leaves the form open.
        assertTrue(activity.isFinishing());
        BloodPressureRecord saved = onlyReading();
        // The reading belongs to whichever profile RaldeTraApp reports as current.
        assertEquals(RaldeTraApp.loadCurrentRecord(context).getId(),
                ((Long) saved.getColumn("PERSONID").getValue()).longValue());
        assertEquals(128, saved.getSystolic());
        assertEquals(84, saved.getDiastolic());
        assertEquals(70, saved.getPulse());
        assertEquals(165f, saved.getWeight(), 0.01f);
        assertEquals(1, saved.getLocation());
        // Tags are stored as a JSON array of objects, each wrapping a TAGS object with NAME and
        // CREATEDATE; the date must be two digits, two digits and four digits separated by
        // slashes.
        assertEquals("Walking", new JSONArray(saved.getTag()).getJSONObject(0).getJSONObject("TAGS").getString("NAME"));
        assertTrue(new JSONArray(saved.getTag()).getJSONObject(0).getJSONObject("TAGS").getString("CREATEDATE")
                .matches("\\d\\d/\\d\\d/\\d{4}"));
    }

    /**
     * Opens the tag dialog from the tag badge, clicks the row holding the named tag's text, then
     * confirms with Done.
     */
    private static void pickTag(Activity activity, String name) {
        activity.findViewById(R.id.txtTagValue).performClick();
        Dialog tags = ShadowDialog.getLatestDialog();
        // Runs queued main-thread work so the dialog's rows are built before the text search.
        ShadowLooper.idleMainLooper();
        ((View) findText(tags.getWindow().getDecorView(), name).getParent()).performClick();
        tags.findViewById(R.id.btnTagDone).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static boolean badgeHasWhite(Activity activity) {
        Bitmap badge = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.txtTagValue)).getDrawable()).getBitmap();
        for (int x = 0; x < badge.getWidth(); x++) {
            for (int y = 0; y < badge.getHeight(); y++) {
                if (Color.green(badge.getPixel(x, y)) > 200) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Native graphics mode makes Robolectric really draw into bitmaps, so the pixel scan of the
     * badge finds drawn content.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tagCountStaysVisibleOnTheBadge() {
        Intent intent = new Intent(context, DrawerActivity.class)
                .putExtra("tag", BPAddEditBloodPressureFragment.class.getName());
        ActivityController<DrawerActivity> controller = Robolectric.buildActivity(DrawerActivity.class, intent).setup();
        pickTag(controller.get(), "Walking");
        assertTrue(badgeHasWhite(controller.get()));

        // Recreating the activity rebuilds the form, and the badge must still show the count for
        // the tag picked before.
        controller.recreate();
        assertTrue(badgeHasWhite(controller.get()));
    }

    @Test
    public void shownLastWeightInKilogramsIsSaved() {
        // With the unit set to kg, a stored last weight of 150 must show as the rounded text "68"
        // on a new form.
        AppUtils.putPrefString("BP_WEIGHT_UNIT", "kg");
        AppUtils.putPrefFloat("BP_LAST_WEIGHT_1", 150f);
        Activity activity = startForm();
        assertEquals("68", ((EditText) activity.findViewById(R.id.txtWeightValue)).getText().toString());
        type(activity, R.id.txtSystolicValue, "128");
        type(activity, R.id.txtDiastolicValue, "84");
        save(activity);

        // The saved weight must be the stored 150 within 0.01, not a value read back from the
        // rounded "68" text.
        assertEquals(150f, onlyReading().getWeight(), 0.01f);
    }

    @Test
    public void emptySystolicOrDiastolicIsRefused() {
        Activity activity = startForm();
        type(activity, R.id.txtSystolicValue, "128");
        // Only systolic is filled, so the save is refused and the form stays open.
        save(activity);
        assertFalse(activity.isFinishing());

        type(activity, R.id.txtSystolicValue, "");
        type(activity, R.id.txtDiastolicValue, "84");
        save(activity);
        assertFalse(activity.isFinishing());
        // Neither refused attempt may have written a row, for any profile.
        assertEquals(0, DataAccess.queryUnfiltered().getCount());
    }

    @Test
    public void editingChangesTheSameRowOnly() {
        BloodPressureRecord reading = new BloodPressureRecord();
        reading.setPersonId(RaldeTraApp.loadCurrentRecord(context).getId());
        reading.setSystolic(128);
        reading.setDiastolic(84);
        reading.setWeight(150f);
        reading.setLocation(3);
        reading.setPosture(0);
        reading.setOnsetDate(new Date(1_700_000_000_000L));
        // The reading is stored directly, so the form opens on existing data rather than a new
        // entry.
        DataAccess.addRecord(reading);
        // The last weight and location typed on the form must not replace the reading's own.
        AppUtils.putPrefFloat("BP_LAST_WEIGHT_1", 200f);
        AppUtils.putPrefInt("CURRENT_LOCATION_1", 0);

        // Opens EditActivity in edit mode at index 0, the position of the only stored reading.
        Intent intent = new Intent(context, EditActivity.class).putExtra("isEdit", true).putExtra("index", 0);
        Activity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        assertEquals("128", ((EditText) activity.findViewById(R.id.txtSystolicValue)).getText().toString());
        type(activity, R.id.txtSystolicValue, "135");
        save(activity);

        assertTrue(activity.isFinishing());
        // The caller gets RESULT_OK with isEdited set, the same result the detail page receives in
        // HistoryTimeLineTest.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isEdited", false));
        BloodPressureRecord saved = onlyReading();
        // Same id and still one row: the edit updated the reading instead of adding another.
        assertEquals(reading.getId(), saved.getId());
        assertEquals(135, saved.getSystolic());
        assertEquals(84, saved.getDiastolic());
        // Weight 150 and location 3 are the reading's own values, not the 200 and 0 put in the
        // preferences.
        assertEquals(150f, saved.getWeight(), 0.01f);
        assertEquals(3, saved.getLocation());
        // Compares whole minutes: 1_700_000_000_000 ms divided by 60000 is 28333333, so a saved
        // time truncated to the minute still passes.
        assertEquals(1_700_000_000_000L / 60000, saved.getOnsetDate().getTime() / 60000);
    }

    @Test
    public void backWithUnsavedChangesAsksFirst() {
        Activity activity = startForm();
        type(activity, R.id.txtSystolicValue, "128");
        // Back with a typed value must show a confirmation dialog instead of leaving at once.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // Cancel dismisses the dialog and keeps the form open.
        dialog.findViewById(R.id.btnCancel).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // A second back shows the dialog again, and Leave finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLeave).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
