/*
 * Renders blood pressure data from a BpGraphData adapter as bars that slide in on first display
 * and can be panned and pinch-zoomed. Each draw resets the viewport to the whole view. drawBars
 * then finds the group at currentPosition, draws it and later rows until one ends left of the
 * viewport, and records the drawn bars for tapping. draw then nudges the horizontal offset and
 * zoom and invalidates until the adapter's first and last indexes match the drawn range. Touch
 * events from onTouch update the shared matrices that the next draw hands back to the adapter.
 * setBpStatsGraphAdapter must be called before the first draw, since draw uses the adapter without
 * a null check.
 */
package com.obdarix.healthlete.raldetra.view.graph;

import app.analytics.GeoItem;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;

import app.core.RecordEntity;

import display.DisplayBoundary;

import ui.ItemSelectedListener;

import bp.graph.BpGraphData;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.LinkedHashMap;

/**
 * Scrollable, pinch-zoomable bar graph. In zoomMoveMatrix, index 0 is horizontal zoom and index 3
 * horizontal offset. inverseZoomMoveMatrix holds 1/zoom and -offset/zoom. GeoItem x and y hold
 * screen coordinates throughout.
 */
public class BPGraphView extends SurfaceView {
	private DisplayBoundary viewport;
	private BpGraphData adapter;
	private Canvas drawCanvas;
	private Paint axisPaint;
	private ItemSelectedListener selectionListener;

	Paint barPaint, barOutlinePaint, selectedPaint;

	/**
	 * Given in dp and converted to pixels once in initPaints.
	 */
	float spacing = 4, barWidth = 8;
	/**
	 * Cursor position of the first group drawn, the one whose first bar lies within the right
	 * edge; endPosition holds the position of the last group fetched while drawing.
	 */
	int currentPosition = 0;
	int endPosition = 0;
	/**
	 * animationTime grows by 0.01 per frame until it reaches animationRange, so the slide-in lasts
	 * about 50 frames.
	 */
	float animationTime = 0.01f;
	float animationRange = 0.5f;
	/**
	 * -11 means no scroll origin is recorded; draw sets it to currentPosition when a scroll starts
	 * and resets it once firstIndex equals currentPosition.
	 */
	int scrollOrigin = -11;
	boolean scrolling = false;
	float[] zoomMoveMatrix = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
	float[] scaleMatrix = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
	float[] inverseZoomMoveMatrix = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0,
			0, 1 };

	private boolean touchAllowed = false;
	private boolean stepPaused = false;

	public BPGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	/**
	 * Bars drawn in the last frame, keyed by their screen position in drawing order; handleRelease
	 * hit-tests against these.
	 */
	private LinkedHashMap<GeoItem, RecordEntity> barMap;
	/**
	 * Live pointers by pointer id, added on down events, updated on moves and cleared on any
	 * release.
	 */
	Hashtable<Integer, GeoItem> touchPoints;
	GeoItem selectedBar, centroid, spread;

	/**
	 * Mean absolute x and y distance from point to each tracked pointer, used as the pinch spread;
	 * e.g. pointers at x 100 and 300 around 200 give 100. With no pointers the result is left as
	 * constructed.
	 */
	private GeoItem meanDelta(GeoItem point, Hashtable<Integer, GeoItem> points) {
		GeoItem delta = new GeoItem();

		float cx = 0;
		float cy = 0;
		float count = 0;

		for (int id : points.keySet()) {
			GeoItem coord = points.get(id);

			if (point.getX() - coord.getX() > 0) {
				cx += (point.getX() - coord.getX());
			} else {
				cx += (coord.getX() - point.getX());
			}

			if (point.getY() - coord.getY() > 0) {
				cy += (point.getY() - coord.getY());
			} else {
				cy += (coord.getY() - point.getY());
			}

			count++;
		}

		if (count > 0) {
			delta.setX(cx / count);
			delta.setY(cy / count);
		}

		return delta;
	}

	// compute the centroid
	private GeoItem centroid(Hashtable<Integer, GeoItem> points) {
		// With no pointers the result stays at 0,0 instead of dividing by zero.
		GeoItem geo = new GeoItem();
		geo.setX(0);
		geo.setY(0);

		float count = 0;

		for (int id : points.keySet()) {
			GeoItem coord = points.get(id);
			geo.setX(geo.getX() + coord.getX());
			geo.setY(geo.getY() + coord.getY());
			count++;
		}

		if (count > 0) {
			geo.setX(geo.getX() / count);
			geo.setY(geo.getY() / count);
		}

		return geo;
	}

	private void drawAxisLabels() {
		int inc = 50;

		// The adapter may change the 50-unit step; each label shows the raw value i, placed at the
		// y the adapter maps i to, and labels mapped to 0 or above are skipped.
		inc = adapter.computeStep(inc);

		for (int i = 0; i < getHeight(); i = i + inc) {
			Integer value = i;

			float[] point = new float[] { 1f, i, 0f, 1f };

			point = adapter.transformPoint(point);

			if (point[1] > 0) {
				drawCanvas.drawLine(viewport.getLeft(), point[1], viewport.getRight(),
						point[1], axisPaint);
				drawCanvas.drawText(value.toString(), viewport.getLeft() + 5,
						point[1] + 30, axisPaint);
			}
		}
	}

	/**
	 * Quintic ease-out: returns b at t=0 and b+c at t=d, rising fast then slowing; e.g. t=0.25,
	 * d=0.5, b=0, c=100 gives 100*((-0.5)^5+1)=96.875.
	 */
	public static float easeOut(float t, float b, float c, float d) {
		return c * ((t = t / d - 1) * t * t * t * t + 1) + b;
	}

	private synchronized void trackTouch(MotionEvent event) {
		for (int i = 0; i < event.getPointerCount(); i++) {
			int id = event.getPointerId(i);

			if (touchPoints.containsKey(id)) {
				GeoItem geo = touchPoints.get(id);
				geo.setX(event.getX(i));
				geo.setY(event.getY(i));
			} else {
				GeoItem geo = new GeoItem();
				touchPoints.put(id, geo);
				geo.setX(event.getX(i));
				geo.setY(event.getY(i));
			}
		}

		// Any new touch clears the selection reported to the listener.
		if (selectionListener != null)
			selectionListener.onItemSelected(null, false);
	}

	private synchronized void applyPinchZoom(MotionEvent event) {
		selectedBar = null;

		// Centroid and spread are taken before the pointers are updated, so the change between the
		// two states drives zoom and pan.
		GeoItem previousCentroid = centroid(touchPoints);

		GeoItem previousSpread = meanDelta(previousCentroid, touchPoints);
		adapter.setFirstIndex(-1);

		for (int i = 0; i < event.getPointerCount(); i++) {
			int id = event.getPointerId(i);

			if (touchPoints.containsKey(id)) {
				GeoItem geo = touchPoints.get(id);
				geo.setX(event.getX(i));
				geo.setY(event.getY(i));
			}
		}

		centroid = centroid(touchPoints);

		spread = meanDelta(centroid, touchPoints);

		float spreadDelta = spread.getX()
				- previousSpread.getX();
		float panDelta = centroid.getX()
				- previousCentroid.getX();

		// Spread change is scaled by viewport width; e.g. on a 1000 px view a spread growing from
		// 100 to 150 adds 0.05 to the zoom.
		spreadDelta /= (viewport.getRight() - viewport.getLeft());

		float initialZoom = zoomMoveMatrix[0];

		// Zoom changes only while it stays strictly between 0.1 and 6; outside that the zoom step
		// is dropped but the pan still applies.
		if (zoomMoveMatrix[0] + spreadDelta > 0.1
				&& zoomMoveMatrix[0] + spreadDelta < 6) {
			zoomMoveMatrix[0] += spreadDelta;
			inverseZoomMoveMatrix[0] = 1 / zoomMoveMatrix[0];
		}

		zoomMoveMatrix[3] += panDelta;
		// Offset is scaled by the zoom ratio and the inverse offset is -offset/zoom; e.g. offset
		// 20, pan 10, zoom 1 to 1.05 gives offset 31.5 and inverse -30.
		zoomMoveMatrix[3] = zoomMoveMatrix[3] * (zoomMoveMatrix[0] / initialZoom);

		inverseZoomMoveMatrix[3] =  (1 / zoomMoveMatrix[0]) * -1 * zoomMoveMatrix[3];

		adapter.setProjectionMatrix(zoomMoveMatrix);
		adapter.setTransform(inverseZoomMoveMatrix);
		adapter.setDataBounds(viewport);

		invalidate();
	}

	private synchronized void handleRelease(MotionEvent event) {
		selectedBar = null;

		// Only a single-finger release can select; other releases just clear the selection.
		if (touchPoints.size() == 1
				&& event.getPointerCount() == 1) {
			for (GeoItem coord : barMap.keySet()) {
				// Only horizontal distance counts: a bar is hit when its x is within 40 px of the
				// tap, its top is above the tap and the tap is above the viewport bottom; if
				// several match, the last drawn wins.
				double distance = Math.sqrt((coord.getX() - event.getX())
						* (coord.getX() - event.getX()));

				viewport.getBottom();

				coord.getY();
				event.getY();

				if (distance < 40
						&& coord.getY() < event.getY()
						&& viewport.getBottom() > event.getY()) {
					selectedBar = coord;
				}
			}
		}

		// Every pointer is dropped even on ACTION_POINTER_UP, so a remaining finger's moves find
		// no tracked pointers until its next down event.
		touchPoints.clear();

		if (selectedBar != null) {
			if (selectionListener != null)
				selectionListener.onItemSelected(selectedBar.getRecord(), true);
		} else {
			if (selectionListener != null) {
				selectionListener.onItemSelected(null, false);

			}
		}
	}

	/**
	 * E.g. at density 2 the default 8 dp bar width becomes 16 px.
	 */
	private float dpToPx(float dp) {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		return dp * metrics.density;
	}

	public void drawBar(float x, float y, float w, Canvas canvas, int color,
			int bottom) {
		barPaint.setColor(color);
		canvas.drawRect(x, y, x + w, bottom, barPaint);
		canvas.drawRect(x, y, x + w, bottom, barOutlinePaint);
	}

	/**
	 * The 10 dp stroke is drawn first and the fill over it, so only the stroke's outer half shows
	 * as a grey rim.
	 */
	public void drawHighlight(float x, float y, float w, Canvas canvas,
			int color, int bottom) {
		barPaint.setColor(color);
		canvas.drawRect(x, y, x + w, bottom, selectedPaint);
		canvas.drawRect(x, y, x + w, bottom, barPaint);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// drawBars and drawAxisLabels paint onto this field, so they only work from within draw.
		drawCanvas = canvas;

		setupViewport(getWidth(), getHeight());

		adapter.setDataBounds(viewport);
		adapter.resetViewport();
		adapter.updateMatrices();

		long startTime = Calendar.getInstance().getTimeInMillis();

		// Touch events arriving while the frame is computed are dropped by onTouch; input is
		// re-enabled at the end.
		setTouchAllowed(false);

		int firstIndex = adapter.getFirstIndex();
		int lastIndex = adapter.getLastIndex();

		drawAxisLabels();
		drawBars(animationTime);

		// While the adapter's first index is past the drawn position, the offset grows each frame
		// by (firstIndex - scrollOrigin/16) bar widths; e.g. firstIndex 5, origin 32, width 16 px
		// adds 48 px.
		if (firstIndex > currentPosition) {
			scrolling = true;
			if (scrollOrigin == -11)
				scrollOrigin = currentPosition;

			float diff = firstIndex - ((float) scrollOrigin / 16f);
			float geoOffset = diff * barWidth;

			scaleMatrix[0] = adapter.getZoom();

			adapter.setProjectionMatrix(zoomMoveMatrix);
			adapter.setTransform(inverseZoomMoveMatrix);
			adapter.setDataBounds(viewport);

			zoomMoveMatrix[3] = zoomMoveMatrix[3] + geoOffset;

			invalidate();
		}

		// Runs only when no forward scroll is active; diff is an int, so firstIndex/16 truncates,
		// e.g. origin 10 and firstIndex 3 shift by 10 widths.
		if (firstIndex < currentPosition && firstIndex > -1 && scrolling == false) {
			if (scrollOrigin == -11)
				scrollOrigin = currentPosition;

			int diff = scrollOrigin - firstIndex / 16;
			float geoOffset = diff * barWidth;

			scaleMatrix[0] = adapter.getZoom();

			adapter.setProjectionMatrix(zoomMoveMatrix);
			adapter.setTransform(inverseZoomMoveMatrix);
			adapter.setDataBounds(viewport);

			zoomMoveMatrix[3] = zoomMoveMatrix[3] - geoOffset;

			invalidate();
		}

		if (firstIndex == currentPosition) {
			scrollOrigin = -11;
			scrolling = false;

		}

		// Once the first group lines up, more groups than endPosition step the zoom out by 0.01
		// per frame while the current group's last bar is pulled to the right edge.
		if (firstIndex == currentPosition && lastIndex > endPosition) {
			GeoItem[] items = adapter.getPointsAt(currentPosition);

			GeoItem item = items[items.length - 1];

			// Gap between the right end of the current group's last bar and the viewport's right
			// edge.
			float geoOffset = (viewport.getRight() - (item.getX() + barWidth));

			adapter.setProjectionMatrix(zoomMoveMatrix);
			adapter.setTransform(inverseZoomMoveMatrix);
			adapter.setDataBounds(viewport);

			// The zoom keeps the pinch's range of 0.1 to 6, and its inverse follows it.
			if (zoomMoveMatrix[0] - 0.01f > 0.1) {
				zoomMoveMatrix[0] -= 0.01f;
				inverseZoomMoveMatrix[0] = 1 / zoomMoveMatrix[0];
			}
			zoomMoveMatrix[3] = zoomMoveMatrix[3] + geoOffset;

			invalidate();
		}

		// Fewer groups than endPosition step the zoom in by 0.01 per frame, kept below 6.
		if (firstIndex == currentPosition && lastIndex < endPosition) {
			GeoItem[] items = adapter.getPointsAt(currentPosition);

			GeoItem item = items[items.length - 1];

			float geoOffset = (viewport.getRight() - (item.getX() + barWidth));

			adapter.setProjectionMatrix(zoomMoveMatrix);
			adapter.setTransform(inverseZoomMoveMatrix);
			adapter.setDataBounds(viewport);

			if (zoomMoveMatrix[0] + 0.01f < 6) {
				zoomMoveMatrix[0] += 0.01f;
				inverseZoomMoveMatrix[0] = 1 / zoomMoveMatrix[0];
			}
			zoomMoveMatrix[3] = zoomMoveMatrix[3] + geoOffset;

			invalidate();
		}

		// drawBars sets stepPaused once elapsed time reaches animationRange; the flag is cleared
		// here and set again by the next drawBars, so animationTime stops growing.
		if (!stepPaused) {
			animationTime += 0.01f;
			invalidate();
		} else
			stepPaused = false;

		// Another frame is requested while the adapter reports a viewport change.
		if (adapter.updateViewport())
			invalidate();

		setTouchAllowed(true);

		float[] tmp = zoomMoveMatrix.clone();
	}

	public void drawBars(float elapsedTime) {
		if (adapter == null)
			return;

		if (adapter.getCursor() == null)
			return;

		if (adapter.getCursor().getCount() == 0)
			return;

		// Hit targets are rebuilt from scratch on every frame.
		barMap.clear();

		adapter.setProjectionMatrix(zoomMoveMatrix);
		adapter.setTransform(inverseZoomMoveMatrix);
		adapter.setDataBounds(viewport);

		GeoItem[] items = adapter.getPointsAt(currentPosition);

		if (items == null || items.length == 0) {
			return;
		}

		// Finds the first group whose first bar is within the right edge: later rows while bars
		// lie past it, or earlier rows while they still fit, treating later rows as further left.
		if (items[0].getX() > viewport.getRight()) {
			while (currentPosition >= 0) {
				items = adapter.getNextPoints();

				if (items == null)
					break;

				if (items[0].getX() <= viewport.getRight()) {
					currentPosition = adapter.getCursor().getPosition();
					break;
				} else
					currentPosition = adapter.getCursor().getPosition();

			}
		} else if (items[0].getX() <= viewport.getRight()) {
			while (currentPosition >= 0) {
				items = adapter.getPreviousPoints();

				if (items == null)
					break;

				if (items[0].getX() > viewport.getRight()) {
					break;
				}

				currentPosition = adapter.getCursor().getPosition();
			}
		}

		items = adapter.getPointsAt(currentPosition);

		while (items != null) {
			GeoItem item = items[items.length - 1];

			// Groups are drawn until one ends left of the viewport; only each group's last bar is
			// tested.
			if ((item.getX() + barWidth >= viewport.getLeft())) {
				for (GeoItem bar : items) {
					barMap.put(bar, bar.getRecord());

					float x = bar.getX();

					// During the slide-in each bar's drawn x is eased from 0 toward its real x,
					// while barMap keeps the real position.
					if ((animationRange - elapsedTime) <= 0)
						stepPaused = true;

					if (!stepPaused)

						x = easeOut(elapsedTime, 0, bar.getX(),
								animationRange);

					drawBar(x, bar.getY(), barWidth,
							drawCanvas, bar.getColor(),
							(int) viewport.getBottom());
				}

				items = adapter.getNextPoints();

				// endPosition ends at the last group fetched, including the first one found off
				// screen.
				if (items != null)
					endPosition = adapter.getCursor().getPosition();
			} else
				items = null;
		}

		// The selection is drawn last so its rim lies over neighbouring bars.
		if (selectedBar != null)
			drawHighlight(selectedBar.getX(),
					selectedBar.getY(), barWidth, drawCanvas,
					selectedBar.getColor(), (int) viewport.getBottom());
	}

	/**
	 * Returns the live array, so changes by the caller affect the next draw.
	 */
	public float[] getInverseZoomAndMoveConversionMatrix() {
		return inverseZoomMoveMatrix;
	}

	public float[] getZoomAndMoveConversionMatrix() {
		return zoomMoveMatrix;
	}

	void initPaints() {
		barPaint = new Paint();
		barPaint.setColor(android.graphics.Color.GREEN);
		barPaint.setAlpha(200);
		barPaint.setAntiAlias(true);
		barPaint.setStyle(Paint.Style.FILL);

		barOutlinePaint = new Paint();
		barOutlinePaint.setColor(android.graphics.Color.GRAY);
		barOutlinePaint.setAlpha(200);
		barOutlinePaint.setAntiAlias(true);
		barOutlinePaint.setStyle(Paint.Style.STROKE);
		barOutlinePaint.setStrokeWidth(dpToPx(2));

		selectedPaint = new Paint();
		selectedPaint.setColor(android.graphics.Color.GRAY);
		selectedPaint.setAlpha(250);
		selectedPaint.setAntiAlias(true);
		selectedPaint.setStyle(Paint.Style.STROKE);
		selectedPaint.setStrokeWidth(dpToPx(10));

		axisPaint = new Paint();
		float textScale = dpToPx(1);
		axisPaint.setStrokeWidth(textScale);
		axisPaint.setColor(android.graphics.Color.BLACK);
		axisPaint.setAlpha(90);
		axisPaint.setTextSize(30);

		// Converted from dp to px once; setBarWidth later stores its argument unconverted.
		spacing = dpToPx(spacing);
		barWidth = dpToPx(barWidth);

		barMap = new LinkedHashMap<GeoItem, RecordEntity>();
		touchPoints = new Hashtable<Integer, GeoItem>();
	}

	public synchronized boolean isTouchAllowed() {
		return touchAllowed;
	}

	/**
	 * Down events add pointers, moves pinch and pan, and any up event ends the gesture and may
	 * select a bar.
	 */
	public void onTouch(MotionEvent event) {
		if (isTouchAllowed()) {
			switch (event.getAction() & android.view.MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN: {
				trackTouch(event);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				applyPinchZoom(event);
				break;
			}
			case MotionEvent.ACTION_UP: {
				handleRelease(event);
				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {
				handleRelease(event);
				break;
			}
			}
		}
	}

	/**
	 * Called on every frame, so any earlier viewport settings are overwritten; the adapter takes
	 * the bar width as its scale.
	 */
	public void setupViewport(int width, int height) {
		if (viewport == null)
			viewport = new DisplayBoundary();

		viewport.setLeft(0);
		viewport.setBottom(height);
		viewport.setTop(0);
		viewport.setRight(width);
		viewport.setScaleX(1f);
		viewport.setScaleY(1f);
		viewport.setOffsetX(0f);
		viewport.setOffsetY(0);

		adapter.setScale(barWidth);
		adapter.setDataBounds(viewport);
	}

	public void setBarWidth(float barWidth) {
		this.barWidth = barWidth;
	}

	public void setBpStatsGraphAdapter(BpGraphData adapter) {
		this.adapter = adapter;
	}

	/**
	 * Stores the caller's array itself, so later pinch updates change it in place.
	 */
	public void setInverseZoomAndMoveConversionMatrix(float[] matrix) {
		inverseZoomMoveMatrix = matrix;
	}

	public void setOnItemSelected(ItemSelectedListener listener) {
		selectionListener = listener;
	}

	public synchronized void setTouchAllowed(boolean touchAllowed) {
		this.touchAllowed = touchAllowed;
	}

	public void setZoomAndMoveConversionMatrix(float[] matrix) {
		zoomMoveMatrix = matrix;
	}
}
