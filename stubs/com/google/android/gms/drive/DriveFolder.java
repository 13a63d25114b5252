/*
 * Stand-in for Google Play services' DriveFolder (see Drive: the Drive is a local folder): makes a
 * file from a title and contents, and lists the files.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DriveFolder {

    public static class DriveFileResult implements Result {
        private final Status status;
        private final DriveFile file;

        DriveFileResult(Status status, DriveFile file) {
            this.status = status;
            this.file = file;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveFile getDriveFile() {
            return file;
        }
    }

    private final File folder;

    DriveFolder(File folder) {
        this.folder = folder;
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        Drive.folder(client);
        // A file of the same title is overwritten here, whereas Drive keeps files with equal
        // titles side by side.
        File file = new File(folder, changeSet.getTitle());
        Status status = contents.write(file);
        return new PendingResult<>(new DriveFileResult(status, status.isSuccess() ? new DriveFile(file) : null));
    }

    /** The files of the folder, by title. */
    public PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient client) {
        Drive.folder(client);
        File[] files = folder.listFiles();
        Arrays.sort(files);
        List<Metadata> children = new ArrayList<>();
        for (File file : files) {
            children.add(new Metadata(file));
        }
        return new PendingResult<>(new DriveApi.MetadataBufferResult(new MetadataBuffer(children)));
    }
}
