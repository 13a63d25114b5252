/*
 * Fills one history row from a cursor row: date and time, systolic/diastolic, pulse, and the check
 * box's visibility and state. The holder is attached to the check box tag once, in the
 * constructor, and each bind replaces the stored record. A click listener set through
 * setOnClickListener therefore always reaches the reading bound last, even on a reused row. A
 * negative pulse is shown as an empty cell.
 */
package app.ads;

import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.core.AppUtils;
import app.db.DbTable;
import app.model.BloodPressureRecord;

import com.obdarix.healthlete.raldetra.R;

/**
 * Binds one reading row of item_history_blood_pressure_2. The row's check box carries this object
 * as its tag, so a click listener finds the bound record through view.getTag().
 */
public class ReadingRowHolder {
    private final View row;
    private final CheckBox chkSelect;
    private BloodPressureRecord record;

    public ReadingRowHolder(View row) {
        this.row = row;
        this.chkSelect = row.findViewById(R.id.chkSelect);
        chkSelect.setTag(this);
    }

    public void bind(Cursor cursor, int index, boolean selected) {
        bind(cursor, index, selected, true);
    }

    /**
     * Reads the reading at row index of the cursor. A row that is not selectable hides its check
     * box.
     */
    public void bind(Cursor cursor, int index, boolean selected, boolean selectable) {
        // Moves the caller's cursor, so code iterating the same cursor must not rely on its
        // position after a bind.
        cursor.moveToPosition(index);
        record = (BloodPressureRecord) new DbTable(new BloodPressureRecord()).readRow(cursor);
        String dateFormat = AppUtils.getPrefString("APP_DATE_FORMAT", "MM/dd/yy");
        // The two preference formats are joined by a space; with both defaults the pattern is
        // MM/dd/yy h:mm a.
        String timeFormat = AppUtils.getPrefString("APP_TIME_FORMAT", "h:mm a");
        ((TextView) row.findViewById(R.id.txtDateTime)).setText(
                DateFormat.format(dateFormat + " " + timeFormat, record.getOnsetDate()));
        ((TextView) row.findViewById(R.id.txtBloodPressure)).setText(
                record.getSystolic() + "/" + record.getDiastolic());
        ((TextView) row.findViewById(R.id.txtPulse)).setText(
                record.getPulse() >= 0 ? String.valueOf(record.getPulse()) : "");
        chkSelect.setVisibility(selectable ? View.VISIBLE : View.GONE);
        setSelected(selected);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        chkSelect.setOnClickListener(listener);
    }

    public BloodPressureRecord getRecord() {
        return record;
    }

    public void setSelected(boolean selected) {
        chkSelect.setChecked(selected);
    }
}
