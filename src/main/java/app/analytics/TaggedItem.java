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
	private int kind;	
	private int priority;
	private float minScale;
	private float maxScale;
	private float alpha;
	private float weight;
	
	public TaggedItem() {

	}

	
	public int getKind() {
		return kind;
	}
	
	public int getPriority() {
		return priority;
	}
	
	public float getMaxScale() {
		return maxScale;
	}
	
	public float getAlpha () {
		return alpha;
	}

	public float getMinScale () {
		return minScale;
	}

	public String[] getTags () {
		return this.tags;
	}

	public float getWeight() {
		return weight;
	}


	public void setKind(int kind) {
		this.kind = kind;	
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void setMinScale(float minScale) {
		this.minScale = minScale;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}
}
