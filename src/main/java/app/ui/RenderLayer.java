/*
 * Describes a drawable layer returned by Owner.createLayer. Callers push transform and shape
 * properties, size and offset, draw it into a CanvasHolder, map offsets or test positions through
 * it, and call destroy when done, with positions and sizes passed as long values.
 */
package app.ui;

import geometry.Canvas2;
import graphics.CanvasHolder;
import graphics.Shape;
import unit.Density;
import unit.LayoutDirection;

public interface RenderLayer {
    void updateDisplayList();

    void invalidate();

    void updateDensity(Canvas2 canvas, boolean inverse);

    long mapOffset(long offset, boolean inverse);

    void drawInto(CanvasHolder canvasHolder);

    void destroy();

    boolean isInLayer(long position);

    // Offsets, sizes and the long argument here are packed into a single long value.
    void updateProperties(float value1, float value2, float value3, float value4, float value5, float value6, float value7, float value8, float value9, float value10, long packedValue, Shape shape, boolean clip, LayoutDirection layoutDirection, Density density);

    void resize(long size);

    void translate(long offset);

}
