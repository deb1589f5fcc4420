/*
 * Stores the screen positions of rectangles on a graph and reports which one a touch lands in.
 * Points added with addGraphUIPoint go into points and, as an int-truncated x, into pointsKeys at
 * the same index. compareToBarGraphPoints builds each rectangle through generateRect and returns
 * the first position whose rectangle contains the touch. The hit test mirrors BarGraph, with
 * rectHeight taking the role of the bar width.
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

public class RectangleGraph extends Graph {

	private float rectHeight;
	private int barColor;
	private int barBorderColor;

	private ArrayList<PointF> points;
	/**
	 * Entry i is (int) points.get(i).x, so an x of 30.9 is stored as 30.
	 */
	private ArrayList<Integer> pointsKeys;

	private Paint paint;
	private Canvas canvas;

	/**
	 * @param context
	 * @param rectHeight
	 * @param barColor
	 * @param barBorderColor
	 * @param c
	 * @param p
	 */
	public RectangleGraph(Context context, float rectHeight, int barColor,
			int barBorderColor, Canvas c, Paint p) {
		super(context);
		this.rectHeight = rectHeight;
		this.barColor = barColor;
		this.barBorderColor = barBorderColor;
		this.points = new ArrayList<PointF>();
		this.pointsKeys = new ArrayList<Integer>();
		canvas = c;
		paint = p;
	}

	/**
	 * @return the rectHeight
	 */
	public float getRectHeight() {
		return rectHeight;
	}

	/**
	 * @param rectHeight
	 *            the rectHeight to set
	 */
	public void setRectHeight(float rectHeight) {
		this.rectHeight = rectHeight;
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
		points.add(bar);
		pointsKeys.add((int) bar.x);
	}

	/**
	 * Scans in insertion order and returns the first containing position, or -1 when nothing
	 * matches or no points were added.
	 */
	public int compareToBarGraphPoints(PointF touchPoint) {
		AppDebugLog.println("touchPoint in compareToBarGraphPoints : "
				+ touchPoint.x + " : " + touchPoint.y);
		for (PointF graphPoint : points) {
			int index = points.indexOf(graphPoint);
			AppDebugLog.println("Index in compareToBarGraphPoints : " + index);
			AppDebugLog
					.println("graphPoint in compareToBarGraphPoints : "
							+ graphPoint.x + " : " + graphPoint.y);
			RectF rect = generateRect(graphPoint);
			if (rect != null) {
				if (rect.contains(touchPoint.x, touchPoint.y)) {
					System.out
							.println("Index in case of match compareToBarGraphPoints : "
									+ index);
					return index;
				}
			}
		}
		return -1;
	}

	private RectF generateRect(PointF graphPoint) {
		// rectHeight sets the horizontal span, centred on x, and the rectangle runs from the
		// point's y down to the graph view height dimension. With rectHeight 20 and point (50, 30)
		// it spans left 40 to right 60, with top 30. A point whose y is at or below that bottom
		// gives an empty rectangle, which RectF.contains never matches.
		float left = graphPoint.x - rectHeight / 2;
		float top = graphPoint.y;
		float right = left + rectHeight;
		float bottom = getResources().getDimension(R.dimen.graph_view_height);

		AppDebugLog.println("Rect Params in generateRect : " + left + " : "
				+ top + " : " + right + " : " + bottom);

		return new RectF(left, top, right, bottom);
	}

}
