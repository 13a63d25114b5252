/*
 * Stand-in for Google Play services' MetadataChangeSet (see Drive: the Drive is a local folder):
 * the title and MIME type of a new file. The local folder keeps the title only.
 */
package com.google.android.gms.drive;

public final class MetadataChangeSet {

    private final String title;

    private MetadataChangeSet(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public static class Builder {
        private String title;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title);
        }
    }
}
