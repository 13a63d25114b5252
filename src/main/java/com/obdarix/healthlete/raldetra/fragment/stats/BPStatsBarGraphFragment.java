/*
 * Shows the current profile's readings as a bar graph. It queries the readings newest first, wraps
 * the cursor in BpGraphData for BPGraphView, and listens for bar selections. The cursor stays open
 * while the graph uses it and is closed in onDestroyView.
 */
package com.obdarix.healthlete.raldetra.fragment.stats;

import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.bloodpressure.DataAccess;
import app.bloodpressure.RaldeTraApp;
import app.core.AppUtils;
import app.core.RecordEntity;
import app.db.EntryQuery;
import app.model.BloodPressureRecord;
import app.model.PersonRecord;
import bp.graph.BpGraphData;
import ui.ItemSelectedListener;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.view.graph.BPGraphView;

/**
 * Bar graph of the current profile's readings, newest on the right, systolic and diastolic bars
 * (BpGraphData's default series). The view takes touches only through its onTouch, so they are
 * forwarded here; a tapped bar's reading is shown above the graph.
 */
public class BPStatsBarGraphFragment extends Fragment implements ItemSelectedListener {

    private BPGraphView graphView;
    private TextView selectedText;
    /**
     * Owned here: opened in onCreateView and closed in onDestroyView.
     */
    private Cursor cursor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        PersonRecord person = RaldeTraApp.loadCurrentRecord(getActivity().getApplicationContext());
        getActivity().setTitle(getString(R.string.bp_drawer_menu_stats) + " (" + person.getNickname() + ")");

        View rootView = inflater.inflate(R.layout.fragment_stats_bar_graph, container, false);
        selectedText = rootView.findViewById(R.id.txtStatsSelected);
        graphView = rootView.findViewById(R.id.graphStatsBar);

        // Readings are ordered by ONSETDATE descending, newest first.
        cursor = DataAccess.queryByCriteria(EntryQuery.forPersonOrdered(person.getId(),
                new BloodPressureRecord(), "ONSETDATE", "desc"));
        BpGraphData graphData = new BpGraphData(getActivity());
        graphData.setCursor(cursor);
        graphView.setBpStatsGraphAdapter(graphData);
        graphView.setOnItemSelected(this);
        // The view's own onTouch gets every event of a gesture.
        graphView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                graphView.onTouch(event);
                // Returning true takes the down event, so the rest of the gesture is delivered
                // here too.
                return true;
            }
        });
        return rootView;
    }

    @Override
    public void onItemSelected(RecordEntity item, boolean selected) {
        // A cleared selection, or no item, brings back the tap hint.
        if (!selected || item == null) {
            selectedText.setText(R.string.bp_stats_tap_hint);
            return;
        }
        BloodPressureRecord reading = (BloodPressureRecord) item;
        // Date and time use the user's patterns from the preferences, with "MM/dd/yy" and "h:mm a"
        // when none are set.
        selectedText.setText(getString(R.string.bp_stats_selected_reading,
                DateFormat.format(AppUtils.getPrefString("APP_DATE_FORMAT", "MM/dd/yy"), reading.getOnsetDate()),
                DateFormat.format(AppUtils.getPrefString("APP_TIME_FORMAT", "h:mm a"), reading.getOnsetDate()),
                reading.getSystolic(), reading.getDiastolic()));
        // The view draws the chosen bar's highlight on its next frame.
        graphView.invalidate();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when the view was never created.
        if (cursor != null) {
            cursor.close();
        }
    }
}
