/*
 * Defines a cleanup step over a DataHolder, identified by a unique key.
 */
package app.drive;

import com.google.android.gms.common.data.DataHolder;

public interface DataCleaner {
    void clean(DataHolder dataHolder);

    String getKey();
}
