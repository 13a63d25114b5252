/*
 * Lists reminders from a database cursor. Each row has a checkbox for bulk deletion and an on/off
 * toggle that saves the reminder's STATUS at once. Checkbox clicks collect records in
 * selectedReminders by id, bindView restores each row's checked state from that map, and
 * deleteSelected removes every collected record. Both the toggle and deletion reschedule the next
 * reminder through ReminderScheduler, so alarms follow the stored data.
 */
package raldetra.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ToggleButton;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.view.WeekDaysHorizontalView;

import app.binding.ViewHolder;
import app.bloodpressure.RaldeTraApp;
import app.bloodpressure.DataAccess;
import app.db.DbTable;
import app.db.DbHelper;
import app.json.ReminderScheduler;
import app.model.ReminderRecord;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class ReminderListAdapter extends CursorAdapter implements CompoundButton.OnCheckedChangeListener {
    /**
     * Keyed by reminder id rather than by view, so a selection survives row recycling, and a
     * repeated id overwrites its entry.
     */
    protected Hashtable<Long,ReminderRecord> selectedReminders=new Hashtable<Long,ReminderRecord>();
    protected View.OnClickListener itemClickListener;
    public Cursor cursor;
    private Context context;
    Resources resources;

     /**
      * Deletes each selected record, empties the selection and reschedules. It then reruns the
      * unfiltered query and requeries this adapter's cursor so the deleted rows leave the list.
      * With nothing selected it still reschedules and refreshes.
      */
     public void deleteSelected() {
        Enumeration<Long> keyEnumerator = selectedReminders.keys();
        DbHelper theStore=RaldeTraApp.getDatabase(context);
        while(keyEnumerator.hasMoreElements()) {
            Long theKey=keyEnumerator.nextElement();
            DbTable dbTable=new DbTable(selectedReminders.get(theKey));
            theStore.delete(dbTable);
        }
        selectedReminders.clear();
        ReminderScheduler reminderScheduler = new ReminderScheduler();
        reminderScheduler.scheduleNextReminder(context);
        //Refresh all lists
        DataAccess.queryUnfiltered();
        // Refreshes the cursor the adapter was built with, and notifyDataSetInvalidated then makes
        // the list rebuild its rows.
        cursor.requery();
        notifyDataSetInvalidated();
    }
     public void setItemClickListener(View.OnClickListener listener) {
         itemClickListener=listener;
     }

    public ReminderListAdapter(Context context, Cursor cursor) {
        super(context,cursor);
        this.cursor = cursor;
        this.context=context;
        resources=context.getResources();
    }

    /**
     * Text views the view holder looks up on each bind; every id passed to setStringText in bindView is
     * in this list.
     */
    Integer[] textViewIds = {
            R.id.txtReminderAmPm,
            R.id.txtReminderComment,
            R.id.txtReminderTime,
            R.id.txtReminderStartDate
    };

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Each bind reads the current row into a new ReminderRecord. A new ViewHolder looks up its
        // views again rather than being cached on the view.
        ReminderRecord reminder = (ReminderRecord) (new DbTable(new ReminderRecord())).readRow(cursor);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.loadFormats();
        viewHolder.setRootView(view);
        viewHolder.findViews(textViewIds);

        CheckBox chkSelect  = view.findViewById(R.id.chkSelectAlarm);
        WeekDaysHorizontalView weekdaysLayout = view.findViewById(R.id.layoutWeekDaysHorizontal);
        ToggleButton switchButton = view.findViewById(R.id.toggleBtnSwitchOnOff);

        // Time and AM/PM are formatted separately. An onset of 14:05 shows "02:05" and "PM", with
        // the marker text following the locale.
        viewHolder.setStringText(R.id.txtReminderTime, (String) DateFormat.format("hh:mm", reminder.getOnsetDate()));
        viewHolder.setStringText(R.id.txtReminderAmPm, (String) DateFormat.format("a", reminder.getOnsetDate()));
        weekdaysLayout.setReminder(reminder);

        // Detach the listener so a recycled view does not update its previous reminder
        switchButton.setOnCheckedChangeListener(null);
        // "A" means on and any other status means off, and onCheckedChanged writes "A" or "D"
        // back.
        if (((String)reminder.getValue("STATUS")).equals("A")) {
            switchButton.setChecked(true);
        } else {
            switchButton.setChecked(false);
        }
        viewHolder.setStringText(R.id.txtReminderComment, reminder.getComment());
        view.setTag(reminder.getId());

        Date theDate = reminder.getStartDate();
        if (theDate!=null) {
            viewHolder.setStringText(R.id.txtReminderStartDate, resources.getString(R.string.bp_reminder_start_date_label) + "\n" + DateFormat.format(viewHolder.dateFormat, theDate));
        }
        // The checkbox carries two tags: the shared selection map as its plain tag, and this row's
        // reminder under the R.id.txtPulseVal key, which the click handler from newView reads.
        chkSelect.setTag(selectedReminders);
        chkSelect.setTag(R.id.txtPulseVal, reminder);
        // Check whether to set the checkbox as checked
        if (selectedReminders.containsKey(reminder.getId())) {
            chkSelect.setChecked(true);
        } else {
            chkSelect.setChecked(false);
        }
        // Attached only after the setChecked calls above, so binding a row never causes a database
        // update or a reschedule.
        switchButton.setOnCheckedChangeListener(this);
        switchButton.setTag(reminder);
        if (itemClickListener!=null) {
            view.setOnClickListener(itemClickListener);
        }
        weekdaysLayout.setReminder(reminder);


    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_reminder_reminders, parent, false);

        // itemClickListener may still be null when rows are created, and bindView sets it again
        // once it is non-null.
        view.setOnClickListener(itemClickListener);
        CheckBox chkBox = view.findViewById(R.id.chkSelectAlarm);
        // A click listener rather than a checked-change listener, so the setChecked calls in
        // bindView do not add or remove entries.
        chkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox chkView=(CheckBox) view;
                ReminderRecord reminder = (ReminderRecord) chkView.getTag(R.id.txtPulseVal);
                if (chkView.isChecked()) {
                    selectedReminders.put(reminder.getId(),reminder);
                } else
                {
                    selectedReminders.remove(reminder.getId());
                }
            }
        });

        return view;
    }

    /**
     * Runs only on user toggles, because bindView detaches this listener while setting the state.
     * The reminder comes from the tag set in bindView, is saved with status A or D, and then the
     * next reminder is rescheduled.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        ReminderRecord reminder = (ReminderRecord) buttonView.getTag();
        reminder.setFromString("STATUS", isChecked ? "A" : "D");
        DataAccess.updateRecord(reminder);
        ReminderScheduler reminderScheduler = new ReminderScheduler();
        reminderScheduler.scheduleNextReminder(context);
    }
}
