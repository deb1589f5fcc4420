/*
 * Shared sizes and limits for drawing and hit-testing graphs; interface fields are implicitly
 * public static final.
 */
package com.bralevel.graph;

public interface GraphConstants {

	float bottomOffset = 0f;
	float xAxisStrokeWidth = 1f;
	float yAxisStrokeWidth = 3f;
	float lineGraphStrokeWidth = 3;
	float peakFlowLimitGraphStrokeWidth = 2f;
	float yAxisBottomPadding = 3;
	float pointRadius = 10f;
	float barWidthForLandscape = 15f;
	
	int peakFlowValue = 250;
	int peakFlowMaxValue = 850;
	int totalHours = 24;
	/**
	 * Pixel radius for LineGraph taps.
	 */
	int lineGraphCheckMinDistance = 40;
	int totalDays = 13;
	int graphSCrollViewLeftExtraOffset = 1;
}
