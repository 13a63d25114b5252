/*
 * Base for metadata fields whose value is a ReflectedParcelable, stored in a Bundle as a
 * parcelable under the field's name. Reading from a DataHolder is not defined here.
 */
package app.drive;

import android.os.Bundle;

import com.google.android.gms.common.internal.ReflectedParcelable;

import java.util.Collection;

public abstract class ParcelableField<T extends ReflectedParcelable> extends drivemetadata.SingleValueField {
    public ParcelableField(String name, Collection filter, Collection excludedFilter, int version) {
        super(name, filter, excludedFilter, version);
    }

    @Override
    protected final void writeToBundle(Bundle bundle, Object val) {
        T t = (T) val;
        bundle.putParcelable(getName(), t);
    }

    @Override
    protected final Object readFromBundle(Bundle bundle) {
        return (ReflectedParcelable) bundle.getParcelable(getName());
    }
}
