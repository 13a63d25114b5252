/*
 * Adapts a list of ActionItem entries to crop_selector rows, each showing the item's icon and
 * title. getView reuses convertView when one is given and inflates a new row otherwise, then fills
 * the iv_icon and tv_name views from the item at that position.
 */
package app.bloodpressure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.ActionItem;

import com.obdarix.healthlete.raldetra.R;

import java.util.ArrayList;

public class IconAdapter extends ArrayAdapter<ActionItem>
{
	private ArrayList<ActionItem> items;
	private LayoutInflater        inflater;

 	public   IconAdapter(Context context, ArrayList<ActionItem> items)
	{
		super(context, R.layout.crop_selector, items);
		this.items = items;
		inflater    = LayoutInflater.from(context);
	}
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if(view == null)
		{
			// Inflated with a null parent, so the layout_ attributes of the row's root are not
			// applied.
			view = inflater.inflate(R.layout.crop_selector, null);
		}
		ActionItem item = items.get(position);
		
		if(item != null)
		{
			ImageView ivIcon = view.findViewById(R.id.iv_icon);

			ivIcon.setImageDrawable(item.icon);
			TextView tvName = view.findViewById(R.id.tv_name);
			tvName.setText(item.title);

			return view;
		}
		return null;
    }
}
