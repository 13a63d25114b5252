/*
 * Draws a clock-style time picker: two concentric rings with tick marks, an hour knob and a minute
 * knob riding the rings, and a time label with an AM/PM button. Each draw recomputes the centre,
 * seeds unset time from the current clock, then draws rings, ticks, knobs and text; drawing a knob
 * also plays a tick when its value changed since the previous frame. Touch input comes from
 * outside through three calls: pressHandle claims a knob or the button for a pointer id,
 * moveHandle snaps the claimed knob onto its ring and recomputes hours and minutes from both knob
 * positions, and releaseHandle frees the knob or toggles AM/PM. pressHandle depends on a prior
 * draw, since the knob and button points are created while drawing.
 */
package com.obdarix.healthlete.raldetra.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.obdarix.healthlete.raldetra.R;

import chart.ChartPoint;

import java.util.Calendar;

public class DialView extends SurfaceView {
	private Paint outerPaint;
	private Paint innerPaint;
	private Paint knobFillPaint;
	private Paint knobStrokePaint;
	private Paint handlePaint;
	private Paint labelPaint;
	private Paint hourTextPaint;
	private Paint minuteTextPaint;

	private int outerColor;
	private int innerColor;
	private int knobStrokeColor;
	private int knobFillColor;
	private int hourTextColor;
	private int minuteTextColor;
	private int labelTextColor;
	private int handleColor;

	private float outerStrokeWidth;
	private float innerStrokeWidth;
	private float hourHandLength;
	private float minuteHandLength;
	private float hourKnobRadius;
	private float minuteKnobRadius;
	private float hourTextSize;
	private float minuteTextSize;
	private float labelTextSize;
	private float handleTextSize;
	private float hourTextX;
	private float hourTextY;
	private float amPmTextX;
	private float amPmTextY;

	/**
	 * -1 marks a value as unset; refreshTime fills it from the current time on the next draw.
	 */
	public Integer minutes =  Integer.valueOf(-1);
	public Integer hours = Integer.valueOf(-1);
	/**
	 * Values seen at the previous draw; they stay -1 until the first draw, so the first frame
	 * plays no tick.
	 */
	public Integer previousHours = Integer.valueOf(-1);
	public Integer previousMinutes = Integer.valueOf(-1);
	public Integer amPmIndicator =  Integer.valueOf(-1);

	/**
	 * Starts non-empty, so refreshTime never formats it and "H:M" shows until updateTimeFromHands
	 * rewrites it. amPmText starts empty so the first refresh reads AM/PM from the clock.
	 */
	public String timeText = "H:M";
	public String amPmText = "";

	private float centerX;
	private float centerY;
	private float topMargin;

	/**
	 * Created lazily during drawing; pressHandle measures touch distance to these points.
	 */
	private ChartPoint hourHandle = null;
	private ChartPoint minuteHandle = null;
	private ChartPoint amPmHandle = null;
	private ChartPoint pressedAmPmHandle = null;

	/**
	 * -1 means no pointer owns that control.
	 */
	private int hourPointerId = -1;
	private int minutePointerId = -1;
	private int amPmPointerId = -1;

	/**
	 * pressHandle points these at hourHandle and minuteHandle themselves, so moveHandle's set
	 * calls move the drawn knobs.
	 */
	private ChartPoint draggedHourHandle = null;
	private ChartPoint draggedMinuteHandle = null;

	private SoundPool soundPool;
	/**
	 * Scaled by 0.1 into SoundPool volume; the default 5 plays at 0.5.
	 */
	private int volume = 5;
	private int tickSoundId;

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public DialView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder();

		// One stream at a time on the notification stream; the tick is loaded once and replayed by
		// id.
		soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
		tickSoundId = soundPool.load(context, R.raw.tick, 1);

		// Attributes must be read before initPaints, which builds the paints from them.
		readAttributes(context, attrs);
		initPaints();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The view is done with once off its window (its screen inflates a new one), so the
		// tick's native audio is released here.
		soundPool.release();
	}

	private void updateCenter() {
		// Puts the top of the minute ring, the larger one with the default lengths, at topMargin.
		// Example: topMargin 100 and minuteHandLength 150 give centerY 250.
		centerX = getWidth() / 2f;
		centerY = topMargin + minuteHandLength;
	}

	private void drawTimeText(Canvas canvas) {
		Rect hourBounds = new Rect();
		hourTextPaint.getTextBounds(timeText, 0, timeText.length(), hourBounds);
		Rect amPmBounds = new Rect();
		minuteTextPaint.getTextBounds(amPmText, 0, amPmText.length(), amPmBounds);
		float hOffset = dpToPx(20);

		// The label and the AM/PM text are shifted left by half the AM/PM width so the pair sits
		// near the centre. Example: centerX 540, label width 200, AM/PM width 60, 20dp at density
		// 2 = 40 px: hourTextX = 540 - 100 - 30 = 410 and amPmTextX = 540 + 100 - 30 + 40 = 610.
		hourTextX = centerX - hourBounds.width() / 2 - amPmBounds.width() / 2;
		hourTextY = centerY + amPmBounds.height();
		canvas.drawText(timeText, hourTextX, hourTextY, hourTextPaint);

		amPmTextX = (int)(centerX + hourBounds.width() / 2 - amPmBounds.width() / 2 + hOffset);
		amPmTextY = (int) (centerY + amPmBounds.height() - 20);

		RectF buttonRect = new RectF();

		// The rounded background is padded 10 px around the AM/PM text and drawn only when there
		// is text.
		if (!amPmText.equals("")) {
			buttonRect.set(amPmTextX - 10, amPmTextY - amPmBounds.height() - 10, amPmTextX + amPmBounds.width() + 10, amPmTextY + 10);
			canvas.drawRoundRect(buttonRect, 2, 2, knobFillPaint);
		}
		canvas.drawText(amPmText, amPmTextX, amPmTextY, minuteTextPaint);

		// The button's touch point is the text's left baseline position, recorded each frame for
		// pressHandle.
		if (amPmHandle == null)
			amPmHandle = new ChartPoint();
		amPmHandle.set(amPmTextX, amPmTextY, 0);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		// Recycled in finally so the TypedArray is returned even if a lookup throws.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DialView, 0, 0);
		try {
			// Defaults are in pixels and apply only when the layout leaves an attribute out.
			hourHandLength = a.getDimension(R.styleable.DialView_dial_hourHandLength, 120);
			minuteHandLength = a.getDimension(R.styleable.DialView_dial_minuteHandLength, 150);
			outerStrokeWidth = a.getDimension(R.styleable.DialView_dial_outerStrokeWidth, 150);
			innerStrokeWidth = a.getDimension(R.styleable.DialView_dial_innerStrokeWidth, 150);
			hourKnobRadius = a.getDimension(R.styleable.DialView_dial_hourKnobRadius, 150);
			minuteKnobRadius = a.getDimension(R.styleable.DialView_dial_minuteKnobRadius, 150);
			hourTextSize = a.getDimension(R.styleable.DialView_dial_hourTextSize, 150);
			minuteTextSize = a.getDimension(R.styleable.DialView_dial_minuteTextSize, 150);
			labelTextSize = a.getDimension(R.styleable.DialView_dial_labelTextSize, 20);
			handleTextSize = a.getDimension(R.styleable.DialView_dial_handleTextSize, 150);
			topMargin = a.getDimension(R.styleable.DialView_dial_topMargin, 100);
			outerColor = a.getColor(R.styleable.DialView_dial_outerColor, 0xffff8000);
			innerColor = a.getColor(R.styleable.DialView_dial_innerColor, 0xffff8000);
			knobFillColor = a.getColor(R.styleable.DialView_dial_knobFillColor, 0xff000000);
			handleColor = a.getColor(R.styleable.DialView_dial_handleColor, 0xffffffff);
			knobStrokeColor = a.getColor(R.styleable.DialView_dial_knobStrokeColor, 0xffffffff);
			hourTextColor = a.getColor(R.styleable.DialView_dial_hourTextColor, 0xff111111);
			minuteTextColor = a.getColor(R.styleable.DialView_dial_minuteTextColor, 0xffffffff);
			labelTextColor = a.getColor(R.styleable.DialView_dial_labelTextColor, 0xffaaaaaa);
		} finally {
			a.recycle();
		}
	}

	private void initPaints() {
		outerPaint = new Paint();
		outerPaint.setStyle(Paint.Style.STROKE);
		outerPaint.setStrokeWidth(outerStrokeWidth);
		outerPaint.setColor(outerColor);
		outerPaint.setAntiAlias(true);

		innerPaint = new Paint();
		innerPaint.setStyle(Paint.Style.STROKE);
		innerPaint.setStrokeWidth(innerStrokeWidth);
		innerPaint.setColor(innerColor);
		innerPaint.setAntiAlias(true);

		knobFillPaint = new Paint();
		knobFillPaint.setStyle(Paint.Style.FILL);

		knobFillPaint.setColor(knobFillColor);
		// Alpha is set after the colour because setColor also replaces alpha; 150 of 255 leaves
		// the knobs partly see-through.
		knobFillPaint.setShadowLayer(3, -3, -3, Color.BLACK);
		knobFillPaint.setAlpha(150);

		knobStrokePaint = new Paint();
		knobStrokePaint.setStyle(Paint.Style.STROKE);
		knobStrokePaint.setColor(knobStrokeColor);
		knobStrokePaint.setStrokeWidth(5);
		knobStrokePaint.setAntiAlias(true);

		handlePaint = new Paint();
		handlePaint.setColor(handleColor);
		handlePaint.setTextSize(handleTextSize);

		labelPaint = new Paint();
		labelPaint.setColor(labelTextColor);
		labelPaint.setTextSize(labelTextSize);
		labelPaint.setAntiAlias(true);
		labelPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

		hourTextPaint = new Paint();
		hourTextPaint.setColor(hourTextColor);
		hourTextPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
		hourTextPaint.setTextSize(hourTextSize);
		hourTextPaint.setAntiAlias(true);

		minuteTextPaint = new Paint();
		minuteTextPaint.setColor(minuteTextColor);
		minuteTextPaint.setAntiAlias(true);
		minuteTextPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
		minuteTextPaint.setTextSize(minuteTextSize);
		minuteTextPaint.setAntiAlias(true);
	}

	private float dpToPx(float dp) {
		// Example: 20dp at density 2 gives 40 px.
		float density = getContext().getResources().getDisplayMetrics().density;
		return dp * density;
	}

	private void refreshTime(int interval) {
		// Calendar.HOUR is 0 to 11, so the seeded hour follows the same range as
		// updateTimeFromHands.
		if (this.hours == -1)
			this.hours = Calendar.getInstance().get(Calendar.HOUR);
		if (this.minutes == -1)
			this.minutes = Calendar.getInstance().get(Calendar.MINUTE);

		hourTextPaint.setColor(hourTextColor);
		if (timeText.equals("")) {
			timeText = String.format("%d:%02d", hours, minutes);
		}

		// The clock is consulted only while amPmText is still empty, which is the first draw;
		// after that the value toggled in releaseHandle persists.
		if (amPmText.equals(""))
			amPmIndicator = Calendar.getInstance().get(Calendar.AM_PM);

		amPmText = amPmIndicator == Calendar.AM ? "AM" : "PM";
	}

	public void drawDialCircles(Canvas canvas) {
		// The minute ring uses innerPaint at minuteHandLength and the hour ring uses outerPaint at
		// hourHandLength, the same radii the knobs sit on.
		canvas.drawCircle(centerX, centerY, minuteHandLength, innerPaint);
		canvas.drawCircle(centerX, centerY, hourHandLength, outerPaint);
	}

	public void drawHourHandle(Canvas canvas) {
		// The knob is placed from the time only on first draw; later frames keep the position
		// moveHandle set.
		if (hourHandle == null) {
			hourHandle = new ChartPoint();
			positionHourHand();
		}

		canvas.drawCircle(hourHandle.getX(), hourHandle.getY(), hourKnobRadius, knobFillPaint);
		// The letter is offset by about half the knob radius so it sits near the knob's centre.
		canvas.drawText("H", hourHandle.getX() - (hourKnobRadius / 2 - 1), hourHandle.getY() + (hourKnobRadius / 2 - 1), handlePaint);
		canvas.drawCircle(hourHandle.getX(), hourHandle.getY(), hourKnobRadius, knobStrokePaint);

		// Plays a tick only when the hour differs from the last frame. Example: volume 5 gives v
		// 0.5; since v is not above 6, the left channel gets 0.1 and the right 0.5.
		if(previousHours > -1 && previousHours < 13 && previousHours != hours) {
			float v = volume * 0.1f;
			float rightVolume = (v > 6) ? 0.1f : v;
			float leftVolume = (v > 6) ? v : 0.1f;

			soundPool.play(tickSoundId, leftVolume, rightVolume, 1, 0, 1f);
		}
		previousHours = hours;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// The centre is updated first because every ring, tick and knob position is computed from
		// it; the text is drawn last so it sits on top.
		updateCenter();
		refreshTime(1);
		drawDialCircles(canvas);
		drawHourTicks(canvas);
		drawMinuteTicks(canvas);
		drawHourHandle(canvas);
		drawMinuteHandle(canvas);
		drawTimeText(canvas);
	}

	public void drawHourTicks(Canvas canvas) {
		// Twelve ticks every 30 degrees, measured clockwise from 12 o'clock: sin gives x and minus
		// cos gives y because screen y grows downward. Each tick runs 25 px inward from the hour
		// ring.
		for (int i = 0; i < 360; i+=30) {
			Paint tickPaint = new Paint();

			tickPaint.setColor(outerColor);
			tickPaint.setStrokeWidth(10);

			int sX = (int) (centerX + hourHandLength * Math.sin(Math.toRadians(i)));
			int sY = (int) (centerY - hourHandLength * Math.cos(Math.toRadians(i)));
			int eX = (int) (centerX + (hourHandLength - 25) * Math.sin(Math.toRadians(i)));
			int eY = (int) (centerY - (hourHandLength - 25) * Math.cos(Math.toRadians(i)));

			canvas.drawLine(sX, sY, eX, eY, tickPaint);
		}
	}

	public void drawMinuteHandle(Canvas canvas) {
		if (minuteHandle == null) {
			minuteHandle = new ChartPoint();
			positionMinuteHand();
		}

		canvas.drawCircle(minuteHandle.getX(), minuteHandle.getY(), minuteKnobRadius, knobFillPaint);
		canvas.drawText("M", minuteHandle.getX() - (minuteKnobRadius / 2 - 1), minuteHandle.getY() + (minuteKnobRadius / 2 - 1), handlePaint);
		canvas.drawCircle(minuteHandle.getX(), minuteHandle.getY(), minuteKnobRadius, knobStrokePaint);

		// Same tick rule as the hour knob, but played at equal volume on both channels.
		if(previousMinutes > -1 && previousMinutes < 61 && previousMinutes != minutes) {
			float v = volume * 0.1f;
			soundPool.play(tickSoundId, v, v, 1, 0, 1f);
		}
		previousMinutes = minutes;
	}

	public void drawMinuteTicks(Canvas canvas) {
		// Sixty ticks every 6 degrees, each 10 px long inward from the minute ring.
		for (int i = 0; i < 360; i+=6) {
			Paint tickPaint = new Paint();

			tickPaint.setColor(outerColor);
			tickPaint.setStrokeWidth(3);

			int sX = (int) (centerX + minuteHandLength * Math.sin(Math.toRadians(i)));
			int sY = (int) (centerY - minuteHandLength * Math.cos(Math.toRadians(i)));
			int eX = (int) (centerX + (minuteHandLength - 10) * Math.sin(Math.toRadians(i)));
			int eY = (int) (centerY - (minuteHandLength - 10) * Math.cos(Math.toRadians(i)));

			canvas.drawLine(sX, sY, eX, eY, tickPaint);
		}
	}

	/**
	 * Projects the touch point onto the claimed knob's ring: cos(acos(dx/h)) is dx/h and
	 * sin(asin(dy/h)) is dy/h, so the knob lands at centre + radius times the unit vector.
	 * Example: centre (250,250), radius 150, touch (350,250) gives (400,250).
	 */
	public void moveHandle(float x, float y, Integer pointerId) {
		int newX, newY;

		if(hourPointerId == pointerId) {
			draggedHourHandle.set(x, y, 0);

			double dy = draggedHourHandle.getY() - centerY;
			double dx = draggedHourHandle.getX() - centerX;

			double hypotenuse = Math.sqrt(Math.pow(dy, 2) + Math.pow(dx, 2));
			double angley = Math.asin(dy/hypotenuse);
			double anglex = Math.acos(dx/hypotenuse);
			newX = (int) (centerX + hourHandLength * Math.cos(anglex));
			newY = (int) (centerY + hourHandLength * Math.sin(angley));

			draggedHourHandle.set(newX, newY, 0);
		}
		else if (minutePointerId == pointerId) {
			draggedMinuteHandle.set(x, y, 0);

			double dy = draggedMinuteHandle.getY() - centerY;
			double dx = draggedMinuteHandle.getX() - centerX;

			double hypotenuse = Math.sqrt(Math.pow(dy, 2) + Math.pow(dx, 2));
			double angley = Math.asin(dy/hypotenuse);
			double anglex = Math.acos(dx/hypotenuse);
			newX = (int) (centerX + minuteHandLength * Math.cos(anglex));
			newY = (int) (centerY + minuteHandLength * Math.sin(angley));

			draggedMinuteHandle.set(newX, newY, 0);
		}
		else if (hourPointerId != pointerId && minutePointerId != pointerId) {
			// A pointer that owns neither knob changes nothing and skips the time recompute.
			return;
		}

		updateTimeFromHands();
	}

	public void releaseHandle(float x, float y, Integer pointerId) {
		// Releasing frees the knob so a later press can claim it; AM/PM flips only when the
		// pointer that pressed the button is lifted.
		if(hourPointerId == pointerId) {
			draggedHourHandle = null;
			hourPointerId = -1;
		}
		else if(minutePointerId == pointerId) {
			draggedMinuteHandle = null;
			minutePointerId = -1;
		}
		else if(amPmPointerId == pointerId) {
			amPmPointerId = -1;
			amPmIndicator = (amPmIndicator == Calendar.AM) ? Calendar.PM : Calendar.AM;
			pressedAmPmHandle = null;
		}
	}

	public void positionHourHand() {
		// 30 degrees per hour plus half a degree per minute, in integer steps. Example: 3:40 gives
		// 90 + 20 = 110 degrees.
		int angle = hours * 360 / 12;
		angle += minutes * 30 / 60;

		int startX = (int)(centerX + hourHandLength * Math.sin(Math.toRadians(angle)));
		int startY = (int)(centerY - hourHandLength * Math.cos(Math.toRadians(angle)));
		hourHandle.set(startX, startY, 0);

		// invalidate schedules a redraw at the new knob position.
		invalidate();
	}

	public void positionMinuteHand() {
		// 6 degrees per minute; 15 minutes gives 90 degrees, straight right of the centre.
		int angle = minutes*360/60;
		int startX = (int)(centerX + minuteHandLength * Math.sin(Math.toRadians(angle)));
		int startY = (int)(centerY - minuteHandLength * Math.cos(Math.toRadians(angle)));
		minuteHandle.set(startX, startY, 0);

		invalidate();
	}

	public void pressHandle(float x, float y, Integer pointerId) {
		// All three points must exist, so this works only after the first draw.
		float hourDistance = hourHandle.distanceTo(x, y, 0);
		float minuteDistance = minuteHandle.distanceTo(x, y, 0);
		float amPmDistance = amPmHandle.distanceTo(x, y, 0);


		// Checks run in order hour, minute, AM/PM, so where knobs overlap the hour knob wins; a
		// control already held is skipped so a second pointer can take another. The grab radius is
		// 60 px for knobs and 70 px for the button.
		if (hourDistance < 60 && draggedHourHandle == null) {
			draggedHourHandle = hourHandle;
			hourPointerId = pointerId;
		}
		else if (minuteDistance < 60 && draggedMinuteHandle == null) {
			draggedMinuteHandle = minuteHandle;
			minutePointerId = pointerId;
		}
		else if (amPmDistance < 70 && pressedAmPmHandle == null) {
			pressedAmPmHandle = amPmHandle;
			amPmPointerId = pointerId;
		}
	}

	public void updateTimeFromHands() {
		/* Calculate selected hours */
		float newY = hourHandle.getY() - centerY;
		float newX = hourHandle.getX() - centerX;

		// atan2 gives -pi to pi from 3 o'clock, turning clockwise on screen. Example at 3 o'clock:
		// atan2 is 0, plus pi gives pi, 12 * pi / 2pi = 6, and 6 - 3 = 3 hours. The result runs 0
		// to 11, with 12 o'clock giving 0.
		double angle = Math.atan2(newY, newX);
		angle += Math.PI; /* make angle from 0 to 2*pi */
		int newHours = (int) (12 * angle / (2 * Math.PI));

		/* Shift by 3 hours, so that 12 o'clock maps to 0 */
		newHours -= 3;

		/* Make it positive */
		if (newHours < 0)
			newHours += 12;

		hours = newHours;

		/* Calculate selected minutes */
		newY = minuteHandle.getY() - centerY;
		newX = minuteHandle.getX() - centerX;

		angle = Math.atan2(newY, newX);
		angle += Math.PI; /* make angle from 0 to 2*pi */
		// Example at 6 o'clock: atan2 is pi/2, plus pi gives 3pi/2, 60 * 0.75 = 45, and 45 - 15 =
		// 30 minutes.
		int newMinutes = (int) (60 * angle / (2 * Math.PI));

		/* Shift by 15 minutes, so that 12 o'clock maps to 0 */
		newMinutes -= 15;
		/* Make it positive */
		if (newMinutes < 0)
			newMinutes += 60;

		minutes = newMinutes;

		// Minutes are zero-padded, so 3 hours and 5 minutes give "3:05"; refreshTime keeps this
		// text because it is non-empty.
		timeText = String.format("%d:%02d", hours, minutes);
	}
}
