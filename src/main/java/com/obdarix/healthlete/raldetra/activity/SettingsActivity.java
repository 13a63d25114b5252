/*
 * Shows the app's settings screen from the R.xml.settings preference list in a framework
 * PreferenceFragment.
 */
package com.obdarix.healthlete.raldetra.activity;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import androidx.appcompat.app.AppCompatActivity;

import app.bloodpressure.ThemeManager;

import com.obdarix.healthlete.raldetra.R;

/**
 * The app's settings (weight unit, date and time formats, theme, rating), kept in the preferences
 * file that app.core.AppUtils reads (named after the app, as RaldeTraApp sets it).
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the screen is built with it.
        new ThemeManager(this).applyTheme();
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.title_activity_settings);
        if (savedInstanceState == null) {
            // PreferenceFragment is a framework fragment, so it goes through getFragmentManager
            // and fills android.R.id.content. This is only done on first creation, because on
            // recreation the restored fragment is kept.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The file name is set before addPreferencesFromResource so the preferences are read
            // from and written to the file named after the app rather than the default one.
            getPreferenceManager().setSharedPreferencesName(getString(R.string.app_name));
            addPreferencesFromResource(R.xml.settings);
        }
    }
}
