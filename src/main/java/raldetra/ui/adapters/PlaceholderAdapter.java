/*
 * Gives a list zero rows, so the list never asks for an item or a view, and the other methods
 * return only null or zero.
 */
package raldetra.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Empty list adapter without any items.
 */

public class PlaceholderAdapter extends BaseAdapter {
    public PlaceholderAdapter() {
        super();
    }

    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
