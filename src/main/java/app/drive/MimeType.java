/*
 * Wraps a MIME type string lower-cased with Locale.US, so equality, hashing and the type checks
 * ignore case. For example, "Text/Plain" and "text/plain" give equal instances.
 */
package app.drive;

import java.util.Locale;

public final class MimeType {
    private String value;

    private MimeType(String value) {
        this.value = value.toLowerCase(Locale.US);
    }

    public static MimeType fromString(String value) {
        // Null maps to null, while an empty string is rejected with IllegalArgumentException.
        if (value != null && value.isEmpty()) throw new IllegalArgumentException();
        if (value == null) {
            return null;
        }
        return new MimeType(value);
    }

    public final boolean isFolder() {
        return this.value.equals("application/vnd.google-apps.folder");
    }

    public final boolean isGoogleApps() {
        // This is a prefix test, so the folder type also counts here.
        return this.value.startsWith("application/vnd.google-apps");
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != MimeType.class) {
            return false;
        }
        return this.value.equals(((MimeType) obj).value);
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final String toString() {
        return this.value;
    }
}
