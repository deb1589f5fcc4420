/*
 * Shows one pollen plant's details: its name, its image, HTML text sections in WebViews, and a row
 * of month images with the plant's months highlighted. Setup runs once through setActivity, which
 * finds the child views, loads the month names and adds one ImageView per month in their
 * unselected state. Each later setView call reads the clicked PollenDetail from the shared
 * ApplicationData and fills every view from it. setActivity must run before setView, because
 * setView uses the scroll view and appData that setup assigns.
 */
package com.bralevel.pollen.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.custom.BasicView;
import com.bralevel.data.ApplicationData;
import com.bralevel.data.PollenDetail;
import com.bralevel.tabs.ui.MainActivity;

import de.melvafen.Asthmahelfer.R;

import java.util.ArrayList;
import java.util.Arrays;

public class PlantDetailScreen extends BasicView implements View.OnClickListener{

	/**
	 * Assigned in setActivity and used as the context for the inflater, the new month images and
	 * every getResId lookup, so it must be set before initialize runs.
	 */
	private MainActivity activity;
	private LayoutInflater inflater;
	private ApplicationData appData;

	private ScrollView scrollView;
	private LinearLayout crossReactionContainer;
	private TextView plantNameText;
	private ImageView plantImg;
	private LinearLayout monthsContainer;
	private WebView infoWebView;
	private WebView heyDayView;
	private WebView allergenicView;
	private WebView crossReactionView;
	/**
	 * The index of each month name matches the index of its image in monthsContainer, because
	 * addMonthViews adds the images in list order; resetMonthViews and setMonthContainer rely on
	 * this.
	 */
	ArrayList<String> months;

	private PollenDetail pollenDetail;

	public PlantDetailScreen(Context context) {
		super(context);
	}
	public PlantDetailScreen(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public PlantDetailScreen(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	/**
	 * Storing the activity before calling createView matters because createView goes on to
	 * initialize, which hands the activity to LayoutInflater and to getResId.
	 */
	public void setActivity(MainActivity activity){
		AppDebugLog.println("In setActivity of PlantDetail : ");
		this.activity = activity;
		createView();
	}

	private void createView(){

		AppDebugLog.println("In createView of PlantDetail : ");
		scrollView = (ScrollView) findViewById(R.id.plantDetailContainer);
		scrollView.smoothScrollTo(0, 0);

		crossReactionContainer = (LinearLayout) findViewById(R.id.detailContainer4);
		plantNameText = (TextView) findViewById(R.id.plantName);
		plantImg = (ImageView) findViewById(R.id.plantImg);
		monthsContainer = (LinearLayout) findViewById(R.id.monthContainer);
		infoWebView = (WebView) findViewById(R.id.infoView);
		heyDayView = (WebView) findViewById(R.id.heyDayText);
		allergenicView = (WebView) findViewById(R.id.allergenicText);
		crossReactionView = (WebView) findViewById(R.id.croosReactionText);

		initialize();
	}

	public void initialize(){
		inflater = LayoutInflater.from(activity);
		appData = ApplicationData.getSharedInstance();

		months = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.months)));
		addMonthViews();
		// Every month image gets its "<name>_unselected" drawable; when getResId returns -1, that
		// image is left as it was.
		resetMonthViews();
	}

	private void addMonthViews(){

		for(String monthName : months){
			ImageView monthView = new ImageView(activity);
			LinearLayout.LayoutParams monthViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			monthViewParams.gravity = Gravity.CENTER_VERTICAL;
			monthView.setLayoutParams(monthViewParams);
			monthView.setTag(monthName);
			monthsContainer.addView(monthView);
		}

	}

	private void resetMonthViews(){
		for(int i = 0; i < monthsContainer.getChildCount(); i++){
			ImageView monthView = (ImageView) monthsContainer.getChildAt(i);
			String imgName = months.get(i) + "_unselected";
			int imgId = appData.getResId(imgName, activity, R.drawable.class);
			if(imgId != -1){
				monthView.setImageDrawable(getResources().getDrawable(imgId));
			}
		}
	}

	@Override
	public void setView() {
		super.setView();
		scrollView.smoothScrollTo(0, 0);
		// The clicked detail is read again on every call, so the screen always shows the last
		// plant clicked. When no plant has been clicked, the views keep whatever they showed
		// before.
		pollenDetail = appData.getClickedPollenDetail();
		AppDebugLog.println("Clicked PollenDetail : "+ pollenDetail);
		if(pollenDetail != null){
			setDetails();
		}
	}

	private void setDetails(){

		plantNameText.setText(pollenDetail.getPlantName());
		String imgName = pollenDetail.getImgName();
		AppDebugLog.println("Plant Img Name : "+imgName);
		int imgId = appData.getResId(imgName, activity, R.drawable.class);

		if(imgId != -1){
			plantImg.setImageDrawable(getResources().getDrawable(imgId));
		}
		setWebView(infoWebView, pollenDetail.getPlantInfo());
		setWebView(heyDayView, pollenDetail.getHeyDay());
		setWebView(allergenicView, pollenDetail.getAllergenicpotency());
		String crossReactionStr = pollenDetail.getCrossReaction();
		// An empty cross-reaction string hides the whole container rather than showing an empty
		// WebView.
		if(crossReactionStr.length() > 0 && !crossReactionStr.equalsIgnoreCase("")){
			crossReactionContainer.setVisibility(View.VISIBLE);
			setWebView(crossReactionView, pollenDetail.getCrossReaction());
		}else{
			crossReactionContainer.setVisibility(View.GONE);
		}
		setMonthContainer();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView(WebView webView, String data){
		// getDimension returns pixels as a float, so a dimension of 16 pixels becomes "16.0px" in
		// the CSS font-size.
		String txtSize = Float.toString(getResources().getDimension(R.dimen.pollenn_detail_html_font_size)) + "px";
		AppDebugLog.println("txtSise : "+txtSize);

		WebSettings settings = webView.getSettings(); 
		settings.setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.TRANSPARENT);
		settings.setUseWideViewPort(false); 
		settings.setLoadWithOverviewMode(true); 

		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		String htmlConst = "<html><head><style>body{font-family:\"HelveticaNeue-Light\";background-color:#00000000;color:#004e9c;font-size:%s;}</style></head><body>%s</body></html>";
		// The first %s receives the font size and the second receives the section's HTML, which
		// goes into the body exactly as given.
		String htmlStr = String.format(htmlConst, txtSize, data);

		// Not loadData: the page would end at the first '#' of its colour codes.
		webView.loadDataWithBaseURL(null, htmlStr, "text/html", "UTF-8", null);
	}

	private void setMonthContainer(){

		// Resetting first keeps months highlighted for an earlier plant from staying selected.
		resetMonthViews();
		// months are stored as "#"-separated, 1-based month numbers
		String pollenMonthStr = pollenDetail.getMonths();
		ArrayList<String>pollenMonths = new ArrayList<String>(Arrays.asList(pollenMonthStr.split("#")));

		for(String monthIndexStr : pollenMonths){
			// The value "3" maps to child index 2, and that image's tag, the third month name,
			// gets "_selected" appended. Any entry that is not a number makes Integer.parseInt
			// throw NumberFormatException.
			ImageView monthView = (ImageView) monthsContainer.getChildAt(Integer.parseInt(monthIndexStr) - 1); 
			String tag = (String) monthView.getTag();
			AppDebugLog.println("Tag in setMonthContainer : "+tag);
			String imgName = tag + "_selected";
			int imgId = appData.getResId(imgName, activity, R.drawable.class);
			if(imgId != -1){
				monthView.setImageDrawable(getResources().getDrawable(imgId));
			}
		}
	}

	/*** returns the bitmap clipped to a circle **/
	public Bitmap getRoundedRectBitmap(Bitmap bitmap, int newWidth, int newHeight, int pixels) {
		Bitmap output = null;
		try {
			output = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final Paint paint = new Paint();
			paint.setColor(getResources().getColor(R.color.title_txt_color));
			final Rect rect = new Rect(0, 0, newWidth, newHeight);
			paint.setAntiAlias(true);

			canvas.drawARGB(0, 0, 0, 0);
			// The circle is centred with radius newWidth / 2, so a 100 by 100 output is covered
			// edge to edge and its corners stay transparent.
			canvas.drawCircle(newWidth / 2, newHeight / 2, newWidth / 2, paint);

			// With SRC_IN, the bitmap's pixels are kept only where the circle was drawn. The
			// circle's colour never appears; only its coverage does.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			// Using the same rect as both source and destination copies the top-left newWidth by
			// newHeight area of the input without scaling.
			canvas.drawBitmap(bitmap, rect, rect, paint);
		} catch (NullPointerException e) {
		} catch (OutOfMemoryError e) {
		}
		// When creating the output throws OutOfMemoryError, null is returned. A
		// NullPointerException after creation returns the output as far as it had been drawn.
		return output;
	}

	@Override
	public void onClick(View v) {
	}
	@Override
	public void orientationChanged() {
		super.orientationChanged();
		// After the base class handles the change, this only logs the current orientation.
		AppDebugLog.println("In orientationChanged of PlantDetailScreen : "+appData.isLandscape(activity));
		
	}
}
