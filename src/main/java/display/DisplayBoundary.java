/*
 * Stores a box as eight plain floats, two per axis, with getters and setters. No method checks the
 * values, so a min above its max, or NaN, is kept as given; scale and offset sit in separate
 * fields that the corner methods never touch.
 */
package display;

/**
 * A box given by two corners, one per axis x, y, z and w. The edge names are other names of the
 * same corners: right and endX are maxX, left and startX are minX, top and endY are maxY, bottom
 * and startY are minY. getBounds and toArray give {maxX, maxY, maxZ, maxW, minX, minY, minZ,
 * minW}, the two corners MatrixUtils.computeScaleTranslate maps onto each other.
 */
public class DisplayBoundary {

	private float maxX, minX, maxY, minY, maxZ, minZ, maxW, minW;
	private float scaleX = 1, scaleY = 1, offsetX, offsetY;

	/**
	 * All eight corner values start at 0, so getBounds returns eight zeros until setters run.
	 */
	public DisplayBoundary() {
	}

	/**
	 * Parameters come in max, min pairs per axis, while getBounds returns all maxima then all
	 * minima: (10, 0, 5, 1, 0, 0, 0, 0) gives {10, 5, 0, 0, 0, 1, 0, 0}.
	 */
	public DisplayBoundary(float maxX, float minX, float maxY, float minY, float maxZ,
			float minZ, float maxW, float minW) {
		this.maxX = maxX;
		this.minX = minX;
		this.maxY = maxY;
		this.minY = minY;
		this.maxZ = maxZ;
		this.minZ = minZ;
		this.maxW = maxW;
		this.minW = minW;
	}

	/**
	 * A new array each call, so a caller may change it without touching this box, and later setter
	 * calls do not show in an array already returned.
	 */
	public float[] getBounds() {
		return new float[] { maxX, maxY, maxZ, maxW, minX, minY, minZ, minW };
	}

	public float[] toArray() {
		return getBounds();
	}

	public float getMaxX() {
		return maxX;
	}

	public void setMaxX(float maxX) {
		this.maxX = maxX;
	}

	public float getMinX() {
		return minX;
	}

	public void setMinX(float minX) {
		this.minX = minX;
	}

	public float getMaxY() {
		return maxY;
	}

	public void setMaxY(float maxY) {
		this.maxY = maxY;
	}

	public float getMinY() {
		return minY;
	}

	public void setMinY(float minY) {
		this.minY = minY;
	}

	public void setMaxZ(float maxZ) {
		this.maxZ = maxZ;
	}

	public void setMinZ(float minZ) {
		this.minZ = minZ;
	}

	public void setMaxW(float maxW) {
		this.maxW = maxW;
	}

	public void setMinW(float minW) {
		this.minW = minW;
	}

	/**
	 * Right, endX and maxX are one field, so whichever of their setters ran last decides all three
	 * getters.
	 */
	public float getRight() {
		return maxX;
	}

	public void setRight(float right) {
		maxX = right;
	}

	public float getLeft() {
		return minX;
	}

	public void setLeft(float left) {
		minX = left;
	}

	public float getTop() {
		return maxY;
	}

	public void setTop(float top) {
		maxY = top;
	}

	public float getBottom() {
		return minY;
	}

	public void setBottom(float bottom) {
		minY = bottom;
	}

	public float getEndX() {
		return maxX;
	}

	public void setEndX(float endX) {
		maxX = endX;
	}

	public float getStartX() {
		return minX;
	}

	public void setStartX(float startX) {
		minX = startX;
	}

	public float getEndY() {
		return maxY;
	}

	public void setEndY(float endY) {
		maxY = endY;
	}

	public float getStartY() {
		return minY;
	}

	public void setStartY(float startY) {
		minY = startY;
	}

	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}

	public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}
}
