/*
 * Saves a theme choice as an index into fixed button and style arrays, and later lays the matching
 * styles over a context's theme. selectTheme stores the clicked button's position, and applyTheme
 * uses that position to pick the style at the same position. Each button array and its style array
 * must therefore keep the same order and length, and reordering them changes what already stored
 * indexes mean.
 */
package app.bloodpressure;

import android.content.Context;

import app.core.AppUtils;

import com.obdarix.healthlete.raldetra.R;

/**
 * The theme colour and background picked in ThemeDialogPreference, kept in the preferences, and
 * laid over a screen's theme by applyTheme (before its layout is inflated).
 */
public class ThemeManager {

    private static final String THEME_COLOR = "APP_THEME_COLOR";
    private static final String THEME_BACKGROUND = "APP_THEME_BACKGROUND";

    /** The buttons of preference_theme_selector, and the style each one stands for. */
    private static final int[] COLOR_BUTTONS = {R.id.btnThemePink, R.id.btnThemeBlue,
            R.id.btnThemeOrange, R.id.btnThemeGreen, R.id.btnThemePurple};
    private static final int[] COLOR_STYLES = {R.style.ThemePink, R.style.ThemeBlue,
            R.style.ThemeOrange, R.style.ThemeGreen, R.style.ThemePurple};
    private static final int[] BACKGROUND_BUTTONS = {R.id.btnThemeGray, R.id.btnThemeWhite};
    private static final int[] BACKGROUND_STYLES = {R.style.ThemeBackgroundGray, R.style.ThemeBackgroundWhite};

    private final Context context;

    public ThemeManager(Context context) {
        this.context = context;
    }

    /** Stores the colour or background of the theme button with this view id. */
    public void selectTheme(int buttonViewId) {
        // Example: btnThemeOrange is at position 2, so 2 is stored and ThemeOrange is applied
        // later; an id found in neither array stores nothing.
        for (int i = 0; i < COLOR_BUTTONS.length; i++) {
            if (COLOR_BUTTONS[i] == buttonViewId) {
                AppUtils.putPrefInt(THEME_COLOR, i);
            }
        }
        for (int i = 0; i < BACKGROUND_BUTTONS.length; i++) {
            if (BACKGROUND_BUTTONS[i] == buttonViewId) {
                AppUtils.putPrefInt(THEME_BACKGROUND, i);
            }
        }
    }

    /** Lays the stored colour and background over the context's theme; none stored keeps AppTheme. */
    public void applyTheme() {
        // -1 means no choice was stored, so the colour style is skipped.
        int color = AppUtils.getPrefInt(THEME_COLOR, -1);
        if (color >= 0) {
            context.getTheme().applyStyle(COLOR_STYLES[color], true);
        }
        int background = AppUtils.getPrefInt(THEME_BACKGROUND, -1);
        if (background >= 0) {
            // Applied after the colour with force true, so its attributes win wherever both styles
            // set one.
            context.getTheme().applyStyle(BACKGROUND_STYLES[background], true);
        }
    }
}
