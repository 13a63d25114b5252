/*
 * Maps one string metadata value between a Bundle string and a DataHolder string column under the
 * field's name, with no conversion. A missing Bundle key or a null column reads as null.
 */
package app.drive;

import android.os.Bundle;

import com.google.android.gms.common.data.DataHolder;

public class StringField extends drivemetadata.SingleValueField {
    public StringField(String name, int version) {
        super(name, version);
    }

    @Override
    protected final void writeToBundle(Bundle bundle, Object val) {
        String str = (String) val;
        bundle.putString(getName(), str);
    }

    @Override
    protected final Object readFromBundle(Bundle bundle) {
        return bundle.getString(getName());
    }

    @Override
    protected final Object readValue(DataHolder dataHolder, int rowIndex, int windowIndex) {
        return dataHolder.getString(getName(), rowIndex, windowIndex);
    }
}
