/*
 * Stand-in for the Drive REST client and Google's Drive server. The client library itself is
 * served, but it only talks to Google's server, and its credential (google-api-client-android)
 * needs Play services; neither can be had here. This works on the local folder of the Play
 * services Drive stand-in (com.google.android.gms.drive.Drive), for the account of the credential
 * it is built with.
 */
package com.google.api.services.drive;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

import java.io.File;
import java.io.IOException;

public class Drive {

    private final GoogleAccountCredential credential;

    private Drive(GoogleAccountCredential credential) {
        this.credential = credential;
    }

    public Files files() {
        return new Files();
    }

    public class Files {

        /** The file with the resource id (its title); execute() fails when there is none. */
        public Delete delete(String fileId) {
            return new Delete(fileId);
        }

        public class Delete {
            private final String fileId;

            Delete(String fileId) {
                this.fileId = fileId;
            }

            public Void execute() throws IOException {
                File folder = com.google.android.gms.drive.Drive.folder(credential.getContext(),
                        credential.getSelectedAccountName());
                if (!new File(folder, fileId).delete()) {
                    // A missing file gives a plain IOException; the library throws
                    // GoogleJsonResponseException with status 404.
                    throw new IOException("404 File not found: " + fileId);
                }
                return null;
            }
        }
    }

    public static class Builder {
        private final HttpRequestInitializer initializer;

        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer initializer) {
            this.initializer = initializer;
        }

        public Drive build() {
            // A non-GoogleAccountCredential initializer throws ClassCastException here, unlike the
            // library, which takes any HttpRequestInitializer.
            return new Drive((GoogleAccountCredential) initializer);
        }
    }
}
