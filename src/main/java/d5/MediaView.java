/*
 * A FrameLayout that only passes its context to the superclass; both setters have empty bodies, so
 * the scale type and media content given to them change nothing.
 */
package d5;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.RecentlyNonNull;

import b5.k_2;

@Deprecated
public class MediaView extends FrameLayout {
    public MediaView(@RecentlyNonNull Context context) {
        super(context);
    }

    public void setImageScaleType(@RecentlyNonNull ImageView.ScaleType scaleType) {
    }

    public void setMediaContent(@RecentlyNonNull k_2 mediaContent) {
    }

}
