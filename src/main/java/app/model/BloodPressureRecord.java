/*
 * Represents one row of the BLOOD_PRESSURE table as a RecordEntity. The constructor registers
 * eleven named columns, each with a typed default. Each setter and getter reads or writes one
 * column by its name string. Getters cast the stored value back to the type of that column's
 * default, so a setter and its getter must agree on the type.
 */
package app.model;

import java.util.Date;

import app.core.NamedValue;
import app.core.RecordEntity;

public class BloodPressureRecord extends RecordEntity {
    public BloodPressureRecord() {
        setTableName("BLOOD_PRESSURE");
        addColumn(new NamedValue<>("PERSONID", 0L));
        addColumn(new NamedValue<>("SYSTOLIC", Integer.valueOf(0)));
        addColumn(new NamedValue<>("DIASTOLIC", Integer.valueOf(0)));
        addColumn(new NamedValue<>("PULSE", Integer.valueOf(0)));
        // ONSETDATE defaults to the moment the record is constructed.
        addColumn(new NamedValue<>("ONSETDATE", new Date()));
        // The int literal 0 autoboxes to Integer, which is the type getLocation and getPosture
        // cast back to. POSTURE below works the same way.
        addColumn(new NamedValue<>("LOCATION", 0));
        addColumn(new NamedValue<>("POSTURE", 0));
        addColumn(new NamedValue<>("COMMENT", ""));
        // WEIGHT and HEIGHT share one Float instance. Float is immutable, so the shared default
        // cannot be altered through either column.
        Float zero = Float.valueOf(0.0f);
        addColumn(new NamedValue<>("WEIGHT", zero));
        addColumn(new NamedValue<>("HEIGHT", zero));
        addColumn(new NamedValue<>("TAG", ""));
    }

    public void setComment(String comment) {
        replaceColumn(new NamedValue<>("COMMENT", comment));
    }

    public void setDiastolic(int diastolic) {
        replaceColumn(new NamedValue<>("DIASTOLIC", diastolic));
    }

    public void setLocation(int location) {
        replaceColumn(new NamedValue<>("LOCATION", location));
    }

    public void setOnsetDate(Date date) {
        replaceColumn(new NamedValue<>("ONSETDATE", date));
    }

    /**
     * The value is boxed to Long so it keeps the same type as the 0L default.
     */
    public void setPersonId(long personId) {
        replaceColumn(new NamedValue<>("PERSONID", Long.valueOf(personId)));
    }

    public void setPosture(int posture) {
        replaceColumn(new NamedValue<>("POSTURE", posture));
    }

    public void setPulse(int pulse) {
        replaceColumn(new NamedValue<>("PULSE", pulse));
    }

    public void setSystolic(int systolic) {
        replaceColumn(new NamedValue<>("SYSTOLIC", systolic));
    }

    public void setTag(String tag) {
        replaceColumn(new NamedValue<>("TAG", tag));
    }

    /**
     * The value is boxed to Float so that the cast in getWeight holds. For example, a stored 72.5f
     * comes back from getWeight as 72.5f.
     */
    public void setWeight(float weight) {
        replaceColumn(new NamedValue<>("WEIGHT", Float.valueOf(weight)));
    }

    public String getComment() {
        return (String) getColumn("COMMENT").getValue();
    }

    public int getDiastolic() {
        // This casts to Integer and then unboxes. Any non-Integer value throws ClassCastException,
        // and a null value would throw NullPointerException. The int setters always box a value,
        // so they store neither.
        return ((Integer) getColumn("DIASTOLIC").getValue()).intValue();
    }

    public int getLocation() {
        return ((Integer) getColumn("LOCATION").getValue()).intValue();
    }

    public Date getOnsetDate() {
        return (Date) getColumn("ONSETDATE").getValue();
    }

    public int getPosture() {
        return ((Integer) getColumn("POSTURE").getValue()).intValue();
    }

    public int getPulse() {
        return ((Integer) getColumn("PULSE").getValue()).intValue();
    }

    public int getSystolic() {
        return ((Integer) getColumn("SYSTOLIC").getValue()).intValue();
    }

    public String getTag() {
        return (String) getColumn("TAG").getValue();
    }

    public float getWeight() {
        return ((Float) getColumn("WEIGHT").getValue()).floatValue();
    }
}
