package com.obdarix.healthlete.raldetra.activity;

import android.os.Bundle;

import com.obdarix.healthlete.raldetra.fragment.profile.BPProfileAddEdit;

/**
 * Shows the profile form, BPProfileAddEdit: it edits the current profile when started with the
 * "isEdit" extra, else adds a new one.
 */
public class BPProfileEditActivity extends DrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra must be set before super.onCreate, because DrawerActivity reads "tag" there to
        // pick the fragment.
        getIntent().putExtra("tag", BPProfileAddEdit.class.getName());
        super.onCreate(savedInstanceState);
    }
}
