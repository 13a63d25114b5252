package com.obdarix.healthlete.raldetra.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.obdarix.healthlete.raldetra.Launcher;
import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.activity.DrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.bloodpressure.DataAccess;
import app.bloodpressure.RaldeTraApp;
import app.model.BloodPressureRecord;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class HomeScreenFragmentTest {

    private static final String FRAGMENTS = "com.obdarix.healthlete.raldetra.fragment.";

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static ActivityController<DrawerActivity> start() throws InterruptedException {
        ActivityController<DrawerActivity> controller = Robolectric.buildActivity(DrawerActivity.class).setup().visible();
        GridView tiles = tiles(controller.get());
        // The tiles are dimmed until the loader's result arrives; tile 0 lights up whatever the data.
        waitFor(() -> tiles.getChildCount() == 6 && tiles.getChildAt(0).getAlpha() == 1f);
        return controller;
    }

    private static GridView tiles(DrawerActivity activity) {
        return activity.findViewById(R.id.gridViewDashboardMainMenu);
    }

    private static void addReading(int systolic, int diastolic, long onset) {
        BloodPressureRecord record = new BloodPressureRecord();
        record.setPersonId(RaldeTraApp.loadCurrentRecord(RuntimeEnvironment.getApplication()).getId());
        record.setSystolic(systolic);
        record.setDiastolic(diastolic);
        record.setOnsetDate(new Date(onset));
        DataAccess.addRecord(record);
    }

    private static View banner(DrawerActivity activity) throws InterruptedException {
        View adView = activity.findViewById(R.id.adView);
        return adView;
    }

    @Test
    public void showsSixTilesFiveAppItemsAndTheAdPlaceholder() throws Exception {
        Launcher.installStore();
        DrawerActivity activity = start().get();
        assertEquals(6, tiles(activity).getChildCount());
        assertEquals(5, ((GridView) activity.findViewById(R.id.gridViewApplicationMenu)).getChildCount());
        waitFor(() -> activity.findViewById(R.id.adView) != null);
        TextView ad = (TextView) ((android.view.ViewGroup) activity.findViewById(R.id.adView)).getChildAt(0);
        assertEquals("Advertisement", ad.getText().toString());
        assertTrue(ad.isShown());
    }
}
