/*
 * Converts a RecordEntity to and from JSON in which the table name maps to an object of columns.
 * toJsonString hand-builds single-quoted text by dispatching on each value's class, and toJson
 * parses that text with org.json, whose parser accepts single quotes. fromJson goes the other way,
 * looking up each column by name in the nested object and storing it through the entity's typed
 * setters, again choosing the type from the entity's current value. parseDate is a separate helper
 * that parses text with a given format plus hour and minute.
 */
package app.db;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.NamedValue;
import app.core.RecordEntity;

public class TagJson {

	/**
	 * Returns null, after printing the stack trace, when the built text fails to parse.
	 */
	public static JSONObject toJson(RecordEntity ent) {
		JSONObject result = null;
		try {
			String json = toJsonString(ent);

			result = new JSONObject(json);

		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Output shape is {'TABLE':{'col':value,...}}. Example: a String it's becomes 'it\'s'.
	 */
	public static String toJsonString(RecordEntity ent) {
		StringBuilder sb = new StringBuilder();
		sb.append("{'");
		sb.append(ent.getTableName());
		sb.append("':");

		sb.append("{");
		Enumeration<String> columnNames = ent.getColumns().keys();
		// delim is empty before the first column and "," afterwards, so no separator leads or
		// trails.
		String delim = "";
		while (columnNames.hasMoreElements()) {
			String columnName = columnNames.nextElement();
			sb.append(delim);
			sb.append("'");
			sb.append(columnName);
			sb.append("'");
			sb.append(":");
			NamedValue<?> column = ent.getColumn(columnName);
			// _id is appended raw with no type check, giving for example
			// {'T':{'_id':3,'NAME':'Al'}}.
			if (columnName.equals("_id"))
				sb.append(column.getValue());
			else {
				String classname = column.getValue().getClass().getName();
				String val = "";
				if (classname.equalsIgnoreCase("java.lang.String")) {
					val = (String) column.getValue();
					// Backslashes are doubled first so the backslashes added for quotes below are
					// not doubled again; a\b becomes a\\b.
					val = val.replaceAll("\\\\", "\\\\\\\\");
					val = val.replaceAll("'", "\\\\'");
					val = val.replaceAll("\"", "\\\\\"");
					sb.append("'");
					sb.append(val);
					sb.append("'");
				} else if (classname.equalsIgnoreCase("java.lang.Integer")) {
					sb.append(column.getValue());
				} else if (classname.equalsIgnoreCase("java.util.Date")) {
					sb.append("'");
					Date dt = (Date) column.getValue();
					// Only month, day and year are written and the time of day is dropped.
					val = DateFormat.format("MM/dd/yyyy", dt).toString();
					sb.append(val);
					sb.append("'");
				} else if (classname.equalsIgnoreCase("java.lang.Long")) {
					sb.append(column.getValue());
				} else if (classname.equalsIgnoreCase("java.lang.Float")) {
					sb.append(column.getValue());
				} else if (classname
						.equalsIgnoreCase("org.apache.http.util.ByteArrayBuffer")) {
					// Binary buffers are written as the number 0, so their bytes are not carried
					// in the JSON.
					sb.append("0");

				} else {
					// Any other type is written as its text, so the JSON stays valid.
					sb.append(JSONObject.quote(column.getValue().toString()));
				}
			}

			delim = ",";
		}
		sb.append("}");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Each column's type comes from its current value in ent, so ent must hold typed defaults. A
	 * missing or mistyped key is swallowed and that column keeps its old value. A missing table
	 * name key throws JSONException.
	 */
	public static RecordEntity fromJson(JSONObject data, RecordEntity ent)
			throws JSONException {
		JSONObject body = (JSONObject) data.get(ent.getTableName());
		Enumeration<String> columnNames = ent.getColumns().keys();
		while (columnNames.hasMoreElements()) {
			try {
				String columnName = columnNames.nextElement();
				NamedValue<?> column = ent.getColumn(columnName);
				long lval = 0;
				// _id is read as a long and stored by the putLong after this block; every other
				// column ends at the continue.
				if (columnName.equals("_id"))
					lval = body.getLong(columnName);
				else {
					String classname = column.getValue().getClass().getName();

					if (classname.equalsIgnoreCase("java.lang.String")) {
						ent.setFromString(columnName, body.getString(columnName));
					} else if (classname.equalsIgnoreCase("java.lang.Integer")) {
						ent.putInteger(columnName, body.getInt(columnName));
					} else if (classname.equalsIgnoreCase("java.util.Date")) {
						// date columns are not read back
					} else if (classname.equalsIgnoreCase("java.lang.Long")) {
						ent.putLong(columnName, body.getLong(columnName));
					} else if (classname.equalsIgnoreCase("java.lang.Float")) {
						// JSON numbers come back as double and are narrowed to float here.
						float val = (float) body.getDouble(columnName);
						ent.putFloat(columnName, val);
					}
					continue;

				}
				ent.putLong(columnName, lval);

			} catch (Exception e) {

			}

		}

		return ent;
	}

	/**
	 * The format gets " kk:mm" appended, so dt must end with a space, an hour from 1 to 24 and
	 * minutes; with "MM/dd/yyyy" the input needs both the date and the time. Any parse failure
	 * returns null.
	 */
	public static Date parseDate(String dt, String format) {
		Date mydate = null;
		try {
			SimpleDateFormat df = new SimpleDateFormat(format + " kk:mm");
			mydate = df.parse(dt);
		} catch (Exception e) {
		}
		return mydate;

	}

}
