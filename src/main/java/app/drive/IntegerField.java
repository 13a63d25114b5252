/*
 * Maps one int metadata value between a Bundle entry and a DataHolder integer column under the
 * field's name, boxing to Integer on each read.
 */
package app.drive;

import android.os.Bundle;

import com.google.android.gms.common.data.DataHolder;

public final class IntegerField extends drivemetadata.SingleValueField {
    // The version argument is ignored; this field always uses 4300000.
    public IntegerField(String name, int version) {
        super(name, 4300000);
    }

    @Override
    protected final void writeToBundle(Bundle bundle, Object val) {
        Integer num = (Integer) val;
        bundle.putInt(getName(), num.intValue());
    }

    @Override
    protected final Object readFromBundle(Bundle bundle) {
        // A missing key reads as 0, the Bundle default, not as null.
        return Integer.valueOf(bundle.getInt(getName()));
    }

    @Override
    protected final Object readValue(DataHolder dataHolder, int rowIndex, int windowIndex) {
        return Integer.valueOf(dataHolder.getInteger(getName(), rowIndex, windowIndex));
    }
}
