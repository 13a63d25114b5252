/*
 * Binds each row of a person cursor to a nickname and a checkbox, and keeps the checked people in
 * a map keyed by id that the checkbox listener edits and deleteSelected empties.
 */
package profiles;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.obdarix.healthlete.raldetra.R;

import app.bloodpressure.DataAccess;
import app.db.DbTable;
import app.json.ReminderScheduler;
import app.model.BloodPressureRecord;
import app.model.PersonRecord;
import app.model.ReminderRecord;

import java.util.Hashtable;

/**
 * Lists all profiles from a cursor and keeps the rows checked for bulk delete, as
 * ReminderListAdapter does for reminders.
 */
public class ProfileListAdapter extends CursorAdapter {
    /**
     * Keyed by profile id, so the selection outlives view recycling; bindView restores each
     * checkbox from it.
     */
    protected Hashtable<Long, PersonRecord> selectedProfiles = new Hashtable<Long, PersonRecord>();
    /**
     * The cursor given to the constructor; deleteSelected requeries this one, so it has to be the
     * cursor the adapter is showing.
     */
    public Cursor cursor;

    public ProfileListAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        this.cursor = cursor;
    }

    /**
     * Deletes every checked profile with its readings and reminders, reschedules the reminders,
     * clears the selection and requeries, so the list redraws without the deleted rows.
     */
    public void deleteSelected() {
        for (PersonRecord person : selectedProfiles.values()) {
            DataAccess.deleteRecord(person);
            DataAccess.deleteWhere(person, new BloodPressureRecord());
            DataAccess.deleteWhere(person, new ReminderRecord());
        }
        // Clearing drops the ids of profiles just deleted, so a second deleteSelected does not try
        // to delete them again.
        selectedProfiles.clear();
        new ReminderScheduler().scheduleNextReminder(mContext);
        // requery refreshes this cursor in place, and notifyDataSetInvalidated then makes the list
        // rebuild its rows from it.
        cursor.requery();
        notifyDataSetInvalidated();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // readRow reads at the cursor's current position, which CursorAdapter has already moved to
        // this item's row.
        PersonRecord person = (PersonRecord) (new DbTable(new PersonRecord())).readRow(cursor);
        ((TextView) view.findViewById(R.id.txtProfileName)).setText(person.getNickname());
        CheckBox chkSelect = view.findViewById(R.id.chkSelectProfile);
        // The click listener created in newView reads the profile now shown from this tag.
        chkSelect.setTag(person);
        // The check state comes from the map, not the view, because a recycled view may still show
        // the previous row's check.
        chkSelect.setChecked(selectedProfiles.containsKey(person.getId()));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_bp_profile_select, parent, false);
        view.findViewById(R.id.chkSelectProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox chkView = (CheckBox) view;
                PersonRecord person = (PersonRecord) chkView.getTag();
                // isChecked already holds the new state when onClick runs, so checking adds the
                // profile and unchecking removes it; put replaces an entry with the same id.
                if (chkView.isChecked()) {
                    selectedProfiles.put(person.getId(), person);
                } else {
                    selectedProfiles.remove(person.getId());
                }
            }
        });
        return view;
    }
}
