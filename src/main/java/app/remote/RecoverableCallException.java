/*
 * Adds an Intent, fixed at construction, to RemoteCallException's message; getIntent builds a new
 * Intent on every call, so callers never receive the stored object.
 */
package app.remote;

import android.content.Intent;

/**
 * Carries an intent alongside the failure message; a null intent stays null.
 */
public class RecoverableCallException extends RemoteCallException {

    private final Intent intent;

    public RecoverableCallException(String message, Intent intent) { super(message); this.intent = intent; }

    // Hands out a copy so the stored intent stays unchanged.
    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
