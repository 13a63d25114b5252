/*
 * Draws one filled shape centred in its padded area: a circle, a regular polygon of 3 to 8 sides
 * turned by a rotation angle, or, for types 7 and 8, a path built from arcs. shapeType selects the
 * shape; updateSides turns it into a side count, and onDraw branches first on that count and then
 * on the type. Colours, width, rotation and padding come from XML once in the constructor.
 * onMeasure takes the spec size for AT_MOST or EXACTLY and 500 px otherwise.
 */
package com.obdarix.healthlete.raldetra.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import res.Styleable;

public class ShapeView extends View {
    /**
     * Two lies outside 3 to 8, so onDraw takes the circle or arc branch until updateSides sets a
     * count.
     */
    private int sides = 2;
    private int strokeColor = 0xFF000000;
    private int strokeWidth = 0;
    private int fillColor = 0xFFFFFFFF;
    /**
     * Degrees applied to the canvas before a polygon is drawn; -90 turns the first vertex, built
     * at +x, to point up.
     */
    private float rotation = -90.0f;
    private boolean drawBorder = false;

    private Paint strokePaint;
    private Paint fillPaint;
    private Paint borderPaint;
    private Path shapePath;
    private float scale =  1.0f;

	/**
	 * onDraw reads these copies taken from XML, not the View's own padding getters, so padding set
	 * later at runtime does not move the shape.
	 */
	private int paddingLeft = 0;
	private int paddingRight = 0;
	private int paddingTop = 0;
	private int paddingBottom = 0;
    private int shapeType = 0;

    public ShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The type is fixed at 0 before readAttributes so its updateSides call leaves sides at 2.
        this.shapeType = 0;
        readAttributes(attrs);
    }

    /**
     * Attributes are read by index from Styleable.Polygon. Paints are built once here, so later
     * field changes do not reach them. A width of 0 gives strokePaint a hairline, and
     * borderPaint exists only when a border is requested.
     */
    private void readAttributes(AttributeSet attrs){
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, Styleable.Polygon);

        // Attributes are read by position in Styleable.Polygon; any the layout leaves out keep the
        // field defaults above.
        strokeColor = attributes.getColor(7, strokeColor);
        strokeWidth = attributes.getInt(8, strokeWidth);
        fillColor = attributes.getColor(1, fillColor);
        rotation = attributes.getFloat(6, rotation);
        drawBorder = attributes.getBoolean(3, drawBorder);

		TypedArray paddingArray = getContext().obtainStyledAttributes(attrs, new int[]{
				android.R.attr.paddingLeft,
				android.R.attr.paddingTop,
				android.R.attr.paddingBottom,
				android.R.attr.paddingRight
		});

		// hasValue is checked first, so the -1 fallback is never used and a missing padding stays
		// 0.
		paddingLeft = paddingArray.hasValue(0) ? paddingArray.getDimensionPixelOffset(0, -1) : paddingLeft;
		paddingTop = paddingArray.hasValue(1) ? paddingArray.getDimensionPixelOffset(1, -1) : paddingTop;
		paddingBottom = paddingArray.hasValue(2) ? paddingArray.getDimensionPixelOffset(2, -1) : paddingBottom;
		paddingRight = paddingArray.hasValue(3) ? paddingArray.getDimensionPixelOffset(3, -1) : paddingRight;

		attributes.recycle();
		paddingArray.recycle();

        fillPaint = new Paint();
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);

        // A negative width leaves strokePaint null; of the shapes, only type 7 strokes with it.
        if(strokeWidth >= 0){
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setStyle(Paint.Style.STROKE);
        }

        if(drawBorder){
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(0xFF000000);
            borderPaint.setStrokeWidth(1);
            borderPaint.setStyle(Paint.Style.STROKE);
        }

        shapePath = new Path();
        shapePath.setFillType(Path.FillType.WINDING);

        if(scale < 0 || scale > 100){
            scale = 1;
        }
        // shapeType is still 0 at this point, so sides stays 2. setShapeType does not call this,
        // so callers must call it after setting a type.
        updateSides();
    }
    /**
     * UNSPECIFIED yields 500 px; AT_MOST takes the whole limit rather than a content size.
     * measureWidth follows the same rule.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result = 500;
        if (specMode == MeasureSpec.AT_MOST){
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY){
            result = specSize;
        }

        return result;
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result = 500;
        if (specMode == MeasureSpec.AT_MOST){
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY){
            result = specSize;
        }

        return result;
    }
	public void updateSides() {
		// Types 1 to 6 give 3 to 8 sides, 9 gives a square, and 10 gives a square while
		// overwriting the XML rotation with 90. Types 0, 7, 8 and any other code leave sides as
		// they were.
		switch (shapeType) {
		case 0:
			break;
		case 1:
			sides = 3;
			break;
		case 2:
			sides = 4;
			break;
		case 3:
			sides = 5;
			break;
		case 4:
			sides = 6;
			break;
		case 5:
			sides = 7;
			break;
		case 6:
			sides = 8;
			break;
		case 9:
			sides = 4;
			break;
		case 10:
			sides = 4;
			rotation = 90.0f;
			break;

		}
	}

    public int getShapeType() {
        return shapeType;
    }

    @Override
    protected void onDraw(Canvas canvas){
        int right = getMeasuredWidth();
        int bottom = getMeasuredHeight();

        // Example: width 300 with padding 10 on each side gives cx = 10 + 280 / 2 = 150; size is
        // the smaller half-extent, so the shape fits both ways.
        int cy = paddingTop + (bottom - paddingTop - paddingBottom)/2;
        int cx = paddingLeft + (right - paddingLeft - paddingRight)/2;
        int size = Math.min(cx - paddingLeft, cy - paddingTop);

        // The path is reused between frames, so it is cleared before being rebuilt.
        shapePath.reset();

        // Angle between neighbouring vertices; 5 sides gives 2pi/5, or 72 degrees.
        float angle = (float) (2 * Math.PI) / sides;

        if(sides < 3 || sides > 8){

			if(shapeType == 0){
				canvas.drawCircle(cx, cy, size, fillPaint);
			} else if (shapeType == 7){
				// left semi circle

				int semiWidth = (bottom - paddingTop - paddingBottom);
				// The padded height is used as the diameter; sweeping 180 degrees from 90 traces
				// the left half circle, then a line runs along the top edge toward the right
				// padding.
				RectF oval = new RectF(paddingLeft, paddingTop, semiWidth + paddingLeft, paddingTop + semiWidth);
				shapePath.addArc(oval, 90, 180);
				shapePath.lineTo(right - semiWidth/2 - paddingRight, paddingTop);
				canvas.drawPath(shapePath, strokePaint);

				canvas.translate(right, bottom);
				canvas.rotate(180);

			} else if(shapeType == 8){
				// Full circle whose diameter is the padded height, placed against the left padding
				// and filled.
				RectF oval = new RectF(paddingLeft, paddingTop, (bottom - paddingTop - paddingBottom) + paddingLeft, (bottom - paddingTop - paddingBottom) + paddingTop);
				shapePath.addArc(oval, 0, 360);
				shapePath.close();
				canvas.drawPath(shapePath, fillPaint);
			}
            
        } else {
            // The polygon is built around the origin with its first vertex at (size, 0) and the
            // rest at multiples of angle; the canvas is moved to the centre only when drawing.
            shapePath.moveTo(size, 0);

            for(int i = 1; i < sides; i++){
                shapePath.lineTo((float)(size * Math.cos(angle * i)), (float)(size * Math.sin(angle * i)));
            }

            shapePath.close();

            // save and restore keep the translate and rotate from reaching super.onDraw.
            canvas.save();
            canvas.translate(cx, cy);
            canvas.rotate(rotation);
            
            canvas.drawPath(shapePath, fillPaint);
            canvas.restore();

        }

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Only stores the type; there is no invalidate call, so nothing redraws until the view is
     * invalidated elsewhere.
     */
    public void setShapeType(int shapeType){
        this.shapeType = shapeType;
    }
}
