package app.analytics;

import java.util.Date;

/**
 * Event object, defining an event that occurs at a point in time. Events have a
 * name and priority setting to identify them.
 *
 */
public class DatedEvent {

	private String name;
	/**
	 * Stays null until setTimestamp is called. Name and priority are fixed at construction, while
	 * count can change.
	 */
	private Date timestamp;
	private int priority;
	private int count;
	
	public DatedEvent ( String name, int priority, int count ) {
		this.name = name;
		this.priority = priority;
		this.count = count;
	}
	
	public String getName() {
		return name;
	}
	
	public Date getTimestamp() {
		return timestamp;
	}

	public int getPriority() {
		return priority;
	}

	public int getCount() {
		return count;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
