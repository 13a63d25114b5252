/*
 * Robolectric tests for the reminder screens shown inside DrawerActivity: creating a reminder from
 * the empty list by dragging the clock dial, firing its alarm, toggling and editing rows, and
 * deleting. Reminders are read back from the database through DbTable. The shadow AlarmManager
 * shows which broadcast was set next: RaldeTraReminderBroadcastReceiver for a due reminder, or
 * RaldeTraReminderScheduler for its re-check. Touch input reaches the dial as synthetic
 * MotionEvents, each followed by a draw. shown() idles the looper and draws the window before any
 * fragment or view is inspected.
 */
package com.obdarix.healthlete.raldetra.fragment.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.activity.DrawerActivity;
import com.obdarix.healthlete.raldetra.common.broadcastreceiver.RaldeTraReminderBroadcastReceiver;
import com.obdarix.healthlete.raldetra.common.broadcastreceiver.RaldeTraReminderScheduler;
import com.obdarix.healthlete.raldetra.view.DialView;
import com.obdarix.healthlete.raldetra.view.WeekDaysHorizontalView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.bloodpressure.DataAccess;
import app.bloodpressure.RaldeTraApp;
import app.db.DbTable;
import app.db.EntryQuery;
import app.json.ReminderScheduler;
import app.model.ReminderRecord;

@RunWith(RobolectricTestRunner.class)
public class ReminderScreensTest {

    /**
     * Fragment class name passed as the "tag" extra that makes DrawerActivity open the reminder
     * list.
     */
    private static final String LIST = BPReminderListFragment.class.getName();
    private static final String RECEIVER = RaldeTraReminderBroadcastReceiver.class.getName();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's AlarmManager, read by several tests to find the next scheduled
     * broadcast.
     */
    private final ShadowAlarmManager alarms =
            shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void emptyListOpensNewReminderSavedForMondayAndThursdayEvening() {
        DrawerActivity activity = start(LIST);
        // With no reminders stored, opening the list lands on the new-reminder fragment.
        assertTrue(shown(activity) instanceof BPReminderNewFragment);

        // The dial as fragment_bp_reminder_add sizes it: centre 24dp + 135dp down, knobs on 70dp and 135dp.
        DialView dial = activity.findViewById(R.id.dialViewReminderClock);
        // Dial coordinates are in pixels, so the dp offsets of the layout are multiplied by the
        // display density.
        float density = context.getResources().getDisplayMetrics().density;
        float cx = dial.getWidth() / 2f, cy = (24 + 135) * density;
        // The hour knob starts at its current angle, 30 degrees per hour plus half a degree per
        // minute. It goes to 7*30+7.5 = 217.5 degrees, midway between the 7 and 8 marks.
        drag(dial, cx, cy, 70 * density, dial.hours * 30 + dial.minutes / 2, 7 * 30 + 7.5);
        // The minute knob moves at 6 degrees per minute to 183 degrees, which is 30.5 minutes; the
        // stored minute asserted below is 30.
        drag(dial, cx, cy, 135 * density, dial.minutes * 6, 30 * 6 + 3);
        // When the dial reads "AM", a tap 45dp right of its centre switches it, and that gives the
        // 19:30 asserted below.
        if (dial.amPmText.equals("AM")) {
            touch(dial, MotionEvent.ACTION_DOWN, cx + 45 * density, cy);
            touch(dial, MotionEvent.ACTION_UP, cx + 45 * density, cy);
        }
        activity.findViewById(R.id.imgReminderComment).performClick();
        ((EditText) activity.findViewById(R.id.edtComment)).setText("Pills first");
        activity.findViewById(R.id.btnDoneComment).performClick();
        // Calendar day constants serve as bit positions, so Monday and Thursday are bits 2 and 5
        // (0x24).
        setDays((WeekDaysHorizontalView) activity.findViewById(R.id.layoutWeekDaysHorizontal),
                1 << Calendar.MONDAY | 1 << Calendar.THURSDAY);
        shadowOf(activity).clickMenuItem(R.id.menu_reminder_save);
        shadowOf(Looper.getMainLooper()).idle();

        List<ReminderRecord> stored = reminders();
        assertEquals(1, stored.size());
        ReminderRecord saved = stored.get(0);
        Calendar time = Calendar.getInstance();
        time.setTime(saved.getOnsetDate());
        assertEquals(19, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, time.get(Calendar.MINUTE));
        assertEquals(1 << Calendar.MONDAY | 1 << Calendar.THURSDAY, saved.getSelectedDays());
        assertEquals("Pills first", saved.getComment());
        assertEquals("A", saved.getValue("STATUS"));
        // Volume is never set in this test, yet the saved reminder holds 5.
        assertEquals(5, saved.getValue("VOLUME"));
        assertTrue(activity.isFinishing());

        // The scheduler looks one day ahead: the reminder's alarm when a Monday or Thursday 7:30 PM
        // falls within it, else the re-check at the coming midnight.
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, 19);
        next.set(Calendar.MINUTE, 30);
        // Seconds and milliseconds are copied from the saved onset, so the expected trigger time
        // can be compared to the millisecond.
        next.set(Calendar.SECOND, time.get(Calendar.SECOND));
        next.set(Calendar.MILLISECOND, time.get(Calendar.MILLISECOND));
        // A 19:30 that has already passed today moves to tomorrow, the next time the reminder
        // could fire.
        if (next.before(Calendar.getInstance())) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        int day = next.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.MONDAY || day == Calendar.THURSDAY) {
            assertEquals(RECEIVER, fired.getComponent().getClassName());
            assertEquals(saved.getId(), fired.getLongExtra("ID", -1));
            assertEquals(next.getTimeInMillis(), alarm.triggerAtTime);
        } else {
            assertEquals(RaldeTraReminderScheduler.class.getName(), fired.getComponent().getClassName());
        }
    }

    @Test
    public void dueReminderAlarmPostsItsCommentAndSetsTheNext() {
        // The reminder is due every day in an hour, so the next alarm is this reminder's
        // broadcast.
        ReminderRecord reminder = everyDayIn(60, "Measure now");
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(RECEIVER, shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Firing delivers the broadcast, and idling lets the receiver post its notification and
        // schedule again.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> posted = shadowOf((NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Measure now", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Because the reminder covers every day, the alarm set after firing is again for the same
        // reminder.
        ScheduledAlarm following = alarms.peekNextScheduledAlarm();
        Intent again = shadowOf(following.operation).getSavedIntent();
        assertEquals(RECEIVER, again.getComponent().getClassName());
        assertEquals(reminder.getId(), again.getLongExtra("ID", -1));
    }

    @Test
    public void rowSwitchAndWeekdayTapUpdateTheSameReminder() {
        ReminderRecord reminder = everyDayIn(60, "Evening");
        View row = firstRow(start(LIST));

        // The switch and the weekday tap act on the same row. A single stored reminder with the
        // original id shows that both changes went to one record and not to a copy.
        row.findViewById(R.id.toggleBtnSwitchOnOff).performClick();
        row.findViewWithTag(Calendar.TUESDAY).performClick();

        List<ReminderRecord> stored = reminders();
        assertEquals(1, stored.size());
        assertEquals(reminder.getId(), stored.get(0).getId());
        // "D" is the status after switching off, where "A" was the status on creation.
        assertEquals("D", stored.get(0).getValue("STATUS"));
        // Starting from all seven days, only Tuesday's bit is cleared.
        assertEquals(0xFE & ~(1 << Calendar.TUESDAY), stored.get(0).getSelectedDays());
        // Switched off, its alarm is gone; only the midnight re-check is left.
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertFalse(RECEIVER.equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()));
        }
    }

    @Test
    public void selectedReminderIsDeletedByDelete() {
        everyDayIn(60, "Gone");
        DrawerActivity activity = start(LIST);

        firstRow(activity).findViewById(R.id.chkSelectAlarm).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_delete);

        assertEquals(0, reminders().size());
        assertEquals(0, ((ListView) activity.findViewById(R.id.lstReminders)).getAdapter().getCount());
    }

    @Test
    public void editedReminderKeepsItsAmPmAndVolume() {
        // The opposite half of the day from now, so the clock's AM/PM would differ.
        boolean morning = Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM;
        // A negative offset is allowed: the onset then lies twelve hours in the past, which is
        // still the other half of the day.
        ReminderRecord reminder = everyDayIn(morning ? 12 * 60 : -12 * 60, "Keep");
        // Volume 8 differs from the 5 that everyDayIn sets, so its survival after the edit is
        // visible.
        reminder.setVolume(8);
        DataAccess.updateRecord(reminder);
        Calendar before = Calendar.getInstance();
        before.setTime(reminder.getOnsetDate());
        DrawerActivity activity = start(LIST);

        // Clicking a row reopens the new-reminder fragment filled in with that reminder, as the
        // comment field shows.
        firstRow(activity).performClick();
        assertTrue(shown(activity) instanceof BPReminderNewFragment);
        assertEquals("Keep", ((EditText) activity.findViewById(R.id.edtComment)).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.menu_reminder_save);

        List<ReminderRecord> stored = reminders();
        assertEquals(1, stored.size());
        Calendar after = Calendar.getInstance();
        after.setTime(stored.get(0).getOnsetDate());
        assertEquals(before.get(Calendar.HOUR_OF_DAY), after.get(Calendar.HOUR_OF_DAY));
        assertEquals(before.get(Calendar.MINUTE), after.get(Calendar.MINUTE));
        assertEquals(8, stored.get(0).getValue("VOLUME"));
    }

    private DrawerActivity start(String tag) {
        Intent intent = new Intent(context, DrawerActivity.class).putExtra("tag", tag);
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class, intent).setup().visible().get();
        // Called for its idle and draw; the fragment it returns is not needed here.
        shown(activity);
        return activity;
    }

    /** Runs what is queued and draws the screen, as a frame on the device would. */
    private static Fragment shown(DrawerActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        draw(activity.getWindow().getDecorView());
        // Returns whatever fragment now fills the main content container, so tests can check which
        // screen the activity shows.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentMainContent);
    }

    private static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }

    private static View firstRow(DrawerActivity activity) {
        ListView list = activity.findViewById(R.id.lstReminders);
        // A ListView creates its row views only when laid out, so the list is measured and laid
        // out at 480x800 before its first child is taken.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(0);
    }

    /** A saved, switched-on reminder for every day, due in the given minutes, with its alarm set. */
    private ReminderRecord everyDayIn(int minutes, String comment) {
        ReminderRecord reminder = new ReminderRecord();
        reminder.setPersonId(RaldeTraApp.loadCurrentRecord(context).getId());
        // Computed as a long, minutes * 60_000L cannot overflow, and a negative count gives an
        // onset in the past. The start date of one day back (86,400,000 ms) puts the reminder in
        // force already.
        reminder.setOnsetDate(new Date(System.currentTimeMillis() + minutes * 60_000L));
        reminder.setStartDate(new Date(System.currentTimeMillis() - 86_400_000L));
        reminder.setSelectedDays(0xFE);
        reminder.setComment(comment);
        reminder.setVolume(5);
        reminder.setFromString("STATUS", "A");
        DataAccess.addRecord(reminder);
        // Scheduling after the insert sets the alarm that the tests then look up through the
        // shadow AlarmManager.
        new ReminderScheduler().scheduleNextReminder(context);
        return reminder;
    }

    private static List<ReminderRecord> reminders() {
        List<ReminderRecord> list = new ArrayList<>();
        Cursor cursor = DataAccess.queryByCriteria(EntryQuery.all(new ReminderRecord()));
        while (cursor.moveToNext()) {
            // Each row is read into a fresh ReminderRecord through DbTable, and the cursor is
            // closed once all rows are read.
            list.add((ReminderRecord) new DbTable(new ReminderRecord()).readRow(cursor));
        }
        cursor.close();
        return list;
    }

    private static void setDays(WeekDaysHorizontalView days, int mask) {
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            // XOR of the current selection with the wanted mask marks the days that differ, and
            // each of those is tapped once, since a tap toggles the day. If all seven days (0xFE)
            // are set and the mask is Monday|Thursday (0x24), the XOR is 0xDA, so Sunday, Tuesday,
            // Wednesday, Friday and Saturday are tapped.
            if (((days.getReminder().getSelectedDays() ^ mask) & 1 << day) != 0) {
                days.findViewWithTag(day).performClick();
            }
        }
    }

    /** Drags a knob on the circle of this radius from one angle (degrees clockwise from 12) to another. */
    private static void drag(DialView dial, float cx, float cy, float radius, double from, double to) {
        // Angles run clockwise from 12 o'clock, and screen y grows downward, so x adds r·sin and y
        // subtracts r·cos. 90 degrees gives (cx + r, cy) and 180 gives (cx, cy + r).
        touch(dial, MotionEvent.ACTION_DOWN, cx + radius * (float) Math.sin(Math.toRadians(from)),
                cy - radius * (float) Math.cos(Math.toRadians(from)));
        float x = cx + radius * (float) Math.sin(Math.toRadians(to));
        float y = cy - radius * (float) Math.cos(Math.toRadians(to));
        // One press at the start angle, a single move to the target angle, then a release there.
        touch(dial, MotionEvent.ACTION_MOVE, x, y);
        touch(dial, MotionEvent.ACTION_UP, x, y);
    }

    private static void touch(DialView dial, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event goes through dispatchTouchEvent, as it would from the window, and a draw
        // follows so the dial renders its new state before the next event.
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        draw(dial);
    }
}
