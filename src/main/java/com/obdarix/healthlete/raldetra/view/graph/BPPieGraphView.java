/*
 * Draws a pie of the TaggedItemIndex slices with a draggable knob that reports the percentage of
 * the slice under it. Each draw sizes the view, paints the background ring and then the slices,
 * which widen 7 degrees per frame through invalidate() until the sweep reaches 361. The slice pass
 * also writes each slice's start and end angles and, until the knob has been dragged, puts the
 * knob in the last fully drawn slice. A drag needs onPointerPressed near the knob first, then
 * onPointerMoved, which looks up the slice by those stored angles and updates the label,
 * percentage and listener. onPointerReleased ends the drag.
 */
package com.obdarix.healthlete.raldetra.view.graph;

import app.analytics.TaggedItem;
import app.analytics.TaggedItemIndex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.SurfaceView;

import chart.ChartPoint;

import app.bloodpressure.OnSelectionListener;

import java.text.NumberFormat;

public class BPPieGraphView extends SurfaceView
{

	/**
	 * Told the knob angle and the slice percentage on every drag step.
	 */
	OnSelectionListener selectionListener;
    Paint ringPaint;
	Paint knobPaint;
    Paint labelPaint;
	private TaggedItemIndex pieData;
	/**
	 * Kept from the latest draw() so that the helper methods and onPointerMoved-driven redraws
	 * paint on it.
	 */
	private Canvas canvas;
	/**
	 * Knob centre in view pixels; null until the first slice pass, which always sets it.
	 */
	private ChartPoint knobPoint = null;
	/**
	 * Non-null only while a drag is in progress, from a press near the knob until release.
	 */
	private ChartPoint touchPoint = null;
    boolean drawKnob = false;
    boolean animating = true;
    /**
     * Angle in degrees reached by the slice animation; 361 marks it finished.
     */
    float sweepAngle = 0.0f;
	private float padding = 10;
    /**
     * Knob angle in degrees, measured from the +x axis and clockwise, since y grows downward on
     * the canvas.
     */
    Float finalKnobAngle = 0.0f;
    Float finalKnobPercentage = 0.0f;
    int size = 0;
    int centerX = 0;
    int centerY = 0;
    float textSize = 20.0f;
    String label = " ";
    /**
     * Once true, redraws no longer move the knob back to the last drawn slice.
     */
    boolean knobMoved = false;

	public BPPieGraphView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		// Without this the view skips draw(), so nothing would be painted.
		setWillNotDraw(false);
		initFromAttributes(attrs);		
	}
	/**
	 * Draw the pie slices base on weight values
	 */
	private void drawPieSlices() 
	{
	    // Each animated frame widens the sweep by 7 degrees, so a full circle takes about 52
	    // frames. When not animating it jumps straight to the finished value.
	    if (animating)
	        this.sweepAngle += 7.0f;
	    else
            this.sweepAngle = 2*180.0f + 1.0f;
	    int totalWeight = 0;

        for (TaggedItem pieSlice : this.pieData.getItems())
		{
			pieSlice.getWeight();
			totalWeight += pieSlice.getValue();
		}
	    // Slices are laid out from 1 degree, so the last one ends at 361.
	    float top = (float) 1.0;
		
		for (TaggedItem pieSlice : this.pieData.getItems()) 
		{
			float arcLength = 0.0f;

			if (totalWeight > 0)
			{
				float base = (float) pieSlice.getValue();
				float divisor = (float) totalWeight;
				// The slice's percentage is kept in its percent field. Values 3 and 1 give 75
				// and 25, with arcs of 270 and 90 degrees.
				pieSlice.setPercent((float) 100.0*(pieSlice.getValue()/divisor));
				arcLength = 360.0f * (base / divisor);
			}	
			else
			{
				pieSlice.setPercent(0.0f);
			}				
			
		    RectF rectf = new RectF();
		    
		    // Square bounds of side size - padding centred on the view; e.g. size 400 and padding
		    // 20 give a 380 px square.
		    rectf.set(this.centerX - (this.size-this.padding)/2, this.centerY - (this.size-this.padding)/2, this.centerX + (this.size-this.padding)/2, this.centerY + (this.size-this.padding)/2);
			
			Paint paint = new Paint();
			paint.setColor(pieSlice.getColor());
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);

            // Slices that start past the sweep are skipped. The one the sweep is inside is cut at
            // the sweep. With arcs of 270 and 90 and a sweep of 280, the first is drawn whole (1
            // to 271) and the second from 271 for 9 degrees.
            if (top < this.sweepAngle)
            {
                if ((top + arcLength) < this.sweepAngle)
                {
                    canvas.drawArc(rectf, top, arcLength, true, paint);

                    // Place the knob in the middle of the last fully drawn slice
                    if (!this.knobMoved)
                    {
                        this.finalKnobAngle = (arcLength/2.0f) + top;
                        this.finalKnobPercentage = pieSlice.getPercent();
                        this.label = this.finalKnobPercentage.toString() + "%";

                        double angle = Math.toRadians((double) this.finalKnobAngle);
                        // The knob sits on a circle of radius ((size - padding) - size/2) / 1.5;
                        // size 400 and padding 20 give (380 - 200) / 1.5 = 120 px.
                        int px = (int) (centerX + (float) ((this.size - this.padding) - (this.size / 2)) / 1.5f * Math.cos(angle));
                        int py = (int) (centerY + (float) ((this.size - this.padding) - (this.size / 2)) / 1.5f * Math.sin(angle));

                        if (this.knobPoint == null)
                            this.knobPoint = new ChartPoint();
                        this.knobPoint.set(px, py, (float) 0.0);
                    }
                }
                else
                    canvas.drawArc(rectf, top, this.sweepAngle - top, true, paint);
            }
	        // These angles are what onPointerMoved and setPercentage search to find the slice
	        // under the knob.
	        pieSlice.setStartAngle(top);
            top += arcLength;
            pieSlice.setEndAngle(top);

            Float bucketPercent = pieSlice.getPercent();
		}
		
		// With no slices drawn yet, the knob is placed straight above the centre on the knob
		// circle.
		if (this.knobPoint == null)
		{
            this.knobPoint = new ChartPoint();
			this.knobPoint.set(centerX, (centerY-(float)(((this.size-this.padding)-(this.size/2))/1.5f)), (float) 1.0);
		}
		
		//inset the pie drawing
		canvas.drawCircle(centerX, centerY, (float) (((float)(this.size-this.padding)-(float)(this.size/2))/1.5f), knobPaint);
		
		//drawing label
		if ((this.drawKnob))
		    drawKnobLabel(this.finalKnobAngle, this.finalKnobPercentage);

        // invalidate() asks for another frame until the sweep reaches 361. The last frame adds the
        // grey outline on the knob circle.
        if (this.sweepAngle < 2*180.0f + 1.0f)
		    this.invalidate();
		else
	        canvas.drawCircle(centerX, centerY, (float) (((float)(size-this.padding)-(float)(size/2))/1.5f), ringPaint);	        			
	}

    private void drawBackground() {

        // Set on each draw, so the first frame's slices use the 10 px default only if
        // drawPieSlices ran before this; here padding is always 10 dp before the slices.
        this.padding = dpToPx(10);

        // Faint ring at radius (size - padding) / 2, the outer edge of the pie.
        this.canvas.drawCircle(centerX, centerY, (this.size-this.padding)/2, ringPaint);

    }

    /**
     * A density of 2 turns 10 dp into 20 px.
     */
    private float dpToPx(float dp)
    {
        Resources resources = this.getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * metrics.density;
        return px;
    }

    /**
     * ringPaint is a translucent black 10 dp stroke, knobPaint a solid white fill, and labelPaint
     * a translucent black fill used for the text.
     */
    private void initPaints()
    {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(dpToPx(10));
        paint.setAntiAlias(true);
        paint.setAlpha(30);
        paint.setStyle(Paint.Style.STROKE);

        this.ringPaint = paint;

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        this.knobPaint = paint;

        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(dpToPx(5));
        paint.setAntiAlias(true);
        paint.setAlpha(150);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(this.textSize);

        this.labelPaint = paint;

    }

	/**
	 * The pie fits the shorter side and is centred; a 1080 x 600 view gives size 600 and centre
	 * (540, 300).
	 */
	public void updateSize(int width, int height) 
	{


        if (height > width)
            this.size = width;
        else
            this.size = height;

        this.centerX = (width / 2);
        this.centerY = (height / 2);

    }

    /**
     * Draws the knob as a 20 px white disc with a grey outline at inputAngle on the knob circle.
     * It also moves knobPoint there so presses are tested against the drawn knob, and writes the
     * percentage in the middle.
     */
    public void drawKnobLabel(Float inputAngle, Float percentage)
    {


        NumberFormat formatter = NumberFormat.getInstance();
        // 33.3333 is shown as 33.33% in the default locale's number style.
        formatter.setMaximumFractionDigits(2);
        this.label = formatter.format(percentage) + "%";

        double angle = Math.toRadians((double) inputAngle);
        double knobX = (double) (centerX + (float) ((this.size - this.padding) - (this.size / 2)) / 1.5f * Math.cos(angle));
        double knobY = (double) (centerY + (float) ((this.size - this.padding) - (this.size / 2)) / 1.5f * Math.sin(angle));

        int px = (int) knobX;
        int py = (int) knobY;

        this.canvas.drawCircle(px, py, 20, this.knobPaint);
        this.canvas.drawCircle(px, py, 20, this.ringPaint);

        if (this.knobPoint == null)
            this.knobPoint = new ChartPoint();
        this.knobPoint.set(px, py, (float) 0.0);

        // The text size is half the knob-circle radius; a 120 px radius gives 60 px text.
        this.labelPaint.setTextSize((float) ((this.size - this.padding) - (this.size / 2)) / 3.0f);

        String labelString = this.label;
        Rect bounds = new Rect();
        this.labelPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        this.labelPaint.getTextBounds(labelString, 0, labelString.length(), bounds);
        // The text is centred on the pie centre using its measured bounds.
        this.canvas.drawText(labelString, this.centerX - bounds.width() / 2, this.centerY + bounds.height() / 2, this.labelPaint);

    }

	@Override
	public void draw(Canvas canvas) 
	{		
		super.draw(canvas);
		// Size, background and slices are redone on every frame, so a resize or new data takes
		// effect on the next draw.
		this.canvas = canvas;
		updateSize(getWidth(), getHeight());
        drawBackground();

		if (this.pieData != null)
			drawPieSlices(); 		
	}

	void initFromAttributes(AttributeSet attrs)
	{
		initPaints();
		TypedValue typedValue = new TypedValue();				
	}
	
	/**
	 * Moves the knob to the touch direction on the knob circle and selects the slice under it; it
	 * does nothing unless a press near the knob started a drag.
	 */
	public void onPointerMoved(float x, float y, Integer pointerId)
	{
		if (this.touchPoint == null)
		{
			return;
		}
	    this.knobMoved = true;
		
		this.touchPoint.set(x, y, (float) 0.0);
		
		// dy holds the vertical offset and dx the horizontal one.
		double dy = (touchPoint.getY() - centerY);
		double dx = (touchPoint.getX() - centerX);
		double hyp = Math.sqrt(Math.pow(dy, (double) 2.00) + Math.pow(dx, (double) 2.00));
		// acos gives the angle whose cosine is dx/hyp and asin the one whose sine is dy/hyp.
		// Putting them back through cos and sin yields the touch direction scaled to the knob
		// radius, so the knob stays on its circle wherever the finger is.
		double yr = Math.asin((touchPoint.getY() - centerY)/hyp);
		double xr = Math.acos((touchPoint.getX() - centerX)/hyp);

		// Project the touch direction onto the knob's circle
		int px = (int) (centerX + (float) ((this.size - this.padding) - (this.size / 2)) / 1.5f * Math.cos(xr));
		int py = (int) (centerY + (float) ((this.size - this.padding) - (this.size / 2)) / 1.5f * Math.sin(yr));
		
		this.knobPoint.set(px, py, (float) 0.0);
		        
		double knobDy = knobPoint.getY() - centerY;
		double knobDx = knobPoint.getX() - centerX;
		
		// atan2 returns -180 to 180; a knob straight above the centre gives -90.
		double knobAngle = Math.toDegrees(Math.atan2(knobDy, knobDx));
		
		// The stored angle may be negative; only the lookup copy below is moved into 0 to 360, so
		// -90 becomes 270.
		this.finalKnobAngle = (float) knobAngle;
		if (knobAngle < 0.0)
		    knobAngle = knobAngle + 360.0;

        for (TaggedItem pieSlice : this.pieData.getItems())
        {
            // Start is inclusive and end exclusive, so a boundary angle belongs to the later
            // slice. An angle below 1 degree matches no slice and leaves the label as it was.
            if ((pieSlice.getStartAngle() <= knobAngle) && (pieSlice.getEndAngle() > knobAngle))
            {
                // The cast truncates, so 74.9 shows as 74%.
                this.label = Integer.valueOf((int) pieSlice.getPercent()).toString() + "%";
                this.finalKnobPercentage = pieSlice.getPercent();
                break;
            }
        }

        if (this.selectionListener != null)
            this.selectionListener.onSelected(this.finalKnobAngle, this.finalKnobPercentage);
	}
	
	/**
	 * Ends the drag, so later moves are ignored until another press near the knob.
	 */
	public void onPointerReleased(float x, float y, Integer pointerId)
	{
		if (this.touchPoint != null)
        {
            this.touchPoint = null;
        }
	}



    public Float getFinalKnobAngle()
    {
        return this.finalKnobAngle;
    }

    public Float getFinalKnobPercentage()
    {
        return this.finalKnobPercentage;
    }

    public OnSelectionListener getOnSelectionListener()
    {
        return this.selectionListener;
    }

	public void onPointerPressed(float x, float y, Integer pointerId)
	{

		// A press within 60 px of the knob starts a drag, and the drag starts from the knob's
		// position.
		// Before the first slice is drawn there is no knob to press.
		if (this.knobPoint == null)
			return;
		double closeness = this.knobPoint.distanceTo(x, y, (float) 0.0);
		
		if (closeness < 60.0)
		{
			this.touchPoint = new ChartPoint();
			// The drag starts with z of 1; onPointerMoved resets z to 0.
			this.touchPoint.set(this.knobPoint.getX(), this.knobPoint.getY(), (float) 1.0);

		}		
	}

    public void setDrawKnob(boolean drawKnobFlag)
    {
        this.drawKnob = drawKnobFlag;
    }

    /**
     * Also recomputes the percentage and label from the stored slice angles and requests a redraw.
     */
    public void setFinalKnobAngle(Float finalKnobAngle)
    {
        this.finalKnobAngle = finalKnobAngle;
        setPercentage((float) this.finalKnobAngle);
    }

    public void setFinalKnobPercentage(Float knobPercent)
    {
        this.finalKnobPercentage = knobPercent;
    }

    public void setKnobMoved(boolean knobMovedFlag)
    {
        this.knobMoved = knobMovedFlag;
    }

	public void setOnSelectionListener(OnSelectionListener listener)
	{
        this.selectionListener = listener;
	}

    /**
     * Negative angles are wrapped once, so -90 maps to 270 for the same slice lookup that
     * onPointerMoved uses. The slice angles come from the latest draw, so before the first draw no
     * slice matches.
     */
    public void setPercentage(float degree)
    {
        if (degree < 0.0)
            degree = degree + (float) 360.0;

        if (this.pieData != null)
        {
            for (TaggedItem pieSlice : this.pieData.getItems())
            {
                if ((pieSlice.getStartAngle() <= degree) && (pieSlice.getEndAngle() > degree))
                {
                    this.label = Integer.valueOf((int) pieSlice.getPercent()).toString() + "%";
                    this.finalKnobPercentage = pieSlice.getPercent();
                    break;
                }
            }

            this.invalidate();
        }
    }

	/**
	 * Triggers a redraw, which lays out the slices and writes their angles.
	 */
	public void setPieData(TaggedItemIndex pieData)
    {
		this.pieData = pieData;
		invalidate();
	}	
	

}
