package ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import ads.AdCallback;
import ads.AdRequest;

import com.google.android.gms.common.internal.h_2;
import com.google.android.gms.internal.ads.o40;

/**
 * Static entry point for loading. Subclasses supply the callback, immersive mode and display.
 */
public abstract class AdLoader {
  /**
   * Loads an ad for the given ad unit and reports the result to the callback.
   *
   * @param context   - context used for loading.
   * @param adUnitId  - id of the ad unit.
   * @param adRequest - request to load with.
   * @param callback  - callback receiving the load result.
   */
  public static void load(@RecentlyNonNull Context context, @RecentlyNonNull String adUnitId,
      @RecentlyNonNull AdRequest adRequest, @RecentlyNonNull LoadCallback callback) {
    // The four checks run in argument order, each with its own message, before the loader is
    // built.
    h_2.l(context, "Context cannot be null.");
    h_2.l(adUnitId, "AdUnitId cannot be null.");
    h_2.l(adRequest, "AdRequest cannot be null.");
    h_2.l(callback, "LoadCallback cannot be null.");
    new o40<>(context, adUnitId).e(adRequest.a(), callback);
  }

  public abstract void setCallback(AdCallback callback);

  public abstract void setImmersiveMode(boolean immersiveModeEnabled);

  public abstract void show(@RecentlyNonNull Activity activity);
}
