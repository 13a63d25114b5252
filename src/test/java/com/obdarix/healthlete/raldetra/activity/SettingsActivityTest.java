/*
 * Drives the settings screen as a user would: clickPreference finds a preference by key, clicks
 * its row and idles the looper, so the dialog it opens is the latest one. Each test answers that
 * dialog and checks the stored preference and its effect elsewhere: the weight unit on the entry
 * form, the theme after the restart and on the about screen, and the rate prompt's buttons.
 */
package com.obdarix.healthlete.raldetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppUtils;

import com.obdarix.healthlete.raldetra.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Opens the settings as ScreenNavigator.openSettings does and clicks the preference with this key. */
    private static SettingsActivity clickPreference(String key) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // SettingsActivity shows a framework PreferenceFragment in android.R.id.content, so the
        // framework fragment manager, not the support one, holds it.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content);
        Preference preference = fragment.findPreference(key);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // The row is found by comparing each adapter item with the preference by identity; if none
        // matches, nothing is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void weightUnitChosenInSettingsShowsOnTheEntryForm() {
        clickPreference("BP_WEIGHT_UNIT");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks position 1 of the unit list, which must store kg.
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // The second argument is the default, so a preference left unset would read lb and fail.
        assertEquals("kg", AppUtils.getPrefString("BP_WEIGHT_UNIT", "lb"));
        Intent form = new Intent().putExtra("tag",
                "com.obdarix.healthlete.raldetra.fragment.addedit.BPAddEditBloodPressureFragment");
        DrawerActivity entry = Robolectric.buildActivity(DrawerActivity.class, form).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) entry.findViewById(R.id.txtPulseVal)).getText().toString().contains("kg"));
    }

    @Test
    public void greenThemeRestartsTheAppGreenAndAboutTakesItsPressedColour() {
        SettingsActivity settings = clickPreference("APP_THEME");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnThemeGreen).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), restart.getComponent().getClassName());
        // The flag is tested by masking, since other flags may be set too.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        restart.putExtra("tag", "com.obdarix.healthlete.raldetra.fragment.share.BPShareNfcFragment");
        DrawerActivity home = Robolectric.buildActivity(DrawerActivity.class, restart).setup().get();
        TypedValue value = new TypedValue();
        // With resolveRefs true the attribute resolves to a resource id, so it is compared with
        // theme_green itself, not a colour value.
        home.getTheme().resolveAttribute(R.attr.theme_color, value, true);
        assertEquals(R.color.theme_green, value.resourceId);

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The about screen, built after the restart, must colour its status bar with the pressed
        // green.
        assertEquals(about.getColor(R.color.theme_green_pressed), about.getWindow().getStatusBarColor());
    }

    @Test
    public void neverInTheRatePromptStopsIt() {
        clickPreference("APP_RATE");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnNever).performClick();

        // 0 is only the read default, so the test passes only if the never button stored exactly
        // 1.
        assertEquals(1, AppUtils.getPrefInt("APP_RATER", 0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateWithNoStoreAppClosesThePromptAndLeavesItOn() {
        SettingsActivity settings = clickPreference("APP_RATE");
        // checkActivities(true) makes starting an activity that nothing resolves throw, as on a
        // device with no store app.
        shadowOf(settings.getApplication()).checkActivities(true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnRate).performClick();

        // APP_RATER stays at its default 0, so the prompt remains on although the dialog was
        // dismissed.
        assertEquals(0, AppUtils.getPrefInt("APP_RATER", 0));
        assertFalse(dialog.isShowing());
    }
}
