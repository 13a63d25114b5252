/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (Play services can't be had here):
 * the error dialog of a failed connection, as a plain alert naming the error.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GooglePlayServicesUtil {

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        String message = (errorCode == ConnectionResult.SIGN_IN_REQUIRED)
                ? "Pick a Google account first." : "Could not connect to Google Play services (error " + errorCode + ").";
        // Here requestCode goes unused and OK only closes; the library's button starts a fix.
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
