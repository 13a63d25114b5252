/*
 * Draws a pannable, pinch-zoomable graph of readings on a SurfaceView, with value grid lines,
 * dated vertical lines and per-series connecting lines; a BpGraph adapter supplies the points and
 * the data-to-screen mapping. Touch events feed onPointerDown, onPointerMove and onPointerUp,
 * which track pointers by id and turn centroid and spread changes into the x scale and translation
 * of zoomAndMoveMatrix. Each draw resizes the viewport, pushes the matrices to the adapter and
 * draws the grid, axis and points, then nudges the transform and invalidates until the adapter's
 * start and end indexes match the drawn positions. pointHighlights is refilled by drawPoints and
 * read by onPointerUp to find a tapped point. setBpStatsGraphAdapter must be called before the
 * view is laid out or drawn, since updateViewport and draw use the adapter without a null check.
 */
package com.obdarix.healthlete.raldetra.view.graph;

import app.analytics.GeoItem;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Set;

import bp.graph.BpGraph;

import display.DisplayBoundary;
import ui.ItemSelectedListener;

import app.core.MatrixUtils;
import app.core.RecordEntity;

/**
 * Custom graph view. GeoItem x and y are screen coordinates. The 4x4 matrices
 * are row-major, with index 0 as the x scale and index 3 as the x translation.
 */
public class BPLineGraphView extends SurfaceView {

	/**
	 * Both start in dp and are turned into pixels once by initPaints; barWidth is then the point
	 * radius and the per-index scroll step.
	 */
	float initialSize = 4;
	float barWidth = 8;
	/**
	 * Cursor positions found by drawPoints; draw compares them with the adapter's start and end
	 * indexes to decide whether to scroll or rescale.
	 */
	int firstPosition = 0;
	int lastPosition = 0;
	float animationTime = 0.01f;
	float animationRange = 0.5f;
	private BpGraph adapter;
	/**
	 * -11 marks that no automatic scroll is in progress; it is replaced by firstPosition when one
	 * starts and restored once the start index matches firstPosition.
	 */
	int scrollOrigin = -11;
	boolean scrolling = false;
	/**
	 * Only indices 0 and 3 are changed by this class, so the y axis is neither zoomed nor panned
	 * here.
	 */
	float[] zoomAndMoveMatrix = { 1.0f, 0.0f, 0.0f, 0.0f,
								  0.0f, 1.0f, 0.0f, 0.0f,
								  0.0f, 0.0f, 1.0f, 0.0f,
								  0.0f, 0.0f, 0.0f, 1.0f};
	
	float[] savedZoom = { 1.0f, 0.0f, 0.0f, 0.0f,
			  0.0f, 1.0f, 0.0f, 0.0f,
			  0.0f, 0.0f, 1.0f, 0.0f,
			  0.0f, 0.0f, 0.0f, 1.0f};
	
	/**
	 * onPointerMove keeps index 0 at 1/sx and index 3 at -tx/sx; with sx 2 and tx 100, screen x
	 * 300 maps back to 300*0.5-50 = 100.
	 */
	float[] inverseZoomAndMoveMatrix = { 1.0f, 0.0f, 0.0f, 0.0f,
			  0.0f, 1.0f, 0.0f, 0.0f,
			  0.0f, 0.0f, 1.0f, 0.0f,
			  0.0f, 0.0f, 0.0f, 1.0f};
	/**
	 * Both are reloaded from the adapter on each time-axis line, so values given through the
	 * setters last only until the next draw.
	 */
	private float[] deviceToNormalizeMatrix;
	private float[] normalizeToDataMatrix;
	private DisplayBoundary viewport;
	private boolean touchAllowed = false;
	private boolean instantDraw = false;
	/**
	 * Filled by drawPoints with every point drawn at or right of the left edge; insertion order
	 * means the last matching point wins when onPointerUp finds several hits.
	 */
	private LinkedHashMap<GeoItem,RecordEntity> pointHighlights;
	GeoItem centroid;
	GeoItem spread;
	/**
	 * Last known screen position per pointer id; any up event clears every entry.
	 */
	Hashtable<Integer, GeoItem> touchPoints;
	Paint pointPaint;
	Paint highlightPaint;
	Paint linePaint;
	private Paint gridPaint;
	private ItemSelectedListener itemSelectionListener;
	GeoItem selected;
	/**
	 * Canvas of the current draw call; the grid, axis and point helpers draw on it, so they only
	 * work while draw is running.
	 */
	private Canvas canvas;
	
	
	public BPLineGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// SurfaceView skips its own drawing by default; clearing this flag lets invalidate() lead
		// to draw calls.
		setWillNotDraw(false);
		// Also creates the touch and highlight collections that handleTouch and drawPoints rely
		// on.
		initPaints();
	}

	/**
	 * Mean distance of the touch points from center on each axis. Each difference is taken
	 * larger minus smaller, so it is never negative. Example: centroid x 100 with points at 60 and
	 * 140 gives 40. With no points, delta is returned without being set.
	 */
	private GeoItem meanDelta(GeoItem center,
			Hashtable<Integer, GeoItem> points) {
		GeoItem delta=new GeoItem();
		int count=0;
		float xCentroidSum =0;
		float yCentroidSum = 0;
		for (Integer key : points.keySet()) {
			GeoItem item = points.get(key);
			float x, y, x2, y2;
			if(center.getX()-item.getX()>0){
				x = center.getX();
				x2=item.getX();
			} else{
				x = item.getX();
				x2=center.getX();				
			}
			if(center.getY()-item.getY()>0){
				y = center.getY();
				y2=item.getY();
			} else{
				y = item.getY();
				y2=center.getY();				
			}
			float xDelta = x - x2;
			float yDelta = y - y2;
			xCentroidSum+=xDelta;
			yCentroidSum+=yDelta;
			count++;
		}
		if(count>0){
			delta.setX(xCentroidSum/count);
			delta.setY(yCentroidSum/count);
		}
		return delta;
	}
	
	/**
	 * Averages the point positions, giving (0,0) for no points; points (0,0) and (100,50) give
	 * (50,25).
	 */
	private GeoItem centroidOf(Hashtable<Integer, GeoItem> points) {
		GeoItem centroid=new GeoItem();
		centroid.setX(0);
		centroid.setY(0);
		int count=0;
		for (Integer key : points.keySet()) {
			GeoItem item = points.get(key);			
			centroid.setX(centroid.getX()+item.getX());
			centroid.setY(centroid.getY()+item.getY());
			count++;			
		}
		if(count>0){			
			centroid.setX(centroid.getX()/count);
			centroid.setY(centroid.getY()/count);
		}
		return centroid;
	}

	/**
	 * Steps through data values from 0 up to the view's pixel height by the adapter's step, maps
	 * each with the value in index 1, and skips any that land at or above the top edge; each label
	 * sits 30 px below its line.
	 */
	private void drawHorizontalGrid() {
		int interval = adapter.computeValueStep(50);
		for (int i = 0; i < getHeight(); i += interval) {
			Integer value = i;
			float[] gridPoint = { 1, i, 0, 1 };
			float[] screenPoint = adapter.mapToScreen(gridPoint);			
			if (screenPoint[1] > 0) {
				canvas.drawLine(viewport.getLeft(), screenPoint[1],
						viewport.getRight(), screenPoint[1], gridPaint);
				canvas.drawText("" + value.toString(), viewport.getLeft()+5, screenPoint[1] + 30, gridPaint);
			}
		}

	}

	/**
	 * Line spacing is 50 dp scaled by the zoom; the vector's last component is 0 so the
	 * translation is left out. With density 2 and scale 1.5 the spacing is 150 px, and a
	 * translation of 400 gives an offset of 100, so lines fall at 100, 250, 400 and move with the
	 * pan.
	 */
	private void drawTimeAxis() {
		int interval = (int) dpToPx(50);
		float[] tdim = { interval, 1, 1, 0 };
		adapter.computeTimeStep(50);
		tdim = MatrixUtils.multiplyMatrixVector(zoomAndMoveMatrix, tdim);
		int spacing = (int) tdim[0];
		// Java's remainder keeps the sign of the translation, so a negative pan starts the first
		// line left of the viewport.
		int rem = ((int) zoomAndMoveMatrix[3]) % ((int) tdim[0]);
		for (int i = (int) viewport.getLeft() + rem; i <= viewport.getRight(); i += spacing) {
			canvas.drawLine(i, viewport.getTop(), i, viewport.getBottom(),
					gridPaint);
			// Component 3 is 1 here so every inverse step applies its translation.
			float[] pt = { i, 0, 1, 1 };
			deviceToNormalizeMatrix = adapter.getInverseViewMatrix();
			normalizeToDataMatrix = adapter.getInverseDataMatrix();

			pt = MatrixUtils.multiplyMatrixVector(
					inverseZoomAndMoveMatrix, pt);
			pt = MatrixUtils.multiplyMatrixVector(
					deviceToNormalizeMatrix, pt);
			pt = MatrixUtils.multiplyMatrixVector(
					normalizeToDataMatrix, pt);
			Date date = new Date();			
			// The label date is the reference time minus the data-space x taken as milliseconds.
			date.setTime(adapter.getReferenceTime() - (long) pt[0]);
			String dateString = DateFormat.format("M/d",date).toString();
			canvas.drawText(dateString, i - 50, viewport
					.getTop() - 10, gridPaint); 
		}
		canvas.drawLine(viewport.getLeft(), viewport.getTop(),
				viewport.getLeft(), viewport.getBottom(), gridPaint);
		canvas.drawLine(viewport.getRight(), viewport.getTop(),
				viewport.getRight(), viewport.getBottom(), gridPaint);

	}

	/**
	 * Adds or updates every pointer in the event, then reports no selection so any earlier pick is
	 * cleared when a touch begins.
	 */
	private synchronized void onPointerDown(MotionEvent event) {
		for (int i = 0; i < event.getPointerCount(); i++) {
			int id = event.getPointerId(i);
			if (touchPoints.containsKey(id)) {
				GeoItem geoItem = touchPoints.get(id);
				geoItem.setX(event.getX(i));
				geoItem.setY(event.getY(i));
			} else {
				GeoItem geoItem = new GeoItem();
				touchPoints.put(id, geoItem);
				geoItem.setX(event.getX(i));
				geoItem.setY(event.getY(i));				
			}
		}
		if(itemSelectionListener!=null){
			itemSelectionListener.onItemSelected(null,false); 
		}		
	}

	/**
	 * Compares centroid and spread before and after the new positions; pointers not already
	 * tracked are ignored. Spread change over viewport width becomes scale change: width 1000 and
	 * spread 100 to 150 add 0.05. The scale stays strictly between 0.1 and 6; outside that it is
	 * left alone but the pan still applies.
	 */
	private synchronized void onPointerMove(MotionEvent event) {
		selected=null;
		GeoItem previousCentroid = centroidOf(touchPoints);			
		GeoItem previousSpread = meanDelta(previousCentroid,touchPoints);
		// draw's backward scroll only runs for a start index above -1.
		adapter.setStartIndex(-1);
		for (int i = 0; i < event.getPointerCount(); i++) {
			int id = event.getPointerId(i);
			if (touchPoints.containsKey(id)) {
				GeoItem geoItem = touchPoints.get(id);
				geoItem.setX(event.getX(i));
				geoItem.setY(event.getY(i));
			}
		}
		centroid = centroidOf(touchPoints);
		spread= meanDelta(centroid,touchPoints);
		float spreadDelta = spread.getX()-previousSpread.getX();
		float panDelta = centroid.getX() - previousCentroid.getX();		
		spreadDelta = spreadDelta / (viewport.getRight() - viewport.getLeft());
																		
		float oldScale = zoomAndMoveMatrix[0];
		if(zoomAndMoveMatrix[0]+spreadDelta>0.1&&zoomAndMoveMatrix[0]+spreadDelta<6){
			zoomAndMoveMatrix[0] += spreadDelta; // SX
			inverseZoomAndMoveMatrix[0] = 1/zoomAndMoveMatrix[0];
		}
		// panDelta is the horizontal (x) shift of the centroid. The translation is then
		// rescaled by the new/old scale ratio.
		zoomAndMoveMatrix[3] += panDelta; // TX			
		zoomAndMoveMatrix[3] *=(zoomAndMoveMatrix[0]/oldScale);
		inverseZoomAndMoveMatrix[3] = -1*(1/zoomAndMoveMatrix[0])*zoomAndMoveMatrix[3];
		// Pushing the new matrices and bounds now lets the invalidated frame place points with the
		// gesture's transform.
		adapter.setTransform(zoomAndMoveMatrix);
		adapter.applyTransform(inverseZoomAndMoveMatrix);
		adapter.setWindowBounds(viewport);
		invalidate();
	}

	/**
	 * A tap is one tracked pointer and one pointer in the event. Only horizontal distance counts,
	 * within 40 px, and the point must lie above the tap (smaller screen y) with the tap above the
	 * viewport bottom.
	 */
	private synchronized void onPointerUp(MotionEvent event) {
		selected=null;
		if(touchPoints.size()==1&&event.getPointerCount()==1){
			double distance;
			Set<GeoItem> points = pointHighlights.keySet();
			for(GeoItem item:points){
				distance = Math.sqrt((item.getX()-event.getX())*(item.getX()-event.getX()));							
				if(distance<40&&  viewport.getBottom() > event.getY() && item.getY()<event.getY()){					
					selected =item;
				}
			}			
		}		
		touchPoints.clear();			
		if(selected!=null){								
			if(itemSelectionListener!=null){			
				itemSelectionListener.onItemSelected(selected.getRecord(),true);
			} 
		}else{
			if(itemSelectionListener!=null){			
				itemSelectionListener.onItemSelected(null,false); 
			}
		}
	}	

	/**
	 * Scales by display density; at density 2, 50 dp is 100 px.
	 */
	private float dpToPx(float dp) {
		Resources r = getContext().getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		float px = dp * metrics.density;
		return px;
	}

	/**
	 * Returns before clearing highlights when there is no adapter, cursor or row. Otherwise it
	 * moves firstPosition to the group nearest the right edge whose first point is at or left of
	 * it, stepping forward while groups sit past the edge and backward while they stay inside.
	 */
	public void drawPoints(float animationTime) {
		if(adapter==null){
			return;
		}
		if(adapter.getCursor()==null){
			return;
		}
		if(adapter.getCursor().getCount()==0){
			return;
		}
		
		pointHighlights.clear();
		adapter.setTransform(zoomAndMoveMatrix);
		adapter.applyTransform(inverseZoomAndMoveMatrix);
		adapter.setWindowBounds(viewport);
		
		
		GeoItem item;
		GeoItem[] items = adapter.getPointsAt(firstPosition);
		if(items==null||items.length==0){
			return;
		}
		GeoItem weightItem = null;
		GeoItem pulseItem=null;
		GeoItem systolicItem = null;
		GeoItem diastolicItem = null;
		if (items[0].getX() > viewport.getRight()) {
			while (firstPosition >= 0) {			
				items = adapter.getForwardPoints();
				if(items==null){
					break;
				}
				if (items[0].getX() <= viewport.getRight()) {
					firstPosition = adapter.getCursor().getPosition();
					break;
				} else {
					firstPosition = adapter.getCursor().getPosition();
				}
			}

		} else if (items[0].getX() <= viewport.getRight()) {
			while (firstPosition >= 0) {
				items = adapter.getBackwardPoints();
				if(items==null){
					break;
				}
				if (items[0].getX() > viewport.getRight()) {
					break;
				}
				firstPosition = adapter.getCursor().getPosition();
			}
		}
		// Drawing starts one cursor position earlier, unless at 0, so lines reach in from that
		// neighbouring group.
		int startPosition = firstPosition; 
		if(startPosition!=0){
			startPosition--;
		}
		items = adapter.getPointsAt(startPosition);
		instantDraw=true;
		while (items != null) {
			// points left of the viewport only extend the connecting lines
			boolean leftOfViewport = items[items.length - 1].getX() + barWidth < viewport
					.getLeft();
			// Each of the four labels keeps its last point, so a line joins consecutive points of
			// one series across groups; points of other labels get no line.
			for(GeoItem point:items){
				item = point;
				if (!leftOfViewport) {
					pointHighlights.put(point,point.getRecord());
					if(animationRange- animationTime <=0){
						instantDraw = true;
					}
					if (!instantDraw) {
						float animatedX = BPGraphView.easeOut(animationTime, 0, item.getX(), animationRange);
						drawPoint(animatedX, item.getY(), barWidth, canvas,
								item.getColor(), (int)viewport.getTop());
					} else {
						drawPoint(item.getX(), item.getY(), barWidth, canvas,
								item.getColor(), (int)viewport.getTop());
					}
				}
				if(item.getLabel()=="PULSE"){
					if(pulseItem!=null){
						canvas.drawLine(item.getX(),item.getY(),pulseItem.getX(),pulseItem.getY(),linePaint);
					}
					pulseItem=item;							
				}else if(item.getLabel()=="WEIGHT"){
					if(weightItem !=null){
						canvas.drawLine(item.getX(),item.getY(), weightItem.getX(), weightItem.getY(),linePaint);
					}
					weightItem=item;							
				}else if(item.getLabel()=="SYSTOLIC"){
					if(systolicItem!=null){
						canvas.drawLine(item.getX(),item.getY(),systolicItem.getX(),systolicItem.getY(),linePaint);
					}
					systolicItem=item;							
				}else if(item.getLabel()=="DIASTOLIC"){
					if(diastolicItem!=null){
						canvas.drawLine(item.getX(),item.getY(),diastolicItem.getX(),diastolicItem.getY(),linePaint);
					}
					diastolicItem=item;							
				}	
			}
			// The first group wholly left of the viewport ends the loop after adding its lines.
			if (leftOfViewport) {
				break;
			}
			items = adapter.getForwardPoints();			
			if(items!=null){
				// Records the last group fetched, which draw compares with the adapter's end
				// index.
				lastPosition = adapter.getCursor().getPosition();
			}			
		}
		// Drawn after all points so the highlighted point sits on top.
		if (selected != null) {			
			drawSelectedPoint(selected.getX(), selected.getY(), barWidth,
					canvas, selected.getColor(), (int)viewport.getTop());
		}
		
	}

	/**
	 * Fills with the series colour, then strokes a gray outline of the same radius.
	 */
	public void drawPoint(float x, float y, float radius, Canvas canvas,
			int rgb, int top) {
		pointPaint.setColor(rgb);
		canvas.drawCircle(x, y, radius, pointPaint);
		canvas.drawCircle(x, y, radius, linePaint);
	}

	/**
	 * Touch is blocked while the frame is built and re-enabled at its end. Each branch below
	 * changes the translation or scale and calls invalidate, so frames repeat until the adapter's
	 * indexes match firstPosition and lastPosition.
	 */
	@Override
	public void draw(Canvas canvas) {

		super.draw(canvas);
		
		this.canvas = canvas;		

		int height = getHeight();
		int width = getWidth();
		updateViewport(width, height);
		adapter.setWindowBounds(viewport);
		adapter.initialize();
		adapter.updateMatrices();
		Calendar.getInstance().getTimeInMillis();
		setTouchAllowed(false);

		int startIndex = adapter.getStartIndex();
		int endIndex = adapter.getEndIndex();
		drawHorizontalGrid();
		drawTimeAxis();

		this.drawPoints(animationTime);
		// While the adapter's start index differs from firstPosition, each frame nudges TX and
		// redraws until they match. That match resets scrollOrigin and scrolling.
		if (startIndex > firstPosition) {
			scrolling = true;
			if (scrollOrigin == -11) {
				scrollOrigin = firstPosition;
			}
			// Float division: start index 20, origin 16 and barWidth 16 give (20-1)*16 = 304 px
			// added to the translation.
			float translation = (((startIndex) - (scrollOrigin / 16.0f)) * barWidth);
			savedZoom[0] = adapter.getReadingRate();
			adapter.setTransform(zoomAndMoveMatrix);
			adapter.applyTransform(inverseZoomAndMoveMatrix);
			adapter.setWindowBounds(viewport);
			zoomAndMoveMatrix[3] += translation;
			this.invalidate();
		}
		if (startIndex < firstPosition && startIndex > -1 && !scrolling) {
			if (scrollOrigin == -11) {
				scrollOrigin = firstPosition;
			}
			// Integer division truncates: start index 20 gives 1, so origin 32 and barWidth 16
			// subtract 31*16 = 496 px.
			float translation = ((scrollOrigin - (startIndex / 16)) * barWidth);

			savedZoom[0] = adapter.getReadingRate();

			adapter.setTransform(zoomAndMoveMatrix);
			adapter.applyTransform(inverseZoomAndMoveMatrix);
			adapter.setWindowBounds(viewport);
			zoomAndMoveMatrix[3] -= translation;
			this.invalidate();
		}
		if (startIndex == firstPosition) {
			scrollOrigin = -11;
			scrolling = false;
		}
		// With more indexes than drawn, each frame shrinks the scale by 0.01 and shifts so the
		// last point's right edge meets the viewport edge: right 1080, x 1000 and barWidth 16
		// shift by 64.
		if (startIndex == firstPosition && endIndex > lastPosition) {
			GeoItem[] items = adapter.getPointsAt(firstPosition);
			GeoItem item = items[items.length - 1];
			float translation = viewport.getRight()
					- (item.getX() + barWidth);

			adapter.setTransform(zoomAndMoveMatrix);
			adapter.applyTransform(inverseZoomAndMoveMatrix);
			adapter.setWindowBounds(viewport);

			zoomAndMoveMatrix[0] -= 0.01f;
			zoomAndMoveMatrix[3] += translation; // TX
			this.invalidate();
		}
		// The reverse case grows the scale by 0.01 per frame with the same edge alignment.
		if (startIndex == firstPosition && endIndex < lastPosition) {
			GeoItem[] items = adapter.getPointsAt(firstPosition);
			GeoItem item = items[items.length - 1];
			float translation = viewport.getRight()
					- (item.getX() + barWidth);
			adapter.setTransform(zoomAndMoveMatrix);
			adapter.applyTransform(inverseZoomAndMoveMatrix);
			adapter.setWindowBounds(viewport);
			zoomAndMoveMatrix[0] += 0.01f;
			zoomAndMoveMatrix[3] += translation; // TX

			this.invalidate();
		}
		if (!instantDraw) {
			// Steps of 0.01 from the initial 0.01 reach animationRange 0.5 after 49 frames.
			animationTime = animationTime + .01f;
			this.invalidate();
		} else {
			instantDraw = false;
		}
		// The adapter reports whether it adjusted its bounds; if so another frame is drawn.
		if (adapter.applyBounds()) {
			this.invalidate();
		}
		this.setTouchAllowed(true);
		zoomAndMoveMatrix.clone();
	}

	/**
	 * The thick gray ring is drawn first and the fill over it, so half the 10 dp stroke shows as a
	 * halo outside the radius.
	 */
	public void drawSelectedPoint(float x, float y, float radius,
			Canvas canvas, int rgb, int top) {

		pointPaint.setColor(rgb);
		canvas.drawCircle(x, y, radius, highlightPaint);
		canvas.drawCircle(x, y, radius, pointPaint);
	}

	/**
	 * Returns the live array, so a caller's changes reach the view directly.
	 */
	public float[] getInverseZoomAndMoveConversionMatrix() {
		return inverseZoomAndMoveMatrix;
	}

	public float[] getZoomAndMoveConversionMatrix() {
		return zoomAndMoveMatrix;
	}

	/**
	 * initialSize and barWidth are converted in place, so calling this twice would scale them
	 * twice.
	 */
	void initPaints() {
		pointPaint = new Paint();
		pointPaint.setColor(Color.GREEN);
		pointPaint.setAlpha(200);
		pointPaint.setAntiAlias(true);
		pointPaint.setStyle(Paint.Style.FILL);
		linePaint = new Paint();
		linePaint.setColor(Color.GRAY);
		linePaint.setAlpha(200);
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE); 
		linePaint.setStrokeWidth(dpToPx(2));
		highlightPaint = new Paint();
		highlightPaint.setColor(Color.GRAY);
		highlightPaint.setAlpha(250);
		highlightPaint.setAntiAlias(true);
		highlightPaint.setStyle(Paint.Style.STROKE);
		highlightPaint.setStrokeWidth(dpToPx(10));
		gridPaint = new Paint();
		float width = dpToPx(1);
		gridPaint.setStrokeWidth(width);
		gridPaint.setColor(Color.BLACK);
		gridPaint.setAlpha(90);
		gridPaint.setTextSize(30);
		initialSize = dpToPx(initialSize);
		barWidth = dpToPx(barWidth);
		pointHighlights = new LinkedHashMap<GeoItem,RecordEntity>();
		touchPoints = new Hashtable<Integer, GeoItem>();
	}

	public synchronized boolean isTouchAllowed() {
		return touchAllowed;
	}

	/**
	 * Masking drops the pointer-index bits; other actions, such as cancel, are ignored and leave
	 * touchPoints unchanged.
	 */
	public void handleTouch(MotionEvent event) {
		if (!isTouchAllowed()) {
			return;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK ) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			onPointerDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			onPointerMove(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			onPointerUp(event);
			break;
		}
	}

	/**
	 * Reuses one DisplayBoundary covering the whole view at unit scale with no offset, and pushes
	 * barWidth to the adapter with it.
	 */
	public void updateViewport(int width, int height) {
		if (viewport == null) {
			viewport = new DisplayBoundary();
		}
		viewport.setLeft(0);
		viewport.setBottom(height);
		viewport.setTop(0);
		viewport.setRight(width);
		viewport.setScaleX(1);
		viewport.setScaleY(1);
		viewport.setOffsetX(0);
		viewport.setOffsetY(0);
		adapter.setPixelWidth(barWidth);
		adapter.setWindowBounds(viewport);
	}

	/**
	 * Stored as pixels with no dp conversion; the adapter gets it on the next updateViewport.
	 */
	public void setBarWidth(float width) {
		barWidth = width;
	}

	public void setBpStatsGraphAdapter(BpGraph bpStatsGraphAdapter) {
		this.adapter = bpStatsGraphAdapter;
	}

	public void setDeviceCoordinateToNormalizeMatrix(float[] matrix) {
		this.deviceToNormalizeMatrix = matrix;
	}

	/**
	 * The two zoom matrices are set separately, so a caller replacing one must keep the other
	 * consistent.
	 */
	public void setInverseZoomAndMoveConversionMatrix(float[] matrix) {
		this.inverseZoomAndMoveMatrix = matrix;
	}

	public void setNormalizeToDataMatrix(float[] matrix) {
		this.normalizeToDataMatrix = matrix;
	}

	public void setOnItemSelected(ItemSelectedListener listener) {
		itemSelectionListener = listener;

	}

	public synchronized void setTouchAllowed(boolean touchAllowed) {
		this.touchAllowed = touchAllowed;
	}

	public void setZoomAndMoveConversionMatrix(float[] matrix) {
		this.zoomAndMoveMatrix = matrix;
	}

}
