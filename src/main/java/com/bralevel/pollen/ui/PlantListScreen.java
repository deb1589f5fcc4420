/*
 * Shows a table of pollen levels for the current location, with one row per plant and one column
 * per day. The location, weather and favorite state come from the shared ApplicationData.
 * setActivity must be called first: it looks up the child views and loads the plant names. setView
 * then builds the day header cells and the list adapter. setPollenDetails fills in the header
 * text, the favorite icon, the weather and the per-plant level map that the adapter reads. Header
 * cells and level bars both use pollenCellWidth from setDaysInHeader, and orientationChanged
 * recomputes it and redraws the rows.
 */
package com.bralevel.pollen.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.custom.BasicView;
import com.bralevel.data.AppConstant;
import com.bralevel.data.ApplicationData;
import com.bralevel.data.FavoritePollen;
import com.bralevel.data.Pollen;
import com.bralevel.data.PollenDetail;
import com.bralevel.data.WeatherDetail;
import com.bralevel.tabs.ui.MainActivity;
import com.bralevel.ui.FavoritePollenListActivity;

import de.melvafen.Asthmahelfer.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as the click handler for the search, info and favorite buttons and the row-click handler
 * for the plant list, so the screen itself receives all user input.
 */
public class PlantListScreen extends BasicView implements View.OnClickListener, AdapterView.OnItemClickListener{
	private MainActivity activity;
	/**
	 * Gives a German day-and-month label such as "05.03", used for the header columns from the
	 * third day on.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM",Locale.GERMAN);
	/**
	 * Gives the full German weekday name of today, shown in dateText by setView.
	 */
	private SimpleDateFormat dayDateFormat = new SimpleDateFormat("EEEE",Locale.GERMAN);
	private LayoutInflater inflater;
	private RelativeLayout headerBar,listContainer;
	private LinearLayout weatherContainer;
	private ListView pollenListView;
	private PollenListAdapter adapter;
	/**
	 * Holds the plant names in row order; position i here matches position i of the adapter's
	 * image-name list.
	 */
	private ArrayList<String> plantList; 
	private LinearLayout dayContainer;
	private View headerView;
	private int displayWidth,displayHeight;
	/**
	 * Stores the width of one day column, shared by the header cells and by the level bars that
	 * setPollenContainer adds to each row.
	 */
	private int dayContainerWidth,pollenCellWidth;
	private ApplicationData appData;
	private ArrayList<String> dayList;
	private TextView headerText,dateText,tempText,windSpeedText;
	private ImageView btnFavorite,weatherIcon,searchBtn;
	/**
	 * Maps a plant name to its level strings, one bar each; it stays null until setPlantList finds
	 * a current pollen, and rows show no bars until then.
	 */
	private HashMap<String,ArrayList<String>> plantWiseHashMap;
	
	public PlantListScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PlantListScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlantListScreen(Context context) {
		super(context);
	}
	
	/**
	 * Must run before setView or setPollenDetails, because createView and initialize both use
	 * activity for lookups, the inflater and the string arrays.
	 */
	public void setActivity(MainActivity activity){
		this.activity = activity;
		createView();
	}
	
	private void createView(){
		
		headerBar = (RelativeLayout) findViewById(R.id.header);
		weatherContainer = (LinearLayout) findViewById(R.id.weatherDetailContainer);
		
		headerBar.setVisibility(View.VISIBLE);
		weatherContainer.setVisibility(VISIBLE);
		
		headerText = (TextView) findViewById(R.id.titleText);
		
		btnFavorite = (ImageView) findViewById(R.id.btnFavorite);
		// Stays hidden until setPlantList has a current pollen and has chosen the matching icon.
		btnFavorite.setVisibility(View.GONE);
		btnFavorite.setOnClickListener(this);
		
		searchBtn = (ImageView) findViewById(R.id.btnSearch);
		searchBtn.setOnClickListener(this);
		
		dateText = (TextView) findViewById(R.id.dateText);
		
		windSpeedText = (TextView) findViewById(R.id.windSpeed);
		tempText = (TextView) findViewById(R.id.temp);
		weatherIcon = (ImageView) findViewById(R.id.iconWeather);
		
		
		listContainer = (RelativeLayout) findViewById(R.id.listContainer);
		headerView = findViewById(R.id.headerView);
		dayContainer = (LinearLayout) findViewById(R.id.dayContainer);
		pollenListView = (ListView) findViewById(R.id.pollenList);
		pollenListView.setOnItemClickListener(this);
	
		initialize();
		
		
	}
	
	protected void onBackPressed() {
		AppDebugLog.println("In onBackPressed of PollenScreen : ");
		
	}
	
	/**
	 * Loads the plant names once; rows follow the order of R.array.plants.
	 */
	private void initialize(){
		inflater = LayoutInflater.from(activity);
		appData = ApplicationData.getSharedInstance();
		plantList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.plants)));
	}
	
	/**
	 * Creates the adapter only on the first call and refreshes it on later calls; setPlantList
	 * also calls notifyDataSetChanged, so this must run before setPollenDetails finds a current
	 * pollen.
	 */
	@Override
	public void setView() {
		super.setView();
		setHeaderViewOfPollenList();
		dateText.setText(dayDateFormat.format(Calendar.getInstance().getTime()));
		if(adapter==null){
			adapter = new PollenListAdapter(activity);
			pollenListView.setAdapter(adapter);
		}
		else adapter.notifyDataSetChanged();
		
		
	}

	private void setHeaderViewOfPollenList(){
		// Builds a new list each time because setDays only appends; reusing the old list would
		// leave stale labels in front of the new ones.
		dayList = new ArrayList<String>();
		setDays();
		ImageView btnInfo = (ImageView) findViewById(R.id.btnInfo);
		btnInfo.setOnClickListener(this);
		
		

		// Landscape shows seven day columns and portrait shows three.
		boolean isLandscape = appData.isLandscape(activity);
		if(isLandscape) setDaysInHeader(dayContainer, 7);
		else setDaysInHeader(dayContainer, 3);
	}

	/**
	 * Produces exactly seven labels: "Heute", "Morgen", then the dates two to six days ahead.
	 * Calendar.add rolls over months and years, so on 30.12 the last five labels are 01.01 to
	 * 05.01.
	 */
	private void setDays() {
		dayList.add("Heute");
		dayList.add("Morgen");
		
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, 2); //2 days later
		dayList.add(dateFormat.format(calendar.getTime()));
		
		calendar.add(Calendar.DATE, 1); //1 day later
		dayList.add(dateFormat.format(calendar.getTime()));
		
		calendar.add(Calendar.DATE, 1); //1 day later
		dayList.add(dateFormat.format(calendar.getTime()));
		
		calendar.add(Calendar.DATE, 1); //1 day later
		dayList.add(dateFormat.format(calendar.getTime()));
		
		calendar.add(Calendar.DATE, 1); //1 day later
		dayList.add(dateFormat.format(calendar.getTime()));

	}
	
	/**
	 * dayCount may be at most seven, the size of dayList, because each cell reads dayList.get(i).
	 */
	private void setDaysInHeader(LinearLayout dayContainer,int dayCount){
		dayContainer.removeAllViews();
		
		displayWidth = appData.getDisplayWidth(activity);
		displayHeight = appData.getDisplayHeight(activity);
		
		int leftMargin = (int) getResources().getDimension(R.dimen.pollen_info_container_width);
		
		RelativeLayout.LayoutParams dayContainerParams = (RelativeLayout.LayoutParams) dayContainer.getLayoutParams();
		// Shifts the day columns right by the width of the plant info column plus 2 px.
		dayContainerParams.leftMargin = leftMargin + 2;
		dayContainer.setLayoutParams(dayContainerParams);
		
		dayContainerWidth = displayWidth - leftMargin;
		
		// Integer division, for example 1080 px display minus 300 px margin gives 780, so three
		// days give 260 px cells and seven days give 111 px with 3 px unused.
		pollenCellWidth = dayContainerWidth/dayCount;
		
		AppDebugLog.println("dayCount dayContainerWidth  pollenCellWidth in setDaysInHeader : " + dayCount +" : "+ dayContainerWidth +" : " + pollenCellWidth);
		RelativeLayout container;
		
		for(int i=0;i< dayCount;i++){
			container = new RelativeLayout(activity);
			LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(pollenCellWidth,LinearLayout.LayoutParams.MATCH_PARENT);
			// With 2 px margins on every side, each header cell takes pollenCellWidth plus 4 px of
			// the row.
			containerParams.setMargins(2, 2, 2,2);
			container.setLayoutParams(containerParams);
			
			String dayStr = dayList.get(i);
			AppDebugLog.println("date  : " + dayStr);
			TextView dayView = new TextView(activity);
			dayView.setText(dayStr);

			dayView.setTypeface(Typeface.DEFAULT_BOLD);
			dayView.setTextColor(getResources().getColor(R.color.title_txt_color));
			dayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pollen_plant_list_header_day_txt_size));
			
			RelativeLayout.LayoutParams dayViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); 
			dayViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			dayView.setLayoutParams(dayViewParams);
			container.addView(dayView);
			dayContainer.addView(container);
		}
	}
	
	/**
	 * Public entry for new pollen data; all the work happens in setPlantList.
	 */
	public void setPollenDetails(){
		AppDebugLog.println("In setPollenDetails of PllenListScreen : ");
		setPlantList();
	}
	
	private void setWeatherDetails(){
		WeatherDetail weatherDetail = appData.getWeatherDetail();
		
		// Formats the temperature with the shared number format and appends a degree sign.
		String tempStr = AppConstant.numberFormat.format(weatherDetail.getTemp()) + (char) 0x00B0;
		AppDebugLog.println("tempStr : " + tempStr);
		tempText.setText(tempStr);
		
		windSpeedText.setText(Double.toString(weatherDetail.getWindSpeed()));
		
		String imgName = weatherDetail.getIconName();
		AppDebugLog.println("imgName : " + imgName);
		// getResId returns -1 when no drawable has that name, and the previous icon then stays on
		// screen.
		int imgId = appData.getResId(imgName, activity, R.drawable.class);
		
		if(imgId!=-1) weatherIcon.setImageDrawable(getResources().getDrawable(imgId));
	}
	
	/**
	 * Does nothing when there is no current pollen, which leaves the header, the favorite button
	 * and the rows as they were.
	 */
	private void setPlantList(){
		Pollen pollen = appData.getCurrentPollen();
		AppDebugLog.println("pollen in setPlantList : " + pollen);
		if(pollen!=null){
			String pinCode = pollen.getPinCode();
			String locationName = pollen.getLocationName();
			
			// Shows the pin code and place name together, and only when a name exists.
			if(locationName!=null) headerText.setText(pinCode + " " + locationName);
			
			AppDebugLog.println("pollen PinCodeType in setPlantList : " + pollen.getPinCodeType() + " : " + pollen.getLocationName()); 
			// Home locations always show the home icon. Other locations show a filled or an
			// outline favorite icon, depending on whether a favorite is stored for the pin code.
			if(pollen.getPinCodeType() == AppConstant.PinCodeType.HomePinCodeType){
				btnFavorite.setImageDrawable(getResources().getDrawable(R.drawable.iconhomezip));
			}
			else {
				btnFavorite.setImageDrawable(getResources().getDrawable(R.drawable.btnfavzip));
				
				FavoritePollen favoritePollen = appData.getFavoritePollen(pollen.getPinCode());
				AppDebugLog.println("favoritePollen in setPlantList : " + favoritePollen);
				
				if(favoritePollen==null) btnFavorite.setImageDrawable(getResources().getDrawable(R.drawable.btnfavzip));
				else btnFavorite.setImageDrawable(getResources().getDrawable(R.drawable.btnfavfilledzip));
			}
			
			btnFavorite.setVisibility(View.VISIBLE);
			// Replaces the map the rows read; the refresh that follows redraws every visible row
			// with the new levels.
			plantWiseHashMap = pollen.getPlantWiseHashMap();
			adapter.notifyDataSetChanged();
			
			setWeatherDetails();
		}
	}
	
	/**
	 * Toggles the favorite state of the current location. A home location is left unchanged, and
	 * the icon is only switched after the insert or delete has been requested.
	 */
	private void favoriteClicked(){
		Pollen pollen = appData.getCurrentPollen();
		AppDebugLog.println("pollen in favoriteClicked : " + pollen);
		if(pollen!=null){
			if(pollen.getPinCodeType() == AppConstant.PinCodeType.HomePinCodeType){
				AppDebugLog.println("Home in favoriteClicked : ");
			}
			else {
				FavoritePollen favoritePollen = appData.getFavoritePollen(pollen.getPinCode());
				AppDebugLog.println("favoritePollen in setPlantList : " + favoritePollen);
				
				
				if(favoritePollen==null){
					// Adds a favorite only when none exists for this pin code, so repeated taps
					// cannot create duplicates.
					if(!appData.isAlreadyFavoritePollen(pollen.getPinCode())){
						favoritePollen = new FavoritePollen();
						favoritePollen.setPinCode(pollen.getPinCode());
						favoritePollen.setLocation(pollen.getLocationName());
						appData.insertFavoritePollen(favoritePollen);
						
						btnFavorite.setImageDrawable(getResources().getDrawable(R.drawable.btnfavfilledzip));
					}
					
				}
				else {
					// Deletes only a favorite that is still in the stored list, and only then
					// shows the outline icon.
					if(appData.getFavoritePollenList().contains(favoritePollen)){
						appData.deleteFavoritePollen(favoritePollen);
						btnFavorite.setImageDrawable(getResources().getDrawable(R.drawable.btnfavzip));
					}
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnSearch:
			Intent intent = new Intent(activity,FavoritePollenListActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.btnInfo:
			activity.showPollenInfo();
			break;
		case R.id.btnFavorite:
			favoriteClicked();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Supplies one row per plant, taking the name from plantList and the image name from
	 * plants_img_names at the same position.
	 */
	private class PollenListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private ArrayList<String> plantImgList;
		public PollenListAdapter(Context context) {
			super();
			mInflater = LayoutInflater.from(context);
			plantImgList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.plants_img_names)));
		}


		@Override
		public int getCount() {
			return plantList.size();
		}

		@Override
		public Object getItem(int position) {
			return plantList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			cellHolder holder;
			if (convertView==null) {
				convertView = mInflater.inflate(R.layout.cell_pollen_list, parent, false);
				holder = new cellHolder();
				holder.plantName = (TextView) convertView.findViewById(R.id.plantName);
				holder.plantImg = (ImageView) convertView.findViewById(R.id.plantImg);
				holder.pollenContainer = (LinearLayout) convertView.findViewById(R.id.pollenContainer);
				convertView.setTag(holder);
			}else {
				holder = (cellHolder) convertView.getTag();
			}
			holder.plantName.setText(plantList.get(position));
			String imgName = plantImgList.get(position);
			int resId = appData.getResId(imgName, activity, R.drawable.class);
			// Leaves the plant image unchanged when no drawable matches the name.
			if(resId!=-1) {
				holder.plantImg.setImageDrawable(getResources().getDrawable(resId));
			}
			
			// Recycled rows still hold the previous plant's bars, so they are cleared before new
			// bars are added; without this the bars would pile up.
			holder.pollenContainer.removeAllViews();
			setPollenContainer(holder.pollenContainer,plantList.get(position));
			return convertView;
		}
		
		
		private class cellHolder{
			private TextView plantName;
			private ImageView plantImg;
			private LinearLayout pollenContainer;
		}

	}
	
	/**
	 * Returns a circle-masked copy of the input sized by the plant image dimensions, for example a
	 * 100 by 120 px output gets a radius 50 circle centered at (50, 60). The pixels argument is
	 * not read. The same rect is used as source and target, so the top-left region of the input is
	 * copied without scaling. The result is null when a NullPointerException or OutOfMemoryError
	 * is caught.
	 */
	public Bitmap getRoundedRectBitmap(Bitmap bitmap, int pixels) { 
	       Bitmap result = null; 
	       try {
	               int width  = (int) getResources().getDimension(R.dimen.plant_list_img_width);
	               int height = (int) getResources().getDimension(R.dimen.plant_list_img_height);
	               result = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888); 
	               Canvas canvas = new Canvas(result); 

	              Paint paint = new Paint(); 
	             int color = getResources().getColor(R.color.title_txt_color);
                      paint.setColor(color); 
                      Rect rect = new Rect(0, 0, width, height); 
                      paint.setAntiAlias(true); 
                      // Clears the new bitmap to fully transparent so that only the circle has
                      // alpha for the mask.
                      canvas.drawARGB(0, 0, 0, 0); 

                      // circular mask, the bitmap is then drawn only inside it
                      canvas.drawCircle(width / 2, height / 2, width / 2, paint); 

                      // SRC_IN keeps the source pixels only where the circle was drawn, and
                      // everything outside it stays transparent.
                      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); 
                      canvas.drawBitmap(bitmap, rect, rect, paint); 
               } 
               catch (NullPointerException e) {} 
               catch (OutOfMemoryError o) {} 


       return result; 
	}
	
	
	/**
	 * Adds one colored bar per level string of the plant and returns early while no level data is
	 * present. Each bar is pollenCellWidth minus 4 px wide with 2 px margins, so it fills one
	 * column width.
	 */
	private void setPollenContainer(LinearLayout pollenContainer,String plantName) {
		if(plantWiseHashMap==null || plantWiseHashMap.size()==0) return;
		
		RelativeLayout.LayoutParams pollenContainerParams = (RelativeLayout.LayoutParams) pollenContainer.getLayoutParams();
		pollenContainerParams.height = (int) getResources().getDimension(R.dimen.pollen_list_cell_height);
		pollenContainer.setLayoutParams(pollenContainerParams);
		
		// Keys must match the names from R.array.plants exactly, because rows look up their levels
		// by the displayed name.
		ArrayList<String> pollenLevels = plantWiseHashMap.get(plantName);
		for(String pollenLevel:pollenLevels){
			int index = Integer.parseInt(pollenLevel);
			// A level string "2" parses to index 2 and picks the color resource pollen3_color,
			// since the names start at 1.
			String colorName = "pollen" + (index+1) + "_color";
			int colorId = appData.getResId(colorName, activity, R.color.class);
			
			ImageView pollen = new ImageView(activity);
			pollen.setBackgroundColor(getResources().getColor(colorId));
			int height = (int) getResources().getDimension(R.dimen.pollen_height);
			LinearLayout.LayoutParams pollenParams = new LinearLayout.LayoutParams(pollenCellWidth - 4,height);
			pollenParams.gravity = Gravity.CENTER;
			pollenParams.setMargins(2, 2, 2, 2);
			pollen.setLayoutParams(pollenParams);
			pollenContainer.addView(pollen);
		}
		
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position indexes plantList directly, so it is the same plant the adapter
		// showed in that row.
		String plantName = plantList.get(position);
		AppDebugLog.println("Clicked Plant : " + plantName);
		PollenDetail pollenDetail = appData.getPollenDetailByName(plantName);
		// If no detail matches the name, the detail screen is not shown.
		if(pollenDetail==null) return;
		// Stores the chosen plant, pushes the detail screen onto the pollen screen's view stack
		// and triggers tabChanged so that screen is shown.
		appData.setClickedPollenDetail(pollenDetail);
		activity.getPollenScreen().getStackedViews().add(activity.getPollenScreen().plantDetailScreen);
		activity.getPollenScreen().tabChanged();
		
		
	}
	

	@Override
	public void orientationChanged() {
		super.orientationChanged();
		
		if(appData.isTablet()){
			headerBar.setVisibility(View.VISIBLE);
			weatherContainer.setVisibility(VISIBLE);
			setDaysInHeader(dayContainer, 7);
		}else {
			boolean isLandscape = appData.isLandscape(activity);
			AppDebugLog.println("In orientationChanged of PlantListScreen : " + isLandscape );
			if(isLandscape){
				headerBar.setVisibility(View.GONE);
				weatherContainer.setVisibility(GONE);
				setDaysInHeader(dayContainer, 7);
			}else {
				headerBar.setVisibility(View.VISIBLE);
				weatherContainer.setVisibility(VISIBLE);
				setDaysInHeader(dayContainer, 3);
			}
		}
		
		// Redraws the rows so their bars use the pollenCellWidth just recomputed for the new
		// column count.
		adapter.notifyDataSetChanged();
		
	}
	
	

}
