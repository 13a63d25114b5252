/*
 * Builds SELECT statements for a RecordEntity's table as plain strings. Each static factory
 * creates an empty instance through the private constructor, starts with selectPrefix (every
 * column name, then FROM the table), appends a where and an optional order by clause, and stores
 * the text that getSql returns. Values are written into the SQL text rather than bound as
 * parameters. between reuses rangeFilter's text and adds ordering to it.
 */
package app.db;

import java.util.Date;
import java.util.Enumeration;

import app.core.NamedValue;
import app.core.RecordEntity;

public class EntryQuery {
	private EntryQuery() {
		sql = "";
	}

	private String sql;

	/**
	 * Orders by rowid descending, so rows with the highest rowid come first.
	 */
	public static EntryQuery forPerson(Long personId, RecordEntity ent) {
		return forPersonOrdered(personId, ent, "rowid", "desc");
	}

	public static EntryQuery forPersonOrdered(Long personId, RecordEntity ent,
			String orderby, String orderindicator) {
		EntryQuery result = new EntryQuery();
		result.sql = result.selectPrefix(ent) + result.personOrder(personId, orderby, orderindicator);
		return result;
	}

	public static EntryQuery all(RecordEntity ent) {
		EntryQuery result = new EntryQuery();
		result.sql = result.selectPrefix(ent);
		return result;
	}

	/**
	 * Example: personId 7, column TIME, start 100, end 200, direction asc gives "...FROM T where
	 * TIME >=100 and TIME <=200 and PERSONID=7 order by TIME  asc"; both bounds are inclusive.
	 */
	public static EntryQuery between(long personId, RecordEntity ent,
			String column, Long start, Long end, String direction) {

		EntryQuery result = new EntryQuery();
		String query = rangeFilter(personId, ent, column, start, end).getSql();
		String order = " order by " + column + "  "+direction;		
		result.sql = query + order;
		return result;
	}

	/**
	 * start and end are rendered with toString, so a null bound throws NullPointerException.
	 */
	public static EntryQuery rangeFilter(long personId, RecordEntity ent,
			String column, Long start,
			Long end) {

		EntryQuery result = new EntryQuery();
		String query = result.selectPrefix(ent);
		String begintime = " where " + column + " >=" + start.toString();
		String stoptime = " and " + column + " <=" + end.toString();
		String onlyPerson = " and PERSONID=" + personId;
		result.sql = query + begintime + stoptime + onlyPerson;
		return result;
	}

	public static EntryQuery byId(RecordEntity ent) {
		EntryQuery result = new EntryQuery();
		String query = result.selectPrefix(ent);
		query += longWhere("_id", ent.getId());
		result.sql = query;
		return result;
	}

	/**
	 * rowid is SQLite's implicit row key; in tables made by DbTable.createTableSql it is the same
	 * value as _id, which is declared INTEGER PRIMARY KEY.
	 */
	public static EntryQuery byRowId(RecordEntity ent, long id) {
		EntryQuery result = new EntryQuery();
		String query = result.selectPrefix(ent);
		query += longWhere("rowid", id);
		result.sql = query;
		return result;
	}

	/**
	 * The match value is the column's current value in ent. Types other than String, Integer,
	 * Long, Float and Date add no where clause, so the query selects every row; a null value
	 * throws NullPointerException at getClass(). Dates compare as epoch milliseconds, matching how
	 * DbTable stores them.
	 */
	public static EntryQuery byColumn(RecordEntity ent, String col) {
		EntryQuery result = new EntryQuery();
		StringBuilder sb = new StringBuilder();
		String query = result.selectPrefix(ent);
		NamedValue<?> column = ent.getColumn(col);
		Object val = column.getValue();
		String classname = column.getValue().getClass().getName();
		if (classname.equalsIgnoreCase("java.lang.String")) {
			query += result.stringWhere(col, (String) val);
		} else if (classname.equalsIgnoreCase("java.lang.Integer")) {
			query += result.intWhere(col, (Integer) val);
		} else if (classname.equalsIgnoreCase("java.lang.Long")) {
			query += longWhere(col, (Long) val);
		} else if (classname.equalsIgnoreCase("java.lang.Float")) {
			query += result.floatWhere(col, (Float) val);
		} else if (classname.equalsIgnoreCase("java.util.Date")) {
			query += longWhere(col, ((Date) val).getTime());
		}
		
		sb.append(query);
		result.sql = sb.toString();
		return result;
	}

	/**
	 * Column order follows getColumns().keys(), with " , " only between names; columns A and B of
	 * table T give "SELECT A , B FROM T".
	 */
	private String selectPrefix(RecordEntity ent) {
		StringBuilder sb = new StringBuilder();
		Enumeration<String> cols = ent.getColumns().keys();
		sb.append("SELECT ");
		while (cols.hasMoreElements()) {
			String col = cols.nextElement();
			sb.append(col);
			if (cols.hasMoreElements()) {
				sb.append(" , ");
			}
		}
		sb.append(" FROM ");
		sb.append(ent.getTableName());
		String query = sb.toString();
		return query;
	}

	private String floatWhere(String colname, Float value) {
		String ret = "";
		ret += ((" where " + colname + " =" + value.toString()));

		return ret;

	}

	private String intWhere(String colname, Integer value) {
		String ret = "";
		ret += ((" where " + colname + " =" + value.toString()));

		return ret;
	}

	/**
	 * Static so the static factories can call it without an instance; "_id" with 5 gives " where
	 * _id = 5".
	 */
	public static String longWhere(String colname, Long value) {
		String ret = "";
		ret += ((" where " + colname + " = " + value.toString()));

		return ret;
	}

	/**
	 * Example: column NAME with O'Brien becomes " where NAME ='O''Brien'".
	 */
	private String stringWhere(String colname, String value) {
		String ret = "";
		// single quotes are doubled so the value stays inside the SQL literal
		ret += ((" where " + colname + " ='" + value.replace("'", "''") + "'"));
		return ret;
	}
	
	/**
	 * Example: personId 5, "rowid", "desc" gives " where PERSONID =5 order by rowid desc".
	 */
	private String personOrder(Long personId, String orderby, String ascdesc){
		String ret = "";
		ret += (" where PERSONID =" + personId.toString());
		ret += (" order by "+ orderby+ " "+ascdesc);
		return ret;
	}

	public String getSql() {
		return sql;
	}

}
