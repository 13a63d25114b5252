/*
 * Shows seven day labels, Sunday to Saturday, as toggles bound to a ReminderRecord's selectedDays
 * bit mask. refreshDays colors each label from the mask using two theme colors. onClick flips one
 * bit, recolors that label, saves the reminder and reschedules. setReminder swaps the record and
 * recolors, and setViewOnly detaches the click listeners.
 */
package com.obdarix.healthlete.raldetra.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdarix.healthlete.raldetra.R;

import app.bloodpressure.DataAccess;

import app.binding.ViewHolder;

import app.json.ReminderScheduler;

import app.model.ReminderRecord;

public class WeekDaysHorizontalView extends LinearLayout implements
		View.OnClickListener {
	/**
	 * Order matters: refreshDays tags these 1 to 7 in this order, and the tag picks the bit.
	 */
	Integer[] dayIds = new Integer[] { R.id.txtSunday, R.id.txtMonday,
			R.id.txtTuesday, R.id.txtWednesday, R.id.txtThursday,
			R.id.txtFriday, R.id.txtSaturday };

	/**
	 * Index 0 is the unselected color (theme_color) and index 1 the selected one
	 * (theme_color_pressed), so a 0/1 bit indexes it directly.
	 */
	int[] colors = new int[] { 0, 0 };

	private View layoutView;
	private ReminderRecord reminder;
	private Context context;
	ViewHolder dayViewHolder;
	private boolean viewOnly = false;

	public WeekDaysHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		LayoutInflater li = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		layoutView = li
				.inflate(R.layout.view_week_days_horizontal, this, true);
		reminder = new ReminderRecord();
		refreshDays();
	}

	public void refreshDays() {
		TypedValue typedValue = new TypedValue();
		Resources.Theme theme = context.getTheme();

		theme.resolveAttribute(R.attr.theme_color, typedValue, true);

		colors[0] = typedValue.data;
		theme.resolveAttribute(R.attr.theme_color_pressed, typedValue, true);
		colors[1] = typedValue.data;

		dayViewHolder = new ViewHolder();

		dayViewHolder.setRootView(layoutView);

		dayViewHolder.findViews(dayIds);

		int i = 0;

		for (int id : dayIds) {
			TextView tv = dayViewHolder.getTextView(id);

			// Listeners are attached only when not view-only; setViewOnly(false) does not reattach
			// them, but the next refreshDays does.
			if (!viewOnly)
				tv.setOnClickListener(this);

			// Tags run 1 to 7, so Sunday uses bit 1 (value 2) and Saturday bit 7 (value 128); bit
			// 0 is never used here.
			tv.setTag(++i);

			int position = i;
			int bit = 1 << position;

			// Shifting back yields 0 or 1; e.g. mask 6 gives 1 for Sunday and Monday and 0 for the
			// other days.
			bit = ((reminder.getSelectedDays() & bit) >> position);

			tv.setBackgroundColor(colors[bit]);
		}
	}

	public ReminderRecord getReminder() {
		return reminder;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		int selectedDays = reminder.getSelectedDays();
		int bit = 1 << position;

		// XOR toggles only this day's bit; e.g. mask 6 tapped on Sunday (value 2) becomes 4.
		selectedDays = selectedDays ^ bit;

		reminder.setSelectedDays(selectedDays);

		int selectedBit = selectedDays & bit;

		v.setBackgroundColor(colors[selectedBit >> position]);

		// Every tap saves the reminder and then reschedules the next reminder.
		DataAccess.updateRecord(this.reminder);

		new ReminderScheduler().scheduleNextReminder(this.context);
	}

	public void setReminder(ReminderRecord reminder) {
		this.reminder = reminder;
		refreshDays();
	}

	public void setViewOnly(boolean readOnly) {
		viewOnly = readOnly;

		// Relies on dayViewHolder built by refreshDays, which the constructor already ran.
		if (viewOnly) {
			for (int id : dayIds) {
				TextView tv = dayViewHolder.getTextView(id);

				tv.setOnClickListener(null);
			}
		}
	}
}
