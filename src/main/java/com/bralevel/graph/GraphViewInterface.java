/*
 * Callback receiving the data record behind a tapped graph point.
 */
package com.bralevel.graph;

public interface GraphViewInterface {

	public void onGraphViewTap(Object record);
}
