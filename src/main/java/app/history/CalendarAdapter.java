/*
 * Builds a month grid of day cells, with blank cells before the first of the month so day 1 falls
 * under its weekday. loadRecords groups the cursor's rows by day into position ranges. getView
 * marks each day that has rows, tags the cell with that range and this adapter, and sets the
 * shared click listener. setCalendar picks the month shown and recomputes the grid size.
 */
package app.history;

import app.analytics.DatedEvent;
import app.db.DbTable;
import app.model.BloodPressureRecord;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarix.healthlete.raldetra.R;

import java.util.Calendar;
import java.util.LinkedHashMap;

public class CalendarAdapter extends BaseAdapter {
    private Context context;
    Cursor cursor;
    private Calendar calendar;
    private int firstDayOfWeek;
    private int daysInMonth;
    View.OnClickListener onItemClickListener;
    /**
     * Keyed by "dd MM", day and month without the year, so rows of the same day and month in
     * different years fall into one entry.
     */
    LinkedHashMap<String, DatedEvent> recordsByDate;

    public CalendarAdapter(Context context) {
        this.context = context;
        // The field is still null while the constructor runs, so the grid always starts on the
        // current month.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        // The grid starts on this month's first weekday until setCalendar names another month.
        setCalendar(calendar);
        recordsByDate = new LinkedHashMap<String, DatedEvent>();
    }

    /**
     * A new day opens a range (p, p), and later rows of that day extend its last position, the
     * same scheme the history list uses per month.
     */
    private void addRecord(BloodPressureRecord record, int position) {
        String dateLabel = DateFormat.format("dd MM", record.getOnsetDate()).toString();
        if (recordsByDate.containsKey(dateLabel)) {
            DatedEvent group = recordsByDate.get(dateLabel);
            group.setLastPosition(position);
        } else {
            DatedEvent group = new DatedEvent(dateLabel, position, position);
            recordsByDate.put(dateLabel, group);
        }
    }

    public void loadRecords(Cursor cursor) {
        this.cursor = cursor;
        BloodPressureRecord record = new BloodPressureRecord();
        recordsByDate.clear();

        // A null or empty cursor leaves the map empty, so no day gets a marker.
        if (cursor == null || cursor.getCount() == 0) {
            return;
        }
        cursor.moveToFirst();
        DbTable dbTable = new DbTable(record);

        int position = 0;
        while (!cursor.isAfterLast()) {
            BloodPressureRecord reading = (BloodPressureRecord) dbTable.readRow(cursor);
            addRecord(reading, position);
            position++;
            cursor.moveToNext();
        }
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
        // Works on a clone so the caller's calendar is not moved to the first of the month.
        Calendar month = (Calendar) calendar.clone();
        month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1);
        // Calendar numbers weekdays from 1 (Sunday) to 7 (Saturday), so this is also one more than
        // the count of leading blank cells.
        this.firstDayOfWeek = month.get(Calendar.DAY_OF_WEEK);
        this.daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void changeCursor(Cursor cursor) {
        this.cursor = cursor;
        loadRecords(cursor);
    }

    @Override
    public int getCount() {
        // A 30-day month starting on a Wednesday (4) needs 30 + 4 − 1 = 33 cells, the first three
        // of them blank.
        return daysInMonth + firstDayOfWeek - 1;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View selectedCell = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Calendar monthStart = (Calendar) calendar.clone();
        monthStart.set(monthStart.get(Calendar.YEAR), monthStart.get(Calendar.MONTH), 1);
        // This is recomputed from the first of the month, as setCalendar does.
        firstDayOfWeek = monthStart.get(Calendar.DAY_OF_WEEK);

        // grid cells before the first day of the month map to day numbers below 1
        int day = position - firstDayOfWeek + 2;

        Calendar cellDate = (Calendar) calendar.clone();
        // A day outside the month rolls the lenient calendar into a neighbouring month; such cells
        // skip the lookup below.
        cellDate.set(Calendar.DAY_OF_MONTH, day);
        String dateLabel = DateFormat.format("dd MM", cellDate.getTime()).toString();

        View view = LayoutInflater.from(context).inflate(R.layout.item_calendar_date, parent, false);
        if (onItemClickListener != null) {
            view.setOnClickListener(onItemClickListener);
        }

        TextView txtDate = view.findViewById(R.id.txtDate);

        if (day > 0 && day <= daysInMonth) {
            Integer dayNumber = day;
            txtDate.setText(dayNumber.toString());
            if (recordsByDate.containsKey(dateLabel)) {
                ImageView imgSystolic = view.findViewById(R.id.imgSystolicAverage);
                ImageView imgDiastolic = view.findViewById(R.id.imgDiastolicAverage);
                imgSystolic.setVisibility(View.VISIBLE);
                imgDiastolic.setVisibility(View.VISIBLE);
                // The click listener gets the day's row range from the plain tag and this adapter
                // from the keyed tag.
                view.setTag(recordsByDate.get(dateLabel));
                view.setTag(R.id.imgNodeSelected, this);
                TypedValue outValue = new TypedValue();
                // Resolves the theme attribute to a drawable id so the circle border follows the
                // current theme.
                view.getContext().getTheme().resolveAttribute(R.attr.theme_circle_border_background, outValue, true);
                txtDate.setBackgroundResource(outValue.resourceId);
            }
        }

        return view;
    }


}
