/*
 * Mutable holder for one plotted point: float x and y coordinates, a text label, an int color and
 * the RecordEntity it belongs to. The no-argument constructor sets nothing, so any field not given
 * through its setter keeps 0 or null.
 */
package app.analytics;

import app.core.RecordEntity;

public class GeoItem {

	private float y;
	private float x;
	private String label;
	private RecordEntity record;
	
	private int color;
	
	public GeoItem ( ) {
	}
	
	public int getColor() {
		return color;
	}
	
	public RecordEntity getRecord ( ) {
		return record;
	}
	
	public String getLabel() {
		return label;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
	
	public void setWeight ( int weight ) {
		
	}
	
	public void setColor ( int color ) {
		this.color = color;
	}

	public void setRecord(RecordEntity record) {
		this.record = record;
	}

	public void setCount(int count) {
		
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}
}
