/*
 * Keeps a database row as named, typed values in a Hashtable. The runtime class of each column's
 * current value decides how the column is read back from a Cursor or parsed from a string. The
 * constructor seeds the columns every record shares with default values, and subclasses add their
 * own through addColumn before using readColumn or setFromString. Setters never change a column in
 * place; they store a new NamedValue under the same name.
 */
package app.core;

import android.database.Cursor;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import app.db.TagJson;
import org.apache.http.util.ByteArrayBuffer;

public class RecordEntity {

	/**
	 * Keyed by column name, so adding a second column with the same name replaces the first.
	 */
	private Hashtable<String, NamedValue<?>> columns = new Hashtable<String, NamedValue<?>>();

	public RecordEntity() {

		addColumn(new NamedValue<Long>("_id", 0L));
		addColumn(new NamedValue<Long>("LONGITUDE", 0L));
		addColumn(new NamedValue<Long>("LATITUDE", 0L));
		addColumn(new NamedValue<String>("SOURCEID", ""));
		addColumn(new NamedValue<String>("STATUS", ""));
		addColumn(new NamedValue<String>("USERID", ""));
		addColumn(new NamedValue<String>("USERNAME", ""));
		// Both dates start at construction time; readColumn later loads them from a long column as
		// epoch milliseconds.
		addColumn(new NamedValue<Date>("CREATEDATE", Calendar.getInstance().getTime()));
		addColumn(new NamedValue<Date>("UPDATEDATE", Calendar.getInstance().getTime()));
		addColumn(new NamedValue<Integer>("VERSIONID", 0));

	}

	protected void addColumn(NamedValue<?> col) {

		columns.put(col.getName(), col);

	}

	public Object getValue(String columnName) {
		NamedValue<?> col = getColumn(columnName);

		return col != null ? col.getValue() : null;

	}

	public NamedValue<?> getColumn(String columnName) {
		return columns.get(columnName);
	}

	public Hashtable<String, NamedValue<?>> getColumns() {
		return columns;
	}

	private String tableName;

	public String getTableName() {
		return tableName;
	}

	/**
	 * Throws ClassCastException if a non-Long value was stored under _id, for example through
	 * putInteger.
	 */
	public long getId() {
		return (Long) this.getColumn("_id").getValue();
	}

	public void readColumn(String columnName, Cursor cursor) {

		int colIdx = cursor.getColumnIndex(columnName);

		NamedValue<?> col = getColumn(columnName);
		String className = "";
		
		
        // An unknown column, or one whose value is null, throws here. That case is logged, className
        // stays empty, no branch matches, and the column is left unchanged.
        try
        {
			className = col.getValue().getClass().getName();
        }
        catch(Exception ex)
        {
        	Log.e("UPDATE_CHECK", "------------");
        	Log.e("UPDATE_CHECK", columnName);
        	Log.e("UPDATE_CHECK", "------------");
        }
		
		// The branch follows the type of the seeded value, not the cursor's column type, so a
		// column seeded with 0L is read with getLong.
		if (className.equalsIgnoreCase("java.lang.String"))
			this.replaceColumn(new NamedValue<String>(columnName, cursor
					.getString(colIdx)));

		else if (className.equalsIgnoreCase("java.lang.Integer"))
			putInteger(columnName, cursor.getInt(colIdx));

		else if (className.equalsIgnoreCase("java.lang.Long"))
			putLong(columnName, cursor.getLong(colIdx));

		else if (className.equalsIgnoreCase("java.lang.Float"))
			putFloat(columnName, cursor.getFloat(colIdx));
		else if (className.equalsIgnoreCase("java.util.Date"))
			putDate(columnName, new Date(cursor.getLong(colIdx)));
		else if (className
				.equalsIgnoreCase("org.apache.http.util.ByteArrayBuffer")) {

			// A null or empty blob leaves the column holding its previous value, because putBlob
			// ignores it.
			putBlob(columnName, cursor.getBlob(colIdx));

		}

	}

	public void putFloat(String columnName, Float val) {
		this.replaceColumn(new NamedValue<Float>(columnName, val));
	}

	public void putInteger(String columnName, Integer val) {
		this.replaceColumn(new NamedValue<Integer>(columnName, val));
	}

	public void putLong(String columnName, Long val) {
		this.replaceColumn(new NamedValue<Long>(columnName, val));
	}

	public void setFromString(String fieldName, String value) {
		NamedValue<?> col = getColumn(fieldName);
		// Unlike readColumn, this has no guard. An unknown field or a null value throws
		// NullPointerException, and text that does not parse throws NumberFormatException. Dates
		// must match MM-dd-yyyy, and ByteArrayBuffer columns are left unchanged.
		String className = col.getValue().getClass().getName();
		if (className.equalsIgnoreCase("java.lang.String"))
			this.replaceColumn(new NamedValue<String>(fieldName, value));
		else if (className.equalsIgnoreCase("java.lang.Integer"))
			putInteger(fieldName, Integer.parseInt(value));
		else if (className.equalsIgnoreCase("java.lang.Long"))
			putLong(fieldName, Long.parseLong(value));
		else if (className.equalsIgnoreCase("java.lang.Float"))
			putFloat(fieldName, Float.parseFloat(value));
		else if (className.equalsIgnoreCase("java.util.Date"))
			putDate(fieldName, TagJson.parseDate(value, "MM-dd-yyyy"));

	}

	public void putDate(String columnName, Date date) {
		this.replaceColumn(new NamedValue<Date>(columnName, date));
	}

	public void putBlob(String columnName, byte[] bytes) {

		if (bytes != null && bytes.length > 0) {
			// After this the column's runtime class is ByteArrayBuffer, so readColumn reloads it
			// with getBlob.
			ByteArrayBuffer buffer = new ByteArrayBuffer(bytes.length);
			buffer.append(bytes, 0, bytes.length);
			this.replaceColumn(new NamedValue<ByteArrayBuffer>(columnName,
					buffer));
		}

	}

	public void setTableName(String tableName) {
		this.tableName = tableName;

	}

	public void setId(long id) {
		this.replaceColumn(new NamedValue<Long>("_id", id));

	}

	protected void replaceColumn(NamedValue<?> col) {
		// Hashtable rejects null keys, so a NamedValue with a null name throws here. A null value
		// inside the NamedValue is accepted, because the stored object is the NamedValue itself.
		columns.remove(col.getName());
		columns.put(col.getName(), col);
	}

	

}
