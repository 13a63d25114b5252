package app.remote;

import android.content.Intent;

/**
 * Carries an intent alongside the failure message; a null intent stays null.
 */
public class IntentFormView extends RemoteCallException {

    private final Intent intent;

    public IntentFormView(String s, Intent intent) { super(s); this.intent = intent; }

    // Hands out a copy so the stored intent stays unchanged.
    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
