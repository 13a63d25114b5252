/*
 * Routes every read and write through the application's database helper and keeps one shared
 * cursor over the current profile's readings. Every write sets that cursor to null, and
 * getLastCursor requeries when it is null, closed or opened on another helper. Readers therefore
 * see the data as of the latest change made through these methods. Each unfilteredQuery call loads
 * the current profile, which may seed a default one.
 */
package app.bloodpressure;

import android.database.Cursor;

import app.core.AppUtils;
import app.core.RecordEntity;
import app.db.DbTable;
import app.db.EntryQuery;
import app.db.DbHelper;
import app.model.BloodPressureRecord;

/**
 * Static access to the app's database. The "last cursor" is the readings of the current profile in
 * the timeline's order (ONSETDATE desc), which the detail pages and the edit form index into.
 */
public class DataAccess {

	private static Cursor lastCursor;
	private static DbHelper lastStore;

	private static DbHelper store() {
		return RaldeTraApp.getDatabase(AppUtils.getContext());
	}

	private static EntryQuery unfilteredQuery() {
		long personId = RaldeTraApp.loadCurrentRecord(AppUtils.getContext()).getId();
		return EntryQuery.forPersonOrdered(personId, new BloodPressureRecord(), "ONSETDATE", "desc");
	}

	/** The caller owns the cursor. The timeline's query also renews the last cursor. */
	public static Cursor queryByCriteria(EntryQuery query) {
		// Matching compares the generated SQL strings; a query with the same SQL drops the shared
		// cursor, so the next getLastCursor runs it again.
		if (query.getSql().equals(unfilteredQuery().getSql())) {
			lastCursor = null;
		}
		return store().query(query);
	}

	public static Cursor getLastCursor() {
		// Compares helper identity, not contents.
		if (lastCursor == null || lastCursor.isClosed() || lastStore != store()) {
			queryUnfiltered();
		}
		return lastCursor;
	}

	public static Cursor queryUnfiltered() {
		lastStore = store();
		lastCursor = lastStore.query(unfilteredQuery());
		return lastCursor;
	}

	/** No screen filters the readings, so the last cursor is always the unfiltered one. */
	public static boolean isUnfiltered() {
		return true;
	}

	/** Inserts the record and sets its new _id on it. */
	public static RecordEntity addRecord(RecordEntity record) {
		// A row that SQLite rejects gives -1, which then becomes the record's id.
		record.setId(store().insert(new DbTable(record)));
		lastCursor = null;
		return record;
	}

	public static RecordEntity updateRecord(RecordEntity record) {
		store().update(new DbTable(record));
		lastCursor = null;
		return record;
	}

	public static void deleteRecord(RecordEntity record) {
		store().delete(new DbTable(record));
		lastCursor = null;
	}

	/** Deletes the rows of the given record's table that belong to the person. */
	public static void deleteWhere(RecordEntity person, RecordEntity table) {
		store().deleteWhere(new DbTable(person), new DbTable(table));
		lastCursor = null;
	}
}
