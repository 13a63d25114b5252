/*
 * Finds the earliest upcoming occurrence among active reminders and arms an alarm for it. Each
 * reminder's time of day comes from its onset date. That time is placed on today, or tomorrow if
 * already past, and kept only if the day is on or after the start date and its weekday is
 * selected. findNextReminderDate returns just that date, for display of one person's reminders.
 * selectNextReminder returns the record with its onset date rewritten to the chosen moment, which
 * scheduleNextReminder uses to set the alarm, or a re-check after midnight when nothing is due.
 */
package app.json;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.DateFormat;

import app.bloodpressure.DataAccess;
import app.core.AppUtils;
import app.db.DbTable;
import app.db.EntryQuery;
import app.model.ReminderRecord;

import com.obdarix.healthlete.raldetra.common.broadcastreceiver.RaldeTraReminderBroadcastReceiver;
import com.obdarix.healthlete.raldetra.common.broadcastreceiver.RaldeTraReminderScheduler;

import java.util.Calendar;
import java.util.Date;

public class ReminderScheduler {
	/**
	 * Holds the winning record from whichever scan ran most recently; both scans write it.
	 */
	ReminderRecord nextReminderEntry = null;

	public ReminderScheduler() {
	}

	public Date findNextReminderDate(Cursor cursor) {
		Calendar curCalendar = Calendar.getInstance();
		Calendar calendar = null;
		Date nextReminder = null;
		Date onsetDate = null;
		ReminderRecord reminderEntry = null;
		// The cursor is rewound, so its earlier position does not matter; it ends after the last
		// row.
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			DbTable tableWrapper = new DbTable(new ReminderRecord());
			reminderEntry = (ReminderRecord) tableWrapper.readRow(cursor);

			// Only rows whose STATUS is A take part.
			if (reminderEntry.getValue("STATUS").equals("A")) {
				onsetDate = reminderEntry.getOnsetDate();

				// Year, month and day are replaced with today's, while the hour, minute and second
				// come from the onset date.
				calendar = Calendar.getInstance();
				calendar.setTime(onsetDate);
				calendar.set(Calendar.YEAR, curCalendar.get(Calendar.YEAR));
				calendar.set(Calendar.MONTH, curCalendar.get(Calendar.MONTH));
				calendar.set(Calendar.DAY_OF_MONTH,
						curCalendar.get(Calendar.DAY_OF_MONTH));
				// Example: with an onset at 08:00 and the time now 09:30, today at 08:00 is past,
				// so 86,400,000 ms (one day, within int range) is added to give tomorrow at 08:00.
				if (calendar.getTimeInMillis() < curCalendar.getTimeInMillis()) {
					calendar.setTimeInMillis(calendar.getTimeInMillis()
							+ (1000 * 60 * 60 * 24));
				}

				Date startDate = reminderEntry.getStartDate();
				// check if calendar is on or past start day
				if (calendar.getTimeInMillis() >= startDate.getTime()) {

					int selectedDays = reminderEntry.getSelectedDays();

					int curDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

					// Bit n of selectedDays enables Calendar weekday n, from Sunday = 1 to
					// Saturday = 7; Monday, for example, is bit 2, value 4. The weekday is taken
					// after the possible move to tomorrow, and no later day is searched if it is
					// not selected.
					if ((selectedDays & (1 << curDayOfWeek)) > 0) {
						// Strict greater-than keeps the earlier row when two reminders fall at the
						// same time.
						if (nextReminder == null
								|| nextReminder.getTime() > calendar
										.getTimeInMillis()) {
							nextReminder = calendar.getTime();
							nextReminderEntry = reminderEntry;
						}
					}
				}
			}
			cursor.moveToNext();
		}

		return nextReminder;
	}

	public ReminderRecord loadNextReminder() {
		ReminderRecord reminderEntry = null;

		reminderEntry = new ReminderRecord();
		EntryQuery entryQuery = EntryQuery.all(reminderEntry);

		// This method closes the cursor once it has been scanned.
		Cursor cursor = DataAccess.queryByCriteria(entryQuery);
		reminderEntry = selectNextReminder(cursor);
		cursor.close();
		return reminderEntry;
	}

	/**
	 * Runs the same scan as findNextReminderDate but returns the winning record instead of its
	 * date.
	 */
	public ReminderRecord selectNextReminder(Cursor cursor) {
		Calendar curCalendar = Calendar.getInstance();

		Calendar calendar = null;
		Date nextReminder = null;
		Date onsetDate = null;

		ReminderRecord reminderEntry = null;
		ReminderRecord nextReminderEntry = null;

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			DbTable tableWrapper = new DbTable(new ReminderRecord());
			reminderEntry = (ReminderRecord) tableWrapper.readRow(cursor);

			if (reminderEntry.getValue("STATUS").equals("A")) {
				onsetDate = reminderEntry.getOnsetDate();

				calendar = Calendar.getInstance();
				calendar.setTime(onsetDate);
				calendar.set(Calendar.YEAR, curCalendar.get(Calendar.YEAR));
				calendar.set(Calendar.MONTH, curCalendar.get(Calendar.MONTH));
				calendar.set(Calendar.DAY_OF_MONTH,
						curCalendar.get(Calendar.DAY_OF_MONTH));
				if (calendar.getTimeInMillis() < curCalendar.getTimeInMillis()) {
					calendar.setTimeInMillis(calendar.getTimeInMillis()
							+ (1000 * 60 * 60 * 24));
				}

				Date startDate = reminderEntry.getStartDate();
				// check if calendar is on or past start day
				if (calendar.getTimeInMillis() >= startDate.getTime()) {

					int selectedDays = reminderEntry.getSelectedDays();

					int curDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

					if ((selectedDays & (1 << curDayOfWeek)) > 0) {
						if (nextReminder == null
								|| nextReminder.getTime() > calendar
										.getTimeInMillis()) {
							nextReminder = calendar.getTime();
							// The chosen record's onset is overwritten with the computed
							// occurrence, which scheduleNextReminder then reads as the alarm time.
							reminderEntry.setOnsetDate(nextReminder);
							this.nextReminderEntry = reminderEntry;
							nextReminderEntry = reminderEntry;
						}
					}
				}
			}
			cursor.moveToNext();
		}

		return nextReminderEntry;
	}

	/**
	 * Returns one person's next reminder as date and time on two lines, using the preference
	 * formats (defaults MM/dd/yy and h:mm a), or null when none qualifies.
	 */
	public String formatNextReminder(Long personId) {
		ReminderRecord reminderEntry = null;

		reminderEntry = new ReminderRecord();
		EntryQuery entryQuery = EntryQuery.forPerson(personId, reminderEntry);

		Cursor cursor = DataAccess.queryByCriteria(entryQuery);
		Date nextReminder = findNextReminderDate(cursor);
		cursor.close();

		if (nextReminder != null) {
			String dateFormat = AppUtils.getPrefString("APP_DATE_FORMAT",
					"MM/dd/yy");
			String timeFormat = AppUtils.getPrefString("APP_TIME_FORMAT",
					"h:mm a");
			return DateFormat.format(dateFormat, nextReminder) + "\n"
					+ DateFormat.format(timeFormat, nextReminder).toString();
		}
		return null;
	}

	public void scheduleNextReminder(Context context) {
		AlarmManager am;
		ReminderRecord nextReminder = loadNextReminder();
		Intent nextReminderIntent = null;
		
		Date nextReminderDate;
		
		// With nothing due, the scheduler receiver is woken at 00:00:01 on the next day to search
		// again.
		if (nextReminder == null) {
			// Schedule to query next reminder
			Calendar calendar = Calendar.getInstance();
			// Example: at 15:20 on day d, adding a day and then resetting the hour and minute
			// gives d+1 at 00:00:01; milliseconds are kept from now.
			calendar.setTimeInMillis(calendar.getTimeInMillis()
					+ (1000 * 60 * 60 * 24));
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 1);

			nextReminderDate = calendar.getTime();
			nextReminderIntent = new Intent(context,
					RaldeTraReminderScheduler.class);
		} else {
			nextReminderIntent = new Intent(context,
					RaldeTraReminderBroadcastReceiver.class);
	 		nextReminderIntent.putExtra("ID", nextReminder.getId());			
			nextReminderDate = nextReminder.getOnsetDate();
		}

		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// A reminder's alarm set before must not fire once none is due (switched off or deleted).
		PendingIntent previous = PendingIntent.getBroadcast(context, 0,
				new Intent(context, RaldeTraReminderBroadcastReceiver.class),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		// The lookup matches an alarm set for the reminder receiver, since request code 0 and
		// component agree and extras are not compared; FLAG_NO_CREATE yields null when no such
		// alarm exists.
		if (nextReminder == null && previous != null)
			am.cancel(previous);

		// Both kinds of target use request code 0, and FLAG_UPDATE_CURRENT replaces the extras, so
		// an earlier reminder ID is overwritten.
		PendingIntent nextReminderPendingIntent = PendingIntent
				.getBroadcast(context, 0, nextReminderIntent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// Cancelling first leaves a single pending alarm for this intent before the new time is
		// set.
		am.cancel(nextReminderPendingIntent);
		// RTC_WAKEUP fires at the wall-clock time and wakes the device if it is asleep.
		am.set(AlarmManager.RTC_WAKEUP, nextReminderDate.getTime(),
				nextReminderPendingIntent);
	}
}
