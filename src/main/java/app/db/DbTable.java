/*
 * Wraps one RecordEntity and turns its columns into SQLite pieces: a CREATE TABLE statement,
 * ContentValues for writes, a row read from a Cursor, and "_id = n" where fragments. Each method
 * walks the column names from getColumns().keys() and dispatches on the Java class of each
 * column's current value, so the entity must hold typed, non-null values before createTableSql is
 * called. readRow fills and returns the same wrapped entity rather than a new one.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.Date;
import java.util.Enumeration;

import app.core.RecordEntity;
import org.apache.http.util.ByteArrayBuffer;

public class DbTable {

	private RecordEntity entity;

	public DbTable(RecordEntity record) {
		entity = record;
	}

	/**
	 * Maps a value's runtime class to a SQLite column type; Date is NUMERIC because
	 * toContentValues stores it as epoch milliseconds. A null value throws NullPointerException at
	 * getClass(), and any unlisted class is logged and yields null.
	 */
	private static String sqlType(Object value) {
		String classname = value.getClass().getName();
		if (classname.equalsIgnoreCase("java.lang.String"))
			return "TEXT";
		if (classname.equalsIgnoreCase("java.lang.Integer"))
			return "NUMERIC";
		if (classname.equalsIgnoreCase("java.lang.Long"))
			return "NUMERIC";
		if (classname.equalsIgnoreCase("java.lang.Float"))
			return "NUMERIC";
		if (classname.equalsIgnoreCase("java.util.Date"))
			return "NUMERIC";

		if (classname.equalsIgnoreCase("org.apache.http.util.ByteArrayBuffer"))
			return "BLOB";

		Log.e("HCORE_ERROR", "Invalid sqLite data type: " + classname);

		return null;
	}

	/**
	 * Leaves _id out, so inserting these values lets SQLite assign the INTEGER PRIMARY KEY that
	 * createTableSql declares. A null value or an unlisted type matches no branch and is simply
	 * omitted.
	 */
	public ContentValues toContentValues() {
		Enumeration<String> cols = entity.getColumns().keys();
		ContentValues cv = new ContentValues();
		while (cols.hasMoreElements()) {
			String col = cols.nextElement();
			if (col.equals("_id"))
				continue;
			Object val = entity.getColumn(col).getValue();
			if (val instanceof Integer) {
				cv.put(col, (Integer) entity.getColumn(col).getValue());
			} else if (val instanceof Long) {
				cv.put(col, (Long) entity.getColumn(col).getValue());
			} else if (val instanceof Float) {
				cv.put(col, (Float) entity.getColumn(col).getValue());
			} else if (val instanceof String) {
				cv.put(col, (String) entity.getColumn(col).getValue());
			} else if (val instanceof Date) {
				long thedate = ((Date) entity.getColumn(col).getValue()).getTime();
				cv.put(col, thedate);
			} else if (val instanceof ByteArrayBuffer) {
				ByteArrayBuffer buff =  (ByteArrayBuffer) val;
				cv.put(col, buff.toByteArray());
			}

		}

		return cv;
	}

	/**
	 * Example: table T whose keys come as _id then NAME (a String) gives "CREATE TABLE T ( _id
	 * INTEGER PRIMARY KEY  , NAME TEXT ) ". The separator is added only while more keys remain, so
	 * no comma trails the last column.
	 */
	public String createTableSql() {
		StringBuilder sql = new StringBuilder();
		Enumeration<String> cols = entity.getColumns().keys();
		sql.append("CREATE TABLE ");
		sql.append(entity.getTableName());
		sql.append(" ( ");
		while (cols.hasMoreElements()) {
			String col = cols.nextElement();
			Object value = entity.getColumn(col).getValue();
			String type = sqlType(value);
			sql.append(col);
			sql.append(" ");
			if (col.equals("_id")) {
				sql.append("INTEGER PRIMARY KEY ");
			} else {
				sql.append(type);
			}
			if (cols.hasMoreElements()) {
				sql.append(" , ");
			}
		}
		sql.append(" ) ");
		return sql.toString();
	}

	public String getTableName() {
		return entity.getTableName();
	}
	
	public RecordEntity getEntity() {
		return entity;
	}

	/**
	 * Each column is delegated to entity.readColumn by name, so the cursor must carry every key's
	 * column; the wrapped entity is overwritten in place and returned.
	 */
	public RecordEntity readRow(Cursor cursor) {
		Enumeration<String> cols = entity.getColumns().keys();

		while (cols.hasMoreElements()) {
			String column = cols.nextElement();
			entity.readColumn(column, cursor);
		}
		return entity;
	}

	/**
	 * Example: getId() of 42 yields " _id = 42", with a leading space so it can follow WHERE
	 * directly.
	 */
	public String idWhere() {
		return String.format(" %s = %d", "_id", Long.valueOf(entity.getId()));
	}
	
	public String personWhere() {
		return String.format(" %s = %d", "PERSONID", Long.valueOf(entity.getId()));
	}

	public String rowIdWhere() {
		return String.format(" %s = %d", "_id", Long.valueOf(entity.getId()));
	}
}
