/*
 * Builds and shows a three-button rating prompt, in which each button writes one preference
 * through AppUtils and then closes the dialog. Rate opens the store page for this app's own
 * package name, Later sets launch_count to 50, and Never sets dontshowagain to true.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.core.AppUtils;

import com.obdarix.healthlete.raldetra.R;

public class AppRateDialog {

	/**
	 * The context and dialog are final so the anonymous click listeners below can call
	 * startActivity and dismiss after this method has returned.
	 */
	public static void showAppRateDialog(final Context context) {
		final Resources res = context.getResources();
		// The description string comes before the title string, and nothing is placed between
		// them.
		String title = res.getString(R.string.bp_app_rate_desc) + res.getString(R.string.bp_app_rate_title);
		final Dialog dialog = new Dialog(context);
		dialog.setTitle(title);
		LayoutInflater inflater = LayoutInflater.from(context);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_app_rater, null);
		
		Button btnRate = layout.findViewById(R.id.btnRate);
		Button btnLater = layout.findViewById(R.id.btnLater);
		Button btnNever = layout.findViewById(R.id.btnNever);
		
		btnRate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The preference is written only once startActivity returns; with no app for the
				// store link, the prompt only closes.
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
					AppUtils.putPrefInt("APP_RATER", 1);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		
		btnLater.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Later only rewrites this counter and leaves dontshowagain and APP_RATER as they
				// were.
				AppUtils.putPrefLong("launch_count", 50l);
				dialog.dismiss();
			}
		});
		
		btnNever.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppUtils.putPrefBoolean("dontshowagain", true);
				dialog.dismiss();
			}
		});
		
		dialog.setContentView(layout);
		dialog.show();
	}
}
