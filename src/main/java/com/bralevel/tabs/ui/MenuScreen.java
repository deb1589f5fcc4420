/*
 * Builds the app's main menu as an expandable list and turns taps into navigation. setActivity
 * must be called once the layout's children exist. It looks up the list, builds the adapter from
 * three string-array resources and registers this view as the group and child click listener. A
 * group tap maps its position to a web page, a video activity or the store listing, each started
 * through the stored activity. A child tap pushes a reminder sub-screen onto that screen's view
 * stack and switches to tab 4.
 */
package com.bralevel.tabs.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.custom.CustomWebView;
import com.bralevel.data.ApplicationData;
import com.bralevel.ui.MovieActivity;

import de.melvafen.Asthmahelfer.R;

import java.util.ArrayList;
import java.util.Arrays;

public class MenuScreen extends RelativeLayout implements View.OnClickListener, ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener {

	private ExpandableListView menuItemListView;
	private MainActivity activity;
	private LayoutInflater inflater;
	private ExpandableListAdapter adapter;
	private ApplicationData appData;
	
	public MenuScreen(Context context) {
		super(context);
	}
	
	public MenuScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MenuScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Every other member relies on activity, so nothing here works until this runs; a second call
	 * builds a new adapter and registers the listeners again.
	 */
	public void setActivity(MainActivity activity) {
		this.activity = activity;
		createView();
	}

	private void createView() {
		// Found on this layout itself, so the view must already hold its inflated children when
		// setActivity is called.
		menuItemListView = (ExpandableListView)findViewById(R.id.menuItemList);
		initialize();
	}

	/**
	 * The inflater and appData set here are read later by the adapter's view methods, so they are
	 * assigned before setAdapter lets the list ask for rows.
	 */
	private void initialize() {
		inflater = LayoutInflater.from(activity);
		appData = ApplicationData.getSharedInstance();
		adapter = new ExpandableListAdapter(activity);
		menuItemListView.setAdapter(adapter);
		menuItemListView.setOnGroupClickListener(this);
		menuItemListView.setOnChildClickListener(this);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		AppDebugLog.println("Postion in onChildClick : " + childPosition);
		// childPosition alone picks the target: 0 pushes the reminder time screen and 1 the
		// reminder text screen onto the reminder screen's stack, and only then is tab 4 shown, so
		// that tab finds the new screen on top.
		switch (childPosition) {
		case 0:
			activity.getErinnerungScreen().getStackedViews().add(activity.getErinnerungScreen().erinnerungTimeScreen);
			activity.showTab(4);
			break;
			
		case 1:
			activity.getErinnerungScreen().getStackedViews().add(activity.getErinnerungScreen().erinnerungTextScreen);
			activity.showTab(4);
			break;
			
		default:
			break;
		}
		// Returning false reports the click as not consumed, leaving the list's default handling
		// in place.
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) 
	{
		AppDebugLog.println("Postion in onGroupClick : " + groupPosition);
		Intent intent = null;
		// Positions follow the order of the menu_items string array: 0 opens a remote page with
		// the header shown, 6 a remote page without it, 2 to 4 and 7 bundled raw HTML pages
		// without header, and 1 the video activity.
		switch (groupPosition) {
		case 0:
			intent = new Intent(activity, CustomWebView.class);
			intent.putExtra("showHeader", true);
			intent.putExtra("url", "https://brochures.example/order.php");
			break;

		case 1:
			intent = new Intent(activity, MovieActivity.class);
			break;
		case 2:
			intent = new Intent(activity, CustomWebView.class);
			intent.putExtra("showHeader", false);
			intent.putExtra("url", "file:///android_res/raw/moreinfo.html");
			break;
		case 3:
			intent = new Intent(activity, CustomWebView.class);
			intent.putExtra("showHeader", false);
			intent.putExtra("url", "file:///android_res/raw/asthmasport.html");
			break;
		case 4:
			intent = new Intent(activity, CustomWebView.class);
			intent.putExtra("showHeader", false);
			intent.putExtra("url", "file:///android_res/raw/asthmatherapie.html");
			break;
		case 5:
			// This case starts its own activity and leaves intent null, so the check below starts
			// nothing more; positions outside 0 to 7 also leave it null and do nothing.
			openCurrentVersionOnPlayStore();
			break;
		case 6:
			intent = new Intent(activity, CustomWebView.class);
			intent.putExtra("showHeader", false);
			intent.putExtra("url", "https://www.app-imprint.example/imprint-apps-base.inc.php");
			break;

		case 7:
			intent = new Intent(activity, CustomWebView.class);
			intent.putExtra("showHeader", false);
			intent.putExtra( "url", "file:///android_res/raw/nutzungsbedingungen.html");
			break;
		default:
			break;
		}
		if (intent != null) {
			activity.startActivity(intent);
		}
		// False lets the list still run its default expand or collapse for the tapped group.
		return false;
	}

	/**
	 * Group rows come from menu_items, with the icon name at the same index in menu_item_images,
	 * so both arrays need matching length and order; settingItems holds the labels for child rows.
	 */
	private class ExpandableListAdapter extends BaseExpandableListAdapter {
		private ArrayList<String> itemNames = new ArrayList<String>();
		private ArrayList<String> itemImgNames = new ArrayList<String>();
		private ArrayList<String> settingItems = new ArrayList<String>();

		public ExpandableListAdapter(Context context) {
			itemNames.addAll(Arrays.asList(getResources().getStringArray(
					R.array.menu_items)));
			itemImgNames.addAll(Arrays.asList(getResources().getStringArray(
					R.array.menu_item_images)));
			settingItems
					.addAll(Arrays.asList(getResources().getStringArray(R.array.menu_setting_subitems)));
		}

		@Override
		public int getGroupCount() {
			return itemNames.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Every group reports zero children, so expanding a group shows nothing beneath it.
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return itemNames.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return settingItems.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are just the positions, which is why hasStableIds answers false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			CellHolder holder = null;
			// A fresh row inflates the layout once and caches its child views in the tag; a
			// recycled row reuses that holder instead of searching its hierarchy again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.cell_menu_item_list,
						null);
				holder = new CellHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
				holder.lbl = (TextView) convertView.findViewById(R.id.lbl);
				convertView.setTag(holder);
			} else {
				holder = (CellHolder) convertView.getTag();
			}
			String itemName = itemNames.get(groupPosition);
			holder.lbl.setText(itemName);

			// UPDATE IMAGE
			String resName = itemImgNames.get(groupPosition);
			// The name from the image array is resolved to a drawable id through appData; a result
			// of -1 leaves the icon untouched.
			int resId = appData.getResId(resName, activity, R.drawable.class);
			if (resId != -1)
			{
				holder.icon.setImageDrawable(getResources().getDrawable(resId));
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			CellHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.cell_menu_sub_item_list, null);
				holder = new CellHolder();
				holder.lbl = (TextView) convertView.findViewById(R.id.lbl);
				convertView.setTag(holder);
			} else {
				holder = (CellHolder) convertView.getTag();
			}
			String itemName = settingItems.get(childPosition);
			holder.lbl.setText(itemName);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		private class CellHolder {
			private ImageView icon;
			private ImageView arrow;
			private TextView lbl;
		}
	}

	private void openCurrentVersionOnPlayStore() 
	{
		try {
			// The market: scheme is tried first; if no app handles it, the
			// ActivityNotFoundException falls back to the web listing for the same package name.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id="
							+ activity.getPackageName())));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ activity.getPackageName())));
		}

	}
}
