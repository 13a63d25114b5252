/*
 * Defines the USER_ACTIVITY record layout. After the base constructor it sets the table name and
 * adds eight columns with zero or empty-string defaults; PERSONID and OBJECT_ID default to long
 * zero.
 */
package app.analytics;

import app.core.NamedValue;
import app.core.RecordEntity;

public class UserActivityRecord extends RecordEntity {
	public UserActivityRecord( ) {
		super();
		this.setTableName("USER_ACTIVITY");
		addColumn(new NamedValue<>("PERSONID", 0L));
		addColumn(new NamedValue<>("IMAGE_ID", 0));
		addColumn(new NamedValue<>("HEADING", ""));
		addColumn(new NamedValue<>("MESSAGE", ""));
		addColumn(new NamedValue<>("META_DATA", ""));
		addColumn(new NamedValue<>("TAG", ""));
		addColumn(new NamedValue<>("OBJECT_ID", 0L));
		addColumn(new NamedValue<>("OBJECT_TYPE_ID", ""));
	}
}
