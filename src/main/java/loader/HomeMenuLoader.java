/*
 * Loads, off the main thread, the current person's readings as a cursor and a bitmap from their
 * stored thumbnail, and hands both on as one DataResult. The last result is kept, so a restart
 * redelivers it and queries again only when content changed or nothing is held yet. Every cursor
 * this loader drops, whether cancelled, replaced or delivered after reset, is closed here.
 */
package loader;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.AsyncTaskLoader;

import org.apache.http.util.ByteArrayBuffer;

import app.bloodpressure.DataAccess;
import app.bloodpressure.RaldeTraApp;
import app.db.EntryQuery;
import app.loader.DataResult;
import app.model.BloodPressureRecord;
import app.model.PersonRecord;

/**
 * Loader 18 of the home screen: the current profile's readings (ONSETDATE desc) and its picture.
 * The cursor of a result is closed when a newer result replaces it or the loader is reset.
 */
public class HomeMenuLoader extends AsyncTaskLoader<DataResult> {

    private DataResult result;

    public HomeMenuLoader(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public DataResult loadInBackground() {
        PersonRecord person = RaldeTraApp.loadCurrentRecord(getContext());
        Cursor cursor = DataAccess.queryByCriteria(EntryQuery.forPersonOrdered(
                person.getId(), new BloodPressureRecord(), "ONSETDATE", "desc"));
        // getCount makes the cursor run its query now, on the loader thread, rather than later
        // when the main thread first reads it.
        cursor.getCount();
        Bitmap bitmap = null;
        ByteArrayBuffer thumbnail = person.getThumbnail();
        // A null or empty thumbnail leaves the bitmap null, as does a byte array decodeByteArray
        // cannot decode.
        if (thumbnail != null && !thumbnail.isEmpty()) {
            bitmap = BitmapFactory.decodeByteArray(thumbnail.buffer(), 0, thumbnail.length());
        }
        return new DataResult(cursor, bitmap);
    }

    @Override
    public void deliverResult(DataResult data) {
        if (isReset()) {
            close(data);
            return;
        }
        DataResult old = result;
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        // The old cursor is closed only after the new result is handed on, and not when
        // onStartLoading redelivers the same result, which would close the cursor still shown.
        if (old != data) {
            close(old);
        }
    }

    @Override
    public void onCanceled(DataResult data) {
        close(data);
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        close(result);
        result = null;
    }

    private static void close(DataResult data) {
        if (data != null && data.getCursor() != null) {
            data.getCursor().close();
        }
    }
}
