/*
 * Keeps running totals, extremes and a count of BloodPressureRecord readings. Each accept call
 * adds one reading, and the average methods divide the matching total by eventCount.
 */
package app.analytics;

import app.model.BloodPressureRecord;

public class MetricAccumulator {

	private int totalSystolic = 0;
	private int totalDiastolic = 0;
	private int maxSystolic = 0;
	private int minSystolic = 0;
	private int maxDiastolic = 0;
	private int minDiastolic = 0;
	public int eventCount = 0;

	public MetricAccumulator ( ) {

	}

	public void setCapacity ( int capacity ) {

	}

	public void accept ( BloodPressureRecord entity ) {

		// Sums are int and can overflow.
		eventCount += 1;

		totalSystolic += entity.getSystolic();
		totalDiastolic += entity.getDiastolic();

		if ( minSystolic > entity.getSystolic() )
			minSystolic = entity.getSystolic();
		if ( minDiastolic > entity.getDiastolic() )
			minDiastolic = entity.getDiastolic();
		if ( maxSystolic < entity.getSystolic() )
			maxSystolic = entity.getSystolic();
		if ( maxDiastolic < entity.getDiastolic() )
			maxDiastolic = entity.getDiastolic();


	}

	/**
	 * The result is truncated toward zero, so totals of 251 over 2 readings give 125. With no
	 * readings, 0/0 in float is NaN and the int cast turns it into 0.
	 */
	public int averageDiastolic ( ) {
		return (int) ((float) totalDiastolic / (float) eventCount);
	}

	public int averageSystolic ( ) {
		return (int) ((float) totalSystolic / (float) eventCount);
	}

}
