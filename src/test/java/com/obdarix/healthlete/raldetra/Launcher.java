/*
 * Runs DrawerActivity inside Robolectric as a JUnit test and reports what it shows. main copies
 * its first argument into the tag property, runs start and exits 0 on success or 1 otherwise.
 * start puts the billing service in place, pumps the main looper, prints visible texts, draws 60
 * frames at 480 by 800 and writes one PNG. Other tests call installStore before starting an
 * activity.
 */
package com.obdarix.healthlete.raldetra;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.android.vending.billing.InAppBillingService;
import com.obdarix.healthlete.raldetra.activity.DrawerActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command: Robolectric is the app's host. Starts DrawerActivity as the launcher does,
 * with the fragment class name in -Dtag as its "tag" extra, prints the texts on screen and saves
 * the screen to -Dpng (screen.png by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class Launcher {

    public static void main(String[] args) {
        // Only the first argument is read; with none, a -Dtag given on the command line still
        // applies.
        if (args.length > 0) {
            System.setProperty("tag", args[0]);
        }
        System.exit(JUnitCore.runClasses(Launcher.class).wasSuccessful() ? 0 : 1);
    }

    /** Registers the billing stand-in as the store's billing service, as on a device with the store. */
    public static InAppBillingService installStore() {
        // setupService creates the service and runs its onCreate, so onBind below returns a ready
        // binder.
        InAppBillingService service = Robolectric.setupService(InAppBillingService.class);
        ComponentName store = new ComponentName("com.android.vending", InAppBillingService.class.getName());
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The component and an intent filter for the bind action let package-manager queries for
        // that action resolve to the service.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(store);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(store, new IntentFilter(bind.getAction()));
        // Any bindService call whose intent names the store component then receives this binder.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(store), store, service.onBind(bind));
        return service;
    }

    @Test
    public void start() throws Exception {
        installStore();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawerActivity.class);
        String tag = System.getProperty("tag");
        // An empty tag counts as none, so DrawerActivity starts without the extra.
        if (tag != null && !tag.isEmpty()) {
            intent.putExtra("tag", tag);
        }
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class, intent).setup().visible().get();
        // Twenty passes of 100 ms sleep plus 100 ms of looper time give about 2 s for loads and
        // fades before the capture.
        for (int i = 0; i < 20; i++) { // loaders deliver from background threads; animations run
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Measures and lays out the decor view at exactly 480 by 800, matching the bitmap,
        // whatever size the window had.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int frame = 0; frame < 60; frame++) { // the graphs' animations advance a step a frame
            root.draw(canvas);
        }
        String png = System.getProperty("png", "screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png);
    }

    /**
     * Walks the tree depth first and drops a whole subtree once a view is not VISIBLE, so text
     * under a GONE or INVISIBLE parent is never printed; empty texts are skipped too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
