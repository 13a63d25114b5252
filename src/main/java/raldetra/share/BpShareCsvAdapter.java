/*
 * Backs a five-row list of export time ranges for a CSV share screen, keeping one row selected and
 * deriving a start date, an end date and an all-records flag from it. The constructor restores the
 * last chosen row from preferences. A click clears the selection, marks the tapped row, saves its
 * index and computes the range at once. The custom row instead opens a date range dialog whose
 * dismissal supplies both dates. Each time the selected row is drawn, getView recomputes a preset
 * range from the current clock, so the dates reflect the moment that row was last drawn or
 * clicked.
 */
package raldetra.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarix.healthlete.raldetra.R;

import java.util.Calendar;
import java.util.Date;

import app.bloodpressure.RaldeTraApp;
import app.core.AppUtils;
import app.dialogs.DateRangePickerDialog;

public class BpShareCsvAdapter extends BaseAdapter implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Indexed like titles, descriptions and icons: rows 0 to 2 are 7, 30 and 90 days, row 3 is all
     * records and row 4 is the custom range.
     */
    boolean[] selected = {false, false, false, false, false};

    /**
     * True only while row 3 is the active range; every click and every range recomputation resets
     * it first.
     */
    private boolean allRecords = false;

    int[] titles = new int[]{
            R.string.bp_share_7_days,
            R.string.bp_share_30_days,
            R.string.bp_share_90_days,
            R.string.bp_share_all_records,
            R.string.bp_share_file_select_time
    };

    int[] descriptions = new int[]{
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
            R.drawable.ic_selected
    };


    Context context;
    private Date startDate;
    private Date endDate;

    public BpShareCsvAdapter(Context context) {
        this.context = context;
        // Saved row index, default 0 (7 days), used directly as an index into selected.
        int savedRow = AppUtils.getPrefInt("BP_SHARE_FILE_EXPORT_NUMBER_OF_DAYS", 0);
        // A custom range is not restored; fall back to all records
        if (savedRow == 4)
            savedRow = 3;
        selected[savedRow] = true;

        // Both dates start as the current time until a row is drawn or clicked.
        startDate = new Date();
        endDate = new Date();
    }

    /**
     * Re-derives the preset dates for a row from the current clock. Option 4 falls to default and
     * leaves the dialog's dates untouched, which keeps a custom range alive across redraws.
     */
    private void applyRangeForOption(int option) {
        allRecords = false;
        switch (option) {
            case 0: {
                endDate = Calendar.getInstance().getTime();
                shiftStartDate(-7);
                break;
            }
            case 1: {
                endDate = Calendar.getInstance().getTime();
                shiftStartDate(-30);
                break;
            }
            case 2: {
                endDate = Calendar.getInstance().getTime();
                shiftStartDate(-90);
                break;
            }
            case 3: {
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
     * Moves the start back from endDate by the given number of calendar days in the default time
     * zone, keeping the time of day; for example, an end of 10 March 14:00 with -7 gives 3 March
     * 14:00. Callers set endDate first because the start is measured from it. The all-records case
     * passes -36500, about a hundred years.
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
        View v = li.inflate(R.layout.item_bp_share_csv_file, parent, false);

        TextView txtHeading = v.findViewById(R.id.txtCsvFileImport);
        ImageView imgSelection = v.findViewById(R.id.imgNodeSelect);

        Resources res = context.getResources();

        // Only the selected row shows the check mark, and drawing it re-applies its range, so each
        // redraw refreshes the preset dates to now.
        if (selected[position]) {
            imgSelection.setVisibility(View.VISIBLE);
            imgSelection.setImageResource(icons[0]);
            applyRangeForOption(position);
        }

        txtHeading.setText(res.getString(titles[position]));

        TextView txtDescription = v.findViewById(R.id.txtCsvFileImportDescription);
        txtDescription.setText(res.getString(descriptions[position]));

        // The row position is stored as the tag so onClick can recover which row was tapped.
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
        allRecords = false;
        clearSelection();
        selected[index] = true;

        // Saves the row, including 4; the constructor maps a saved 4 back to 3 because custom
        // dates are not stored.
        AppUtils.putPrefInt("BP_SHARE_FILE_EXPORT_NUMBER_OF_DAYS", index);

        switch (index) {
            case 4: //Custom date
                AlertDialog datePicker = new DateRangePickerDialog(v.getContext());
                datePicker.setTitle(RaldeTraApp.resolveString(R.string.bp_share_select_custom_date_range));
                datePicker.show();
                // The dates change only when the dialog is dismissed, in onDismiss; until then
                // they keep their previous values.
                datePicker.setOnDismissListener(this);
                break;
            case 3:
                endDate = Calendar.getInstance().getTime();
                shiftStartDate(-1 * 36500);
                allRecords = true;
                break;
            case 2:
                endDate = Calendar.getInstance().getTime();
                shiftStartDate(-90);
                break;
            case 1:
                endDate = Calendar.getInstance().getTime();
                shiftStartDate(-30);
                break;
            case 0:
                endDate = Calendar.getInstance().getTime();
                shiftStartDate(-7);
                break;
            default:
                break;
        }

        // Requests a redraw so the check mark moves to the new row.
        BpShareCsvAdapter.this.notifyDataSetChanged();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This assumes only DateRangePickerDialog instances register this listener.
        DateRangePickerDialog datePicker = (DateRangePickerDialog) dialog;
        // The dialog's getters return Calendar objects, which are converted here to Date.
        endDate = datePicker.getEndDate().getTime();
        startDate = datePicker.getStartDate().getTime();
        BpShareCsvAdapter.this.notifyDataSetChanged();
    }
}
