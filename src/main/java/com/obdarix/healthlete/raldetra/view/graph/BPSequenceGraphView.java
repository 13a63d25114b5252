/*
 * Plots blood-pressure series as side-by-side vertical bars over an optional value grid and date
 * grid. Each draw keeps the canvas, creates the plot boundary on the first call only, draws the
 * grids when an axis marker is set, and then draws the bars on top. Data points go to screen
 * through displayCoordinateMatrix. Grid labels go the other way: a screen position runs through
 * the screen-to-device, device-to-normalize and normalize-to-data matrices to get the data value
 * printed beside it. Callers supply those matrices, the axis marker and the series through the
 * setters before the grids can be drawn.
 */
package com.obdarix.healthlete.raldetra.view.graph;

import app.analytics.NodeTable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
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

public class BPSequenceGraphView extends SurfaceView 
{
	
	private Paint axisPaint;
    private Paint outlinePaint;
    private Paint seriesPaint;
    private Paint barStrokePaint;
    ArrayList<NodeTable<BloodPressureRecord>> series;
    private Paint gridPaint;
    private Paint textPaint;

	/**
	 * Last stage of the screen-to-data chain used for grid labels; it has no default.
	 */
	private float[] normalizeToDataMatrix;
	/**
	 * Middle stage of the screen-to-data chain used for grid labels; it has no default.
	 */
	private float[] deviceToNormalizeMatrix;
	/**
	 * Data-to-screen transform as 16 floats, starting as the identity.
	 */
	float[] displayCoordinateMatrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

	private DisplayBoundary displayBoundary;
	/**
	 * First stage of the screen-to-data chain, starting as the identity.
	 */
	float[] screenToDeviceMatrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
	private Canvas canvas;
	    
	private float[] axisSpaceMarker; // Axis marker spacing: [x, y]
	boolean showValueGrid = true;
	boolean showDateAxis = false;
	/**
	 * In portrait the plot is 95% of the width tall.
	 */
	private float paddingRatio = (float) 0.95;

	public BPSequenceGraphView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		// A SurfaceView skips draw unless told otherwise.
		setWillNotDraw(false);
		initData();
	}

    /**
     * Draws a line along startY, then horizontal grid lines from startY to endY, each labelled
     * with the data value of its row.
     */
    private void drawValueGrid()
    {
        // A w of 0 keeps the translation out, so only the scaled y spacing of the marker remains.
        float[] spacePoint = {1.0f, this.axisSpaceMarker[1], 1.0f, 0.0f};
        float[] transformedSpacePoint = MatrixUtils.multiplyMatrixVector(this.displayCoordinateMatrix, spacePoint);

        int value = (int) this.displayCoordinateMatrix[7];
        // The first line is offset by element 7 modulo the spacing so that lines stay lined up as
        // the plot shifts; 130 and a spacing of 50 put it 30 px below startY. A spacing that
        // truncates to 0 makes % throw ArithmeticException.
        int stepSize = value % (int) transformedSpacePoint[1];
        this.canvas.drawLine(this.displayBoundary.getStartX(), this.displayBoundary.getStartY(), this.displayBoundary.getEndX(), this.displayBoundary.getStartY(), this.axisPaint);

        // Rows advance from startY for as long as they stay before endY, as the columns below do
        // up to endX.
        for (int row = (int) this.displayBoundary.getStartY() + stepSize; row < this.displayBoundary.getEndY(); row += stepSize)
        {
            this.canvas.drawLine(this.displayBoundary.getStartX(), row, this.displayBoundary.getEndX(), row, this.gridPaint);

            float[] screenCoord = {1.0f, (float) row, 1.0f, 1.0f};
            float[] deviceCoord = MatrixUtils.multiplyMatrixVector(this.screenToDeviceMatrix, screenCoord);
            float[] dataCoord = MatrixUtils.multiplyMatrixVector(this.deviceToNormalizeMatrix, deviceCoord);
            dataCoord = MatrixUtils.multiplyMatrixVector(this.normalizeToDataMatrix, dataCoord);

            // The row is mapped back to data space, and its rounded y is the label, drawn 5 px
            // right of the left edge and 30 px below the line.
            Integer labelValue = Math.round(dataCoord[1]);
            String label = labelValue.toString();
            this.canvas.drawText(label, this.displayBoundary.getStartX()+5, row+30, this.textPaint);

            // Only the first step uses the remainder; later lines are a full spacing apart.
            stepSize = (int) transformedSpacePoint[1];
        }


    }

	/**
	 * Draws vertical grid lines from startX up to and including endX, each labelled with its date,
	 * and then the axis lines on the left and right edges.
	 */
	private void drawDateGrid() 
	{
        float[] spacePoint = {this.axisSpaceMarker[0], 1.0f, 1.0f, 0.0f};
        float[] transformedSpacePoint = MatrixUtils.multiplyMatrixVector(this.displayCoordinateMatrix, spacePoint);
        
        int value = (int) this.displayCoordinateMatrix[3];
        // The same first-line offset as the value grid, taken from element 3 and the x spacing.
        int stepSize = value % (int) transformedSpacePoint[0];

        
       
        for (int column = (int) this.displayBoundary.getStartX() + stepSize; column <= this.displayBoundary.getEndX(); column += stepSize)
        {
            this.canvas.drawLine(column, this.displayBoundary.getStartY(), column, this.displayBoundary.getEndY(), this.gridPaint);

            float[] screenCoord = {(float) column, 1.0f, 1.0f, 1.0f};
            float[] deviceCoord = MatrixUtils.multiplyMatrixVector(this.screenToDeviceMatrix, screenCoord);
            float[] dataCoord = MatrixUtils.multiplyMatrixVector(this.deviceToNormalizeMatrix, deviceCoord);
            dataCoord = MatrixUtils.multiplyMatrixVector(this.normalizeToDataMatrix, dataCoord);

            Date dateValue = new Date();
            // The data x value is read as epoch milliseconds and shown as month/day without
            // leading zeros. It is drawn 50 px left of the line and 10 px above startY.
            dateValue.setTime((long) dataCoord[0]);
            String label = DateFormat.format("M/d", dateValue).toString();
            this.canvas.drawText(label, column-50, this.displayBoundary.getStartY()-10.0f, this.textPaint);

            stepSize = (int) transformedSpacePoint[0];
        }


        this.canvas.drawLine(this.displayBoundary.getStartX(), this.displayBoundary.getStartY(), this.displayBoundary.getStartX(), this.displayBoundary.getEndY(),this.axisPaint);
        this.canvas.drawLine(this.displayBoundary.getEndX(), this.displayBoundary.getStartY(), this.displayBoundary.getEndX(), this.displayBoundary.getEndY(),this.axisPaint);
	}

	/**
	 * Starts with an empty series list so that draw() has something to iterate before setSeries.
	 */
	private void initData()
	{
        this.series = new ArrayList<NodeTable<BloodPressureRecord>>();
        Hashtable<String, String> viewport = new Hashtable<String, String>();

		initPaints();
	}

	private float dpToPx(float dp)
	{
		Resources resources = this.getContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * metrics.density;
		return px;
	}
    
    private void initPaints()
    {
        Paint paint = new Paint();
        paint.setStrokeWidth(dpToPx(3));
        paint.setColor(Color.BLACK);
        this.axisPaint = paint; 

        paint = new Paint();
        paint.setStrokeWidth(dpToPx(1.0f));
        paint.setColor(Color.BLACK);
        paint.setAlpha(50);
        this.gridPaint = paint;

        paint = new Paint();
        paint.setTextSize(25.0f);
        this.textPaint = paint;

        paint = new Paint();
		paint.setColor(Color.GREEN);
		paint.setAlpha(200);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		this.seriesPaint = paint;
		
		paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(dpToPx(2));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        this.barStrokePaint = paint;
		
		paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(3));
        paint.setColor(Color.BLACK);
        paint.setAlpha(67);
        paint.setAntiAlias(true);
        this.outlinePaint = paint;


    }
	
	/**
	 * Only the first call has an effect, so later size changes keep the first boundary. Landscape
	 * uses the whole view; portrait keeps the bottom part, so 1080 x 1920 gives y from 1920 - 1026
	 * = 894 to 1920.
	 */
	public void updateBoundary(float width, float height)
	{
        if (this.displayBoundary == null)
        {

            this.displayBoundary = new DisplayBoundary();

            if (width > height)
            {

                this.displayBoundary.setStartY((float) 0.0);
                this.displayBoundary.setEndY(height);
                this.displayBoundary.setStartX((float) 0.0);
                this.displayBoundary.setEndX(width);

            }
            else
            {
                this.displayBoundary.setStartX((float) 0.0);
                this.displayBoundary.setEndX(width);
                this.displayBoundary.setStartY(height - (width * this.paddingRatio));
                this.displayBoundary.setEndY(height);
            }

            this.displayBoundary.setScaleX(1.0f);
            this.displayBoundary.setScaleY(1.0f);

            this.displayBoundary.setOffsetX(0.0f);
            this.displayBoundary.setOffsetY(0.0f);

        }
	}
	
	/**
	 * Each point's tag must be an Integer colour resource id; the holo_green_dark id is swapped
	 * for seriesColor. Every bar is 20 px wide, starts offset px right of its transformed x, and
	 * runs from its transformed y to startY, filled and then outlined.
	 */
	public void drawSeriesBars(ChartPoint[] points, boolean createOutline, boolean shadowFlag, int offset, int seriesColor) 
	{
        if (shadowFlag)
        {
            float[] originPoint = {0, 0, 1, 1};

            for (ChartPoint point : points)
            {
                // The offset is in pixels, so it is added after the transform. z = 0 and w = 1 let
                // the translation apply.
                originPoint[0] = point.getX();
                originPoint[1] = point.getY();
                originPoint[2] = 0.0f;
                originPoint[3] = (float) 1.0;

                int colorId = (Integer) point.getTag();
                int color = getResources().getColor(colorId);
                
                if (colorId == android.R.color.holo_green_dark)
                    this.seriesPaint.setColor(seriesColor);
                else
                    this.seriesPaint.setColor(color);

                originPoint = MatrixUtils.multiplyMatrixVector(this.displayCoordinateMatrix, originPoint);
                originPoint[0] += offset;
                this.canvas.drawRect(originPoint[0], originPoint[1], originPoint[0]+(float)20, this.displayBoundary.getStartY(), this.seriesPaint);
                this.canvas.drawRect(originPoint[0], originPoint[1], originPoint[0]+(float)20, this.displayBoundary.getStartY(), this.barStrokePaint);

            }

        }		
	}
	
	/**
	 * Within each table, categories are drawn in the index's insertion order and each is moved 20
	 * px further right. Systolic, diastolic and pulse at +0, +20 and +40 would therefore sit side
	 * by side per point.
	 */
	public void drawSeries() 
	{
        int viewOffset = 0;
        for (NodeTable<BloodPressureRecord> nodeTable : this.series)
        {
            if ((nodeTable == null) || (nodeTable.getIndex() == null))
                continue;

            LinkedHashMap<String, LinkedHashMap<ChartPoint, BloodPressureRecord>> index = nodeTable.getIndex();
            if (index != null)
            {
                viewOffset = 0;
                int dataColor;

                for (String category : index.keySet())
                {
                    ChartPoint[] tableData = index.get(category).keySet().toArray(new ChartPoint[0]);

                    dataColor = 0;
                    boolean showShadow = true;

                    // Only the four known category names get a colour; any other keeps 0, which
                    // only matters for bars tagged holo_green_dark.
                    if (category.equals("SYSTOLIC"))
                        dataColor = getContext().getResources().getColor(R.color.graph_blood_pressure_systolic);
                    if (category.equals("DIASTOLIC"))
                        dataColor = getContext().getResources().getColor(R.color.graph_blood_pressure_diastolic);
                    if (category.equals("PULSE"))
                        dataColor = getContext().getResources().getColor(R.color.graph_blood_pressure_pulse);
                    if (category.equals("WEIGHT"))
                        dataColor = getContext().getResources().getColor(R.color.graph_blood_pressure_weight);

                    drawSeriesBars(tableData, true, showShadow, viewOffset, dataColor);
                    viewOffset += 20;
                }

            }
        }
	}

	@Override
	public void draw(Canvas canvas) 
	{
		super.draw(canvas);
		this.canvas = canvas;
		
        // The boundary must exist before the grids and bars, which all read it.
        updateBoundary(getWidth(), getHeight());

        // The grids are skipped until setAxisSpaceMarker supplies a spacing.
        if (this.showValueGrid & (this.axisSpaceMarker != null))
            drawValueGrid();

        if (this.showDateAxis & (this.axisSpaceMarker != null))
            drawDateGrid();

        // Bars come last so they cover the grid lines.
        drawSeries();
	}

	public DisplayBoundary getDisplayBoundary() 
	{
		return this.displayBoundary;
	}

	public float[] getDisplayCoordinateMatrix()
	{
		return this.displayCoordinateMatrix;
	}
	
	/**
	 * Expects two values: the x spacing for the date grid and the y spacing for the value grid, in
	 * data units.
	 */
	public void setAxisSpaceMarker(float[] axisMarker)
	{
		this.axisSpaceMarker = axisMarker;
	}
	
	public void setDeviceCoordinateToNormalizeMatrix(float[] matrix)
	{
		this.deviceToNormalizeMatrix = matrix;
	}
	
	/**
	 * Kept by reference, so the caller's later changes to the array show on the next draw.
	 */
	public void setDisplayCoordinateMatrix(float[] transform)
	{
		this.displayCoordinateMatrix = transform;
	}

	public void setGraphDataConverter(GraphDataConverter converter)
	{
	}

	public void setNormalizeToDataMatrix(float[] matrix)
	{
		this.normalizeToDataMatrix = matrix;
	}

	public void setOnItemSelected(ItemSelectedListener itemSelectedListener)
	{
	}

	/**
	 * Read on every draw; null tables and tables without an index are skipped.
	 */
	public void setSeries(ArrayList<NodeTable<BloodPressureRecord>> inputSeries)
	{
		this.series = inputSeries;
	}

}
