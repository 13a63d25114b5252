/*
 * Backs a fixed five-row menu list whose row labels come from a string array resource and whose
 * icons come from a parallel drawable array. Each row's position doubles as its view tag, so one
 * click handler routes taps to the matching screen. Row 2 is the profile row: once onProfileLoaded
 * delivers a result, its icon can switch to the loaded bitmap. onProfileLoaded and getView are
 * both synchronized, so the bitmap and the loaded flag are read and written under the same lock.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarix.healthlete.raldetra.R;

import app.bloodpressure.ScreenNavigator;

import app.loader.DataResult;

public class AppItemAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Indexed by row position, so its order must line up with the app_items array and with the
     * cases in onClick.
     */
    private Integer[] iconIds = new Integer[]{
            R.drawable.ic_info,
            R.drawable.ic_feedback,
            R.drawable.ic_account,
            R.drawable.ic_preference,R.drawable.ic_more};

    private String[] itemNames;
    private Context context;

    private boolean profileLoaded=false;
    Bitmap profileImage;

    public AppItemAdapter(Context context) {
        this.context = context;

        itemNames = context.getResources().getStringArray(R.array.app_items);
    }

    /**
     * notifyDataSetChanged makes the list rebuild its rows so row 2 picks up the new icon; a null
     * bitmap still marks loading as done and keeps the default icon.
     */
    public synchronized void onProfileLoaded(DataResult result) {
        profileImage = result.getBitmap();
        profileLoaded=true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemNames.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public synchronized View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView;

        // The profile item uses its own, smaller layout.
        if (position == 2)
            itemView = inflater.inflate(R.layout.item_small_profile, parent, false);
        else
            itemView = inflater.inflate(R.layout.item_app_content, parent, false);

        if (itemView != null) {
            itemView.setOnClickListener(this);
            itemView.setTag(position);
            ImageView icon = itemView.findViewById(R.id.imgAppItem);

            TextView description = itemView.findViewById(R.id.txtItemDescription);
            description.setText(itemNames[position]);

                if (position==2 && profileLoaded ) {

                    if (profileImage!=null)
                        icon.setImageBitmap(profileImage);
                    else
                        icon.setImageResource(iconIds[position]);

                } else
                    icon.setImageResource(iconIds[position]);

            if (position==2)
                description.setVisibility(View.GONE);

        }

        return itemView;
    }

    @Override
    public void onClick(View v) {
        // Unboxes the Integer position stored by getView; positions outside 0 to 4 fall through
        // the switch and do nothing.
        int position = (int) v.getTag();


        switch (position) {
            case 0:
                ScreenNavigator.openHelp(v.getContext());
                break;
            case 1:

                ScreenNavigator.sendFeedbackEmail(v.getContext());
                break;
            case 2:

                ScreenNavigator.openProfile(v.getContext());
                break;
            case 3:
                ScreenNavigator.openSettings(v.getContext());
                break;
            case 4:
                ScreenNavigator.openMoreScreen(v.getContext());
                break;

        }
    }


}
