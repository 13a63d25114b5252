/*
 * Lists the cursor rows of one day or month range given as a DatedEvent, the ranges the history
 * and calendar adapters build. Position 0 maps to the range's first cursor row. Each row is drawn
 * with a freshly inflated history row layout and bound unselected.
 */
package app.history;

import app.ads.ReadingRowHolder;
import app.analytics.DatedEvent;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obdarix.healthlete.raldetra.R;

public class DayRecordsAdapter extends BaseAdapter {
    private Context context;
    Cursor cursor;
    DatedEvent group;

    public DayRecordsAdapter(Context context, Cursor cursor, DatedEvent group) {
        this.context = context;
        this.cursor = cursor;
        this.group = group;
    }

    @Override
    public int getCount() {
        // A range from row 4 to row 6 yields 6 + 1 − 4 = 3 items.
        return group.getLastPosition() + 1 - group.getFirstPosition();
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
        // Offsets the list position into the cursor, so position 1 of a range starting at row 4
        // reads row 5.
        int index = position + group.getFirstPosition();
        cursor.moveToPosition(index);
        convertView = LayoutInflater.from(context).inflate(R.layout.item_history_blood_pressure_2, parent, false);
        // The cursor has to sit on this row before bind reads it.
        new ReadingRowHolder(convertView).bind(cursor, index, false, false);
        return convertView;
    }
}
