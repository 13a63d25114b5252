/*
 * Backs a six-row list for a Google Drive export screen. Row 0 chooses the Google account, and
 * rows 1 to 5 choose the time range of records, with one range row selected at a time. Clicking
 * row 0 launches the account picker through the owning fragment and leaves the range selection
 * alone. Clicking a range row clears the selection, marks and saves the row, and computes start
 * and end dates; row 5 instead opens a date range dialog whose dismissal supplies the dates.
 * getView shows the stored account name on row 0 and re-derives a preset range whenever the
 * selected row is drawn.
 */
package raldetra.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.fragment.share.BPShareGoogleDriveFileFragment;
import com.google.android.gms.common.AccountPicker;

import java.util.Calendar;
import java.util.Date;

import app.bloodpressure.RaldeTraApp;
import app.core.AppUtils;
import app.dialogs.DateRangePickerDialog;

public class BpShareDriveAdapter extends BaseAdapter implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Indexed like titles: index 0 is the account row, which onClick never marks or saves. Rows 1
     * to 3 are 7, 30 and 90 days, row 4 is all records and row 5 is custom.
     */
    boolean[] selected = {false, false, false, false, false, false};

    /**
     * Set only by row 4, and reset at the start of every click and every range recomputation.
     */
    private boolean allRecords = false;


    int[] titles = new int[]{
            R.string.bp_share_google_drive_account,
            R.string.bp_share_7_days,
            R.string.bp_share_30_days,
            R.string.bp_share_90_days,
            R.string.bp_share_all_records,
            R.string.bp_share_file_select_time
    };

    int[] descriptions = new int[]{
            R.string.bp_share_google_drive_account_desc,
            R.string.bp_share_7_days_desc,
            R.string.bp_share_30_days_desc,
            R.string.bp_share_90_days_desc,
            R.string.bp_share_all_records_desc,
            R.string.bp_share_file_select_time_desc
    };


    int[] icons = new int[]{
            R.drawable.ic_selected,
            R.drawable.ic_selected,
            R.drawable.ic_selected,
            R.drawable.ic_selected,
            R.drawable.ic_selected,
            R.drawable.ic_selected
    };

    Context context;
    private Date startDate;
    private Date endDate;
    /**
     * The account picker is started from this fragment, so its result is delivered to the fragment
     * rather than to the adapter.
     */
    BPShareGoogleDriveFileFragment fragment;

    public BpShareDriveAdapter(Context context, BPShareGoogleDriveFileFragment exportFragment) {
        this.context = context;
        // The default of 1 selects the 7-day row when nothing was saved.
        int savedRow = AppUtils.getPrefInt("BP_SHARE_GOOGLE_DRIVE_EXPORT_NUMBER_OF_DAYS", 1);
        // A custom range is not restored; fall back to all records
        if (savedRow == 5)
            savedRow = 4;
        selected[savedRow] = true;

        startDate = new Date();
        endDate = new Date();

        fragment = exportFragment;
    }

    /**
     * Uses the same mapping as onClick, offset by one for the account row. Options 0 and 5 fall to
     * default, so neither the account row nor a custom range disturbs the current dates.
     */
    private void applyRangeForOption(int option) {
        allRecords = false;
        switch (option) {
            case 1: {
                endDate = Calendar.getInstance().getTime();
                shiftStartDate(-7);
                break;
            }
            case 2: {
                endDate = Calendar.getInstance().getTime();
                shiftStartDate(-30);
                break;
            }
            case 3: {
                endDate = Calendar.getInstance().getTime();
                shiftStartDate(-90);
                break;
            }
            case 4: {
                endDate = Calendar.getInstance().getTime();
                shiftStartDate(-1 * 36500);
                allRecords = true;
                break;
            }
            default:
                break;
        }
    }


    /**
     * Moves the start back from endDate by whole calendar days, keeping the time of day; for
     * example, 10 March 14:00 with -30 gives 8 February 14:00 in a non-leap year. endDate must be
     * set before this call because the start is measured from it.
     */
    public void shiftStartDate(int days) {
        //Need to set start date to end date
        startDate = this.getEndDate();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(this.getStartDate().getTime());
        c.add(Calendar.DATE, days);
        startDate = c.getTime();
    }

    public Date getEndDate() {
        return endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public boolean isAllRecords() {
        return allRecords;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater li = LayoutInflater.from(context);
        View v = li.inflate(R.layout.item_bp_share_google_drive, parent, false);

        TextView txtHeading = v.findViewById(R.id.txtGoogleDrive);
        ImageView imgSelection = v.findViewById(R.id.imgNodeSelect);

        Resources res = context.getResources();

        // Drawing the selected row re-runs its preset range against the current time, so the dates
        // move forward on each redraw.
        if (selected[position]) {
            imgSelection.setVisibility(View.VISIBLE);
            imgSelection.setImageResource(icons[0]);
            applyRangeForOption(position);
        }

        txtHeading.setText(res.getString(titles[position]));
        //Setting account name if user has already selected one
        if (position == 0) {
            // An empty string means no account has been chosen yet, so the default title stays.
            String accountName = AppUtils.getPrefString("BP_GOOGLE_ACCOUNT_NAME", "");
            if (!accountName.equals(""))
                txtHeading.setText(accountName);
        }

        TextView txtDescription = v.findViewById(R.id.txtGoogleDriveDescription);
        txtDescription.setText(res.getString(descriptions[position]));

        // The row position is kept as the tag so onClick can tell which row was tapped.
        v.setTag(position);
        v.setOnClickListener(this);

        return v;
    }

    public void clearSelection() {
        for (int i = 0; i < selected.length; i++)
            selected[i] = false;
    }

    @Override
    public void onClick(View v) {

        int index = (Integer) v.getTag();
        // This is cleared even for row 0; if the requested redraw draws a selected row 4, getView
        // sets it again.
        allRecords = false;
        switch (index) {
            case 0: {
                // Limits the chooser to accounts of type com.google and always prompts; the result
                // returns to the fragment with request code 9.
                Intent accountPicker = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
                fragment.startActivityForResult(accountPicker, 9);
                break;
            }
            case 5: //Custom date
                clearSelection();
                selected[index] = true;
                // A saved 5 is read back as 4 by the constructor because custom dates are not
                // persisted.
                AppUtils.putPrefInt("BP_SHARE_GOOGLE_DRIVE_EXPORT_NUMBER_OF_DAYS", index);
                AlertDialog datePicker = new DateRangePickerDialog(v.getContext());
                datePicker.setTitle(RaldeTraApp.resolveString(R.string.bp_share_select_custom_date_range));
                datePicker.show();
                // The dates change only on dismissal, in onDismiss.
                datePicker.setOnDismissListener(this);
                break;
            case 4:
                clearSelection();
                selected[index] = true;
                AppUtils.putPrefInt("BP_SHARE_GOOGLE_DRIVE_EXPORT_NUMBER_OF_DAYS", index);
                endDate = Calendar.getInstance().getTime();
                shiftStartDate(-1 * 36500);
                allRecords = true;
                break;
            case 3:
                clearSelection();
                selected[index] = true;
                AppUtils.putPrefInt("BP_SHARE_GOOGLE_DRIVE_EXPORT_NUMBER_OF_DAYS", index);
                endDate = Calendar.getInstance().getTime();
                shiftStartDate(-90);
                break;
            case 2:
                clearSelection();
                selected[index] = true;
                AppUtils.putPrefInt("BP_SHARE_GOOGLE_DRIVE_EXPORT_NUMBER_OF_DAYS", index);
                endDate = Calendar.getInstance().getTime();
                shiftStartDate(-30);
                break;
            case 1:
                clearSelection();
                selected[index] = true;
                AppUtils.putPrefInt("BP_SHARE_GOOGLE_DRIVE_EXPORT_NUMBER_OF_DAYS", index);
                endDate = Calendar.getInstance().getTime();
                shiftStartDate(-7);
                break;
            default:
                break;
        }

        // Redraws the list so the check mark and the account title reflect the click.
        BpShareDriveAdapter.this.notifyDataSetChanged();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This assumes only DateRangePickerDialog registers this listener.
        DateRangePickerDialog datePicker = (DateRangePickerDialog) dialog;
        // The dialog's Calendar values are converted to Date, replacing the previously computed
        // range.
        endDate = datePicker.getEndDate().getTime();
        startDate = datePicker.getStartDate().getTime();
        BpShareDriveAdapter.this.notifyDataSetChanged();
    }
}
