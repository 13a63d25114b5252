package app.drive;

import android.os.Bundle;

import com.google.android.gms.common.data.DataHolder;

public class StringField extends drivemetadata.SingleValueField {
    public StringField(String str, int i) {
        super(str, i);
    }

    @Override
    protected final void writeToBundle(Bundle bundle, Object val) {
        String str = (String) val;
        // Null is stored as it is. A stored null and a missing key both read back as null.
        bundle.putString(getName(), str);
    }

    @Override
    protected final Object readFromBundle(Bundle bundle) {
        return bundle.getString(getName());
    }

    @Override
    protected final Object readValue(DataHolder dataHolder, int i, int i2) {
        return dataHolder.getString(getName(), i, i2);
    }
}
