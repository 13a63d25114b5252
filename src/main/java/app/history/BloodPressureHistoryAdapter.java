/*
 * Groups blood pressure rows from a cursor into one expandable group per calendar month, in the
 * order each month first appears in the cursor. Each group stores only the first and last cursor
 * positions of its rows, and child views move the cursor to first position plus child index before
 * reading that row. For a group to hold only its own month, rows of one month must sit next to
 * each other in the cursor. Clicking a child toggles its record in a selection cache.
 * deleteSelectedRecords removes every cached record and restarts the loader, which needs
 * setLoaderCallbacks to have been called first.
 */
package app.history;

import app.ads.ReadingRowHolder;
import app.analytics.DatedEvent;
import app.bloodpressure.DataAccess;
import app.db.DbTable;
import app.model.BloodPressureRecord;

import cache.ItemCache;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.activity.DrawerActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;

public class BloodPressureHistoryAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    Context context;
    Cursor cursor;
    /**
     * Built from groupsByMonth after each scan, so index i here is group position i in the list;
     * it stays null until swapCursor first runs.
     */
    List<DatedEvent> groups;
    /**
     * Keyed by the "MMMM yyyy" label; the LinkedHashMap keeps months in the order their first row
     * appears in the cursor.
     */
    LinkedHashMap<String, DatedEvent> groupsByMonth;
    /**
     * Holds the selected records keyed by Long id; getChildView reads it to show the selection and
     * onClick toggles entries in it.
     */
    protected ItemCache recordCache;
    LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;

    /**
     * Cursor and groups stay unset here; the list has zero groups until swapCursor supplies data.
     */
    public BloodPressureHistoryAdapter(Context context, Long userId) {
        this.context = context;
        this.groupsByMonth = new LinkedHashMap<String, DatedEvent>();
        recordCache = new ItemCache();
    }

    /**
     * On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped and
     * groups ends up empty.
     */
    private void buildGroups(Cursor cursor) {
        this.cursor = cursor;
        BloodPressureRecord record = new BloodPressureRecord();
        cursor.moveToFirst();
        DbTable dbTable = new DbTable(record);

        // Months from an earlier cursor would otherwise stay and point at row positions that no
        // longer exist.
        groupsByMonth.clear();

        int position = 0;
        while (!cursor.isAfterLast()) {
            BloodPressureRecord reading = (BloodPressureRecord) dbTable.readRow(cursor);
            addRecord(reading, position);
            position++;
            cursor.moveToNext();
        }

        groups = new ArrayList<DatedEvent>(groupsByMonth.values());
    }

    /**
     * The first row of a month creates a group spanning (p, p); each later row of that month moves
     * its last position to its own index. Rows 0, 1 and 2 in one month and row 3 in the next give
     * ranges 0–2 and 3–3.
     */
    private void addRecord(BloodPressureRecord record, int position) {
        String monthLabel = DateFormat.format("MMMM yyyy", record.getOnsetDate()).toString();
        if (groupsByMonth.containsKey(monthLabel)) {
            DatedEvent group = groupsByMonth.get(monthLabel);
            group.setLastPosition(position);
        } else {
            DatedEvent group = new DatedEvent(monthLabel, position, position);
            // Only the first row's date is kept; the header icons hand it to the fragments they
            // open.
            group.setTimestamp(record.getOnsetDate());
            groupsByMonth.put(monthLabel, group);
        }
    }

    /**
     * Every cached (selected) record is deleted before the cache is cleared. The context must be a
     * FragmentActivity or the cast below throws.
     */
    public void deleteSelectedRecords() {
        // Keys are walked and each record is looked up again so it can be passed to the delete
        // call.
        Enumeration<Long> recordIds = recordCache.getItems().keys();
        while (recordIds.hasMoreElements()) {
            Long recordId = recordIds.nextElement();
            DataAccess.deleteRecord((BloodPressureRecord) recordCache.getItems().get(recordId));
        }
        // Cleared only after every delete has been issued, so no deleted record stays marked as
        // selected.
        this.recordCache.clear();
        FragmentActivity fragmentActivity = (FragmentActivity) context;
        // Loader id 10 is restarted to load a fresh cursor without the deleted rows;
        // loaderCallbacks must already be set.
        fragmentActivity.getSupportLoaderManager().restartLoader(10, null, loaderCallbacks);

    }

    /**
     * Maps a group and child to the cursor row; a group starting at row 5 with child 2 gives row
     * 7.
     */
    public int flatIndex(int groupPosition, int childPosition) {
        DatedEvent group = groups.get(groupPosition);
        return group.getFirstPosition() + childPosition;
    }

    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        buildGroups(cursor);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        DatedEvent group = groups.get(groupPosition);
        // Same mapping as flatIndex.
        int index = group.getFirstPosition() + childPosition;
        // The cursor has to sit on this row before readRow and bind, which both read the
        // current row.
        cursor.moveToPosition(index);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history_blood_pressure_2, parent, false);
        }

        ReadingRowHolder rowHolder = new ReadingRowHolder(convertView);
        DbTable dbTable = new DbTable(new BloodPressureRecord());
        BloodPressureRecord record = (BloodPressureRecord) dbTable.readRow(cursor);
        // The record read from this row is checked against the cache to decide if the row draws as
        // selected.
        boolean selected = recordCache.contains(record);
        rowHolder.bind(cursor, index, selected);

        rowHolder.setOnClickListener(this);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Guards calls made before the first swapCursor, when groups is still null.
        if (groups == null || groups.size() <= 0) {
            return 0;
        }
        DatedEvent group = groups.get(groupPosition);
        // A group spanning rows 3 to 5 has 5 + 1 − 3 = 3 children.
        return group.getLastPosition() + 1 - group.getFirstPosition();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // Counts the map rather than groups, so it is 0 before any cursor is loaded and equal to
        // groups' size afterwards.
        return groupsByMonth.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Distinct ids, so the list does not map every expanded month onto group 0 after a reload.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final DatedEvent group = groups.get(groupPosition);

        if (convertView == null) {
            convertView = LayoutInflater
                    .from(context).inflate(R.layout.item_history_bp_group_heading, parent, false);
        }

        ImageView imgExpand = convertView.findViewById(R.id.imgTagExpander);
        ImageView imgBody = convertView.findViewById(R.id.imgBody);
        ImageView imgCalendar = convertView.findViewById(R.id.imgCalendar);
        // Both icons carry the month's timestamp as their tag, which the click handlers read back;
        // the view's context must be a DrawerActivity for those casts to work.
        imgBody.setTag(group.getTimestamp());
        imgCalendar.setTag(group.getTimestamp());
        imgBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = (Date) v.getTag();
                ((DrawerActivity) v.getContext()).openHistoryFragment(date);
            }
        });
        imgCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = (Date) v.getTag();
                ((DrawerActivity) v.getContext()).openHistoryCalendarFragment(date);
            }
        });

        // Newer platforms rotate the arrow 90 degrees when expanded; older ones swap the drawable
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            imgExpand.animate()
                    .rotation(isExpanded ? 90 : 0);
        } else {
            imgExpand.setImageResource(isExpanded ? R.drawable.ic_bp_4 : R.drawable.ic_expander);
        }

        TextView txtGroupHeading = convertView.findViewById(R.id.txtGroupHeading);
        Calendar calendar = Calendar.getInstance();
        Integer year = calendar.get(Calendar.YEAR);
        // For a month in the current year the year digits are removed, leaving the month name and
        // a trailing space; months of other years keep their full label.
        String title = group.getName().replace(year.toString(), "");
        txtGroupHeading.setText(title);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setLoaderCallbacks(LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks) {
        this.loaderCallbacks = loaderCallbacks;
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();

    }

    /**
     * Child rows carry their ReadingRowHolder as the view tag, set up by bind and
     * setOnClickListener in getChildView.
     */
    @Override
    public void onClick(View view) {
        // Child rows carry their ReadingRowHolder as the view tag. toggle returns the new selection
        // state.
        ReadingRowHolder rowHolder= (ReadingRowHolder) view.getTag();
        boolean selected = recordCache.toggle(rowHolder.getRecord());
        rowHolder.setSelected(selected);
    }
}
