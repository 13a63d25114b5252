package app.analytics;

import java.util.Date;

/**
 * Event object, defining an event that occurs at a point in time. Events have a
 * name and cover the cursor rows from firstPosition to lastPosition.
 *
 */
public class DatedEvent {

	private String name;
	/**
	 * Stays null until setTimestamp is called. Name and firstPosition are fixed at construction, while
	 * lastPosition can change.
	 */
	private Date timestamp;
	private int firstPosition;
	private int lastPosition;
	
	public DatedEvent ( String name, int firstPosition, int lastPosition ) {
		this.name = name;
		this.firstPosition = firstPosition;
		this.lastPosition = lastPosition;
	}
	
	public String getName() {
		return name;
	}
	
	public Date getTimestamp() {
		return timestamp;
	}

	public int getFirstPosition() {
		return firstPosition;
	}

	public int getLastPosition() {
		return lastPosition;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}
}
