/*
 * Callback that receives a selected position as boxed x and y Float values.
 */
package app.bloodpressure;

public interface OnSelectionListener {
    void onSelected(Float selectedX, Float selectedY);
}
