/*
 * Builds, once at class load, a name-to-field map of all listed metadata fields and a
 * key-to-cleaner map, then serves lookups and bulk cleaning from them. getField resolves a name to
 * its field and returns null for names never registered. cleanAll passes one DataHolder to every
 * registered cleaner. Both maps are filled only in the static block and are not changed
 * afterwards.
 */
package app.drive;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.internal.drive.i2_2;
import com.google.android.gms.internal.drive.k2_2;
import com.google.android.gms.internal.drive.s2_2;
import com.google.android.gms.internal.drive.w1_2;

import java.util.HashMap;
import java.util.Map;

public final class MetadataRegistry {
    private static final Map<String, drivemetadata.BaseMetadataField<?>> fieldsByName = new HashMap<>();
    private static final Map<String, DataCleaner> cleanersByKey = new HashMap<>();

    // Registers every known metadata field and data cleaner once, keyed by name.
    static {
        // A duplicate name anywhere in this list throws during class initialisation, so the class
        // fails to load instead of one field shadowing another.
        registerField(w1_2.a);
        registerField(w1_2.G);
        registerField(w1_2.x);
        registerField(w1_2.E);
        registerField(w1_2.H);
        registerField(w1_2.n);
        registerField(w1_2.m);
        registerField(w1_2.o);
        registerField(w1_2.p);
        registerField(w1_2.q);
        registerField(w1_2.k);
        registerField(w1_2.s);
        registerField(w1_2.t);
        registerField(w1_2.u);
        registerField(w1_2.C);
        registerField(w1_2.b);
        registerField(w1_2.z);
        registerField(w1_2.d);
        registerField(w1_2.l);
        registerField(w1_2.e);
        registerField(w1_2.f);
        registerField(w1_2.g);
        registerField(w1_2.h);
        registerField(w1_2.w);
        registerField(w1_2.r);
        registerField(w1_2.y);
        registerField(w1_2.A);
        registerField(w1_2.B);
        registerField(w1_2.D);
        registerField(w1_2.I);
        registerField(w1_2.J);
        registerField(w1_2.j);
        registerField(w1_2.i);
        registerField(w1_2.F);
        registerField(w1_2.v);
        registerField(w1_2.c);
        registerField(w1_2.K);
        registerField(w1_2.L);
        registerField(w1_2.M);
        registerField(w1_2.N);
        registerField(w1_2.O);
        registerField(w1_2.P);
        registerField(w1_2.Q);
        registerField(k2_2.a);
        registerField(k2_2.c);
        registerField(k2_2.d);
        registerField(k2_2.e);
        registerField(k2_2.b);
        registerField(k2_2.f);
        registerField(s2_2.a);
        registerField(s2_2.b);
        registerCleaner(com.google.android.gms.drive.metadata.internal.d_2.d);
        registerCleaner(i2_2.d);
    }

    public static drivemetadata.BaseMetadataField<?> getField(String name) {
        return fieldsByName.get(name);
    }

    public static void cleanAll(DataHolder dataHolder) {
        // HashMap iteration order is unspecified, so cleaners must not depend on running in a
        // particular order.
        for (DataCleaner dataCleaner : cleanersByKey.values()) {
            dataCleaner.clean(dataHolder);
        }
    }

    private static void registerField(drivemetadata.BaseMetadataField<?> field) {
        // Checks before inserting, so when a duplicate is rejected the first field with that name
        // stays in the map.
        if (fieldsByName.containsKey(field.getName())) {
            String name = String.valueOf(field.getName());
            throw new IllegalArgumentException(name.length() != 0 ? "Duplicate field name registered: ".concat(name) : new String("Duplicate field name registered: "));
        }
        fieldsByName.put(field.getName(), field);
    }

    private static void registerCleaner(DataCleaner dataCleaner) {
        // Inserts first and checks the previous entry afterwards, so on a duplicate the new
        // cleaner has already replaced the old one when the exception is thrown.
        if (cleanersByKey.put(dataCleaner.getKey(), dataCleaner) != null) {
            String key = dataCleaner.getKey();
            // The initial capacity adds the key's length to 46, the combined length of the two
            // fixed text pieces (18 plus 28).
            throw new IllegalStateException(new StringBuilder(String.valueOf(key).length() + 46).append("A cleaner for key ").append(key).append(" has already been registered").toString());
        }
    }
}
