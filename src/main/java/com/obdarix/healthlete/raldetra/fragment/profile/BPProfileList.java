/*
 * Shows every stored profile in a list and lets the user delete the selected ones from the options
 * menu. A cursor over all PersonRecord rows backs a ProfileListAdapter, which is kept in a field
 * so the menu handler can reach it after the view is built.
 */
package com.obdarix.healthlete.raldetra.fragment.profile;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.bloodpressure.DataAccess;
import app.db.EntryQuery;
import app.model.PersonRecord;

import com.obdarix.healthlete.raldetra.R;

import profiles.ProfileListAdapter;

public class BPProfileList  extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView, so the view must exist before the remove menu item is used.
     */
    ProfileListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers for the options menu so onCreateOptionsMenu and onOptionsItemSelected are
        // called for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.bp_profile_remove, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_bp_profile_remove,container, false);

        ListView listView = rootView.findViewById(R.id.lstProfile);

    	//-- cursor
		EntryQuery query = EntryQuery.all(new PersonRecord());
    	// An unfiltered query over the PersonRecord table, so every profile row is listed.
    	Cursor	cursor = DataAccess.queryByCriteria(query);

		adapter = new ProfileListAdapter(this.getActivity(), cursor);
		listView.setAdapter(adapter);

        return rootView;
    }


    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_profile_remove:
                // The adapter removes the checked profiles, then the list is told to redraw; the
                // item still falls through to the superclass afterwards.
                adapter.deleteSelected();
                adapter.notifyDataSetChanged();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onClick(View v) {

    }
}
