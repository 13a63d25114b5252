/*
 * Checks that each help screen still shows its web page fragment, loaded with the URL from its
 * string resource, after a pause and resume and, in the second test, after recreation. Both tests
 * pass the same three screen, tag and URL triples to assertShowsPage.
 */
package com.obdarix.healthlete.raldetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.obdarix.healthlete.raldetra.R;

@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {

    /** The page is shown, and shown again after a pause (or a rotation), from the file shipped with the app. */
    private static void assertShowsPage(Class<? extends AppCompatActivity> screen, String tag, int url, boolean rotate) throws Exception {
        ActivityController<? extends AppCompatActivity> controller = Robolectric.buildActivity(screen).setup();
        if (rotate) {
            // recreate destroys the activity and builds a new one from its saved state, as a
            // rotation does.
            controller.recreate();
        }
        controller.pause().resume();
        // Runs posted work such as pending fragment transactions before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        AppCompatActivity activity = controller.get();

        Fragment page = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(page.isAdded() && !page.isDetached());
        WebView view = (WebView) page.getView();
        assertNotNull(view.getParent());
        String pageUrl = activity.getString(url);
        // Compares with the last URL the WebView was told to load, so any later load after resume
        // would change the result.
        assertEquals(pageUrl, shadowOf(view).getLastLoadedUrl());
        activity.getAssets().open(pageUrl.substring("file:///android_asset/".length())).close();
    }

    @Test
    public void helpPagesShowTheirPageAfterPauseAndResume() throws Exception {
        assertShowsPage(AboutActivity.class, "BP_ABOUT_FRAGMENT", R.string.url_about, false);
        assertShowsPage(AboutActivityK.class, "BP_ABOUT_FRAGMENT", R.string.url_about, false);
        assertShowsPage(GooglePlusActivity.class, "BP_GOOGLE_PLUS_FRAGMENT", R.string.url_googleplus, false);
    }

    @Test
    public void helpPagesShowTheirPageAfterRotation() throws Exception {
        assertShowsPage(AboutActivity.class, "BP_ABOUT_FRAGMENT", R.string.url_about, true);
        assertShowsPage(AboutActivityK.class, "BP_ABOUT_FRAGMENT", R.string.url_about, true);
        assertShowsPage(GooglePlusActivity.class, "BP_GOOGLE_PLUS_FRAGMENT", R.string.url_googleplus, true);
    }
}
