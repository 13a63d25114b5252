/*
 * Stand-in for Google Play services' DriveContents (see Drive: the Drive is a local folder): reads
 * the file, or collects what is written and puts it into the file on commit.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {

    /** Null for new contents, which have no file yet. */
    private final File file;
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();

    DriveContents(File file) {
        this.file = file;
    }

    public InputStream getInputStream() {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public OutputStream getOutputStream() {
        return written;
    }

    /**
     * The changeSet is ignored here, while Play services applies it to the file's metadata.
     */
    public PendingResult<Status> commit(GoogleApiClient client, MetadataChangeSet changeSet) {
        Drive.folder(client);
        return new PendingResult<>(write(file));
    }

    /** Puts what was written into the file; INTERNAL_ERROR (8) when that fails. */
    Status write(File target) {
        try (OutputStream out = new FileOutputStream(target)) {
            written.writeTo(out);
            return Status.RESULT_SUCCESS;
        } catch (IOException e) {
            return new Status(8);
        }
    }
}
