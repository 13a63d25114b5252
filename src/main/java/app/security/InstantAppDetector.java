/*
 * Tells whether the app runs as an instant app, caching the answer in static fields keyed on the
 * application context; the synchronized method recomputes only on the first call or when a
 * different application context arrives.
 */
package app.security;

import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import l6.q_2;

public class InstantAppDetector {
    private static Boolean instantApp;
    private static Context appContext;

    public static synchronized boolean isInstantApp(@RecentlyNonNull Context context) {
        Context applicationContext = context.getApplicationContext();
        // The context check uses reference identity, not equals.
        if (appContext == null || instantApp == null || appContext != applicationContext) {
            instantApp = null;
            if (q_2.k()) {
                instantApp = applicationContext.getPackageManager().isInstantApp();
            } else {
                // Otherwise look for the instant apps runtime class.
                try {
                    context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                    instantApp = true;
                } catch (ClassNotFoundException ex) {
                    instantApp = false;
                }
            }

            // Stored only after the result is set, so the next call with this context skips the
            // lookup.
            appContext = applicationContext;
        }

        return instantApp;
    }
}
