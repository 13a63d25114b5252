/*
 * Subclasses supply the table list and extra setup, and this base builds the schema on creation
 * and runs inserts, updates, deletes and raw queries over two cached handles. Every operation
 * first calls openReadable or openWritable, so a handle closed by closeReadable or closeWritable
 * is reopened on next use. tableExists and insertWith take a SQLiteDatabase argument instead, for
 * code that already holds a handle, such as work done during onCreate.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Caches one readable and one writable handle and reopens each lazily when it is null or closed.
 */
public abstract class DbHelper extends SQLiteOpenHelper {
	private SQLiteDatabase readDb = null;
	private SQLiteDatabase writeDb = null;

	public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public void openWritable() {
		// Reuses the cached handle while it is open; otherwise asks SQLiteOpenHelper again, which
		// may create or upgrade the database first.
		if ((writeDb == null) || (!writeDb.isOpen()))
			this.writeDb = this.getWritableDatabase();
	}

	/**
	 * Clearing the field makes the next openWritable fetch a fresh handle.
	 */
	public void closeWritable() {
		if (writeDb != null) {
			if (writeDb.isOpen())
				writeDb.close();
			writeDb = null;
		}
	}

	public void closeReadable() {
		if (readDb != null) {
			if (readDb.isOpen())
				readDb.close();
			readDb = null;
		}
	}

	public abstract DbTable[] tables();

	public abstract void onCreateExtra();

	public int delete(DbTable table) {
		openWritable();
		// Deletes the rows matched by idWhere and returns how many were removed.
		return writeDb.delete(table.getTableName(), table.idWhere(), null);
	}
	
	// Deletes the rows of the given table that belong to the person's id
	public int deleteWhere(DbTable person, DbTable table){
		openWritable();
		// The WHERE clause comes from the person's table and the table name from the second
		// argument.
		return writeDb.delete(table.getTableName(), person.personWhere(), null);
	}

	/**
	 * Empties only BLOOD_PRESSURE; the table itself is kept.
	 */
	public void clear() {
		openWritable();
		writeDb.delete("BLOOD_PRESSURE", null, null);
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor query(EntryQuery query) {
		openReadable();
		// No bind arguments are passed, so every value must already be in the SQL that EntryQuery
		// built.
		Cursor c = readDb.rawQuery(query.getSql(), null);
		return c;
	}

	public void openReadable() {
		if ((readDb == null) || (!readDb.isOpen())) {
			readDb = this.getReadableDatabase();
		}
	}

	/**
	 * likewith is a LIKE pattern matched against the stored CREATE statement. Uses the passed db
	 * rather than the cached handles, so it also works while the database is being created.
	 */
	public boolean tableExists(String table, String likewith,
			SQLiteDatabase db) {
		String q = "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ? and sql like ?";
		Cursor c = db.rawQuery(q, new String[] { "table", table, likewith });
		// COUNT(*) always yields one row; the null check and moveToFirst guard anyway, and a count
		// of 0 means no such table.
		boolean result = (c != null) && c.moveToFirst() && (c.getInt(0) > 0);
		if (c != null)
			c.close();
		return result;
	}

	/**
	 * The same check without the CREATE-statement pattern.
	 */
	public boolean tableExists(String table, SQLiteDatabase db) {
		String q = "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?";

		Cursor c = db.rawQuery(q, new String[] { "table", table });
		boolean result = (c != null) && c.moveToFirst() && (c.getInt(0) > 0);
		if (c != null)
			c.close();

		return result;
	}

	/**
	 * Returns the new rowid, or -1 if SQLite rejects the row.
	 */
	public synchronized long insert(DbTable table) {
		openWritable();
		return writeDb.insert(table.getEntity().getTableName(), null,
				table.toContentValues());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Caching the handle lets onCreateExtra go through openWritable without calling
		// getWritableDatabase again during creation.
		this.writeDb = db;
		DbTable[] tblMaps = this.tables();
		for (int iter = 0; iter < tblMaps.length; iter++) {
			// Tables are created in the order tables() returns them, and onCreateExtra runs after
			// all of them, so it can insert into any table.
			String sql = tblMaps[iter].createTableSql();
			db.execSQL(sql);
		}
		onCreateExtra();
	}

	/**
	 * Writes through the given db, for use before the cached handle exists.
	 */
	public long insertWith(DbTable table, SQLiteDatabase db) {

		return db.insert(table.getEntity().getTableName(), null,
				table.toContentValues());
	}

	/**
	 * Matches on _id and returns the number of rows changed.
	 */
	public synchronized int update(DbTable table) {
		openWritable();
		// Returns 0 when no row matches rowIdWhere.
		return writeDb.update(table.getTableName(), table.toContentValues(),
				table.rowIdWhere(), null);
	}

}
