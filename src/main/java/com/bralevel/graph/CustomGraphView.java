/*
 * Lays out a horizontally scrollable graph area and turns taps on it into record callbacks. The
 * constructor reads the view height and side offsets from dimension resources, then builds a
 * scroll view holding a tagged container with an image, so the container can be found later by its
 * tag. Graphs placed in graphList are hit-tested in onTouch on that container. A bar hit selects
 * from the shared peak flow list and a line hit from the template result list; the chosen record
 * is kept in tapRecord and passed to the GraphViewInterface. Taps are processed only while the
 * shared application data marks the graph editable.
 */
package com.bralevel.graph;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.custom.ObservableScrollView;
import com.bralevel.data.ApplicationData;

import de.melvafen.Asthmahelfer.R;

import java.util.ArrayList;

public class CustomGraphView extends RelativeLayout implements View.OnTouchListener {

	private float graphViewHeight;
	private float graphViewWidth;
	private float leftOffset;
	private float rightOffset;
	private float bottomOffset;
	
	/**
	 * Set from the constructor argument, like graphViewWidth; it sizes both the scroll view and
	 * the inner image.
	 */
	private float graphWidth;
	
	private float yScale;
	private float rightYScale;
	/**
	 * onTouch checks this list from the last element backwards, so a graph added later takes
	 * priority over earlier ones at the same spot.
	 */
	private ArrayList<Graph> graphList;
	private ArrayList<AxisPoint> xPointsArray;
	private ArrayList<AxisPoint> yPointsArray;
	private ArrayList<AxisPoint> rightPointsArray;
	private ImageView graphImg;
	private ObservableScrollView scrollView;
	
	private final GraphViewInterface graphViewInterface;
	/**
	 * Null until a tap hits a point. After that it holds the last matched record, even if later
	 * taps miss.
	 */
	private Object tapRecord;


	public CustomGraphView(Activity context, int graphWidth, GraphViewInterface graphViewInterface) {
		super(context);
		this.graphViewHeight = context.getResources().getDimension(R.dimen.graph_view_height);
		this.graphViewWidth = graphWidth;
		this.graphWidth = graphWidth;
		this.leftOffset = context.getResources().getDimension(R.dimen.graph_left_offset);
		this.rightOffset = context.getResources().getDimension(R.dimen.graph_right_offset);
		this.bottomOffset = 0f;
		this.graphList = new ArrayList<Graph>();
		this.xPointsArray = new ArrayList<AxisPoint>();
		this.yPointsArray = new ArrayList<AxisPoint>();
		this.rightPointsArray = new ArrayList<AxisPoint>();
		this.yScale = 0f;
		this.rightYScale = 0f;
		this.graphImg = new ImageView(context);
		addView(graphImg);
		// Must run after the width and offsets above are assigned, because it reads them to size
		// the scroll view.
		setScrollView(context);
		this.graphViewInterface = graphViewInterface;
		this.tapRecord = null;
	}

	public Object getTapRecord() {
		return tapRecord;
	}

	/**
	 * @return the leftOffset
	 */
	public float getLeftOffset() {
		return leftOffset;
	}

	/**
	 * @param leftOffset the leftOffset to set
	 */
	public void setLeftOffset(float leftOffset) {
		this.leftOffset = leftOffset;
	}

	/**
	 * @return the rightOffset
	 */
	public float getRightOffset() {
		return rightOffset;
	}

	/**
	 * @param rightOffset the rightOffset to set
	 */
	public void setRightOffset(float rightOffset) {
		this.rightOffset = rightOffset;
	}

	/**
	 * @return the bottomOffset
	 */
	public float getBottomOffset() {
		return bottomOffset;
	}

	/**
	 * @param bottomOffset the bottomOffset to set
	 */
	public void setBottomOffset(float bottomOffset) {
		this.bottomOffset = bottomOffset;
	}

	/**
	 * @return the yScale
	 */
	public float getyScale() {
		return yScale;
	}

	/**
	 * @param yScale the yScale to set
	 */
	public void setyScale(float yScale) {
		this.yScale = yScale;
	}

	/**
	 * @return the rightYScale
	 */
	public float getRightYScale() {
		return rightYScale;
	}

	/**
	 * @param rightYScale the rightYScale to set
	 */
	public void setRightYScale(float rightYScale) {
		this.rightYScale = rightYScale;
	}

	/**
	 * @return the graphImg
	 */
	public ImageView getImg() {
		return graphImg;
	}

	/**
	 * @param img the graphImg to set
	 */
	public void setImg(ImageView img) {
		graphImg = img;
	}

	/**
	 * @return the scrollView
	 */
	public ObservableScrollView getScrollView() {
		return scrollView;
	}

	/**
	 * @param scrollView the scrollView to set
	 */
	public void setScrollView(ObservableScrollView scrollView) {
		this.scrollView = scrollView;
	}

	/**
	 * @return the graphList
	 */
	public ArrayList<Graph> getGraphList() {
		return graphList;
	}

	/**
	 * @return the yPointsArray
	 */
	public ArrayList<AxisPoint> getyPointsArray() {
		return yPointsArray;
	}

	/**
	 * @return the rightPointsArray
	 */
	public ArrayList<AxisPoint> getRightPointsArray() {
		return rightPointsArray;
	}

	/**
	 * @return the xPointsArray
	 */
	public ArrayList<AxisPoint> getxPointsArray() {
		return xPointsArray;
	}

	/**
	 * @return the graphViewHeight
	 */
	public float getGraphViewHeight() {
		return graphViewHeight;
	}

	/**
	 * @param graphViewHeight the graphViewHeight to set
	 */
	public void setGraphViewHeight(float graphViewHeight) {
		this.graphViewHeight = graphViewHeight;
	}

	/**
	 * @return the graphViewWidth
	 */
	public float getGraphViewWidth() {
		return graphViewWidth;
	}

	/**
	 * @param graphViewWidth the graphViewWidth to set
	 */
	public void setGraphViewWidth(float graphViewWidth) {
		this.graphViewWidth = graphViewWidth;
	}


	/**
	 * Looks up the container built in setScrollView by its "container" tag.
	 */
	public RelativeLayout getGraphContainer() {
		return (RelativeLayout) scrollView.findViewWithTag("container");
	}
	
	private void setScrollView(Context context) {

		
		scrollView = new ObservableScrollView(context);
		
		int width = (int) (graphViewWidth-leftOffset-rightOffset);
		AppDebugLog.println("In setScrollView : "+width+" : "+graphViewWidth+" : "+leftOffset+" : "+rightOffset);
		// The height adds the x-axis label dimension to the graph height, leaving room for labels
		// under the plot.
		LayoutParams scrollParams = new LayoutParams((int)graphWidth, (int)(graphViewHeight+getResources().getDimension(R.dimen.graph_xAxis_lbl_width)));
		// The left margin is the left offset plus the one-pixel extra from GraphConstants.
		scrollParams.leftMargin = (int) leftOffset + GraphConstants.graphSCrollViewLeftExtraOffset;
		scrollParams.rightMargin = (int) rightOffset; 
		scrollView.setLayoutParams(scrollParams);
		scrollView.setPadding(0, 0, 0, 0);
		RelativeLayout graphContainer = new RelativeLayout(context);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((int)graphViewWidth, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		graphContainer.setTag("container");
		graphContainer.setLayoutParams(lp);
		// The listener sits on the container, so onTouch receives coordinates relative to the
		// container, and these are compared directly with the graphs' stored points.
		graphContainer.setOnTouchListener(this);
		// This local image shadows the graphImg field. The field's image is added directly to this
		// layout, while this one is reached through its "graphImg" tag.
		ImageView graphImg = new ImageView(context);
		graphImg.setTag("graphImg");
		graphImg.setPadding(10, 0, 10, 0);
		graphImg.setScaleType(ImageView.ScaleType.FIT_XY);
		LayoutParams params = new LayoutParams((int)graphWidth, (int)graphViewHeight);
		graphImg.setLayoutParams(params);
		graphContainer.addView(graphImg);
		scrollView.addView(graphContainer);
		scrollView.setHorizontalScrollBarEnabled(false);
		this.addView(scrollView);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		// Returning false means no event is taken away from the children, so the scroll view and
		// the container's listener see every touch.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled;
		// When the graph is not editable the listener returns false, which lets the event go on to
		// other handlers.
		if (!ApplicationData.getSharedInstance().isGraphEditable) {
			handled = false;
		} else {

			switch (event.getAction()) {
	
			case MotionEvent.ACTION_UP:
	
				AppDebugLog.println("In ACTION_UP : ");
				float x = event.getX();
				
				float y = event.getY();
				
				System.out.println("touchPoint in onTouch of graphContainer : "+x+" : "+y);
				
				PointF point = new PointF(x, y);
				
				// topmost graph first
				for (int i = graphList.size(); i > 0; i--) {
	
					Graph graph = graphList.get(i - 1);
					AppDebugLog.println("In For loop : ");
					if (graph instanceof BarGraph) {
						AppDebugLog.println("In instanceof BarGraph : ");
						int value = ((BarGraph) graph).compareToBarGraphPoints(point);
						if (value != -1) {
	
							// The hit position is used as an index into the peak flow list, so bar
							// points must be added in the same order as that list. A bar list
							// longer than the peak flow list would make get throw.
							tapRecord = ApplicationData.getSharedInstance().getPeakFlowList().get(value);
							graphViewInterface.onGraphViewTap(tapRecord);
							return true;
						}
					}
	
					if (graph instanceof LineGraph) {
						AppDebugLog.println("In instanceof LineGraph : ");
						int value = ((LineGraph) graph).compareToLineGraphPoints(point);
						if (value != -1) {
	
							// Uses the same index convention against the template result list.
							// Graphs that are neither bars nor lines are skipped.
							tapRecord = ApplicationData.getSharedInstance().getTemplateResultList().get(value);
							graphViewInterface.onGraphViewTap(tapRecord);
							return true;
						}
					}
	
				}
				break;
			default:
				break;
			}
			// Every other action, including ACTION_DOWN, is consumed. Returning true for the down
			// event is what lets this listener receive the later ACTION_UP.
			handled = true;
		}
		return handled;
	}
}
