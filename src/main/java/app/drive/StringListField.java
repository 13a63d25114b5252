package app.drive;

import android.os.Bundle;

import com.google.android.gms.common.data.DataHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

public final class StringListField extends drivemetadata.CollectionField {
    public StringListField(String str, int i) {
        // The version argument is ignored and 4300000 is always used. The field's own name is the
        // only entry in the first collection.
        super(str, Collections.singleton(str), Collections.emptySet(), 4300000);
    }

    @Override
    protected final void writeToBundle(Bundle bundle, Object val) {
        Collection<String> collection = (Collection) val;
        // Always copies into a new ArrayList. A null val throws NullPointerException.
        bundle.putStringArrayList(getName(), new ArrayList<>(collection));
    }

    @Override
    protected final Object readFromBundle(Bundle bundle) {
        return bundle.getStringArrayList(getName());
    }

    @Override
    protected final Object readValue(DataHolder dataHolder, int i, int i2) {
        return readCollection(dataHolder, i, i2);
    }

    // The column holds the list as a JSON array of strings.
    @Override
    protected final Collection<String> readCollection(DataHolder dataHolder, int i, int i2) {
        try {
            String json = dataHolder.getString(getName(), i, i2);
            // A null column yields null rather than an empty list.
            if (json == null) {
                return null;
            }
            ArrayList arrayList = new ArrayList();
            JSONArray jSONArray = new JSONArray(json);
            for (int i3 = 0; i3 < jSONArray.length(); i3++) {
                arrayList.add(jSONArray.getString(i3));
            }
            // Read-only, so callers cannot modify the returned collection.
            return Collections.unmodifiableCollection(arrayList);
        } catch (JSONException e) {
            // Malformed JSON surfaces as an unchecked IllegalStateException, so callers never
            // handle JSONException.
            throw new IllegalStateException("DataHolder supplied invalid JSON", e);
        }
    }
}
