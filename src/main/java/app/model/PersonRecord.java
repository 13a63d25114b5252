/*
 * Represents one row of the PERSON table as a RecordEntity with 23 named columns, all given
 * defaults in the constructor. Typed setters and getters cover the name fields, gender, relation,
 * comment, birth date and thumbnail, each addressing one column by its name. The address, phone,
 * URL and number columns have no accessors in this class. getNickname is the only accessor that
 * changes a value on the way out.
 */
package app.model;

import java.util.Date;

import app.core.NamedValue;
import app.core.RecordEntity;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Every getter casts to the type of its column's default: String, Date or ByteArrayBuffer.
 */
public class PersonRecord extends RecordEntity {
    public PersonRecord() {
        setTableName("PERSON");
        // SYNCSTATUS is the only non-text, non-date column, with an Integer default of 0. No
        // accessor here reads it.
        addColumn(new NamedValue<>("SYNCSTATUS", 0));
        // new String("") gives each text column its own empty String object. Getters return an
        // empty string either way.
        addColumn(new NamedValue<>("FIRSTNAME", new String("")));
        addColumn(new NamedValue<>("LASTNAME", new String("")));
        addColumn(new NamedValue<>("MIDDLENAME", new String("")));
        addColumn(new NamedValue<>("GENDER", new String("")));
        addColumn(new NamedValue<>("COMMENT", new String("")));
        addColumn(new NamedValue<>("NICKENAME", new String("")));
        addColumn(new NamedValue<>("RELATION", new String("")));
        // DATEOFBIRTH gets a fixed default instant, while DATEOFDEATH below takes the construction
        // time.
        addColumn(new NamedValue<>("DATEOFBIRTH", new Date(-5364644400000L)));
        addColumn(new NamedValue<>("DATEOFDEATH", new Date()));
        addColumn(new NamedValue<>("IMAGEURL", new String("")));
        // THUMBNAIL starts as an empty ByteArrayBuffer with an initial capacity of 50 bytes, which
        // matches the cast in getThumbnail.
        addColumn(new NamedValue<>("THUMBNAIL", new ByteArrayBuffer(50)));
        addColumn(new NamedValue<>("MEDRECNO", new String("")));
        addColumn(new NamedValue<>("SOCSECNO", new String("")));
        addColumn(new NamedValue<>("CONTACTURL", new String("")));
        addColumn(new NamedValue<>("PHONENUMBER", new String("")));
        addColumn(new NamedValue<>("MOBILENUMBER", new String("")));
        addColumn(new NamedValue<>("FACEBOOKURL", new String("")));
        addColumn(new NamedValue<>("ADDRESS1", new String("")));
        addColumn(new NamedValue<>("ADDRESS2", new String("")));
        addColumn(new NamedValue<>("CITY", new String("")));
        addColumn(new NamedValue<>("STATE", new String("")));
        addColumn(new NamedValue<>("ZIP", new String("")));
    }

    public void setComment(String comment) {
        replaceColumn(new NamedValue<>("COMMENT", comment));
    }

    public void setDateOfBirth(Date date) {
        replaceColumn(new NamedValue<>("DATEOFBIRTH", date));
    }

    public void setFirstName(String firstName) {
        replaceColumn(new NamedValue<>("FIRSTNAME", firstName));
    }

    public void setGender(String gender) {
        replaceColumn(new NamedValue<>("GENDER", gender));
    }

    public void setLastName(String lastName) {
        replaceColumn(new NamedValue<>("LASTNAME", lastName));
    }

    public void setMiddleName(String middleName) {
        replaceColumn(new NamedValue<>("MIDDLENAME", middleName));
    }

    /**
     * This writes the column spelled NICKENAME, the same spelling that the constructor and
     * getNickname use. All three must change together.
     */
    public void setNickname(String nickname) {
        replaceColumn(new NamedValue<>("NICKENAME", nickname));
    }

    public void setRelation(String relation) {
        replaceColumn(new NamedValue<>("RELATION", relation));
    }

    public ByteArrayBuffer getThumbnail() {
        return (ByteArrayBuffer) getColumn("THUMBNAIL").getValue();
    }

    public String getComment() {
        return (String) getColumn("COMMENT").getValue();
    }

    public Date getDateOfBirth() {
        return (Date) getColumn("DATEOFBIRTH").getValue();
    }

    public String getFirstName() {
        return (String) getColumn("FIRSTNAME").getValue();
    }

    public String getGender() {
        return (String) getColumn("GENDER").getValue();
    }

    public String getLastName() {
        return (String) getColumn("LASTNAME").getValue();
    }

    public String getMiddleName() {
        return (String) getColumn("MIDDLENAME").getValue();
    }

    public String getNickname() {
        // The stored nickname must be non-null, because equals is called on it.
        String nickname = (String) getColumn("NICKENAME").getValue();
        // The comparison is exact and case-sensitive. "Default" is returned as "Me", while
        // "default", "" or "Bob" come back unchanged.
        return nickname.equals("Default") ? "Me" : nickname;
    }

    public String getRelation() {
        return (String) getColumn("RELATION").getValue();
    }

    public void setThumbnail(ByteArrayBuffer imageBytes) {
        replaceColumn(new NamedValue<>("THUMBNAIL", imageBytes));
    }
}
