/*
 * Robolectric tests of the home screen DrawerActivity shows by default. start builds the visible
 * activity and waits for tile 0 to fade fully in; the helpers read dashboard tiles by position,
 * the help text on a tile, the fragment in the main container, and whether the ad container shows
 * its placeholder. The tests cover tile counts and dimming, readings shown after loading and after
 * returning, tile navigation, the storage permission request, the banner with and without a
 * purchase, and the rate prompt.
 */
package com.obdarix.healthlete.raldetra.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obdarix.healthlete.raldetra.Launcher;
import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.activity.DrawerActivity;
import com.obdarix.healthlete.raldetra.fragment.share.BPShareEmailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.bloodpressure.DataAccess;
import app.bloodpressure.RaldeTraApp;
import app.core.AppUtils;
import app.model.BloodPressureRecord;

/** The home screen as DrawerActivity shows it by default, with the store's billing service in place. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class HomeScreenFragmentTest {

    private static final String FRAGMENTS = "com.obdarix.healthlete.raldetra.fragment.";
    /**
     * DAY is a long, so 32 * DAY = 2,764,800,000 ms stays exact though it exceeds the int range.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /** The loader works on a background thread; the main looper runs its delivery and the fades. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms sleep plus 100 ms of looper time, about 10 s of wall time,
        // before the last check fails with timed out.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Starts the home screen and waits for the loader's result: tile 0 lights up with any data. */
    private static ActivityController<DrawerActivity> start() throws InterruptedException {
        ActivityController<DrawerActivity> controller = Robolectric.buildActivity(DrawerActivity.class).setup().visible();
        // Tile 0 is null until the grid lays out its children, so the null check must come first.
        waitFor(() -> tile(controller.get(), 0) != null && tile(controller.get(), 0).getAlpha() == 1f);
        return controller;
    }

    private static View tile(DrawerActivity activity, int position) {
        // getChildAt counts child views, not adapter items, so position matches an item only while
        // the grid shows from its first item.
        return ((GridView) activity.findViewById(R.id.gridViewDashboardMainMenu)).getChildAt(position);
    }

    private static Fragment shown(DrawerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentMainContent);
    }

    private static String help(DrawerActivity activity, int position) {
        return ((TextView) tile(activity, position).findViewById(R.id.txtPrimaryContentHelp)).getText().toString();
    }

    private static void addReading(int systolic, int diastolic, long onset) {
        BloodPressureRecord record = new BloodPressureRecord();
        record.setPersonId(RaldeTraApp.loadCurrentRecord(RuntimeEnvironment.getApplication()).getId());
        record.setSystolic(systolic);
        record.setDiastolic(diastolic);
        record.setOnsetDate(new Date(onset));
        DataAccess.addRecord(record);
    }

    private static boolean bannerShown(DrawerActivity activity) {
        ViewGroup adView = activity.findViewById(R.id.adView);
        // The banner counts as shown only when the ad container holds exactly one visible child
        // whose text is Advertisement.
        return adView != null && adView.getChildCount() == 1 && adView.getChildAt(0).isShown()
                && ((TextView) adView.getChildAt(0)).getText().toString().equals("Advertisement");
    }

    @Test
    public void showsSixTilesFiveAppItemsAndTheAdPlaceholder() throws Exception {
        Launcher.installStore();
        DrawerActivity activity = start().get();
        // With no readings stored, six dashboard tiles and five app menu items are expected.
        assertEquals(6, ((GridView) activity.findViewById(R.id.gridViewDashboardMainMenu)).getChildCount());
        assertEquals(5, ((GridView) activity.findViewById(R.id.gridViewApplicationMenu)).getChildCount());
        // Tile 1 stays dimmed at 0.3 alpha with no readings; the 0.001 tolerance absorbs float
        // rounding.
        assertEquals(0.3f, tile(activity, 1).getAlpha(), 0.001f);
        waitFor(() -> bannerShown(activity));
    }

    @Test
    public void latestReadingOnTileZeroAndHistoryAndStatsLightUp() throws Exception {
        long now = System.currentTimeMillis();
        // The second reading, an hour old, is newer than the one a day old, so tile 0 must show
        // 135/85.
        addReading(120, 80, now - DAY);
        addReading(135, 85, now - 3600 * 1000);
        DrawerActivity activity = start().get();
        // Tiles 1 and 2 may light up after tile 0, so this waits for both.
        waitFor(() -> tile(activity, 1).getAlpha() == 1f && tile(activity, 2).getAlpha() == 1f);
        assertEquals("135/85", help(activity, 0));
        assertTrue(help(activity, 1).startsWith("Updated "));
        assertEquals(View.VISIBLE, tile(activity, 2).findViewById(R.id.imgInfoImage).getVisibility());
    }

    @Test
    public void homeShowsAReadingAddedWhileAnotherScreenWasOnTop() throws Exception {
        ActivityController<DrawerActivity> controller = start();
        // Pausing and stopping put the home screen in the background as another screen on top
        // would; the reading is added while it is stopped.
        controller.pause().stop();
        addReading(140, 90, System.currentTimeMillis());
        controller.restart().resume();
        // Tile 0 must come to show 140/90 after the restart, not the result cached before the
        // stop.
        waitFor(() -> help(controller.get(), 0).equals("140/90"));
    }

    @Test
    public void eachTileOpensDrawerActivityWithItsFragment() throws Exception {
        // Storage is granted up front, so the share tile starts its screen like the others instead
        // of requesting the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DrawerActivity activity = start().get();
        String[] fragments = {"addedit.BPAddEditBloodPressureFragment", "history.BPHistoryTimeLineFragment",
                "stats.BPStatsBarGraphFragment", "share.BPShareEmailFragment",
                "reminder.BPReminderListFragment", "importasrestore.PelreRaFileFragment"};
        // Each click must start a DrawerActivity whose tag extra is FRAGMENTS plus the short name,
        // e.g. tile 3 gives FRAGMENTS + share.BPShareEmailFragment.
        for (int i = 0; i < fragments.length; i++) {
            tile(activity, i).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(DrawerActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(FRAGMENTS + fragments[i], started.getStringExtra("tag"));
        }
    }

    @Test
    public void shareTileAsksForStorageFirstAndOpensTheShareScreenOnceAllowed() throws Exception {
        DrawerActivity activity = start().get();
        tile(activity, 3).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        // Robolectric records the permission request as a started activity with this action, so it
        // is taken off the queue here and nothing else may follow it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // With both permissions denied, the home fragment stays in the main container.
        activity.onRequestPermissionsResult(2, request.requestedPermissions, denied);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof HomeScreenFragment);

        // The shadow grant makes later permission checks agree with the granted result passed
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(2, request.requestedPermissions, granted);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof BPShareEmailFragment);
    }

    @Test
    public void paidUserSeesNoBanner() throws Exception {
        // Gives the billing service a purchase of the no-ad product for this package, made now.
        Launcher.installStore().recordPurchase(RuntimeEnvironment.getApplication().getPackageName(),
                "raldetra_noad_01", System.currentTimeMillis());
        DrawerActivity activity = start().get();
        waitFor(() -> activity.findViewById(R.id.stub_import).getVisibility() == View.GONE);
        assertNull(activity.findViewById(R.id.adView));
    }

    @Test
    public void expiredMonthlyPurchaseShowsTheBannerAgain() throws Exception {
        // The monthly product bought 32 days ago counts as expired, so the banner must come back.
        Launcher.installStore().recordPurchase(RuntimeEnvironment.getApplication().getPackageName(),
                "raldetra_noad_for_a_month", System.currentTimeMillis() - 32 * DAY);
        DrawerActivity activity = start().get();
        waitFor(() -> bannerShown(activity));
    }

    @Test
    public void bannerSurvivesPauseAndResume() throws Exception {
        Launcher.installStore();
        ActivityController<DrawerActivity> controller = start();
        waitFor(() -> bannerShown(controller.get()));
        // The banner must still show after a pause and resume with just one looper pass in
        // between.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(bannerShown(controller.get()));
    }

    @Test
    public void ratePromptOnTheEleventhLaunchOpensThisAppsStorePage() throws Exception {
        // A stored count of 10 makes this start the eleventh launch, on which the rate prompt
        // shows.
        AppUtils.putPrefLong("launch_count", 10);
        DrawerActivity activity = start().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals("Rate RaldeTra", shadowOf(dialog).getTitle().toString());
        dialog.findViewById(R.id.btnRate).performClick();
        assertEquals("market://details?id=com.obdarix.healthlete.raldetra",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateNowWithNoStoreAppClosesThePromptAndLeavesItOn() throws Exception {
        AppUtils.putPrefLong("launch_count", 10);
        DrawerActivity activity = start().get();
        // With no store app to handle the link, starting it throws; the prompt must close and
        // APP_RATER stay 0.
        shadowOf(activity.getApplication()).checkActivities(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnRate).performClick();
        assertEquals(0, AppUtils.getPrefInt("APP_RATER", 0));
        assertFalse(dialog.isShowing());
    }
}
