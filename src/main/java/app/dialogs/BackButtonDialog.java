/*
 * Shows a two-button leave confirmation and keeps the answer in static state that callers read
 * after the dialog closes. showBackButtonDialog must run before setOnDismissListener, because each
 * call puts a new Dialog in the shared field and a listener attaches only to the dialog current at
 * that moment.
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
import android.widget.RelativeLayout;

import com.obdarix.healthlete.raldetra.R;

public class BackButtonDialog {

	/**
	 * Opening the dialog does not reset this, so closing it any way other than the two buttons
	 * leaves the previous answer.
	 */
	private static boolean confirmed;
	static Dialog dialog;
	
	public static boolean isConfirmed() {
		return confirmed;
	}

	public static void setConfirmed(boolean c) {
		confirmed = c;
	}
	public static void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
	}
	public static void showBackButtonDialog(Context context) {
		Resources res = context.getResources();
		String title = res.getString(R.string.bp_add_edit_confirmation_title);
		dialog = new Dialog(context);
		dialog.setTitle(title);
		// Only below API level 11 does the window get a plain white background.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("White")));
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_back_button_confirmation, null);
		Button btnCancel = layout.findViewById(R.id.btnCancel);
		Button btnLeave = layout.findViewById(R.id.btnLeave);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel stores true here, while Leave stores false.
				confirmed = true;
				dialog.dismiss();
			}
		});
		btnLeave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmed = false;
				dialog.dismiss();
			}
		});
		dialog.setContentView(layout);
		dialog.show();
	}
}
