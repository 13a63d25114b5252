/*
 * Reads one user entry from five DataHolder columns named after the field plus a suffix, and
 * builds a UserMetadata from them. Bundle storage comes from ParcelableField. The permissionId
 * column decides whether a value exists, for both hasValue and readValue.
 */
package app.drive;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.drive.UserMetadata;

import java.util.Arrays;
import java.util.Collections;

public final class PermissionField extends ParcelableField {
    public PermissionField(String name, int version) {
        // The five qualified names form the filter list and the excluded list is empty. The
        // version is 6000000 whatever is passed.
        super(name, Arrays.asList(qualify(name, "permissionId"), qualify(name, "displayName"), qualify(name, "picture"), qualify(name, "isAuthenticatedUser"), qualify(name, "emailAddress")), Collections.emptyList(), 6000000);
    }

    private static String qualify(String prefix, String name) {
        // The capacity is exact. For prefix "p" and name "picture" it is 1 + 1 + 7 = 9, the length
        // of "p.picture".
        StringBuilder sb = new StringBuilder(String.valueOf(prefix).length() + 1 + String.valueOf(name).length());
        sb.append(prefix).append(".").append(name);
        return sb.toString();
    }

    private final String qualifiedName(String name) {
        return qualify(getName(), name);
    }

    @Override
    protected final boolean hasValue(DataHolder dataHolder, int rowIndex, int windowIndex) {
        // A row has a value only when the permissionId column exists and hasNull returns false for it.
        return dataHolder.hasColumn(qualifiedName("permissionId")) && !dataHolder.hasNull(qualifiedName("permissionId"), rowIndex, windowIndex);
    }

    @Override
    protected final Object readValue(DataHolder dataHolder, int rowIndex, int windowIndex) {
        String permissionId = dataHolder.getString(qualifiedName("permissionId"), rowIndex, windowIndex);
        // A null permissionId yields null without reading the other four columns.
        if (permissionId != null) {
            return new UserMetadata(permissionId, dataHolder.getString(qualifiedName("displayName"), rowIndex, windowIndex), dataHolder.getString(qualifiedName("picture"), rowIndex, windowIndex), Boolean.valueOf(dataHolder.getBoolean(qualifiedName("isAuthenticatedUser"), rowIndex, windowIndex)), dataHolder.getString(qualifiedName("emailAddress"), rowIndex, windowIndex));
        }
        return null;
    }
}
