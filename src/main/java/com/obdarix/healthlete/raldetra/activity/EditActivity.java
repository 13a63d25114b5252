package com.obdarix.healthlete.raldetra.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.fragment.addedit.BPAddEditBloodPressureFragment;

/**
 * Edits one reading: hosts the entry form, which reads the extras "isEdit" and "index" (the row of
 * DataAccess.getLastCursor()) from this activity's intent.
 */
public class EditActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentMainContent, new BPAddEditBloodPressureFragment()).commit();
        }
    }

    /** Results of screens started from the form's views (the settings, code 2) go to the form. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentMainContent);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** With unsaved changes the form asks first. */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentMainContent);
        if (fragment instanceof BPAddEditBloodPressureFragment
                && ((BPAddEditBloodPressureFragment) fragment).confirmExitIfDirty()) {
            return;
        }
        super.onBackPressed();
    }
}
