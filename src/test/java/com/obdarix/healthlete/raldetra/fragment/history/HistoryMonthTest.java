/*
 * Checks the calendar and body-map history screens for one month, both opened through
 * DrawerActivity with MONTH and YEAR extras that select June 2024. The same five readings are
 * stored before each test. Months are zero-based as in GregorianCalendar, so three readings fall
 * in June and one each on May 31 and July 3 sit just outside it. Both screens load in the
 * background, so each check polls with waitFor, and the calendar also needs a layout pass before
 * its grid has cells.
 */
package com.obdarix.healthlete.raldetra.fragment.history;

import static com.obdarix.healthlete.raldetra.fragment.history.HistoryTimeLineTest.addReading;
import static com.obdarix.healthlete.raldetra.fragment.history.HistoryTimeLineTest.layout;
import static com.obdarix.healthlete.raldetra.fragment.history.HistoryTimeLineTest.open;
import static com.obdarix.healthlete.raldetra.fragment.history.HistoryTimeLineTest.text;
import static com.obdarix.healthlete.raldetra.fragment.history.HistoryTimeLineTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.activity.DrawerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryMonthTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /** June 2024, as the timeline's month heading hands it on. */
    private final Intent june = new Intent().putExtra("MONTH", 5).putExtra("YEAR", 2024);

    @Before
    public void readings() {
        // June holds readings at locations 0, 0 and 2, and July 3 one at location 4; the 23:30 on
        // June 30 and the 23:59 on May 31 test both edges of the month.
        addReading(context, 110, 70, 0, 2024, 5, 1, 0, 30);
        addReading(context, 130, 90, 0, 2024, 5, 15, 12, 0);
        addReading(context, 140, 92, 2, 2024, 5, 30, 23, 30);
        addReading(context, 100, 60, 4, 2024, 6, 3, 8, 0);
        addReading(context, 180, 120, 5, 2024, 4, 31, 23, 59);
    }

    /**
     * Collects the grid cells that carry a tag; the tests rely on exactly the days with readings
     * being tagged, in calendar order.
     */
    private static List<View> markedDays(GridView grid) {
        List<View> days = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).getTag() != null) {
                days.add(grid.getChildAt(i));
            }
        }
        return days;
    }

    @Test
    public void calendarMarksTheMonthsDaysAndListsATappedDay() throws Exception {
        DrawerActivity activity = open("BPHistoryCalendarFragment", june);
        GridView grid = activity.findViewById(R.id.gridCalendar);
        // Lays out again on every poll, since the grid only creates its cells during layout and
        // they change once the loader delivers.
        waitFor(() -> {
            layout(activity);
            return markedDays(grid).size() == 3;
        });
        assertEquals("Jun 2024", text(activity.getWindow().getDecorView(), R.id.txtMonth));
        // Index 1 of the marked cells is the middle of June's three reading days, the 15th.
        View fifteenth = markedDays(grid).get(1);
        assertEquals("15", text(fifteenth, R.id.txtDate));

        fifteenth.performClick();
        ListView dayList = activity.findViewById(R.id.lstDayList);
        layout(activity);
        // Tapping the 15th lists its single reading, 130/90.
        assertEquals(1, dayList.getChildCount());
        assertEquals("130/90", text(dayList.getChildAt(0), R.id.txtBloodPressure));

        // imgAfter moves to the next month, and July has one reading, on the 3rd.
        activity.findViewById(R.id.imgAfter).performClick();
        waitFor(() -> {
            layout(activity);
            return markedDays(grid).size() == 1;
        });
        assertEquals("Jul 2024", text(activity.getWindow().getDecorView(), R.id.txtMonth));
        assertEquals("3", text(markedDays(grid).get(0), R.id.txtDate));
    }

    @Test
    public void bodyShowsEachSitesAverageAndNoRecordForTheOthers() throws Exception {
        DrawerActivity activity = open("BPHistoryBodyFragment", june);
        TextView rightWrist = activity.findViewById(R.id.txtRightWrist);
        waitFor(() -> rightWrist.getText().length() > 0);
        // Right wrist averages the two location-0 readings: (110+130)/2 = 120 and (70+90)/2 = 80.
        assertEquals("120/80\naverage", rightWrist.getText().toString());
        assertEquals("140/92\naverage", text(activity.getWindow().getDecorView(), R.id.txtRightArm));
        // Sites with no June reading show "no record", so the May 31 reading must not count
        // towards June.
        for (int site : new int[]{R.id.txtLeftWrist, R.id.txtLeftArm, R.id.txtRightLeg, R.id.txtLeftLeg}) {
            assertEquals("no record", text(activity.getWindow().getDecorView(), site));
        }

        activity.findViewById(R.id.imgAfter).performClick();
        // Waits for right wrist to clear, which happens once July's data has replaced June's.
        waitFor(() -> rightWrist.getText().toString().equals("no record"));
        assertEquals("Jul 2024", text(activity.getWindow().getDecorView(), R.id.txtMonth));
        assertEquals("100/60\naverage", text(activity.getWindow().getDecorView(), R.id.txtRightLeg));
        assertEquals("no record", text(activity.getWindow().getDecorView(), R.id.txtRightArm));
    }
}
