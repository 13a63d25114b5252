/*
 * Home dashboard with two grids, a dashboard menu and an application menu, filled from one
 * DataResult produced by HomeMenuLoader under loader id 18. onCreateView builds the views and
 * adapters, sets the title to include the current profile's nickname, attaches an ad banner and
 * posts a restartLoader call; onLoadFinished passes the result to both adapters. The isActive flag
 * lets onResume run the loader again only after the fragment has gone through onStop. The ad
 * banner follows the fragment's lifecycle: paused in onPause, resumed in onResume and destroyed in
 * onDestroy. The share menu item opens DrawerActivity for a share screen.
 */
package com.obdarix.healthlete.raldetra.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.activity.DrawerActivity;

import app.adapters.AppItemAdapter;
import app.adapters.DashboardAdapter;
import app.bloodpressure.RaldeTraApp;
import app.loader.DataResult;
import loader.HomeMenuLoader;
import app.model.PersonRecord;
import app.json.AdBanner;
import app.json.RatePrompt;

public class HomeScreenFragment extends Fragment implements LoaderManager.LoaderCallbacks<DataResult> {

    /**
     * Reloaded in both onCreateView and onResume, so the title shows the nickname of whichever
     * record is current at that moment.
     */
    private PersonRecord        profile;
    /**
     * Captured in onCreateView; onCreateLoader returns null when this has not been set yet.
     */
    private FragmentActivity    activity;
    private DashboardAdapter    dashboardAdapter;
    private AppItemAdapter      applicationAdapter;
    private AdBanner            adBanner;
    private View                rootView        = null;
    /**
     * Set in onCreateView and cleared in onStop. onResume repeats the loader call only while this is
     * false.
     */
    private boolean             isActive        = false;
    private LoaderManager       loaderManager;
    /**
     * Holds this fragment so that the posted Runnables can pass it to restartLoader.
     */
    private LoaderManager.LoaderCallbacks<DataResult> loaderCallbacks;
    private Loader<DataResult> loader;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called at all.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.bp_home_share, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView    = inflater.inflate(R.layout.fragment_bp_home_screen, container, false);
        profile = RaldeTraApp.loadCurrentRecord(getActivity());
        // Appends the nickname to the activity's current title; onResume later replaces it with
        // one built from app_name.
        String title = getActivity().getTitle().toString() + " (" + profile.getNickname() + ")";
        getActivity().setTitle(title);
        loaderCallbacks     = this;
        adBanner         = new AdBanner(getActivity());
        adBanner.attachView(rootView);
        activity            = getActivity();
        final GridView gridViewDashboardMenu = rootView.findViewById(R.id.gridViewDashboardMainMenu);


        dashboardAdapter    = new DashboardAdapter(getActivity());
        gridViewDashboardMenu.setAdapter(dashboardAdapter);

        final GridView gridViewApplicationMenu = rootView.findViewById(R.id.gridViewApplicationMenu);
        applicationAdapter  = new AppItemAdapter(getActivity());
        gridViewApplicationMenu.setAdapter(applicationAdapter);
        isActive = true;
        // Uses the activity's LoaderManager rather than the fragment's, so id 18 is shared with
        // anything else in that activity using the same id.
        loaderManager = LoaderManager.getInstance(activity);
        // Posting defers the restart until the main thread's queue reaches it, which is after
        // onCreateView has returned.
        rootView.post(new Runnable() {
            @Override
            public void run() {

                if(loaderManager != null) {
                    // restartLoader drops any earlier loader under id 18 and its data, so each
                    // call starts a fresh load through onCreateLoader.
                    loaderManager.restartLoader(18, null, loaderCallbacks);
                    loader = loaderManager.getLoader(18);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        if(adBanner != null) {
            adBanner.pauseAds();
        }
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_share_export_file) {

            Intent intent = new Intent(getActivity(), DrawerActivity.class);
            // The extra carries a fragment class name as a string for DrawerActivity to read.
            intent.putExtra("tag", "com.obdarix.healthlete.raldetra.fragment.share.BPShareFileFragment");
            getActivity().startActivity(intent);

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        // Clearing the flag makes the next onResume restart the loader.
        isActive = false;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if(adBanner != null)
            adBanner.destroyAds();
        super.onDestroy();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Runs the rate-prompt check on every resume, including the first one.
        RatePrompt.checkRatePrompt(getActivity());

        profile             = RaldeTraApp.loadCurrentRecord(getActivity());
        // Rebuilt from app_name instead of the current title, so repeated onResume calls keep a single
        // nickname suffix.
        String title  = getActivity().getResources().getString(R.string.app_name) + " (" + profile.getNickname() + ")";
        getActivity().setTitle(title);

        // On a first show, onCreateView has already set isActive, so the load posted there is not
        // repeated here.
        if(!isActive) {
            loaderManager = LoaderManager.getInstance(getActivity());
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    loaderManager.restartLoader(18, null, loaderCallbacks);
                    loader = loaderManager.getLoader(18);
                }
            });
        }


            // Any exception from resumeAds is ignored, including a null adBanner, so onResume
            // always completes.
            try {
                adBanner.resumeAds();
            } catch (Exception ex) {

            }



    }



    /*
        LoaderManager.LoaderCallbacks<DataResult> methods
    */
    @Override
    public Loader<DataResult> onCreateLoader(int id, Bundle args) {

        if(activity != null)
            return new HomeMenuLoader(activity);

        return null;
    }

    @Override
    public void onLoadFinished(Loader<DataResult> loader, DataResult data) {

        // A null result leaves both grids as they are.
        if(data != null) {

            // The same DataResult feeds both adapters, so each reads its own part of it.
            dashboardAdapter.onDataLoaded(data);
            applicationAdapter.onProfileLoaded(data);

        }
    }

    @Override
    public void onLoaderReset(Loader<DataResult> loader) {

    }
}
