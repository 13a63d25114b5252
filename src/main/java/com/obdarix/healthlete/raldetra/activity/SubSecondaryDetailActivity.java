/*
 * Pages through the detail screens of the readings, with CursorPagerAdapter supplying the pages,
 * starting at the chosen row.
 */
package com.obdarix.healthlete.raldetra.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.obdarix.healthlete.raldetra.R;

import raldetra.ui.adapters.CursorPagerAdapter;

/**
 * The detail pages of the readings: one BloodPressureDetailFragment per row of
 * DataAccess.getLastCursor(), opened at the row in the "cursorPosition" extra.
 */
public class SubSecondaryDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_secondary_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ViewPager pager = findViewById(R.id.pagerDetail);
        pager.setAdapter(new CursorPagerAdapter(getSupportFragmentManager()));
        // Set after the adapter so the page exists; with no "cursorPosition" extra the first page,
        // 0, is shown.
        pager.setCurrentItem(getIntent().getIntExtra("cursorPosition", 0));
    }
}
