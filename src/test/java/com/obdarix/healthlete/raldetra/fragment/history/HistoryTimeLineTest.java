/*
 * Checks the monthly timeline of readings and holds the helpers the other history tests import:
 * adding a reading for the current profile, opening a history fragment in DrawerActivity, forcing
 * a layout pass and polling the main looper. The one test walks through the timeline's grouping,
 * the detail page it opens, an edit round trip and deleting a selection. Each step builds on the
 * readings and screens of the one before. Loaders deliver on the main looper, so every check of
 * adapter content goes through waitFor.
 */
package com.obdarix.healthlete.raldetra.fragment.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.activity.DrawerActivity;
import com.obdarix.healthlete.raldetra.activity.SubSecondaryDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

import app.bloodpressure.DataAccess;
import app.bloodpressure.RaldeTraApp;
import app.db.EntryQuery;
import app.model.BloodPressureRecord;

@RunWith(RobolectricTestRunner.class)
public class HistoryTimeLineTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Stores a reading with pulse 70 for the current profile; month is zero-based as
     * GregorianCalendar takes it, so month 3 is April.
     */
    static BloodPressureRecord addReading(Context context, int sys, int dia, int location,
                                          int year, int month, int day, int hour, int minute) {
        BloodPressureRecord reading = new BloodPressureRecord();
        reading.setPersonId(RaldeTraApp.loadCurrentRecord(context).getId());
        reading.setSystolic(sys);
        reading.setDiastolic(dia);
        reading.setPulse(70);
        reading.setLocation(location);
        reading.setOnsetDate(new GregorianCalendar(year, month, day, hour, minute).getTime());
        // Callers keep the returned record to change and update it later, as the timeline test
        // does.
        return (BloodPressureRecord) DataAccess.addRecord(reading);
    }

    /** Runs the main looper until the loaders' background work has been delivered. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of idling the main looper and sleeping 10 ms, about 5 seconds,
        // letting background threads finish and their results be posted.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Fails the test if the condition still does not hold when the rounds run out.
        assertTrue(done.getAsBoolean());
    }

    static DrawerActivity open(String fragment, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawerActivity.class)
                .putExtra("tag", "com.obdarix.healthlete.raldetra.fragment.history." + fragment);
        // Extras such as MONTH and YEAR are merged into the intent, and null adds nothing.
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(DrawerActivity.class, intent).setup().get();
    }

    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Measures and lays out the whole window at exactly 480 by 800 pixels, because list and
        // grid views create their child rows only during layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int storedReadings() {
        return DataAccess.queryByCriteria(EntryQuery.forPersonOrdered(
                RaldeTraApp.loadCurrentRecord(context).getId(), new BloodPressureRecord(),
                "ONSETDATE", "desc")).getCount();
    }

    @Test
    public void timelineGroupsMonthsOpensDetailAndDeletesSelection() throws Exception {
        // Month 2 is March and month 3 is April: one March reading and two April ones, on April 20
        // and on April 5 at 18:30.
        addReading(context, 150, 95, 0, 2024, 2, 10, 9, 0);
        addReading(context, 120, 80, 0, 2024, 3, 20, 9, 0);
        BloodPressureRecord second = addReading(context, 135, 85, 2, 2024, 3, 5, 18, 30);

        DrawerActivity activity = open("BPHistoryTimeLineFragment", null);
        ExpandableListView list = activity.findViewById(R.id.expBloodPressure);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        layout(activity);
        // Five rows: April heading, its two readings newest first, March heading, and the March
        // reading.
        assertEquals(5, list.getChildCount());
        assertEquals("April 2024", text(list.getChildAt(0), R.id.txtGroupHeading));
        assertEquals("120/80", text(list.getChildAt(1), R.id.txtBloodPressure));
        assertEquals("135/85", text(list.getChildAt(2), R.id.txtBloodPressure));
        assertEquals("March 2024", text(list.getChildAt(3), R.id.txtGroupHeading));

        // Tapping the second reading opens its detail page.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        // The row click starts SubSecondaryDetailActivity for a result, and that intent is then
        // used to build the activity by hand.
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SubSecondaryDetailActivity.class.getName(), detail.getComponent().getClassName());
        SubSecondaryDetailActivity pages = Robolectric.buildActivity(SubSecondaryDetailActivity.class, detail).setup().get();
        // Lets the pager attach its page fragments before the shown one is looked up.
        ShadowLooper.idleMainLooper();
        View page = shownPage(pages).getView();
        assertEquals("135", text(page, R.id.txtSystolicValue));
        assertEquals("85", text(page, R.id.txtDiastolicValue));
        // The tapped reading, April 5, 2024 at 18:30, shown with a two-digit year and 12-hour
        // time; its location 2 shows as "Right arm".
        assertEquals("04/05/24  6:30 PM", text(page, R.id.txtOnsetDateTimeDateValue));
        assertEquals("Right arm", text(page, R.id.txtLocationValue));

        // Edit opens the entry form on this reading; after its save the page shows the new values.
        ShadowActivity shadowPages = shadowOf(pages);
        shadowPages.clickMenuItem(R.id.menu_edit_bp);
        Intent edit = shadowPages.getNextStartedActivityForResult().intent;
        assertEquals("com.obdarix.healthlete.raldetra.activity.EditActivity", edit.getComponent().getClassName());
        // Index 1 is the reading's position in the newest-first list, after April 20.
        assertEquals(1, edit.getIntExtra("index", -1));
        // The form is not run; the stored row is changed directly, then EditActivity's OK result
        // with isEdited is delivered, which must make the page reload and show 138.
        second.setSystolic(138);
        DataAccess.updateRecord(second);
        shadowPages.receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("isEdited", true));
        assertEquals("138", text(page, R.id.txtSystolicValue));

        // Select two readings (a third is selected and unselected), then Delete: one row is left.
        // The selection outlives a redraw, which binds fresh record objects.
        list.getChildAt(2).findViewById(R.id.chkSelect).performClick();
        list.getChildAt(1).findViewById(R.id.chkSelect).performClick();
        list.getChildAt(2).findViewById(R.id.chkSelect).performClick();
        list.getChildAt(4).findViewById(R.id.chkSelect).performClick();
        ((BaseExpandableListAdapter) list.getExpandableListAdapter()).notifyDataSetChanged();
        layout(activity);
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.chkSelect)).isChecked());
        assertFalse(((CheckBox) list.getChildAt(2).findViewById(R.id.chkSelect)).isChecked());
        shadowOf(activity).clickMenuItem(R.id.menu_delete_action);
        // The delete reaches the database at once: only the edited 138/85 reading is still stored.
        assertEquals(1, storedReadings());
        // The list reloads in the background, so it is polled until the March group is gone.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        layout(activity);
        assertEquals(2, list.getChildCount());
        assertEquals("138/85", text(list.getChildAt(1), R.id.txtBloodPressure));
    }

    /** The page the pager shows: only its menu is visible. */
    private static Fragment shownPage(SubSecondaryDetailActivity pages) {
        for (Fragment fragment : pages.getSupportFragmentManager().getFragments()) {
            if (fragment.isMenuVisible()) {
                return fragment;
            }
        }
        throw new AssertionError("no page shown");
    }
}
