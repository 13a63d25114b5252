/*
 * Checks that tapping a bar on the stats bar graph shows that reading's date and values, and that
 * the tap still hits the same bar after the graph's value range changes. It stores five readings
 * one day apart, with only the newest one high. It then opens DrawerActivity on
 * BPStatsBarGraphFragment through the "tag" extra, draws the graph into a bitmap and sends a down
 * and up touch at a computed point. The test draws before each tap because, as the inline comments
 * describe, the value range the bars are placed by is set by drawing.
 */
package com.obdarix.healthlete.raldetra.fragment.stats;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

import app.bloodpressure.DataAccess;
import app.bloodpressure.RaldeTraApp;
import app.model.BloodPressureRecord;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.activity.DrawerActivity;

@RunWith(RobolectricTestRunner.class)
public class BPStatsBarGraphFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tapOnNewestBarShowsItsReading() {
        long personId = RaldeTraApp.loadCurrentRecord(context).getId();
        // Milliseconds in one day.
        long day = 24 * 3600 * 1000L;
        // A fixed instant keeps the expected text stable; both sides of the assertion format it in
        // the same default time zone.
        Date newest = new Date(1_700_000_000_000L);
        // Row 0 becomes the newest reading and is the only high one, 170/110; the others hold the
        // scale's lower end.
        int[][] values = {{170, 110}, {118, 76}, {120, 78}, {112, 72}, {116, 75}};
        for (int i = 0; i < values.length; i++) {
            BloodPressureRecord reading = new BloodPressureRecord();
            reading.setPersonId(personId);
            reading.setSystolic(values[i][0]);
            reading.setDiastolic(values[i][1]);
            // Reading i is i days before the newest, so i = 4 is the oldest.
            reading.setOnsetDate(new Date(newest.getTime() - i * day));
            DataAccess.addRecord(reading);
        }

        Intent intent = new Intent(context, DrawerActivity.class)
                .putExtra("tag", BPStatsBarGraphFragment.class.getName());
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class, intent)
                .setup().visible().get();
        ShadowLooper.idleMainLooper();
        View graph = activity.findViewById(R.id.graphStatsBar);
        graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(),
                Bitmap.Config.ARGB_8888)));

        // The newest reading's systolic bar is the third 8dp slot from the right edge; values are
        // drawn from 40 at the bottom up, so 3/8 of the height lies between 170 and the others.
        float density = context.getResources().getDisplayMetrics().density;
        // 20dp from the right lies in the middle of the third 8dp slot, which runs 16 to 24dp, so
        // 4dp of slack on either side.
        float x = graph.getWidth() - 20 * density;
        float y = graph.getHeight() * 3 / 8f;
        // Both events share one down time, and the up comes 50 ms later, so together they make a
        // single short tap.
        long now = SystemClock.uptimeMillis();
        graph.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        graph.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        String text = ((TextView) activity.findViewById(R.id.txtStatsSelected)).getText().toString();
        // Date as "MM/dd/yy", then a space, the time as "h:mm a", and the values after ", SYS/DIA
        // ".
        assertEquals(DateFormat.format("MM/dd/yy", newest) + " " + DateFormat.format("h:mm a", newest)
                + ", SYS/DIA 170/110", text);

        // From the next frame on, the values run from 52 (lowest diastolic 72 less 20) to 190, so
        // half the height lies above the next reading's 118 bar and on the 170 bar only.
        graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(),
                Bitmap.Config.ARGB_8888)));
        // With the range 52 to 190, half the height is the value 52 + 138 / 2 = 121: above the
        // next reading's 118 and below the 170 bar's top.
        y = graph.getHeight() / 2f;
        // The times carry on after the first tap, so these events form a new gesture.
        graph.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_DOWN, x, y, 0));
        graph.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x, y, 0));
        // The text is unchanged, so the second tap picked the newest reading again.
        assertEquals(text, ((TextView) activity.findViewById(R.id.txtStatsSelected)).getText().toString());
    }
}
