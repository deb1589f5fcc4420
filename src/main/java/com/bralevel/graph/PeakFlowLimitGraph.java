package com.bralevel.graph;

import android.content.Context;

/**
 * Adds only a line colour to Graph. Any limit value is kept in Graph's limitValue.
 */
public class PeakFlowLimitGraph extends Graph {


	private int lineColor;
	/**
	 * @param context
	 * @param lineColor
	 */
	public PeakFlowLimitGraph(Context context, int lineColor) {
		super(context);
		this.lineColor = lineColor;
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



}
