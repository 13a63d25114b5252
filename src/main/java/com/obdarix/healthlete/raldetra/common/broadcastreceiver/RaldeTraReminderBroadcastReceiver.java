/*
 * Handles a reminder alarm. It looks up the reminder whose id is in the "ID" extra, posts its
 * notification on a channel made for its tone, and then asks ReminderScheduler for the next alarm.
 * Scheduling happens even when no row matches, so a removed reminder does not stop later ones.
 */
package com.obdarix.healthlete.raldetra.common.broadcastreceiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.activity.DrawerActivity;

import app.bloodpressure.DataAccess;
import app.db.DbTable;
import app.db.EntryQuery;
import app.json.ReminderScheduler;
import app.model.ReminderRecord;

/**
 * A reminder is due: posts its notification with its comment and tone, then schedules the next.
 */
public class RaldeTraReminderBroadcastReceiver extends BroadcastReceiver {

	static final String CHANNEL = "reminders";

	@Override
	public void onReceive(Context context, Intent intent) {
		ReminderRecord criteria = new ReminderRecord();
		criteria.setId(intent.getLongExtra("ID", -1));
		Cursor cursor = DataAccess.queryByCriteria(EntryQuery.byId(criteria));
		if (cursor.moveToFirst()) {
			notify(context, (ReminderRecord) new DbTable(new ReminderRecord()).readRow(cursor));
		}
		cursor.close();
		new ReminderScheduler().scheduleNextReminder(context);
	}

	/**
	 * Builds the channel and the notification for one reminder.
	 */
	private void notify(Context context, ReminderRecord reminder) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String tone = reminder.getSoundUri();
		// Reminders with no tone, or an empty one, share the plain "reminders" channel and keep
		// its default sound.
		boolean hasTone = tone != null && !tone.isEmpty();
		AudioAttributes attributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
		// A channel's sound is fixed once it is made, so each tone has its own channel.
		String channelId = CHANNEL + (hasTone ? tone : "");
		NotificationChannel channel = new NotificationChannel(channelId,
				context.getString(R.string.bp_reminder_channel), NotificationManager.IMPORTANCE_HIGH);
		if (hasTone) {
			AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int max = audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
			// Sets the notification stream to the reminder's VOLUME out of 10 of the stream
			// maximum, with integer division. For example a maximum of 7 at VOLUME 5 gives 35 / 10
			// = 3. Flags 0 means no volume UI is shown.
			audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
					max * (Integer) reminder.getValue("VOLUME") / 10, 0);
			channel.setSound(Uri.parse(tone), attributes);
		}
		// Creating a channel whose id already exists leaves its set sound unchanged, which is why
		// each tone gets its own id.
		manager.createNotificationChannel(channel);
		PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, DrawerActivity.class),
				PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder = new Notification.Builder(context, channelId)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(context.getString(R.string.bp_reminder_notification_title))
				.setContentText(reminder.getComment())
				.setContentIntent(open)
				.setAutoCancel(true);
		// The reminder id is the notification id, so a later alarm of the same reminder replaces
		// its earlier notification instead of adding a second one.
		manager.notify((int) reminder.getId(), builder.build());
	}
}
