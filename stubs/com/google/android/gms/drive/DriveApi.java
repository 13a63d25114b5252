/*
 * Stand-in for Google Play services' DriveApi (see Drive: the Drive is a local folder): new
 * contents, the root folder and sync, with the result types of contents and of a listing.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class DriveApi {

    public static class DriveContentsResult implements Result {
        private final Status status;
        private final DriveContents contents;

        DriveContentsResult(Status status, DriveContents contents) {
            this.status = status;
            this.contents = contents;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return contents;
        }
    }

    public static class MetadataBufferResult implements Result {
        private final MetadataBuffer buffer;

        MetadataBufferResult(MetadataBuffer buffer) {
            this.buffer = buffer;
        }

        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }

        public MetadataBuffer getMetadataBuffer() {
            return buffer;
        }
    }

    DriveApi() {
    }

    /** Empty contents, to be given to DriveFolder.createFile. */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        Drive.folder(client);
        return new PendingResult<>(new DriveContentsResult(Status.RESULT_SUCCESS, new DriveContents(null)));
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(Drive.folder(client));
    }

    /** The local folder is always in sync. */
    public PendingResult<Status> requestSync(GoogleApiClient client) {
        Drive.folder(client);
        // Always succeeds here; Play services limits how often a sync may be requested and fails
        // calls beyond that limit.
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
