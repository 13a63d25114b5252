/*
 * Shows per-body-site averages of readings for one month and lets the user step between months.
 * onCreateView sets a shared Calendar to day 1 of the month given by the MONTH and YEAR arguments,
 * or of the current month, and builds a BodySiteAverageUpdater on it. It then posts the start of
 * loader 12 on the activity's LoaderManager. onCreateLoader reads that Calendar, so each month
 * change restarts the loader to query the new month. onLoadFinished hands the Calendar and the
 * loaded Integer-keyed averages to the updater, which redraws the body sites.
 */
package com.obdarix.healthlete.raldetra.fragment.history;

import app.analytics.MetricAccumulator;

import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.binding.ViewHolder;
import app.bloodpressure.RaldeTraApp;
import app.history.BodySiteAverageUpdater;
import app.json.AdVisibilityListener;
import app.loaders.MonthGroupLoader;
import app.model.PersonRecord;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.activity.DrawerActivity;

import java.util.Calendar;
import java.util.Hashtable;

/**
 * Serves as the click listener for both month arrows and as the callbacks for loader 12; the ad
 * listener only moves a separator.
 */
public class BPHistoryBodyFragment extends Fragment implements OnClickListener, AdVisibilityListener, LoaderManager.LoaderCallbacks<Hashtable<Integer, MetricAccumulator>> {

    TextView monthText;
    ImageView beforeButton;
    ImageView afterButton;

    LoaderManager loaderManager;
    ViewHolder bodyHelper;

    PersonRecord person;

    /**
     * Shared month position: onCreateView pins it to day 1, onClick shifts it, and onCreateLoader
     * and onLoadFinished read it.
     */
    Calendar calendar;
    BodySiteAverageUpdater siteUpdater;

    private View rootView;
    private LoaderManager.LoaderCallbacks<Hashtable<Integer, MetricAccumulator>> loaderCallbacks;
    Loader<Cursor> loader;

    /**
     * Formats the calendar as an abbreviated month name plus a four-digit year.
     */
    private void setMonthTitle(TextView textView, Calendar cal) {
        String dateString = DateFormat.format("MMM yyyy", cal.getTime()).toString();

        textView.setText(dateString);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this flag the host never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.bp_history_body, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_history_body, container, false);
        loaderCallbacks = this;
        bodyHelper = new ViewHolder();
        bodyHelper.setRootView(rootView);

        calendar = Calendar.getInstance();
        Bundle arguments = this.getArguments();

        // With no arguments the calendar stays on the current month.
        if (arguments != null) {
            int month = arguments.getInt("MONTH");
            int year = arguments.getInt("YEAR");

            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.YEAR, year);
        }

        // Pinning day 1 means later one-month Calendar.add steps always land on the first of the
        // adjacent month, with no day clamping.
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        // data
        person = RaldeTraApp.loadCurrentRecord(getActivity().getApplicationContext());

        // The updater is given the view holder and this same Calendar; onLoadFinished passes the
        // Calendar again before each redraw.
        siteUpdater = new BodySiteAverageUpdater(this.getActivity(), calendar, bodyHelper);

        // bind
        Resources resources = this.getActivity().getResources();
        if (resources != null) {
            String pageTitle = resources.getString(R.string.bp_drawer_menu_history_body);

            String profileName = person.getNickname();
            // The title is the page name followed by the profile nickname in parentheses.
            String title = pageTitle + " (" + profileName + ")";

            
            getActivity().setTitle(title);
        }

        monthText = rootView.findViewById(R.id.txtMonth);
        afterButton = rootView.findViewById(R.id.imgAfter);
        beforeButton = rootView.findViewById(R.id.imgBefore);


        setMonthTitle(monthText, calendar);
        afterButton.setOnClickListener(this);

        afterButton.setTag(1);// 1 month increase
        beforeButton.setTag(-1);// 1 month decrease

        beforeButton.setOnClickListener(this);

        rootView.post(new Runnable() {

            @Override
            public void run() {
                // start the loader, or restart it if it is already running
                loaderManager = LoaderManager.getInstance(getActivity());
                // The LoaderManager belongs to the activity, so a loader under id 12 can outlive
                // this fragment. A started loader is restarted so that onCreateLoader rebuilds it
                // from the current calendar; otherwise initLoader creates it or reuses the
                // existing one. The other history fragments use ids 10 and 11 in the same manager.
                loader = loaderManager.getLoader(12);
                if (loader != null && loader.isStarted()) {
                    loaderManager.restartLoader(12, null, loaderCallbacks);
                } else {
                    loaderManager.initLoader(12, null, loaderCallbacks);
                }
            }
        });

        this.rootView = rootView;
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Each branch casts the host to DrawerActivity; the result of super is returned whether or
        // not an item matched.
        if (itemId == R.id.menu_add_action) {
            ((DrawerActivity) getActivity()).openAddEditFragment();
        } else if (itemId == R.id.menu_history_timeline_action) {
            ((DrawerActivity) getActivity()).openHistoryTimeLineFragment();
        } else if (itemId == R.id.menu_stats_action) {
            ((DrawerActivity) getActivity()).openStatsFragment();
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
    }

    @Override
    public void onLoadFinished(Loader<Hashtable<Integer, MetricAccumulator>> dataLoader, Hashtable<Integer, MetricAccumulator> data) {

        // The updater gets the month and the averages before updateBodySites redraws from them.
        siteUpdater.setCalendar(this.calendar);
        siteUpdater.setAverages(data);
        siteUpdater.updateBodySites();
    }

    @Override
    public void onLoaderReset(Loader<Hashtable<Integer, MetricAccumulator>> loader) {

    }

    @Override
    public void onAdsStateChanged(boolean visible) {
        // Only the visible case changes the layout; when ads are hidden, sep1 keeps its current
        // parameters.
        if (visible) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);

            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
            params.setMargins(0, 0, 0, 0);

            this.rootView.findViewById(R.id.sep1).setLayoutParams(params);
            this.rootView.requestLayout();
        }

    }

    @Override
    public void onClick(View v) {
        // The tag set in onCreateView gives the step. For example, month index 0 with a -1 tag
        // becomes month 11 of the previous year, and then the title and the loader follow.
        int dateDirection = (Integer) v.getTag();

        calendar.add(Calendar.MONTH, dateDirection);

        setMonthTitle(monthText, calendar);
        loaderManager.restartLoader(12, null, loaderCallbacks);
    }

    @Override
    public Loader<Hashtable<Integer, MetricAccumulator>> onCreateLoader(int id, Bundle args) {
        // Each restart builds a new loader fixed to the calendar's current instant; forceLoad
        // begins loading immediately.
        Loader<Hashtable<Integer, MetricAccumulator>> loader = new MonthGroupLoader(this.getActivity(), person, calendar.getTime());
        loader.forceLoad();
        return loader;
    }

}
