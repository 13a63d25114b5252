/*
 * Stores a collection of Parcelable items in a Bundle as a parcelable ArrayList under the field's
 * name.
 */
package app.drive;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;

public class ParcelableListField<T extends Parcelable> extends drivemetadata.CollectionField {
    public ParcelableListField(String name, Collection filter, Collection excludedFilter, int version) {
        super(name, filter, excludedFilter, version);
    }

    @Override
    protected final void writeToBundle(Bundle bundle, Object val) {
        Collection collection = (Collection) val;
        // An ArrayList is passed as is. Any other collection, such as a set, is first copied into
        // a new ArrayList, because the Bundle call accepts only that type.
        bundle.putParcelableArrayList(getName(),
                collection instanceof ArrayList ? (ArrayList) collection : new ArrayList<>(collection));
    }

    @Override
    protected Object readFromBundle(Bundle bundle) {
        return readParcelableList(bundle);
    }

    protected Collection<T> readParcelableList(Bundle bundle) {
        return bundle.getParcelableArrayList(getName());
    }
}
