/*
 * Lets the user pick a colour theme (pink, blue, orange, green or purple) and a background theme
 * (gray or white) in a dialog, and applies the choice only when the positive button is pressed.
 * Each button click records the clicked view's id in colorTheme or backgroundTheme, and the last
 * click in each group wins. On confirmation each recorded id is passed to
 * ThemeManager.selectTheme, colour first. If either was set, the app's launch activity is started
 * with FLAG_ACTIVITY_CLEAR_TOP so the new theme takes effect.
 */
package com.obdarix.healthlete.raldetra.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.obdarix.healthlete.raldetra.R;

import app.bloodpressure.ThemeManager;

public class ThemeDialogPreference extends DialogPreference implements View.OnClickListener {


    /**
     * -1 means no choice yet; otherwise these hold the view id of the last button tapped in each
     * group.
     */
    int colorTheme      = -1;
    int backgroundTheme = -1;

    public ThemeDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.preference_theme_selector);
        this.getView(null, null);


    }

    @Override
    protected void onBindDialogView(View view) {
        Button btnPink  = view.findViewById(R.id.btnThemePink);
        Button btnBlue  = view.findViewById(R.id.btnThemeBlue);
        Button btnOrange= view.findViewById(R.id.btnThemeOrange);
        Button btnGreen = view.findViewById(R.id.btnThemeGreen);
        Button btnPurple= view.findViewById(R.id.btnThemePurple);
        Button btnGray  = view.findViewById(R.id.btnThemeGray);
        Button btnWhite = view.findViewById(R.id.btnThemeWhite);

        btnPink.setOnClickListener(this);
        btnBlue.setOnClickListener(this);
        btnOrange.setOnClickListener(this);
        btnGreen.setOnClickListener(this);
        btnPurple.setOnClickListener(this);
        btnGray.setOnClickListener(this);
        btnWhite.setOnClickListener(this);

        super.onBindDialogView(view);
    }

    /**
     * super.onClick runs first so DialogPreference records which button closed the dialog;
     * negative or neutral buttons change nothing.
     */
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ThemeManager tm = new ThemeManager(getContext().getApplicationContext());
            // Set when at least one group was chosen; for example, tapping only White restarts the
            // app after one selectTheme call.
            boolean restart = false;
            if (colorTheme != -1) {
                tm.selectTheme(colorTheme);
                restart = true;
            }
            if (backgroundTheme != -1) {
                restart = true;
                tm.selectTheme(backgroundTheme);
            }
            if (restart) {
                // Asks the package manager for this package's own launch intent, so the restart
                // does not depend on naming an activity here.
                Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(launchIntent);
            }

        }

    }

    @Override
    public void onClick(View v) {
        // Ids outside the seven buttons fall through without effect. For example, tapping Blue and
        // then Pink leaves colorTheme as the Pink button's id.
        switch (v.getId()) {
            case R.id.btnThemePink:
            case R.id.btnThemeBlue:
            case R.id.btnThemeOrange:
            case R.id.btnThemeGreen:
            case R.id.btnThemePurple:
                colorTheme = v.getId();
                break;

            case R.id.btnThemeGray:
            case R.id.btnThemeWhite:
                backgroundTheme = v.getId();
                break;
        }


    }


}
