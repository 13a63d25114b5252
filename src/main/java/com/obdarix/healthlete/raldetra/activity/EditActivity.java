/*
 * Edits one profile by opening DrawerActivity with BPProfileAddEdit as its screen instead of the
 * home screen.
 */
package com.obdarix.healthlete.raldetra.activity;

import android.os.Bundle;

import com.obdarix.healthlete.raldetra.fragment.addedit.BPAddEditBloodPressureFragment;

/**
 * Edits one reading: shows the entry form, which reads the extras "isEdit" and "index" (the row of
 * DataAccess.getLastCursor()) from this activity's intent.
 */
public class EditActivity extends DrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, since that is where DrawerActivity reads "tag"; on recreation
        // the restored fragment is kept instead.
        getIntent().putExtra("tag", BPAddEditBloodPressureFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
