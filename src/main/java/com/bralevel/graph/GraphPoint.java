package com.bralevel.graph;

/**
 * A value pair with no setters, so its coordinates never change after construction.
 */
public class GraphPoint {
	
	private float xValue;
	private float yValue;
	
	/**
	 * @param x
	 * @param y
	 */
	public GraphPoint(float x, float y) {
		xValue = x;
		yValue = y;
	}

	/**
	 * @return the xValue
	 */
	public float getxValue() {
		return xValue;
	}

	
	/**
	 * @return the yValue
	 */
	public float getyValue() {
		return yValue;
	}
	
}
