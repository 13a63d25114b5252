/*
 * The class is final, so its protected constructor lets only code in package binder create an
 * instance.
 */
package binder;

import android.graphics.drawable.Drawable;

import android.util.LruCache;

/**
 * Cache of Drawable values keyed by any object. It passes 0 to the LruCache constructor.
 */
public final class DrawableCache extends LruCache<Object, Drawable> {
    protected DrawableCache() {
        super(0);
    }
}
