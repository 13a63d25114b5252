/*
 * Serves as the abstract base for record entry forms built on a RelativeLayout. A subclass sets
 * nodeView, caches its children in views through findViews, and then uses the helpers to attach
 * click and text listeners, wire date, time and weight settings, and read typed values back. The
 * date and time pickers share one Calendar through their view tags. For that reason,
 * refreshCalendar must run before bindDatePicker or bindTimePicker, or the tags hold null. The
 * record being edited is held in node, while subclasses supply setView and setDirty.
 */
package app.bloodpressure.entry;

import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bloodpressure.ScreenNavigator;

import java.util.Calendar;
import java.util.Hashtable;

import app.core.AppUtils;
import app.core.RecordEntity;

public abstract class FormView extends RelativeLayout {

    protected RecordEntity node;
    protected View nodeView;
    /**
     * Maps resource ids to child views. Every getter and binder reads from this map, so it returns
     * null for any id not first passed to findViews.
     */
    protected Hashtable<Integer, View> views = new Hashtable<Integer, View>();

    protected String dateFormat;
    protected String timeFormat;
    protected Calendar calendar;
    protected boolean dirty = false;

    protected FormView(Context context) {
        super(context);
    }

    protected void bindDateTimeSettings(int viewId) {
        ScreenNavigator.bindDateTimeSettingClick(this.views, viewId);
    }

    protected void bindDatePicker(int viewId) {
        // The tag carries the shared calendar, so the picker reads and updates the same instance
        // as the form. It is null until refreshCalendar has run.
        findView(viewId).setTag(calendar);
        ScreenNavigator.bindDatePickerClick(views, viewId);
    }

    protected View setClickListener(int viewId, View.OnClickListener onClickListener) {
        View view = views.get(viewId);
        view.setOnClickListener(onClickListener);
        return view;
    }

    protected void addTextWatcher(int viewId, TextWatcher watcher) {
        EditText editText = (EditText) views.get(viewId);
        editText.addTextChangedListener(watcher);
    }

    protected void bindTimePicker(int viewId) {
        findView(viewId).setTag(calendar);
        ScreenNavigator.bindTimePickerClick(views, viewId);
    }

    protected void findViews(Integer[] ids) {
        for (Integer id : ids) {
            // While nodeView is null, ids are skipped without notice. Once nodeView is set, every
            // id must exist inside it, because Hashtable.put throws NullPointerException on a null
            // value.
            if (nodeView != null) views.put(id, nodeView.findViewById(id));
        }
    }

    protected void bindWeightSettings(int viewId) {
        ScreenNavigator.bindWeightSettingClick(views, viewId, 1);
    }

    public void getConfigurationValues() {
        // The second argument is passed to getPrefString as the fallback format.
        this.dateFormat = AppUtils.getPrefString("APP_DATE_FORMAT", "MM/dd/yy");
        this.timeFormat = AppUtils.getPrefString("APP_TIME_FORMAT", "h:mm a");
    }


    public RecordEntity getNode() {
        return node;
    }

    public View getNodeView() {
        return nodeView;
    }

    protected EditText getEditText(int viewId) {
        return (EditText) views.get(viewId);
    }

    protected ImageView getImageView(int viewId) {
        return (ImageView) views.get(viewId);
    }

    public int getIntValue(int viewId) {
        String value = getEditText(viewId).getText().toString();
        int ret;
        try {
            ret = Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            // Any text that is not a whole number maps to -1, for example "" or "12.5", while
            // "120" gives 120. A typed "-1" cannot be told apart from a failed parse.
            ret = -1;
        }
        return ret;
    }

    protected String getTextValue(int viewId) {
        return getEditText(viewId).getText().toString();
    }

    protected TextView getTextView(int viewId) {
        return (TextView) views.get(viewId);
    }

    public abstract void setDirty(boolean dirty);

    protected View findView(int viewId) {
        return views.get(viewId);
    }

    public void refreshCalendar() {
        // Replaces the calendar with the current date and time. Views already tagged still hold
        // the previous instance, so they must be rebound to see the new one.
        this.calendar = Calendar.getInstance();
    }

    public void setNode(RecordEntity node) {
        this.node = node;
    }

    public abstract void setView(RecordEntity node);
}
