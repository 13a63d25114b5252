/*
 * Reads a text-appearance style resource into fields and applies them to a TextPaint: size,
 * colors, shadow, letter spacing and typeface. The constructor reads every attribute once. The
 * typeface is built lazily into font, and fontResolved records that loading has ended so later
 * calls reuse it. applyDrawState and applyFont load the font synchronously when isFontResolvable
 * holds. Otherwise they paint a fallback typeface at once and replace it when fetchFontAsync
 * reports through the FontCallback.
 */
package app.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.util.Log;

import app.resources2.StyleableIds;
import c2.f_2;

/**
 * Complex object for storing style information contained in a TextAppearance theme attribute.
 */
public class TextAppearance {

  private static final String TAG = "TextAppearance";

  /**
   * Text size in pixels as returned by getDimension, 0 when the style sets none. It is the only
   * non-final style value, and applyTypefaceToPaint copies its current value to the paint.
   */
  public float textSize;

  public final ColorStateList textColor;

  public final ColorStateList shadowColor;

  public final float shadowDx;

  public final float shadowDy;

  public final float shadowRadius;

  public final int textStyle;

  /**
   * Default 1. ensureTypeface maps 1, 2 and 3 to sans, serif and monospace, and any other value to
   * the default typeface.
   */
  public final int typefaceIndex;

  private final int fontFamilyResId;

  public final String fontFamilyName;

  public final float letterSpacing;

  public final boolean hasLetterSpacing;

  private Typeface font;

  /**
   * Becomes true once loading has ended, whether it succeeded or failed. After that, loadTypeface
   * and fetchFontAsync return the cached font without loading again.
   */
  private boolean fontResolved = false;

  public TextAppearance(Context context, int id) {
    // Each TypedArray is recycled right after its reads, so every attribute must be read before
    // the matching recycle call.
    TypedArray appearance =
        context.obtainStyledAttributes(id, StyleableIds.TextAppearance);
    this.textSize = appearance.getDimension(StyleableIds.TextAppearance_android_textSize, 0);
    this.textColor = MaterialResources.getColorStateList(context, appearance, StyleableIds.TextAppearance_android_textColor);
    MaterialResources.getColorStateList(context, appearance, StyleableIds.TextAppearance_android_textColorHint);
    MaterialResources.getColorStateList(context, appearance, StyleableIds.TextAppearance_android_textColorLink);
    this.textStyle = appearance.getInt(StyleableIds.TextAppearance_android_textStyle, 0);
    this.typefaceIndex = appearance.getInt(StyleableIds.TextAppearance_android_typeface, 1);
    // Index of whichever of the two fontFamily attributes is used
    int fontFamilyIndex =
            MaterialResources.getIndexWithValue(
            appearance,
            StyleableIds.TextAppearance_fontFamily,
            StyleableIds.TextAppearance_android_fontFamily);
    // Resource id 0 means no font resource; fetchFontAsync then marks the font resolved and never
    // starts the async load.
    this.fontFamilyResId = appearance.getResourceId(fontFamilyIndex, 0);
    this.fontFamilyName = appearance.getString(fontFamilyIndex);
    appearance.getBoolean(StyleableIds.TextAppearance_textAllCaps, false);
    this.shadowColor = MaterialResources.getColorStateList(context, appearance, StyleableIds.TextAppearance_android_shadowColor);
    this.shadowDx = appearance.getFloat(StyleableIds.TextAppearance_android_shadowDx, 0);
    this.shadowDy = appearance.getFloat(StyleableIds.TextAppearance_android_shadowDy, 0);
    this.shadowRadius = appearance.getFloat(StyleableIds.TextAppearance_android_shadowRadius, 0);
    appearance.recycle();
    // Letter spacing is read only on Lollipop and later. Earlier versions keep false and 0, so
    // applyTypefaceToPaint never sets spacing there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      TypedArray materialAppearance =
          context.obtainStyledAttributes(id, StyleableIds.MaterialTextAppearance);
      this.hasLetterSpacing =
          materialAppearance.hasValue(StyleableIds.MaterialTextAppearance_android_letterSpacing);
      this.letterSpacing =
          materialAppearance.getFloat(StyleableIds.MaterialTextAppearance_android_letterSpacing, 0);
      materialAppearance.recycle();
    } else {
      this.hasLetterSpacing = false;
      this.letterSpacing = 0;
    }
  }

  /**
   * Does nothing once font is set. Otherwise a named family is tried first. If there is none, or
   * creation gives null, the typeface index picks a generic family and textStyle is applied: index
   * 2 with style BOLD gives a bold serif.
   */
  private void ensureTypeface() {
    if (font == null && fontFamilyName != null) {
      font = Typeface.create(fontFamilyName, textStyle);
    }
    if (font == null) {
      switch (typefaceIndex) {
        case 1: /* sans */
          font = Typeface.SANS_SERIF;
          break;
        case 2: /* serif */
          font = Typeface.SERIF;
          break;
        case 3: /* mono */
          font = Typeface.MONOSPACE;
          break;
        case 0: /* normal */
        default:
          font = Typeface.DEFAULT;
          break;
      }
      font = Typeface.create(font, textStyle);
    }
  }

  /**
   * Returns true when VersionCheck.isAvailable holds. Otherwise it returns true only when a font
   * resource id is set and f_2.c returns a non-null typeface for it.
   */
  private boolean isFontResolvable(Context context) {
    if (VersionCheck.isAvailable()) {
      return true;
    }
    Typeface typeface =
            fontFamilyResId != 0 ? f_2.c(context, fontFamilyResId) : null;
    return typeface != null;
  }

  public Typeface getTypeface() {
    ensureTypeface();
    return font;
  }

  /**
   * A null result from f_2.f, or a caught exception, leaves ensureTypeface to supply the fallback.
   * Only unexpected exceptions are logged, and fontResolved ends true on every path.
   */
  public Typeface loadTypeface(Context context) {
    if (fontResolved) {
      return font;
    }
    // Restricted contexts skip loading the font resource.
    if (!context.isRestricted()) {
      try {
        font = f_2.f(context, fontFamilyResId);
        if (font != null) {
          font = Typeface.create(font, textStyle);
        }
      } catch (UnsupportedOperationException | Resources.NotFoundException e) {
        // Ignored; the default typeface is used below.
      } catch (Exception e) {
        Log.d(TAG, "Error loading font " + fontFamilyName, e);
      }
    }
    ensureTypeface();
    fontResolved = true;
    return font;
  }

  public void fetchFontAsync(
          Context context, final FontCallback callback) {
    if (isFontResolvable(context)) {
      loadTypeface(context);
    } else {
      ensureTypeface();
    }

    // With no font resource there is nothing to fetch, so the typeface already built is reported
    // with fontWasCached true.
    if (fontFamilyResId == 0) {
      fontResolved = true;
    }

    if (fontResolved) {
      callback.onFontRetrieved(font, true);
      return;
    }

    // Results arrive through the anonymous callback. d forwards a failure reason. e gets a
    // typeface, which receives textStyle and is cached before being passed on with fontWasCached
    // false.
    try {
      f_2.h(
          context,
          fontFamilyResId,
          new f_2.c_2() {
            @Override
            public void d(int reason) {
              fontResolved = true;
              callback.onFontRetrievalFailed(reason);
            }

            @Override
            public void e(Typeface typeface) {
              font = Typeface.create(typeface, textStyle);
              fontResolved = true;
              callback.onFontRetrieved(font, false);
            }
          },
          null);
    } catch (Resources.NotFoundException e) {
      // A missing resource is reported as reason 1 and any other exception as -3. Both paths set
      // fontResolved, so later calls do not retry.
      fontResolved = true;
      callback.onFontRetrievalFailed(1);
    } catch (Exception e) {
      Log.d(TAG, "Error loading font " + fontFamilyName, e);
      fontResolved = true;
      callback.onFontRetrievalFailed(-3);
    }
  }

  /**
   * Puts the fallback typeface on the paint at once so text can draw before loading ends. Only a
   * successful retrieval replaces it; a failure keeps the fallback and just forwards the reason.
   */
  public void applyFontAsync(Context context, TextPaint textPaint, FontCallback callback) {
    applyTypefaceToPaint(textPaint, getTypeface());
    fetchFontAsync(context, new FontCallback() {
      @Override
      public void onFontRetrieved(Typeface typeface, boolean fontWasCached) {
        applyTypefaceToPaint(textPaint, typeface);
        callback.onFontRetrieved(typeface, fontWasCached);
      }

      @Override
      public void onFontRetrievalFailed(int reason) {
        callback.onFontRetrievalFailed(reason);
      }
    });
  }

  /**
   * Colors come from the paint's drawableState, falling back to each list's default color. A
   * missing text color gives black, and a missing shadow color gives transparent, so no shadow
   * shows.
   */
  public void applyDrawState(Context context,
          final TextPaint textPaint, FontCallback callback) {
    applyFont(context, textPaint, callback);
    textPaint.setColor(textColor != null
                    ? textColor.getColorForState(textPaint.drawableState, textColor.getDefaultColor())
                    : Color.BLACK);
    float shadowRadius = this.shadowRadius;
    float shadowDx = this.shadowDx;
    float shadowDy = this.shadowDy;
    int shadowColor =
        this.shadowColor != null
            ? this.shadowColor.getColorForState(textPaint.drawableState, this.shadowColor.getDefaultColor())
            : Color.TRANSPARENT;
    textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
  }

  /**
   * The synchronous branch applies the font immediately and never invokes callback; only the async
   * branch reports through it.
   */
  public void applyFont(
          Context context , final TextPaint textPaint, FontCallback callback) {
    if (isFontResolvable(context)) {
      applyTypefaceToPaint(textPaint, loadTypeface(context));
    } else {
      applyFontAsync(context, textPaint, callback);
    }
  }

  public void applyTypefaceToPaint(TextPaint textPaint, Typeface typeface) {
    textPaint.setTypeface(typeface);
    // Style bits that were requested but are missing from typeface are simulated. For example, textStyle
    // BOLD_ITALIC (3) with a BOLD (1) typeface gives 2, so italic is faked with skew -0.25 and
    // bold is not. typeface must not be null.
    int fakeStyle = textStyle & ~typeface.getStyle();
    textPaint.setFakeBoldText((fakeStyle & Typeface.BOLD) != 0);
    textPaint.setTextSkewX((fakeStyle & Typeface.ITALIC) != 0 ? -0.25f : 0);
    // Letter spacing is set only when the style defines it, so otherwise the paint keeps whatever
    // spacing it had before.
    textPaint.setTextSize(textSize);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && hasLetterSpacing) {
      textPaint.setLetterSpacing(letterSpacing);
    }
  }
}
