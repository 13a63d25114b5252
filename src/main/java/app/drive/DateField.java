/*
 * Stores a date metadata value as its millisecond time under the field's name, as a Bundle long
 * and as a DataHolder long column. For example, Date(1000) is written as 1000L and read back as an
 * equal Date.
 */
package app.drive;

import android.os.Bundle;

import com.google.android.gms.common.data.DataHolder;

import java.util.Date;

public class DateField extends drivemetadata.SortableField {
    public DateField(String name, int version) {
        super(name, version);
    }

    @Override
    protected final void writeToBundle(Bundle bundle, Object val) {
        Date date = (Date) val;
        bundle.putLong(getName(), date.getTime());
    }

    @Override
    protected final Object readFromBundle(Bundle bundle) {
        return new Date(bundle.getLong(getName()));
    }

    @Override
    protected final Object readValue(DataHolder dataHolder, int rowIndex, int windowIndex) {
        return new Date(dataHolder.getLong(getName(), rowIndex, windowIndex));
    }
}
