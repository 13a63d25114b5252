/*
 * Shows one month as a grid of days and, when a day is tapped, lists that day's readings below the
 * grid. The month lives in a shared Calendar set from the MONTH and YEAR arguments and moved by
 * the -1/+1 arrow tags. onCreateLoader reads it when loader 11 builds a MonthCursorLoader for the
 * current person. onLoadFinished stores the resulting Cursor in dataCursor and feeds it to the
 * CalendarAdapter behind the GridView. The day-tap listener reuses that same Cursor to build a
 * DayRecordsAdapter, so taps reflect whichever month last finished loading.
 */
package com.obdarix.healthlete.raldetra.fragment.history;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.analytics.DatedEvent;
import app.bloodpressure.RaldeTraApp;
import app.history.CalendarAdapter;
import app.history.DayRecordsAdapter;
import app.json.AdVisibilityListener;
import app.loaders.MonthCursorLoader;
import app.model.PersonRecord;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.activity.DrawerActivity;
import com.obdarix.healthlete.raldetra.view.WeekDaysHorizontalView;

import java.util.Calendar;

public class BPHistoryCalendarFragment extends Fragment implements OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, AdVisibilityListener {
    TextView monthText;

    ImageView beforeButton;
    ImageView afterButton;
    LoaderManager loaderManager;

    ListView dayList;
    /**
     * The last Cursor from onLoadFinished, read by the day-tap listener; it is null until the
     * first load completes.
     */
    Cursor dataCursor;
    PersonRecord person;

    /**
     * Day 1 is set only when arguments exist. Without them the calendar keeps today's day of
     * month, and Calendar.add clamps it: for example, day 31 moved one month into a 30-day month
     * becomes day 30.
     */
    Calendar calendar;
    CalendarAdapter calendarAdapter;

    private View rootView;

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    Loader<Cursor> loader;

    private void setMonthTitle(TextView textView, Calendar cal) {
        String dateString = DateFormat.format("MMM yyyy", cal.getTime()).toString();

        textView.setText(dateString);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this flag the host never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.bp_history_calendar, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_history_caldendar, container, false);

        dayList = rootView.findViewById(R.id.lstDayList);
        this.loaderCallbacks = this;

        Bundle arguments = this.getArguments();

        calendar = Calendar.getInstance();

        if (arguments != null) {
            int month = arguments.getInt("MONTH");
            int year = arguments.getInt("YEAR");

            // Day 1 first, so that e.g. the 31st does not roll a shorter month into the next one.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.YEAR, year);


        }

        // data
        person = RaldeTraApp.loadCurrentRecord(getActivity().getApplicationContext());

        // The adapter gets its Calendar and Cursor only later, in onLoadFinished.
        calendarAdapter = new CalendarAdapter(getActivity());


        // data
        WeekDaysHorizontalView weekDaysHeader = rootView.findViewById(R.id.layoutWeekDaysHorizontal);
        // The weekday header here is display only.
        weekDaysHeader.setViewOnly(true);
        // bind
        Resources resources = this.getActivity().getResources();
        if (resources != null) {
            String pageTitle = resources.getString(R.string.bp_drawer_menu_history_calendar);

            String profileName = person.getNickname();
            String title = pageTitle + " (" + profileName + ")";

            
            getActivity().setTitle(title);
        }


        // A cell with no tag clears the day list. A tagged cell is highlighted, and its DatedEvent
        // selects the readings shown.
        calendarAdapter.setOnItemClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (view.getTag() != null) {

                    TypedValue typedValue = new TypedValue();
                    Resources.Theme theme = view.getContext().getTheme();

                    theme.resolveAttribute(R.attr.theme_circle_background, typedValue, true);
                    // The resource id is copied out at once because typedValue is reused below for
                    // the border attribute.
                    int resId = typedValue.resourceId;
                    // The adapter is stored on the cell under the imgNodeSelected key, and its
                    // selectedCell field tracks the one highlighted cell across the grid.
                    CalendarAdapter adapter = (CalendarAdapter) view.getTag(R.id.imgNodeSelected);

                    view.setBackgroundResource(resId);

                    // selectedCell holds the previously selected cell. It gets the border
                    // background back before the tapped cell takes its place.
                    if (adapter != null) {
                        // restore the border of the previously selected day
                        View previous = adapter.selectedCell;
                        if (previous != null) {
                            theme.resolveAttribute(R.attr.theme_circle_border_background, typedValue, true);
                            previous.setBackgroundResource(0);
                            previous.setBackgroundResource(typedValue.resourceId);
                        }

                        adapter.selectedCell = view;
                    }

                    DatedEvent dayGroup = (DatedEvent) view.getTag();

                    // The day adapter receives the whole month Cursor plus the tapped day's
                    // DatedEvent, not a Cursor narrowed to that day.
                    dayList.setAdapter(new DayRecordsAdapter(view.getContext(), dataCursor, dayGroup));
                } else {
                    dayList.setAdapter(null);
                }
            }
        });


        monthText = rootView.findViewById(R.id.txtMonth);
        afterButton = rootView.findViewById(R.id.imgAfter);
        beforeButton = rootView.findViewById(R.id.imgBefore);


        setMonthTitle(monthText, calendar);

        afterButton.setOnClickListener(this);
        afterButton.setTag(1);// 1 month increase
        beforeButton.setTag(-1);// 1 month decrease
        beforeButton.setOnClickListener(this);

        // The grid draws cells from calendarAdapter, so the arrows and loads change the grid only
        // through that adapter.
        GridView gridview = rootView.findViewById(R.id.gridCalendar);
        gridview.setAdapter(calendarAdapter);

        rootView.post(new Runnable() {
            @Override
            public void run() {

                loaderManager = LoaderManager.getInstance(getActivity());
                // The LoaderManager is the activity's, so loader 11 can outlive this fragment. A
                // started loader is restarted to rebuild it from the current calendar; otherwise
                // initLoader creates or reuses it.
                loader = loaderManager.getLoader(11);
                if (loader != null && loader.isStarted()) {
                    loaderManager.restartLoader(11, null, loaderCallbacks);
                } else {
                    loaderManager.initLoader(11, null, loaderCallbacks);
                }
            }
        });

        this.rootView = rootView;
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.menu_add_action) {
            ((DrawerActivity) getActivity()).openAddEditFragment();
        } else if (itemId == R.id.menu_history_timeline_action) {
            ((DrawerActivity) getActivity()).openHistoryTimeLineFragment();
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

    }

    @Override
    public void onLoadFinished(Loader<Cursor> dataLoader, Cursor data) {
        // Kept for the day-tap listener. The calendar is handed to the adapter before the cursor
        // and records, so all three describe the same month when notifyDataSetChanged redraws the
        // grid.
        this.dataCursor = data;
        calendarAdapter.setCalendar(this.calendar);
        calendarAdapter.changeCursor(data);
        calendarAdapter.loadRecords(data);
        calendarAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished() is
        // about to be closed.
    }

    @Override
    public void onAdsStateChanged(boolean visible) {
        // When ads become visible, the day list is re-anchored directly below sep2 with no
        // margins; hiding ads changes nothing.
        if (visible) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);

            params.addRule(RelativeLayout.BELOW, R.id.sep2);
            params.setMargins(0, 0, 0, 0);

            this.dayList.setLayoutParams(params);
            this.rootView.requestLayout();
        }

    }

    @Override
    public void onClick(View v) {
        // For example, month index 11 with a +1 tag becomes month 0 of the next year, and
        // restarting loader 11 reloads that month. The day list keeps its old adapter until
        // another day is tapped.
        int dateDirection = (Integer) v.getTag();

        calendar.add(Calendar.MONTH, dateDirection);

        setMonthTitle(monthText, calendar);
        loaderManager.restartLoader(11, null, loaderCallbacks);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Built from the calendar's current instant, so a restart after onClick queries the new
        // month; forceLoad begins loading immediately.
        Loader<Cursor> loader = new MonthCursorLoader(this.getActivity(), person, calendar.getTime());
        loader.forceLoad();
        return loader;
    }

}
