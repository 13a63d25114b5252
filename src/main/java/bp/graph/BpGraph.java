/*
 * Turns blood pressure records read from a database Cursor into screen points for a graph. Each
 * reading becomes a 4-vector of (age before referenceTime, value, z, 1), multiplied by dataMatrix,
 * then viewMatrix, then transform. Callers set windowBounds, call initialize to build the pixel
 * and value bounds and stamp referenceTime, then call updateMatrices before mapping anything. The
 * three point getters share the cursor's position and emit one GeoItem per visible series,
 * widening maxValue and minValue as they go; applyBounds copies those limits into valueBounds.
 * setDateRange scans the same cursor to find the rows inside a date span.
 */
package bp.graph;

import app.analytics.GeoItem;

import android.content.Context;
import android.database.Cursor;

import com.obdarix.healthlete.raldetra.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.db.DbTable;
import display.DisplayBoundary;
import app.model.BloodPressureRecord;
import app.core.AppUtils;
import app.core.MatrixUtils;

public class BpGraph {
	private DisplayBoundary windowBounds;
	private DisplayBoundary valueBounds;
	/**
	 * Created only by initialize, so it and valueBounds are null until that call.
	 */
	private DisplayBoundary pixelBounds;
	float[] viewMatrix;
	float[] inverseViewMatrix;
	float[] dataMatrix;
	Cursor cursor;
	float pixelWidth;
	/**
	 * Epoch milliseconds that point ages are measured back from; stays 0 until initialize stamps
	 * the current time.
	 */
	long referenceTime = 0L;
	/**
	 * Zero means unset: initialize falls back to 200 and 40, and applyBounds ignores a zero limit.
	 */
	public int maxValue = 0;
	public int minValue = 0;
	float[] inverseDataMatrix;
	/**
	 * Stays 1 until setDateRange computes it from the found row span and the window width in
	 * pixels.
	 */
	private float readingRate = 1f;
	/**
	 * -1 means no row was found in the requested date range.
	 */
	private int startIndex = -1;
	private int endIndex = -1;
	/**
	 * Defaults to the 4x4 identity, so the last step of each mapping leaves points unchanged until
	 * setTransform replaces it.
	 */
	float[] transform = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
	private boolean showDiastolic = true;
	private boolean showSystolic = true;
	private boolean showPulse = false;
	private boolean showWeight = false;
	Context context;

	public void applyTransform(float[] transform) {
	}

	private Date endDate, startDate;

	public BpGraph(Context context) {
		this.context = context;
	}

	/**
	 * Each series toggle resets both limits to 0, so the next point reads rebuild them from the
	 * new set of visible series only.
	 */
	public void setShowWeight(boolean showWeight) {
		this.maxValue = 0;
		this.minValue = 0;
		this.showWeight = showWeight;
	}

	public void setPixelWidth(float width) {
		this.pixelWidth = width;
	}

	/**
	 * Counts the visible series for one record and widens the limits to 20 units beyond each
	 * visible value. The limits only widen: maxValue rises and minValue falls. For example, with
	 * systolic 140 and diastolic 90 visible and both limits at 0, maxValue becomes 160, while
	 * minValue stays 0 because 120 and 70 are both above it.
	 */
	private int reserveSeriesMargins(BloodPressureRecord item) {
		int count = 0;
		int systolic = item.getSystolic();
		int diastolic = item.getDiastolic();
		float weight = toDisplayWeight(item.getWeight()); 
		int pulse = item.getPulse();
		if (isShowSystolic()) {
			count += 1;
			if (maxValue < systolic + 20)
				maxValue = systolic + 20;
			if (minValue > systolic - 20)
				minValue = systolic - 20;
		}
		if (isShowDiastolic()) {
			count += 1;
			if (maxValue < diastolic + 20)
				maxValue = diastolic + 20;
			if (minValue > diastolic - 20)
				minValue = diastolic - 20;
		}
		if (isShowPulse()) {
			count += 1;
			if (maxValue < pulse + 20)
				maxValue = pulse + 20;
			if (minValue > pulse - 20)
				minValue = pulse - 20;
		}
		// Weight is compared as a float but stored after truncation, so a display weight of 80.5
		// gives maxValue 100.
		if (isShowWeight()) {
			count += 1;
			if (maxValue < weight + 20)
				maxValue = (int)weight + 20;
			if (minValue > weight - 20)
				minValue = (int)weight - 20;
		}
		return count;
	}

	/**
	 * Treats the stored weight as pounds and converts it to the unit in the BP_WEIGHT_UNIT
	 * preference, which defaults to "lb". Any unit other than "lb" or "kg" is treated as stone.
	 * For example, 154 gives 154 in lb, about 69.85 in kg and 11 in stone. A zero or negative
	 * weight always maps to 0.
	 */
	private float toDisplayWeight(float weight) {
		String weightUnit = AppUtils.getPrefString("BP_WEIGHT_UNIT", "lb"); 
		if (weight > 0) {
			if (weightUnit.equals("lb")) {
				weight = weight;
			} else if (weightUnit.equals("kg")) {
				weight = weight * 0.453592f;
			} else {
				// convert to stone
				weight =  weight / 14;
			}
		} else {
			weight = 0;
		}
		return weight;
	}

	public void setShowSystolic(boolean showSystolic) {
		this.maxValue = 0;
		this.minValue = 0;
		this.showSystolic = showSystolic;
	}

	public void setStartIndex(int position) {
		this.startIndex = position;
	}

	/**
	 * Takes the end date first. The end is widened to 23:59:59 and the start to 00:00:00 of their
	 * days, in the default time zone; milliseconds keep the values the passed dates had.
	 */
	public void setDateRange(Date endDate, Date startDate) {
		Calendar endCalendar = Calendar.getInstance();
		Calendar startCalendar = Calendar.getInstance();
		endCalendar.setTime(endDate);
		startCalendar.setTime(startDate);
		endCalendar.set(Calendar.HOUR_OF_DAY, 23);
		endCalendar.set(Calendar.MINUTE, 59);
		endCalendar.set(Calendar.SECOND, 59);
		startCalendar.set(Calendar.HOUR_OF_DAY, 0);
		startCalendar.set(Calendar.MINUTE, 0);
		startCalendar.set(Calendar.SECOND, 0);
		this.endDate = endCalendar.getTime();
		this.startDate = startCalendar.getTime();

		long endTime = this.endDate.getTime();
		long startTime = this.startDate.getTime();

		// find the start position
		if (cursor == null)
			return;
		cursor.moveToFirst();
		startIndex = -1;
		endIndex = -1;
		// Walks from the first row and skips rows newer than the end of the range, so it relies on
		// rows coming newest first. The first row inside the range sets both indices. A row at or
		// before the start ends the search with both indices still -1.
		while (!cursor.isAfterLast()) {
			BloodPressureRecord record = (BloodPressureRecord) new DbTable(
					new BloodPressureRecord()).readRow(cursor);
			long time = record.getOnsetDate().getTime();
			if (time > endTime) {
				cursor.moveToNext();
			} else if (time <= endTime && time > startTime) {
				startIndex = cursor.getPosition();
				endIndex = cursor.getPosition();
				break;
			} else {
				break;
			}
		}

		// Steps forward while rows are at or after the start. On each successful move, endIndex
		// points at the new row. The result is one past the last row in range, or the last row if
		// the cursor runs out first.
		while (!cursor.isAfterLast() && startIndex != -1) {
			BloodPressureRecord record = (BloodPressureRecord) new DbTable(
					new BloodPressureRecord()).readRow(cursor);
			long time = record.getOnsetDate().getTime();
			if (time >= startTime) {
				if (cursor.moveToNext())
					endIndex = cursor.getPosition();
			} else {
				break;
			}
		}
		// Rows in range times 3, divided by the window width measured in pixelWidth units. For
		// example, 10 rows, a window 1000 wide and pixelWidth 2 give 30 / 500 = 0.06. This needs
		// windowBounds and pixelWidth set beforehand; with no rows found the result is 0.
		readingRate = ((endIndex - startIndex) * 3)
				/ ((windowBounds.getMaxX() - windowBounds.getMinX()) / pixelWidth);
	}

	public void setTransform(float[] transform) {
		this.transform = transform;
	}

	/**
	 * Needs initialize and setWindowBounds first, because it reads all three bounds. Each inverse
	 * pairs the same two bounds in the opposite order.
	 */
	public void updateMatrices() {
		viewMatrix = MatrixUtils.computeScaleTranslate(windowBounds.toArray(),
				pixelBounds.toArray());
		inverseViewMatrix = MatrixUtils.computeScaleTranslate(
				pixelBounds.toArray(), windowBounds.toArray());
		dataMatrix = MatrixUtils.computeScaleTranslate(pixelBounds.toArray(),
				valueBounds.toArray());
		inverseDataMatrix = MatrixUtils.computeScaleTranslate(
				valueBounds.toArray(), pixelBounds.toArray());
	}

	/**
	 * Returns whether either Y limit changed. The matrices keep their earlier values until
	 * updateMatrices rebuilds them from the bounds.
	 */
	public boolean applyBounds() {
		boolean updated = false;
		if (this.valueBounds.getMaxY() != maxValue && maxValue != 0) {
			this.valueBounds.setMaxY(maxValue);
			updated = true;
		}
		if (this.valueBounds.getMinY() != minValue && minValue != 0) {
			this.valueBounds.setMinY(minValue);
			updated = true;
		}
		return updated;
	}

	public Cursor getCursor() {
		return cursor;
	}

	/**
	 * The order matters: data space to view, then view to pixels via dataMatrix and viewMatrix,
	 * and transform last.
	 */
	public float[] mapToScreen(float[] dataPoints) {
		float[] result = MatrixUtils.multiplyMatrixVector(this.dataMatrix,
				dataPoints);
		result = MatrixUtils.multiplyMatrixVector(this.viewMatrix, result);
		return MatrixUtils.multiplyMatrixVector(this.transform, result);
	}

	public float[] getInverseViewMatrix() {
		return inverseViewMatrix;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public float getReadingRate() {
		return readingRate;
	}

	public void setWindowBounds(DisplayBoundary bounds) {
		this.windowBounds = bounds;
	}

	/**
	 * Moves the cursor one row forward and builds points for that row, so repeated calls walk
	 * forward; after setCursor the first call yields row 1. Returns null with no cursor or no next
	 * row, and an empty array when no series is visible.
	 */
	public GeoItem[] getForwardPoints() {
		if (cursor == null)
			return null;
		ArrayList<GeoItem> points = new ArrayList<GeoItem>();
		// add forward points
		if (cursor.moveToNext()) {
			BloodPressureRecord item = (BloodPressureRecord) new DbTable(
					new BloodPressureRecord()).readRow(cursor);
			int systolic = item.getSystolic();
			int diastolic = item.getDiastolic();
			float weight = item.getWeight();
			int pulse = item.getPulse();
			long time = item.getOnsetDate().getTime();
			// Age in milliseconds before referenceTime. For example, a reading two days old gives
			// 172,800,000, which falls inside the 0 to 7 days X range set by initialize.
			long age = referenceTime - time;
			GeoItem point = null;
			int cursorPosition = cursor.getPosition();
			// Calling reserveSeriesMargins here also widens maxValue and minValue as a side
			// effect. The weights count down from (position + 1) × (visible series + 1). At
			// position 4 with systolic and diastolic visible, that is 5 × 3 = 15, giving systolic
			// 15 and diastolic 14.
			int weightIndex = (cursorPosition+1)*(reserveSeriesMargins(item) + 1);
			if (isShowSystolic()) {
				point = new GeoItem();
				// Forward points use z = 1, while the backward and positioned getters use z = 0.
				float[] temp = { age, systolic, 1, 1 };
				temp = MatrixUtils.multiplyMatrixVector(dataMatrix, temp);
				temp = MatrixUtils.multiplyMatrixVector(viewMatrix, temp);
				temp = MatrixUtils.multiplyMatrixVector(transform, temp);
				point = new GeoItem();
				point.setX(temp[0]);
				point.setY(temp[1]);
				point.setWeight(weightIndex);
				point.setCount(cursorPosition);
				point.setRecord(item);
				point.setLabel("SYSTOLIC");
				// Systolic and diastolic colours depend on the reading's value through BpRanges,
				// whereas pulse and weight use fixed colour resources.
				point.setColor(context.getResources().getColor(app.bloodpressure.BpRanges.systolicColor(systolic)));
				points.add(point);
			}
			if (isShowDiastolic()) {
				point = new GeoItem();
				weightIndex--;
				float[] temp1= { age, diastolic, 1, 1 };
				temp1 = MatrixUtils.multiplyMatrixVector(dataMatrix, temp1);
				temp1 = MatrixUtils.multiplyMatrixVector(viewMatrix, temp1);
				temp1 = MatrixUtils.multiplyMatrixVector(transform, temp1);
				point = new GeoItem();
				point.setX(temp1[0]);
				point.setY(temp1[1]);
				point.setWeight(weightIndex);
				point.setCount(cursorPosition);
				point.setRecord(item);
				point.setLabel("DIASTOLIC");
				point.setColor(context.getResources().getColor(app.bloodpressure.BpRanges.diastolicColor(diastolic)));
				points.add(point);
			}
			if (isShowPulse()) {
				point = new GeoItem();
				weightIndex--;
				float[] temp2 = { age, pulse, 1, 1 };
				temp2 = MatrixUtils.multiplyMatrixVector(dataMatrix, temp2);
				temp2 = MatrixUtils.multiplyMatrixVector(viewMatrix, temp2);
				temp2 = MatrixUtils.multiplyMatrixVector(transform, temp2);
				point = new GeoItem();
				point.setX(temp2[0]);
				point.setY(temp2[1]);
				point.setWeight(weightIndex);
				point.setCount(cursorPosition);
				point.setRecord(item);
				point.setLabel("PULSE");
				point.setColor(context.getResources().getColor(R.color.graph_blood_pressure_pulse));
				points.add(point);
			}
			if (isShowWeight()) {
				point = new GeoItem();
				float[] temp = { age, toDisplayWeight(weight), 1, 1 };
				temp = MatrixUtils.multiplyMatrixVector(dataMatrix, temp);
				temp = MatrixUtils.multiplyMatrixVector(viewMatrix, temp);
				temp = MatrixUtils.multiplyMatrixVector(transform, temp);
				point = new GeoItem();
				point.setX(temp[0]);
				point.setY(temp[1]);
				// Weight does not decrement the running index; it takes one below it. With all
				// four series at position 0, the weights are 5, 4, 3 and 2.
				point.setWeight(weightIndex - 1);
				point.setCount(cursorPosition);
				point.setRecord(item);
				point.setLabel("WEIGHT");
				point.setColor(context.getResources().getColor(R.color.graph_blood_pressure_weight));
				points.add(point);
			}
			GeoItem[] geoItems = new GeoItem[points.size()];
			for (int i = 0; i < points.size(); i++) {
				geoItems[i] = points.get(i);
			}
			return geoItems;
		}
		return null;
	}

	public float[] getInverseDataMatrix() {
		return inverseDataMatrix;
	}

	/**
	 * Mirrors getForwardPoints but moves the cursor one row back first. It returns null at the
	 * first row or with no cursor.
	 */
	public GeoItem[] getBackwardPoints() {
		if (cursor == null)
			return null;
		ArrayList<GeoItem> points = new ArrayList<GeoItem>();
		// insert the points before the current position
		if (cursor.moveToPrevious()) {
			BloodPressureRecord prev = (BloodPressureRecord) new DbTable(
					new BloodPressureRecord()).readRow(cursor);
			int systolic = prev.getSystolic();
			int diastolic = prev.getDiastolic();
			float weight = prev.getWeight();
			int pulse = prev.getPulse();
			int cursorPosition = cursor.getPosition();
			int weightIndex = (cursorPosition+1)*(reserveSeriesMargins(prev) + 1);
			long time = prev.getOnsetDate().getTime();
			long age = referenceTime - time;
			GeoItem point = null;
			if (isShowSystolic()) {
				point = new GeoItem();
				float[] temp = { age, systolic, 0, 1 };
				temp = MatrixUtils.multiplyMatrixVector(dataMatrix, temp);
				temp = MatrixUtils.multiplyMatrixVector(viewMatrix, temp);
				temp = MatrixUtils.multiplyMatrixVector(transform, temp);
				point = new GeoItem();
				point.setX(temp[0]);
				point.setY(temp[1]);
				point.setWeight(weightIndex);
				point.setCount(cursorPosition);
				point.setRecord(prev);
				point.setLabel("SYSTOLIC");
				point.setColor(context.getResources().getColor(app.bloodpressure.BpRanges.systolicColor(systolic)));
				points.add(point);
			}
			if (isShowDiastolic()) {
				point = new GeoItem();
				weightIndex--;
				float[] temp1= { age, diastolic, 0, 1 };
				temp1 = MatrixUtils.multiplyMatrixVector(dataMatrix, temp1);
				temp1 = MatrixUtils.multiplyMatrixVector(viewMatrix, temp1);
				temp1 = MatrixUtils.multiplyMatrixVector(transform, temp1);
				point = new GeoItem();
				point.setX(temp1[0]);
				point.setY(temp1[1]);
				point.setWeight(weightIndex);
				point.setCount(cursorPosition);
				point.setRecord(prev);
				point.setLabel("DIASTOLIC");
				point.setColor(context.getResources().getColor(app.bloodpressure.BpRanges.diastolicColor(diastolic)));
				points.add(point);
			}
			if (isShowPulse()) {
				point = new GeoItem();
				weightIndex--;
				float[] temp2 = { age, pulse, 0, 1 };
				temp2 = MatrixUtils.multiplyMatrixVector(dataMatrix, temp2);
				temp2 = MatrixUtils.multiplyMatrixVector(viewMatrix, temp2);
				temp2 = MatrixUtils.multiplyMatrixVector(transform, temp2);
				point = new GeoItem();
				point.setX(temp2[0]);
				point.setY(temp2[1]);
				point.setWeight(weightIndex);
				point.setCount(cursorPosition);
				point.setRecord(prev);
				point.setLabel("PULSE");
				point.setColor(context.getResources().getColor(R.color.graph_blood_pressure_pulse));
				points.add(point);
			}
			if (isShowWeight()) {
				point = new GeoItem();
				float[] temp = { age, toDisplayWeight(weight), 0, 1 };
				temp = MatrixUtils.multiplyMatrixVector(dataMatrix, temp);
				temp = MatrixUtils.multiplyMatrixVector(viewMatrix, temp);
				temp = MatrixUtils.multiplyMatrixVector(transform, temp);
				point = new GeoItem();
				point.setX(temp[0]);
				point.setY(temp[1]);
				point.setWeight(weightIndex - 1);
				point.setCount(cursorPosition);
				point.setRecord(prev);
				point.setLabel("WEIGHT");
				point.setColor(context.getResources().getColor(R.color.graph_blood_pressure_weight));
				points.add(point);
			}
			GeoItem[] geoItems = new GeoItem[points.size()];
			for (int i = 0; i < points.size(); i++) {
				geoItems[i] = points.get(i);
			}
			return geoItems;
		}
		return null;
	}

	public long getReferenceTime() {
		return referenceTime;
	}

	/**
	 * Maps value 0 and value 10 at age 0 through the full chain and uses their screen Y distance.
	 * It returns the smallest multiple of 10 that spans at least px pixels: if 10 units span 25
	 * px, then px 60 gives ceil(2.4) × 10 = 30.
	 */
	public int computeValueStep(int px) {
		float[] source = dataMatrix;
		float[] target = { 0, 0, 0, 1 };
		float[] origin = MatrixUtils.multiplyMatrixVector(source, target);
		source = viewMatrix;
		target = origin;
		origin = MatrixUtils.multiplyMatrixVector(source, target);
		source = transform;
		target = origin;
		origin = MatrixUtils.multiplyMatrixVector(source, target);

		source = dataMatrix;
		target = new float[] { 0, 10, 0, 1 };
		float[] value = MatrixUtils.multiplyMatrixVector(source, target);
		source = viewMatrix;
		target = value;
		value = MatrixUtils.multiplyMatrixVector(source, target);
		source = transform;
		target = value;
		value = MatrixUtils.multiplyMatrixVector(source, target);

		float pixelsPerStep = (origin[1] - value[1]);
		return (int) Math.ceil(px / pixelsPerStep) * 10;
	}

	/**
	 * Same approach along X, using one day in milliseconds. If a day spans 40 px, then px 100
	 * gives ceil(2.5) = 3 days, or 259,200,000 ms.
	 */
	public long computeTimeStep(int px) {
		float[] source = dataMatrix;
		float[] target = { 0, 0, 0, 1 };
		float[] origin = MatrixUtils.multiplyMatrixVector(source, target);
		source = viewMatrix;
		target = origin;
		origin = MatrixUtils.multiplyMatrixVector(source, target);
		source = transform;
		target = origin;
		origin = MatrixUtils.multiplyMatrixVector(source, target);

		source = dataMatrix;
		target = new float[] { 24 * 3600 * 1000, 0, 0, 1 };
		float[] value = MatrixUtils.multiplyMatrixVector(source, target);
		source = viewMatrix;
		target = value;
		value = MatrixUtils.multiplyMatrixVector(source, target);
		source = transform;
		target = value;
		value = MatrixUtils.multiplyMatrixVector(source, target);

		float pixelsPerStep = (origin[0] - value[0]);
		// The cast applies to the ceil result alone, so the following multiplications run in long
		// arithmetic.
		return (long) Math.ceil(px / pixelsPerStep) * 24 * 3600 * 1000;
	}

	/**
	 * Must follow setWindowBounds, since it reads windowBounds. Nonzero maxValue or minValue left
	 * from earlier point reads take priority over the 200 and 40 defaults.
	 */
	public void initialize() {
		pixelBounds = new DisplayBoundary(1, 0, 1, 0, 1, 0, 1, 0);
		valueBounds = new DisplayBoundary();
		// set bounds for value
		valueBounds.setMaxY(this.maxValue != 0 ? this.maxValue : 200);
		valueBounds
				.setMinY(this.minValue != 0 ? this.minValue : 40);

		// reference time!!!
		referenceTime = Calendar.getInstance().getTimeInMillis();
		float width = windowBounds.getMaxX() - windowBounds.getMinX();

		valueBounds.setMaxX(0f);
		// Age runs from 7 days (604,800,000 ms) at minX down to 0 at maxX, so the default span
		// covers the week before referenceTime.
		valueBounds.setMinX(7 * 24 * 3600 * 1000L);
		valueBounds.setMaxZ(1f);
		valueBounds.setMaxW(1f);
		valueBounds.setMinW(0f);
		valueBounds.setMinZ(0f);
	}

	public boolean isShowDiastolic() {
		return showDiastolic;
	}

	public void setShowDiastolic(boolean showDiastolic) {
		this.maxValue = 0;
		this.minValue = 0;
		this.showDiastolic = showDiastolic;
	}

	public boolean isShowPulse() {
		return showPulse;
	}

	public boolean isShowSystolic() {
		return showSystolic;
	}

	public void setShowPulse(boolean showPulse) {
		this.maxValue = 0;
		this.minValue = 0;
		this.showPulse = showPulse;
	}

	public boolean isShowWeight() {
		return showWeight;
	}

	/**
	 * Jumps the cursor straight to a row. It returns null when there is no cursor, the cursor is
	 * closed, the position is out of range or no series is visible. Unlike the forward and
	 * backward getters, it never returns an empty array.
	 */
	public GeoItem[] getPointsAt(int position) {
		if (cursor == null)
			return null;
		if (cursor.isClosed())
			return null;
		ArrayList<GeoItem> points = new ArrayList<GeoItem>();
		if (!cursor.moveToPosition(position))
			return null;
		BloodPressureRecord item = (BloodPressureRecord) new DbTable(
				new BloodPressureRecord()).readRow(cursor);
		int systolic = item.getSystolic();
		int diastolic = item.getDiastolic();
		float weight = item.getWeight();
		int pulse = item.getPulse();
		int cursorPosition = cursor.getPosition();
		int weightIndex = (cursorPosition+1)*(reserveSeriesMargins(item) + 1);
		long time = item.getOnsetDate().getTime();
		long age = referenceTime - time;
		GeoItem point = null;
		if (isShowSystolic()) {
			point = new GeoItem();
			float[] temp = { age, systolic, 0, 1 };
			temp = MatrixUtils.multiplyMatrixVector(dataMatrix, temp);
			temp = MatrixUtils.multiplyMatrixVector(viewMatrix, temp);
			temp = MatrixUtils.multiplyMatrixVector(transform, temp);
			point.setX(temp[0]);
			point.setY(temp[1]);
			point.setWeight(weightIndex);
			point.setCount(cursorPosition);
			point.setRecord(item);
			point.setLabel("SYSTOLIC");
			point.setColor(context.getResources().getColor(app.bloodpressure.BpRanges.systolicColor(systolic)));
			points.add(point);
		}
		if (isShowDiastolic()) {
			point = new GeoItem();
			weightIndex--;
			float[] temp1= { age, diastolic, 0, 1 };
			temp1 = MatrixUtils.multiplyMatrixVector(dataMatrix, temp1);
			temp1 = MatrixUtils.multiplyMatrixVector(viewMatrix, temp1);
			temp1 = MatrixUtils.multiplyMatrixVector(transform, temp1);
			point.setX(temp1[0]);
			point.setY(temp1[1]);
			point.setWeight(weightIndex);
			point.setCount(cursorPosition);
			point.setRecord(item);
			point.setLabel("DIASTOLIC");
			point.setColor(this.context.getResources().getColor(app.bloodpressure.BpRanges.diastolicColor(diastolic)));
			points.add(point);
		}
		if (isShowPulse()) {
			weightIndex--;
			float[] temp2 = { age, pulse, 0, 1 };
			temp2 = MatrixUtils.multiplyMatrixVector(dataMatrix, temp2);
			temp2 = MatrixUtils.multiplyMatrixVector(viewMatrix, temp2);
			temp2 = MatrixUtils.multiplyMatrixVector(transform, temp2);
			point = new GeoItem();
			point.setX(temp2[0]);
			point.setY(temp2[1]);
			point.setWeight(weightIndex);
			point.setCount(cursorPosition);
			point.setRecord(item);
			point.setLabel("PULSE");
			point.setColor(this.context.getResources().getColor(R.color.graph_blood_pressure_pulse));
			points.add(point);
		}
		if (isShowWeight()) {
			float[] temp = { age, toDisplayWeight(weight) , 0, 1 };
			temp = MatrixUtils.multiplyMatrixVector(dataMatrix, temp);
			temp = MatrixUtils.multiplyMatrixVector(viewMatrix, temp);
			temp = MatrixUtils.multiplyMatrixVector(transform, temp);
			point = new GeoItem();
			point.setX(temp[0]);
			point.setY(temp[1]);
			point.setWeight(weightIndex - 1);
			point.setCount(cursorPosition);
			point.setRecord(item);
			point.setLabel("WEIGHT");
			point.setColor(context.getResources().getColor(R.color.graph_blood_pressure_weight));
			points.add(point);
		}
		if (points.size() > 0) {
			GeoItem[] geoItems = new GeoItem[points.size()];
			for (int i = 0; i < points.size(); i++) {
				geoItems[i] = points.get(i);
			}
			return geoItems;
		}
		return null;
	}

	/**
	 * Rewinds a new cursor to its first row. getForwardPoints and getBackwardPoints then step from
	 * that position.
	 */
	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
		if (cursor != null)
			this.cursor.moveToFirst();
	}

}
