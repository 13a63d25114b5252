/*
 * Lists the current person's readings as an expandable timeline and opens the add/edit screen for
 * a tapped entry. onCreateView loads the person, wires a BloodPressureHistoryAdapter keyed by the
 * person's id, and posts the start of loader 10. That loader's SortedCursorLoader Cursor is
 * swapped into the adapter in onLoadFinished, and every group is then expanded. onResume restarts
 * the same loader when DataAccess.isUnfiltered() is true. The adapter also holds this fragment as
 * its loader callbacks and deletes selected records when the menu asks.
 */
package com.obdarix.healthlete.raldetra.fragment.history;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.bloodpressure.RaldeTraApp;
import app.bloodpressure.DataAccess;
import app.history.BloodPressureHistoryAdapter;
import app.loaders.SortedCursorLoader;
import app.model.PersonRecord;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.activity.DrawerActivity;
import com.obdarix.healthlete.raldetra.activity.SubSecondaryDetailActivity;

public class BPHistoryTimeLineFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Captured in onCreateView; the posted runnable gets its LoaderManager from this field rather
     * than calling getActivity().
     */
    private FragmentActivity hostActivity;
    private BloodPressureHistoryAdapter timeLineAdapter;
    private ExpandableListView expandableList;


    /**
     * Stays null until onCreateView; onCreateLoader depends on it being set by then.
     */
    private PersonRecord person = null;
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    private LoaderManager loaderManager;
    private Loader<Cursor> loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.bp_history_timeline, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        person = RaldeTraApp.loadCurrentRecord(getActivity().getApplicationContext());
        hostActivity = this.getActivity();

        Resources resources = this.getActivity().getResources();
        this.loaderCallbacks = this;
        if (resources != null) {
            String pageTitle = resources.getString(R.string.bp_drawer_menu_history_time_line);

            String profileName = person.getNickname();
            String title = pageTitle + " (" + profileName + ")";

            
            getActivity().setTitle(title);
        }
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_history_time_line, container, false);

        expandableList = rootView.findViewById(R.id.expBloodPressure);

        // The adapter is keyed by the person's id, while the loader is given the whole record.
        timeLineAdapter = new BloodPressureHistoryAdapter(hostActivity, person.getId());
        expandableList.setAdapter(timeLineAdapter);

        // The adapter gets the same callbacks the fragment registers for loader 10.
        timeLineAdapter.setLoaderCallbacks(this.loaderCallbacks);

        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                // This check runs before the default toggle. An expanded group is about to
                // collapse, so its arrow returns to 0 degrees; a collapsed one turns to 90.
                // Returning false leaves the expand or collapse itself to the list.
                if (parent.isGroupExpanded(groupPosition)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        v.findViewById(R.id.imgTagExpander).animate().rotation(0f);
                    }

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        v.findViewById(R.id.imgTagExpander).animate().rotation(90f);
                    }

                }
                return false;
            }
        });

        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // The view's context is cast to Activity, so the result comes back to the host
                // activity under request code 3.
                Activity parentActivity = (Activity) v.getContext();
                Bundle bundle = new Bundle();

                Intent intent = new Intent(parentActivity,
                        SubSecondaryDetailActivity.class);
                bundle.putInt("childPosition", childPosition);
                bundle.putInt("groupPosition", groupPosition);
                // flatIndex turns the group/child pair into one index into the adapter's data.
                bundle.putInt("cursorPosition", timeLineAdapter.flatIndex(groupPosition, childPosition));

                intent.putExtras(bundle);
                // The tag extra carries the fully qualified add/edit fragment class name as a
                // string.
                intent.putExtra("tag", "com.obdarix.healthlete.raldetra.fragment.addedit.BPAddEditActivityFragment");
                parentActivity.startActivityForResult(intent, 3);
                return false;
            }
        });

        rootView.post(new Runnable() {
            @Override
            public void run() {
                loaderManager = LoaderManager.getInstance(hostActivity);
                // Loader id 10 keeps this loader apart from the other history fragments' ids 11
                // and 12 in the activity's shared manager. A started loader is restarted;
                // otherwise initLoader creates or reuses it.
                if (loaderManager != null) {
                    loader = loaderManager.getLoader(10);
                    if (loader != null && loader.isStarted()) {
                        loaderManager.restartLoader(10, null, loaderCallbacks);
                    } else {
                        loaderManager.initLoader(10, null, loaderCallbacks);
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.menu_add_action) {
            ((DrawerActivity) getActivity()).openAddEditFragment();
        } else if (itemId == R.id.menu_delete_action) {
            // The adapter performs the deletion of whatever records it has marked as selected.
            timeLineAdapter.deleteSelectedRecords();
        } else if (itemId == R.id.menu_share_action) {
            ((DrawerActivity) getActivity()).openShareFragment();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // loaderCallbacks is normally set in onCreateView; this covers the case where it is still
        // unset.
        if (this.loaderCallbacks == null) {
            this.loaderCallbacks = this;
        }
        // Restarts only when DataAccess reports no filter. If the posted runnable has not yet
        // assigned loaderManager, the call throws, and the empty catch drops it, skipping this
        // refresh.
        if (DataAccess.isUnfiltered()) {
            try {
                loaderManager.restartLoader(10, null, this.loaderCallbacks);
                timeLineAdapter.notifyDataSetChanged();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> dataLoader, Cursor data) {
        // The adapter takes the new Cursor, then groups are counted on that data and each is
        // expanded: with 3 groups, expandGroup runs for 0, 1 and 2.
        timeLineAdapter.swapCursor(data);
        timeLineAdapter.notifyDataSetChanged();
        //expand list all the way
        int groupCount = timeLineAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            expandableList.expandGroup(i);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // is about to be closed.
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Both arguments are ignored. The loader is built from person as loaded in
        // onCreateView.
        Loader<Cursor> loader = new SortedCursorLoader(this.getActivity(), person);
        // forceLoad begins loading immediately.
        loader.forceLoad();
        return loader;
    }

}
