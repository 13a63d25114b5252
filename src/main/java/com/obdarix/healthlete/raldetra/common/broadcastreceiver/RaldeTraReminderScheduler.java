/*
 * Handles the alarm set when no reminder is due by asking ReminderScheduler to schedule the next
 * one.
 */
package com.obdarix.healthlete.raldetra.common.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.json.ReminderScheduler;

/**
 * The midnight re-check, set when no reminder is due: schedules the next one.
 */
public class RaldeTraReminderScheduler extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		new ReminderScheduler().scheduleNextReminder(context);
	}
}
