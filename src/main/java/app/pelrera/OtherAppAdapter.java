/*
 * Supplies three fixed rows, each a label and a description read by position from parallel string
 * resource arrays.
 */
package app.pelrera;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarix.healthlete.raldetra.R;

public class OtherAppAdapter extends BaseAdapter{

    Context context;

    /**
     * The three arrays are indexed together by position and getCount uses labelIds' length, so all
     * must stay the same length.
     */
    int[] labelIds = {R.string.bp_import_other_account, R.string.bp_import_other_select_file, R.string.bp_import_other_import};
    int[] descriptionIds = {R.string.bp_import_other_account_desc, R.string.bp_import_other_select_file_desc, R.string.bp_import_other_import_desc};
    int[] iconIds = {R.drawable.ic_import, R.drawable.ic_import, R.drawable.ic_import};

    public OtherAppAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getCount() {
        return labelIds.length;
    }

    @Override
    public Object getItem(int position) {
        // No item objects or ids are provided; getView builds rows straight from the arrays.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so settings from one
        // row never carry into another.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_bp_import_other_app, parent, false);

        TextView txtLabelText = convertView.findViewById(R.id.txtOtherApp);
        ImageView imgIcon = convertView.findViewById(R.id.imgNodeSelect);
        Resources res = context.getResources();

        // Only the third row makes its icon visible; the other rows keep the layout's default
        // visibility.
        if(position == 2){
            imgIcon.setVisibility(View.VISIBLE);
            imgIcon.setImageResource(iconIds[0]);
        }

        txtLabelText.setText(res.getString(labelIds[position]));

        TextView txtDescription = convertView.findViewById(R.id.txtOtherDescription);
        txtDescription.setText(res.getString(descriptionIds[position]));

        return convertView;
    }
}
