/*
 * Radio button that can tint its button with Material theme colors. The constructor wraps the
 * context with a theme overlay and reads the buttonTint and useMaterialThemeColors attributes,
 * applying any explicit tint at once. The theme tint is applied later, in onAttachedToWindow, and
 * only if no tint is set by then. The theme tint list is built on first use from
 * colorControlActivated, colorOnSurface and colorSurface, then kept in a field and reused.
 */
package widget.material;

import app.resources2.Attr;
import app.resources2.Style;
import app.resources2.Styleable;
import app.text.MaterialResources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.j_2;

import colors.ThemeColors;
import theme.ThemeOverlayWrapper;

public class MaterialRadioButton extends AppCompatRadioButton {
    /**
     * The same default style resource is passed both to the overlay wrap and to the attribute
     * read, so both resolve against the same defaults.
     */
    private static final int defStyleRes = Style.Widget_MaterialComponents_CompoundButton_RadioButton;

    // enabled/checked, enabled/unchecked, disabled/checked, disabled/unchecked
    private static final int[][] enabledStates = new int[][]{new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}};
    /**
     * This stays null until the theme tint is first needed. After that, the same list is reused on
     * every call.
     */
    private ColorStateList materialTintList;
    private boolean useMaterialThemeColors;

    public MaterialRadioButton(Context context, AttributeSet attributeSet) {
        // The two-argument constructor uses radioButtonStyle as the default style attribute.
        this(context, attributeSet, Attr.radioButtonStyle);
    }

    public MaterialRadioButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // The context is wrapped before super runs, so the view is built with the overlay theme.
        // getContext() then returns that wrapped context for the theme lookups that follow.
        super(ThemeOverlayWrapper.wrap(context, attributeSet, defStyleAttr, defStyleRes), attributeSet, defStyleAttr);
        Context themedContext = getContext();
        TypedArray attributes = j_2.h(themedContext, attributeSet, Styleable.MaterialRadioButton, defStyleAttr, defStyleRes);
        int buttonTintIndex = Styleable.MaterialRadioButton_buttonTint;
        // A tint is set only when buttonTint is present. Otherwise the tint stays as the
        // superclass constructor left it.
        if (attributes.hasValue(buttonTintIndex)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(themedContext, attributes, buttonTintIndex));
        }
        // The flag defaults to false when the attribute is absent. It is only stored here and
        // takes effect on attach.
        this.useMaterialThemeColors = attributes.getBoolean(Styleable.MaterialRadioButton_useMaterialThemeColors, false);
        // Recycling returns the TypedArray to the pool, so it must come after the last attribute
        // read.
        attributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.materialTintList == null) {
            // All three colors are resolved against this view, so they pick up the overlay theme
            // applied in the constructor.
            int colorControlActivated = ThemeColors.getColor(this, Attr.colorControlActivated);
            int colorOnSurface = ThemeColors.getColor(this, Attr.colorOnSurface);
            int colorSurface = ThemeColors.getColor(this, Attr.colorSurface);
            int[][] states = enabledStates;
            // Sizing the array from states keeps indices 0 to 3 in the same order as
            // enabledStates.
            int[] colors = new int[states.length];
            // Each entry blends a color over colorSurface. Enabled and checked uses
            // colorControlActivated at 1.0. Enabled and unchecked uses colorOnSurface at 0.54.
            // Both disabled states use colorOnSurface at 0.38, so a disabled button looks the same
            // whether checked or not.
            colors[0] = ThemeColors.blend(colorSurface, colorControlActivated, 1.0f);
            colors[1] = ThemeColors.blend(colorSurface, colorOnSurface, 0.54f);
            colors[2] = ThemeColors.blend(colorSurface, colorOnSurface, 0.38f);
            colors[3] = ThemeColors.blend(colorSurface, colorOnSurface, 0.38f);
            this.materialTintList = new ColorStateList(states, colors);
        }
        return this.materialTintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Material colors are applied on attach only when getButtonTintList(this) returns null.
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            // The flag is already true, so this call only builds (or reuses) the theme list and
            // sets it as the tint.
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * The flag is stored either way, so onAttachedToWindow rechecks it on every attach. false
     * passes null to setButtonTintList.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        ColorStateList colorStateList = null;
        if (useMaterialThemeColors) {
            // The first true call builds and caches the list, and later calls reuse the cached
            // list.
            colorStateList = getMaterialThemeColorsTintList();
        }
        // Passing null when the flag is false clears any earlier tint, including one set from the
        // buttonTint attribute.
        CompoundButtonCompat.setButtonTintList(this, colorStateList);
    }
}
