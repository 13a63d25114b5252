/*
 * Reads, on a background thread, one person's BloodPressureRecord entries from the calendar month
 * containing the given date and groups them by location into a Hashtable with one
 * MetricAccumulator per location value. Each cursor row is converted by a DbTable built for
 * BloodPressureRecord, and the cursor is closed before the map is returned. The lifecycle matches
 * the other loaders: starting loads only on a pending content change, and stopping or resetting
 * cancels.
 */
package app.loaders;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import app.analytics.MetricAccumulator;
import app.bloodpressure.DataAccess;
import app.db.DbTable;
import app.db.EntryQuery;
import app.model.BloodPressureRecord;
import app.model.PersonRecord;

public class MonthGroupLoader extends AsyncTaskLoader<Hashtable<Integer, MetricAccumulator>> {
    Date month;
    PersonRecord person;

    public MonthGroupLoader(Context context, PersonRecord person, Date month) {
        super(context);
        this.person = person;
        this.month = month;
    }

    @Override
    public void deliverResult(Hashtable<Integer, MetricAccumulator> locations) {
        if (isStarted()) {
            super.deliverResult(locations);
        }
    }

    @Override
    public Hashtable<Integer, MetricAccumulator> loadInBackground() {
        Hashtable<Integer, MetricAccumulator> locations = new Hashtable<Integer, MetricAccumulator>();

        // Query the entries from the first to the last day of the month.
        Calendar rangeStart = Calendar.getInstance();
        // From midnight on day 1 to the last millisecond of the last day.
        rangeStart.setTime(month);
        rangeStart.set(Calendar.DATE, 1);
        rangeStart.set(Calendar.HOUR_OF_DAY, 0);
        rangeStart.set(Calendar.MINUTE, 0);
        rangeStart.set(Calendar.SECOND, 0);
        rangeStart.set(Calendar.MILLISECOND, 0);

        Calendar startCalendar = (Calendar) rangeStart.clone();
        Calendar endCalendar = (Calendar) rangeStart.clone();
        // Setting DATE to the month's last day, adding one day and subtracting 1 ms lands on the
        // final millisecond; for a 31-day month that is 23:59:59.999 on day 31.
        endCalendar.set(Calendar.DATE, rangeStart.getActualMaximum(Calendar.DATE));
        endCalendar.add(Calendar.DATE, 1);
        endCalendar.add(Calendar.MILLISECOND, -1);

        Cursor cursor = DataAccess.queryByCriteria(EntryQuery.between(
                person.getId(),
                new BloodPressureRecord(),
                "ONSETDATE",
                startCalendar.getTime().getTime(),
                endCalendar.getTime().getTime(),
                "desc"
        ));

        // On an empty result the cursor already sits after the last row, so the loop is skipped
        // and an empty table is returned.
        cursor.moveToFirst();

        DbTable table = new DbTable(new BloodPressureRecord());

        // Group the entries by their location.
        while (!cursor.isAfterLast()) {
            BloodPressureRecord entry = (BloodPressureRecord) table.readRow(cursor);

            // Hashtable rejects null keys, so each entry's location must be non-null here.
            Integer location = entry.getLocation();
            // The first entry for a location creates its accumulator and also hands the location
            // to setCapacity; later entries only go through accept.
            if (locations.containsKey(location)) {
                locations.get(location).accept(entry);
            } else {
                MetricAccumulator accumulator = new MetricAccumulator();
                accumulator.accept(entry);
                accumulator.setCapacity(location);

                locations.put(location, accumulator);
            }

            cursor.moveToNext();
        }
        cursor.close();

        return locations;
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
