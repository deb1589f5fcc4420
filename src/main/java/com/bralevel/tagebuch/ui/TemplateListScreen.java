/*
 * Shows the editable templates from the shared application data in a drag-sort list where they can
 * be added, renamed or removed. setActivity binds the views and builds a filtered, sorted local
 * copy of the templates. setView attaches the adapter once and prepares a name-entry dialog. The
 * add button opens that dialog with currentTemplate null, and an editable row opens it with
 * currentTemplate set to that row; confirming a non-empty name calls addTemplate, which inserts or
 * updates the template and rebuilds the list. Removal goes through the list's RemoveListener,
 * which deletes a template from both the adapter and appData.
 */
package com.bralevel.tagebuch.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.custom.BasicView;
import com.bralevel.data.ApplicationData;
import com.bralevel.data.Template;
import com.bralevel.tabs.ui.MainActivity;
import com.mobeta.android.dslv.DragSortListView;

import de.melvafen.Asthmahelfer.R;

import java.util.ArrayList;
import java.util.Collections;

public class TemplateListScreen extends BasicView implements View.OnClickListener, AdapterView.OnItemClickListener {

	private LayoutInflater inflater;
	private ApplicationData appData;
	private MainActivity activity;
	private AlertDialog.Builder dialog;
	private EditText newTemplateEditText;
	private TemplateListAdapter adapter;
	private DragSortListView templateListView;
	private ImageView btnAddTemplate;
	/**
	 * The adapter is built over this same object, so setTemplateList clears and refills it in
	 * place rather than replacing it.
	 */
	private ArrayList<Template> templateList;
	/**
	 * Null means the dialog creates a new template; otherwise it is the template being renamed.
	 */
	private Template currentTemplate;

	private class TemplateListAdapter extends ArrayAdapter<Template> {
		private LayoutInflater mInflater;

		private class cellHolder {
			TextView name;
		}

		public TemplateListAdapter(Context context) {
			// Passes templateList as the backing list, so ArrayAdapter.remove takes items out of
			// it directly.
			super(context, R.layout.cell_template_list, templateList);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return templateList.size();
		}

		@Override
		public Template getItem(int position) {
			return templateList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * super.remove drops the template from templateList, the view is redrawn, and then the
		 * template is deleted through appData.
		 */
		@Override
		public void remove(Template template) {
			super.remove(template);
			AppDebugLog.println("In remove of Adapter : " + template.isEditable);
			notifyDataSetChanged();
			appData.deleteTemplate(template);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			cellHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.cell_template_list, null);
				holder = new cellHolder();
				holder.name = (TextView) convertView.findViewById(R.id.lbl);
				convertView.setTag(holder);
			} else {
				holder = (cellHolder) convertView.getTag();
			}
			Template template = templateList.get(position);
			holder.name.setText(template.getTemplateName());
			return convertView;
		}
	}

	/**
	 * which is the removed row's index in templateList; a non-editable template is only redrawn
	 * and stays in both lists.
	 */
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			AppDebugLog.println("In RemoveListener : " + which);
			Template template = templateList.get(which);
			if (!(template.isEditable)) {
				System.out.println("Template is not Editable : ");
				adapter.notifyDataSetChanged();
			} else {
				adapter.remove(template);
			}
		}
	};

	public TemplateListScreen(Context context) {
		super(context);
	}

	public TemplateListScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TemplateListScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setActivity(MainActivity activity) {
		this.activity = activity;
		createView();
	}

	private void createView() {
		btnAddTemplate = (ImageView) findViewById(R.id.btnAddTemplate);
		btnAddTemplate.setOnClickListener(this);
		templateListView = (DragSortListView) findViewById(R.id.templateList);
		templateListView.setRemoveListener(onRemove);
		templateListView.setOnItemClickListener(this);
		initialize();
	}

	public void backPressed() {
		AppDebugLog.println("In onBackPressed of TemplateListScreen : ");
		activity.getTagebuchScreen().tabChanged();
	}

	private void initialize() {
		inflater = LayoutInflater.from(activity);
		appData = ApplicationData.getSharedInstance();
		templateList = new ArrayList<Template>();
		setTemplateList();
		dialog = new AlertDialog.Builder(activity);
	}

	/**
	 * Keeps only editable templates, skips ones already present by equals, and sorts by Template's
	 * natural order.
	 */
	private void setTemplateList() {
		templateList.clear();
		for (Template template: appData.getTemplateList()) {
			if (template.isEditable) {
				if (!templateList.contains(template)) {
					templateList.add(template);
				}
			}
		}
		Collections.sort(templateList);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void setView() {
		super.setView();
		// Created once, since later calls reuse the same templateList object and only need a
		// redraw.
		if (adapter == null) {
			adapter = new TemplateListAdapter(activity);
			templateListView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		// Rebuilds the dialog content and resets currentTemplate on each setView.
		setDialog();
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(newTemplateEditText.getWindowToken(), 0);
	}

	private void setDialog() {
		currentTemplate = null;
		dialog.setTitle(getResources().getString(R.string.lbl_add_template));
		newTemplateEditText = new EditText(activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		newTemplateEditText.setLayoutParams(lp);
		dialog.setView(newTemplateEditText);
		// The negative button acts as the OK button; an empty name adds nothing, but the keyboard
		// is still hidden.
		dialog.setNegativeButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (newTemplateEditText.getText().toString().length() > 0) {
					addTemplate(currentTemplate);
				}
				hideSoftKeyboard();
 				dialog.dismiss();
			}
		});
	}

	private void showDialog(String name) {
		newTemplateEditText.setText(name);
		// A view can have only one parent, so once an earlier dialog holds the field a fresh
		// EditText is made; the OK listener reads the field when clicked and so sees the new one.
		if (newTemplateEditText.getParent() == null) {
			this.dialog.setView(newTemplateEditText);
		} else {
			newTemplateEditText = null;
			newTemplateEditText = new EditText(activity);
			newTemplateEditText.setText(name);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			newTemplateEditText.setLayoutParams(lp);
			this.dialog.setView(newTemplateEditText);
		}
		this.dialog.show();
	}

	/**
	 * A null template is first created and inserted, then named and stored like an existing one.
	 */
	private void addTemplate(Template template) {
		AppDebugLog.println("template In addTemplate : " + template);
		if (template == null) {
			template = new Template();
			appData.insertTemplate(template);
		}
		template.setTemplateName(newTemplateEditText.getText().toString());
		// Set before the update stores it, so the template passes the editable filter in
		// setTemplateList and shows in the list, now and after a restart.
		template.isEditable = true;
		appData.updateTemplate(template);
		// Rebuilds the list so a new or renamed template appears in its sorted position.
		setTemplateList();
		adapter.notifyDataSetChanged();
	}

	private void addTemplateClicked() {
		// Clears any earlier row choice so OK creates a template instead of renaming one.
		currentTemplate = null;
		showDialog("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnAddTemplate: {
				addTemplateClicked();
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Template template = templateList.get(pos);
		System.out.println("In onItemClick : " + pos + " : " + template.getTemplateName());
		// Non-editable rows do not open the rename dialog.
		if (template.isEditable) {
			currentTemplate = template;
			showDialog(template.getTemplateName());
		}
	}
}
