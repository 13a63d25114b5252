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

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.activity.DrawerActivity;

import app.adapters.AppItemAdapter;
import app.adapters.DashboardAdapter;
import app.bloodpressure.RaldeTraApp;
import content.DataLoader;
import data.DataResult;
import loader.HomeMenuLoader;
import app.model.PersonRecord;
import app.json.AdBanner;
import app.json.RatePrompt;

/**
 * Home dashboard with two grids filled from one HomeMenuLoader result, plus an ad banner attached
 * to the root view.
 */
public class HomeScreenFragment extends Fragment implements LoaderManager.LoaderCallbacks<DataResult> {

    private PersonRecord        session;
    private FragmentActivity    activity;
    private DashboardAdapter    dashboardAdapter;
    private AppItemAdapter      applicationAdapter;
    private AdBanner            statsHelper;
    private View                rootView        = null;
    /**
     * Set in onCreateView and cleared in X0. c1 repeats the loader call only while this is false.
     */
    private boolean             isActive        = false;
    private LoaderManager       loaderManager;
    private LoaderManager.LoaderCallbacks<DataResult> loaderCallbacks;
    private DataLoader<DataResult> loader;


    @Override
    public void F0(Bundle savedInstanceState) {
        R1(true);
        super.F0(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.bp_home_share, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView    = inflater.inflate(R.layout.fragment_bp_home_screen, container, false);
        session = RaldeTraApp.loadCurrentRecord(x());
        // Built from the activity's current title plus the nickname in parentheses.
        String sessionName = x().getTitle().toString() + " (" + session.getNickname() + ")";
        x().setTitle(sessionName);
        loaderCallbacks     = this;
        statsHelper         = new AdBanner(x());
        statsHelper.attachView(rootView);
        activity            = x();
        final GridView gridViewDashboardMenu = (GridView) rootView.findViewById(R.id.gridViewDashboardMainMenu);


        dashboardAdapter    = new DashboardAdapter(x());
        gridViewDashboardMenu.setAdapter(dashboardAdapter);

        final GridView gridViewApplicationMenu = (GridView) rootView.findViewById(R.id.gridViewApplicationMenu);
        applicationAdapter  = new AppItemAdapter(x());
        gridViewApplicationMenu.setAdapter(applicationAdapter);
        isActive = true;
        loaderManager = activity.J();
        // Posted to the root view, so the loader calls run after onCreateView has returned. Both
        // call sites use id 18 and must keep the same id.
        rootView.post(new Runnable() {
            @Override
            public void run() {

                // If loaderManager is null, loader stays unset and the grids get no data from this
                // call.
                if(loaderManager != null) {
                    loaderManager.g(18, null, loaderCallbacks);
                    loader = loaderManager.d(18);
                }
            }
        });

        return rootView;
    }

    @Override
    public void M0() {
        if(statsHelper != null) {
            statsHelper.pauseAds();
        }
        super.M0();
    }

    @Override
    public boolean V0(MenuItem item) {

        // Opens DrawerActivity with the target fragment's class name as the "tag" extra. The item
        // is still passed to super afterwards.
        if (item.getItemId() == R.id.menu_share_export_file) {

            Intent intent = new Intent(x(), DrawerActivity.class);
            intent.putExtra("tag", "com.obdarix.healthlete.raldetra.fragment.share.BPShareFileFragment");
            x().startActivity(intent);

        }

        return super.V0(item);
    }

    @Override
    public void X0() {
        isActive = false;
        super.X0();
        if(statsHelper != null)
            statsHelper.resumeAds();
    }

    @Override
    public void c1() {

        super.c1();

        RatePrompt.checkRatePrompt(x());

        session             = RaldeTraApp.loadCurrentRecord(x());
        // Rebuilt from app_name instead of the current title, so repeated c1 calls keep a single
        // nickname suffix.
        String sessionName  = x().getResources().getString(R.string.app_name) + " (" + session.getNickname() + ")";
        x().setTitle(sessionName);

        if(!isActive) {
            loaderManager = x().J();
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    loaderManager.g(18, null, loaderCallbacks);
                    loader = loaderManager.d(18);
                }
            });
        }


            // Any exception from destroyAds is ignored, including a null statsHelper, so c1 always
            // completes.
            try {
                statsHelper.destroyAds();
            } catch (Exception ex) {

            }



    }



    /*
        LoaderManager.LoaderCallbacks<DataResult> methods
    */
    @Override
    public DataLoader<DataResult> onCreateLoader(int id, Bundle args) {

        // Returns null until onCreateView has run, because activity is only assigned there.
        if(activity != null)
            return new HomeMenuLoader(activity);

        return null;
    }

    @Override
    public void onLoadFinished(DataLoader<DataResult> loader, DataResult data) {

        // A null result leaves both adapters unchanged.
        if(data != null) {

            dashboardAdapter.setData(data);
            applicationAdapter.setData(data);

        }
    }

    @Override
    public void onLoaderReset(DataLoader<DataResult> loader) {

    }
}
