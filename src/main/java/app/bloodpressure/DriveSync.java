/*
 * Holds one process-wide Google Drive sign-in in static fields: the OAuth2 credential with the
 * full drive scope, the built Drive service and a single listener. signIn reuses the account name
 * saved under APP_GOOGLE_DRIVE_ACCOUNT and goes straight to selectAccount, or starts the account
 * chooser with request code 1 when none is saved. signInNewAccount always starts the chooser.
 * Nothing here reads the chooser's result, so the caller has to pass the picked name to
 * selectAccount, which builds the service and notifies the listener.
 */
package app.bloodpressure;

import android.app.Activity;

import app.core.AppUtils;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import java.util.Arrays;

public class DriveSync {

    private static DriveListener   listener;

    private static GoogleAccountCredential driveCredential;

    private static Drive driveService;

    /** The caller waiting for sign-in; a new one replaces the last. */
    public static void setListener(DriveListener driveListener) {
        listener = driveListener;
    }

    /** The Drive service of the signed-in account; null until selectAccount has run. */
    public static Drive getDriveService() {
        return driveService;
    }

    private static Drive buildDriveService(GoogleAccountCredential credential) {
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).build();
    }

    public static void signIn(Activity activity) {
        String accountName = AppUtils.getPrefString("APP_GOOGLE_DRIVE_ACCOUNT", "");

        driveCredential = GoogleAccountCredential.usingOAuth2(activity, Arrays.asList("https://www.googleapis.com/auth/drive"));
        // An empty saved name means no account has been chosen yet.
        if (accountName.equals("")) {
            activity.startActivityForResult(driveCredential.newChooseAccountIntent(), 1);
        } else {
            selectAccount(accountName);
        }
    }

    public static void signInNewAccount(Activity activity) {
        driveCredential = GoogleAccountCredential.usingOAuth2(activity, Arrays.asList("https://www.googleapis.com/auth/drive"));
        activity.startActivityForResult(driveCredential.newChooseAccountIntent(), 1);
    }

    /**
     * Needs driveCredential from signIn or signInNewAccount first; the listener is notified only when
     * one is set.
     */
    public static void selectAccount(String account) {
        driveCredential.setSelectedAccountName(account);
        driveService = buildDriveService(driveCredential);
        if (listener != null) {
            listener.onSignedIn();
        }
    }


}
