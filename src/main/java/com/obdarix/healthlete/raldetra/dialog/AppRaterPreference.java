/*
 * Shows a rate-the-app prompt as a dialog preference with three buttons, and wires each button's
 * listener whenever the dialog view is bound. Rate opens the store listing and then stores
 * APP_RATER as 1. Never stores the same flag without opening anything. Not now only closes the
 * dialog.
 */
package com.obdarix.healthlete.raldetra.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.obdarix.healthlete.raldetra.R;

import app.core.AppUtils;

public class AppRaterPreference extends DialogPreference implements View.OnClickListener {

    /**
     * Kept from the constructor so the Rate listener can start the store activity.
     */
    Context context;
    public AppRaterPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors set this layout, which must contain btnRate, btnLater and btnNever,
        // because onBindDialogView looks them up with no null checks.
        setDialogLayoutResource(R.layout.dialog_app_rater);
        this.context = context;
    }

    public AppRaterPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDialogLayoutResource(R.layout.dialog_app_rater);
        this.context = context;
    }

    protected void onBindDialogView(View view) {

        Button btnRate  = view.findViewById(R.id.btnRate);
        Button btnNotNow= view.findViewById(R.id.btnLater);
        Button btnNever = view.findViewById(R.id.btnNever);
        btnRate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The store is opened before the flag is written. If no app handles the market
                // URI, APP_RATER stays unwritten and the dialog only closes.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obdarix.healthlete.raldetra")));
                    AppUtils.putPrefInt("APP_RATER", 1);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                getDialog().dismiss();
            }
        });

        btnNotNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        btnNever.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Writes the same value as a successful Rate, so APP_RATER alone cannot tell the
                // two choices apart.
                AppUtils.putPrefInt("APP_RATER", 1);
                getDialog().dismiss();
            }
        });

        // Called after the listeners are set, so the dialog's default binding still runs.
        super.onBindDialogView(view);
    }


    /**
     * Clicks on the three buttons go to their own anonymous listeners, not to this method.
     */
    @Override
    public void onClick(View v) {

    }
}
