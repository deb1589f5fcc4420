/*
 * A form view for creating or editing one medicine record: its name, a dosage count, a type and a
 * note picked from dialogs, an optional gallery photo, and three intake-time toggles for morning,
 * noon and evening. setActivity must be called first; it binds the child views and registers this
 * view as the click listener for all of them. setView then clears the form and, when
 * ApplicationData holds a clicked medicine, fills the form from it. The state of each time toggle
 * lives in its view tag as "0" or "1", and the three tags joined in order form the timeZone string
 * that is saved. On save, a new record is inserted, or an existing one is edited; then the shared
 * per-time medicine lists are adjusted and notifications are scheduled or removed.
 */
package com.bralevel.erinnerung.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.custom.BasicView;
import com.bralevel.data.ApplicationData;
import com.bralevel.data.Medicine;
import com.bralevel.data.MedicineAlarm;
import com.bralevel.tabs.ui.MainActivity;

import de.melvafen.Asthmahelfer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Every clickable child routes through the single onClick below, which dispatches on the view id.
 */
public class AddMedicalScreen extends BasicView implements View.OnClickListener{

	/**
	 * Set only through setActivity; used for the inflater, for building every dialog, for starting
	 * the gallery picker and for reaching the reminder screen's view stack.
	 */
	private MainActivity activity;
	private LayoutInflater inflater;
	private ApplicationData appData;

	private AlertDialog.Builder medicalTypeDialog;
	private MedicalTypeListAdapter medicalTypeListAdapter;

	private ArrayList<String> medicalTypeNames;
	private ArrayList<String> medicalTypeImgNames;

	/**
	 * These four selection fields use the empty string to mean nothing chosen, never null, because
	 * length() and string concatenation are called on them without checks.
	 */
	private String selectedMedicalType;
	private String selectedTip;
	/**
	 * A non-empty gallery name outranks the type image: setSelectedMedicalType keeps the gallery
	 * photo, and changesAfterGallaryImgSelection empties this field.
	 */
	private String selectedMedicalTypeImgName;
	private String selectedGallaryImgName;
	
	private AlertDialog.Builder tipDialog;

	private TextView lblDosageCount;
	private TextView lblTipText;
	private TextView lblMedicalTypeText;
	private TextView dosageCountText;

	private ImageView btnPlus;
	private ImageView btnMinus;
	private ImageView medicalTypePhoto;
	private ImageView btnMorning;
	private ImageView btnNoon;
	private ImageView btnEvening;
	private ImageView btnSettings;
	private Button    btnSave;
	private EditText  medicalName;
	/**
	 * Kept between 1 and 99 by changeDosageCount; resetView sets it to 1 and setMedicineDetails
	 * copies it from an edited record.
	 */
	private int dosageCount;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	/**
	 * Null means the form creates a new medicine; non-null means saveClicked edits this object in
	 * place.
	 */
	private Medicine currentMedicine;

	/**
	 * Passed to startActivityForResult, so the picked image comes back to the activity's result
	 * callback with this code.
	 */
	public final int REQUEST_CODE_PICK_IMAGE = 1;

	public AddMedicalScreen(Context context) {
		super(context);
	}

	public AddMedicalScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AddMedicalScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Precondition: the layout children must already be inflated under this view, since createView
	 * looks them up with findViewById right away.
	 */
	public void setActivity(MainActivity activity) {		
		this.activity = activity;
		createView();
	}

	private void createView(){

		medicalName      = (EditText)findViewById(R.id.medicalTitleEditText);
		lblDosageCount    = (TextView)findViewById(R.id.countText);
		lblTipText		     = (TextView)findViewById(R.id.tipText);
		lblMedicalTypeText= (TextView)findViewById(R.id.medicalTypeText);
		dosageCountText   = (TextView)findViewById(R.id.dosageCount);
		btnPlus    = (ImageView)findViewById(R.id.btnPlus);
		btnMinus   = (ImageView)findViewById(R.id.btnMinus);
		medicalTypePhoto  = (ImageView)findViewById(R.id.btnCapturePhoto);
		btnMorning = (ImageView)findViewById(R.id.btnMorgens);
		btnNoon    = (ImageView)findViewById(R.id.btnMittags);
		btnEvening = (ImageView)findViewById(R.id.btnAbends);
		btnSettings= (ImageView)findViewById(R.id.btnSettings);
		btnSave    = (Button)findViewById(R.id.btnSave);
		initialize();

	}

	/**
	 * The medicalType and medicalTypeImgNames arrays must have the same length and order, because
	 * the type dialog and its adapter read both lists at the same position.
	 */
	private void initialize(){

		inflater  = LayoutInflater.from(activity);
		appData = ApplicationData.getSharedInstance();

		dosageCount = 1;
		selectedTip = "";
		selectedMedicalType	= "";
		selectedMedicalTypeImgName = "";
		selectedGallaryImgName = "";

		medicalTypeNames = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.medicalType)));
		medicalTypeImgNames = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.medicalTypeImgNames)));

		lblTipText.setOnClickListener(this);
		btnSettings.setOnClickListener(this);
		lblMedicalTypeText.setOnClickListener(this);
		btnPlus.setOnClickListener(this);
		btnMinus.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		medicalTypePhoto.setOnClickListener(this);

		btnMorning.setOnClickListener(this);
		btnNoon.setOnClickListener(this);
		btnEvening.setOnClickListener(this);

	}

	/**
	 * The order matters: resetView clears the form first, the dialogs are rebuilt next, and
	 * setMedicineDetails fills values in last so the reset does not wipe them.
	 */
	@Override
    public void setView() {
		super.setView();
		AppDebugLog.println("In setView of AddMedicalScreen : ");
		resetView();
		setMedicalTypeDialog();
		setTipDialog();
		setMedicineDetails();

	}

	/**
	 * Every time button gets tag "0" here. The click handlers, isValid and the save paths read
	 * these tags, so each must hold "0" or "1". The type image name and gallery image name are not
	 * cleared here; setMedicineDetails clears both when no medicine is clicked.
	 */
	public void resetView() {
		// Cleared here and set again in setMedicineDetails, which setView calls right after.
		currentMedicine = null;
		dosageCount = 1;
		lblDosageCount.setText(Integer.toString(dosageCount));
		// Both dosage buttons start enabled, even if a bound disabled one on the last form.
		btnMinus.setEnabled(true);
		btnMinus.setClickable(true);
		btnPlus.setEnabled(true);
		btnPlus.setClickable(true);
		// The default capture image stays in place whenever a medicine has neither a gallery photo
		// nor a resolvable type image.
		medicalTypePhoto.setImageDrawable(getResources().getDrawable(R.drawable.btncapturephoto));
		btnMorning.setImageDrawable(getResources().getDrawable(R.drawable.btnmorgens));
		btnMorning.setTag("0");
		btnNoon.setImageDrawable(getResources().getDrawable(R.drawable.btnmittags));
		btnNoon.setTag("0");
		btnEvening.setImageDrawable(getResources().getDrawable(R.drawable.btnabends));
		btnEvening.setTag("0");
		medicalName.setText("");
		medicalName.setImeOptions(EditorInfo.IME_ACTION_DONE);

		selectedTip = "";
		lblTipText.setText(selectedTip);

		selectedMedicalType = "";
		lblMedicalTypeText.setText(selectedMedicalType);
	}

	/**
	 * The builder and the adapter are created once and reused; each call sets the button, title
	 * and item handler on the same builder again.
	 */
	@SuppressLint("NewApi")
	private void setMedicalTypeDialog(){

		if(medicalTypeDialog == null){
			medicalTypeDialog = new AlertDialog.Builder(activity);
		}

		if(medicalTypeListAdapter == null){
			medicalTypeListAdapter = new MedicalTypeListAdapter(activity);
		}

		medicalTypeDialog.setNegativeButton(getResources().getString(R.string.btn_abort), new DialogInterface.OnClickListener() {
          @Override
		public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
          }
      })
		.setTitle(getResources().getString(R.string.hint_selelct_drug_type));

		// which is the row position, so the parallel name and image lists supply the matching
		// pair.
		medicalTypeDialog.setAdapter(medicalTypeListAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedMedicalType = medicalTypeNames.get(which);
				selectedMedicalTypeImgName = medicalTypeImgNames.get(which);
				AppDebugLog.println("You Selected : "+selectedMedicalType+" : "+selectedMedicalTypeImgName);
				// Updates the label, and also the photo unless a gallery image is selected.
				setSelectedMedicalType();

			}
		});

	}

	/**
	 * The builder is kept across calls, but the tip adapter is rebuilt on each setView, so it
	 * always holds exactly the medicalTips array.
	 */
	@SuppressLint("NewApi")
	private void setTipDialog(){

		if(tipDialog == null){
			tipDialog = new AlertDialog.Builder(activity);
		}


		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity,R.layout.cell_medical_tip);
		arrayAdapter.addAll(getResources().getStringArray(R.array.medicalTips));

		tipDialog.setNegativeButton(getResources().getString(R.string.btn_abort), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setTitle(getResources().getString(R.string.hint_selelct_tip));

		tipDialog.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen tip goes both to the field that is saved and to the label, replacing
				// any hint text shown there.
				selectedTip = arrayAdapter.getItem(which);
				lblTipText.setText(selectedTip);
			}
		});

	}

	/**
	 * With no clicked medicine, the gallery and type image names are cleared and the form stays as
	 * resetView left it. For an existing medicine, an empty note or type shows its hint text on the
	 * label; selectedTip and selectedMedicalType stay empty, so a later save does not store the hint.
	 */
	private void setMedicineDetails(){
		// A null result leaves the blank form that resetView produced.
		currentMedicine = appData.getClickedMedicine();
		if(currentMedicine == null){
			selectedGallaryImgName = "";
			selectedMedicalTypeImgName = "";
		}else{
			
			AppDebugLog.println("Current Medicine in setMedicineDetails : "+currentMedicine.getName());

			// The stored count is shown as it is; changeDosageCount clamps it only on the next
			// plus or minus press.
			dosageCount = currentMedicine.getDosageCount();
			lblDosageCount.setText(Integer.toString(dosageCount));

			medicalName.setText(currentMedicine.getName());
			selectedTip = currentMedicine.getNote();
			
			lblTipText.setText(selectedTip);
			if(selectedTip.length() <= 0){
				lblTipText.setText(getResources().getString(R.string.hint_selelct_tip));
			}

			selectedMedicalType = currentMedicine.getMedicineType();
			lblMedicalTypeText.setText(selectedMedicalType);
			if(selectedMedicalType.length() <= 0){
				lblMedicalTypeText.setText(getResources().getString(R.string.hint_selelct_drug_type));
			}

			selectedMedicalTypeImgName = currentMedicine.getMedicineImgName();
			selectedGallaryImgName     = currentMedicine.getGallaryImgName();
			
			AppDebugLog.println("selectedGallaryImgName  in setMedicineDetails : "+selectedGallaryImgName);
			
			// A gallery image is read from the AsthmaHelfer folder under external storage; if the
			// file is missing, decodeFile returns null and the photo view is left empty.
			if(selectedGallaryImgName.length() > 0){
				File imgFile =  new File(Environment.getExternalStorageDirectory()+"/AsthmaHelfer",selectedGallaryImgName);
				Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
				medicalTypePhoto.setImageBitmap(bitmap);
			}else{
				// A result of -1 means no drawable matched the name, so the default capture image
				// from resetView stays.
				int imgId = appData.getResId(selectedMedicalTypeImgName, activity, R.drawable.class);
				if(imgId != -1){
					medicalTypePhoto.setImageDrawable(getResources().getDrawable(imgId));
				}
			}
			

			// Each character flags one intake time: morning, noon, evening
			String timeZone = currentMedicine.getTimeZone();
			AppDebugLog.println("timeZone : "+timeZone);
			// Only positions 0 to 2 are used; for example, "101" selects morning and evening and
			// clears noon. A shorter string leaves the later toggles at "0", and extra characters
			// fall to the default case.
			for (int i=0;i<timeZone.length();i++){

				String timeFlag = Character.toString(timeZone.charAt(i));
				AppDebugLog.println("timeFlag : "+i+" : "+timeFlag);
				switch (i) {
				case 0:
					if(timeFlag.equalsIgnoreCase("1")){
						btnMorning.setImageDrawable(getResources().getDrawable(R.drawable.btnmorgenssel));
						btnMorning.setTag("1");
					}else{
						btnMorning.setImageDrawable(getResources().getDrawable(R.drawable.btnmorgens));
						btnMorning.setTag("0");
					}
					break;
				case 1:
					if(timeFlag.equalsIgnoreCase("1")){
						btnNoon.setImageDrawable(getResources().getDrawable(R.drawable.btnmittagssel));
						btnNoon.setTag("1");
					}else{
						btnNoon.setImageDrawable(getResources().getDrawable(R.drawable.btnmittags));
						btnNoon.setTag("0");
					}
					break;
				case 2:
					if(timeFlag.equalsIgnoreCase("1")){
						btnEvening.setImageDrawable(getResources().getDrawable(R.drawable.btnabendssel));
						btnEvening.setTag("1");
					}else{
						btnEvening.setImageDrawable(getResources().getDrawable(R.drawable.btnabends));
						btnEvening.setTag("0");
					}
					break;

				default:
					break;
				}

			}

		}

	}

	/**
	 * Called after a type is picked; the type image replaces the photo only while no gallery image
	 * is selected, so a picked photo survives a change of type.
	 */
	private void setSelectedMedicalType(){

		lblMedicalTypeText.setText(selectedMedicalType);
		
		if(selectedGallaryImgName.length() <= 0){
			int imgId = appData.getResId(selectedMedicalTypeImgName, activity, R.drawable.class);
			medicalTypePhoto.setImageDrawable(getResources().getDrawable(imgId));
		}
	}


	/**
	 * Feeds the type dialog from the two parallel lists; it reads them on each getView call, so
	 * the row count follows medicalTypeNames.
	 */
	private class MedicalTypeListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MedicalTypeListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return medicalTypeNames.size();
		}

		public Object getItem(int position) {
			return medicalTypeNames.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			cellHolder holder;

			// A new row is inflated only when there is no recycled view; its child lookups are
			// cached in a holder stored as the row's tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.cell_medical_type, null);
				holder = new cellHolder();

				holder.img = (ImageView)convertView.findViewById(R.id.medicalTypeImg);
				holder.name = (TextView)convertView.findViewById(R.id.medicalType);

				convertView.setTag(holder);

			} else {
				holder = (cellHolder)convertView.getTag();
			}

			// Text and image are set on every call, because a recycled row still shows its
			// previous position.
			holder.name.setText(medicalTypeNames.get(position));
			String imgName = medicalTypeImgNames.get(position);
			int imgId = appData.getResId(imgName, activity, R.drawable.class);
			holder.img.setImageDrawable(getResources().getDrawable(imgId));
		
			return convertView;
		}

		private class cellHolder {

			ImageView img;
			TextView name;

		}

	}

	/**
	 * Opens a picker for images in external storage, wrapped in a chooser; this method does not
	 * handle the result.
	 */
	private void chooseImgFromGallary(){

		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"),REQUEST_CODE_PICK_IMAGE);
	
	}

	/**
	 * Writes the bitmap as a JPEG at quality 90 into an AsthmaHelfer folder on external storage,
	 * or into the app cache when storage is not mounted. For example, fileName "a.jpg" becomes
	 * AsthmaHelfer/a.jpg; setMedicineDetails later reads only the external-storage path.
	 */
	public void copyImgToDirectory(Bitmap bitmap,String fileName){

		AppDebugLog.println("fileName in copyImgToDirectory : "+fileName);
		
		File f;
		File mFolder;
		/* Check if you have the SDCard mounted
		 * NOTE:This will check if you have a SDCard,
		 * but won't check if the SDCard is blank or not 
		 */
		if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
			mFolder = new File(Environment.getExternalStorageDirectory(),"AsthmaHelfer");
		else
			mFolder = activity.getCacheDir();
		
		 // Create The Parent Folder Recursivly (If Not Exist)
		if (!mFolder.exists()) 
			mFolder.mkdirs();
		
		f = new File(mFolder, fileName);
		
		// An existing file of the same name is deleted first, so the new image fully replaces it.
		if(f.exists())
			f.delete();
		
		try {
			FileOutputStream out = new FileOutputStream(f);
			//THEN WE COMPRESS TO THE new  imageFile
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			// The photo and the selection are updated only after compress returns. If opening the
			// stream throws, the catch block skips this call, and the form keeps its previous
			// image.
			changesAfterGallaryImgSelection(bitmap,fileName);
			AppDebugLog.println("filePath in copyImgToDirectory : "+mFolder+fileName);
			
			out.flush();
			out.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * Emptying the type image name ensures that a save stores only the gallery name, and that a
	 * later type pick does not overwrite this photo.
	 */
	private void changesAfterGallaryImgSelection(Bitmap bitmap, String fileName){
		medicalTypePhoto.setImageBitmap(bitmap);
		selectedGallaryImgName = fileName;
		selectedMedicalTypeImgName = "";
	}



	/**
	 * While the shared flag is set, the alarm-time note is shown; showAlertForAlarmtimeSet clears
	 * the flag, so the note appears once until something sets it again. The toggle flips whether
	 * or not the note is shown.
	 */
	private void morningClicked(View v){

		if(appData.isMedicalAlarmTimeSetMsgShown()){
			showAlertForAlarmtimeSet();
		}
		
		ImageView view  = (ImageView)v;
		// The tag must be "0" or "1"; resetView and setMedicineDetails keep it so, and any other
		// value makes parseInt throw.
		int check = Integer.parseInt(v.getTag().toString());
		if(check == 0){

			view.setImageDrawable(getResources().getDrawable(R.drawable.btnmorgenssel));
			v.setTag("1");

		}else{

			view.setImageDrawable(getResources().getDrawable(R.drawable.btnmorgens));
			v.setTag("0");

		}


	}

	/**
	 * Same toggle pattern as morningClicked, applied to the noon button and its images.
	 */
	private void noonClicked(View v){

		if(appData.isMedicalAlarmTimeSetMsgShown()){
			showAlertForAlarmtimeSet();
		}
		
		ImageView view  = (ImageView)v;
		int check = Integer.parseInt(v.getTag().toString());
		if(check == 0){

			view.setImageDrawable(getResources().getDrawable(R.drawable.btnmittagssel));
			v.setTag("1");

		}else{

			view.setImageDrawable(getResources().getDrawable(R.drawable.btnmittags));
			v.setTag("0");

		}

	}

	/**
	 * Same toggle pattern as morningClicked, applied to the evening button and its images.
	 */
	private void eveningClicked(View v){

		if(appData.isMedicalAlarmTimeSetMsgShown()){
			showAlertForAlarmtimeSet();
		}
		
		ImageView view  = (ImageView)v;
		int check = Integer.parseInt(v.getTag().toString());
		if(check == 0){

			view.setImageDrawable(getResources().getDrawable(R.drawable.btnabendssel));
			v.setTag("1");

		}else{

			view.setImageDrawable(getResources().getDrawable(R.drawable.btnabends));
			v.setTag("0");

		}

	}

	/**
	 * The pressed button's tag picks the direction: "0" decrements and any other integer
	 * increments, so the minus and plus buttons must carry matching tags in the layout.
	 */
	private void changeDosageCount(View v){

		AppDebugLog.println("Dosage count in changeDosageCount : "+dosageCount);

		int check = Integer.parseInt(v.getTag().toString());
		if(check == 0){

			// At 1, a minus press disables the minus button and returns without changing the count
			// or the label; a plus press then raises the count to 2 and enables both buttons
			// again.
			if(dosageCount <= 1){
				btnMinus.setEnabled(false);
				btnMinus.setClickable(false);
				return;
			}else{
				dosageCount--;
			}

		}else{

			// At 99, a plus press disables the plus button instead of going to 100.
			if(dosageCount >= 99){
				btnPlus.setEnabled(false);
				btnPlus.setClickable(false);
				return;
			}else{
				dosageCount++;
			}

		}

		// Both buttons are enabled again after every change that reaches this line.
		if(dosageCount < 99 || dosageCount > 1){
			btnMinus.setEnabled(true);
			btnMinus.setClickable(true);

			btnPlus.setEnabled(true);
			btnPlus.setClickable(true);
		}
        lblDosageCount.setText(Integer.toString(dosageCount));
	}


	/**
	 * The three tags are joined in morning, noon, evening order, for example "010"; the form is
	 * valid when at least one time is selected and the name is not empty. The length check does
	 * not trim, so a name of only spaces passes.
	 */
	private boolean isValid(){
		  
		  boolean isCorrect = true;
		  String timeZone = (String)btnMorning.getTag()+(String)btnNoon.getTag()+(String)btnEvening.getTag();
		  AppDebugLog.println("timeZone in isValid : "+timeZone);
		  if(!timeZone.contains("1")){
			  
			  AppDebugLog.println("TimeZone not selected : ");
			  isCorrect = false;
			  
		  }else if(medicalName.getText().toString().length() <= 0){
			  
			  AppDebugLog.println("Medical name not entered : ");
			  isCorrect = false;
		  }
		  
		  return isCorrect;
		  
	  }
    
    /**
     * For a new record, the confirmation dialog decides the navigation afterwards; updateMedicine
     * handles its own navigation.
     */
    private void saveClicked(){
		
    	if(!isValid()){
		  
    		showAlertForInvalidData();
    		
    	}else{
		
    		if(currentMedicine == null){
    			
    			createMedicalRecord();
      			showAlertForConfirmation();
      		
    		}else{
    			
    			updateMedicine();
    			
    		}
    	}
	  
    }
    
    /**
     * The medicine is added to the per-time lists and inserted before addMedicineAlarms runs; that
     * method reads the same button tags to decide which alarms to schedule.
     */
    private void createMedicalRecord(){
    	
    	currentMedicine = null;
    	AppDebugLog.println("selectedMedicalTypeImgName  in createMedicalRecord : "+selectedMedicalTypeImgName);
    	AppDebugLog.println("selectedGallaryImgName  in createMedicalRecord : "+selectedGallaryImgName);
    	currentMedicine = new Medicine();
    	currentMedicine.setName(medicalName.getText().toString());
    	currentMedicine.setMedicineType(selectedMedicalType);
    	currentMedicine.setMedicineImgName(selectedMedicalTypeImgName);
    	currentMedicine.setGallaryImgName(selectedGallaryImgName);
    	currentMedicine.setNote(selectedTip);
    	currentMedicine.setDosageCount(dosageCount);
    	// Same three-character flag string that setMedicineDetails parses back when editing.
    	String timeZone = (String)btnMorning.getTag()+(String)btnNoon.getTag()+(String)btnEvening.getTag();
    	AppDebugLog.println("timeZone in createMedicalRecord : "+timeZone);
    	currentMedicine.setTimeZone(timeZone);
    	setMedicineAsPerTimezoneList(currentMedicine);
    	appData.insertMedicine(currentMedicine);
    	addMedicineAlarms();
    	
    }
    
    /**
     * Edits the object held in currentMedicine, so the per-time lists can be adjusted before the
     * store update. The lists must be updated before upDateMedicineAlarms runs, because it checks
     * their sizes to decide whether to remove a notification.
     */
    private void updateMedicine(){
    	
    	AppDebugLog.println("selectedMedicalTypeImgName  in updateMedicine : "+selectedMedicalTypeImgName);
    	AppDebugLog.println("selectedGallaryImgName  in updateMedicine : "+selectedGallaryImgName);
    	currentMedicine.setName(medicalName.getText().toString());
    	currentMedicine.setMedicineType(selectedMedicalType);
    	currentMedicine.setMedicineImgName(selectedMedicalTypeImgName);
    	currentMedicine.setGallaryImgName(selectedGallaryImgName);
    	currentMedicine.setNote(selectedTip);
    	currentMedicine.setDosageCount(dosageCount);
    	String timeZone = (String)btnMorning.getTag()+(String)btnNoon.getTag()+(String)btnEvening.getTag();
    	AppDebugLog.println("timeZone in updateMedicine : "+timeZone);
    	currentMedicine.setTimeZone(timeZone);
    	updateMedicineAsPerTimezoneList(currentMedicine);
    	appData.updateMedicine(currentMedicine);
    	
    	ArrayList<BasicView> stackedViews = activity.getErinnerungScreen().getStackedViews();
        // Removes the last entry of the reminder screen's stack, and then refreshes the medicine
        // list so it shows the edit.
        appData.removeTopViewFromStack(4, stackedViews.get(stackedViews.size()-1));
        activity.getErinnerungScreen().medicalListScreen.setView();
        upDateMedicineAlarms();
      	
    }

    /**
     * Tags must stay the literal strings set in this class, since these checks compare references
     * with ==; a tag built any other way would not match even if it reads "1".
     */
    private void setMedicineAsPerTimezoneList(Medicine medicine){
    	
		if(btnMorning.getTag().toString() == "1"){
			appData.getMorningMedicineList().add(medicine);
		}
		if(btnNoon.getTag().toString() == "1"){
			appData.getNoonMedicineList().add(medicine);
		}
		if(btnEvening.getTag().toString() == "1"){
			appData.getEveningMedicineList().add(medicine);
		}
		
    }

    /**
     * Brings each list in line with its toggle without duplicates. For example, going from "110"
     * to "011" removes the medicine from the morning list, adds it to the evening list and leaves
     * noon unchanged.
     */
    private void updateMedicineAsPerTimezoneList(Medicine medicine){
    	
		if(btnMorning.getTag().toString() == "1"){
			if(!appData.getMorningMedicineList().contains(medicine)){
				appData.getMorningMedicineList().add(medicine);
			}
		}else{
			if(appData.getMorningMedicineList().contains(medicine)){
				appData.getMorningMedicineList().remove(medicine);
			}
		}
		
		if(btnNoon.getTag().toString() == "1"){
			if(!appData.getNoonMedicineList().contains(medicine)){
				appData.getNoonMedicineList().add(medicine);
			}
		}else{
			if(appData.getNoonMedicineList().contains(medicine)){
				appData.getNoonMedicineList().remove(medicine);
			}
		}
		
		if(btnEvening.getTag().toString() == "1"){
			if(!appData.getEveningMedicineList().contains(medicine)){
				appData.getEveningMedicineList().add(medicine);
			}
		}else{
			if(appData.getEveningMedicineList().contains(medicine)){
				appData.getEveningMedicineList().remove(medicine);
			}
		}

		
    }

	/**
	 * Alarm ids 1, 2 and 3 stand for morning, noon and evening. Notifications are scheduled for a
	 * time only when its alarm is enabled, its toggle is on and its notification id is still
	 * empty, so an existing schedule is not doubled.
	 */
	private void addMedicineAlarms(){

		String notificationIdStr;

		MedicineAlarm morningAlarmObj = appData.getMedicineAlarmFromId(1);
		if(morningAlarmObj.isEnable()){
			if(btnMorning.getTag().equals("1")){
				notificationIdStr = morningAlarmObj.getNotificationId();
				AppDebugLog.println("Morning notificationIdStr in addMedicineAlarms : "+notificationIdStr);
				if(notificationIdStr.length() <= 0){
					// Seven notifications are set, one for each day from today (i = 0) through six
					// days ahead. Each date is formatted as "dd.MM.yyyy", joined to the alarm time
					// with a comma, and parsed back as "dd.MM.yyyy,HH:mm"; for example, i = 2 with
					// a time of "08:00" gives 08:00 two days from now.
					for(int i=0;i<7;i++){
						// A fresh Calendar on each pass keeps the offset at i days from now
						// instead of accumulating.
						Calendar c = Calendar.getInstance();
						c.add(Calendar.DATE, i);
						Date day = c.getTime();
						String timeStr = morningAlarmObj.getAlarmTime();
						Date alarmDate = appData.getDateFromDateString("dd.MM.yyyy,HH:mm",appData.getDateStringFromDate("dd.MM.yyyy", day)+","+timeStr);
						appData.setMedicineNotification(alarmDate,morningAlarmObj);
					}
				}
			}
		}


		MedicineAlarm noonAlarmObj = appData.getMedicineAlarmFromId(2);
		if(noonAlarmObj.isEnable()){
			if(btnNoon.getTag().equals("1")){
				notificationIdStr = noonAlarmObj.getNotificationId();
				AppDebugLog.println("Noon notificationIdStr in addMedicineAlarms : "+notificationIdStr);
				if(notificationIdStr.length() <= 0){
					for(int i=0;i<7;i++){
						Calendar c = Calendar.getInstance();
						c.add(Calendar.DATE, i);
						Date day = c.getTime();
						String timeStr = noonAlarmObj.getAlarmTime();
						Date alarmDate = appData.getDateFromDateString("dd.MM.yyyy,HH:mm",appData.getDateStringFromDate("dd.MM.yyyy", day)+","+timeStr);
						appData.setMedicineNotification(alarmDate,noonAlarmObj);
					}
				}
			}
		}


		MedicineAlarm eveningAlarmObj = appData.getMedicineAlarmFromId(3);
		if(eveningAlarmObj.isEnable()){
			if(btnEvening.getTag().equals("1")){
				notificationIdStr = eveningAlarmObj.getNotificationId();
				AppDebugLog.println("Evening notificationIdStr in addMedicineAlarms : "+notificationIdStr);
				if(notificationIdStr.length() <= 0){
					for(int i=0;i<7;i++){
						Calendar c = Calendar.getInstance();
						c.add(Calendar.DATE, i);
						Date day = c.getTime();
						String timeStr = eveningAlarmObj.getAlarmTime();
						Date alarmDate = appData.getDateFromDateString("dd.MM.yyyy,HH:mm",appData.getDateStringFromDate("dd.MM.yyyy", day)+","+timeStr);
						appData.setMedicineNotification(alarmDate,eveningAlarmObj);
					}
				}
			}
		}

	}

	/**
	 * For a selected time, this schedules exactly as addMedicineAlarms does. For a deselected
	 * time, the notification is removed only when that time's medicine list is now empty, so
	 * another medicine still due at that time keeps its alarm.
	 */
	private void upDateMedicineAlarms(){

		String notificationIdStr;
		
		MedicineAlarm morningAlarmObj = appData.getMedicineAlarmFromId(1);
		if(morningAlarmObj.isEnable()){
			if(btnMorning.getTag().equals("1")){
				notificationIdStr = morningAlarmObj.getNotificationId();
				AppDebugLog.println("Morning notificationIdStr in upDateMedicineAlarms : "+notificationIdStr);
				if(notificationIdStr.length() <= 0){
					for(int i=0;i<7;i++){
						Calendar c = Calendar.getInstance();
						c.add(Calendar.DATE, i);
						Date day = c.getTime();
						String timeStr = morningAlarmObj.getAlarmTime();
						Date alarmDate = appData.getDateFromDateString("dd.MM.yyyy,HH:mm",appData.getDateStringFromDate("dd.MM.yyyy", day)+","+timeStr);
						appData.setMedicineNotification(alarmDate,morningAlarmObj);
					}
				}
			}else{
				notificationIdStr = morningAlarmObj.getNotificationId();
				AppDebugLog.println("Morning notificationIdStr in upDateMedicineAlarms : "+notificationIdStr);
				if(appData.getMorningMedicineList().size() <= 0){
					appData.removeMedicineNotification(morningAlarmObj);
				}
			}
		}

		MedicineAlarm noonAlarmObj = appData.getMedicineAlarmFromId(2);
		if(noonAlarmObj.isEnable()){
			if(btnNoon.getTag().equals("1")){
				notificationIdStr = noonAlarmObj.getNotificationId();
				AppDebugLog.println("Noon notificationIdStr in upDateMedicineAlarms : "+notificationIdStr);
				if(notificationIdStr.length() <= 0){
					for(int i=0;i<7;i++){
						Calendar c = Calendar.getInstance();
						c.add(Calendar.DATE, i);
						Date day = c.getTime();
						String timeStr = noonAlarmObj.getAlarmTime();
						Date alarmDate = appData.getDateFromDateString("dd.MM.yyyy,HH:mm",appData.getDateStringFromDate("dd.MM.yyyy", day)+","+timeStr);
						appData.setMedicineNotification(alarmDate,noonAlarmObj);
					}
				}
			}else{
				notificationIdStr = noonAlarmObj.getNotificationId();
				AppDebugLog.println("Noon notificationIdStr in upDateMedicineAlarms : "+notificationIdStr);
				if(appData.getNoonMedicineList().size() <= 0){
					appData.removeMedicineNotification(noonAlarmObj);
				}
			}
		}

		MedicineAlarm eveningAlarmObj = appData.getMedicineAlarmFromId(3);
		if(eveningAlarmObj.isEnable()){
			if(btnEvening.getTag().equals("1")){
				notificationIdStr = eveningAlarmObj.getNotificationId();
				AppDebugLog.println("Evening notificationIdStr in upDateMedicineAlarms : "+notificationIdStr);
				if(notificationIdStr.length() <= 0){
					for(int i=0;i<7;i++){
						Calendar c = Calendar.getInstance();
						c.add(Calendar.DATE, i);
						Date day = c.getTime();
						String timeStr = eveningAlarmObj.getAlarmTime();
						Date alarmDate = appData.getDateFromDateString("dd.MM.yyyy,HH:mm",appData.getDateStringFromDate("dd.MM.yyyy", day)+","+timeStr);
						appData.setMedicineNotification(alarmDate,eveningAlarmObj);
					}
				}
			}else{
				notificationIdStr = eveningAlarmObj.getNotificationId();
				AppDebugLog.println("Evening notificationIdStr in upDateMedicineAlarms : "+notificationIdStr);
				if(appData.getEveningMedicineList().size() <= 0){
					appData.removeMedicineNotification(eveningAlarmObj);
				}
			}
		}

	}

    /**
     * A single message covers both failures that isValid detects.
     */
    private void showAlertForInvalidData(){
    	
    	  String msgTitle = getResources().getString(R.string.alert_title_fields_empty);
    	  String btn1Txt  = getResources().getString(R.string.btn_ok);
    	  String msgTxt   = getResources().getString(R.string.alert_msg_invalid_medical_detail);
    		
    	  // Show Alert Message
	   	  AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	   	  builder.setTitle(msgTitle).setMessage(msgTxt)
	  	  .setNegativeButton(btn1Txt, new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int id) {
		    	    dialog.cancel();
	           }
	       });
	   		
	   	  AlertDialog alert = builder.create();
	 	  alert.show();
    }
    
    /**
     * "No" removes this screen and refreshes the medicine list. "Yes" removes it, refreshes the list
     * under it, pushes addMedicalScreen again and calls tabChanged so another medicine can be entered.
     */
    private void showAlertForConfirmation(){
    	
	  	  String msgTitle = getResources().getString(R.string.alert_title_medicine_confirm);
	  	  String btn1Txt  = getResources().getString(R.string.btn_yes);
	  	  String btn2Txt  = getResources().getString(R.string.btn_no);
	  	  String msgTxt   = getResources().getString(R.string.alert_msg_add_medical_confirm);
	  		
	  	  // Show Alert Message
	 	  AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	 	  builder.setTitle(msgTitle).setMessage(msgTxt)
	 	  .setNegativeButton(btn2Txt, new DialogInterface.OnClickListener() {
	 		       public void onClick(DialogInterface dialog, int id) {
	 		    	   
	 		    	   ArrayList<BasicView> stackedViews = activity.getErinnerungScreen().getStackedViews();
	 		           appData.removeTopViewFromStack(4, stackedViews.get(stackedViews.size()-1));
	 		           activity.getErinnerungScreen().medicalListScreen.setView();
	 		           dialog.cancel();
	 	           }
	 	  }).setPositiveButton(btn1Txt, new DialogInterface.OnClickListener() {
	 		           public void onClick(DialogInterface dialog, int id) {
	 		        	   
	 		        	   	ArrayList<BasicView> stackedViews = activity.getErinnerungScreen().getStackedViews();
		 		           	appData.removeTopViewFromStack(4, stackedViews.get(stackedViews.size()-1));
		 		           	activity.getErinnerungScreen().medicalListScreen.setView();
		 		           	stackedViews.add(activity.getErinnerungScreen().addMedicalScreen);
		 		           	activity.getErinnerungScreen().tabChanged();
	 		        	   dialog.cancel();
	 	            }
	 	  });
	 		
	 	  AlertDialog alert = builder.create();
	 	  alert.show();
    }

    /**
     * The flag is cleared before the dialog opens, so toggling more times does not stack further
     * notes. "Set" pushes the alarm-time screen onto the reminder stack, and tabChanged shows it.
     */
    private void showAlertForAlarmtimeSet(){

    	appData.setIsMedicalAlarmTimeSetMsgShown(false);

		String msgTitle = getResources().getString(R.string.alert_title_note);
		String btn1Txt  = getResources().getString(R.string.btn_set);
		String btn2Txt  = getResources().getString(R.string.btn_abort);
		String msgTxt   = getResources().getString(R.string.alert_msg_set_alarm_time);

		// Show Alert Message
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(msgTitle).setMessage(msgTxt)
		.setNegativeButton(btn2Txt, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				dialog.cancel();
			}
		}).setPositiveButton(btn1Txt, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				activity.getErinnerungScreen().getStackedViews().add(activity.getErinnerungScreen().erinnerungTimeScreen);
				activity.getErinnerungScreen().tabChanged();
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

    /**
     * Item 0 pushes the alarm-time screen and item 1 pushes the text screen, each followed by
     * showTab(4). Any other index only closes the dialog.
     */
    private void settingClicked(){
		  
  	  String title = getResources().getString(R.string.lbl_settings);
	  String[] items = getResources().getStringArray(R.array.menu_setting_subitems);
        
	  final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity,R.layout.cell_lbl);
	  arrayAdapter.addAll(items);

	  // Settings selection dialog
	  AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	  builder.setTitle(title).setAdapter(arrayAdapter, 
	  new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	    	  
	      	  if(which == 0){

				  activity.getErinnerungScreen().getStackedViews().add(activity.getErinnerungScreen().erinnerungTimeScreen);
				  activity.showTab(4);
	  	  		
	      	 }else if(which == 1){

				 activity.getErinnerungScreen().getStackedViews().add(activity.getErinnerungScreen().erinnerungTextScreen);
				 activity.showTab(4);
	  	  							
	      	 }
	      
	      }
	  }).setNegativeButton(getResources().getString(R.string.btn_abort), new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int id) {
    	    dialog.cancel();
          }
      });
	
  	  AlertDialog alert = builder.create();
  	  alert.show();
	    
	}

	/**
	 * The tip and type dialogs are built in setView, so those two cases need setView to have run
	 * at least once.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		// Save Clicked
		case R.id.btnSave:
			saveClicked();
			break;
		
		// Menu Setting Clicked 
		case R.id.btnSettings:
			settingClicked();
     	   break;
     	
     	// Choose Photo from Gallary
		case R.id.btnCapturePhoto:
			chooseImgFromGallary();
			break;
			
		// Dosage Count Deduction
		case R.id.btnMinus:
			changeDosageCount(v);
			break;
		
		// Dosage Count Addition
		case R.id.btnPlus:
			changeDosageCount(v);
			break;
			
		// Morning Tab Clicked 
		case R.id.btnMorgens:
			morningClicked(v);
			break;
			
		// Noon Tab Clicked
		case R.id.btnMittags:
			noonClicked(v);
			break;

		// Evening Tab Clicked 	
		case R.id.btnAbends:
			eveningClicked(v);
			break;
			
		// Tip Dialog Show
		case R.id.tipText:
			tipDialog.show();
			break;
			
    	// Medical Type Dialog Show
		case R.id.medicalTypeText:
			medicalTypeDialog.show();
			break;
		
		default:
			break;
		}

	}

}
