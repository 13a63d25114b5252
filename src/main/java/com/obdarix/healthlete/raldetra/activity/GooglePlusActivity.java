/*
 * Shows a help page, whose address comes from a string resource, in a HelpFragment kept under the
 * tag "BP_GOOGLE_PLUS_FRAGMENT". onCreate adds a new fragment, or gives the URL to one the manager
 * already holds and reattaches it. onPause detaches that fragment and onResume attaches it again,
 * so the page has a view only while the activity is in the foreground. Pressing Up finishes with
 * RESULT_OK and "isChanged" set to true.
 */
package com.obdarix.healthlete.raldetra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obdarix.healthlete.raldetra.R;
import com.nm2m.healthlete.appcore.Fragment.HelpFragment;

import app.bloodpressure.ThemeManager;

/**
 * Help For Google Plus
 */

public class GooglePlusActivity extends AppCompatActivity {

    Fragment helpFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ThemeManager(this).applyTheme();

        // Window.setStatusBarColor only exists from API 21. The colour is the resource behind the
        // theme's theme_color_pressed attribute, so this step must come after the theme is
        // applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(R.attr.theme_color_pressed, typedValue, true);
            int resId = typedValue.resourceId;

            getWindow().setStatusBarColor(getResources().getColor(resId));
        }
        setContentView(R.layout.activity_googleplus);

        ActionBar bar = getSupportActionBar();
        bar.setTitle(R.string.title_activity_google_plus);

        FragmentManager manager = getSupportFragmentManager();

        this.helpFragment = manager.findFragmentByTag("BP_GOOGLE_PLUS_FRAGMENT");

        FragmentTransaction transaction = manager.beginTransaction();

        // A fresh HelpFragment is built on every call, but it is used only when no fragment is
        // found under the tag.
        HelpFragment newFragment = new HelpFragment();

        String url = getResources().getString(R.string.url_googleplus);
        newFragment.setUrl(url);

        if (this.helpFragment == null) {

            transaction.add(R.id.bpHelpFragment, newFragment, "BP_GOOGLE_PLUS_FRAGMENT");
            this.helpFragment = newFragment;
        } else {

            // Detaching and attaching in one transaction makes the existing fragment build its
            // view again, using the URL just set.
            HelpFragment fragment = (HelpFragment)this.helpFragment;
            fragment.setUrl(url);
            transaction.detach(this.helpFragment);
            transaction.attach(fragment);
        }
        transaction.commit();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.goole_plus, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent();
                intent.putExtra("isChanged",true);
                // The caller gets RESULT_OK with "isChanged" true whenever the user leaves through
                // Up.
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
        // Every item, including home after finish, still goes on to super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attaches again the page that onPause detached.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("BP_GOOGLE_PLUS_FRAGMENT");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().attach(fragment).commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        FragmentManager manager = getSupportFragmentManager();
        // Detaching destroys the fragment's view but keeps the fragment in the manager under its
        // tag, which lets onResume find it again.
        Fragment fragment = manager.findFragmentByTag("BP_GOOGLE_PLUS_FRAGMENT");
        if (fragment != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.detach(fragment);
            transaction.commit();
        }
    }
}
