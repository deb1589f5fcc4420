/*
 * Keeps the screen positions of line graph points and finds which one a touch is near.
 * addGraphUIPoint appends to points and to the truncated x keys together. compareToLineGraphPoints
 * then scans the points in that order using straight-line distance.
 */
package com.bralevel.graph;

import android.content.Context;
import android.graphics.PointF;

import java.util.ArrayList;

public class LineGraph extends Graph {

	private float lineWidth;
	private int lineColor ;
	/**
	 * Not set by the constructor, so it stays 0 until setBarBorderColor is called.
	 */
	private int barBorderColor;
	private ArrayList<PointF> points;
	private ArrayList<Integer> pointsKeys;

	/**
	 * @param context
	 * @param lineWidth
	 * @param lineColor
	 */
	public LineGraph(Context context, float lineWidth, int lineColor) {
		super(context);
		this.lineWidth = lineWidth;
		this.lineColor = lineColor;
		this.points = new ArrayList<PointF>();
		this.pointsKeys = new ArrayList<Integer>();
	}

	/**
	 * @return the lineWidth
	 */
	public float getLineWidth() {
		return lineWidth;
	}

	/**
	 * @param lineWidth
	 *            the lineWidth to set
	 */
	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	/**
	 * @return the lineColor
	 */
	public int getLineColor() {
		return lineColor;
	}

	/**
	 * @param lineColor
	 *            the lineColor to set
	 */
	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	/**
	 * @return the barBorderColor
	 */
	public int getBarBorderColor() {
		return barBorderColor;
	}

	/**
	 * @param barBorderColor
	 *            the barBorderColor to set
	 */
	public void setBarBorderColor(int barBorderColor) {
		this.barBorderColor = barBorderColor;
	}

	/**
	 * @return the pointsKeys
	 */
	public ArrayList<Integer> getPointsKeys() {
		return pointsKeys;
	}

	/**
	 * @return the points
	 */
	public ArrayList<PointF> getPoints() {
		return points;
	}

	@Override
	public ArrayList<GraphPoint> getGraphPointsArray() {
		return super.getGraphPointsArray();
	}

	/**
	 * @param line
	 */
	public void addGraphUIPoint(PointF line) {
		points.add(line);
		// Entry i holds the int-truncated x of points.get(i), so 55.8 is stored as 55.
		pointsKeys.add((int) line.x);
	}

	/**
	 * Returns the first point in insertion order that lies within
	 * GraphConstants.lineGraphCheckMinDistance, inclusive; this is not necessarily the nearest
	 * point. It returns -1 if no point is close enough or none were added. For example, a touch at
	 * (110, 130) against a point at (100, 100) gives sqrt(10² + 30²) ≈ 31.6, which is within 40
	 * and matches.
	 */
	public int compareToLineGraphPoints(PointF touchPoint) {
		for (PointF graphPoint : points) {
			int index = points.indexOf(graphPoint);
			if (distanceBetweenTwoPoints(touchPoint, graphPoint) <= GraphConstants.lineGraphCheckMinDistance) {
				return index;
			}
		}
		return -1;
	}

	private double distanceBetweenTwoPoints(PointF point1, PointF point2) {
		
		// Plain Euclidean distance worked out in float and then widened to double by Math.sqrt.
		return Math.sqrt((point2.x-point1.x)*(point2.x-point1.x)+(point2.y-point1.y)
				*(point2.y-point1.y));
	}

}
