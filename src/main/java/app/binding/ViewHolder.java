/*
 * Caches the child views of one root view in a table keyed by view id, then casts and updates them
 * by id. Call setRootView first and then findViews with every id you need. The getters and setters
 * only look in the cached table, so an id never passed to findViews gives null and the setters
 * then throw NullPointerException.
 */
package app.binding;

import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Hashtable;

import app.core.AppUtils;

public class ViewHolder {
    View rootView;
    protected Hashtable<Integer, View> views = new Hashtable<>();
    public String dateFormat;

    /**
     * Skips every id while no root is set. An id not found under the root makes Hashtable.put
     * throw NullPointerException, because Hashtable rejects null values.
     */
    public void findViews(Integer[] ids) {
        for (Integer id : ids) {
            View view = this.rootView;
            if (view != null) {
                this.views.put(id, view.findViewById(id.intValue()));
            }
        }
    }

    public void loadFormats() {
        this.dateFormat = AppUtils.getPrefString("APP_DATE_FORMAT", "MM/dd/yy");
        AppUtils.getPrefString("APP_TIME_FORMAT", "h:mm a");
    }

    public ImageView getImageView(int viewId) {
        return (ImageView) this.views.get(Integer.valueOf(viewId));
    }

    public TextView getTextView(int viewId) {
        return (TextView) this.views.get(Integer.valueOf(viewId));
    }

    public void setImageRes(int viewId, int res) {
        ((ImageView) this.views.get(Integer.valueOf(viewId))).setImageResource(res);
    }

    public void setRootView(View root) {
        this.rootView = root;
    }

    public void setSpannedText(int viewId, Spanned text) {
        ((TextView) this.views.get(Integer.valueOf(viewId))).setText(text);
    }

    public void setNumberText(int viewId, Integer text) {
        ((TextView) this.views.get(Integer.valueOf(viewId))).setText(text.toString());
    }

    public void setStringText(int viewId, String text) {
        ((TextView) this.views.get(Integer.valueOf(viewId))).setText(text);
    }
}
