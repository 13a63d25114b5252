/*
 * Stand-in for Google Play services' PendingResult (Play services can't be had here). The
 * stand-in's calls do their (local, small) work when they are made, so the result is already
 * there: await() returns it, and a callback is told it on the main thread, later, as Play
 * services would.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Here await() also works on the main thread, where Play services throws
     * IllegalStateException.
     */
    public R await() {
        return result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
