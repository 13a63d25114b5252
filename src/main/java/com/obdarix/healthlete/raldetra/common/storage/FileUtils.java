/*
 * Works with the app's Dropbox folder for the account stored in the BP_DROP_BOX_ACCOUNT_NAME
 * preference. Every call opens a new DropBox on the folder from the BP_DROP_BOX_FOLDER preference,
 * so a change to that preference counts from the next call. init copies the last linked account
 * into the preference, and the status, upload and list calls use that account.
 */
package com.obdarix.healthlete.raldetra.common.storage;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import app.core.AppUtils;
import dropbox.DropBox;
import dropbox.DropBoxLinkActivity;

/**
 * The app's Dropbox folder of the account in pref BP_DROP_BOX_ACCOUNT_NAME. The service is the
 * DropBox stand-in, kept in the directory that pref BP_DROP_BOX_FOLDER names (files/dropbox by
 * default).
 */
public class FileUtils {

    /** getStatus: the stored account is linked, or it is not. */
    public static final int STATUS_LINKED = 0;
    public static final int STATUS_NOT_LINKED = 1;

    private static String root(Context context) {
        // The default is the "dropbox" folder under the app's internal files directory.
        return AppUtils.getPrefString("BP_DROP_BOX_FOLDER", new File(context.getFilesDir(), "dropbox").getPath());
    }

    private static DropBox dropBox() {
        // Uses the app context from AppUtils because the callers of dropBox() get no Context.
        return new DropBox(new File(root(AppUtils.getContext())));
    }

    private static String accountName() {
        // An empty string means no account has been stored yet.
        return AppUtils.getPrefString("BP_DROP_BOX_ACCOUNT_NAME", "");
    }

    /** The sign-in page that links an account; the screens start it for request 2. */
    public static Intent linkIntent(Context context) {
        return new Intent(context, DropBoxLinkActivity.class).putExtra(DropBoxLinkActivity.ROOT, root(context));
    }

    /** Takes the account linked last as the app's account. */
    public static void init() {
        // With no linked account the stored name stays as it was.
        String linked = dropBox().getLinkedAccount();
        if (linked != null) {
            AppUtils.putPrefString("BP_DROP_BOX_ACCOUNT_NAME", linked);
        }
    }

    public static int getStatus(Context context) {
        return dropBox().isLinked(accountName()) ? STATUS_LINKED : STATUS_NOT_LINKED;
    }

    /** Uploads the content under the name; returns the name, or null when it could not be written. */
    public static String writeFile(String name, ByteArrayOutputStream content) {
        try {
            // Returns the name given, not a path; callers treat null as a failed upload.
            dropBox().upload(accountName(), name, content.toByteArray());
            return name;
        } catch (IOException e) {
            return null;
        }
    }

    public static List<File> listFiles() {
        // Arrays.asList gives a fixed-size list, so callers cannot add to or remove from it.
        return Arrays.asList(dropBox().list(accountName()));
    }
}
