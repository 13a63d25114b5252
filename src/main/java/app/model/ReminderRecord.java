/*
 * Represents one row of the REMINDER table as a RecordEntity with ten named columns, each given a
 * default in the constructor. Accessors cover the person id, onset and start dates, comment,
 * selected days and sound URI. Volume has only a setter. Getters cast each stored value back to
 * its default's type, so setters box to match: Long for the person id, and Integer for selected
 * days and volume.
 */
package app.model;

import java.util.Date;

import app.core.NamedValue;
import app.core.RecordEntity;

public class ReminderRecord extends RecordEntity {
    public ReminderRecord() {
        setTableName("REMINDER");
        addColumn(new NamedValue<>("PERSONID", 0L));
        // ONSETDATE and STARTDATE each get their own Date of the construction time. Date is
        // mutable, so separate instances keep a change to one from showing up in the other.
        addColumn(new NamedValue<>("ONSETDATE", new Date()));
        addColumn(new NamedValue<>("STARTDATE", new Date()));
        addColumn(new NamedValue<>("COMMENT", ""));
        addColumn(new NamedValue<>("TAG", ""));
        // ISREPEAT, SELECTED_DAYS and VOLUME hold Integer values. TAG, REPEAT and SOUNDURI default
        // to empty strings.
        addColumn(new NamedValue<>("ISREPEAT", Integer.valueOf(0)));
        addColumn(new NamedValue<>("SELECTED_DAYS", 0));
        addColumn(new NamedValue<>("REPEAT", ""));
        addColumn(new NamedValue<>("SOUNDURI", ""));
        addColumn(new NamedValue<>("VOLUME", 0));
    }

    public void setSoundUri(String soundUri) {
        replaceColumn(new NamedValue<>("SOUNDURI", soundUri));
    }

    public void setStartDate(Date date) {
        replaceColumn(new NamedValue<>("STARTDATE", date));
    }

    public void setVolume(int volume) {
        replaceColumn(new NamedValue<>("VOLUME", Integer.valueOf(volume)));
    }

    public Date getOnsetDate() {
        return (Date) getColumn("ONSETDATE").getValue();
    }

    public String getComment() {
        return (String) getColumn("COMMENT").getValue();
    }

    public long getPersonId() {
        // The cast to Long matches both the 0L default and the Long.valueOf call in setPersonId.
        // An Integer stored here would throw ClassCastException.
        return ((Long) getColumn("PERSONID").getValue()).longValue();
    }

    /**
     * This unboxes the Integer that was stored either by the default or by setSelectedDays.
     */
    public int getSelectedDays() {
        return ((Integer) getColumn("SELECTED_DAYS").getValue()).intValue();
    }

    public String getSoundUri() {
        return (String) getColumn("SOUNDURI").getValue();
    }

    public Date getStartDate() {
        return (Date) getColumn("STARTDATE").getValue();
    }

    public void setOnsetDate(Date date) {
        replaceColumn(new NamedValue<>("ONSETDATE", date));
    }

    public void setComment(String comment) {
        replaceColumn(new NamedValue<>("COMMENT", comment));
    }

    public void setPersonId(long personId) {
        replaceColumn(new NamedValue<>("PERSONID", Long.valueOf(personId)));
    }

    public void setSelectedDays(int selectedDays) {
        replaceColumn(new NamedValue<>("SELECTED_DAYS", Integer.valueOf(selectedDays)));
    }
}
