/*
 * Maps a list of strings between a Bundle string ArrayList and a DataHolder text column, both
 * under the field's name. The filter set holds only the field's own name and the excluded set is
 * empty. The version is always 4300000, regardless of the argument.
 */
package app.drive;

import android.os.Bundle;

import com.google.android.gms.common.data.DataHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

public final class StringListField extends drivemetadata.CollectionField {
    public StringListField(String name, int version) {
        super(name, Collections.singleton(name), Collections.emptySet(), 4300000);
    }

    @Override
    protected final void writeToBundle(Bundle bundle, Object val) {
        Collection<String> collection = (Collection) val;
        // Always copies into a new ArrayList, so later changes to the caller's collection do not
        // reach the Bundle.
        bundle.putStringArrayList(getName(), new ArrayList<>(collection));
    }

    @Override
    protected final Object readFromBundle(Bundle bundle) {
        return bundle.getStringArrayList(getName());
    }

    @Override
    protected final Object readValue(DataHolder dataHolder, int rowIndex, int windowIndex) {
        return readCollection(dataHolder, rowIndex, windowIndex);
    }

    // The column holds the list as a JSON array of strings.
    @Override
    protected final Collection<String> readCollection(DataHolder dataHolder, int rowIndex, int windowIndex) {
        try {
            String json = dataHolder.getString(getName(), rowIndex, windowIndex);
            // A null column gives null rather than an empty list.
            if (json == null) {
                return null;
            }
            ArrayList arrayList = new ArrayList();
            JSONArray jSONArray = new JSONArray(json);
            for (int index = 0; index < jSONArray.length(); index++) {
                arrayList.add(jSONArray.getString(index));
            }
            // For the text ["a","b"] the result is an unmodifiable collection holding "a" then
            // "b".
            return Collections.unmodifiableCollection(arrayList);
        } catch (JSONException e) {
            // Malformed text is not skipped: it surfaces as IllegalStateException with the
            // JSONException as its cause.
            throw new IllegalStateException("DataHolder supplied invalid JSON", e);
        }
    }
}
