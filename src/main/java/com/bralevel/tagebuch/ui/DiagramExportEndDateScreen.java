/*
 * Lets the user pick an end date, collects the diary records between it and a start date passed in
 * earlier, and exports them. Before any click, setActivity must run to bind the views and reset
 * state; setStartDate and setDiagramFlag then supply the inputs. On Next, the records in range are
 * gathered and, if the diagram flag is set, drawGraph paints a peak-flow chart into an off-screen
 * bitmap. The drawing steps share one canvas, one paint, the margins and the y scale, so they run
 * in a fixed order. ExportAndMailTask then writes the CSV in the background, and on the UI thread
 * turns the bitmap into a PDF and offers both files to a send chooser.
 */
package com.bralevel.tagebuch.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.custom.BasicView;
import com.bralevel.data.ApplicationData;
import com.bralevel.data.DiaryRecord;
import com.bralevel.data.PeakFlow;
import com.bralevel.data.TemplateResult;
import com.bralevel.graph.AxisPoint;
import com.bralevel.graph.BarGraph;
import com.bralevel.graph.CustomGraphView;
import com.bralevel.graph.GraphConstants;
import com.bralevel.graph.GraphPoint;
import com.bralevel.graph.LineGraph;
import com.bralevel.graph.PeakFlowLimitGraph;
import com.bralevel.graph.RectangleGraph;
import com.bralevel.tabs.ui.MainActivity;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import de.melvafen.Asthmahelfer.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Acts as its own click listener for the Next button; the date-set callback only logs, and the
 * picker value is read directly when Next is clicked.
 */
public class DiagramExportEndDateScreen extends BasicView implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
	public DiagramExportEndDateScreen(Context context) {
		super(context);
	}

	public DiagramExportEndDateScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public DiagramExportEndDateScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    private MainActivity 					activity;
    private ApplicationData 				appData;
    private ProgressDialog 					pdialog;
    private TextView 						startDateText;
    private DatePicker 						datePicker;
    private ImageView 						btnNext;
    private String 							startDateStr;
    private CustomGraphView 				graphView;
    private ImageView 						graphImg;
    private RelativeLayout					graphViewContainer;
    private ArrayList<DiaryRecord> 			diaryRecordList;
    private ArrayList<AxisPoint> 			xPointsList;
    private ArrayList<AxisPoint> 			yPointsList;
    /**
     * Pixel width of one record column on the x axis; also used as the height of the band kept
     * free for the rotated date labels.
     */
    private float 							xAxisLblWidth;
    private float 							graphViewHeight;
    /**
     * Fixed to 20 in initializeGraph; every y coordinate drawn is shifted down by it, and the
     * bitmap is made that much taller.
     */
    private float 							topOffset;
    private float 							leftOffset;
    private float 							rightOffset;
    private int 							graphWidth;
    private RectangleGraph 					templatePointsContainer;
    private BarGraph 						peakFlowGraph; 
    private LineGraph 						templateGraph; 
    private PeakFlowLimitGraph				peakFlowLimitGraph;
    /**
     * Bitmap that every drawing method paints into through the canvas field; exportAsPdf copies
     * it.
     */
    Bitmap 									graphBitmap;
    private Canvas 							canvas;
    private Paint 							paint;
    /**
     * Fixed y-axis labels from top to bottom; setYAxis scales the plot so the largest, 800,
     * reaches the top.
     */
    private String[] 						ylbls = {"800", "600", "400", "200", "0"};
    /**
     * Pixels per peak-flow unit, set in setYAxis and read by the limit line and bar drawing, so
     * setYAxis must run before them.
     */
    private float 							yScale;
    private boolean 						isListExport, isDiagramExport;
    
    /**
     * Must be called before setView or any click, because it looks up the views that other methods
     * dereference; it also resets the start date and both export flags.
     */
    public void setActivity(MainActivity act){
     	this.activity = act;
     	createView();
    }

	private void createView(){
		this.graphViewContainer = (RelativeLayout) findViewById(R.id.graphContainer);
		this.startDateText = (TextView) findViewById(R.id.startDate);
		this.datePicker = (DatePicker) findViewById(R.id.datePicker);
		this.btnNext = (ImageView) findViewById(R.id.btnNext);
		this.btnNext.setOnClickListener(this);
		
		initialize();
	}
	
	private void initialize(){
		this.appData = ApplicationData.getSharedInstance();
		this.diaryRecordList = new ArrayList<DiaryRecord>();
		this.startDateStr="";
		this.isListExport=false;
		this.isDiagramExport=false;
	}
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void setView() {
		super.setView();
		this.startDateText.setText(this.activity.getString(R.string.lbl_start_date)
											+" "+this.appData.getDateStringFromDate("dd MMM yyyy", 
											this.appData.getDateFromDateString("dd.MM.yyyy", this.startDateStr)));
		 Calendar calendar = Calendar.getInstance();
		 calendar.setTime(new Date());
		 this.datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
	}
	
	public void setStartDate(String startDate){
		this.startDateStr = startDate;
	}
	
	/**
	 * Expects at least two ';'-separated fields: the first enables the diagram export, the second
	 * the list export, each only when it equals "1" (case ignored). For example "1;0" gives
	 * diagram only; a string without ';' fails on the second field.
	 */
	public void setDiagramFlag(String arrayString){
		String flags[] = arrayString.split(";");
		
		if(flags[0].equalsIgnoreCase("1"))
			this.isDiagramExport = true;
		else this.isDiagramExport = false;
		
		if(flags[1].equalsIgnoreCase("1"))
			this.isListExport = true;
		else this.isListExport = false;
	}
	
	private void nextClicked(){
		// Builds the end date in the same dd.MM.yyyy form as the start date; the picker month is
		// zero-based, so day 5 with month index 2 becomes "05.03." followed by the year.
		String endDateStr = new StringBuilder().append(new DecimalFormat("00").format(this.datePicker.getDayOfMonth())).append(".")
				.append(new DecimalFormat("00").format(this.datePicker.getMonth()+1)).append(".")
				.append(this.datePicker.getYear()).toString();
		
		Date startDate = this.appData.getDateFromDateString("dd.MM.yyyy", this.startDateStr);
		Date endDate = this.appData.getDateFromDateString("dd.MM.yyyy", endDateStr);
		
		findDiaryRecordsInGivenRange(startDate, endDate);
		AppDebugLog.println("dialryRecordList Size  : "+this.diaryRecordList.size());
		// With no records in range nothing further happens: no dialog, no files and no mail.
		if(this.diaryRecordList.size()>0){
			// The graph is drawn here on the UI thread, before the task starts, so the bitmap
			// already exists when onPostExecute builds the PDF.
			if(this.isDiagramExport)
				drawGraph();
			AppDebugLog.println("isDiagramExport & isListExport  : "+this.isDiagramExport+" : "+this.isListExport);
			showProgressDialog(getResources().getString(R.string.alert_title_please_wait), getResources().getString(R.string.alert_msg_loading));
			new ExportAndMailTask().execute();
		}
		
	}
	
	/**
	 * The two dates may arrive in either order and are swapped if needed. Both end dates are
	 * included by the equality test, and days strictly between them by the second test. The
	 * contains check keeps a record that equals one already added from being listed twice. Sorting
	 * uses DiaryRecord's own ordering.
	 */
	private void findDiaryRecordsInGivenRange(Date date1, Date date2){
		if(date1.after(date2)){
			Date temp = date2;
			date2 = date1;
			date1 = temp;
		}
		
		AppDebugLog.println("Dates : "+date1+" : "+date2);
		this.diaryRecordList.clear();
		
		for(DiaryRecord record : this.appData.getDiaryRecordList()){
			Date diaryDate = this.appData.getDateFromDateString("dd.MM.yyyy", record.getDate());
			AppDebugLog.println("diaryRecordDate : "+diaryDate);
			if(((diaryDate.compareTo(date1) == 0) || (diaryDate.compareTo(date2) == 0)) && !this.diaryRecordList.contains(record)){
				this.diaryRecordList.add(record);
				continue;
			}
			if(diaryDate.after(date1) && diaryDate.before(date2) && !this.diaryRecordList.contains(record))
				this.diaryRecordList.add(record);
		}
		Collections.sort(this.diaryRecordList);
	}
	
	/**
	 * Order matters: initializeGraph creates the bitmap, canvas and paint; the template rectangle
	 * must exist before setYAxis and the limit line read its height; setYAxis sets yScale for the
	 * limit line and the bars. Anything drawn later paints over earlier drawing.
	 */
	private void drawGraph(){
		this.graphViewContainer.removeAllViews();
		
		initializeGraph();
		setXAxis();
		setTemplateGraphRectangle();
		setYAxis();
		drawPeakFlowLimitGraph();//drawn as line
		setTemplateGraphPoints();
		setPeakFlowGraphPoints();//drawn as rectangle
		this.graphView.getGraphList().add(peakFlowGraph);
		this.graphView.getGraphList().add(templateGraph);
		this.graphViewContainer.addView(this.graphView);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void initializeGraph(){
		this.xAxisLblWidth = getResources().getDimension(R.dimen.graph_xAxis_lbl_width);
		this.graphWidth = (int) (this.diaryRecordList.size()*this.xAxisLblWidth);
		int width = appData.getDisplayWidth(this.activity);
		if(this.graphWidth < width) this.graphWidth = width;
		AppDebugLog.println("graph Width : "+this.graphWidth);
		this.graphView = new CustomGraphView(this.activity, this.graphWidth, null);
		this.graphView.setEnabled(false);
		this.graphView.setBackgroundColor(getResources().getColor(R.color.transparent));
		this.graphImg = this.graphView.getImg();
		
		this.graphViewHeight = this.graphView.getGraphViewHeight();
		this.leftOffset = this.graphView.getLeftOffset();
		this.rightOffset = this.graphView.getRightOffset();
		// Both margins are fixed at 20 px for all drawing below, so the right margin read just
		// above is replaced.
		this.topOffset = 20.0f;
		this.rightOffset = 20.0f;
		
		this.graphWidth = (int) (this.graphWidth + (this.leftOffset+this.rightOffset));
		this.xPointsList = this.graphView.getxPointsArray();
		this.yPointsList = this.graphView.getyPointsArray();
		Bitmap.Config conf = Bitmap.Config.ARGB_8888;
		// The height is the view height plus the top margin, so content shifted down by topOffset
		// still fits.
		this.graphBitmap =  Bitmap.createBitmap(this.graphWidth, (int) (this.graphViewHeight+this.topOffset), conf);
		this.graphImg.setImageBitmap(this.graphBitmap);
		this.canvas = new Canvas(this.graphBitmap);
		this.paint = new Paint();
		AppDebugLog.println("graphBitmap params : "+this.graphBitmap.getWidth()+" : "+this.graphBitmap.getHeight());
	}
	
	private void setXAxis(){
		setXPointsList();
		this.paint.reset();

		this.paint.setColor(getResources().getColor(R.color.header_view_text_color));

		for(AxisPoint axisPoint : this.xPointsList){
			String label = axisPoint.getLabel();
			float axisX = axisPoint.getValue();
			// For record index i the label centre is leftOffset + w·(i+1) − 10. With leftOffset 50
			// and w 40, index 2 gives 50 + 40 + 80 − 10 = 160.
			axisX = (this.leftOffset + this.xAxisLblWidth +(this.xAxisLblWidth * axisX))-10;	//correction needed for rotation
			// Leaves one column width at the bottom for the date text once it is rotated upright.
			float axisY = this.graphViewHeight - this.xAxisLblWidth + this.topOffset;
			this.paint.setColor(getResources().getColor(R.color.header_view_text_color));
			this.paint.setTextAlign(Paint.Align.CENTER);
			// Save and restore keep the −90° rotation from affecting the next label or any later
			// drawing.
			this.canvas.save();
			this.canvas.rotate(-90, axisX, axisY);
			this.canvas.drawText(label, axisX, axisY, this.paint);
			this.canvas.restore();
		}
		
		this.paint.reset();
	}
	
	private void setXPointsList(){
		for(DiaryRecord diaryRecord : this.diaryRecordList){
			
			// Because duplicates were filtered out when the list was built, indexOf gives each
			// record's own position, which becomes its x value.
			float x = DiagramExportEndDateScreen.this.diaryRecordList.indexOf(diaryRecord);
			AxisPoint axisPoint = new AxisPoint();
			axisPoint.setLabel(diaryRecord.getDate());
			axisPoint.setValue(x);
			
			this.xPointsList.add(axisPoint);
		}
	}
	private void setTemplateGraphRectangle(){
		// The rectangle graph is created once and kept across redraws; only its height is reset on
		// each call.
		if(this.templatePointsContainer == null){
			this.templatePointsContainer = new RectangleGraph(this.activity, getResources().getDimension(R.dimen.template_rect_height), 
										getResources().getColor(R.color.transparent), getResources().getColor(R.color.fragment_header_bgr_color),
										this.canvas, this.paint);
		}
		int rectHeight = (int) getResources().getDimension(R.dimen.template_rect_height);
		AppDebugLog.println("Rect height in setTemplateGraphRectangle : "+rectHeight);

		this.templatePointsContainer.setRectHeight(rectHeight);
		float rectLeftX = this.leftOffset;
		// The rectangle band sits above the label band. With a view height of 400, w 40, a
		// rectangle of 30 and a top margin of 20, the bottom is 320, the top 310, and the drawn
		// rectangle spans 310 to 340.
		float rectBottomY = (this.graphViewHeight - this.xAxisLblWidth)-(int) this.xAxisLblWidth;
		float rectTopY = rectBottomY - rectHeight + this.topOffset;
		float rectRightX = this.graphWidth - this.rightOffset; 
		float rectBottomYrect = rectTopY + rectHeight; 

		AppDebugLog.println("Rect Params in setTemplateGraphRectangle : "+rectLeftX+" : "+rectTopY+" : "+rectRightX+" : "+rectBottomYrect);
		
		this.paint.reset();
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setColor(this.templatePointsContainer.getBarBorderColor());
		this.canvas.drawRect(rectLeftX, rectTopY, rectRightX, rectBottomYrect, this.paint);
		
	}
	
	private void setYAxis(){

		setYPointsList();

		// Plot height below the top: view height minus two column widths, minus the rectangle
		// height, minus a 20 px gap. With height 400, w 40 and rectangle 30 this is 270, so yScale
		// = 270/800 = 0.3375.
		float bottomY = (this.graphViewHeight - this.xAxisLblWidth) - (int) this.xAxisLblWidth - this.templatePointsContainer.getRectHeight() - 20;

		this.yScale = bottomY/800;
		
		AppDebugLog.println("yScale : "+this.yScale);

		this.graphView.setyScale(this.yScale);
		this.paint.reset();
		for(AxisPoint axisPoint : this.yPointsList){
			this.paint.setStrokeWidth(GraphConstants.yAxisStrokeWidth);
			this.paint.setColor(getResources().getColor(R.color.header_view_text_color));
			String label = axisPoint.getLabel();
			float y =  axisPoint.getValue();

			// Label baseline is topOffset + bottomY − yScale·value + 10. Using the numbers above,
			// value 0 lands at 300 and value 800 at 30.
			y = (this.topOffset + bottomY - (this.yScale * y))+ 10;
			this.paint.setTextAlign(Paint.Align.CENTER);
			this.canvas.drawText(label + " -", this.leftOffset / 2, y, this.paint);

			//dashed grid line
			this.paint.setPathEffect(new DashPathEffect(new float[] {3, 3}, 3));
			this.canvas.drawLine(this.leftOffset, y - 3,  this.graphWidth - this.rightOffset, y - 3, this.paint);
			this.paint.reset();
		}
	}

	private void setYPointsList(){

		for(int i = 0; i < ylbls.length; i++){

			AxisPoint axisPoint = new AxisPoint();
			axisPoint.setLabel(this.ylbls[i] );
			axisPoint.setValue(Float.parseFloat(this.ylbls[i]));

			this.yPointsList.add(axisPoint);
		}
	}
	
	/**
	 * Draws a horizontal line at the active profile's best peak flow. It is skipped when there is
	 * no profile, when the stored text is empty, or when the value is zero or below. Text that is
	 * not a number makes parseDouble throw.
	 */
	private void drawPeakFlowLimitGraph(){
		if(this.appData.getActiveUserProfile()!=null && this.appData.getActiveUserProfile().getBestPeakFlow().length() > 0){
			
			double peakFlowValue = Double.parseDouble(this.appData.getActiveUserProfile().getBestPeakFlow());
			
			if(peakFlowValue <= 0)
				return;
			
			// The limit graph object is created once and used here only for its line colour.
			if(this.peakFlowLimitGraph == null){
				this.peakFlowLimitGraph = new PeakFlowLimitGraph(this.activity, getResources().getColor(R.color.header_view_text_color));
			}
			
			System.out.println("peakFlowValue :  "+peakFlowValue);
			
			// Unlike setYAxis, this base does not subtract the 20 px gap; the drawn y then
			// subtracts the rectangle height plus 13 more.
			float bottomY = ((this.graphViewHeight - this.xAxisLblWidth)-(int) this.xAxisLblWidth) - this.templatePointsContainer.getRectHeight();

		    float Y = (float) (bottomY - (this.yScale * peakFlowValue));
		    
		    Y = Y + 10 + this.topOffset;

		    System.out.println("Y :  "+Y);

			this.paint.setStrokeWidth(GraphConstants.peakFlowLimitGraphStrokeWidth);
			this.paint.setColor(this.peakFlowLimitGraph.getLineColor());
			this.canvas.drawLine(this.leftOffset, Y - 3 - (this.templatePointsContainer.getRectHeight()+10),  this.graphWidth - this.rightOffset, Y - 3 - (this.templatePointsContainer.getRectHeight()+10), this.paint);
			
			this.paint.reset();
		}
	}
	
	/**
	 * Marks each record that has a template result with a filled dot. Every dot sits at the same
	 * height, just under the plot area, so they form one row. The three lists are cleared first so
	 * a redraw does not pile up old points.
	 */
	private void setTemplateGraphPoints(){
		float radius = getResources().getDimension(R.dimen.template_point_width);
		if(this.templateGraph == null){
			this.templateGraph = new LineGraph(this.activity, radius, getResources().getColor(R.color.header_view_text_color));
		}

		this.templateGraph.getGraphPointsArray().clear();
		this.templateGraph.getPoints().clear();
		this.templateGraph.getPointsKeys().clear();
		
		for(DiaryRecord diaryRecord : this.diaryRecordList){
			int position = DiagramExportEndDateScreen.this.diaryRecordList.indexOf(diaryRecord);
			String date = diaryRecord.getDate();
			TemplateResult templateResult = diaryRecord.getTemplateResult();
			
			if(templateResult != null){
				
				float transY1 =  ((this.graphViewHeight - this.xAxisLblWidth)-(int) this.xAxisLblWidth) - this.templatePointsContainer.getRectHeight() - 20;
				AppDebugLog.println("TemplateResultName in setTemplateGraphPoints : "+position+" : "+templateResult.getTemplateName());
				
				float transX = position;
				// This stored y lies below the rectangle band and is kept only in the graph's
				// point data; the dot is drawn from the separate UI point computed below.
				float transY = ((this.graphViewHeight - this.xAxisLblWidth)-(int) this.xAxisLblWidth) + this.templatePointsContainer.getRectHeight();
				
				AppDebugLog.println("X Y Date in setTemplateGraphPoints : "+transX+" : "+transY+" : "+date);
	
				GraphPoint graphPoint = new GraphPoint(transX, transY);
				this.templateGraph.getGraphPointsArray().add(graphPoint);
				
				// Centres the dot in its column and moves it right by half a bar width: leftOffset
				// + w·index + w/2 + barWidth/2.
				transX = this.leftOffset + (this.xAxisLblWidth *transX) + this.xAxisLblWidth/2 + getResources().getDimension(R.dimen.bar_width)/2;
				
				// 25 px below the plot bottom, then shifted by the top margin. With the numbers
				// above that is 270 + 25 + 20 = 315.
				transY1 = transY1+25;
				transY1 = transY1 + this.topOffset;
				
				AppDebugLog.println("UI Point in setTemplateGraphPoints : "+transX+" : "+transY1);
					
				this.templateGraph.addGraphUIPoint(new PointF(transX, transY1)); 
						
				this.paint.reset();
				this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
				this.paint.setColor(this.templateGraph.getLineColor());
				this.canvas.drawCircle(transX, transY1, radius, this.paint);
			}
		}
	}
	
	/**
	 * Adds a coloured bar for each record that has a peak flow. The value is parsed as an integer,
	 * so any text that is not an integer throws. The per-value colour comes from the application
	 * data; -1 leaves the bar colour from the previous record in place. Each bar's data point, UI
	 * point and drawn rectangle are produced in one pass.
	 */
	private void setPeakFlowGraphPoints(){
		if(this.peakFlowGraph == null){
			this.peakFlowGraph = new BarGraph(this.activity, getResources().getDimension(R.dimen.bar_width),
														getResources().getColor(R.color.fragment_header_bgr_color), 
														getResources().getColor(R.color.fragment_header_bgr_color), 
														this.canvas, this.paint);
		}
		
		AppDebugLog.println("dialryRecordList size in setPeakFlowGraphPoints : "+this.diaryRecordList.size());
		this.peakFlowGraph.setBarWidth(getResources().getDimension(R.dimen.bar_width));
		AppDebugLog.println("peakFlowGraph xAxisScale : "+getResources().getDimension(R.dimen.xaxis_scale));
		AppDebugLog.println("peakFlowGraph width : "+this.peakFlowGraph.getBarWidth());
		
		this.peakFlowGraph.getGraphPointsArray().clear();
		this.peakFlowGraph.getPoints().clear();
		this.peakFlowGraph.getPointsKeys().clear();
		
		for(DiaryRecord diaryRecord : this.diaryRecordList){
			if(diaryRecord.getPeakFlow() == null)
				continue;
			
			int peakFlowValue = Integer.parseInt(diaryRecord.getPeakFlow().getPeakFlowValue());
			AppDebugLog.println("PeakFlow value for setPeakFlowGraphPoints : "+peakFlowValue);
			int color = this.appData.getColorForPickFlowValue(peakFlowValue);
			int position = this.diaryRecordList.indexOf(diaryRecord);
			
			if(position == -1)
				continue;
			
			float transX = position;
			float transY = peakFlowValue;
			GraphPoint graphPoint = new GraphPoint(transX, transY);
			this.peakFlowGraph.getGraphPointsArray().add(graphPoint);

			if(color != -1)
				this.peakFlowGraph.setBarColor(color);
			float bottomY = ((this.graphViewHeight - this.xAxisLblWidth)-(int) this.xAxisLblWidth) - this.templatePointsContainer.getRectHeight();

		    // The UI point x uses the xaxis_scale dimension, not the column width: it centres a
		    // bar of barWidth within an xaxis_scale-wide slot, then adds half a bar width.
		    transX = this.leftOffset + (getResources().getDimension(R.dimen.xaxis_scale)*transX)+
		    		(getResources().getDimension(R.dimen.xaxis_scale) - this.peakFlowGraph.getBarWidth())/2
		    		+ (this.peakFlowGraph.getBarWidth()/2);
		    
		    // Maps the value to pixels, then shifts it 10 px and the top margin down, the same
		    // shift the grid labels use.
		    transY = bottomY - (this.yScale * transY);
		    
		    transY = transY + 10 + this.topOffset;
		    
		    AppDebugLog.println("UI Point in setPeakFlowGraphPoints : "+transX+" : "+transY);

			this.peakFlowGraph.addGraphUIPoint(new PointF(transX, transY)); 
					
			drawPeakFlowGraph(this.diaryRecordList.indexOf(diaryRecord), graphPoint);
		}
	}
	
	/**
	 * Paints one bar from the value's height down to the baseline. bottomY here includes the 20 px
	 * gap, as in setYAxis, so a value's top edge matches its grid label's y. With bottomY 270, top
	 * margin 20 and yScale 0.3375, a value of 400 gives top = 270 − 135 + 10 + 20 = 165.
	 */
	private void drawPeakFlowGraph(int position, GraphPoint graphPoint){
		
		float transX = graphPoint.getxValue();
		float transY = graphPoint.getyValue();
		AppDebugLog.println("New Point comes : ");
		AppDebugLog.println("X Y  in drawBarGraph : "+transX+" : "+transY);
		
		float bottomY = ((this.graphViewHeight - this.xAxisLblWidth)-(int) this.xAxisLblWidth) - this.templatePointsContainer.getRectHeight() - 20;

	    float left = this.leftOffset+((getResources().getDimension(R.dimen.xaxis_scale) - this.peakFlowGraph.getBarWidth())/2f) +  (this.xAxisLblWidth * position) + (this.xAxisLblWidth/2);
	    float top = bottomY - (this.yScale * transY) + 10;
	    top = top + this.topOffset;
	    float right = left+this.peakFlowGraph.getBarWidth();
	    
	    // Baseline before adjustment: bottomY + 30 + topOffset, i.e. 320 in the example; the
	    // drawRect call below subtracts 3 plus the rectangle height plus 10, giving 277 with a 30
	    // px rectangle.
	    float bottom = (bottomY- (this.yScale * 0)) + 30;
	    bottom = bottom + this.topOffset;
		AppDebugLog.println("Rect Params in drawPeakFlowGraph : "+left+" : "+top+" : "+right+" : "+bottom);
		
		this.paint.reset();
		this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
		this.paint.setColor(this.peakFlowGraph.getBarColor());
		this.canvas.drawRect(left, top, right, bottom- 3 - (this.templatePointsContainer.getRectHeight()+10), this.paint);

	}
	
	private void exportAsPdf(){
		// Works on a copy of the graph bitmap, so the on-screen image is left alone.
		Bitmap bm = Bitmap.createBitmap(this.graphBitmap);
		AppDebugLog.println("bmp params : "+bm.getWidth()+" : "+bm.getHeight());
		try {
			// Writes to a fixed file in the root of external storage, replacing any earlier
			// export; sendMail expects exactly this path.
			File dest = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/Diagramn.pdf");
		    AppDebugLog.println("Pdf File path in exportAsPdf : "+dest.getAbsolutePath());
		    //Creating pdf   
		    ByteArrayOutputStream stream =  new ByteArrayOutputStream();
		    // PNG is lossless, so the quality argument of 50 has no effect.
		    bm.compress(Bitmap.CompressFormat.PNG, 50, stream);
		    	Document document = new Document();
		    // The page is as wide as the bitmap plus the right margin and as tall as the view
		    // height plus one column width.
		    document.setPageSize(new Rectangle(this.graphWidth +  this.rightOffset, this.graphViewHeight + this.xAxisLblWidth));
		    // The writer must be attached before open so that the content added afterwards goes to
		    // the file.
		    PdfWriter.getInstance(document, new FileOutputStream(dest)); 
		    document.open();
		    Image image = Image.getInstance(stream.toByteArray());
		    image.setAlignment(Image.MIDDLE);
		    document.add(image); 
		    document.close(); 
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	/**
	 * Attaches the PDF and/or CSV according to the export flags; the paths must match the ones
	 * exportAsPdf and createCSV write. Uses a multi-attachment send intent inside a chooser, and
	 * shows a toast if no app can handle it.
	 */
	private void sendMail(){

		ArrayList<Uri> uris = new ArrayList<Uri>();
		
		if(this.isDiagramExport){
			//PDF path 
			File pdfFile =  new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Diagramn.pdf");
			AppDebugLog.println("pdfFile  path in sendMail: "+pdfFile.getAbsolutePath());
			Uri pdfUri = Uri.fromFile(pdfFile);
			uris.add(pdfUri);
		}
		
		if(this.isListExport){
			//CSV path
			File csvFile =  new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Liste.csv");
			Uri csvUri = Uri.fromFile(csvFile);
			uris.add(csvUri);
			AppDebugLog.println("CSV File path in sendMail: "+csvFile.getAbsolutePath());
		}
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Peak-Flow-Werte und Ereignisse");

		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		emailIntent.setType("application/file");
		try {
			this.activity.startActivity(Intent.createChooser(emailIntent, "Sending Diagram"));
		}catch(ActivityNotFoundException ex){
			Toast.makeText(this.activity, "Error : "+ex.toString(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Writes one line per selected record with three fields, each starting with its localized
	 * label: the date, the peak-flow value (the label alone when there is none), and the template
	 * names. Names are split on '~', sorted ignoring case and joined with " | ", so "b~A" becomes
	 * "A | b". Each run overwrites the file. It runs on the task's background thread.
	 */
	private void createCSV(){
		try {
			FileWriter writer = new FileWriter(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Liste.csv");
			
			for(DiaryRecord record : this.diaryRecordList){
				String  date = getResources().getString(R.string.lbl_diagram_export_date)+record.getDate();
				String peakFlowValue = getResources().getString(R.string.lbl_diagram_export_peakflow); 
				String templateResultNames = getResources().getString(R.string.lbl_diagram_export_templateresult); 
				PeakFlow peakFlow = record.getPeakFlow();
				TemplateResult templateResult = record.getTemplateResult();
				
				if(peakFlow != null)
					peakFlowValue = peakFlowValue + peakFlow.getPeakFlowValue();

				if(templateResult != null){
					String templateNames[] = templateResult.getTemplateName().split("~");

					//sort names
	        		Arrays.sort(templateNames, new Comparator<String>() {
						
						@Override
						public int compare(String object1, String object2) {
							return object1.compareToIgnoreCase(object2);
						}
					});
	        		
					for(int index =0; index<templateNames.length; index++){
						String templateName = templateNames[index];
						if(index == 0)
							templateResultNames = templateResultNames + templateName;
						else templateResultNames = templateResultNames + " | "+templateName;
					}
				}
				
				writer.append(date);
				writer.append(',');
				writer.append(peakFlowValue);
				writer.append(',');
				writer.append(templateResultNames);
				writer.append('\n');
			}
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.btnNext:
			nextClicked();
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onDateSet(DatePicker picker, int year, int month, int day) {
		AppDebugLog.println("In onDateSet : "+year+" : "+month+" : "+day);
	}
	
	/**
	 * Does nothing if the activity is finishing or a dialog is already held, so repeated clicks do
	 * not stack dialogs.
	 */
	private void showProgressDialog(String title, String message){
		if(!this.activity.isFinishing()){
			if(this.pdialog == null)
				this.pdialog = ProgressDialog.show(activity, title, message);
		}
	}
	
	/**
	 * The reference is cleared only when a showing dialog is dismissed; a held dialog that is no
	 * longer showing stays referenced, and showProgressDialog will not create a new one.
	 */
	private void cancelProgressDialog(){
		if(this.pdialog != null){
		 if(this.pdialog.isShowing()){
			 this.pdialog.dismiss();
			 this.pdialog = null;
		  }
		}
	}
	
	@Override
	public void orientationChanged() {
		super.orientationChanged();
		AppDebugLog.println("In orientationChanged of DiagramExportEndDateScreen : ");
		drawGraph();
	}
	
	/**
	 * Writes the CSV off the UI thread; onPostExecute then runs on the UI thread, building the
	 * PDF, opening the send chooser and closing the progress dialog. The mail is offered only
	 * after the CSV is written.
	 */
	private class ExportAndMailTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			if(isListExport)
				createCSV();
			 
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer ... param){
			super.onProgressUpdate(param);
		}
		
		@Override 
		protected void onPostExecute(Void param){
			if(isDiagramExport)
				exportAsPdf();
			sendMail();
			cancelProgressDialog();
		}
	}
}
