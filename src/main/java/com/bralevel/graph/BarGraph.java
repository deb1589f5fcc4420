/*
 * Holds the screen positions of bars drawn on a graph and works out which bar a touch hits.
 * Callers add each bar's top-centre point through addGraphUIPoint, which keeps points and the
 * truncated x keys in step. compareToBarGraphPoints then rebuilds each bar's rectangle with
 * generateRect and returns the position of the first one that contains the touch. Width and
 * colours are kept for the drawing code, and the graph's data points come from the Graph
 * superclass.
 */
package com.bralevel.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.bralevel.custom.AppDebugLog;

import de.melvafen.Asthmahelfer.R;

import java.util.ArrayList;

public class BarGraph extends Graph {

	private float barWidth;
	private int barColor;
	private int barBorderColor;

	// PeakFlow* points
	private ArrayList<PointF> points;
	/**
	 * Runs parallel to points: entry i is the int-truncated x of points.get(i), so an x of 12.7 is
	 * stored as 12.
	 */
	private ArrayList<Integer> pointsKeys;

	private Paint paint;
	private Canvas canvas;

	/**
	 * @param context
	 * @param barWidth
	 * @param barColor
	 * @param barBorderColor
	 * @param c
	 * @param p
	 */
	public BarGraph(Context context, float barWidth, int barColor,
			int barBorderColor, Canvas c, Paint p) {
		super(context);
		this.barWidth = barWidth;
		this.barColor = barColor;
		this.barBorderColor = barBorderColor;
		this.points = new ArrayList<PointF>();
		this.pointsKeys = new ArrayList<Integer>();
		canvas = c;
		paint = p;
	}

	/**
	 * @return the barWidth
	 */
	public float getBarWidth() {
		return barWidth;
	}

	/**
	 * @param barWidth
	 *            the barWidth to set
	 */
	public void setBarWidth(float barWidth) {
		this.barWidth = barWidth;
	}

	/**
	 * @return the barColor
	 */
	public int getBarColor() {
		return barColor;
	}

	/**
	 * @param barColor
	 *            the barColor to set
	 */
	public void setBarColor(int barColor) {
		this.barColor = barColor;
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
	 * @param bar
	 */
	public void addGraphUIPoint(PointF bar) {
		// Both lists grow together, so an index that is valid in one is valid in the other.
		points.add(bar);
		pointsKeys.add((int) bar.x);
	}

	/**
	 * Returns the list position of the first bar, in insertion order, whose rectangle contains the
	 * touch, or -1 when none does or no bars were added. CustomGraphView uses that position as an
	 * index into the peak flow list.
	 */
	public int compareToBarGraphPoints(PointF touchPoint) {
		AppDebugLog.println("touchPoint in compareToBarGraphPoints : " + touchPoint.x + " : " + touchPoint.y);
		for (PointF graphPoint : points) {
			int index = points.indexOf(graphPoint);
			AppDebugLog.println("Index in compareToBarGraphPoints : " + index);
			AppDebugLog.println("graphPoint in compareToBarGraphPoints : " + graphPoint.x + " : " + graphPoint.y);
			RectF rect = generateRect(graphPoint);
			if (rect != null) {
				if (rect.contains(touchPoint.x, touchPoint.y)) {
					System.out.println("Index in case of match compareToBarGraphPoints : " + index);
					return index;
				}
			}
		}
		return -1;
	}

	/**
	 * The bar spans barWidth centred on the point's x, from the point's y down to the graph view
	 * height dimension. With barWidth 15 and point (100, 40) it runs from left 92.5 to right
	 * 107.5, with top 40. RectF.contains excludes the right and bottom edges.
	 */
	private RectF generateRect(PointF graphPoint) {
		float left = graphPoint.x - barWidth / 2;
		float top = graphPoint.y;
		float right = left + barWidth;
		float bottom = getResources().getDimension(R.dimen.graph_view_height);
		
		AppDebugLog.println("Rect Params in generateRect : " + left + " : " + top + " : " + right + " : " + bottom);
		
		return new RectF(left, top, right, bottom);
	}
	
}
