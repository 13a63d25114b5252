/*
 * A point with x, y and z coordinates and a tag object. getTag and getColorResource both return
 * that tag, and distanceTo gives the straight-line distance in three dimensions.
 */
package chart;

/**
 * A point of a chart or dial, in the caller's coordinates. The tag is the point's colour resource
 * id, where one is given.
 */
public class ChartPoint {
    private float x;
    private float y;
    private float z;
    private Object tag;

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float distanceTo(float x, float y, float z) {
        // Euclidean distance: from (0,0,0) to (3,4,0) it is 5.
        return (float) Math.sqrt((this.x - x) * (this.x - x) + (this.y - y) * (this.y - y)
                + (this.z - z) * (this.z - z));
    }

    public Object getTag() {
        return tag;
    }

    public Object getColorResource() {
        return tag;
    }
}
