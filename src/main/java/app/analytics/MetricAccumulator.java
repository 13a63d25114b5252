package app.analytics;

import app.model.BloodPressureRecord;

public class MetricAccumulator {

	private int totalWidth = 0;
	private int totalHeight = 0;
	private int maxWidth = 0;
	private int minWidth = 0;
	private int maxHeight = 0;
	private int minHeight = 0;
	public int eventCount = 0;

	public MetricAccumulator ( ) {

	}

	public void setCapacity ( int capacity ) {

	}

	public void accept ( BloodPressureRecord entity ) {

		// Width tracks systolic and height tracks diastolic. Sums are int and can overflow.
		eventCount += 1;

		totalWidth += entity.getSystolic();
		totalHeight += entity.getDiastolic();

		if ( minWidth > entity.getSystolic() )
			minWidth = entity.getSystolic();
		if ( minHeight > entity.getDiastolic() )
			minHeight = entity.getDiastolic();
		if ( maxWidth < entity.getSystolic() )
			maxWidth = entity.getSystolic();
		if ( maxHeight < entity.getDiastolic() )
			maxHeight = entity.getDiastolic();


	}

	public int averageHeight ( ) {
		// With no events this is 0f/0f, which is NaN, and casting NaN to int gives 0. Otherwise
		// the result truncates, for example 241/2 = 120.5 gives 120.
		return (int) ((float) totalHeight / (float) eventCount);
	}

	public int averageWidth ( ) {
		return (int) ((float) totalWidth / (float) eventCount);
	}

}
