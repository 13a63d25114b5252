/*
 * Loads a cursor, off the main thread, over one person's BloodPressureRecord entries whose
 * ONSETDATE lies in the calendar month containing the given date, ordered with "desc". Starting
 * forces a load only when takeContentChanged reports a pending change, stopping or resetting
 * cancels any running load, and deliverResult passes a cursor on only while the loader is started.
 */
package app.loaders;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

import java.util.Calendar;
import java.util.Date;

import app.bloodpressure.DataAccess;
import app.db.EntryQuery;
import app.model.PersonRecord;
import app.model.BloodPressureRecord;

public class MonthCursorLoader extends AsyncTaskLoader<Cursor> {
    Date month;
    PersonRecord person;

    public MonthCursorLoader(Context context, PersonRecord person, Date month) {
        super(context);
        this.person = person;
        this.month = month;
    }

    @Override
    public void deliverResult(Cursor cursor) {
        if (isStarted()) {
            super.deliverResult(cursor);
        }
    }

    @Override
    public Cursor loadInBackground() {
        // Query the entries from the first to the last day of the month.
        Calendar rangeStart = Calendar.getInstance();
        // From midnight on day 1 to the last millisecond of the last day, in the default time zone.
        rangeStart.setTime(month);
        rangeStart.set(Calendar.DATE, 1);
        rangeStart.set(Calendar.HOUR_OF_DAY, 0);
        rangeStart.set(Calendar.MINUTE, 0);
        rangeStart.set(Calendar.SECOND, 0);
        rangeStart.set(Calendar.MILLISECOND, 0);

        // Separate clones keep the start fixed while the end is moved forward.
        Calendar startCalendar = (Calendar) rangeStart.clone();
        Calendar endCalendar = (Calendar) rangeStart.clone();
        // For a 30-day month, DATE becomes 30, adding a day gives midnight on day 1 of the next
        // month, and subtracting 1 ms gives 23:59:59.999 on day 30.
        endCalendar.set(Calendar.DATE, rangeStart.getActualMaximum(Calendar.DATE));
        endCalendar.add(Calendar.DATE, 1);
        endCalendar.add(Calendar.MILLISECOND, -1);

        // Both bounds go to the query as epoch milliseconds.
        return DataAccess.queryByCriteria(EntryQuery.between(
                person.getId(),
                new BloodPressureRecord(),
                "ONSETDATE",
                startCalendar.getTime().getTime(),
                endCalendar.getTime().getTime(),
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
