/*
 * Has one abstract method, so a lambda or method reference can implement it.
 */
package ui;

import app.core.RecordEntity;

/**
 * Told by a graph view which reading was tapped (selected true), or that the selection was cleared
 * (null, false).
 */
public interface ItemSelectedListener {
	void onItemSelected(RecordEntity item, boolean selected);
}
