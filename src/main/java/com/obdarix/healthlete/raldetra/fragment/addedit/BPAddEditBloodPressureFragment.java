/*
 * Adds a new blood-pressure reading or edits an existing one, choosing the mode from the host
 * activity's intent extras isEdit and index. A BloodPressureEntryView wraps a BloodPressureRecord;
 * in edit mode the record is read from row index of DataAccess's last cursor. The save item
 * rejects negative systolic or diastolic values, then either inserts the record for the current
 * person or updates it, and finishes the activity. Edits also return RESULT_OK with isEdited and
 * set a preference flag. The dirty flag and tag survive recreation through the saved-state bundle.
 */
package com.obdarix.healthlete.raldetra.fragment.addedit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obdarix.healthlete.raldetra.R;

import app.bloodpressure.RaldeTraApp;
import app.bloodpressure.DataAccess;
import app.bloodpressure.ScreenNavigator;
import app.core.AppUtils;
import app.db.DbTable;
import app.dialogs.BackButtonDialog;
import app.bloodpressure.entry.BloodPressureEntryView;
import app.model.BloodPressureRecord;
import app.model.PersonRecord;

public class BPAddEditBloodPressureFragment extends Fragment implements DialogInterface.OnDismissListener {

    /**
     * The current person; its id is assigned to new records and its nickname appears in the title.
     */
    private PersonRecord user   = null;
    boolean              isEdit = false;
    BloodPressureEntryView editor;
    BloodPressureRecord  node   = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.bp_add_edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        isEdit  = requireActivity().getIntent().getBooleanExtra("isEdit", false);
        // Defaults to 0 and is read only in edit mode.
        int idx = requireActivity().getIntent().getIntExtra("index", 0);

        editor  = new BloodPressureEntryView(requireActivity(), container, isEdit);
        editor.refreshCalendar();
        user    = RaldeTraApp.loadCurrentRecord(requireActivity().getApplicationContext());
        Resources resources = this.requireActivity().getResources();
        if(resources != null) {
            String userInfo = (isEdit ? resources.getString(R.string.bp_drawer_menu_edit) : resources.getString(R.string.bp_drawer_menu_add)) + " (" + user.getNickname() + ")";
            this.requireActivity().setTitle(userInfo);
        }


        // The editor gets a blank record first; in edit mode it is replaced by the stored one.
        node                = new BloodPressureRecord();
        editor.setNode(node);
        if(isEdit) {

            // Precondition: idx must be a row of the cursor DataAccess last returned, which ties
            // this screen to the list it was opened from.
            Cursor data = DataAccess.getLastCursor();
            data.moveToPosition(idx);
            // The table is described by the blank record, and readRow returns a new record filled
            // from the cursor's current row; setView then copies it into the input fields.
            DbTable table = new DbTable(node);
            node                = (BloodPressureRecord) table.readRow(data);
            editor.setNode(node);
            editor.setView(node);
        }

        // Restores what onSaveInstanceState saved. TAG_COUNT is read only when a non-empty TAG was saved, and
        // tagCount is set before setTagValue.
        if(savedInstanceState != null) {
            editor.setDirty(savedInstanceState.getBoolean("IS_DIRTY"));
            String savedTag = savedInstanceState.getString("TAG");
            if(savedTag != null && savedTag.length() > 0) {
                editor.tagCount = savedInstanceState.getInt("TAG_COUNT");
                editor.setTagValue(savedTag);
            }
        }

        return editor.getNodeView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.menu_save_icon) {

            BloodPressureRecord pressureRecord = (BloodPressureRecord) editor.getNode();
            // A negative value blocks the save and leaves the screen open; for example, a systolic
            // of -1 writes nothing.
            if(pressureRecord.getSystolic() < 0 || pressureRecord.getDiastolic() < 0) {
                return super.onOptionsItemSelected(item);
            }

            if(!isEdit) {
                // New records get the person id here; an edited record keeps the one read from the
                // database.
                pressureRecord.setPersonId(user.getId());
                pressureRecord = (BloodPressureRecord) DataAccess.addRecord(pressureRecord);
            }
            else {
                DataAccess.updateRecord(pressureRecord);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("isEdited", true);
                this.requireActivity().setResult(Activity.RESULT_OK, returnIntent);
                // Set only on the edit path; a new record sets neither this flag nor a result.
                AppUtils.putPrefBoolean("APP_IS_EXIT_FROM_SAVE", true);
            }

            // Finishes in both modes once the write has been done.
            this.requireActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume and again after the settings screen returns.
        editor.reload();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        boolean isDirty = editor.isDirty();
        BloodPressureRecord record = (BloodPressureRecord) editor.getNode();
        // TAG and TAG_COUNT are written only for a non-null tag, while IS_DIRTY is always written,
        // so the restore code in onCreateView can read IS_DIRTY unconditionally.
        if(record.getTag() != null) {
            outState.putString("TAG", record.getTag());
            outState.putInt("TAG_COUNT", editor.tagCount);
        }
        outState.putBoolean("IS_DIRTY", isDirty);
    }

    /**
     * Returns true when a dialog was shown, meaning the caller should not leave yet; returns false
     * when there are no unsaved changes.
     */
    public boolean confirmExitIfDirty() {

        if (editor.isDirty()) {

            BackButtonDialog.showBackButtonDialog(this.requireActivity());
            // The listener is registered after the dialog is shown, and its dismissal decides
            // whether the activity closes.
            BackButtonDialog.setOnDismissListener(this);

            return true;
        }

        return false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // The activity closes only when the dialog ends without being confirmed.
        if (!BackButtonDialog.isConfirmed())
            this.requireActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only SETTINGS_REQUEST is handled; results for any other request code are ignored.
        switch (requestCode) {

            case ScreenNavigator.SETTINGS_REQUEST:
                editor.reload();
                break;
        }

    }
}
