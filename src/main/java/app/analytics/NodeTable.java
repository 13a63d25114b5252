/*
 * Wraps a two-level insertion-ordered map from a string key to ChartPoint-keyed Node values;
 * getIndex hands out the field itself.
 */
package app.analytics;

import java.util.LinkedHashMap;

import chart.ChartPoint;

public class NodeTable<Node> {
	LinkedHashMap<String, LinkedHashMap<ChartPoint, Node>> index;

	public NodeTable ( ) {
		index = new LinkedHashMap<String, LinkedHashMap<ChartPoint, Node>>();
	}

	public LinkedHashMap<String, LinkedHashMap<ChartPoint, Node>> getIndex ( ) {
		return index;
	}
}
