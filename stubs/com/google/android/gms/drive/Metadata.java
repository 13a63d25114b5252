/*
 * Stand-in for Google Play services' Metadata (see Drive: the Drive is a local folder): title,
 * date, size and id of a file. A local file has no star.
 */
package com.google.android.gms.drive;

import java.io.File;
import java.util.Date;

public class Metadata {

    private final File file;

    Metadata(File file) {
        this.file = file;
    }

    public String getTitle() {
        return file.getName();
    }

    /** The stand-in's files are written once, so their last change is their creation. */
    public Date getCreatedDate() {
        return new Date(file.lastModified());
    }

    public long getFileSize() {
        return file.length();
    }

    public DriveId getDriveId() {
        return new DriveId(file);
    }

    public boolean isStarred() {
        return false;
    }
}
