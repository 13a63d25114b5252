package app.analytics;

/**
 * Taggable item, comprised of attributes / properties that
 * can be used to deploy in different contexts. Tags can be used
 * to filter a group of <code>TaggedItems</code> to a certain type.
 * 
 *
 */
public class TaggedItem {
	
	/**
	 * The array is held as given, not copied. Null means the item is untagged, and TaggedItemIndex
	 * then files it under no tag. Numeric fields stay zero until set.
	 */
	private String [] tags;
	private int color;	
	private int value;
	private float startAngle;
	private float endAngle;
	private float percent;
	private float weight;
	
	public TaggedItem() {

	}

	
	public int getColor() {
		return color;
	}
	
	public int getValue() {
		return value;
	}
	
	public float getEndAngle() {
		return endAngle;
	}
	
	public float getPercent () {
		return percent;
	}

	public float getStartAngle () {
		return startAngle;
	}

	public String[] getTags () {
		return this.tags;
	}

	public float getWeight() {
		return weight;
	}


	public void setColor(int color) {
		this.color = color;	
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setEndAngle(float endAngle) {
		this.endAngle = endAngle;
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}

	public void setStartAngle(float startAngle) {
		this.startAngle = startAngle;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}
}
