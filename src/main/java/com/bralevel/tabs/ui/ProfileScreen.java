/*
 * Android profile tab that shows either an empty-state panel or a form with name, zip code and
 * address, a best peak flow label and a drag-to-remove medicine list. After the layout is
 * inflated, setActivity must be called: it looks up the child views, wires the listeners, loads
 * the active profile and medicine list from the shared ApplicationData and fills the form. Each
 * text field is saved when it loses focus. A 5-character zip code can start a pollen request, and
 * its success callback stores that place as the home-type favorite pollen and writes the place
 * name into the address field. Dragging a medicine row away deletes the medicine and removes the
 * morning, noon or evening alarm whose list has become empty.
 */
package com.bralevel.tabs.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.data.AppConstant;
import com.bralevel.data.ApplicationData;
import com.bralevel.data.FavoritePollen;
import com.bralevel.data.Medicine;
import com.bralevel.data.Pollen;
import com.bralevel.data.UserProfile;
import com.bralevel.ui.PeakFlowActivity;
import com.mobeta.android.dslv.DragSortListView;
import com.miteria.http.RequestTask;
import com.miteria.http.RequestTaskDelegate;

import de.melvafen.Asthmahelfer.R;

import java.io.File;
import java.util.ArrayList;

/**
 * One instance is the listener for clicks, focus changes, list item clicks and HTTP request
 * callbacks, so each handler tells events apart by view id or by request type.
 */
public class ProfileScreen extends RelativeLayout implements View.OnClickListener, View.OnFocusChangeListener,AdapterView.OnItemClickListener,RequestTaskDelegate  {

	private LayoutInflater inflater;
	/**
	 * Created only the first time setProfileDetails shows a profile. onRemove calls through it, so
	 * rows can only be removed after it exists.
	 */
	private MedicineListAdapter adapter;
	
	// controls reference of this screen
	private TextView bestPeakFlowText;
	private ImageView btnAddMedical;
	private DragSortListView medicallistView;
	private EditText nameEditText,zipCodeEditText,addressEditText;
	private LinearLayout peakFlowContainer,newProfileContainer;
	
	private RelativeLayout addProfileContainer;
	private RelativeLayout noProfileContainer;
	
	private MainActivity activity;
	private SharedPreferences preferences;
	
	/**
	 * This is the ApplicationData list, handed to the adapter as its backing list, so the adapter
	 * and this field refer to the same list object.
	 */
	private ArrayList<Medicine> medicineList;
	/**
	 * Active profile from ApplicationData. It may be null, and setProfile or addProfileClicked
	 * creates and inserts an empty one when it is missing.
	 */
	private UserProfile profile;
	private ApplicationData appData;
	private boolean isBackKeyPressed;
	
	private final int FIRST_DOT_INDEX = 2;
	private final int SECOND_DOT_INDEX = 5;
	
	public ProfileScreen(Context context) {
		super(context);
	}

	public ProfileScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProfileScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Call this once the children of this layout exist, because createView finds them by id and
	 * initialize needs the activity for the inflater and the adapter.
	 */
	public void setActivity(MainActivity a){
		this.activity=a;
		createView();
	}
	
	
	/**
	 * The views are looked up before initialize runs, because initialize leads through setProfile
	 * to setProfileDetails, which writes into them.
	 */
	private void createView(){

		addProfileContainer=(RelativeLayout)this.findViewById(R.id.addProfileContainer);
		noProfileContainer = (RelativeLayout)this.findViewById(R.id.bgr);
		
		newProfileContainer = (LinearLayout)this.findViewById(R.id.newProfileContainer);
		nameEditText=(EditText)this.findViewById(R.id.nameEditText);
		zipCodeEditText=(EditText)this.findViewById(R.id.zipCodeEditText);
		addressEditText=(EditText)this.findViewById(R.id.adressEditText);
		
		peakFlowContainer =(LinearLayout)this.findViewById(R.id.peakFlowContainer);
		bestPeakFlowText =(TextView)this.findViewById(R.id.peakFlowEditText);
		btnAddMedical =(ImageView)this.findViewById(R.id.btnAddMedical);
		medicallistView =(DragSortListView)this.findViewById(R.id.medicallist);
	
		// setting remove listener for the listview
		medicallistView.setRemoveListener(onRemove);
		
		addProfileContainer.setOnClickListener(this);
		btnAddMedical.setOnClickListener(this);
		bestPeakFlowText.setOnClickListener(this);
		nameEditText.setOnFocusChangeListener(this);
		zipCodeEditText.setOnFocusChangeListener(this);
		addressEditText.setOnFocusChangeListener(this);
		
		initialize ();
	}
	
	private void initialize (){
		
		inflater= LayoutInflater.from (activity);
		appData = ApplicationData.getSharedInstance(); 
		preferences= PreferenceManager.getDefaultSharedPreferences(appData.getAppContext());
		profile =appData.getActiveUserProfile();
		medicineList =appData.getMedicineList();
		
		isBackKeyPressed =false;
		medicallistView.setOnItemClickListener(this);
		setProfile();
	}
	
	/**
	 * Switches from the empty panel to the form. commit() writes the isUserExists flag
	 * synchronously, so it is stored before this method returns.
	 */
	private void addProfileClicked (){
		
		noProfileContainer.setVisibility(View.GONE);
		newProfileContainer.setVisibility(LinearLayout.VISIBLE);
		// create the profile on first use and remember that a user exists
		if(profile==null){
			profile =new UserProfile();
			appData.insertUserProfile(profile);
			preferences.edit().putBoolean("isUserExists",true).commit();
		}
		
	}
	
	/**
	 * The panel is chosen by appData.isUserExists, not by whether profile is null. When the flag
	 * is set but there is no active profile, an empty one is inserted so the form has an object to
	 * edit.
	 */
	private void setProfile(){
		
		AppDebugLog.println("Is User Exists : "+appData.isUserExists);
		
		if(appData.isUserExists){
			
			noProfileContainer.setVisibility(View.GONE);
			newProfileContainer.setVisibility(LinearLayout.VISIBLE);
			if(profile==null){
				profile =new UserProfile();
				appData.insertUserProfile(profile);
			}
			
			setProfileDetails ();
		}
		else{
			noProfileContainer.setVisibility(View.VISIBLE);
			newProfileContainer.setVisibility(LinearLayout.GONE);
		}
	}
	
	/**
	 * Fills the form from profile. Because the adapter reads the shared medicine list, later calls
	 * only need notifyDataSetChanged and never a new adapter, and the list height is then
	 * recomputed for the current rows.
	 */
	protected void setProfileDetails (){
		
		if(profile!=null){
			
			noProfileContainer.setVisibility(View.GONE);
			newProfileContainer.setVisibility(LinearLayout.VISIBLE);

			AppDebugLog.println("Profile in Profile Screen: "+profile);
			
			AppDebugLog.println("Profile : "+profile.getName());
			
			nameEditText.setText(profile.getName());
			zipCodeEditText.setText(profile.getPinCode());
			
			AppDebugLog.println("address : "+profile.getAddress());
			
			addressEditText.setText(profile.getAddress());
			
			String peakFlow =profile.getBestPeakFlow();
			AppDebugLog.println("peakFlow : "+peakFlow);
			// The label changes only when a value exists, so an empty value keeps the earlier
			// text. For example, "450" becomes "450 " followed by the unit string.
			if(peakFlow.length()>0){
				bestPeakFlowText.setText(peakFlow +" " +getResources().getString(R.string.lbl_peakflow_unit) );
			}
			
			if(adapter==null){
				adapter = new MedicineListAdapter(activity);
				medicallistView.setAdapter(adapter);
			}
			else{
				adapter.notifyDataSetChanged();
			}
			setListViewHeightBasedOnChildren (medicallistView);
			
			
		}
	} 
	
	private void addMedicalClicked (){
		
		AppDebugLog.println("addMedicalClicked : ");
		
		// The tab opens on the medicine list, then the add screen is shown over it, so saving or
		// Back leaves the list in view.
		activity.getErinnerungScreen().getStackedViews().add(activity.getErinnerungScreen().medicalListScreen);
		// Between the two pushes the tab is switched. tabChanged comes last, so the stack already
		// holds both views when the tab shows its top view.
		activity.showTab(4);
		activity.getErinnerungScreen().getStackedViews().add(activity.getErinnerungScreen().addMedicalScreen);
		activity.getErinnerungScreen().tabChanged();
		
	}
	
	/**
	 * Stores the whole profile object. Each focus handler sets one field on it and then calls
	 * this.
	 */
	private void updateUserProfile (){
		
		appData.updateUserProfile(profile);
	}
	
	
	
	// DragSortListView.RemoveListener
	private DragSortListView.RemoveListener onRemove 
	     = new DragSortListView.RemoveListener(){

		@Override
		public void remove(int which) {
			AppDebugLog.println("In RemoveListener : "+which);
			// which is the row position. getItem maps position n to medicineList.get(n), so this
			// is the medicine that was dragged away.
			adapter.remove(medicineList.get(which));
		}};	

	
	/**
	 * getCount and getItem read medicineList directly, and getItemId is simply the row position.
	 */
	private class MedicineListAdapter extends ArrayAdapter<Medicine>{

		private LayoutInflater	mInflater;
		
		public MedicineListAdapter(Context context) {
			super(context, R.layout.cell_medial_list_profile, medicineList);
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return medicineList.size();
		}

		@Override
		public Medicine getItem(int position) {
			return medicineList.get(position);
		}

		@Override
		public long getItemId(int position) {
					return position;
		}

		/**
		 * super.remove takes the object out of the shared list before it is deleted from storage.
		 * Then each of the three slot lists is checked, and an empty one loses its alarm: morning
		 * id 1, noon id 2, evening id 3. For example, deleting the only evening medicine removes
		 * alarm 3 and leaves the others.
		 */
		@Override
		public void remove(Medicine object) {
			super.remove(object);	
			AppDebugLog.println("In remove of Adapter : "+ medicineList.indexOf(object));
			notifyDataSetChanged();
			appData.deleteMedicine(object);
			
			if(appData.getMorningMedicineList().size()<=0)
				appData.removeMedicineNotification(appData.getMedicineAlarmFromId(1));
			
			if(appData.getNoonMedicineList().size()<=0)
				appData.removeMedicineNotification(appData.getMedicineAlarmFromId(2));
			
			  
			if(appData.getEveningMedicineList().size()<=0)
				appData.removeMedicineNotification(appData.getMedicineAlarmFromId(3));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			cellHolder holder;
			  // A ViewHolder keeps references to children views to avoid unneccessary calls
		      // to findViewById() on each row.
			if (convertView == null) {
				convertView =mInflater.inflate(R.layout.cell_medial_list_profile, null);
				     // Creates a ViewHolder and store references to the children views
		        // we want to bind data to.
				
				holder = new cellHolder();
				holder.img =(ImageView)convertView.findViewById(R.id.medicalTypeImg);
				holder.name =(TextView)convertView.findViewById(R.id.medicalType);
				holder.tip =(TextView)convertView.findViewById(R.id.medicalTip);
				holder.dosageCount =(TextView)convertView.findViewById(R.id.dosageCount);
				
				convertView.setTag(holder);
			}
			else{
				//re use the created view for other rows.
				holder = (cellHolder) convertView.getTag();
			}
			Medicine medicine =medicineList.get(position);
			
			// reset the Imageview and text views otherwise they carry their info to other rows. 
			// some time data remain without changing because all textviews remain same, even images/text are changed.
			// As Views are being reused.
			holder.img.setImageResource(0);
			holder.name.setText("");
			holder.tip.setText("");
			holder.dosageCount.setText("");
			
			
			holder.name.setText(medicine.getName());
			holder.tip.setText(medicine.getNote());
			// The dose count is shown with a trailing x, so 2 becomes "2x".
			holder.dosageCount.setText(Integer.toString(medicine.getDosageCount())+"x");
			
			// A gallery image name takes precedence. If it is empty, a drawable is looked up by
			// the medicine image name, and -1 means no match, so the image stays cleared from the
			// reset above.
			String imgName =medicine.getGallaryImgName();
			if(imgName.length()>0){
				// The file is read from the AsthmaHelfer folder in external storage.
				// BitmapFactory.decodeFile returns null when the file cannot be decoded, so the
				// row then shows no image.
				File imgFile = new  File(Environment.getExternalStorageDirectory()+"/AsthmaHelfer", imgName );
				holder.img.setImageBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
			}
			else{
				imgName =medicine.getMedicineImgName();
				int resID =appData.getResId(imgName, activity, R.drawable.class);
				if(resID!=-1){
					holder.img.setImageDrawable(getResources().getDrawable(resID));
				}
			}
			return convertView;
		}

		private class cellHolder {
			ImageView img;
			TextView name,tip,dosageCount;
		}
	}
	
	/**
	 * Sets the list height to the total height of all rows, so every row is laid out and the list
	 * has nothing left to scroll. The height is top plus bottom padding, plus each measured row,
	 * plus one divider between each pair of rows. For example, 3 rows of 60px with 10px padding on
	 * each side and 1px dividers give 20 + 180 + 2 = 202.
	 */
	private void setListViewHeightBasedOnChildren(DragSortListView listView) {
		
		// DragSortListView wraps the adapter it is given, so the MedicineListAdapter is taken back
		// through getInputAdapter before its rows can be measured.
		MedicineListAdapter listAdapter = (MedicineListAdapter) listView.getInputAdapter();
		
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			if (listItem instanceof ViewGroup) {
				// A row inflated with a null parent has no layout params, so WRAP_CONTENT params
				// are set before it is measured.
				listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural size with no
			// width limit.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	
	public void onClick(View v) {
		
		switch (v.getId())
		{
			
			case R.id.addProfileContainer:
				addProfileClicked ();
		    break;
			
			case R.id.btnAddMedical:
				appData.setClickedMedicine(null);
				addMedicalClicked ();
			break;

			case R.id.peakFlowEditText:
				AppDebugLog.println("Peakflow clicked : ");
				activity.startActivity(new Intent(activity, PeakFlowActivity.class));
				break;
			
			default:
				break;
		}
	}
	
	/**
	 * Acts only on focus loss. An empty name or address is ignored, so the stored value stays. The
	 * zip code is always stored, with empty stored as "", and the home pollen is checked before
	 * the profile is saved.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		
		int id =view.getId();
		
		if(!hasFocus){
			
			AppDebugLog.println("hasFocus in  onFocusChange : "+hasFocus);
			
			switch(id){
			
				case R.id.nameEditText:
	
					if(nameEditText.getText().toString().length()>0){
					
						profile.setName(nameEditText.getText().toString());
						updateUserProfile();
					}
				break;
							
				case R.id.zipCodeEditText:
					
					String zipCpde=zipCodeEditText.getText().toString();
					AppDebugLog.println("zipCpde in  onFocusChange : "+zipCpde);
					
					if(zipCpde.length()>0){
					
						profile.setPinCode(zipCpde);
					} else{
						
						profile.setPinCode("");
						
					}
				
					// A request started here finishes later in backgroundActivityComp, after this
					// save has already happened.
					checkForHomeTypePollen (zipCpde);
					updateUserProfile();
					
				break;
				
				case R.id.adressEditText:
					String address =addressEditText.getText().toString();
					AppDebugLog.println("address in  onFocusChange : "+address);
					
					if(address.length()>0){
						profile.setAddress(address);
						updateUserProfile();
					}
					
				break;
				
				default:
				break;
			}
		}
	}
	
	/**
	 * Only a 5-character zip code starts a lookup. With no home pollen stored, a request is sent.
	 * If the stored pin code matches, ignoring case, nothing happens. If it differs, the stored
	 * entry is turned into a random-type favorite and a new request is sent. Any other length
	 * deletes an existing home pollen. For example, "1234" deletes it, and "10115" against a
	 * stored "80331" demotes that entry and requests the new code.
	 */
	private void checkForHomeTypePollen (String zipCode)
	{
		AppDebugLog.println("pincode in checkForHomeTypePollen : "+zipCode);
		
		FavoritePollen homeTypePollen =appData.getHomeTypePollen();
		
		AppDebugLog.println("homeTypePollen in checkForHomeTypePollen of ProfileScreen : "+homeTypePollen);
		
		if(zipCode.length()==5){
			
			if(homeTypePollen==null){
				AppDebugLog.println("No HomeType Pollen :");
				sendPollenRequest(zipCode);
			}else{
				
				String pincode =homeTypePollen.getPinCode();
				String locName =homeTypePollen.getLocation();
				AppDebugLog.println("homeTypePollen pincode in checkForHomeTypePollen : "+pincode +" : "+locName);
				
				if(pincode.equalsIgnoreCase(zipCode)){
					AppDebugLog.println("Same PinCode already registered as HomeType Pollen : ");
				}
				else{
					AppDebugLog.println("User changed its pincode so remove hometype pollen :");
					// update the existing homeTypePollen
					homeTypePollen.setPinCodeType(AppConstant.PinCodeType.RandomPinCodeType);
					appData.updateFavoritePollen(homeTypePollen);
					sendPollenRequest (zipCode);
				}
			}
		}
		else
			if(homeTypePollen!=null){
				AppDebugLog.println("No pincode so delete hometype pollen : "+homeTypePollen)	;
				appData.deleteFavoritePollen(homeTypePollen);
		}
	}
	
	/**
	 * Does nothing without a connection and does not retry. The zip code fills the format of the
	 * pollen URL, and since the delegate is this screen, the result comes back to
	 * backgroundActivityComp.
	 */
	private void sendPollenRequest (String searchTextStr){
		
		if(appData.getConnectionDetector().isConnectingToInternet()){
			AppDebugLog.println("Search Str in sendPollenRequest : "+searchTextStr);
			String URL = String.format(AppConstant.getPollenURL(), searchTextStr);
			RequestTask requesttask = new RequestTask(URL,AppConstant.HttpRequestType.PollenRequest);
			requesttask.delegate = this;
			requesttask.execute(URL);
		}
		
	}
	
	/**
	 * Reads the pollen that the request handling left in ApplicationData. A favorite with the same
	 * pin code is deleted first, so the new home-type entry replaces it instead of sitting beside
	 * it. The address field only gets new text here, and the profile stores it when that field
	 * next loses focus.
	 */
	private void setHomePollenAsFavorite (){
		
		// Get pollen from appData it is same as we got from Pollen request
		Pollen pollen =appData.getCurrentPollen();
		
		AppDebugLog.println("pollen in setHomePollenAsFavorite : "+pollen);
		
		if(pollen!=null){
		
			String pincode =pollen.getPinCode();
			String locName =pollen.getLocationName();
			
			addressEditText.setText(locName);
			
			FavoritePollen homeTypePollen =appData.getFavoritePollen (pincode);
			
			AppDebugLog.println("homeTypePollen in setHomePollenAsFavorite : "+homeTypePollen);
			
			if(homeTypePollen!=null){
				
				AppDebugLog.println("One favorite pollen having same pincode so delete it  : "+pincode)	;
				
				appData.deleteFavoritePollen(homeTypePollen);
			}else {
				AppDebugLog.println("No favorite pollen having same pincode  : "+pincode)	;
			}
			
			homeTypePollen =new FavoritePollen();
			homeTypePollen.setPinCodeType(AppConstant.PinCodeType.HomePinCodeType);
			homeTypePollen.setPinCode(pollen.getPinCode());
			homeTypePollen.setLocation(locName);
			
			appData.insertFavoritePollen(homeTypePollen);
			
		}
		// Cleared even when no pollen was found, so a later call never reuses a stale result.
		appData.setCurrentPollen(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * The response string is not read. Only a PollenRequest whose response code in ApplicationData
	 * is Success leads to any action.
	 */
	@Override
	public void backgroundActivityComp(String response, AppConstant.HttpRequestType completedRequestType) {
		
		AppDebugLog.println("completedRequestType in backgroundActivityComp : "+completedRequestType+" : "+appData.getResponseCode());
		
		switch(completedRequestType){
		
			case PollenRequest:
				switch(appData.getResponseCode()){
					case Success:
						setHomePollenAsFavorite();
					break;
					default:
					break;
				}
			
			break;
			default:
			break;
		}
	}

	@Override
	public void codeError(int msgTitle) {
		
	}
	


	@Override
	public void percentageDownloadCompleted(int percentage, Object record) {
	
		
	}

	@Override
	public void timeOut() {
		
	}
	

	
}
