/*
 * Runs the five-tab main screen. currentTabIndex (1 to 5) decides which tab screen is visible,
 * which orientation is requested, and which list of appData.getStackedViewsMap() back presses and
 * orientation changes work on. onCreate looks up the views, then initialize selects tab 1 and
 * calls setActivity on each tab screen before leaving only the profile screen shown. A tab click
 * refreshes the profile on tab 1 or, on tabs 2 to 4, appends the tab's list screen to that tab's
 * stack, then calls showTab, which hides everything, recolours the tab bar and lets the tab screen
 * show its top view. Gallery image picks are handed on to the reminder add screen.
 */
package com.bralevel.tabs.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.custom.BasicView;
import com.bralevel.data.ApplicationData;
import com.bralevel.erinnerung.ui.MedicalListScreen;
import com.bralevel.pollen.ui.PlantListScreen;
import com.bralevel.tagebuch.ui.DiagramExportEndDateScreen;
import com.bralevel.tagebuch.ui.DiaryRecordDiagramScreen;
import com.bralevel.tagebuch.ui.DiaryScreen;
import com.bralevel.tagebuch.ui.SetTemplateScreen;
import com.bralevel.tagebuch.ui.TemplateListScreen;

import de.melvafen.Asthmahelfer.R;

import java.util.ArrayList;

public class MainActivity extends Activity {

	/** Reference of Application wide global class */
	private ApplicationData appData;
	/**
	 * Half-second fades built in initialize and used by showView and hideView for the pollen info
	 * overlay.
	 */
	private Animation fadeIn;
	private Animation fadeOut;
	/** image of profile tab in tab bar */
	private ImageView profileTabImg;
	/** image of tagebuch tab in tab bar */
	private ImageView tagebuchTabImg;
	/** image of pollen tab in tab bar */
	private ImageView pollenTabImg;
	/** image of menu tab in tab bar */
	private ImageView menuTabImg;
	/** image of erinnerung tab in tab bar */
	private ImageView erinnerungTabImg;
	/** label of profile tab in tab bar */
	private TextView profileTabLbl;
	/** label of tagebuch tab in tab bar */
	private TextView tagebuchTabLbl;
	/** label of pollen tab in tab bar */
	private TextView pollenTabLbl;
	/** label of menu tab in tab bar */
	private TextView menuTabLbl;
	/** label of erinnerung tab in tab bar */
	private TextView errinerungTabLbl;
	private ProfileScreen profileScreen;
	private TagebuchScreen tagebuchScreen;
	private MenuScreen menuScreen;
	private ErinnerungScreen erinnerungScreen;
	private PollenScreen pollenScreen;
	/** Container for various screens */
	private RelativeLayout mainContainer;
	/** Tab bar container layout */
	private LinearLayout tabContainer;
	/** Current tab index having values : 1, 2, 3, 4, 5 */
	private int currentTabIndex;
	/**
	 * Pollen info overlay, hidden in onCreate and toggled with a fade by showPollenInfo and
	 * hidePollenInfo.
	 */
	private RelativeLayout pollenInfoBgr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mainContainer = (RelativeLayout) findViewById(R.id.mainContainer);
		pollenInfoBgr = (RelativeLayout) findViewById(R.id.pollenInfoBgr);
		pollenInfoBgr.setVisibility(View.GONE);
		tabContainer = (LinearLayout) findViewById(R.id.tabContainer);
		tabContainer.setVisibility(View.VISIBLE);
		profileScreen = (ProfileScreen) findViewById(R.id.profileScreen);
		tagebuchScreen = (TagebuchScreen) findViewById(R.id.tagebuchScreen);
		pollenScreen = (PollenScreen) findViewById(R.id.pollenScreen);
		erinnerungScreen = (ErinnerungScreen) findViewById(R.id.erinnerungScreen);
		menuScreen = (MenuScreen) findViewById(R.id.menuScreen);
		profileTabImg = (ImageView)findViewById(R.id.tab1);
		profileTabLbl = (TextView)findViewById(R.id.lblTab1);
		tagebuchTabImg = (ImageView)findViewById(R.id.tab2);
		tagebuchTabLbl = (TextView)findViewById(R.id.lblTab2);
		pollenTabImg = (ImageView)findViewById(R.id.tab3);
		pollenTabLbl = (TextView)findViewById(R.id.lblTab3);
		erinnerungTabImg = (ImageView)findViewById(R.id.tab4);
		errinerungTabLbl = (TextView)findViewById(R.id.lblTab4);
		menuTabImg = (ImageView)findViewById(R.id.tab5);
		menuTabLbl = (TextView)findViewById(R.id.lblTab5);
		// Runs only after every view field above is set, since initializeScreens calls into each
		// screen and each tab view.
		initialize();
	}

	@Override
	public void onBackPressed() {
		// The default back action runs only when hideStackedViews reports that it did not consume
		// the press.
		boolean isAnyStackedView = hideStackedViews();
		AppDebugLog.println("isAnyStackedView in onBackPressed of MainActivity : "+isAnyStackedView);
		if(!isAnyStackedView){
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppDebugLog.println("In onResume of MainActivity : "+currentTabIndex);
		// Refreshes the visible tab's data when the activity comes back to the foreground; only
		// tabs 1 and 3 reload here.
		if(currentTabIndex == 3){
			pollenScreen.plantListScreen.setPollenDetails();
		}
		if(currentTabIndex == 1){
			profileScreen.setProfileDetails();
		}
	}

	/**
	 * Handles back for the tab in currentTabIndex and returns true when the press was consumed. A
	 * stack of zero or one entries is left alone and yields false. For larger stacks the last
	 * entry is passed to removeTopViewFromStack, except on tab 2 with DiaryScreen last, which
	 * returns false first.
	 */
	private boolean hideStackedViews(){
		boolean isAnyStackedView = false;

		ArrayList<BasicView> stackViews = appData.getStackedViewsMap().get(currentTabIndex);
		AppDebugLog.println("currentTabIndex in hideStackedViews : "+currentTabIndex+" : "+stackViews.size());
		if(stackViews.size() > 0){
			// The sole entry is only logged and is not removed.
			if(stackViews.size() == 1){
				View view = stackViews.get(stackViews.size()-1);
				AppDebugLog.println("view in hideStackedViews :"+view);
			}
			else{
				// Tab 2 needs per-screen work before the removal: the template screens are told to
				// go back or redraw, DiaryScreen ends handling with false, and leaving the diagram
				// screen requests portrait.
				if(currentTabIndex == 2){
					if(stackViews.get(stackViews.size()-1) instanceof SetTemplateScreen)
						getTagebuchScreen().setTemplateScreen.backPressed();
					if(stackViews.get(stackViews.size()-1) instanceof TemplateListScreen)
						getTagebuchScreen().setTemplateScreen.setView();
					if(stackViews.get(stackViews.size()-1) instanceof DiaryScreen){
						return isAnyStackedView;
					}
					if(stackViews.get(stackViews.size()-1) instanceof DiaryRecordDiagramScreen){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				}

				BasicView view = stackViews.get(stackViews.size()-1);
				AppDebugLog.println("view in hideStackedViews :"+view);
				appData.removeTopViewFromStack(currentTabIndex,view);
				// When the removed view is PlantListScreen on tab 3 or MedicalListScreen on tab 4,
				// false is returned, so the default back action also runs. Example: tab 4 stack
				// [MedicalListScreen, AddMedicalScreen] has AddMedicalScreen last, so true is
				// returned and the activity stays open.
				if(currentTabIndex == 3){
					if(view instanceof PlantListScreen)
						return isAnyStackedView;
					getPollenScreen().orientationChanged();
				}
				if(currentTabIndex == 4){
					if(view instanceof MedicalListScreen)
						return isAnyStackedView;
				}
				// Reads the entry that is last after the removal call; if it is DiaryScreen, its
				// list view is updated.
				if(currentTabIndex == 2 && stackViews.get(stackViews.size()-1) instanceof DiaryScreen)
					getTagebuchScreen().diaryScreen.updateListView();
				isAnyStackedView = true;
			}
		}
		return isAnyStackedView;
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Tablets are held in portrait whatever the new orientation. On tab 3 the pollen list and
		// detail screens still relayout.
		if(appData.isTablet()){
			appData.setActivityOrientation(MainActivity.this,ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if(currentTabIndex == 3){
				getPollenScreen().plantListScreen.orientationChanged();
				getPollenScreen().plantDetailScreen.orientationChanged();
			}
		}else{
			// On phones, each early return below keeps the new orientation for screens that handle
			// it: the diary diagram (and in landscape the export end date screen) on tab 2, and
			// the pollen screens on tab 3. The tab bar is hidden for those screens in landscape.
			if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
				tabContainer.setVisibility(View.VISIBLE);
				if(currentTabIndex == 2){
					ArrayList<BasicView> stackViews = getTagebuchScreen().getStackedViews();
					if(stackViews.get(stackViews.size()-1) instanceof DiaryRecordDiagramScreen){
						getTagebuchScreen().diaryRecordDiagramScreen.orientationChanged();
						return;
					}
				}
				if(currentTabIndex == 3){
					tabContainer.setVisibility(View.VISIBLE);
					getPollenScreen().plantListScreen.orientationChanged();
					getPollenScreen().plantDetailScreen.orientationChanged();
					return;
				}
			}
			else{

				if(currentTabIndex == 3){
					tabContainer.setVisibility(View.GONE);
					getPollenScreen().plantListScreen.orientationChanged();
					getPollenScreen().plantDetailScreen.orientationChanged();
					return;
				}
				if(currentTabIndex == 2){
					ArrayList<BasicView> stackViews = getTagebuchScreen().getStackedViews();
					if(stackViews.get(stackViews.size()-1) instanceof DiaryRecordDiagramScreen){
						tabContainer.setVisibility(View.GONE);
						getTagebuchScreen().diaryRecordDiagramScreen.orientationChanged();
						return;
					}
					if(stackViews.get(stackViews.size()-1) instanceof DiagramExportEndDateScreen){
						tabContainer.setVisibility(View.GONE);
						getTagebuchScreen().diagramExportEndDateScreen.orientationChanged();
						return;
					}
				}
			}
			// Reached by every phone case without an early return, so any other screen is set back
			// to portrait.
			appData.setActivityOrientation(MainActivity.this,ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private void initialize() {
		AppDebugLog.println("In initialize : ");
		appData = ApplicationData.getSharedInstance();
		// Tab 1 is the start tab; hideStackedViews, onResume and onConfigurationChanged read this
		// index.
		currentTabIndex = 1;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(500);
		fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setDuration(500);
		initializeScreens();
	}

	/**
	 * Hands each tab screen this activity so it can look up its children, then leaves only the
	 * profile screen visible, with its tab highlighted.
	 */
	private void initializeScreens() {
		profileScreen.setActivity(MainActivity.this);
		tagebuchScreen.setActivity(MainActivity.this);
		pollenScreen.setActivity(MainActivity.this);
		erinnerungScreen.setActivity(MainActivity.this);
		menuScreen.setActivity(MainActivity.this);
		hideAllScreens();
		profileScreen.setVisibility(View.VISIBLE);
		profileTabImg.setImageDrawable(getResources().getDrawable(R.drawable.icotabprofil_blue));
		profileTabLbl.setTextColor(getResources().getColor(R.color.tab_selected_lbl_txt_color));
	}

	/**
	 * Sets every screen to GONE and every tab to its grey icon and normal label colour; showTab
	 * relies on this before highlighting one tab.
	 */
	private void hideAllScreens(){
		profileScreen.setVisibility(View.GONE);
		tagebuchScreen.setVisibility(View.GONE);
		pollenScreen.setVisibility(View.GONE);
		getErinnerungScreen().setVisibility(View.GONE);
		menuScreen.setVisibility(View.GONE);
		profileTabImg.setImageDrawable(getResources().getDrawable(R.drawable.icotabprofil_grey));
		profileTabLbl.setTextColor(getResources().getColor(R.color.tab_lbl_txt_color));
		tagebuchTabImg.setImageDrawable(getResources().getDrawable(R.drawable.icotabtagebuch_grey));
		tagebuchTabLbl.setTextColor(getResources().getColor(R.color.tab_lbl_txt_color));
		pollenTabImg.setImageDrawable(getResources().getDrawable(R.drawable.icotabpollen_grey));
		pollenTabLbl.setTextColor(getResources().getColor(R.color.tab_lbl_txt_color));
		erinnerungTabImg.setImageDrawable(getResources().getDrawable(R.drawable.icotabnotification_grey));
		errinerungTabLbl.setTextColor(getResources().getColor(R.color.tab_lbl_txt_color));
		menuTabImg.setImageDrawable(getResources().getDrawable(R.drawable.icotabmenu_grey));
		menuTabLbl.setTextColor(getResources().getColor(R.color.tab_lbl_txt_color));
	}

	/** 
	 * Method to handle the tab clicks
	 * @param v: sender object reference(tab in tab bar)
	 */
	public void tabClicked(View v) {
		// The tab index comes from the clicked view's tag, so the tag must be a number from 1 to
		// 5; a non-numeric tag makes parseInt throw NumberFormatException.
		int tag = Integer.parseInt(v.getTag().toString());
		AppDebugLog.println("tag in tabClicked : "+tag);
		// Clicking the tab already shown does nothing, so its list screen is not appended to the
		// stack a second time.
		if(tag != currentTabIndex){
			switch (tag) {
			case 1:
				profileScreen.setProfileDetails();
				break;
			case 2:
				// The screen is appended before showTab, so the tab's tabChanged finds it as the
				// last entry. Example: clicking tab 4 appends medicalListScreen, then showTab(4)
				// calls ErinnerungScreen.tabChanged, which adds it to the layout.
				getTagebuchScreen().getStackedViews().add(getTagebuchScreen().diaryScreen);
				break;
			case 3:
				pollenScreen.orientationChanged();
				getPollenScreen().getStackedViews().add(getPollenScreen().plantListScreen);
				
				break;
			case 4:
				getErinnerungScreen().getStackedViews().add(getErinnerungScreen().medicalListScreen);
				break;
			case 5:
				break;
			default:
				break;
			}
			showTab(tag);
		}
	}

	/** 
	 * Method to show particular screens based on index of tab
	 * @param tabIndex: index of tab 
	 */
	public void showTab(int tabIndex) {
		hideAllScreens();
		// Tabs 2 and 3 allow rotation with FULL_SENSOR, while the others request portrait. Each
		// case sets currentTabIndex so that back and configuration handling follow the new tab.
		switch (tabIndex) {
		case 1:
			currentTabIndex = 1;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			profileScreen.setVisibility(View.VISIBLE);
			profileTabImg.setImageDrawable(getResources().getDrawable(R.drawable.icotabprofil_blue));
			profileTabLbl.setTextColor(getResources().getColor(R.color.tab_selected_lbl_txt_color));
			break;
		case 2:
			currentTabIndex = 2;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			getTagebuchScreen().tabChanged();
			tagebuchTabImg.setImageDrawable(getResources().getDrawable(R.drawable.icotabtagebuch_blue));
			tagebuchTabLbl.setTextColor(getResources().getColor(R.color.tab_selected_lbl_txt_color));
			tagebuchScreen.setVisibility(View.VISIBLE);
			break;
		case 3:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			currentTabIndex = 3;
			getPollenScreen().tabChanged();			
			getPollenScreen().orientationChanged();
			pollenTabImg.setImageDrawable(getResources().getDrawable(R.drawable.icotabpollen_blue));
			pollenTabLbl.setTextColor(getResources().getColor(R.color.tab_selected_lbl_txt_color));
			pollenScreen.setVisibility(View.VISIBLE);
			break;
		case 4:
			currentTabIndex = 4;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getErinnerungScreen().tabChanged();			
			erinnerungTabImg.setImageDrawable(getResources().getDrawable(R.drawable.icotabnotification_blue));
			errinerungTabLbl.setTextColor(getResources().getColor(R.color.tab_selected_lbl_txt_color));
			getErinnerungScreen().setVisibility(View.VISIBLE);
			break;
		case 5:
			currentTabIndex = 5;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			menuScreen.setVisibility(View.VISIBLE);
			menuTabImg.setImageDrawable(getResources().getDrawable(R.drawable.icotabmenu_blue));
			menuTabLbl.setTextColor(getResources().getColor(R.color.tab_selected_lbl_txt_color));
			break;

		default:
			break;
		}
	}

	public ErinnerungScreen getErinnerungScreen(){
		return erinnerungScreen;
	}

	public PollenScreen getPollenScreen(){
		return pollenScreen;
	}

	public TagebuchScreen getTagebuchScreen(){
		return tagebuchScreen;
	}


	public void showPollenInfo(){
		showView(pollenInfoBgr);
	}
	/**
	 * The View argument is ignored; the public void method(View) signature fits a click handler
	 * declared in a layout.
	 */
	public void hidePollenInfo(View view){
		hideView(pollenInfoBgr);
	}

	/**
	 ** Event handler to handle the data received from Android system after choosing a image from Gallery application.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppDebugLog.println("In onActivityResult : "+requestCode+" : "+resultCode+" : "+data);
		// The gallery image pick's result is handed to addMedicalScreen.
		if (requestCode == getErinnerungScreen().addMedicalScreen.REQUEST_CODE_PICK_IMAGE){
			// A cancelled pick, or a result without a Uri, is ignored.
			if(data!=null && data.getData()!=null){
				AppDebugLog.println("Gallary data : "+data.getData());

				Uri selectedImageUri = data.getData();
				String selectedImagePath = getPath(selectedImageUri, MainActivity.this);
				AppDebugLog.println("Selected Image Path : "+selectedImagePath);
				// A Uri without a file path leaves the form's photo as it was.
				if(selectedImagePath == null) return;
				// Keeps the text after the last slash, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg". A
				// path without a slash gives lastIndexOf -1, so the whole path is kept.
				String fileName = selectedImagePath.substring(selectedImagePath.lastIndexOf("/")+1); 
				AppDebugLog.println("fileName : "+fileName);

				// decodeFile returns null when the file can't be decoded, and that result is
				// passed on as is.
				Bitmap yourSelectedImage = BitmapFactory.decodeFile(selectedImagePath);
				getErinnerungScreen().addMedicalScreen.copyImgToDirectory(yourSelectedImage,fileName);
			}
		}
	}

	/**
	 * Returns the file path in the DATA column of the first row for the given content Uri, or null
	 * when the query gives no row.
	 */
	public String getPath(Uri uri, Activity activity) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
		if(cursor == null || !cursor.moveToFirst()) return null;
		// getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no DATA column.
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		AppDebugLog.println("column_index : "+column_index);
		return cursor.getString(column_index);
	}

	/**
	 * Shows the tab bar in portrait and hides it in landscape, as judged by appData.isLandscape.
	 */
	public void orientationChanged(){
		boolean isLandscape = appData.isLandscape(MainActivity.this);
		AppDebugLog.println("In orientationChanged of MainACtivity : "+isLandscape);
		if(isLandscape)
			tabContainer.setVisibility(View.GONE);
		else{
			tabContainer.setVisibility(View.VISIBLE);
		}
	}



	/**
	 * State changes only when needed, so repeated calls don't restart the 500 ms fade. fadeIn and
	 * fadeOut must already have been built by initialize.
	 */
	private void showView(View view){
		if(view.getVisibility() != View.VISIBLE){
			view.startAnimation(fadeIn);
			view.setVisibility(View.VISIBLE);
		}
	}
	private void hideView(View view){
		if(view.getVisibility() == View.VISIBLE){
			view.startAnimation(fadeOut);
			view.setVisibility(View.GONE);
		}
	}
}
