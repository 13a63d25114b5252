package app.loaders;

import android.content.Context;
import android.database.Cursor;

import app.bloodpressure.DataAccess;
import app.db.EntryQuery;
import app.model.BloodPressureRecord;
import app.model.PersonRecord;

public class SortedCursorLoader extends w2.a_2<Cursor> {
    PersonRecord store;

    public SortedCursorLoader(Context context, PersonRecord store) {
        super(context);
        this.store = store;
    }

    @Override
    public void g(Cursor cursor) {
        if (m()) {
            super.g(cursor);
        }
    }

    @Override
    public Cursor F() {
        // No date bounds here: every entry under store's id, ordered on ONSETDATE with "desc".
        return DataAccess.queryByCriteria(EntryQuery.forPersonOrdered(
                store.getId(),
                new BloodPressureRecord(),
                "ONSETDATE",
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
