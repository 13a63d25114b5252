/*
 * Maps one boolean metadata value between a Bundle entry and a DataHolder column, both under the
 * field's name. readValue delegates to readBoolean so that subclasses can change how the column is
 * read.
 */
package app.drive;

import android.os.Bundle;

import com.google.android.gms.common.data.DataHolder;

import java.util.Collection;

public class BooleanField extends drivemetadata.SingleValueField {
    public BooleanField(String name, int version) {
        super(name, version);
    }

    public BooleanField(String name, Collection<String> filter, Collection<String> excludedFilter, int version) {
        // Passes 7000000 as the version, whatever the version argument holds.
        super(name, filter, excludedFilter, 7000000);
    }

    @Override
    protected final void writeToBundle(Bundle bundle, Object val) {
        Boolean bool = (Boolean) val;
        bundle.putBoolean(getName(), bool.booleanValue());
    }

    @Override
    protected final Object readFromBundle(Bundle bundle) {
        // A missing key reads as false, the Bundle default.
        return Boolean.valueOf(bundle.getBoolean(getName()));
    }

    @Override
    protected Object readValue(DataHolder dataHolder, int rowIndex, int windowIndex) {
        return readBoolean(dataHolder, rowIndex, windowIndex);
    }

    protected Boolean readBoolean(DataHolder dataHolder, int rowIndex, int windowIndex) {
        return Boolean.valueOf(dataHolder.getBoolean(getName(), rowIndex, windowIndex));
    }
}
