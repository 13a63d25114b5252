/*
 * Lets a caller ask whether an object is ready, as one boolean.
 */
package app.ui;

public interface Verifiable {
    boolean isReady();
}
