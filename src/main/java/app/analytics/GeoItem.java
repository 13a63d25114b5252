package app.analytics;

import app.core.RecordEntity;

/**
 * Plain holder. Each field is zero or null until its own setter runs. Coordinates are stored as
 * float.
 */
public class GeoItem {

	private float longitude;
	private float latitude;
	private String label;
	private RecordEntity category;
	
	private int rank;
	
	public GeoItem ( ) {
	}
	
	public int getRank() {
		return rank;
	}
	
	public RecordEntity getCategory ( ) {
		return category;
	}
	
	public String getLabel() {
		return label;
	}

	public float getLatitude() {
		return latitude;
	}

	public float getLongitude() {
		return longitude;
	}
	
	public void setWeight ( int weight ) {
		
	}
	
	public void setRank ( int rank ) {
		this.rank = rank;
	}

	public void setCategory(RecordEntity category) {
		this.category = category;
	}

	public void setCount(int count) {
		
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}
}
