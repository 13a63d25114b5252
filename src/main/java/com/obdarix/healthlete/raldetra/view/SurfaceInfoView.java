/*
 * Draws a summary of blood pressure readings from a static cursor that every instance shares, in
 * one of three styles chosen by viewMode. The styles are the first row's systolic/diastolic
 * values, the first row's date and time, or a row of paired colored bars. Each drawing routine
 * reads rows through DbTable into a BloodPressureRecord, after first moving the cursor to its
 * first row. Drawing therefore changes the cursor position seen by anything else using it.
 */
package com.obdarix.healthlete.raldetra.view;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.obdarix.healthlete.raldetra.R;

import app.bloodpressure.BpRanges;

import app.core.AppUtils;

import app.db.DbTable;

import app.model.BloodPressureRecord;

public class SurfaceInfoView extends SurfaceView {
	private Context context;
	/**
	 * 0 draws the values, 1 the date and time, 2 the bars; any other value draws nothing beyond
	 * the base surface.
	 */
	public int viewMode = 0;
	private int barWidth;
	private int barMargin;
	/**
	 * Static, so one cursor is shared by all instances; each draw routine checks that it is
	 * non-null, non-empty and open before reading.
	 */
	public static Cursor cursor = null;

	public SurfaceInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.getHolder();

	}

	private void drawDate(Canvas canvas) {
		if (cursor != null && cursor.getCount() > 0 && !cursor.isClosed()) {
			cursor.moveToFirst();

			BloodPressureRecord record = new BloodPressureRecord();

			record = (BloodPressureRecord) new DbTable(record).readRow(cursor);

			float fontSize = getContext().getResources().getDimension(
					R.dimen.smallTextSize);

			Paint textPaint = new Paint();

			textPaint.setTextSize(fontSize);
			textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

			Rect textBounds = new Rect();

			// Date and time patterns come from preferences, falling back to MM/dd/yy and h:mm a,
			// and are both applied to the record's onset date.
			String dateFormat = AppUtils.getPrefString(
					"APP_DATE_FORMAT", "MM/dd/yy");
			String time = DateFormat.format(AppUtils.getPrefString(
					"APP_TIME_FORMAT", "h:mm a"),
					record.getOnsetDate()).toString();
			String updated = getContext().getString(R.string.bp_db_history_update)
					+ " ";

			String displayDate = updated
					+ DateFormat.format(dateFormat, record.getOnsetDate())
							.toString();

			textPaint.getTextBounds(displayDate, 0, 7, textBounds);

			int row = getHeight() - 20;

			canvas.drawText(displayDate, 10, row - 30, textPaint);
			canvas.drawText(time, 10, row + 10, textPaint);
		}
	}

	private void drawValues(Canvas canvas) {
		if (cursor != null && cursor.getCount() > 0 && !cursor.isClosed()) {
			cursor.moveToFirst();

			BloodPressureRecord record = new BloodPressureRecord();

			record = (BloodPressureRecord) new DbTable(record).readRow(cursor);

			float fontSize = getContext().getResources().getDimension(
					R.dimen.extraLargeTextSize);

			Paint textPaint = new Paint();

			textPaint.setTextSize(fontSize);
			textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

			Integer systolic = record.getSystolic();
			Integer diastolic = record.getDiastolic();

			// Shown as systolic/diastolic, e.g. 120/80, with its baseline 20 px above the bottom.
			canvas.drawText(systolic.toString() + "/" + diastolic.toString(), 10,
					getHeight() - 20, textPaint);
		}
	}

	private void drawBars(Canvas canvas) {
		if (cursor != null && cursor.getCount() > 0 && !cursor.isClosed()) {
			Resources res = context.getResources();

			// Bar size and spacing come from dimension resources and are read again on every draw.
			barWidth = res
					.getDimensionPixelSize(R.dimen.dashBoardBarWidth);
			barMargin = res
					.getDimensionPixelSize(R.dimen.dashBoardBarMargin);

			cursor.moveToFirst();

			BloodPressureRecord record = new BloodPressureRecord();

			Paint paint = new Paint();
			Paint barOutlinePaint = new Paint();

			paint.setAntiAlias(true);

			barOutlinePaint.setColor(android.graphics.Color.BLACK);
			barOutlinePaint.setStyle(Paint.Style.STROKE);
			barOutlinePaint.setStrokeWidth(2);

			paint.setShadowLayer(10.0f, 10.0f, 10.0f, android.graphics.Color.TRANSPARENT);

			paint.setColor(android.graphics.Color.RED);

			int baseline = getHeight();
			// The first pair ends one margin in from the right edge, and later rows move leftward.
			int barLeft = canvas.getWidth() - barMargin;

			// The do-while always reads at least the first row, since the count was checked above.
			do {
				record = (BloodPressureRecord) new DbTable(record)
						.readRow(cursor);

				Integer systolic = record.getSystolic();
				Integer diastolic = record.getDiastolic();

				// Each bar's top sits value/1.8 px above the view's bottom, so diastolic 90 gives
				// a top 50 px up, and its bottom sits two margins up. The diastolic bar is the
				// right one of the pair, and the systolic bar sits directly to its left.
				Rect bar = new Rect();

				// Draw Diastolic Rectangle

				bar.set(barLeft - barWidth, baseline - (int) (diastolic / 1.8),
						barLeft, baseline - barMargin * 2);
				// Fill color is chosen by BpRanges from the value, then a 2 px black outline is
				// drawn over the same rectangle.
				paint.setColor(res.getColor(BpRanges
						.diastolicColor(diastolic)));
				canvas.drawRect(bar, paint);
				canvas.drawRect(bar, barOutlinePaint);

				// Draw Systolic Rectangle

				bar.set(barLeft - barWidth - barWidth,
						baseline - (int) (systolic / 1.8), barLeft - barWidth,
						baseline - barMargin * 2);
				paint.setColor(res.getColor(BpRanges.systolicColor(systolic)));
				canvas.drawRect(bar, paint);
				canvas.drawRect(bar, barOutlinePaint);

				// The next pair starts two bar widths, one margin and 5 px further left; with
				// width 20 and margin 10 that is 55 px.
				barLeft = barLeft - barWidth - barWidth - barMargin - 5;

				// Stops once the next pair would start within 10 px of the left edge, even if rows
				// remain.
				if (barLeft < 10) {
					break;
				}

				cursor.moveToNext();
			} while (!cursor.isAfterLast());
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if (viewMode == 0) {
			drawValues(canvas);
		} else if (viewMode == 1) {
			drawDate(canvas);
		} else if (viewMode == 2) {
			drawBars(canvas);
		}
	}
}
