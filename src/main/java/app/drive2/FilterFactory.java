/*
 * Builds an equality query filter for one metadata field. Both the field and the value are checked
 * for null first, and a null fails with the message given.
 */
package app.drive2;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.drive.query.Filter;
import com.google.android.gms.drive.query.internal.zzp;

import metadata.DriveField;

public class FilterFactory {

    public static <T> Filter equalTo(DriveField<T> metadataField, T value) {
        Preconditions.checkNotNull(metadataField, "Field may not be null.");
        Preconditions.checkNotNull(value, "Value may not be null.");
        return new zzp<>(metadataField, value);
    }

}
