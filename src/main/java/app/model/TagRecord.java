/*
 * Represents one row of the TAGS table. Four string columns default to empty, and TAG_ICON
 * defaults to an Integer 0. The class defines no accessors of its own.
 */
package app.model;

import app.core.NamedValue;
import app.core.RecordEntity;

public class TagRecord extends RecordEntity {
    public TagRecord() {
        setTableName("TAGS");
        addColumn(new NamedValue<>("TAG_GROUP", ""));
        addColumn(new NamedValue<>("NAME", ""));
        addColumn(new NamedValue<>("TRANSLATION", ""));
        addColumn(new NamedValue<>("TAG_TYPE", ""));
        addColumn(new NamedValue<>("TAG_ICON", 0));
    }
}
