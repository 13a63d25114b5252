/*
 * Shows a dialog with an expandable tag list whose selection state lives in one
 * TagExpandableAdapter owned by the instance. The constructor creates the adapter once and every
 * showTagListDialog call reuses it, so tags loaded with selectTag or picked in an earlier showing
 * carry over. Callers read the result in their dismiss listener through getTagCount and
 * getSelectedTag.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import raldetra.ui.adapters.TagExpandableAdapter;

import com.obdarix.healthlete.raldetra.R;

public class TagListDialog {

	private Context context;
	private TagExpandableAdapter adapter;

	public TagListDialog(Context con) {

		context = con;
		adapter = new TagExpandableAdapter(context);
	}
	public int getTagCount() {
		return (adapter != null)? adapter.getSelectedTags().size() : 0;
	}
	public String getSelectedTag(){
		return (adapter != null)? adapter.toJson() : null;
	}
	/**
	 * Unlike the two getters, this has no null guard and goes straight to the adapter.
	 */
	public void selectTag(String json) {
		adapter.loadSelectedTags(json);
	}
	public void showTagListDialog(DialogInterface.OnDismissListener listener) {
		Resources res = context.getResources();
		String title = res.getString(R.string.bp_tag_list_title) + res.getString(R.string.bp_tag_list_blood_pressure);
		final Dialog dialog = new Dialog(context);
		dialog.setTitle(title);
		LayoutInflater inflater = LayoutInflater.from(context);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_bp_comment_tag, null);

		ExpandableListView expList = layout.findViewById(R.id.expList);
		expList.setAdapter(adapter);
		expList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// This runs before the list toggles the group, so a group that is expanded and
				// about to collapse turns its arrow back to 0 degrees, and a collapsed one turns
				// it to 90.
				if (parent.isGroupExpanded((groupPosition))) {
					v.findViewById(R.id.imgTagExpander).animate().rotation(0);
				} else {
					v.findViewById(R.id.imgTagExpander).animate().rotation(90);
				}
				// Returning false leaves the expand or collapse itself to the list's default
				// handling.
				return false;
			}
		});
		// expand the first group
		expList.expandGroup(0);

		Button btnTagDone = layout.findViewById(R.id.btnTagDone);
		btnTagDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// white background below API 11
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("White")));
		}
		// The listener belongs to this new dialog, so it fires after Done and after any other kind
		// of dismissal.
		dialog.setOnDismissListener(listener);
		dialog.setContentView(layout);

		dialog.show();
	}
}
