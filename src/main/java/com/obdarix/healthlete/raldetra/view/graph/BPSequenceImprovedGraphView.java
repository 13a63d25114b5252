/*
 * Draws blood pressure series as vertical bars over an optional value grid on a SurfaceView.
 * Callers supply the series list and the transform arrays through setters. Each draw call resets
 * the boundary to the whole view and draws the value axis (and the date axis when enabled) once
 * axisSpaceMarker is set. It then walks every series key and turns each of its points into a bar.
 * Points reach device pixels through displayCoordinateMatrix, while axis labels map device
 * positions back to data values through axisCoordinateMatrix, deviceToNormalizeMatrix and
 * normalizeToDataMatrix. Bars of successive keys in a table are shifted by 8 dp so they stand side
 * by side.
 */
package com.obdarix.healthlete.raldetra.view.graph;

import app.analytics.NodeTable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.SurfaceView;

import chart.ChartPoint;

import app.core.MatrixUtils;
import app.model.BloodPressureRecord;

import com.obdarix.healthlete.raldetra.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import display.DisplayBoundary;
import display.GraphDataConverter;
import ui.ItemSelectedListener;

/**
 * Display blood pressure data as bar chart with sequence index
 */
public class BPSequenceImprovedGraphView extends SurfaceView {


    /**
     * Tables of points to chart. init makes it an empty list, so drawing before setSeries draws no
     * bars. drawSeries iterates it directly, so setSeries must not be given null.
     */
    ArrayList<NodeTable<BloodPressureRecord>> series;
    private Paint axisPaint;
    private Paint fillPaint;
    /**
     * 4x4 transform from data coordinates to device pixels, identity at first. drawBar and both
     * axis routines read it, and its elements 7 (value axis) and 3 (date axis) fix where the first
     * gridline falls.
     */
    float[] displayCoordinateMatrix = new float[]{1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f};
    /**
     * Identity by default; the axis routines apply it first when mapping a gridline's device
     * position back to a data value.
     */
    float[] axisCoordinateMatrix = new float[]{1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f};
    boolean showValueAxis = true;
    /**
     * Off by default, so only horizontal value gridlines appear unless this field is changed.
     */
    boolean showDateAxis = false;
    private DisplayBoundary displayBoundary;
    /**
     * Set at the start of draw so the helper routines can paint without taking it as a parameter;
     * the helpers must therefore only run from within draw.
     */
    private Canvas canvas;
    private Paint labelPaint;
    private Paint gridPaint;
    private Paint outlinePaint;
    /**
     * Last step of the label mapping, from normalized space to data units. It must be set before
     * axisSpaceMarker enables the axes.
     */
    private float[] normalizeToDataMatrix;
    /**
     * Grid spacing in data units: index 0 for the date axis, index 1 for the value axis. While it
     * is null, draw skips both axes.
     */
    private float[] axisSpaceMarker;
    private Paint strokePaint;
    Paint selectedPaint;
    private boolean drawDiastolic = true;
    private boolean drawSystolic = true;
    private boolean drawPulse = false;
    private boolean drawWeight = false;
    /**
     * Maps device pixels to normalized space in the label mapping. Like normalizeToDataMatrix, it
     * must be set before the axes are enabled.
     */
    private float[] deviceToNormalizeMatrix;

    public BPSequenceImprovedGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // SurfaceView skips its own drawing by default; clearing that flag lets draw paint the
        // chart.
        setWillNotDraw(false);
        init();
    }

    /**
     * Draws the bottom axis line, then horizontal gridlines stepping up from the bottom edge, each
     * labelled with its value mapped back into data units.
     */
    private void drawValueAxis() {
        // The fourth component is 0, so the transform scales the spacing without shifting it;
        // index 1 of the result is the gridline spacing in pixels.
        float[] axisMarks = new float[]{1f, axisSpaceMarker[1], 1f, 0f};
        axisMarks = MatrixUtils.multiplyMatrixVector(displayCoordinateMatrix, axisMarks);

        // Offset of the first gridline from the bottom: element 7 modulo the pixel spacing, which
        // keeps gridlines tied to data values as the chart pans. Java keeps the dividend's sign,
        // e.g. -130 % -50 = -30. A spacing that truncates to 0 makes this throw
        // ArithmeticException.
        int startAt = (int) displayCoordinateMatrix[7] % (int) axisMarks[1];

        int yPos;
        canvas.drawLine(displayBoundary.getLeft(), displayBoundary.getBottom(), displayBoundary.getRight(), displayBoundary.getBottom(), axisPaint);
        yPos=(int)displayBoundary.getBottom();
        // Device y grows downward, so moving up needs a negative step. With bottom 800, offset -30
        // and spacing -50, lines fall at 770, 720, 670 and so on until y is no longer greater than
        // top.
        while ((yPos += startAt) > displayBoundary.getTop()) {
            canvas.drawLine(displayBoundary.getLeft(), yPos, displayBoundary.getRight(), yPos, gridPaint);

            float[] pos = new float[]{1f, yPos, 1f, 1f};
            // Undoes the pixel position in three steps (axis transform, device to normalized,
            // normalized to data), so index 1 holds the data value at this gridline.
            pos = MatrixUtils.multiplyMatrixVector(axisCoordinateMatrix, pos);
            pos = MatrixUtils.multiplyMatrixVector(deviceToNormalizeMatrix, pos);
            pos = MatrixUtils.multiplyMatrixVector(normalizeToDataMatrix, pos);

            String label = ((Integer) (Math.round(pos[1]))).toString();

            // The label sits 5 px in from the left edge and 30 px below its gridline.
            canvas.drawText(label, displayBoundary.getLeft() + 5, yPos + 30, labelPaint);

            // After the first step, which uses the phase offset, every later step uses the full
            // spacing.
            startAt = (int) axisMarks[1];
        }
    }

    /**
     * Draws vertical gridlines stepping right from the left edge, each labelled with the month and
     * day of its mapped time, then the left and right border lines.
     */
    private void drawDateAxis() {
        float[] axisMarks = new float[]{axisSpaceMarker[0], 1f, 1f, 0f};
        axisMarks = MatrixUtils.multiplyMatrixVector(displayCoordinateMatrix, axisMarks);

        // Same phase logic as the value axis, using element 3 and index 0 of the scaled spacing. A
        // positive spacing steps right until past the right edge.
        int startAt = (int) displayCoordinateMatrix[3] % (int) axisMarks[0];

        int xPos = (int) displayBoundary.getLeft();
        while ((xPos += startAt) <= displayBoundary.getRight()) {
            canvas.drawLine(xPos, displayBoundary.getBottom(), xPos, displayBoundary.getTop(), gridPaint);

            float[] pos = new float[]{xPos, 1f, 1f, 1f};
            pos = MatrixUtils.multiplyMatrixVector(axisCoordinateMatrix, pos);
            pos = MatrixUtils.multiplyMatrixVector(deviceToNormalizeMatrix, pos);
            pos = MatrixUtils.multiplyMatrixVector(normalizeToDataMatrix, pos);

            Date date = new Date();
            // The data x coordinate is read as epoch milliseconds. Because it passed through a
            // float, at magnitudes in the trillions of milliseconds it is only precise to about
            // two minutes, which is enough for a day label.
            date.setTime((long) pos[0]);

            String label = DateFormat.format("M/d", date).toString();


            // Text starts 50 px left of the line and 10 px above the bottom edge.
            canvas.drawText(label, xPos - 50, displayBoundary.getBottom() - 10, labelPaint);

            startAt = (int) axisMarks[0];
        }
        canvas.drawLine(displayBoundary.getLeft(), displayBoundary.getBottom(), displayBoundary.getLeft(), displayBoundary.getTop(), axisPaint);
        canvas.drawLine(displayBoundary.getRight(), displayBoundary.getBottom(), displayBoundary.getRight(), displayBoundary.getTop(), axisPaint);
    }

    /**
     * Starts with an empty series list and builds the paints; the paints read the display density
     * from the context.
     */
    private void init() {
        series = new ArrayList<>();

        Hashtable<String, Hashtable<Date, ChartPoint>> data = new Hashtable<>();


        createPaints();
        new LinkedHashMap<>();

    }

    /**
     * Scales by display density, e.g. 8 dp at density 2.0 gives 16 px.
     */
    private float dpToPx(float dp) {
        Resources r = getContext().getResources();
        return (dp * (r.getDisplayMetrics().density));
    }

    /**
     * Builds the shared paints once. drawBar recolours fillPaint for every bar, so its colour here
     * is only a default.
     */
    private void createPaints() {
        axisPaint = new Paint();
        float px = dpToPx(3);//convert dp to px
        axisPaint.setStrokeWidth(px);
        axisPaint.setColor(0xFF000000);

        gridPaint = new Paint();
        px = dpToPx(1);//convert dp to px
        gridPaint.setStrokeWidth(px);
        gridPaint.setColor(0xFF000000);
        // Alpha 50 out of 255 keeps gridlines faint behind the bars.
        gridPaint.setAlpha(50);

        labelPaint = new Paint();
        // Raw pixels, not scaled by dpToPx, so labels take less physical space on denser screens.
        labelPaint.setTextSize(25); // Specify the text size, in pixels

        fillPaint = new Paint();
        fillPaint.setColor(0xFF00FF00);
        fillPaint.setAlpha(200);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setColor(0xFF000000);
        strokePaint.setStrokeWidth(dpToPx(2));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);

        selectedPaint = new Paint();
        selectedPaint.setColor(0xFF000000);
        selectedPaint.setStrokeWidth(dpToPx(4));
        selectedPaint.setAntiAlias(true);
        selectedPaint.setStyle(Paint.Style.STROKE);


        outlinePaint = new Paint();
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(dpToPx(3));
        outlinePaint.setColor(0xFF000000);
        outlinePaint.setAlpha(67);
        outlinePaint.setAntiAlias(true);
    }

    /**
     * Sets the boundary to the whole view, 0..width by 0..height; both orientation branches give
     * the same rectangle. Scale and offset are reset to 1 and 0 on every call.
     */
    public void updateDisplayBoundary(float width, float height) {
        // Created on the first call, then reused and overwritten.
        if (displayBoundary == null) {
            this.displayBoundary = new DisplayBoundary();
        }

        boolean isLandscape = width > height;
        if (isLandscape) {
            displayBoundary.setTop(0);
            displayBoundary.setBottom(height);
            displayBoundary.setLeft(0);
            displayBoundary.setRight(width);
        } else {
            displayBoundary.setLeft(0);
            displayBoundary.setRight(width);
            getContext().getResources();
            displayBoundary.setTop(0);
            displayBoundary.setBottom(height);
        }

        displayBoundary.setScaleX(1);
        displayBoundary.setScaleY(1);
        displayBoundary.setOffsetX(0);
        displayBoundary.setOffsetY(0);
    }

    /**
     * Recomputes the boundary from the current size on every frame, then paints the axes before
     * the bars so the bars cover the gridlines.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        this.canvas = canvas;

        updateDisplayBoundary(getWidth(), getHeight());

        // Axes wait for axisSpaceMarker. Once it is set, deviceToNormalizeMatrix and
        // normalizeToDataMatrix must be set too, since the label mapping reads them.
        if (showValueAxis & axisSpaceMarker != null) drawValueAxis();
        if (showDateAxis & axisSpaceMarker != null) drawDateAxis();

        drawSeries();

    }

    /**
     * Turns every point into an unselected bar when drawMarkers is true; with drawMarkers false
     * nothing is drawn.
     */
    public void drawPoints(ChartPoint[] points, boolean drawLine, boolean drawMarkers, int offset, int color) {
        if (drawMarkers) for (ChartPoint point : points) {
            drawBar(point, false, offset, color);
        }
    }

    /**
     * For each table, walks its keyed point maps in insertion order. It draws the keys whose flags
     * are on, using the matching colour resource. Keys are matched by exact text, and any other
     * key draws nothing.
     */
    public void drawSeries() {
        for (NodeTable<BloodPressureRecord> table : series) {
            if (table == null) continue;
            if (table.getIndex() == null) continue;
            LinkedHashMap<String, LinkedHashMap<ChartPoint, BloodPressureRecord>> index = table.getIndex();
            if (index == null) continue;
            // The offset restarts for each table.
            int offset = 0;
            for (String key : index.keySet()) {
                LinkedHashMap<ChartPoint, BloodPressureRecord> points = index.get(key);
                int color;
                ChartPoint[] keyPoints = points.keySet().toArray(new ChartPoint[]{});

                if (key.equals("SYSTOLIC")) {
                    color = getContext().getResources().getColor(R.color.graph_blood_pressure_systolic);
                    if (drawSystolic) drawPoints(keyPoints, true, true, offset, color);
                }
                if (key.equals("DIASTOLIC")) {
                    color = getContext().getResources().getColor(R.color.graph_blood_pressure_diastolic);
                    if (drawDiastolic) drawPoints(keyPoints, true, true, offset, color);
                }
                if (key.equals("PULSE")) {
                    color = getContext().getResources().getColor(R.color.graph_blood_pressure_pulse);
                    if (drawPulse) drawPoints(keyPoints, true, true, offset, color);
                }
                if (key.equals("WEIGHT")) {
                    color = getContext().getResources().getColor(R.color.graph_blood_pressure_weight);
                    if (drawWeight) drawPoints(keyPoints, true, true, offset, color);
                }
                // Grows by one bar width for every key, drawn or not, so each key keeps a fixed
                // slot. At density 2 the second key sits 16 px right of the first and the third
                // sits 32 px right.
                offset += (int) dpToPx(8);
            }
        }
    }

    /**
     * Draws one bar from the point's transformed y down to the boundary bottom, 8 dp wide and
     * shifted right by offset, then outlines it with the selected or the normal stroke.
     */
    public void drawBar(ChartPoint point, boolean selected, int offset, int seriesColor) {
        float[] data = new float[]{0f, 0f, 1f, 1f};
        data[0] = point.getX();
        data[1] = point.getY();
        data[2] = 0;
        data[3] = 1;

        Resources resources = getResources();
        int colorId = (Integer) point.getColorResource();
        int color = resources.getColor(colorId);
        // A point coloured holo_green_dark takes the series colour instead; any other colour
        // resource is kept as the point's own.
        if (colorId == android.R.color.holo_green_dark) {
            fillPaint.setColor(seriesColor);
        } else {
            fillPaint.setColor(color);
        }

        // With w = 1 the translation part of the transform applies, and z is zeroed.
        data = MatrixUtils.multiplyMatrixVector(displayCoordinateMatrix, data);
        // The offset is in pixels, so it is added after the transform.
        data[0] += offset;

        canvas.drawRect(data[0], data[1], data[0] + dpToPx(8), displayBoundary.getBottom(), fillPaint);
        if (selected) canvas.drawRect(data[0], data[1], data[0] + dpToPx(8), displayBoundary.getBottom(), selectedPaint);
        else canvas.drawRect(data[0], data[1], data[0] + dpToPx(8), displayBoundary.getBottom(), strokePaint);
    }

    /**
     * Null until the first draw, since draw builds the boundary.
     */
    public DisplayBoundary getDisplayBoundary() {
        return displayBoundary;
    }

    /**
     * Returns the live array, so changes made through it take effect on the next draw.
     */
    public float[] getDisplayCoordinateMatrix() {
        return displayCoordinateMatrix;
    }

    /**
     * Stores the array reference; a non-null value enables the axes on the next draw.
     */
    public void setAxisSpaceMarker(float[] axisSpaceMarker) {
        this.axisSpaceMarker = axisSpaceMarker;
    }

    public void setDeviceCoordinateToNormalizeMatrix(float[] deviceToNormalizeMatrix) {
        this.deviceToNormalizeMatrix = deviceToNormalizeMatrix;
    }

    public void setDisplayCoordinateMatrix(float[] displayCoordinateMatrix) {
        this.displayCoordinateMatrix = displayCoordinateMatrix;
    }

    /**
     * Not in use
     */
    public void setOnItemSelected(ItemSelectedListener listener) {
    }

    /**
     * Not in use
     */
    public void setGraphDataConverter(GraphDataConverter converter) {
    }

    public void setDrawDiastolic(boolean drawDiastolic) {
        this.drawDiastolic = drawDiastolic;
    }

    public void setDrawSystolic(boolean drawSystolic) {
        this.drawSystolic = drawSystolic;
    }

    public void setSeries(ArrayList<NodeTable<BloodPressureRecord>> series) {
        this.series = series;
    }

    public void setNormalizeToDataMatrix(float[] normalizeToDataMatrix) {
        this.normalizeToDataMatrix = normalizeToDataMatrix;
    }

    public void setDrawPulse(boolean drawPulse) {
        this.drawPulse = drawPulse;
    }

    public void setDrawWeight(boolean drawWeight) {
        this.drawWeight = drawWeight;
    }
}
