/*
 * Shows a fixed set of tags as an expandable list of four groups and lets the user pick any number
 * of them. initTags builds TagRecords from string arrays and an icon table, then keeps them both
 * by group name and as a list indexed by position for the view methods. Picks live in selectedTags
 * under a group_name key: row clicks toggle them, loadSelectedTags merges them from JSON and
 * toJson writes them back. Picked tags are drawn in the theme's pressed colour, and a collapsed
 * group heading shows how many of its tags are picked.
 */
package raldetra.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obdarix.healthlete.raldetra.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bloodpressure.BloodPressureDbHelper;
import app.db.TagJson;
import app.model.TagRecord;

public class TagExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Holds the same lists as groupedTags.values(), in group order, so groupPosition and
     * childPosition index straight into it.
     */
    List<List<TagRecord>> childTags;
    LinkedHashMap<String, List<TagRecord>> groupedTags;
    /**
     * For group we maintain the selected tags list
     */
    LinkedHashMap<String, TagRecord> selectedTags;
    Context context;
    /**
     * Both colours are resolved from the theme once, in the constructor: the selected colour marks
     * picked tag names and the normal colour marks the rest.
     */
    int selectedColor;
    int normalColor;

    public TagExpandableAdapter(Context context) {
        this.context = context;
        initTags();
        initColors();
        selectedTags = new LinkedHashMap<>();
    }

    private void initColors() {
        // Let's check the selected color
        TypedValue colorValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.theme_color_pressed, colorValue, true);
        // data holds the colour only when the attribute resolves to a plain colour value.
        selectedColor=colorValue.data;
        TypedValue textColorValue = new TypedValue();
        // The theme sets no android:textColor; its primary text colour is a colour state list.
        theme.resolveAttribute(android.R.attr.textColorPrimary, textColorValue, true);
        normalColor=ContextCompat.getColorStateList(context, textColorValue.resourceId).getDefaultColor();
    }

    private void initTags() {

        // Row i gives the indexes into BloodPressureDbHelper.iconIds for group i's tags in order.
        // The rows hold 7, 8, 6 and 4 entries, so each tag string array must be no longer than its
        // row.
        int[][] tagIcons = {
                { 0, 1, 2, 3, 4, 5, 6},
                { 7, 8, 9, 10, 11, 12, 13, 14},
                { 15, 16, 17, 18, 19, 20},
                { 21, 22, 23, 24}
        };
        String [] groupNames = context.getResources().getStringArray(R.array.bp_tags_group);
        String [] bp_moodTags = context.getResources().getStringArray(R.array.bp_tag_mood_list);
        String [] bp_weatherTags = context.getResources().getStringArray(R.array.bp_tag_weather_list);
        String [] bp_locationTags = context.getResources().getStringArray(R.array.bp_tag_location_list);
        String [] bp_activityTags = context.getResources().getStringArray(R.array.bp_tag_activity_list);

        groupedTags = new LinkedHashMap<>();
        // This order fixes the group positions, and groupNames[i] names group i, so bp_tags_group
        // needs at least four entries in the same order.
        String [][] tagsList = {bp_activityTags, bp_moodTags, bp_weatherTags, bp_locationTags};

        for (int i=0; i<tagsList.length; i++) {
            String[] tagNames = tagsList[i];

            List<TagRecord> tagList = new ArrayList<>();
            for (int j=0; j<tagNames.length; j++) {
                TagRecord aTag = new TagRecord();
                // Each tag is marked Standard with an empty translation, and its group's display
                // name also forms the first half of its selection key.
                aTag.setFromString("TAG_GROUP", groupNames[i]);
                aTag.setFromString("NAME", tagNames[j]);
                aTag.setFromString("TRANSLATION", "");
                aTag.setFromString("TAG_TYPE", "Standard");
                aTag.putInteger("TAG_ICON", tagIcons[i][j]);
                tagList.add(aTag);
            }
            // A repeated group name would replace the earlier group and reduce the group count.
            groupedTags.put(groupNames[i], tagList);
        }

        // Taken once, and groupedTags is not changed afterwards, so the two stay aligned.
        childTags= new ArrayList<>(groupedTags.values());
    }

    /**
     * Writes the picked tags as a JSON array in the order they were picked or loaded, and an empty
     * selection gives "[]".
     */
    public String toJson() {
        List<TagRecord> tagList= new ArrayList<>(selectedTags.values());
        JSONArray jsonArray = new JSONArray();
        for (int i=0; i<tagList.size(); i++) {
            jsonArray.put(TagJson.toJson(tagList.get(i)));
        }
        return jsonArray.toString();
    }

    /**
     * Returns the live map, so a caller's changes show up in the adapter and its views.
     */
    public LinkedHashMap<String, TagRecord> getSelectedTags() {
        return selectedTags;
    }

    /**
     * Merges into the current selection. A key already present keeps its existing record, so
     * duplicates in the JSON keep the first. A tag that fails to read is skipped; a malformed array
     * stops the loop, and tags read before it stay selected.
     */
    public  void loadSelectedTags(String tagsJson) {
        // Initialize the selectedTags from the json tags
        try {
        JSONArray jsonArray = new JSONArray(tagsJson);
            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                try {
                    TagRecord aTag = (TagRecord) TagJson.fromJson(jsonObject, new TagRecord());
                    // Builds the same key as the click handler: group "Mood" with name "Calm"
                    // gives "Mood_Calm", so getChildView marks a loaded tag as picked.
                    String setKey = aTag.getColumn("TAG_GROUP").getValue().toString()+"_"+ aTag.getColumn("NAME").getValue().toString();

                    if (!selectedTags.containsKey(setKey)) {
                        selectedTags.put(setKey, aTag);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Child and group records are not returned through these methods, and the view methods read
     * childTags directly.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        String tagName;
        ImageView imgTag;
        TextView txtTagName;
        LayoutInflater inflater;
        int imgResId;

        inflater = LayoutInflater.from(context);
        ViewGroup childView = (ViewGroup) convertView;
        // Positions index childTags directly, so they must stay within the group sizes set by
        // initTags.
        final TagRecord theTag = childTags.get(groupPosition).get(childPosition);
        // A recycled row is reused as it is, and the tag, text, colour, icon and listener below
        // are all reset on each bind.
        if (convertView == null) {
            childView = (ViewGroup) inflater.inflate(R.layout.item_tag_sub_description, parent,false);
        }

        // The click handler reads the record from this tag, so a recycled row toggles the tag it
        // now shows.
        childView.setTag(theTag);

        txtTagName = childView.findViewById(R.id.txtActivityDescription);
        imgTag = childView.findViewById(R.id.imgTag);

        tagName = theTag.getColumn("NAME").getValue().toString();
        txtTagName.setText(tagName);

        String setKey = theTag.getColumn("TAG_GROUP").getValue().toString()+"_"+ theTag.getColumn("NAME").getValue().toString();
        // Recoloured on every bind so a recycled row does not keep the previous tag's colour.
        if (selectedTags!=null && selectedTags.containsKey(setKey)) {

            txtTagName.setTextColor(selectedColor);
        } else {
            txtTagName.setTextColor(normalColor);
        }

        // TAG_ICON was stored by initTags from the tagIcons table.
        int iconIndex = (int) theTag.getColumn("TAG_ICON").getValue();
        imgResId = BloodPressureDbHelper.iconIds[iconIndex];

       // Resources.getDrawable throws when the id is not a drawable, and the catch then shows the
       // generic ic_tag icon.
       try {
            imgTag.setImageDrawable(childView.getContext().getResources().getDrawable(imgResId));
        } catch (Exception ex) {
            imgTag.setImageDrawable(childView.getContext().getResources().getDrawable(R.drawable.ic_tag));
        }

        // Toggles the pick and recolours the name directly without notifying the list, so the
        // count in the group heading is recomputed only when that heading is next drawn.
        childView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView activityDescription = view.findViewById(R.id.txtActivityDescription);
                TagRecord aTag = (TagRecord) view.getTag();
                String tagKey = aTag.getColumn("TAG_GROUP").getValue().toString()+"_"+ aTag.getColumn("NAME").getValue().toString();
                if (selectedTags.containsKey(tagKey)) {
                    activityDescription.setTextColor(normalColor);
                    selectedTags.remove(tagKey);
                } else {
                    activityDescription.setTextColor(selectedColor);
                    selectedTags.put(tagKey, aTag);
                }
            }
        });

        return childView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childTags.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return groupedTags.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // For group we maintain the list of selected tags

        LayoutInflater inflater;
        TagRecord firstTag;
        String groupName;

        ViewGroup groupView=(ViewGroup) convertView;
        inflater = LayoutInflater.from(context);
        // The heading name comes from the group's first tag, so every group needs at least one
        // tag, and this line sits outside the try below.
        firstTag = childTags.get(groupPosition).get(0);
        groupName = firstTag.getColumn("TAG_GROUP").getValue().toString();
        try {
            if (groupView == null) {
                groupView = (ViewGroup) inflater.inflate(R.layout.item_tag_group_heading, parent, false);
            }

            TextView txtGroupHeading = groupView.findViewById(R.id.txtGroupHeading);
            TextView txtGroupHeadingNumber = groupView.findViewById(R.id.txtGroupHeadingNumber);

            Integer count=0;
            Set<String> tagKeys = selectedTags.keySet();
            StringBuilder groupPattern = new StringBuilder();

            // Counts keys that begin with the group name. For "Mood" with keys "Mood_Calm" and
            // "Weather_Rain" the count is 1. The name is used as a regular expression as it
            // stands.
            groupPattern.append("^");  groupPattern.append(groupName); groupPattern.append(".*");
            for (String tagKey: tagKeys) {
                if (tagKey.matches(groupPattern.toString())) {
                    count++;
                }
            }


            String selectedTagsCount;
            // An expanded group shows a blank, and a collapsed one shows the count, for example
            // "(2)".
            if (isExpanded) selectedTagsCount= " " ; else selectedTagsCount = "("+count.toString()+")";

            txtGroupHeadingNumber.setText(selectedTagsCount);
            if (isExpanded) {
                ImageView imageView = groupView.findViewById(R.id.imgTagExpander);
                // The expander icon is turned 90 degrees when expanded and reset to 0 when
                // collapsed, because the view may be recycled. Both happen only above Jelly Bean.
                if (Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN)
                imageView.setRotation(90);
            } else {
                ImageView imageView = groupView.findViewById(R.id.imgTagExpander);
                if (Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN)
                imageView.setRotation(0);
            }

            txtGroupHeading.setText(groupName);
        } catch (Exception ex) {

        }
        return groupView;
    }

    @Override
    public boolean hasStableIds() {
        // Every id is 0, so ids cannot be stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable through the list, and picking is done by the click listener
        // each child view sets on itself.
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();

    }
}
