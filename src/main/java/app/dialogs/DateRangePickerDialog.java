/*
 * Shows a start and an end date picker under one OK button and copies the picked dates into two
 * Calendar objects. The getters return those same objects, so a caller holding them sees every
 * later accepted change. show replaces the button's listener, so an end date before the start date
 * leaves the dialog open with a toast and the previous dates restored, while a valid range closes
 * it.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.obdarix.healthlete.raldetra.R;

import java.util.Calendar;

/**
 * Has two date pickers for getting start and end date.
 */
public class DateRangePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private Calendar endDate;
	private DatePicker endPicker;
	private Calendar startDate;
	private DatePicker startPicker;

	public DateRangePickerDialog(final Context context) {
		super(context);
		init(context);
	}

	/**
	 * Gets the end date.
	 * @return The end date.
	 */
	public Calendar getEndDate() {
		return endDate;
	}
	
	/**
	 * Gets the start date.
	 * @return The start date.
	 */
	public Calendar getStartDate() {
		return startDate;
	}
	
	/**
	 * The context must be an Activity or the cast fails. Both calendars start at the current
	 * instant, so the getters return now until OK accepts a range.
	 */
	protected void init(final Context context) {
		Activity activity = ((Activity) context);
		View v = activity.getLayoutInflater().inflate(R.layout.dialog_bp_date_picker, null);
		setView(v);
		startPicker = v.findViewById(R.id.dpStartDate);
		endPicker = v.findViewById(R.id.dpEndDate);
		Resources res = activity.getResources();

		res.getString(R.string.bp_share_file_select_time); 
		setTitle(res.getString(R.string.bp_share_file_select_time));
		startDate = Calendar.getInstance();
		endDate = Calendar.getInstance();
		// This is the only button. Its click copies the picker values into the same Calendar
		// instances the getters return.
		setButton(DialogInterface.BUTTON_NEUTRAL, "OK", this);
	}

	/**
	 * AlertDialog dismisses on any button click; the OK button calls onClick itself so that an
	 * inverted range keeps the dialog open.
	 */
	@Override
	public void show() {
		super.show();
		// getButton returns null until the dialog is shown, so the listener can only be replaced
		// after super.show().
		getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateRangePickerDialog.this.onClick(DateRangePickerDialog.this, DialogInterface.BUTTON_NEUTRAL);
			}
		});
	}

	 @Override
	 public void onClick(final DialogInterface dialog, final int which) {

		 // DatePicker months are zero-based, as Calendar.MONTH expects, so the values pass through
		 // unchanged.
		 final int startYear = startPicker.getYear();
		 final int startMonth = startPicker.getMonth();
		 final int startDay = startPicker.getDayOfMonth();

		 final int endYear = endPicker.getYear();
		 final int endMonth = endPicker.getMonth();
		 final int endDay = endPicker.getDayOfMonth();
		 // Only year, month and day are set. The time of day stays as captured at construction.
		 // An inverted range is undone, so the getters keep the last accepted dates.
		 final long oldStart = startDate.getTimeInMillis(), oldEnd = endDate.getTimeInMillis();
		 // Calendar resolves set fields lazily at the next getTimeInMillis, so the order of these
		 // sets does not matter: from day 31 of a long month, setting a shorter month and then day
		 // 28 gives day 28 of that month, with no rollover.
		 startDate.set(Calendar.YEAR, startYear);
		 startDate.set(Calendar.MONTH, startMonth);
		 startDate.set(Calendar.DAY_OF_MONTH, startDay);

		 endDate.set(Calendar.YEAR, endYear);
		 endDate.set(Calendar.MONTH, endMonth);
		 endDate.set(Calendar.DAY_OF_MONTH, endDay);
	
		// Equal dates are accepted. startDate was created first, so its time of day is never later
		// than endDate's.
		if (startDate.getTimeInMillis() > endDate.getTimeInMillis()) {
			// Example: start on day 10 and end on day 5 of the same month makes start later, so
			// this branch runs; the values saved before the sets restore exactly the last accepted
			// instants.
			startDate.setTimeInMillis(oldStart);
			endDate.setTimeInMillis(oldEnd);
			Toast.makeText(getContext(), "Please select smaller start date", Toast.LENGTH_LONG).show();
		} else {
			// Dismissing only here is what keeps an inverted range on screen.
			dialog.dismiss();
		}

	}
}
