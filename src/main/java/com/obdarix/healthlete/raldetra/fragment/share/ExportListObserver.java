/*
 * Watches the export range list of BPShareDropBoxFragment. On each change it copies the chosen
 * start and end dates into the fragment, then writes either the all-records note or the range in
 * the status line.
 */
package com.obdarix.healthlete.raldetra.fragment.share;

import android.database.DataSetObserver;
import android.text.format.DateFormat;

import com.obdarix.healthlete.raldetra.R;

import app.core.AppUtils;

/**
 * Keeps the fragment's startDate and endDate in step with the range list and, on each change,
 * says in the status line what an export takes.
 */
class ExportListObserver extends DataSetObserver {

    private final BPShareDropBoxFragment fragment;

    ExportListObserver(BPShareDropBoxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged() {
        // The dates are copied first so the status below formats the new range.
        onInvalidated();
        String status;
        if (fragment.exportAdapter.isAllRecords()) {
            status = fragment.getString(R.string.bp_share_all_records_desc);
        } else {
            // The user's date pattern from the preferences, with "MM/dd/yy" when none is set.
            String datePattern = AppUtils.getPrefString("APP_DATE_FORMAT", "MM/dd/yy");
            status = fragment.getString(R.string.bp_share_drop_box_range,
                    DateFormat.format(datePattern, fragment.startDate), DateFormat.format(datePattern, fragment.endDate));
        }
        fragment.statusText.setText(status);
    }

    @Override
    public void onInvalidated() {
        fragment.startDate = fragment.exportAdapter.getStartDate();
        fragment.endDate = fragment.exportAdapter.getEndDate();
    }
}
