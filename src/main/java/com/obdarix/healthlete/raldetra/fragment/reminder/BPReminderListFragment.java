/*
 * Lists the current profile's reminders, newest onset first, and sends the user on to create or
 * edit one. The stored current profile sets both the query and the title. When the profile has no
 * reminders, navigation to the new-reminder fragment is requested. Each row reports clicks back to
 * this fragment, which hands the row's id to the drawer activity for editing. The menu offers add,
 * which updates the drawer's tag and switches fragment, and delete of the adapter's selected rows.
 */
package com.obdarix.healthlete.raldetra.fragment.reminder;

import android.content.Context;
import android.content.res.Resources;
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

import app.bloodpressure.RaldeTraApp;
import app.bloodpressure.DataAccess;
import app.db.EntryQuery;
import app.model.PersonRecord;
import app.model.ReminderRecord;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.activity.DrawerActivity;

import raldetra.ui.adapters.ReminderListAdapter;

import navigation.FragmentNavigator;

public class BPReminderListFragment extends Fragment implements View.OnClickListener {
	
	//-- member variables
	ListView listView;
	Context context;
	ReminderListAdapter reminderAdapter;
	ViewGroup rootView;
	private PersonRecord profile;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.bp_reminder_list, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}


	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must run first: the query below needs the profile's id and the title needs its nickname.
        profile = RaldeTraApp.loadCurrentRecord(getActivity().getApplicationContext());

		context = getActivity();

		rootView = (ViewGroup)inflater.inflate(R.layout.fragment_bp_reminder_list,container, false);


    	//-- cursor
		final EntryQuery query = EntryQuery.forPersonOrdered(profile.getId(), new ReminderRecord(), "ONSETDATE", "desc");
		// Ordered by ONSETDATE descending, so the latest onset comes first.
		final Cursor cursor = DataAccess.queryByCriteria(query);

		// A null cursor and an empty one are treated alike; navigation is requested, yet the rest
		// of this view is still built and returned.
		if (cursor == null || cursor.getCount() == 0 ) {
			FragmentNavigator.navigateTo("com.obdarix.healthlete.raldetra.fragment.reminder.BPReminderNewFragment", getActivity(), null, R.id.fragmentMainContent);
		}

		Resources res = getActivity().getResources();
		if (res != null) {
			String title = res.getString(R.string.bp_drawer_menu_reminder_list_reminder) + " (" + profile.getNickname() + ")";
			getActivity().setTitle(title);
		}
		
		//-- list view
		listView = rootView.findViewById(R.id.lstReminders);
		
		reminderAdapter = new ReminderListAdapter(context, cursor);
		listView.setAdapter(reminderAdapter);
		// Rows call back onClick here, which expects each clicked view's tag to hold the
		// reminder's id as a Long.
		reminderAdapter.setItemClickListener(this);

        return rootView;
    }

	@Override
	public void onStop() {
		super.onStop();
	}
	
	
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		// The cast assumes the host activity is a DrawerActivity.
		DrawerActivity activity = (DrawerActivity) getActivity();



		switch (item.getItemId()) {
	
			case R.id.menu_add:
				
				// The tag is set before navigating so the activity's current tag matches the
				// fragment being opened.
				activity.setCurrentTag("com.obdarix.healthlete.raldetra.fragment.reminder.BPReminderNewFragment");
				FragmentNavigator.navigateTo("com.obdarix.healthlete.raldetra.fragment.reminder.BPReminderNewFragment", getActivity(), null, R.id.fragmentMainContent);

				break;


			case R.id.menu_delete:
				
				reminderAdapter.deleteSelected();
				
				break;
	
		}
	
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}


	@Override
	public void onClick(View view) {
		//-- user has requested to edit this reminder ... switch to edit reminder dialog
		long id = (Long)view.getTag();

		Bundle b = new Bundle();
		b.putLong("_id", id);
		// ISSAVE false makes the new-reminder fragment load the record with this _id for editing
		// instead of starting a fresh one.
		b.putBoolean("ISSAVE", false);

		((DrawerActivity)getActivity()).openReminderFragment(b);

	}

}
