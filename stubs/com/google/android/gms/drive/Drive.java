/*
 * Stand-in for Google Play services' Drive API and Google's Drive server (neither can be had
 * here). The Drive of an account is a local folder: <drive.folder>/<account name>, where the
 * system property drive.folder defaults to <app files dir>/drive. Its root folder holds the files
 * by title; the resource id of a file is its title. The REST client stand-in
 * (com.google.api.services.drive.Drive) works on the same folder.
 */
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.io.File;

public final class Drive {

    public static final Api API = new Api();
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");
    public static final DriveApi DriveApi = new DriveApi();

    /** Stand-in only: the folder that holds the Drive of the account. */
    public static File folder(Context context, String accountName) {
        File base = new File(System.getProperty("drive.folder", new File(context.getFilesDir(), "drive").getPath()));
        File folder = new File(base, accountName);
        folder.mkdirs();
        return folder;
    }

    /** As with Play services, the Drive API works only through a connected client. */
    static File folder(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return folder(client.getContext(), client.getAccountName());
    }
}
