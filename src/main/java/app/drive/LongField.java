/*
 * Maps one long metadata value between a Bundle entry and a DataHolder long column under the
 * field's name, boxing to Long on each read.
 */
package app.drive;

import android.os.Bundle;

import com.google.android.gms.common.data.DataHolder;

public class LongField extends drivemetadata.SingleValueField {
    // The version argument is ignored; this field always uses 4300000.
    public LongField(String name, int version) {
        super(name, 4300000);
    }

    @Override
    protected final void writeToBundle(Bundle bundle, Object val) {
        Long l = (Long) val;
        bundle.putLong(getName(), l.longValue());
    }

    @Override
    protected final Object readFromBundle(Bundle bundle) {
        // A missing key reads as 0L, the Bundle default, so absence looks the same as zero.
        return Long.valueOf(bundle.getLong(getName()));
    }

    @Override
    protected final Object readValue(DataHolder dataHolder, int rowIndex, int windowIndex) {
        return Long.valueOf(dataHolder.getLong(getName(), rowIndex, windowIndex));
    }
}
