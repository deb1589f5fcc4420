/*
 * Shows the medicines to remind about as a drag-sort list grouped into morning, noon and evening
 * sections, and a 12-hour clock face that marks the alarm hours. setActivity must be called first:
 * it binds the child views and, through initialize, takes the lists from the shared
 * ApplicationData; setView then rebuilds the list model and repaints the clock. The list model is
 * two parallel lists, listItems and listItemTimeZone, which the adapter, the remove listener and
 * the click handler all read by row position. Dragging a medicine row away clears that slot in the
 * medicine, saves it, and rebuilds both list and clock; clicks open the add-medicine screen with
 * the clicked medicine or with none.
 */
package com.bralevel.erinnerung.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.custom.BasicView;
import com.bralevel.data.ApplicationData;
import com.bralevel.data.Medicine;
import com.bralevel.data.MedicineAlarm;
import com.bralevel.tabs.ui.MainActivity;
import com.mobeta.android.dslv.DragSortListView;

import de.melvafen.Asthmahelfer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MedicalListScreen extends BasicView implements View.OnClickListener, AdapterView.OnItemClickListener
{
	

	private ApplicationData appData;
    private LayoutInflater inflater;
    private MainActivity activity;
    private DragSortListView medicallistView;
    private MedicineListAdapter adapter;
    
    /**
     * References taken from ApplicationData in initialize; onRemove removes entries from the three
     * slot lists directly, and setMedicalListItems and setClockContainer read them on every
     * rebuild.
     */
    private ArrayList<Medicine> medicineList;
    private ArrayList<Medicine> morningMedicineList;
    private ArrayList<Medicine> noonMedicineList;
    private ArrayList<Medicine> eveningMedicineList;
    /**
     * Entry i is either a section title string or a medicine id in decimal digits; entry i of
     * listItemTimeZone is -1 for a title or 1, 2, 3 for morning, noon, evening, so both lists must
     * always keep the same length and order.
     */
    private ArrayList<String> listItems;
    private ArrayList<Integer> listItemTimeZone;
    
    private RelativeLayout addMedicalContainer, clockContainer;
    private TextView lblTimeZone,currentTimeTxt;
    private ImageView btnAddMedical;
    
    /**
     * Alarms with ids 1, 2 and 3, fetched again on each setClockContainer call.
     */
    private MedicineAlarm morningAlarm, noonAlarm, eveningAlarm;
    
    private RelativeLayout bgr;
    
	public MedicalListScreen(Context context) {
		super(context);
	}
	
    public MedicalListScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
    }
    
    public MedicalListScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
    }
    
    /**
     * Must run before setView, because createView resolves the child views and initialize needs
     * the activity for the inflater and drawable lookups.
     */
    public void setActivity(MainActivity parent)
    {
    	activity = parent;
    	
    	createView();
    }

	/**
	 * Child views are looked up in this view's own layout, so the layout must already hold these
	 * ids; initialize runs last because it attaches listeners to medicallistView.
	 */
	private void createView() 
	{
		bgr = (RelativeLayout)findViewById(R.id.bgr);
    	addMedicalContainer = (RelativeLayout)findViewById(R.id.addmedicalContainer);
    	clockContainer = (RelativeLayout)findViewById(R.id.clockContainer);
    	lblTimeZone = (TextView)findViewById(R.id.lblTimeZone);
    	currentTimeTxt = (TextView)findViewById(R.id.timeText);
    	
    	btnAddMedical = (ImageView)findViewById(R.id.btnAddMedicalFromList);    	 	
    	medicallistView = (DragSortListView)findViewById(R.id.medicallist);

    	btnAddMedical.setOnClickListener(this);
    	addMedicalContainer.setOnClickListener(this);
    	
    	initialize();
	}

    protected void onBackPressed()
    {
    	// Only logs; pressing back has no other effect here.
    	AppDebugLog.println("In onBackPressed of ErinnerungScreen : ");
    }
	
	private void initialize()
	{
		inflater = LayoutInflater.from(activity);
		
		appData = ApplicationData.getSharedInstance();
		
		medicineList = appData.getMedicineList();
		morningMedicineList = appData.getMorningMedicineList();
		noonMedicineList = appData.getNoonMedicineList();
		eveningMedicineList = appData.getEveningMedicineList();
		
		listItems = new ArrayList<String>();
		listItemTimeZone = new ArrayList<Integer>();
		
		medicallistView.setOnItemClickListener(this);
		// bgr doubles as the list's empty view, so it shows whenever the adapter reports no rows.
		medicallistView.setEmptyView(bgr);
		medicallistView.setRemoveListener(onRemove);
	}
	
	@Override
	public void setView()
	{
		super.setView();
		
		AppDebugLog.println("medicineList size in setView : " + medicineList.size() + " : " + morningMedicineList.size() + " : " + noonMedicineList.size() + " : " + eveningMedicineList.size());
		
		// An empty medicineList skips the rebuild and shows bgr directly.
		if(medicineList.size() > 0)
			setMedicalListItems();
		else
			bgr.setVisibility(View.VISIBLE);

		setClockContainer();
	}
	
	/**
	 * Picks the next upcoming slot for the label, resets all twelve hour icons to normal, then
	 * marks the hour of each enabled, non-empty slot as passed or active.
	 */
	private void setClockContainer()
	{
		morningAlarm = appData.getMedicineAlarmFromId(1);
    	noonAlarm = appData.getMedicineAlarmFromId(2);
    	eveningAlarm = appData.getMedicineAlarmFromId(3);
		
    	String morningAlarmTime = morningAlarm.getAlarmTime();
		String noonAlarmTime = noonAlarm.getAlarmTime();
		String eveningAlarmTime = eveningAlarm.getAlarmTime();
		
		Date curDate, morningDate, noonDate, eveningDate;
		int curHour, curTimeZoneHour, morningTimeZoneHour, noonTimeZoneHour, eveningTimeZoneHour;
		
		curDate = Calendar.getInstance().getTime();
		// Hour of day from 0 to 23, used as the fallback reference hour when no slot lies ahead
		// today.
		curHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		curTimeZoneHour = curHour;
		// Alarm times are "HH:mm" strings; joining each with today's date and parsing with
		// "dd.MM.yyyy,HH:mm" lets them be compared with curDate on the same day.
		String curDateStr = appData.getDateStringFromDate("dd.MM.yyyy", curDate);
		
		morningDate = appData.getDateFromDateString("dd.MM.yyyy,HH:mm", curDateStr + "," + morningAlarmTime);
		// The hour is the text before the first colon, so "08:30" gives 8 and "19:00" gives 19; a
		// non-numeric hour throws NumberFormatException.
		morningTimeZoneHour = Integer.parseInt(morningAlarmTime.split(":")[0]);
		
		noonDate = appData.getDateFromDateString("dd.MM.yyyy,HH:mm", curDateStr + "," +noonAlarmTime);
		noonTimeZoneHour = Integer.parseInt(noonAlarmTime.split(":")[0]);
		
		eveningDate = appData.getDateFromDateString("dd.MM.yyyy,HH:mm", curDateStr + "," +eveningAlarmTime);
		eveningTimeZoneHour = Integer.parseInt(eveningAlarmTime.split(":")[0]);
		
		AppDebugLog.println("Cur Date Time: " + curDate);
		AppDebugLog.println("Morning Date Time: " + morningDate);
		AppDebugLog.println("Noon Date Time: " + noonDate);
		AppDebugLog.println("Evening Date Time: " + eveningDate);
		
		AppDebugLog.println("Morning Noon & Evening TimeZone Hour : " + morningTimeZoneHour + " : " + noonTimeZoneHour + " : " + eveningTimeZoneHour);
		
		lblTimeZone.setVisibility(View.GONE);
		
		// The first slot in morning, noon, evening order that is enabled, still ahead of now and
		// has medicines wins: its time plus " Uhr" is shown and its hour becomes curTimeZoneHour.
		// If none qualifies the label stays hidden, the text is empty and curTimeZoneHour stays
		// the current hour.
		String currentTimeZontStr = "";
		if(morningAlarm.isEnable() && curDate.before(morningDate) && morningMedicineList.size() > 0)
		{
			lblTimeZone.setVisibility(View.VISIBLE);
			currentTimeZontStr = morningAlarmTime+ " Uhr";
			curTimeZoneHour = morningTimeZoneHour;
		}
		else if(noonAlarm.isEnable() && curDate.before(noonDate) && noonMedicineList.size() > 0)
		{
			lblTimeZone.setVisibility(View.VISIBLE);
			currentTimeZontStr = noonAlarmTime+ " Uhr";
			curTimeZoneHour = noonTimeZoneHour;
		}
		else if(eveningAlarm.isEnable() && curDate.before(eveningDate) && eveningMedicineList.size() > 0)
		{
			lblTimeZone.setVisibility(View.VISIBLE);
			currentTimeZontStr = eveningAlarmTime+ " Uhr";
			curTimeZoneHour = eveningTimeZoneHour;
		}
		
		currentTimeTxt.setText(currentTimeZontStr);
		
		AppDebugLog.println("Current Hour & TimeZone Hour : " + curHour + " : " + curTimeZoneHour);
		
		// Reset pass: the clock's ImageViews carry tags "1" to "12"; each one found gets its
		// icoclockN_normal drawable, and a -1 id from getResId leaves that view unchanged.
		for(int i = 1; i <= 12; i++)
		{
			String tag = Integer.toString(i);
			
			ImageView clockHourView = (ImageView)clockContainer.findViewWithTag(tag);
			
			if(clockHourView != null)
			{
				String imgName = "icoclock" + tag + "_normal";
				int imgId = appData.getResId(imgName, activity, R.drawable.class);
				
				if(imgId != -1)
					clockHourView.setImageDrawable(getResources().getDrawable(imgId));
			}
		}
		
		// Morning is checked before noon, so among those two at most one hour is marked active,
		// the first whose hour is at or after curTimeZoneHour; the other gets the passed icon.
		boolean isNextAlrmFound = false;
		if(morningAlarm.isEnable() && morningMedicineList.size() > 0)
		{
			// Converts the 24-hour value to a dial position: 13 to 23 become 1 to 11, 0 becomes
			// 12, and 1 to 12 stay as they are; for example 19 gives 7.
			int hourTag = morningTimeZoneHour;
			if(hourTag > 12)
				hourTag = hourTag - 12;
			if(hourTag == 0)
				hourTag = 12;
			
			ImageView clockHourView = (ImageView)clockContainer.findViewWithTag(Integer.toString(hourTag));
			String imgName = "icoclock" + hourTag + "_passed";
			
			// Example: if noon at 12 is the next slot, curTimeZoneHour is 12, so morning at 8
			// fails 8 >= 12 and shows passed while noon passes 12 >= 12 and shows active.
			if(isNextAlrmFound == false && morningTimeZoneHour  >= curTimeZoneHour)
			{
				isNextAlrmFound = true;
				imgName = "icoclock" + hourTag + "_active";
			}
			
			int imgId = appData.getResId(imgName, activity, R.drawable.class);
			
			AppDebugLog.println("morning HourTag & imgName & id : " + hourTag + " : " + imgName + " : " + imgId);
			
			if(imgId != -1)
				clockHourView.setImageDrawable(getResources().getDrawable(imgId));
		}
		if(noonAlarm.isEnable() && noonMedicineList.size() > 0)
		{
			int hourTag = noonTimeZoneHour;
			if(hourTag > 12)
				hourTag = hourTag - 12;
			if(hourTag == 0)
				hourTag = 12;
			
			ImageView clockHourView = (ImageView)clockContainer.findViewWithTag(Integer.toString(hourTag));
			
			String imgName = "icoclock" + hourTag + "_passed";
			if(isNextAlrmFound == false && noonTimeZoneHour  >= curTimeZoneHour)
			{
				isNextAlrmFound = true;
				imgName = "icoclock" + hourTag + "_active";
			}
			
			int imgId = appData.getResId(imgName, activity, R.drawable.class);
			
			AppDebugLog.println("noon hourTag & imgName & id : " + hourTag + " : " + imgName + " : " + imgId);
			
			if(imgId != -1)
				clockHourView.setImageDrawable(getResources().getDrawable(imgId));
		}
		if(eveningAlarm.isEnable() && eveningMedicineList.size() > 0)
		{
			int hourTag = eveningTimeZoneHour;
			
			if(hourTag > 12)
				hourTag = hourTag - 12;
			
			if(hourTag == 0)
				hourTag = 12;
			
			ImageView clockHourView = (ImageView)clockContainer.findViewWithTag(Integer.toString(hourTag));
			
			String imgName = "";
			if(isNextAlrmFound && hourTag != morningTimeZoneHour || hourTag != noonTimeZoneHour)
				imgName = "icoclock" + hourTag + "_passed";
			// The evening hour can only become active when neither morning nor noon was marked
			// active; for instance at 22:00 with no slot left today, curTimeZoneHour is 22 and an
			// evening hour of 19 does not qualify.
			if(isNextAlrmFound == false && eveningTimeZoneHour >= curTimeZoneHour)
				imgName = "icoclock" + hourTag + "_active";
			
			int imgId = appData.getResId(imgName, activity, R.drawable.class);
			
			AppDebugLog.println("evening hourTag & imgName & id : " + hourTag + " : " + imgName + " : " + imgId);
			
			if(imgId != -1)
				clockHourView.setImageDrawable(getResources().getDrawable(imgId));
		}
	}
	
	/**
	 * Each non-empty slot adds a title row tagged -1 followed by one id row per medicine tagged
	 * with the slot. Example: morning holds ids 4 and 7, noon is empty, evening holds 4, giving
	 * listItems [morning title, "4", "7", evening title, "4"] and zones [-1, 1, 1, -1, 3]; a
	 * medicine in two slots appears twice.
	 */
	private void setMedicalListItems()
	{
		AppDebugLog.println("In setMedicalListItems : " + medicineList.size());
		// Cleared rather than replaced, because the adapter reads this same list object.
		listItems.clear();
		listItemTimeZone.clear();
		
		if(morningMedicineList.size() > 0)
		{
			listItems.add(getResources().getString(R.string.lbl_morning));
			listItemTimeZone.add(-1);
			for(Medicine medicine : morningMedicineList)
			{
				listItems.add(Integer.toString(medicine.getId()));
				listItemTimeZone.add(1);
			}
		}
		
		if(noonMedicineList.size() > 0)
		{
			listItems.add(getResources().getString(R.string.lbl_noon));
			listItemTimeZone.add(-1);
			for(Medicine medicine : noonMedicineList)
			{
				listItems.add(Integer.toString(medicine.getId()));
				listItemTimeZone.add(2);
			}
		}
		
		if(eveningMedicineList.size() > 0)
		{
			listItems.add(getResources().getString(R.string.lbl_evening));
			listItemTimeZone.add(-1);
			for(Medicine medicine : eveningMedicineList)
			{
				listItemTimeZone.add(3);
				listItems.add(Integer.toString(medicine.getId()));
			}
		}
		
		for(String item : listItems)
		{
			AppDebugLog.println("Medicine Time-Zone : " + item + " : " + String.valueOf(listItemTimeZone.get(listItems.indexOf(item))));
		}
		
		// The adapter is created once, on the first rebuild; later rebuilds only notify it.
		if(adapter == null)
		{
			adapter = new MedicineListAdapter(activity);
			medicallistView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}
	
	private void addMedicalClicked()
	{
		AppDebugLog.println("addMedicalClicked in MedicalList : ");
		
		// Resets the add screen, pushes it onto the reminder screen's stacked views and calls
		// tabChanged to show it; callers set the clicked medicine first, null for a new entry.
		activity.getErinnerungScreen().addMedicalScreen.resetView();
		activity.getErinnerungScreen().getStackedViews().add(activity.getErinnerungScreen().addMedicalScreen);
		activity.getErinnerungScreen().tabChanged();
	}
	
	/**
	 * Serves listItems with two row kinds: type 0 for section titles and type 1 for medicine ids,
	 * told apart by whether the string is all digits.
	 */
	private class MedicineListAdapter extends ArrayAdapter<String>
    {
    	 private LayoutInflater mInflater;
    	 
    	 public MedicineListAdapter(Context context) {
             super(context, R.layout.cell_medial_list_profile, listItems);
             mInflater = LayoutInflater.from(context);
         }
    	 
    	 @Override
         public int getCount() {
             // Reads the outer listItems directly, so the count always matches the latest rebuild.
             return listItems.size();
         }
    	 
    	 @Override
         public String getItem(int position) {
             return listItems.get(position);
         }
    	 
    	 @Override
         public long getItemId(int position) {
             // The row position doubles as the item id.
             return position;
         }
    	 
    	 @Override
         public int getViewTypeCount() {
             return 2;
         }
    	 
    	 // purely numeric entries are medicine ids, all others are section titles
    	 @Override
         public int getItemViewType(int position) {
             return listItems.get(position).matches("[0-9]+") ? 1 : 0;
         }
    	 
    	 @Override
    	 public void remove(String object)
    	 {
    		 // super.remove takes the first matching string out of the backing list, but the full
    		 // rebuild that follows recreates listItems from the slot lists, so the final rows
    		 // depend only on those lists.
    		 super.remove(object);
    		 
    		 AppDebugLog.println("In remove of Adapter : " + listItems.indexOf(object));
    		 
    		 setMedicalListItems();
    		 // Repaints the clock, since an emptied slot no longer counts for the label or the
    		 // hour marks.
    		 setClockContainer();    		 
    	 }
    	 
    	 @Override
         public View getView(int position, View convertView, ViewGroup parent) 
         {
    		 // With two view types the list only hands back a convertView of the same type, so a
    		 // recycled view's tag holds the matching holder class.
    		 int type = getItemViewType(position);
    		 sectionHolder titleHolder;
    		 cellHolder medicineHolder;
    		 if(type == 0)
    		 {
    			 if(convertView == null)
                 {
                     convertView = mInflater.inflate(R.layout.section_medicine_list, null);
                     titleHolder = new sectionHolder();
                     titleHolder.lbl = (TextView)convertView.findViewById(R.id.lbl);
                     convertView.setTag(titleHolder);
                 }
                 else
                 	titleHolder = (sectionHolder)convertView.getTag();
    			 titleHolder.lbl.setText(listItems.get(position));
    		 }
    		 else
    		 {
    			 AppDebugLog.println("Position : " + position);
    			 
    			 if(convertView == null)
                 {
                     convertView = mInflater.inflate(R.layout.cell_medial_list_profile, null);
                     medicineHolder = new cellHolder();
                     medicineHolder.img = (ImageView)convertView.findViewById(R.id.medicalTypeImg);
                     medicineHolder.name = (TextView)convertView.findViewById(R.id.medicalType);
                     medicineHolder.tip = (TextView)convertView.findViewById(R.id.medicalTip);
                     medicineHolder.dosageCount = (TextView)convertView.findViewById(R.id.dosageCount);
                     convertView.setTag(medicineHolder);
                 }
                 else
                 	medicineHolder = (cellHolder)convertView.getTag();
    			 
    			 // Text is cleared before filling, so a recycled row shows no old text when the id
    			 // has no medicine.
    			 int id = Integer.parseInt(listItems.get(position));
    			 Medicine medicine = appData.getMedicineFromId(id);
    			 
    			 medicineHolder.name.setText("");
    			 medicineHolder.tip.setText("");
    			 medicineHolder.dosageCount.setText("");
    			 if(medicine != null)
    			 {
    				 medicineHolder.name.setText(medicine.getName());
    				 medicineHolder.tip.setText(medicine.getNote());
    				 medicineHolder.dosageCount.setText(Integer.toString(medicine.getDosageCount()) + "x");
    				 
    				 // Image order: a gallery file in the AsthmaHelfer folder of external storage,
    				 // then a bundled drawable by name, otherwise the image is cleared; an empty
    				 // name means none.
    				 String imgName = medicine.getGallaryImgName();
    				 
    				 if(imgName.length() > 0)
            		 {
            			 File file = new File(Environment.getExternalStorageDirectory() + "/AsthmaHelfer", imgName);         			 
                         // decodeFile returns null when the file is missing or cannot be decoded,
                         // which leaves the ImageView blank.
                         Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                         medicineHolder.img.setImageBitmap(bitmap);
            		 }
            		 else if(medicine.getMedicineImgName().length() > 0)
            		 {
            			 imgName = medicine.getMedicineImgName();
            			 int imgId = appData.getResId(imgName, activity, R.drawable.class);	        			
            			 
            			 if(imgId != -1)
            				 medicineHolder.img.setImageDrawable(getResources().getDrawable(imgId));
            		 }
            		 else
            		 {
            			 // Clears the image by resource, bitmap and drawable so a recycled row
            			 // drops any earlier picture.
            			 medicineHolder.img.setImageResource(0);
            			 medicineHolder.img.setImageBitmap(null);
            			 medicineHolder.img.setImageDrawable(null);
            			 medicineHolder.img.invalidate();
            		 }
    			 }
    		 }
    		 return convertView;
         }
    	 
    	 private class sectionHolder 
         {
    		 TextView lbl;
         }
    	 
    	 private class cellHolder 
         {
    		 TextView name;
    		 TextView tip;
    		 TextView dosageCount;
    		 ImageView img;
         }
    	 
    	 @Override
         public boolean isEnabled(int position) {
             // Only medicine rows are enabled, so title rows cannot be clicked and onItemClick
             // only sees digit strings.
             return getItemViewType(position)==1;
         }
    }
	
	/**
	 * Called by DragSortListView with the position of the row removed by dragging. A title row is
	 * not deleted: notifying the adapter just redraws it back in place. A medicine row clears that
	 * slot in the medicine, saves it and then rebuilds through adapter.remove.
	 */
	private DragSortListView.RemoveListener onRemove = 
		 	new DragSortListView.RemoveListener() {
	        @Override
	        public void remove(int which) {
	            AppDebugLog.println("In RemoveListener : " + which);
	            if(!listItems.get(which).matches("[0-9]+"))
	            {
	            	AppDebugLog.println("In case of section In RemoveListener : ");
	            	adapter.notifyDataSetChanged();
	            }	            	
	            else
	            {
	            	// The zone tag picks which character of the medicine's time-zone string is
	            	// cleared: index 0 for morning, 1 for noon, 2 for evening; for example "111"
	            	// with a noon row removed becomes "101".
	            	int timezone = listItemTimeZone.get(which);
	            	
	            	Medicine medicine = appData.getMedicineFromId(Integer.parseInt(listItems.get(which)));
	            	StringBuilder timeStrBuilder = new StringBuilder(medicine.getTimeZone());
	            	
	            	// clear the flag of the removed time slot (morning, noon, evening)
	            	switch(timezone)
	            	{
	            	case 1:
	            		timeStrBuilder.setCharAt(0, '0');
	            		medicine.setTimeZone(timeStrBuilder.toString());
	            		appData.updateMedicine(medicine);
		            	// The slot list is changed before adapter.remove, so the rebuild it
		            	// triggers leaves this row out.
		            	morningMedicineList.remove(medicine);
	            		// Once the last medicine of a slot is gone, that slot's alarm notification
	            		// is removed.
	            		if(morningMedicineList.size() <= 0)
	            		{
	            			MedicineAlarm morningAlarm = appData.getMedicineAlarmFromId(1);
		            		appData.removeMedicineNotification(morningAlarm);
	            		}
	            		break;
	            	case 2:
	            		timeStrBuilder.setCharAt(1, '0');
	            		medicine.setTimeZone(timeStrBuilder.toString());
	            		appData.updateMedicine(medicine);
	            		noonMedicineList.remove(medicine);
	            		if(noonMedicineList.size() <= 0)
	            		{
	            			MedicineAlarm noonAlarm = appData.getMedicineAlarmFromId(2);
		            		appData.removeMedicineNotification(noonAlarm);
	            		}
	            		break;
	            	case 3:
	            		timeStrBuilder.setCharAt(2, '0');
	            		medicine.setTimeZone(timeStrBuilder.toString());
	            		appData.updateMedicine(medicine);
	            		eveningMedicineList.remove(medicine);
	            		if(eveningMedicineList.size() <= 0)
	            		{
	            			MedicineAlarm eveningAlarm = appData.getMedicineAlarmFromId(3);
		            		appData.removeMedicineNotification(eveningAlarm);
	            		}
	            		break;
	            	}
	            	
	            	// The id string is passed so the adapter's remove runs, which rebuilds the
	            	// list and repaints the clock.
	            	adapter.remove(listItems.get(which));
	            }

	        }
	    };
	
    @Override
	public void onClick(View v) 
	{
		// Both the add button and its container open an empty form, so the clicked medicine is set
		// to null first.
		switch(v.getId())
		{
		case R.id.btnAddMedicalFromList:
			appData.setClickedMedicine(null);
			addMedicalClicked();
			break;
		case R.id.addmedicalContainer:
			appData.setClickedMedicine(null);
			addMedicalClicked();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) 
	{
		// Position indexes listItems; only medicine rows are enabled, so this is an id string.
		int medicineId = Integer.parseInt(listItems.get(position));
		Medicine medicine = appData.getMedicineFromId(medicineId);
		
		// When no medicine matches the id, the clicked medicine keeps its earlier value and the
		// add screen still opens.
		if(medicine != null)
			appData.setClickedMedicine(medicine);
		
		addMedicalClicked();
	}

}
