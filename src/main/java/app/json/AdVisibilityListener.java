/*
 * Callback interface that receives a single boolean whenever ad visibility changes.
 */
package app.json;

public interface AdVisibilityListener {
	public void onAdsStateChanged(boolean visible);
}
