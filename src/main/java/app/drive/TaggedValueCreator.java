/*
 * Rebuilds a zzq from a Parcel by reading tagged fields up to the end offset returned for the
 * object header. Field 2 is a string, field 3 a long and field 4 an int, and other ids are
 * skipped. Fields that never appear keep their defaults of null, 0 and -1.
 */
package app.drive;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.drive.metadata.internal.zzq;

import parcel.ParcelReader;

public final class TaggedValueCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new zzq[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        int i = -1;
        long j = 0;
        String str = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId == 2) {
                str = ParcelReader.createString(parcel, header);
            } else if (fieldId == 3) {
                j = ParcelReader.readLong(parcel, header);
            } else if (fieldId != 4) {
                ParcelReader.skipUnknownField(parcel, header);
            } else {
                i = ParcelReader.readInt(parcel, header);
            }
        }
        // Checks that the read position ended exactly at the end offset.
        ParcelReader.ensureAtEnd(parcel, end);
        return new zzq(str, j, i);
    }
}
