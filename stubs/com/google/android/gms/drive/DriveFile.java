/*
 * Stand-in for Google Play services' DriveFile (see Drive: the Drive is a local folder): opens the
 * contents of a file to read or to write.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;

public class DriveFile {

    public static final int MODE_READ_ONLY = 268435456;
    public static final int MODE_WRITE_ONLY = 536870912;

    public interface DownloadProgressListener {
    }

    private final File file;

    DriveFile(File file) {
        this.file = file;
    }

    /** Fails with INTERNAL_ERROR (8) when the file is gone. */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, DownloadProgressListener listener) {
        Drive.folder(client);
        if (!file.exists()) {
            return new PendingResult<>(new DriveApi.DriveContentsResult(new Status(8), null));
        }
        return new PendingResult<>(new DriveApi.DriveContentsResult(Status.RESULT_SUCCESS, new DriveContents(file)));
    }
}
