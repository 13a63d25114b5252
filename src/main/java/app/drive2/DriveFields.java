/*
 * Exposes the drive id metadata field as a public constant that can be used when building query
 * filters, for example FilterFactory.equalTo(DriveFields.driveIdField, id). Loading the class also
 * runs a static block that touches several other field holders.
 */
package app.drive2;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.internal.drive.a2_2;
import com.google.android.gms.internal.drive.b2_2;
import com.google.android.gms.internal.drive.f2_2;
import com.google.android.gms.internal.drive.g2_2;
import com.google.android.gms.internal.drive.h2_2;
import com.google.android.gms.internal.drive.k2_2;
import com.google.android.gms.internal.drive.m2_2;
import com.google.android.gms.internal.drive.o2_2;
import com.google.android.gms.internal.drive.q2_2;
import com.google.android.gms.internal.drive.w1_2;
import com.google.android.gms.internal.drive.z1_2;

import metadata.DriveField;

public class DriveFields {
    /**
     * Because the type is DriveField<DriveId>, equalTo infers T as DriveId and accepts only a
     * DriveId value. This field is assigned before the static block below runs, since static
     * initializers execute in textual order.
     */
    public static final DriveField<DriveId> driveIdField = w1_2.C;

    // Unused reads; they only make sure the field holders are initialized.
    static {
        g2_2 g2Field = w1_2.G;
        b2_2 b2Field = w1_2.x;
        h2_2 h2Field = w1_2.H;
        q2_2 q2Field = k2_2.e;
        f2_2 f2Field = w1_2.E;
        o2_2 o2Field = k2_2.c;
        m2_2 m2Field = k2_2.b;
        a2_2 a2Field = w1_2.p;
        z1_2 z1Field = w1_2.c;
    }

}
