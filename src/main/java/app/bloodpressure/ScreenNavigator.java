/*
 * Starts the app's activities by class name, opens the mail chooser and the rating dialog, and
 * attaches click listeners to an entry form's views, held in a Hashtable keyed by view id. The
 * date and time listeners read and change the Calendar stored as the view's tag, then rewrite the
 * view's text in the preferred format, so the form must set that tag before the first click. The
 * settings listeners start SettingsActivity for a result with SETTINGS_REQUEST, so the form's
 * onActivityResult receives that code when settings close.
 */
package app.bloodpressure;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Hashtable;

import app.core.AppUtils;
import app.dialogs.AppRateDialog;
import app.model.ReminderRecord;

import com.obdarix.healthlete.raldetra.R;

/**
 * Opens the app's screens and binds the entry form's pickers and settings icons.
 */
public class ScreenNavigator {

    private static final String ACTIVITIES = "com.obdarix.healthlete.raldetra.activity.";

    /** Request code on which the entry form reloads its settings. */
    public static final int SETTINGS_REQUEST = 2;

    private static void open(Context context, String activity) {
        // The class name is the package prefix plus the simple name, resolved in the context's own
        // package; a name with no matching activity makes startActivity throw
        // ActivityNotFoundException.
        context.startActivity(new Intent().setClassName(context, ACTIVITIES + activity));
    }

    public static void openHelp(Context context) {
        open(context, "AboutActivity");
    }

    public static void openMoreScreen(Context context) {
        open(context, "GooglePlusActivity");
    }

    public static void openSettings(Context context) {
        open(context, "SettingsActivity");
    }

    public static void openProfile(Context context) {
        // The tag extra carries a fragment's full class name for DrawerActivity.
        context.startActivity(new Intent().setClassName(context, ACTIVITIES + "DrawerActivity")
                .putExtra("tag", "com.obdarix.healthlete.raldetra.fragment.profile.BPProfileFragment"));
    }

    public static void sendFeedbackEmail(Context context) {
        // A bare mailto: URI limits the chooser to apps that handle mail links and leaves the
        // recipient empty.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }

    /** Shown on the launch after a reading was saved. */
    public static void openDelegatedScreen(Context context) {
        AppRateDialog.showAppRateDialog(context);
    }

    private static void bindSettingsClick(Hashtable<Integer, View> views, int viewId) {
        // The clicked view's context must be an Activity or the cast throws, and views must hold
        // viewId or get returns null and this line throws.
        views.get(viewId).setOnClickListener(v -> ((Activity) v.getContext()).startActivityForResult(
                new Intent().setClassName(v.getContext(), ACTIVITIES + "SettingsActivity"), SETTINGS_REQUEST));
    }

    public static void bindDateTimeSettingClick(Hashtable<Integer, View> views, int viewId) {
        bindSettingsClick(views, viewId);
    }

    public static void bindWeightSettingClick(Hashtable<Integer, View> views, int viewId, int mode) {
        bindSettingsClick(views, viewId);
    }

    /** The picker changes the Calendar in the view's tag, and the view's text. */
    public static void bindDatePickerClick(Hashtable<Integer, View> views, int viewId) {
        views.get(viewId).setOnClickListener(v -> {
            Calendar calendar = (Calendar) v.getTag();
            new DatePickerDialog(v.getContext(), (picker, year, month, day) -> {
                // Only the date fields change; the time of day already in the Calendar is kept.
                calendar.set(year, month, day);
                ((TextView) v).setText(DateFormat.format(
                        AppUtils.getPrefString("APP_DATE_FORMAT", "MM/dd/yy"), calendar));
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)).show();
        });
    }

    public static void bindTimePickerClick(Hashtable<Integer, View> views, int viewId) {
        views.get(viewId).setOnClickListener(v -> {
            Calendar calendar = (Calendar) v.getTag();
            // The dialog's clock follows the device's 24-hour setting, while the view's text
            // follows APP_TIME_FORMAT.
            new TimePickerDialog(v.getContext(), (picker, hour, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                // Seconds and milliseconds stay as they were.
                calendar.set(Calendar.MINUTE, minute);
                ((TextView) v).setText(DateFormat.format(
                        AppUtils.getPrefString("APP_TIME_FORMAT", "h:mm a"), calendar));
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                    DateFormat.is24HourFormat(v.getContext())).show();
        });
    }

    /** Picks the reminder's start date. */
    public static void showDatePickerForModel(Activity activity, Calendar calendar, ReminderRecord reminder) {
        new DatePickerDialog(activity, (picker, year, month, day) -> {
            // The start date gets the calendar's existing time of day together with the picked
            // date.
            calendar.set(year, month, day);
            reminder.setStartDate(calendar.getTime());
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
