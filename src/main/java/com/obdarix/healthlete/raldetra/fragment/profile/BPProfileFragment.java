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

/**
 * Read-only list of the current profile. The edit menu item opens BPProfileEditActivity in edit
 * mode.
 */
public class BPProfileFragment extends Fragment {
    ProfileAdapter detailsAdapter;
    public ViewGroup rootView;

    @Override
    public void F0(Bundle savedInstanceState) {
        R1(true);
        super.F0(savedInstanceState);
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

        ListView listView = (ListView) rootView.findViewById(R.id.lstProfileDetails);
        PersonRecord personRecord = RaldeTraApp.loadCurrentRecord(x());
        detailsAdapter = new ProfileAdapter(personRecord, x());
        listView.setAdapter(detailsAdapter);

        return rootView;
    }

    @Override
    public boolean V0(MenuItem menuItem) {
        int menuItemId = menuItem.getItemId();

        if (menuItemId == R.id.menu_profile_edit) {
            Intent intent = new Intent(x(), BPProfileEditActivity.class);
            intent.putExtra("isEdit", true);
            // No result handler exists here. c1 and refreshDetails reload the current record into
            // the adapter instead.
            startActivityForResult(intent, 1);
        }

        return super.V0(menuItem);
    }

    @Override
    public void X0() {
        super.X0();
    }

    @Override
    public void c1() {

        // detailsAdapter is set in onCreateView, so this assumes the view was created first.
        // refreshDetails checks for null instead.
        PersonRecord currentPerson = RaldeTraApp.loadCurrentRecord(x());
        detailsAdapter.setProfile(currentPerson);
        detailsAdapter.notifyDataSetChanged();
        super.c1();
    }

    /**
     * Does nothing until onCreateView has created the adapter.
     */
    public void refreshDetails() {
        if (detailsAdapter != null) {
            PersonRecord currentPerson = RaldeTraApp.loadCurrentRecord(x());
            detailsAdapter.setProfile(currentPerson);
            detailsAdapter.notifyDataSetChanged();
        }
    }
}
