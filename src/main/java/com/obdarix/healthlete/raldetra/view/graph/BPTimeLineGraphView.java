/*
 * Draws blood pressure series as connected lines with circle markers, over value and date
 * gridlines, on a SurfaceView. Callers supply the series list and transform arrays through
 * setters. draw sizes the boundary once and paints both axes when axisSpaceMarker is set,
 * requesting another frame while it is not. For each enabled key it then builds a path clipped to
 * the boundary's left and right edges and draws markers on top. Points reach device pixels through
 * displayCoordinateMatrix, and axis labels map device positions back through axisCoordinateMatrix,
 * deviceToNormalizeMatrix and normalizeToDataMatrix.
 */
package com.obdarix.healthlete.raldetra.view.graph;

import app.analytics.NodeTable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.SurfaceView;

import app.core.MatrixUtils;
import app.model.BloodPressureRecord;

import chart.ChartPoint;

import com.obdarix.healthlete.raldetra.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import display.DisplayBoundary;
import display.GraphDataConverter;
import ui.ItemSelectedListener;

/**
 * Display blood pressure data with time series
 */
public class BPTimeLineGraphView extends SurfaceView {


    /**
     * Tables of points to chart. The list is empty after init, so drawing before setSeries paints
     * no series. drawSeries iterates it directly, so it must not be null.
     */
    ArrayList<NodeTable<BloodPressureRecord>> series;
    private Paint axisPaint;
    private Paint fillPaint;
    /**
     * Data-to-device 4x4 transform, identity at first. Its elements 3 and 7 also fix where the
     * first date and value gridlines fall.
     */
    float[] displayCoordinateMatrix = new float[]{1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f};
    float[] axisCoordinateMatrix = new float[]{1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f};
    boolean showValueAxis = true;
    boolean showDateAxis = true;
    private DisplayBoundary displayBoundary;
    private Canvas canvas;
    private Paint labelPaint;
    private Paint gridPaint;
    private Paint outlinePaint;
    private float[] normalizeToDataMatrix;
    /**
     * Gridline spacing in data units: index 0 for dates, index 1 for values. While it is null,
     * draw skips both axes and keeps requesting redraws.
     */
    private float[] axisSpaceMarker;
    private Paint linePaint;
    /**
     * When non-null, it is drawn enlarged after each series' markers so it sits above them.
     */
    private ChartPoint selectedPoint;
    private boolean drawDiastolic = true;
    private boolean drawSystolic = true;
    private boolean drawPulse = false;
    private boolean drawWeight = false;
    private float[] deviceToNormalizeMatrix;

    public BPTimeLineGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // SurfaceView skips its own drawing by default; clearing that flag lets draw paint the
        // chart.
        setWillNotDraw(false);
        init();
    }

    /**
     * Draws the bottom axis line, then labelled horizontal gridlines stepping upward from the
     * bottom edge.
     */
    private void drawValueAxis() {
        float[] axisMarks = new float[]{1f, axisSpaceMarker[1], 1f, 0f};
        axisMarks = MatrixUtils.multiplyMatrixVector(displayCoordinateMatrix, axisMarks);

        // First gridline offset: element 7 modulo the pixel spacing, which keeps lines tied to
        // data values as the view pans; e.g. -130 % -50 = -30 in Java. A spacing that truncates to
        // 0 throws ArithmeticException.
        int startAt = (int) displayCoordinateMatrix[7] % (int) axisMarks[1];

        int yPos;
        canvas.drawLine(displayBoundary.getLeft(), displayBoundary.getBottom(), displayBoundary.getRight(), displayBoundary.getBottom(), axisPaint);
        yPos=(int)displayBoundary.getBottom();
        // Screen y grows downward, so a negative spacing walks up. With bottom 800, offset -30 and
        // spacing -50, lines fall at 770, 720, 670 and on until top is reached.
        while ((yPos += startAt) > displayBoundary.getTop()) {
            canvas.drawLine(displayBoundary.getLeft(), yPos, displayBoundary.getRight(), yPos, gridPaint);

            float[] pos = new float[]{1f, yPos, 1f, 1f};
            // Maps the pixel row back through the three inverse steps, so index 1 is the data
            // value printed as the label.
            pos = MatrixUtils.multiplyMatrixVector(axisCoordinateMatrix, pos);
            pos = MatrixUtils.multiplyMatrixVector(deviceToNormalizeMatrix, pos);
            pos = MatrixUtils.multiplyMatrixVector(normalizeToDataMatrix, pos);

            String label = ((Integer) (Math.round(pos[1]))).toString();

            canvas.drawText(label, displayBoundary.getLeft() + 5, yPos + 30, labelPaint);

            startAt = (int) axisMarks[1];
        }
    }

    /**
     * Draws labelled vertical gridlines stepping right from the left edge, then the two side
     * borders.
     */
    private void drawDateAxis() {
        float[] axisMarks = new float[]{axisSpaceMarker[0], 1f, 1f, 0f};
        axisMarks = MatrixUtils.multiplyMatrixVector(displayCoordinateMatrix, axisMarks);

        // Phase comes from element 3 and the x spacing, as on the value axis. A positive spacing
        // steps right until past the right edge.
        int startAt = (int) displayCoordinateMatrix[3] % (int) axisMarks[0];

        int xPos = (int) displayBoundary.getLeft();
        while ((xPos += startAt) <= displayBoundary.getRight()) {
            canvas.drawLine(xPos, displayBoundary.getBottom(), xPos, displayBoundary.getTop(), gridPaint);

            float[] pos = new float[]{xPos, 1f, 1f, 1f};
            pos = MatrixUtils.multiplyMatrixVector(axisCoordinateMatrix, pos);
            pos = MatrixUtils.multiplyMatrixVector(deviceToNormalizeMatrix, pos);
            pos = MatrixUtils.multiplyMatrixVector(normalizeToDataMatrix, pos);

            Date date = new Date();
            // The data x is read as epoch milliseconds for the M/d label. Having passed through a
            // float, it is only precise to about two minutes at such magnitudes.
            date.setTime((long) pos[0]);

            String label = DateFormat.format("M/d", date).toString();


            canvas.drawText(label, xPos - 50, displayBoundary.getBottom() - 10, labelPaint);

            startAt = (int) axisMarks[0];
        }
        canvas.drawLine(displayBoundary.getLeft(), displayBoundary.getBottom(), displayBoundary.getLeft(), displayBoundary.getTop(), axisPaint);
        canvas.drawLine(displayBoundary.getRight(), displayBoundary.getBottom(), displayBoundary.getRight(), displayBoundary.getTop(), axisPaint);
    }

    /**
     * Starts with an empty series list and builds the paints; fillPaint and linePaint are
     * recoloured every time they are used.
     */
    private void init() {
        series = new ArrayList<>();

        Hashtable<String, Hashtable<Date, ChartPoint>> data = new Hashtable<>();


        axisPaint = new Paint();
        float px = dpToPx(3);//convert dp to px
        axisPaint.setStrokeWidth(px);
        axisPaint.setColor(0xFF000000);

        gridPaint = new Paint();
        px = dpToPx(1);//convert dp to px
        gridPaint.setStrokeWidth(px);
        gridPaint.setColor(0xFF000000);
        // Alpha 50 out of 255 keeps the grid faint.
        gridPaint.setAlpha(50);

        labelPaint = new Paint();
        // Raw pixels, not scaled by display density.
        labelPaint.setTextSize(25); // Specify the text size, in pixels

        fillPaint = new Paint();
        fillPaint.setColor(0xFF00FF00);
        fillPaint.setAlpha(200);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        // Outline ring drawn around each marker.
        outlinePaint = new Paint();
        outlinePaint.setColor(0xFF000000);
        outlinePaint.setStrokeWidth(dpToPx(2));
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);

        // Paint for the series paths; drawLine sets its colour per series and then restores alpha
        // 67.
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dpToPx(2));
        linePaint.setColor(0xFF000000);
        linePaint.setAlpha(67);
        linePaint.setAntiAlias(true);

    }

    /**
     * E.g. 5 dp at density 3.0 gives 15 px.
     */
    private float dpToPx(float dp) {
        Resources r = getContext().getResources();
        return (dp * (r.getDisplayMetrics().density));
    }

    /**
     * Builds the boundary only on the first call; later calls, even with a new size, keep it.
     * Landscape uses the full view. Portrait starts the top at twice the adsBannerHeight1
     * dimension, which leaves that band above the chart empty.
     */
    public void updateDisplayBoundary(float width, float height) {
        if (displayBoundary == null) {
            this.displayBoundary = new DisplayBoundary();

            boolean isLandscape = width > height;
            if (isLandscape) {
                displayBoundary.setTop(0);
                displayBoundary.setBottom(height);
                displayBoundary.setLeft(0);
                displayBoundary.setRight(width);
            } else {
                displayBoundary.setLeft(0);
                displayBoundary.setRight(width);
                // width is reused here to hold the dimension value in pixels.
                width = getContext().getResources().getDimension(R.dimen.adsBannerHeight1);
                displayBoundary.setTop(width * 2);
                displayBoundary.setBottom(height);
            }

            displayBoundary.setScaleX(1);
            displayBoundary.setScaleY(1);
            displayBoundary.setOffsetX(0);
            displayBoundary.setOffsetY(0);
        }
    }

    /**
     * Paints the axes first, then the series over them.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        this.canvas = canvas;

        Integer width = getWidth();
        Integer height = getHeight();
        updateDisplayBoundary(width, height);

        if (showValueAxis & axisSpaceMarker != null) drawValueAxis();
        // Without axisSpaceMarker this requests another frame, so drawing repeats until the marker
        // is set; series are still drawn in the meantime.
        if (axisSpaceMarker == null) invalidate();
        if (showDateAxis & axisSpaceMarker != null) drawDateAxis();

        drawSeries();

    }

    /**
     * For each table, walks its keyed point maps in insertion order. It draws a line for each key
     * whose flag is on, using that key's colour resource. Keys that match none of the four names
     * draw nothing.
     */
    public void drawSeries() {
        for (NodeTable<BloodPressureRecord> table : series) {
            if (table == null) continue;
            if (table.getIndex() == null) continue;
            LinkedHashMap<String, LinkedHashMap<ChartPoint, BloodPressureRecord>> index = table.getIndex();
            if (index == null) continue;
            for (String key : index.keySet()) {
                LinkedHashMap<ChartPoint, BloodPressureRecord> points = index.get(key);
                int color;

                ChartPoint[] keyPoints = points.keySet().toArray(new ChartPoint[]{});

                if (key.equals("SYSTOLIC")) {
                    color = getContext().getResources().getColor(R.color.graph_blood_pressure_systolic);
                    if (drawSystolic) drawLine(keyPoints, true, true, color);
                }
                if (key.equals("DIASTOLIC")) {
                    color = getContext().getResources().getColor(R.color.graph_blood_pressure_diastolic);
                    if (drawDiastolic) drawLine(keyPoints, true, true, color);
                }
                if (key.equals("PULSE")) {
                    color = getContext().getResources().getColor(R.color.graph_blood_pressure_pulse);
                    if (drawPulse) drawLine(keyPoints, true, true, color);
                }
                if (key.equals("WEIGHT")) {
                    color = getContext().getResources().getColor(R.color.graph_blood_pressure_weight);
                    if (drawWeight) drawLine(keyPoints, true, true, color);
                }
            }
        }
    }

    /**
     * Draws a filled circle in the point's own colour resource at its transformed position, with a
     * 5 dp radius or 9 dp when selected, then an outline ring of the same size.
     */
    public void drawPoint(ChartPoint point, boolean selected) {
        float[] data = new float[]{0f, 0f, 1f, 1f};

        int colorId = (Integer) point.getColorResource();
        int color = getResources().getColor(colorId);

        data[0] = point.getX();
        data[1] = point.getY();
        data[2] = 0;
        data[3] = 1;

        data = MatrixUtils.multiplyMatrixVector(displayCoordinateMatrix, data);

        fillPaint.setColor(color);
        if (!selected)
            canvas.drawCircle(data[0], data[1], dpToPx(5), fillPaint);
        else
            canvas.drawCircle(data[0], data[1], dpToPx(9), fillPaint);

        canvas.drawCircle(data[0], data[1], dpToPx(selected ? 9 : 5), outlinePaint);
    }

    /**
     * Builds one path from the transformed points, clipped to the boundary's horizontal span, then
     * draws a marker for every point and the selected point last. The loop expects points to run
     * right to left in device x. Points past the right edge are skipped while the latest one is
     * remembered, and the first point past the left edge ends the path.
     */
    public void drawLine(ChartPoint[] points, boolean drawLine, boolean drawMarkers, int seriesColor) {
        Resources resources = getResources();
        Path path = new Path();
        if (drawLine) {
            // lastPoint holds the most recent point not yet in the path. saveLastPoint is the last
            // point added, and stays null until the path has started.
            float[] lastPoint = null;
            float[] saveLastPoint = null;
            for (ChartPoint point : points) {
                float[] data = new float[]{point.getX(), point.getY(), 0f, 1f};

                data = MatrixUtils.multiplyMatrixVector(displayCoordinateMatrix, data);

                // Clip the path to the horizontal display boundary
                if (!(displayBoundary.getRight() < data[0]) && lastPoint != null) {
                    // At the first point inside the right edge: if the previous point lay past
                    // that edge, the path starts where the segment crosses it. E.g. right 1000,
                    // previous (1100,200), current (900,300): slope (200-300)/(1100-900) = -0.5,
                    // and y = (1000-900)*-0.5+300 = 250.
                    if (saveLastPoint == null) {
                        if (displayBoundary.getRight() < lastPoint[0]) {
                            float slope = (lastPoint[1] - data[1]) / (lastPoint[0] - data[0]);
                            float yIntercept = (displayBoundary.getRight() - data[0]) * slope + data[1];
                            lastPoint[0] = displayBoundary.getRight();
                            lastPoint[1] = yIntercept;
                        }
                        saveLastPoint = lastPoint.clone();
                        path.moveTo(lastPoint[0] - 0.1f, lastPoint[1]);
                    }
                    if (displayBoundary.getRight() >= data[0]) {
                        if (displayBoundary.getLeft() <= data[0]) {
                            path.lineTo(data[0], data[1]);
                        }
                    }
                    // The y found here is where the segment meets x = 0, which is the left edge
                    // because updateDisplayBoundary always sets left to 0. The path ends there,
                    // and later points are not visited.
                    if (displayBoundary.getLeft() > data[0]) {
                        float slope = (data[1] - saveLastPoint[1]) / (saveLastPoint[0] - data[0]);
                        float yIntercept = saveLastPoint[0] * slope + saveLastPoint[1];
                        saveLastPoint[0] = displayBoundary.getLeft();
                        saveLastPoint[1] = yIntercept;
                        path.lineTo(saveLastPoint[0], saveLastPoint[1]);
                        break;
                    }
                    saveLastPoint = data.clone();
                } else {
                    // Reached for the first point and for any point past the right edge.
                    lastPoint = data.clone();
                }
            }
            linePaint.setColor(seriesColor);
            // setColor replaces alpha with the colour's own, so the translucency is applied again
            // after it.
            linePaint.setAlpha(67);
            canvas.drawPath(path, linePaint);
        }
        // Markers are drawn for every point, with no boundary test.
        if (drawMarkers) for (ChartPoint point : points) {
            drawPoint(point, false);
        }
        if (this.selectedPoint != null) {
            this.drawPoint(this.selectedPoint, true);
        }
    }


    /**
     * Null until the first draw, since draw builds the boundary.
     */
    public DisplayBoundary getDisplayBoundary() {
        return displayBoundary;
    }

    /**
     * Returns the live array, so changes made through it show on the next draw.
     */
    public float[] getDisplayCoordinateMatrix() {
        return displayCoordinateMatrix;
    }

    /**
     * Stores the reference; a non-null value turns on both axes and stops the redraw requests.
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
