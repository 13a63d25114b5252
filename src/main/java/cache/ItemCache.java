/*
 * A Hashtable from record id to record; toggle and contains look only at getId, so two objects
 * with the same id count as one.
 */
package cache;

import app.core.RecordEntity;

import java.util.Hashtable;

/**
 * The selected records, keyed by _id. A fresh record object is bound on every redraw, so records
 * match by id, not by reference.
 */
public class ItemCache {
    private final Hashtable<Long, RecordEntity> items = new Hashtable<Long, RecordEntity>();

    public Hashtable<Long, RecordEntity> getItems() {
        return items;
    }

    public void clear() {
        items.clear();
    }

    public boolean contains(RecordEntity record) {
        return items.containsKey(record.getId());
    }

    /**
     * Selects the record if it was not selected, else drops it. Returns the new selection state.
     */
    public boolean toggle(RecordEntity record) {
        // Example: toggling id 7 twice first adds it and returns true, then removes it and returns
        // false.
        if (contains(record)) {
            items.remove(record.getId());
            return false;
        }
        items.put(record.getId(), record);
        return true;
    }
}
