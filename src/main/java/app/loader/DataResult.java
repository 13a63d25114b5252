/*
 * An immutable pair set once in the constructor; the getters return the same cursor and bitmap
 * every time, without copying.
 */
package app.loader;

import android.database.Cursor;
import android.graphics.Bitmap;

/**
 * What HomeMenuLoader hands to the home screen: the current profile's readings, newest first, and
 * the profile picture (null when the profile has none).
 */
public class DataResult {

    private final Cursor cursor;
    private final Bitmap bitmap;

    public DataResult(Cursor cursor, Bitmap bitmap) {
        this.cursor = cursor;
        this.bitmap = bitmap;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
