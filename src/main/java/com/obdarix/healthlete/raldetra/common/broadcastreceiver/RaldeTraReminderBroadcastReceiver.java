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

	private void notify(Context context, ReminderRecord reminder) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL,
				context.getString(R.string.bp_reminder_channel), NotificationManager.IMPORTANCE_HIGH));
		PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, DrawerActivity.class),
				PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder = new Notification.Builder(context, CHANNEL)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(context.getString(R.string.bp_reminder_notification_title))
				.setContentText(reminder.getComment())
				.setContentIntent(open)
				.setAutoCancel(true);
		String tone = reminder.getSoundUri();
		if (tone != null && !tone.isEmpty()) {
			AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int max = audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
			audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
					max * (Integer) reminder.getValue("VOLUME") / 10, 0);
			builder.setSound(Uri.parse(tone), new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
		}
		manager.notify((int) reminder.getId(), builder.build());
	}
}
