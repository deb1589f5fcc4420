package com.bralevel.graph;

import android.content.Context;
import android.view.View;

import de.melvafen.Asthmahelfer.R;

import java.util.ArrayList;

/**
 * Base for all graph types. It holds data points, axis points, draw offsets, scales, axis colours
 * and a limit value. Scales, offsets and the limit start at 0, and both axis colours start as
 * black.
 */
public class Graph extends View {

	private ArrayList<GraphPoint> graphPointsArray;
	private ArrayList<AxisPoint> xPointsArray;
	private ArrayList<AxisPoint> yPointsArray;
	private float xAxisDrawOffset;
	private float yAxisDrawOffset;
	private float xAxisSclae;
	private float yAxisScale;
	private int xAxisColor;
	private int yAxisColor;
	private float limitValue;
	
	/**
	 * @param context
	 */
	public Graph(Context context) {
		super(context);
		graphPointsArray = new ArrayList<GraphPoint>();
		xPointsArray = new ArrayList<AxisPoint>();
		yPointsArray = new ArrayList<AxisPoint>();
		xAxisDrawOffset = 0f;
		yAxisDrawOffset = 0f;
		xAxisSclae = 0f;
		yAxisScale = 0f;
		xAxisColor = this.getResources().getColor(R.color.black);
		yAxisColor = this.getResources().getColor(R.color.black);
		limitValue = 0.0f;		
	}
	

	/**
	 * @return the yAxisDrawOffset
	 */
	public float getyAxisDrawOffset() {
		return yAxisDrawOffset;
	}


	/**
	 * @param yAxisDrawOffset the yAxisDrawOffset to set
	 */
	public void setyAxisDrawOffset(float yAxisDrawOffset) {
		this.yAxisDrawOffset = yAxisDrawOffset;
	}


	/**
	 * @return the xAxisDrawOffset
	 */
	public float getxAxisDrawOffset() {
		return xAxisDrawOffset;
	}


	/**
	 * @param xAxisDrawOffset the xAxisDrawOffset to set
	 */
	public void setxAxisDrawOffset(float xAxisDrawOffset) {
		this.xAxisDrawOffset = xAxisDrawOffset;
	}


	/**
	 * @return the xAxisColor
	 */
	public int getxAxisColor() {
		return xAxisColor;
	}


	/**
	 * @param xAxisColor the xAxisColor to set
	 */
	public void setxAxisColor(int xAxisColor) {
		this.xAxisColor = xAxisColor;
	}


	/**
	 * @return the yAxisColor
	 */
	public int getyAxisColor() {
		return yAxisColor;
	}


	/**
	 * @param yAxisColor the yAxisColor to set
	 */
	public void setyAxisColor(int yAxisColor) {
		this.yAxisColor = yAxisColor;
	}


	/**
	 * @return the xAxisSclae
	 */
	public float getxAxisSclae() {
		return xAxisSclae;
	}


	/**
	 * @param xAxisSclae the xAxisSclae to set
	 */
	public void setxAxisSclae(float xAxisSclae) {
		this.xAxisSclae = xAxisSclae;
	}


	/**
	 * @return the yAxisScale
	 */
	public float getyAxisScale() {
		return yAxisScale;
	}


	/**
	 * @param yAxisScale the yAxisScale to set
	 */
	public void setyAxisScale(float yAxisScale) {
		this.yAxisScale = yAxisScale;
	}


	/**
	 * @return the limitValue
	 */
	public float getLimitValue() {
		return limitValue;
	}


	/**
	 * @param limitValue the limitValue to set
	 */
	public void setLimitValue(float limitValue) {
		this.limitValue = limitValue;
	}


	/**
	 * Returns the list itself, not a copy, so edits change this graph's data.
	 */
	public ArrayList<GraphPoint> getGraphPointsArray() {
		return graphPointsArray;
	}

	/**
	 * @return the xPointsArray
	 */
	public ArrayList<AxisPoint> getxPointsArray() {
		// Returns the list itself, not a copy.
		return xPointsArray;
	}

	/**
	 * @return the yPointsArray
	 */
	public ArrayList<AxisPoint> getyPointsArray() {
		// Returns the list itself, not a copy.
		return yPointsArray;
	}

}
