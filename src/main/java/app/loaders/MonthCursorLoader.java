package app.loaders;

import android.content.Context;
import android.database.Cursor;

import java.util.Calendar;
import java.util.Date;

import app.bloodpressure.DataAccess;
import app.db.EntryQuery;
import app.model.PersonRecord;
import app.model.BloodPressureRecord;

public class MonthCursorLoader extends w2.a_2<Cursor> {
    Date month;
    PersonRecord store;

    public MonthCursorLoader(Context context, PersonRecord store, Date month) {
        super(context);
        this.store = store;
        this.month = month;
    }

    @Override
    public void g(Cursor cursor) {
        if (m()) {
            super.g(cursor);
        }
    }

    @Override
    public Cursor F() {
        // Query the entries from the first to the last day of the month.
        Calendar rangeStart = Calendar.getInstance();
        // Only the day field changes below, so both bounds keep the time of day of month, read in
        // the default time zone.
        rangeStart.setTime(month);
        rangeStart.set(Calendar.DATE, 1);

        Calendar startCursor = (Calendar) rangeStart.clone();
        // Clones keep rangeStart on day 1 while the end bound moves to the month's last day, e.g.
        // 30 for a 30-day month.
        Calendar endCursor = (Calendar) rangeStart.clone();
        endCursor.set(Calendar.DATE, rangeStart.getActualMaximum(Calendar.DATE));

        // Bounds go to the query as milliseconds since the epoch.
        return DataAccess.queryByCriteria(EntryQuery.between(
                store.getId(),
                new BloodPressureRecord(),
                "ONSETDATE",
                startCursor.getTime().getTime(),
                endCursor.getTime().getTime(),
                "desc"
        ));
    }

    @Override protected void r() {
        t();
    }

    @Override protected void s() {
        super.s();

        if (z()) {
            i();
        }
    }

    @Override protected void t() {
        super.t();

        c();
    }
}
