/*
 * Defines two int mode constants: MODE_SINGLE is 1 and MODE_DOUBLE is 2.
 */
package binder;

public final class Modes {
    public static final int MODE_SINGLE;
    public static final int MODE_DOUBLE;

    static {
        MODE_SINGLE = 1;
        MODE_DOUBLE = 2;
    }
}
