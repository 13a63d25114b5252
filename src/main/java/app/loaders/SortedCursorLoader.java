/*
 * Loads, on a background thread, a cursor over every BloodPressureRecord entry of one person,
 * ordered on ONSETDATE with "desc", using EntryQuery.forPersonOrdered. It forces a load on start
 * only when a content change is pending and cancels any running load on stop or reset;
 * deliverResult forwards only while started.
 */
package app.loaders;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

import app.bloodpressure.DataAccess;
import app.db.EntryQuery;
import app.model.BloodPressureRecord;
import app.model.PersonRecord;

public class SortedCursorLoader extends AsyncTaskLoader<Cursor> {
    PersonRecord person;

    public SortedCursorLoader(Context context, PersonRecord person) {
        super(context);
        this.person = person;
    }

    @Override
    public void deliverResult(Cursor cursor) {
        if (isStarted()) {
            super.deliverResult(cursor);
        }
    }

    @Override
    public Cursor loadInBackground() {
        // No date bounds here: every entry under person's id, ordered on ONSETDATE with "desc".
        return DataAccess.queryByCriteria(EntryQuery.forPersonOrdered(
                person.getId(),
                new BloodPressureRecord(),
                "ONSETDATE",
                "desc"
        ));
    }

    @Override protected void onReset() {
        onStopLoading();
    }

    @Override protected void onStartLoading() {
        super.onStartLoading();

        if (takeContentChanged()) {
            // Without a pending change, a restart runs no new query.
            forceLoad();
        }
    }

    @Override protected void onStopLoading() {
        super.onStopLoading();

        cancelLoad();
    }
}
