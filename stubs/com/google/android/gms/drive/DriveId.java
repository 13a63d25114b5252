/*
 * Stand-in for Google Play services' DriveId (see Drive: the Drive is a local folder): the id of a
 * file, whose resource id is its title.
 */
package com.google.android.gms.drive;

import java.io.File;

public class DriveId {

    private final File file;

    DriveId(File file) {
        this.file = file;
    }

    public String getResourceId() {
        return file.getName();
    }

    public DriveFile asDriveFile() {
        return new DriveFile(file);
    }
}
