/*
 * Rebuilds a zzc from a Parcel by walking its tagged fields up to the end offset returned for the
 * object header. Field 2 becomes the CustomPropertyKey and field 3 the string value. Any other id
 * is skipped, so unknown fields are tolerated, and a field that never appears leaves its value
 * null.
 */
package app.drive;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.drive.metadata.CustomPropertyKey;
import com.google.android.gms.drive.metadata.internal.zzc;

import parcel.ParcelReader;

public final class CustomPropertyCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new zzc[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        String value = null;
        int end = ParcelReader.validateObjectHeader(parcel);
        CustomPropertyKey customPropertyKey = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId == 2) {
                customPropertyKey = ParcelReader.createParcelable(parcel, header, CustomPropertyKey.CREATOR);
            } else if (fieldId != 3) {
                ParcelReader.skipUnknownField(parcel, header);
            } else {
                value = ParcelReader.createString(parcel, header);
            }
        }
        // Checks that the read position landed exactly on the end offset.
        ParcelReader.ensureAtEnd(parcel, end);
        return new zzc(customPropertyKey, value);
    }
}
