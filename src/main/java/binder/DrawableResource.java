package binder;

import android.graphics.drawable.Drawable;

import cache.BoundedCache;

/**
 * Cache of Drawable values keyed by any object. It passes 0 to the BoundedCache constructor.
 */
public final class DrawableResource extends BoundedCache<Object, Drawable> {
    protected DrawableResource() {
        super(0);
    }
}
