package com.obdarix.healthlete.raldetra.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.fragment.profile.BPProfileAddEdit;

/**
 * Hosts the profile form, BPProfileAddEdit: it edits the current profile when started with the
 * "isEdit" extra, else adds a new one.
 */
public class BPProfileEditActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentMainContent, new BPProfileAddEdit()).commit();
        }
    }
}
