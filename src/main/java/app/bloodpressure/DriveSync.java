package app.bloodpressure;

import android.app.Activity;

import app.core.AppUtils;
import app.drive.DriveService;
import app.drive.GoogleCredential;
import app.drive.HttpTransports;
import app.drive.JsonFactories;

import java.util.Arrays;

/**
 * Static Google Drive sign-in state shared by the whole process; one listener and one credential
 * at a time.
 */
public class DriveSync {

    private static DriveListener   listener;

    private static GoogleCredential driveClient;

    private static DriveService driveService;

    /** The caller waiting for sign-in; a new one replaces the last. */
    public static void setListener(DriveListener driveListener) {
        listener = driveListener;
    }

    /** The Drive service of the signed-in account; null until selectAccount has run. */
    public static DriveService getDriveService() {
        return driveService;
    }

    private static DriveService buildDriveService(GoogleCredential credential) {
        return new DriveService.DriveServiceBuilder(HttpTransports.newTransport(), new JsonFactories(), credential).build();
    }

    public static void signIn(Activity activity) {
        String google_drive_account = AppUtils.getPrefString("APP_GOOGLE_DRIVE_ACCOUNT", "");

        // Requests the full Drive scope.
        driveClient = GoogleCredential.create(activity, Arrays.asList("https://www.googleapis.com/auth/drive"));
        // With no stored account, the account picker starts with request code 1, so the caller's
        // onActivityResult must handle code 1.
        if (google_drive_account.equals("")) {
            activity.startActivityForResult(driveClient.getSignInIntent(), 1);
        } else {
            selectAccount(google_drive_account);
        }
    }

    public static void signInNewAccount(Activity activity) {
        driveClient = GoogleCredential.create(activity, Arrays.asList("https://www.googleapis.com/auth/drive"));
        activity.startActivityForResult(driveClient.getSignInIntent(), 1);
    }

    /**
     * Needs driveClient from signIn or signInNewAccount first; the listener is notified only when
     * one is set.
     */
    public static void selectAccount(String account) {
        driveClient.setSelectedAccountName(account);
        driveService = buildDriveService(driveClient);
        if (listener != null) {
            listener.onSignedIn();
        }
    }


}
