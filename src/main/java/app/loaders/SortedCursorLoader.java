package app.loaders;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

import app.bloodpressure.DataAccess;
import app.db.EntryQuery;
import app.model.BloodPressureRecord;
import app.model.PersonRecord;

public class SortedCursorLoader extends AsyncTaskLoader<Cursor> {
    PersonRecord store;

    public SortedCursorLoader(Context context, PersonRecord store) {
        super(context);
        this.store = store;
    }

    @Override
    public void deliverResult(Cursor cursor) {
        if (isStarted()) {
            super.deliverResult(cursor);
        }
    }

    @Override
    public Cursor loadInBackground() {
        // No date bounds here: every entry under store's id, ordered on ONSETDATE with "desc".
        return DataAccess.queryByCriteria(EntryQuery.forPersonOrdered(
                store.getId(),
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
            forceLoad();
        }
    }

    @Override protected void onStopLoading() {
        super.onStopLoading();

        cancelLoad();
    }
}
