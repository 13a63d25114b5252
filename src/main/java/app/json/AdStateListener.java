/*
 * A single callback that receives true when an active purchase exists.
 */
package app.json;

/** Told by AdFreeChecker whether the user owns an ad-free purchase. */
public interface AdStateListener {
	public void onAdCheckResult(boolean hasActivePurchase);
}
