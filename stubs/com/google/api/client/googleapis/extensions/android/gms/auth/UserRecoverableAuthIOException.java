/*
 * Stand-in for google-api-client-android's UserRecoverableAuthIOException (Play services sign-in
 * can't be had here): a failure the user can mend on the screen its intent starts. The stand-in
 * credential needs no consent, so nothing throws it.
 */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Intent;

import java.io.IOException;

public class UserRecoverableAuthIOException extends IOException {

    private final Intent intent;

    /**
     * Takes the Intent directly; the library's constructor takes a UserRecoverableAuthException.
     */
    public UserRecoverableAuthIOException(Intent intent) {
        this.intent = intent;
    }

    public final Intent getIntent() {
        return intent;
    }
}
