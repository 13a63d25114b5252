/*
 * Hosts one fragment at a time in R.id.fragmentMainContent and swaps in the app's other screens by
 * fragment class name. onCreate shows the class named in the "tag" extra, or the home screen, and
 * passes the other extras to it as arguments. The open methods build a full class name from the
 * FRAGMENTS prefix and push the new screen on the back stack. Activity results and the storage
 * permission result are passed on to the shown fragment or the share screen. Back presses go to
 * the entry form first so it can ask before leaving.
 */
package com.obdarix.healthlete.raldetra.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Date;

import app.bloodpressure.ThemeManager;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.fragment.addedit.BPAddEditBloodPressureFragment;

/**
 * The main screen: shows the fragment whose class name comes in the "tag" extra, or the home
 * screen, in R.id.fragmentMainContent, and opens the other screens in its place.
 */
public class DrawerActivity extends AppCompatActivity {

    /**
     * Package prefix that open() puts before short names such as "history.BPHistoryBodyFragment"
     * to get the class that showFragment instantiates.
     */
    private static final String FRAGMENTS = "com.obdarix.healthlete.raldetra.fragment.";
    private static final String HOME = FRAGMENTS + "HomeScreenFragment";

    private String currentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the views made afterwards use it.
        new ThemeManager(this).applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        // On recreation the fragment manager restores the shown fragment itself, so a new one is
        // made only on first creation.
        if (savedInstanceState == null) {
            String tag = getIntent().getStringExtra("tag");
            // The other extras, if any, are the fragment's arguments.
            Bundle args = getIntent().getExtras();
            if (args != null) {
                args.remove("tag");
            }
            // The first screen is not put on the back stack, so Back from it leaves the activity.
            showFragment(tag != null ? tag : HOME, args == null || args.isEmpty() ? null : args, false);
        }
    }

    /**
     * Results of screens started from a fragment's views (the settings, code 2) go to that fragment;
     * super already hands a fragment the results of its own requests, whose codes carry its index.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentMainContent);
        // Requests a fragment makes itself carry its index in the upper 16 bits and super already
        // delivered them, so only codes below 0x10000 are forwarded here. For example 2 &
        // 0xffff0000 is 0, so it is forwarded, while 0x10002 gives 0x10000 and is skipped.
        if (fragment != null && (requestCode & 0xffff0000) == 0) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The home screen's Share tile asks for storage with request code 2; once allowed, the share screen opens. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission state is read again instead of from grantResults, so the share screen
        // opens whenever storage is granted after a code 2 request.
        if (requestCode == 2 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            openShareFragment();
        }
    }

    /** With unsaved changes the entry form asks first. */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentMainContent);
        // confirmExitIfDirty returning true means the form has taken the back press, for example
        // to ask about unsaved changes, so the default back handling is skipped.
        if (fragment instanceof BPAddEditBloodPressureFragment
                && ((BPAddEditBloodPressureFragment) fragment).confirmExitIfDirty()) {
            return;
        }
        super.onBackPressed();
    }

    public void setCurrentTag(String tag) {
        currentTag = tag;
    }

    /**
     * Makes the fragment by class name through the fragment factory, so every name passed must be
     * a Fragment subclass with a no-argument constructor. The fragment replaces the content area,
     * using the class name as its transaction tag and back-stack name, and currentTag follows it.
     */
    private void showFragment(String className, Bundle args, boolean addToBackStack) {
        Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), className);
        fragment.setArguments(args);
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction().replace(R.id.fragmentMainContent, fragment, className);
        if (addToBackStack) {
            transaction.addToBackStack(className);
        }
        transaction.commit();
        setCurrentTag(className);
    }

    private void open(String className, Bundle args) {
        showFragment(FRAGMENTS + className, args, true);
    }

    /**
     * Turns a date into the MONTH and YEAR arguments of the history screens. MONTH counts from 0,
     * as Calendar does, so a date in March gives MONTH 2.
     */
    private static Bundle monthOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Bundle args = new Bundle();
        args.putInt("MONTH", calendar.get(Calendar.MONTH));
        args.putInt("YEAR", calendar.get(Calendar.YEAR));
        return args;
    }

    /** The form closes its screen on save, so it opens in a screen of its own, as tile 0 does. */
    public void openAddEditFragment() {
        // Request code 1 has no upper bits, so onActivityResult forwards the form screen's result
        // to the fragment shown here.
        startActivityForResult(new Intent(this, DrawerActivity.class)
                .putExtra("tag", FRAGMENTS + "addedit.BPAddEditBloodPressureFragment"), 1);
    }

    public void openHistoryTimeLineFragment() {
        open("history.BPHistoryTimeLineFragment", null);
    }

    public void openHistoryFragment(Date date) {
        open("history.BPHistoryBodyFragment", monthOf(date));
    }

    public void openHistoryCalendarFragment(Date date) {
        open("history.BPHistoryCalendarFragment", monthOf(date));
    }

    public void openShareFragment() {
        open("share.BPShareEmailFragment", null);
    }

    public void openStatsFragment() {
        open("stats.BPStatsBarGraphFragment", null);
    }

    /**
     * The caller's bundle becomes the reminder screen's arguments as given; null gives the screen
     * no arguments.
     */
    public void openReminderFragment(Bundle args) {
        open("reminder.BPReminderNewFragment", args);
    }
}
