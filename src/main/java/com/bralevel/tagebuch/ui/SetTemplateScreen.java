/*
 * Lets the user pick up to three template names on a wheel picker and stores them, joined by "~",
 * as the template result of a diary record. setActivity must be called first: it binds the views
 * and loads the shared template list. setView then rebuilds the name list, restores any existing
 * selection by splitting the record's stored name on "~", and wires the wheel listener. The save
 * button toggles the wheel's current name in selectedTemplateList, and backPressed joins that list
 * and then updates, deletes or creates the stored result. TemplateAdapter reads the same selection
 * list to mark chosen rows.
 */
package com.bralevel.tagebuch.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.custom.BasicView;
import com.bralevel.data.ApplicationData;
import com.bralevel.data.DiaryRecord;
import com.bralevel.data.Template;
import com.bralevel.data.TemplateResult;
import com.bralevel.tabs.ui.MainActivity;

import de.melvafen.Asthmahelfer.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import wheel.widget.OnWheelChangedListener;
import wheel.widget.WheelView;
import wheel.widget.adapters.WheelViewAdapter;

public class SetTemplateScreen extends BasicView implements View.OnClickListener {

	private LayoutInflater inflater;
	private ApplicationData appData;
	private MainActivity activity;
	private ImageView btnAddTemplate;
	private Button btnSave;
	private TextView currentTemplateView;
	private DiaryRecord diaryRecord;
	private TextView lblTemplate;
	private TemplateAdapter templateAdapter;
	private WheelView templatePicker;
	private ArrayList<Template> templateList;
	private ArrayList<String> selectedTemplateList;
	private ArrayList<String> templateNamesList;
	/**
	 * True only when setView found a non-empty stored template result; setTemplateResultRecord
	 * then updates or deletes instead of inserting.
	 */
	private boolean isUpdate;
	/**
	 * Name currently under the wheel; saveClicked adds it to or removes it from the selection.
	 */
	private String templatSelection;
	private String[] templateNames;

	public SetTemplateScreen(Context context) {
		super(context);
	}

	public SetTemplateScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SetTemplateScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must run before setView, since createView and initialize set up the views, appData and
	 * templateList that setView uses.
	 */
	public void setActivity(MainActivity activity) {
		this.activity = activity;
		createView();
	}

	private void createView() {
		btnAddTemplate = (ImageView) findViewById(R.id.btnAddTemplate);
		btnSave = (Button) findViewById(R.id.btnSave);
		templatePicker = (WheelView) findViewById(R.id.templatePicker);
		lblTemplate = (TextView) findViewById(R.id.lblTemplate);
		btnAddTemplate.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		initialize();
	}

	/**
	 * Joins the selection with "~", e.g. ["A","B"] gives "A~B"; an empty selection gives "", which
	 * deletes an existing result or stores nothing for a new one.
	 */
	public void backPressed() {
		AppDebugLog.println("In onBackPressed of SetTemplateScreen : " + selectedTemplateList.size());
		String templateStr = "";
		if (selectedTemplateList.size() > 0) {
			for (String item: selectedTemplateList) {
				// indexOf returns the first match; saveClicked never adds a name twice, so only
				// the first item goes without a separator.
				int index = selectedTemplateList.indexOf(item);
				if (index == 0) {
					templateStr = templateStr + item;
				} else {
					templateStr = templateStr + "~" + item;
				}
			}
		}
		setTemplateResultRecord(templateStr);
	}

	private void initialize() {
		inflater = LayoutInflater.from(activity);
		appData = ApplicationData.getSharedInstance();
		templatSelection = "";
		selectedTemplateList = new ArrayList<String>();
		// setView sorts this list object, as returned by appData, in place.
		templateList = appData.getTemplateList();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void setView() {
		super.setView();
		Collections.sort(templateList);
		isUpdate = false;
		templateNames = null;
		templateNamesList = new ArrayList<String>();
		// templateNames and templateNamesList are filled in the same sorted order, so a wheel
		// index from the adapter's list also indexes templateNames.
		templateNames = new String[templateList.size()];
		for (Template template: templateList) {
			int i = templateList.indexOf(template);
			templateNames[i] = template.getTemplateName();
			templateNamesList.add(template.getTemplateName());
		}
		// setView expects at least one template, because the first name becomes the initial
		// selection and matches wheel position 0 set below.
		templatSelection = templateNames[0];
		selectedTemplateList.clear();
		AppDebugLog.println("diaryRecord In setView of SetTemplateScreen : " + diaryRecord);
		if (diaryRecord != null) {
			if (diaryRecord.getTemplateResult() != null) {
				String templateStr = diaryRecord.getTemplateResult().getTemplateName();
				if (templateStr.length() > 0) {
					isUpdate = true;
					// A stored "A~B" restores ["A","B"], so those rows show their marker and the
					// save button can toggle them off.
					String[] parts = templateStr.split("~");
					for (int i=0; i<parts.length; i++) {
						selectedTemplateList.add(parts[i]);
					}
				}
			}
		}
		AppDebugLog.println("In setView of SetTemplateScreen : " + templateList.size());
		btnSave.setBackgroundResource(R.drawable.btnstore);
		lblTemplate.setText(templatSelection);
		templateAdapter = new TemplateAdapter(activity, templateNamesList);
		templatePicker.setViewAdapter(templateAdapter);
		templatePicker.setCurrentItem(0);
		templatePicker.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				templatSelection = templateNames[newValue];
				// Redraws the wheel items so the adapter's selected-marker visibility is
				// recomputed.
				templatePicker.invalidateWheel(true);
				lblTemplate.setText(templatSelection);
				// The button image shows whether pressing it will remove or add the name now under
				// the wheel.
				if (selectedTemplateList.contains(templatSelection)) {
					btnSave.setBackgroundResource(R.drawable.btnremove);
				} else {
					btnSave.setBackgroundResource(R.drawable.btn_auswaehlen);
				}
			}
		});
	}

	public DiaryRecord getDiaryRecord() {
		return diaryRecord;
	}

	public void setDiaryRecord(DiaryRecord diaryRecord) {
		this.diaryRecord = diaryRecord;
	}

	/**
	 * For a new result an empty string means nothing to store. Without a diaryRecord, today's date
	 * in "dd.MM.yyyy" is used to look one up through appData; if none is returned, a new record is
	 * created and added to the shared record list before the result is attached.
	 */
	private void setTemplateResultRecord(String templateName) {
		AppDebugLog.println("templateName & isUpdate & diaryRecord In setTemplateResultRecord of SetTemplateScreen : " + templateName + " : " + isUpdate + " : " + diaryRecord);
		if (isUpdate) {
			updateRecord(templateName);
		} else {
			if (templateName.length() <= 0) {
				return;
			}
			String dateStr = "";
			if (diaryRecord != null) {
				dateStr = diaryRecord.getDate();
			} else {
				dateStr = appData.getDateStringFromDate("dd.MM.yyyy", Calendar.getInstance().getTime());
				diaryRecord = appData.getDiaryRecordForEmptyTemplateResult(dateStr);
			}
			AppDebugLog.println("dateStr in setTemplateResultRecord : " + dateStr);
			AppDebugLog.println("diaryRecord in setTemplateResultRecord : " + diaryRecord);
			if (diaryRecord == null) {
				diaryRecord = new DiaryRecord();
				diaryRecord.setDate(dateStr);
				appData.getDiaryRecordList().add(diaryRecord);
			}
			TemplateResult templateResult = new TemplateResult();
			templateResult.setDate(dateStr);
			templateResult.setTemplateName(templateName);
			appData.insertTemplateResult(templateResult);
			diaryRecord.setTemplateResult(templateResult);
		}
		// Refreshes the diary list and clears the selection, so the next setView rebuilds it from
		// the record alone.
		activity.getTagebuchScreen().diaryScreen.updateListView();
		selectedTemplateList.clear();
	}

	/**
	 * A non-empty string renames and stores the existing result; an empty string deletes it from
	 * appData.
	 */
	private void updateRecord(String templateName) {
		AppDebugLog.println("templateName  In updateRecord of SetTemplateScreen : " + templateName);
		TemplateResult templateResult = diaryRecord.getTemplateResult();
		if (templateName.length() > 0) {
			templateResult.setTemplateName(templateName);
			appData.updateTemplateResult(templateResult);
		} else {
			appData.deleteTemplateResult(templateResult);
		}
		activity.getTagebuchScreen().diaryScreen.updateListView();
	}

	private void addTemplateClicked() {
		ArrayList<BasicView> stackedViews = activity.getTagebuchScreen().getStackedViews();
		stackedViews.add(activity.getTagebuchScreen().templateListScreen);
		activity.getTagebuchScreen().tabChanged();
	}

	/**
	 * Toggles the current name; at three selected names a fourth is refused with an alert and the
	 * list stays unchanged.
	 */
	private void saveClicked() {
		if (selectedTemplateList.contains(templatSelection)) {
			btnSave.setBackgroundResource(R.drawable.btnstore);
			selectedTemplateList.remove(templatSelection);
		} else {
			if (selectedTemplateList.size() >= 3) {
				appData.showUserAlert(activity, getResources().getString(R.string.btn_ok), getResources().getString(R.string.alert_title_template_limit), getResources().getString(R.string.alert_msg_template_limit));
			} else {
				btnSave.setBackgroundResource(R.drawable.btnremove);
				selectedTemplateList.add(templatSelection);
			}
		}
		// Redraws the wheel so TemplateAdapter shows the marker change.
		templatePicker.invalidateWheel(true);
		AppDebugLog.println("In saveClicked :  " + templatSelection + " : " + selectedTemplateList.size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSave: {
				saveClicked();
				break;
			}
			case R.id.btnAddTemplate: {
				addTemplateClicked();
				break;
			}
		}
	}

	/**
	 * Non-static inner class, so getItem reads the enclosing screen's selectedTemplateList
	 * directly.
	 */
	public class TemplateAdapter implements WheelViewAdapter {
		private LayoutInflater mInflater;
		private ArrayList<String> items;

		private class cellHolder {
			TextView item;
			TextView lbl;
		}

		public TemplateAdapter(Context context, ArrayList<String> items) {
			mInflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			cellHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.picker_item, parent, false);
				holder = new cellHolder();
				holder.item = (TextView) convertView.findViewById(R.id.text);
				holder.lbl = (TextView) convertView.findViewById(R.id.lbl);
				convertView.setTag(holder);
			} else {
				holder = (cellHolder) convertView.getTag();
			}
			String item = items.get(index);
			// Reset to GONE first because a reused convertView may still show the marker from
			// another row.
			holder.lbl.setVisibility(View.GONE);
			holder.item.setText(item);
			if (selectedTemplateList.contains(item)) {
				holder.lbl.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		@Override
		public View getEmptyItem(View convertView, ViewGroup parent) {
			// Returns no view for empty slots of the wheel.
			return null;
		}

		/**
		 * Observers are not stored, so the adapter never notifies; selection changes reach the
		 * screen through invalidateWheel.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

	}
}
