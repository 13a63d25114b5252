/*
 * Shows the current person record in a list through a ProfileAdapter and keeps that adapter in
 * step with the stored current record. onCreateView builds the adapter from the record loaded at
 * that moment. onResume and refreshDetails both reload the record and pass it to the same adapter,
 * so a profile saved or switched in another screen appears when this fragment comes back. The
 * options menu only starts other screens; nothing is returned to this fragment directly.
 */
package com.obdarix.healthlete.raldetra.fragment.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import raldetra.ui.adapters.ProfileAdapter;
import app.bloodpressure.RaldeTraApp;
import app.model.PersonRecord;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.activity.BPProfileEditActivity;
import com.obdarix.healthlete.raldetra.activity.DrawerActivity;

/**
 * Read-only list of the current profile. The edit menu item opens BPProfileEditActivity in edit
 * mode, the add item in add mode; the remove item opens BPProfileList.
 */
public class BPProfileFragment extends Fragment {
    /**
     * Created in onCreateView; refreshDetails checks it for null, onResume does not.
     */
    ProfileAdapter detailsAdapter;
    public ViewGroup rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to add the edit, add and list items.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.bp_profile_edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView =
                (ViewGroup) inflater.inflate(R.layout.fragment_bp_profile, container, false);

        ListView listView = rootView.findViewById(R.id.lstProfileDetails);
        PersonRecord personRecord = RaldeTraApp.loadCurrentRecord(requireActivity());
        detailsAdapter = new ProfileAdapter(personRecord, requireActivity());
        listView.setAdapter(detailsAdapter);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int menuItemId = menuItem.getItemId();

        if (menuItemId == R.id.menu_profile_edit) {
            Intent intent = new Intent(requireActivity(), BPProfileEditActivity.class);
            intent.putExtra("isEdit", true);
            // No result handler exists here. onResume and refreshDetails reload the current record into
            // the adapter instead.
            startActivityForResult(intent, 1);
        } else if (menuItemId == R.id.menu_profile_add) {
            // Without "isEdit" the form adds a new profile.
            startActivity(new Intent(requireActivity(), BPProfileEditActivity.class));
        } else if (menuItemId == R.id.menu_profile_list) {
            // BPProfileList is named by its class name under the "tag" extra of a new
            // DrawerActivity.
            startActivity(new Intent(requireActivity(), DrawerActivity.class)
                    .putExtra("tag", BPProfileList.class.getName()));
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {

        // The reload runs on every resume, including the return from the edit or add screen, where
        // saveProfile has set the current record.
        PersonRecord currentPerson = RaldeTraApp.loadCurrentRecord(requireActivity());
        detailsAdapter.setProfile(currentPerson);
        detailsAdapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * Does the same reload as onResume without waiting for a resume, and does nothing when the
     * view has not been created yet.
     */
    public void refreshDetails() {
        if (detailsAdapter != null) {
            PersonRecord currentPerson = RaldeTraApp.loadCurrentRecord(requireActivity());
            detailsAdapter.setProfile(currentPerson);
            detailsAdapter.notifyDataSetChanged();
        }
    }
}
