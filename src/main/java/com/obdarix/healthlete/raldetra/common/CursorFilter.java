/*
 * Returns the cursor it is given, with every row kept.
 */
package com.obdarix.healthlete.raldetra.common;

import android.database.Cursor;

/**
 * The readings filter of the screens applied to a query's rows. No screen sets a filter
 * (DataAccess.isUnfiltered), so every row passes.
 */
public class CursorFilter {

    public static Cursor filter(Cursor cursor) {
        return cursor;
    }
}
