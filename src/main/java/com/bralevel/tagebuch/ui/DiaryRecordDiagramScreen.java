/*
 * Builds a horizontally scrollable diagram of the diary records, with one peak flow bar and one
 * template marker per record, date labels along the bottom and a fixed 0–800 scale on the left.
 * setActivity must run first, because it looks up the header views and reads the display size.
 * After that, each orientationChanged call rebuilds everything through setGraph, which creates a
 * new CustomGraphView with two bitmaps. A fixed-width bitmap (canvas) holds the scale, grid lines,
 * template frame and limit line, and a scrolling bitmap (graphImgCanvas) holds dates, bars and
 * circles. Both bitmaps rely on the same layout fields, which initializeGraph and setYAxis fill
 * before drawGraph runs. The send button opens the export start-date screen, and exportAsPdf hands
 * a bitmap, saved as a PDF, to a mail chooser through sendMail.
 */
package com.bralevel.tagebuch.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.custom.BasicView;
import com.bralevel.custom.CustomWebView;
import com.bralevel.custom.ObservableScrollView;
import com.bralevel.custom.ScrollViewListener;
import com.bralevel.data.ApplicationData;
import com.bralevel.data.DiaryRecord;
import com.bralevel.data.TemplateResult;
import com.bralevel.graph.AxisPoint;
import com.bralevel.graph.BarGraph;
import com.bralevel.graph.CustomGraphView;
import com.bralevel.graph.GraphConstants;
import com.bralevel.graph.GraphPoint;
import com.bralevel.graph.GraphViewInterface;
import com.bralevel.graph.LineGraph;
import com.bralevel.graph.PeakFlowLimitGraph;
import com.bralevel.graph.RectangleGraph;
import com.bralevel.tabs.ui.MainActivity;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;

import de.melvafen.Asthmahelfer.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Screen showing the diary records as a diagram of peak flow bars and template points.
 */
public class DiaryRecordDiagramScreen extends BasicView implements View.OnClickListener, ScrollViewListener, GraphViewInterface {

	/**
	 * Set by setActivity and used to build graph objects, read display metrics, start intents and
	 * request orientation changes.
	 */
	private MainActivity activity;
	
	private ApplicationData appData;
	
	private RelativeLayout headerBar;
	private ImageView graphLegnde;
	private TextView graphTxt;
	private ImageView btnSendDiagram;
	
	private RelativeLayout graphViewContainer;
	
	private CustomGraphView graphView;
	
	/**
	 * Deduplicated records in reverse of their sorted order; a record's position in this list is
	 * its x slot in every drawing method.
	 */
	private ArrayList<DiaryRecord> diaryRecordList;
	
	/**
	 * Labels of the left scale, parsed to their numeric values in setYPointsList; 800 also serves
	 * as the fixed divisor for yScale in setYAxis.
	 */
	private String[] ylbls = {"800","600","400","200","0"};
	
	private RelativeLayout graphContainer;
	private ImageView graphImg;
	private ObservableScrollView scrollView;
	
	// Canvas variables 
	private Canvas canvas;
    private Paint paint;
    
    /**
     * Bitmap of width graphWidth inside the scroll container, so its content moves with horizontal
     * scrolling.
     */
    private Bitmap graphImgBitmap;
    private Canvas graphImgCanvas;
    private Paint graphImgPaint;
    
    private float graphViewHeight;
    private int screenWidth;
    private int screenHeight;
    
    /**
     * The offsets are copied from graphView in initializeGraph and are shared by all drawing
     * methods.
     */
    private float leftOffset;
    private float rightOffset;
    private float bottomOffset;
    private float xAxisLblWidth;
    private int graphWidth;
    
    private ArrayList<AxisPoint> xPointsList;
    private ArrayList<AxisPoint> yPointsList;
    
    /**
     * These three graph objects are created on first use and kept across rebuilds, and their point
     * collections are cleared before each refill.
     */
    private RectangleGraph templatePointsContainer;
    private LineGraph templateGraph;
    private BarGraph peakFlowGraph;
    
    /**
     * Pixels per scale unit, computed in setYAxis; it must be set before drawGraph converts values
     * into heights.
     */
    private float yScale;
    private float yAxisConstant;
    
    /**
     * Used only as the source of the limit line's color.
     */
    private PeakFlowLimitGraph peakFlowLimitGraph;
	/**
	 *  constructor
	 */
	public DiaryRecordDiagramScreen(Context context) {
	    super(context);
	}

	/**
	 * An attribute set defined in the provided xml file can be used to initialize the view (optional)
	 */
	public DiaryRecordDiagramScreen(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	/**
	 * Possibility to apply a defined default style to the view.
	 */
	public DiaryRecordDiagramScreen(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	//------------------------------------------------------------------
	// initializing & creation
	//------------------------------------------------------------------
	
	public void setActivity(MainActivity activity){
		 
		this.activity = activity;
		createView();
	}
	
	/**
	 * Registers this screen as the click listener for the info text and the send button, and
	 * onClick tells them apart by view id.
	 */
	private void createView(){
		
		headerBar = (RelativeLayout)findViewById(R.id.header);
		graphLegnde = (ImageView)findViewById(R.id.graphLegende);
		graphTxt = (TextView)findViewById(R.id.infoTxt);
		graphTxt.setOnClickListener(this);
        btnSendDiagram = (ImageView)findViewById(R.id.btnSendDiagram);
        btnSendDiagram.setOnClickListener(this);
        
		graphViewContainer = (RelativeLayout)findViewById(R.id.graphContainer);

		initialize();
	}
	
	/**
	 * Screen width is read again in initializeGraph, so this value only covers the time before the
	 * first graph build.
	 */
	private void initialize(){
		
		appData = ApplicationData.getSharedInstance();
		diaryRecordList = new ArrayList<>();
		screenWidth = appData.getDisplayWidth(activity);
		screenHeight = appData.getDisplayHeight(activity);
		AppDebugLog.println("Screen Size  : "+screenWidth+" : "+screenHeight);
		
	}
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void setView(){
		super.setView();
		
		headerBar.setVisibility(View.VISIBLE);
		graphLegnde.setVisibility(View.VISIBLE);
		graphTxt.setVisibility(View.VISIBLE);
		btnSendDiagram.setVisibility(View.VISIBLE);

	}
	
	/**
	 * Removes duplicates by equals, sorts by DiaryRecord's natural order, then copies the result
	 * back to front. For example, sorted records A, B, C end up as C, B, A, so C takes x slot 0.
	 */
	private void setGraph(){
		
		ArrayList<DiaryRecord> uniqueRecordList = new ArrayList<>();
		uniqueRecordList.clear();
		diaryRecordList.clear();
		
		for(DiaryRecord diaryRecord:appData.getDiaryRecordList()){
			if (!uniqueRecordList.contains(diaryRecord))
				uniqueRecordList.add(diaryRecord);
		}
		
		Collections.sort(uniqueRecordList);
		
		for(int i=uniqueRecordList.size()-1;i>=0;i--){
			
			DiaryRecord diaryRecord = uniqueRecordList.get(i);
			if(!diaryRecordList.contains(diaryRecord)){
				diaryRecordList.add(diaryRecord);
			}
		}
		
		AppDebugLog.println("diaryRecordList size in setGraph : "+diaryRecordList.size());
		
		// Order matters: initializeGraph creates the bitmaps, setTemplateGraphRectangle creates
		// the rectangle whose height setYAxis and the drawing methods read, and setYAxis sets
		// yScale.
		initializeGraph();
		
		setXAxis();
		setTemplateGraphRectangle();
		setYAxis();
		
		// With no records, the axes and frame are still drawn at full screen width, but no bars or
		// markers are.
		if(diaryRecordList.size() > 0)
			drawGraph();
		
	}
	
	/**
	 * Clears only the scrolling bitmap to white and redraws bars and markers; the fixed canvas
	 * keeps its scale and limit line.
	 */
	protected void resetGraph(){
		graphImgCanvas.drawColor(Color.WHITE);
		drawGraph();
	}
	
	/**
	 * Point collections are refilled before both graphs are added to graphView's list, which keeps
	 * them for its own use.
	 */
	private void drawGraph(){
		
		drawPeakFlowLimitGraph();
		
		setTemplateGraphPoints();
		
		setPeakFlowGraphPoints();
		
		graphView.getGraphList().add(peakFlowGraph);
		graphView.getGraphList().add(templateGraph);
		
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void initializeGraph(){
		
		// initializing graph view
		
		xAxisLblWidth = getResources().getDimension(R.dimen.graph_xAxis_lbl_width);
		// One label width per record, widened to the screen if shorter: 30 records at 40 px give
		// 1200 px and stay at 1200 px, while 10 records give 400 px and are raised to a 1080 px
		// screen width.
		graphWidth = (int)(diaryRecordList.size()*xAxisLblWidth);
		
		AppDebugLog.println("graphWidth : "+graphWidth);
		
		screenWidth = ApplicationData.getSharedInstance().getDisplayWidth(activity);
		yAxisConstant = getResources().getDimension(R.dimen.graph_yaxis_constant);
		if(graphWidth < screenWidth)
			graphWidth = screenWidth;
		graphView = new CustomGraphView(activity,graphWidth,this);
		graphView.setRightOffset(rightOffset);
		graphView.setEnabled(false);
		graphView.setBackgroundColor(getResources().getColor(R.color.transparent));
		
		graphImg = graphView.getImg();
		scrollView = graphView.getScrollView();
		scrollView.setScrollViewListener(this);
		
		graphContainer = graphView.getGraphContainer();
		graphViewHeight = graphView.getGraphViewHeight();
		leftOffset = graphView.getLeftOffset();
		rightOffset = graphView.getRightOffset();
		bottomOffset = graphView.getBottomOffset();
		xPointsList = graphView.getxPointsArray();
		yPointsList = graphView.getyPointsArray();
		
		Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types
        // Fixed bitmap spans the screen minus the left offset plus yAxisConstant, and is as tall
        // as the plot plus its bottom offset.
        Bitmap graphBitmap = Bitmap.createBitmap((int)(screenWidth-leftOffset+yAxisConstant), 
        										(int)(graphViewHeight+bottomOffset), conf); // this creates a MUTABLE bitmap
        
        AppDebugLog.println("graphBitmap Params : "+graphBitmap.getWidth()+" : "+graphBitmap.getHeight());
        
        graphImg.setImageBitmap(graphBitmap);
		canvas = new Canvas(graphBitmap);
		
		AppDebugLog.println("canvas Params : "+canvas.getWidth()+" : "+canvas.getHeight());
		
		paint = new Paint();
		
		// initializing scrollable graph image
		
		ImageView graphContainerImg = (ImageView)graphContainer.findViewWithTag("graphImg");
		// The image tagged "graphImg" inside the scroll container receives the scrolling bitmap.
		RelativeLayout.LayoutParams graphContainerImgParams = (RelativeLayout.LayoutParams)graphContainerImg.getLayoutParams();
		
		graphImgBitmap = Bitmap.createBitmap(graphWidth, (int)(graphViewHeight+bottomOffset), Bitmap.Config.ARGB_8888);
		graphContainerImg.setImageBitmap(graphImgBitmap);
		graphImgCanvas = new Canvas(graphImgBitmap);
		graphImgPaint = new Paint();
		
		AppDebugLog.println("graphContainerImg Params : "+graphContainerImgParams.width+" : "+graphContainerImgParams.height);
        AppDebugLog.println("graphImgBitmap Params : "+graphImgBitmap.getWidth()+" : "+graphImgBitmap.getHeight());
		AppDebugLog.println("graphImgCanvas Params : "+graphImgCanvas.getWidth()+" : "+graphImgCanvas.getHeight());
		
	}

	/**
	 * method to draw X-axis
	 */
	private void setXAxis(){
		
		setXPointsList();
		
		graphImgPaint.reset();
		
		// setting xAxis
		graphImgPaint.setColor(getResources().getColor(R.color.header_view_text_color));
		
		for(AxisPoint point:xPointsList){
			
			String lbl = point.getLabel(); 
			float value = point.getValue();
			
			float x = xAxisLblWidth+xAxisLblWidth*value-10;
			float y = graphViewHeight-xAxisLblWidth;
			
			graphImgPaint.setColor(getResources().getColor(R.color.header_view_text_color));
			graphImgPaint.setTextAlign(Align.CENTER);
			graphImgPaint.setTextSize(getResources().getDimension(R.dimen.graph_lbl_txt_size));
			
			// labels are drawn vertically
			graphImgCanvas.save();
			graphImgCanvas.rotate(-90, x, y);
			graphImgCanvas.drawText(lbl, x, y, graphImgPaint);
			graphImgCanvas.restore();
			
		}
		
		paint.reset(); 
		
	}
	
	/**
	 * method to calculate X-axis points 
	 */
	private void setXPointsList(){
		
		for(DiaryRecord diaryRecord:diaryRecordList){

			float diaryRecordIndex = diaryRecordList.indexOf(diaryRecord);
			
			AxisPoint point = new AxisPoint();
			
			point.setLabel(diaryRecord.getDate());
			point.setValue(diaryRecordIndex);
			
			xPointsList.add(point);
		}
		
	}
	
	/**
	 * method to draw bounding rectangle for bar and template graph
	 */
	private void setTemplateGraphRectangle(){
		
		// container rectangle
		
		if(templatePointsContainer == null)
			templatePointsContainer = new RectangleGraph(activity, getResources().getDimension(R.dimen.template_rect_height), 
				getResources().getColor(R.color.transparent),getResources().getColor(R.color.fragment_header_bgr_color),graphImgCanvas,graphImgPaint);
		
		int height = (int)getResources().getDimension(R.dimen.template_rect_height);
		AppDebugLog.println("Rect height in setTemplateGraphRectangle : "+height);
		templatePointsContainer.setRectHeight(height);
		
		float left = leftOffset;
		float top = graphViewHeight-xAxisLblWidth-(int)xAxisLblWidth-height;
		float right = canvas.getWidth();
		float bottom = top+height;
		
		AppDebugLog.println("Rect Params in setTemplateGraphRectangle : "+left+" : "+top+" : "+right+" : "+bottom);
		
		paint.reset(); 
		paint.setStyle(Style.STROKE);
		paint.setColor(templatePointsContainer.getBarBorderColor());
		paint.setTextSize(getResources().getDimension(R.dimen.graph_lbl_txt_size));
		canvas.drawRect(left, top, right, bottom, paint);
		
	}
	
	/**
	 * method to draw Y-axis
	 */
	
	private void setYAxis(){
		
		setYPointsList();
		paint.setColor(getResources().getColor(R.color.header_view_text_color));
		
		float height = graphViewHeight-xAxisLblWidth-(int)xAxisLblWidth-templatePointsContainer.getRectHeight()-yAxisConstant;
		
		yScale = height/800.0f;
		AppDebugLog.println("yScale : "+yScale);
		graphView.setyScale(yScale);
		
		for(AxisPoint point:yPointsList){
			
			String lbl = point.getLabel();
			
			float value = point.getValue();
			float y = height-yScale*value+yAxisConstant/2;
			
			paint.reset();
			paint.setColor(getResources().getColor(R.color.header_view_text_color));
			paint.setTextAlign(Align.CENTER);
			paint.setTextSize(getResources().getDimension(R.dimen.graph_lbl_txt_size));
			// The label is centered in the left offset with a dash appended as a tick, and a
			// dashed grid line is drawn 3 px above its baseline across the fixed canvas.
			canvas.drawText(lbl+" -", leftOffset/2, y, paint);
			
			paint.setStrokeWidth(GraphConstants.yAxisStrokeWidth);
			paint.setColor(getResources().getColor(R.color.header_view_text_color));
			paint.setPathEffect(new DashPathEffect(new float[] { 3, 3 }, 3));
			paint.setTextSize(getResources().getDimension(R.dimen.graph_lbl_txt_size));
			canvas.drawLine(leftOffset, y-3, canvas.getWidth(), y-3, paint);
			
		}
		
		paint.reset();
		
	}
	
	/**
	 * method to calculate Y-axis points 
	 */
	
	private void setYPointsList(){
		
		for(int i=0;i<ylbls.length;i++){
			
			AxisPoint point = new AxisPoint();
			
			point.setLabel(ylbls[i]);
			point.setValue(Float.parseFloat(ylbls[i]));
			
			yPointsList.add(point);
			
		}
		
	}
	
	/**
	 * Draws only when an active profile exists and its best peak flow is non-empty and above zero;
	 * non-numeric text makes parseDouble throw NumberFormatException, which is not caught here.
	 */
	private void drawPeakFlowLimitGraph(){
		
		if(appData.getActiveUserProfile() != null){
			String peakFlow = appData.getActiveUserProfile().getBestPeakFlow();
			AppDebugLog.println("peakFlow :  "+peakFlow);
			if(peakFlow.length() > 0){
				double peakFlowValue = Double.parseDouble(peakFlow);
				if(peakFlowValue <= 0)
					return;
				else{
					
					AppDebugLog.println("peakFlowValue :  "+peakFlowValue);
					
					if(peakFlowLimitGraph == null)
						peakFlowLimitGraph = new PeakFlowLimitGraph(activity,getResources().getColor(R.color.header_view_text_color));
					// This height omits yAxisConstant, unlike setYAxis. With height 450, yScale
					// 0.5 and a best value of 500, y is 200, and the line is drawn at 197 minus
					// the frame height.
					float height = graphViewHeight-xAxisLblWidth-(int)xAxisLblWidth-templatePointsContainer.getRectHeight();
					float y = (float) (height-yScale*peakFlowValue);
					AppDebugLog.println("Y :  "+y);
					paint.setStrokeWidth(GraphConstants.peakFlowLimitGraphStrokeWidth);
					paint.setColor(peakFlowLimitGraph.getLineColor());
					canvas.drawLine(leftOffset, y-3-templatePointsContainer.getRectHeight(), canvas.getWidth(), y-3-templatePointsContainer.getRectHeight(), paint);
					paint.reset();
				}
			}
		}
		
	}
	
	/**
	 * method to draw template graph points 
	 */
	
	private void setTemplateGraphPoints(){
		
		float width = getResources().getDimension(R.dimen.template_point_width);
		if(templateGraph == null)
			templateGraph = new LineGraph(activity, width, getResources().getColor(R.color.header_view_text_color));
		
		templateGraph.getGraphPointsArray().clear();
		templateGraph.getPoints().clear();
		templateGraph.getPointsKeys().clear();
		
		for(DiaryRecord diaryRecord:diaryRecordList){
			
			int index = diaryRecordList.indexOf(diaryRecord);
			String dateStr = diaryRecord.getDate();
			TemplateResult templateResult = diaryRecord.getTemplateResult();
			
			if(templateResult == null)
				continue;
			
			float height = graphViewHeight-xAxisLblWidth-(int)xAxisLblWidth-templatePointsContainer.getRectHeight();
			
			AppDebugLog.println("TemplateResultName in setTemplateGraphPoints : "+index+" : "+templateResult.getTemplateName());
			 
			float x = index;
			// The stored y does not depend on the record, so every template point gets the same y
			// value.
			float y = graphViewHeight-xAxisLblWidth-(int)xAxisLblWidth+templatePointsContainer.getRectHeight()-yAxisConstant;
			
			AppDebugLog.println("X Y Date in setTemplateGraphPoints : "+x+" : "+y+" : "+dateStr);
			
			GraphPoint graphPoint = new GraphPoint(x, y);
			templateGraph.getGraphPointsArray().add(graphPoint);
			
			// Each marker sits at half a label width into its slot, plus half a bar width, and a
			// quarter of yAxisConstant below the frame's top edge.
			float uiX = xAxisLblWidth*x+xAxisLblWidth/2+getResources().getDimension(R.dimen.bar_width)/2;
			float uiY = height+yAxisConstant/4;
			AppDebugLog.println("UI Point in setTemplateGraphPoints : "+uiX+" : "+uiY);
			templateGraph.addGraphUIPoint(new PointF(uiX, uiY));
			
			graphImgPaint.reset();
			graphImgPaint.setStyle(Style.FILL_AND_STROKE);
			graphImgPaint.setColor(templateGraph.getLineColor());
			graphImgCanvas.drawCircle(uiX, uiY, width, graphImgPaint);
		
		}
		
	}
	
	/**
	 * method to draw PeakFlow Graph
	 */
	private void setPeakFlowGraphPoints(){
		
		if(peakFlowGraph == null)
			peakFlowGraph = new BarGraph(activity, getResources().getDimension(R.dimen.bar_width), 
					getResources().getColor(R.color.fragment_header_bgr_color),
					getResources().getColor(R.color.fragment_header_bgr_color), graphImgCanvas, graphImgPaint);
		
		AppDebugLog.println("diaryRecordList size in setPeakFlowGraphPoints : "+diaryRecordList.size());
		
		peakFlowGraph.setBarWidth(getResources().getDimension(R.dimen.bar_width));
		
		AppDebugLog.println("peakFlowGraph xAxisScale : "+getResources().getDimension(R.dimen.xaxis_scale));
		AppDebugLog.println("peakFlowGraph width : "+peakFlowGraph.getBarWidth());
		
		peakFlowGraph.getGraphPointsArray().clear();
		peakFlowGraph.getPoints().clear();
		peakFlowGraph.getPointsKeys().clear();
		
		for(DiaryRecord diaryRecord:diaryRecordList){
			
			if (diaryRecord.getPeakFlow()!=null)
			{
				int value = Integer.parseInt(diaryRecord.getPeakFlow().getPeakFlowValue()); 
				AppDebugLog.println("PeakFlow value for setPeakFlowGraphPoints : "+value);
				int colorId = appData.getColorForPickFlowValue(value);
				int index = diaryRecordList.indexOf(diaryRecord);
				
				if(index == -1)
					continue;
			
				int x = index;
				int y = value;
				
				GraphPoint graphPoint = new GraphPoint(x, y);
				peakFlowGraph.getGraphPointsArray().add(graphPoint);
				
				// A color id of −1 leaves the bar color unchanged, so that bar is drawn in the
				// color set by the previous record or at construction.
				if(colorId != -1)
					peakFlowGraph.setBarColor(colorId);
			
				float height = graphViewHeight-xAxisLblWidth-(int)xAxisLblWidth-templatePointsContainer.getRectHeight();
				// This simplifies to x·xaxis_scale + xaxis_scale/2, the center of the slot, and
				// uiY is the top of the bar.
				float uiX = x*getResources().getDimension(R.dimen.xaxis_scale)+(getResources().getDimension(R.dimen.xaxis_scale)-peakFlowGraph.getBarWidth())/2+peakFlowGraph.getBarWidth()/2;
				float uiY = height-y*yScale+yAxisConstant/2;
				AppDebugLog.println("UI Point in setPeakFlowGraphPoints : "+uiX+" : "+uiY);
				peakFlowGraph.addGraphUIPoint(new PointF(uiX, uiY));
			
				drawPeakFlowGraph(diaryRecordList.indexOf(diaryRecord),graphPoint);
			}
		}
		
	}
	
	/**
	 * The bar's left edge is (xaxis_scale − barWidth)/2 + index·xAxisLblWidth + xAxisLblWidth/2.
	 * With both sizes at 40 and a 20 px bar, index 1 spans x = 70 to 90.
	 */
	private void drawPeakFlowGraph(int index,GraphPoint graphPoint){
		
		float x = graphPoint.getxValue();
		float y = graphPoint.getyValue();
		
		AppDebugLog.println("New Point comes : ");
		AppDebugLog.println("X Y  in drawBarGraph : "+x+" : "+y);
		
		float height = graphViewHeight-xAxisLblWidth-(int)xAxisLblWidth-templatePointsContainer.getRectHeight()-yAxisConstant;
		float left = (getResources().getDimension(R.dimen.xaxis_scale)-peakFlowGraph.getBarWidth())/2+index*xAxisLblWidth+xAxisLblWidth/2;
		// Here height includes −yAxisConstant, so the bar top is offset by yAxisConstant/4 and the
		// bottom is trimmed by 3 px plus the frame height.
		float top = height-yScale*y+yAxisConstant/4;
		float right = left+peakFlowGraph.getBarWidth();
		float bottom = height+yAxisConstant;

		AppDebugLog.println("Rect Params in drawPeakFlowGraph : "+left+" : "+top+" : "+right+" : "+bottom);
		
		graphImgPaint.reset();
		graphImgPaint.setStyle(Style.FILL_AND_STROKE);
		graphImgPaint.setColor(peakFlowGraph.getBarColor());
		graphImgCanvas.drawRect(left, top, right, bottom-3-templatePointsContainer.getRectHeight(), graphImgPaint);
		
	}
	
	
	 //------------------------------------------------------------------
	 // ScrollViewListener methods
	 //------------------------------------------------------------------
	
	 @Override
	 public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx,int oldy) {
		 
	 }
	
	 /**
	  * Registered in initializeGraph, but scroll positions need no handling here.
	  */
	 @Override
	 public void onScrollEnded(ObservableScrollView scrollView, int x, int y){

	 }
	 
	 //------------------------------------------------------------------
	 // GraphViewInterface methods
	 //------------------------------------------------------------------

	 @Override
	 public void onGraphViewTap(Object tapRecord){
	     
	 }
	
	 //------------------------------------------------------------------
	 // screen and orientation handling
	 //------------------------------------------------------------------

	/**
	 * Hides the header elements in landscape, shows them in portrait and rebuilds the graph.
	 */
	@Override
	public void orientationChanged(){
		// graphViewHeight still holds the value from the previous build here, or 0 before the
		// first build.
		super.orientationChanged();
		activity.orientationChanged();
		
		boolean isLandscape = appData.isLandscape(activity);
		
		AppDebugLog.println("In orientationChanged of DiagramScreen : "+isLandscape);
		
		if(isLandscape){
			headerBar.setVisibility(View.GONE);
			graphLegnde.setVisibility(View.GONE);
			graphTxt.setVisibility(View.GONE);
			btnSendDiagram.setVisibility(View.GONE);
			
			int displayHeight = appData.getDisplayHeight(activity);
			// Centers the graph vertically in landscape: a 1080 px display with a 600 px graph
			// gives 240 px of top padding.
			int topPadding = (int)(displayHeight-graphViewHeight)/2;
			AppDebugLog.println("displayHeight graphViewContainerHeight topPadding In orientationChanged of DiagramScreen : "+displayHeight+" : "+graphViewHeight+" : "+topPadding);
			graphViewContainer.setPadding(0, topPadding, 0, 0);
		}else{
			graphViewContainer.setPadding(0, 0, 0, 0);
			
			headerBar.setVisibility(View.VISIBLE);
			graphLegnde.setVisibility(View.VISIBLE);
			graphTxt.setVisibility(View.VISIBLE);
			btnSendDiagram.setVisibility(View.VISIBLE);
		}
		// Each call discards the old graph view and builds a new one with fresh bitmaps sized to
		// the current screen.
		graphViewContainer.removeAllViews();
		setGraph();
		graphViewContainer.addView(graphView);
	}
	
	/**
	 * switches to portrait and opens the start date screen of the diagram export
	 */
	private void sendDiagram() {

		// Portrait is requested before the export screen is pushed onto the stacked views and the
		// tab view is refreshed.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		activity.getTagebuchScreen().diagramExportStartDateScreen.orientationChanged();
		activity.getTagebuchScreen().getStackedViews().add(
				activity.getTagebuchScreen().diagramExportStartDateScreen);
		activity.getTagebuchScreen().tabChanged();

	}
	
	@Override
    public void onClick(View v) {
        
        // Clicks from views with other ids fall through without any effect.
        switch (v.getId()){
        
            case R.id.btnSendDiagram:
            	sendDiagram();
                break;
                
            case R.id.infoTxt:
            	Intent intent = new Intent(activity, CustomWebView.class);
    			intent.putExtra("url", "http://www.atemwegsliga.de/asthma.html");
    			activity.startActivity(intent);
    			break;
        }
    }
	
	/**
	 * Compresses the bitmap to PNG, where the quality argument is ignored for this lossless
	 * format, then writes it as a one-image PDF to a fixed name in the external storage root,
	 * overwriting any earlier file. Any exception is printed and swallowed, so sendMail is then
	 * skipped.
	 */
	private void exportAsPdf(Bitmap bitmap) {
        try
        {
            File pdfFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), 
            		"/Diagramn"+".pdf");
            AppDebugLog.println("Pdf File path in exportAsPdf : "+pdfFile.getAbsolutePath());
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            
            bitmap.compress(Bitmap.CompressFormat.PNG, 100 , stream);
            
            Document document = new Document();
            
            PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            document.open();
            
            document.add(Image.getInstance(stream.toByteArray()));
            document.close();
            sendMail();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
	
	/**
     * send mail
     */
    private void sendMail() {
    	
    	File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Diagramn"+".pdf");
    	
    	AppDebugLog.println("Pdf File path in sendMail: "+file.getAbsolutePath());
       
    	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    	
        emailIntent.setType("application/pdf");
       
        // the mail subject
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Peak-Flow-Werte und Ereignisse");
        // the attachment
        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
        emailIntent.setType("application/pdf");
        try{
        	// The chooser lets the user pick a sending app; if none can be started, the exception
        	// text is shown in a short toast.
        	activity.startActivity(Intent.createChooser(emailIntent, "Sending Diagram"));
        }catch(ActivityNotFoundException ex){
        	Toast.makeText(activity, "Error : "+ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
