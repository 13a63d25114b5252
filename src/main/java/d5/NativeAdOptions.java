/*
 * Holds seven option values that Builder collects and the package-private constructor copies once,
 * after which the getters only read them and nothing can change them. Builder.a() is the only
 * shown way to build one; it passes the builder and null, so unset values keep the builder's
 * defaults. Getter and builder names do not line up, so each getter below says which setter feeds
 * it.
 */
package d5;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import b5.r_2;

@Deprecated
public final class NativeAdOptions {
    private final boolean a;
    private final int b;
    private final int c;
    private final boolean d;
    private final int e;
    private final r_2 f;
    private final boolean g;

    /**
     * The second argument is ignored, and the builder passes null. Builder field f goes to e and
     * builder field e goes to f.
     */
    NativeAdOptions(Builder builder, h_2 unused) {
        this.a = builder.a;
        this.b = builder.b;
        this.c = builder.c;
        this.d = builder.d;
        this.e = builder.f;
        this.f = builder.e;
        this.g = builder.g;
    }

    /**
     * This returns the value set by builder b(int), which defaults to 1.
     */
    public int a() {
        return this.e;
    }

    /**
     * Returns what Builder.c(int) stored.
     */
    @Deprecated
    public int b() {
        return this.b;
    }

    /**
     * Returns what Builder.d(int) stored.
     */
    public int c() {
        return this.c;
    }

    /**
     * This is null unless builder h() was called.
     */
    @RecentlyNullable
    public r_2 d() {
        return this.f;
    }

    /**
     * Returns what Builder.f(boolean) stored.
     */
    public boolean e() {
        return this.d;
    }

    /**
     * Returns what Builder.g(boolean) stored.
     */
    public boolean f() {
        return this.a;
    }

    /**
     * Returns what Builder.e(boolean) stored.
     */
    public final boolean g() {
        return this.g;
    }

    /**
     * Defaults are false, -1, 0, false, 1 and false, with e left null. Each setter returns the
     * builder so calls can be chained.
     */
    public static final class Builder {
        private r_2 e;
        private boolean a = false;
        private int b = -1;
        private int c = 0;
        private boolean d = false;
        private int f = 1;
        private boolean g = false;

        /**
         * Each call builds a new object from the builder's values at that moment, so one builder
         * can build several, and setter calls made afterwards do not reach objects already built.
         */
        @RecentlyNonNull
        public NativeAdOptions a() {
            return new NativeAdOptions(this, null);
        }

        @RecentlyNonNull
        public Builder b(int value) {
            this.f = value;
            return this;
        }

        @Deprecated
        @RecentlyNonNull
        public Builder c(int value) {
            this.b = value;
            return this;
        }

        @RecentlyNonNull
        public Builder d(int value) {
            this.c = value;
            return this;
        }

        @RecentlyNonNull
        public Builder e(boolean value) {
            this.g = value;
            return this;
        }

        @RecentlyNonNull
        public Builder f(boolean value) {
            this.d = value;
            return this;
        }

        @RecentlyNonNull
        public Builder g(boolean value) {
            this.a = value;
            return this;
        }

        @RecentlyNonNull
        public Builder h(@RecentlyNonNull r_2 value) {
            this.e = value;
            return this;
        }
    }
}
