package com.bralevel.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.data.AppConstant;
import com.bralevel.data.ApplicationData;
import com.bralevel.data.FavoritePollen;
import com.miteria.http.RequestTask;
import com.miteria.http.RequestTaskDelegate;

import de.melvafen.Asthmahelfer.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Pollen place search: lists the favourites (home first) while the search field is empty, else the
 * matching places. Picking a place loads its pollen and weather; on success the activity finishes
 * and MainActivity.onResume shows the loaded place.
 */
public class FavoritePollenListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, TextWatcher, RequestTaskDelegate {

	private ApplicationData appData;
	private EditText searchEditText;
	private TextView listLabel;
	private ListView placeListView;
	private PlaceListAdapter adapter;

	// Rows shown in the list: pin codes and place names at the same positions
	private ArrayList<String> rowPinCodes = new ArrayList<String>();
	private ArrayList<String> rowNames = new ArrayList<String>();

	private RequestTask pollenTask;
	private RequestTask weatherTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_pollen_list);

		appData = ApplicationData.getSharedInstance();

		searchEditText = (EditText) findViewById(R.id.fav_searchEditText);
		listLabel = (TextView) findViewById(R.id.fav_listLabel);
		placeListView = (ListView) findViewById(R.id.fav_placeList);

		adapter = new PlaceListAdapter(this);
		placeListView.setAdapter(adapter);
		placeListView.setOnItemClickListener(this);

		findViewById(R.id.fav_btnBack).setOnClickListener(this);
		searchEditText.setOnEditorActionListener(this);
		searchEditText.addTextChangedListener(this);

		setRows();
	}

	/**
	 * Empty field: the favourites, home first. Five digits: that PLZ, even if no known place has
	 * it. Anything else: the known places whose name contains the text, ignoring case.
	 */
	private void setRows() {
		String searchStr = searchEditText.getText().toString().trim();
		rowPinCodes.clear();
		rowNames.clear();

		if (searchStr.length() == 0) {
			FavoritePollen homePollen = appData.getHomeTypePollen();
			if (homePollen != null) {
				rowPinCodes.add(homePollen.getPinCode());
				rowNames.add(homePollen.getLocation());
			}
			for (FavoritePollen favoritePollen : appData.getFavoritePollenList()) {
				if (favoritePollen != homePollen) {
					rowPinCodes.add(favoritePollen.getPinCode());
					rowNames.add(favoritePollen.getLocation());
				}
			}
			listLabel.setText(R.string.fav_lbl_favorites);
		}
		else {
			ArrayList<String> villageNames = appData.getVillgaNames();
			ArrayList<String> villagePinCodes = appData.getVillagePinCodes();
			if (isPinCode(searchStr)) {
				int index = villagePinCodes.indexOf(searchStr);
				rowPinCodes.add(searchStr);
				rowNames.add(index != -1 ? villageNames.get(index) : "");
			}
			else {
				String lowerSearchStr = searchStr.toLowerCase(Locale.GERMAN);
				for (int index = 0; index < villageNames.size(); index++) {
					if (villageNames.get(index).toLowerCase(Locale.GERMAN).contains(lowerSearchStr)) {
						rowPinCodes.add(villagePinCodes.get(index));
						rowNames.add(villageNames.get(index));
					}
				}
			}
			listLabel.setText(rowPinCodes.size() > 0 ? R.string.fav_lbl_results : R.string.fav_lbl_no_results);
		}
		adapter.notifyDataSetChanged();
	}

	private boolean isPinCode(String str) {
		return str.matches("\\d{5}");
	}

	/*
	 * Order: the pollen request goes first; the weather request follows only once the pollen feed
	 * has answered with Success, using the place name that feed returned (a bare PLZ has no known
	 * name before that). The activity finishes when the weather answer arrives, whether it
	 * succeeded or not, so a weather failure never keeps the pollen from being shown.
	 */
	private void sendPollenRequest(String pinCode) {
		if (appData.getConnectionDetector().isConnectingToInternet()) {
			AppDebugLog.println("PinCode in sendPollenRequest of FavoritePollenListActivity : " + pinCode);
			// An answer the parser cannot read leaves the response code as it was, so it starts
			// as ServerError here rather than keeping an earlier Success.
			appData.setResponseCode(AppConstant.HTTPResponseCode.ServerError);
			String URL = String.format(AppConstant.getPollenURL(), pinCode);
			pollenTask = new RequestTask(URL, AppConstant.HttpRequestType.PollenRequest);
			pollenTask.delegate = this;
			pollenTask.execute(URL);
		}
		else {
			showMessage(R.string.fav_alert_msg_no_internet);
		}
	}

	private void sendWeatherRequest(String placeName) {
		try {
			AppDebugLog.println("Place in sendWeatherRequest of FavoritePollenListActivity : " + placeName);
			String URL = String.format(AppConstant.getWeatherURL(), URLEncoder.encode(placeName, "UTF-8"));
			weatherTask = new RequestTask(URL, AppConstant.HttpRequestType.WeatherApiRequest);
			weatherTask.delegate = this;
			weatherTask.execute(URL);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	private void showMessage(int msgId) {
		appData.showUserAlert(this, getResources().getString(R.string.btn_ok), getResources().getString(R.string.alert_title_note), getResources().getString(msgId));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fav_btnBack) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		sendPollenRequest(rowPinCodes.get(position));
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// A typed PLZ is loaded straight from the keyboard's search key.
		String searchStr = searchEditText.getText().toString().trim();
		if (isPinCode(searchStr)) {
			sendPollenRequest(searchStr);
			return true;
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		setRows();
	}

	@Override
	public void backgroundActivityComp(String response, AppConstant.HttpRequestType completedRequestType) {

		AppDebugLog.println("completedRequestType in backgroundActivityComp of FavoritePollenListActivity : " + completedRequestType + " : " + appData.getResponseCode());
		// Left with Back while loading: the parsed data stays, but no message or further request.
		if (isFinishing()) {
			return;
		}

		switch (completedRequestType) {
			case PollenRequest:
				switch (appData.getResponseCode()) {
					case Success:
						sendWeatherRequest(appData.getCurrentPollen().getLocationName());
						break;
					case Fehler:
						showMessage(R.string.fav_alert_msg_unknown_plz);
						break;
					default:
						showMessage(R.string.fav_alert_msg_server_error);
						break;
				}
				break;
			case WeatherApiRequest:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void percentageDownloadCompleted(int percentage, Object extraInfo) {
	}

	@Override
	public void codeError(int code) {
	}

	@Override
	public void timeOut() {
	}

	private class PlaceListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public PlaceListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return rowPinCodes.size();
		}

		@Override
		public Object getItem(int position) {
			return rowPinCodes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.fav_cell_place, parent, false);
			}
			String pinCode = rowPinCodes.get(position);
			((TextView) convertView.findViewById(R.id.fav_placeText)).setText((pinCode + " " + rowNames.get(position)).trim());

			// The home place shows the home icon, other favourites the filled star, the rest none.
			ImageView icon = (ImageView) convertView.findViewById(R.id.fav_placeIcon);
			FavoritePollen favoritePollen = appData.getFavoritePollen(pinCode);
			if (favoritePollen == null) {
				icon.setImageDrawable(null);
			}
			else if (favoritePollen.getPinCodeType() == AppConstant.PinCodeType.HomePinCodeType) {
				icon.setImageResource(R.drawable.iconhomezip);
			}
			else {
				icon.setImageResource(R.drawable.btnfavfilledzip);
			}
			return convertView;
		}
	}
}
