package app.model;

import java.util.Date;

import app.core.NamedValue;
import app.core.RecordEntity;

/**
 * Same column names, order and defaults as BloodPressureRecord, but under its own table name. There
 * are no typed accessors, so values are read by name through getColumn.
 */
public class BloodPressureImportRecord extends RecordEntity {
    public BloodPressureImportRecord() {
        setTableName("BLOOD_PRESSURE_IMPORT");
        addColumn(new NamedValue<>("PERSONID", 0L));
        addColumn(new NamedValue<>("SYSTOLIC", Integer.valueOf(0)));
        addColumn(new NamedValue<>("DIASTOLIC", Integer.valueOf(0)));
        addColumn(new NamedValue<>("PULSE", Integer.valueOf(0)));
        addColumn(new NamedValue<>("ONSETDATE", new Date()));
        addColumn(new NamedValue<>("LOCATION", 0));
        addColumn(new NamedValue<>("POSTURE", 0));
        addColumn(new NamedValue<>("COMMENT", ""));
        Float zero = Float.valueOf(0.0f);
        addColumn(new NamedValue<>("WEIGHT", zero));
        addColumn(new NamedValue<>("HEIGHT", zero));
        addColumn(new NamedValue<>("TAG", ""));
    }
}
