/*
 * Shows the diary as a DragSortListView of records, where each row gives a date, a coloured peak
 * flow circle with its value, and the record's template names. setActivity must run first: it
 * finds the child views, wires the toolbar buttons and creates the three record lists that setView
 * relies on. Each setView returns to view mode and rebuilds the lists from the shared
 * ApplicationData, splitting them into records with neither peak flow nor template result and the
 * rest. Two flags pick which list the inner adapter shows and whether row taps open editors. Taps
 * go through onClick, which pushes another screen onto the Tagebuch screen's stack, and swipe
 * removals go through onRemove to the adapter's remove.
 */
package com.bralevel.tagebuch.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.custom.BasicView;
import com.bralevel.data.ApplicationData;
import com.bralevel.data.DiaryRecord;
import com.bralevel.data.PeakFlow;
import com.bralevel.data.TemplateResult;
import com.bralevel.tabs.ui.MainActivity;
import com.mobeta.android.dslv.DragSortListView;

import de.melvafen.Asthmahelfer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class DiaryScreen extends BasicView implements View.OnClickListener
{
    private MainActivity activity;

    private ApplicationData appData;

    private LayoutInflater inflater;

    private ImageView btnInfo;

    private TextView curDateText;

    private ImageView btnSetPeakflow;

    private ImageView btnSetTemplate;

    private ImageView btnDiagram;

    private ImageView btnPeakFlowList;

    private ImageView btnShowRecord;

    private ImageView btnEditRecord;
    
    /**
     * Rows can be removed from this list, and each removal is reported to onRemove.
     */
    private DragSortListView diaryRecordLlistView;

    private DiaryViewListAdapter adapter;

    /**
     * Every record from ApplicationData in sorted order. It is also the backing list handed to the
     * ArrayAdapter's constructor.
     */
    private ArrayList<DiaryRecord> diaryRecordList;

    /**
     * Records with neither peak flow nor template result, refilled by setEmptyRecordsList.
     */
    private ArrayList<DiaryRecord> emptyRecordList;

    /**
     * Records of diaryRecordList that are not in emptyRecordList, each added once.
     */
    private ArrayList<DiaryRecord> nonEmptyRecordList;

    /**
     * True while the edit button's tag is "1". Only then do row taps open an editor, and a swipe
     * can delete stored data only while it is false.
     */
    private boolean isEditMode;

    /**
     * True while the show button's tag is "1". It makes the adapter count, fetch and bind from
     * emptyRecordList instead of nonEmptyRecordList.
     */
    private boolean isEmptyRecordsShown;

    /**
     * The position is looked up in the list shown. Whether anything is deleted is decided in the
     * adapter's remove.
     */
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener()
    {
        @Override
        public void remove(int which)
        {
            DiaryRecord diaryRecord = adapter.getItem(which);

            adapter.remove(diaryRecord);

            AppDebugLog.println("isEditMode In RemoveListener : " + isEditMode + " : " + isEmptyRecordsShown);
        }
    };

    public DiaryScreen(Context context)
    {
        super(context);
    }

    public DiaryScreen(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DiaryScreen(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Dispatches by view id. initialize wires the toolbar buttons, and getView wires the row views
     * (date, templates, peak flow value and the empty-record icons) with their DiaryRecord in the
     * tag, which the edit handlers read back. An id with no case falls to default and does
     * nothing.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        switch (id)
        {
            case R.id.btnInfo:
            {
                infoClicked();
            }
                break;

            case R.id.btnPeakFlow:
            {
                setPeakFlowClicked();
            }
                break;

            case R.id.btnTemplate:
            {
                setTemplateClicked();
            }
                break;

            case R.id.btnDiagram:
            {
                showDiagram();
            }
                break;

            case R.id.btnShowEntry:
            {
                showRecordClicked(v);
            }
                break;

            case R.id.btnEditEntry:
            {
                editRecordClicked(v);
            }
                break;

            // The value text of a filled row and the placeholder icon of an empty row both open
            // the peak flow editor for that row's record.
            case R.id.peakFlowValue:
            case R.id.emptyPeakFlow:
            {
                editPeakFlowValue(v);
            }
                break;

            case R.id.templates:
            case R.id.emptyTemplate:
            {
                editTemplates(v);
            }

                break;

            case R.id.date:
            {
                editDate(v);
            }
                break;

            default:
                break;
        }
    }

    /**
     * Must be called before setView. The activity is needed for the inflater and for all
     * navigation, and createView fills the view fields that setView uses.
     */
    public void setActivity(MainActivity activity)
    {
        this.activity = activity;
        createView();
    }

    private void createView()
    {
        curDateText = (TextView) findViewById(R.id.dateText);
        btnInfo = (ImageView) findViewById(R.id.btnInfo);
        btnSetPeakflow = (ImageView) findViewById(R.id.btnPeakFlow);
        btnSetTemplate = (ImageView) findViewById(R.id.btnTemplate);
        btnDiagram = (ImageView) findViewById(R.id.btnDiagram);
        btnPeakFlowList = (ImageView) findViewById(R.id.btnPeakFlowList);
        btnShowRecord = (ImageView) findViewById(R.id.btnShowEntry);
        btnEditRecord = (ImageView) findViewById(R.id.btnEditEntry);
        diaryRecordLlistView = (DragSortListView) findViewById(R.id.diaryViewList);
        initialize();
    }

    /**
     * The three lists are created here and reused by every refresh. The adapter is built over this
     * same diaryRecordList object.
     */
    private void initialize()
    {
        inflater = LayoutInflater.from(activity);
        appData = ApplicationData.getSharedInstance();

        btnInfo.setOnClickListener(this);
        btnSetPeakflow.setOnClickListener(this);
        btnSetTemplate.setOnClickListener(this);
        btnDiagram.setOnClickListener(this);
        btnPeakFlowList.setOnClickListener(this);
        btnShowRecord.setOnClickListener(this);
        btnEditRecord.setOnClickListener(this);
        emptyRecordList = new ArrayList<>();
        nonEmptyRecordList = new ArrayList<>();
        diaryRecordList = new ArrayList<>();
        
        diaryRecordLlistView.setRemoveListener(onRemove);

    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void setView()
    {
        super.setView();
        // Each time the screen is shown, it returns to view mode with the non-empty records, and
        // the toggle buttons' tags and images say so.
        curDateText.setText(appData.getDateStringFromDate("dd.MM.yyyy", Calendar.getInstance().getTime()));
        isEmptyRecordsShown = false;
        isEditMode = false;
        btnShowRecord.setTag("0");
        btnShowRecord.setImageDrawable(getResources().getDrawable(R.drawable.btnshowemptyentries));
        btnEditRecord.setTag("0");
        btnEditRecord.setImageDrawable(getResources().getDrawable(R.drawable.btneditentries));
        updateListView();
    }

    /**
     * Runs createDiaryRecords first, then passes diaryRecordList to setRecordsForDialryRecordList
     * and sorts the result by DiaryRecord's natural order. The adapter is created only on the
     * first call. The split into empty and non-empty records follows, so each refresh reflects the
     * records as ApplicationData holds them now.
     */
    public void updateListView()
    {
        appData.createDiaryRecords();
        appData.setRecordsForDialryRecordList(diaryRecordList);
        Collections.sort(diaryRecordList);

        AppDebugLog.println("In SetView of DiaryScreen : " + diaryRecordList.size());

        if (adapter == null)
        {
            adapter = new DiaryViewListAdapter(activity);
            diaryRecordLlistView.setAdapter(adapter);

        }
        setEmptyRecordsList();
        nonEmptyRecordList.clear();
        for (DiaryRecord diaryRecord : diaryRecordList)
        {
            // contains uses DiaryRecord equality, so a record listed twice is added once. For
            // example, records A, B (empty), A give nonEmptyRecordList [A].
            if (!emptyRecordList.contains(diaryRecord) && !nonEmptyRecordList.contains(diaryRecord))
            {
                nonEmptyRecordList.add(diaryRecord);
            }
        }
        AppDebugLog.println("In updateListView of DiaryScreen : " + isEmptyRecordsShown + " : " + emptyRecordList.size() + " : " + nonEmptyRecordList.size());

        // Only the list on show is sorted again. Both lists were filled by walking the already
        // sorted diaryRecordList.
        if (isEmptyRecordsShown)
            Collections.sort(emptyRecordList);
        else
            Collections.sort(nonEmptyRecordList);
        if (adapter != null)
            adapter.notifyDataSetChanged();

    }

    /**
     * Rebuilds emptyRecordList from diaryRecordList, keeping its order and skipping duplicates, so
     * it must run after diaryRecordList is filled.
     */
    private void setEmptyRecordsList()
    {
        emptyRecordList.clear();
        for (DiaryRecord diaryRecord : diaryRecordList)
        {
            PeakFlow peakFlow = diaryRecord.getPeakFlow();
            TemplateResult templateResult = diaryRecord.getTemplateResult();

            AppDebugLog.println("New Diary Record : " + diaryRecord + " : " + diaryRecord.getDate() + " : " + peakFlow + " : " + templateResult);

            // A record is empty when it has neither a peak flow nor a template result
            if (peakFlow == null && templateResult == null)
            {
                if (!emptyRecordList.contains(diaryRecord))
                {
                    emptyRecordList.add(diaryRecord);
                }

            }
        }

        AppDebugLog.println("In setEmptyRecordsList of DiaryScreen : " + emptyRecordList.size());
    }

    /**
     * The navigation helpers below share one pattern: add a screen to the Tagebuch screen's
     * stacked views, then call tabChanged to show it.
     */
    private void infoClicked()
    {
        activity.getTagebuchScreen().getStackedViews().add(activity.getTagebuchScreen().peakFlowInfoScreen);
        activity.getTagebuchScreen().tabChanged();
    }

    private void setPeakFlowClicked()
    {

        // Passes a null record here, unlike editPeakFlowValue, which hands over the tapped record.
        activity.getTagebuchScreen().setPeakFlowScreen.setDiaryRecord(null);
        activity.getTagebuchScreen().getStackedViews().add(activity.getTagebuchScreen().setPeakFlowScreen);
        activity.getTagebuchScreen().tabChanged();
    }

    private void showDiagram()
    {
        
        // The orientation is set to follow the sensor before the diagram screen is told of the
        // orientation change and pushed.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        activity.getTagebuchScreen().diaryRecordDiagramScreen.orientationChanged();
        activity.getTagebuchScreen().getStackedViews().add(activity.getTagebuchScreen().diaryRecordDiagramScreen);
        activity.getTagebuchScreen().tabChanged();
    }

    private void setTemplateClicked()
    {
        activity.getTagebuchScreen().setTemplateScreen.setDiaryRecord(null);
        activity.getTagebuchScreen().getStackedViews().add(activity.getTagebuchScreen().setTemplateScreen);
        activity.getTagebuchScreen().tabChanged();
    }

    /**
     * The tag holds the toggle state. With "0", non-empty records are shown and a tap switches to
     * empty ones. With "1", a tap switches back. Switching to empty records calls updateListView,
     * which rebuilds both lists. Switching back only re-sorts and redraws the lists as last built.
     */
    private void showRecordClicked(View view)
    {

        ImageView btn = (ImageView) view;
        String tag = btn.getTag().toString();

        AppDebugLog.println("In showRecordClicked : " + emptyRecordList.size() + " : " + nonEmptyRecordList.size());

        if (tag.equalsIgnoreCase("0"))
        {
            btn.setTag("1");
            Collections.sort(emptyRecordList);
            btn.setImageDrawable(getResources().getDrawable(R.drawable.btnshowallentries));
            isEmptyRecordsShown = true;
            updateListView();
            adapter.notifyDataSetChanged();
        }
        else
        {
            btn.setTag("0");
            btn.setImageDrawable(getResources().getDrawable(R.drawable.btnshowemptyentries));
            isEmptyRecordsShown = false;
            Collections.sort(nonEmptyRecordList);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Toggles isEditMode along with the "0"/"1" tag and the button image, then redraws so that
     * getView swaps an empty row's "no records" text for its editor icons.
     */
    private void editRecordClicked(View view)
    {
        ImageView btn = (ImageView) view;

        if (btn.getTag().toString().equalsIgnoreCase("0"))
        {
            btn.setTag("1");
            btn.setImageDrawable(getResources().getDrawable(R.drawable.btneditoff));

            isEditMode = true;
        }
        else
        {
            btn.setTag("0");
            btn.setImageDrawable(getResources().getDrawable(R.drawable.btneditentries));

            isEditMode = false;
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * The three row editors act only in edit mode and only when the tapped view carries a record
     * in its tag, which getView sets for each row.
     */
    private void editTemplates(View view)
    {
        if (isEditMode)
        {
            DiaryRecord diaryRecord = (DiaryRecord) view.getTag();
            if (diaryRecord != null)
            {
                activity.getTagebuchScreen().setTemplateScreen.setDiaryRecord(diaryRecord);
                activity.getTagebuchScreen().getStackedViews().add(activity.getTagebuchScreen().setTemplateScreen);
                activity.getTagebuchScreen().tabChanged();
            }
        }
    }

    private void editDate(View view)
    {
        if (isEditMode)
        {
            DiaryRecord diaryRecord = (DiaryRecord) view.getTag();
            // getView clears an empty row's date tag to null, so tapping that date opens nothing.
            if (diaryRecord != null)
            {
                activity.getTagebuchScreen().setDiaryRecordDateScreen.setDiaryRecord(diaryRecord);
                activity.getTagebuchScreen().getStackedViews().add(activity.getTagebuchScreen().setDiaryRecordDateScreen);
                activity.getTagebuchScreen().tabChanged();
            }
        }
    }

    private void editPeakFlowValue(View view)
    {
        if (isEditMode)
        {
            DiaryRecord diaryRecord = (DiaryRecord) view.getTag();
            if (diaryRecord != null)
            {
                activity.getTagebuchScreen().setPeakFlowScreen.setDiaryRecord(diaryRecord);
                activity.getTagebuchScreen().getStackedViews().add(activity.getTagebuchScreen().setPeakFlowScreen);
                activity.getTagebuchScreen().tabChanged();
            }
        }
    }

    /**
     * Extends ArrayAdapter over diaryRecordList but overrides getCount, getItem and getView to
     * serve emptyRecordList or nonEmptyRecordList, chosen by isEmptyRecordsShown. The flag and the
     * lists must therefore agree before notifyDataSetChanged runs.
     */
    private class DiaryViewListAdapter extends ArrayAdapter<DiaryRecord>
    {
        private LayoutInflater mInflater;

        public DiaryViewListAdapter(Context context)
        {
            super(context, R.layout.cell_diary_record_list, diaryRecordList);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return isEmptyRecordsShown ? emptyRecordList.size() : nonEmptyRecordList.size();
        }

        @Override
        public DiaryRecord getItem(int position)
        {
            return isEmptyRecordsShown ? emptyRecordList.get(position) : nonEmptyRecordList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public void remove(DiaryRecord record)
        {
            // ArrayAdapter.remove takes the record out of its backing list, diaryRecordList,
            // before the checks below run.
            super.remove(record);
            AppDebugLog.println("In remove of Adapter : " + isEditMode + " : " + isEmptyRecordsShown + " : " + nonEmptyRecordList.size());

            // Stored data is deleted only when all four conditions hold: view mode, non-empty
            // records shown, a record whose isEmpty flag (set in getView) is false, and at least
            // two non-empty records. For example, with one non-empty record left the size is 1, so
            // its peak flow and template result stay stored.
            if (!isEditMode && !isEmptyRecordsShown && !record.isEmpty() && nonEmptyRecordList.size() >= 2)
            {
                appData.deletePeakFlow(record.getPeakFlow());
                appData.deleteTemplateResult(record.getTemplateResult());
                
                nonEmptyRecordList.remove(record);
                diaryRecordList.remove(record);
                // The record is also removed from ApplicationData's own list.
                appData.getDiaryRecordList().remove(record);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled. The holder caches the child views once per inflated cell, and
            // each branch below sets visibility, text, tag and listener again, so no state from a
            // previous record remains.
            cellHolder holder;
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.cell_diary_record_list, parent, false);

                holder = new cellHolder();

                holder.noRecords = (TextView) convertView.findViewById(R.id.msgNoRecord);
                holder.emptyPeakFlow = (ImageView) convertView.findViewById(R.id.emptyPeakFlow);
                holder.emptyTemplate = (ImageView) convertView.findViewById(R.id.emptyTemplate);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.peakFlowImg = (ImageView) convertView.findViewById(R.id.peakflowImg);
                holder.peakFlowValue = (TextView) convertView.findViewById(R.id.peakFlowValue);
                holder.templateContainer = (LinearLayout) convertView.findViewById(R.id.templates);

                convertView.setTag(holder);
            }
            else
            {
                holder = (cellHolder) convertView.getTag();
            }

            DiaryRecord diaryRecord;
            if (isEmptyRecordsShown)
                diaryRecord = emptyRecordList.get(position);
            else
                diaryRecord = nonEmptyRecordList.get(position);

            // The isEmpty flag is refreshed on every bind, using the same null test as
            // setEmptyRecordsList. The adapter's remove later reads it.
            if (diaryRecord.getPeakFlow() == null && diaryRecord.getTemplateResult() == null)
            {
                diaryRecord.setIsEmpty(true);
            }
            else
                diaryRecord.setIsEmpty(false);

            holder.date.setText(diaryRecord.getDate());

            if (diaryRecord.isEmpty())
            {
                // An empty row shows its placeholder icons only in edit mode, and the "no records"
                // message otherwise.
                if (isEditMode)
                {
                    holder.noRecords.setVisibility(View.GONE);
                    holder.emptyPeakFlow.setVisibility(View.VISIBLE);
                    holder.emptyTemplate.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.noRecords.setVisibility(View.VISIBLE);
                    holder.emptyPeakFlow.setVisibility(View.GONE);
                    holder.emptyTemplate.setVisibility(View.GONE);
                }
                holder.templateContainer.setVisibility(View.GONE);
                holder.peakFlowImg.setVisibility(View.GONE);
                holder.peakFlowValue.setText("");
                // Empty rows tag the placeholder icons with the record and clear the date tag, so
                // only the icons lead to an editor.
                holder.emptyPeakFlow.setTag(diaryRecord);
                holder.emptyTemplate.setTag(diaryRecord);
                holder.date.setTag(null);
                holder.emptyPeakFlow.setOnClickListener(DiaryScreen.this);
                holder.emptyTemplate.setOnClickListener(DiaryScreen.this);
                convertView.setBackgroundColor(getResources().getColor(R.color.empty_view_bgr_color));
            }
            else
            {
                convertView.setBackgroundColor(getResources().getColor(R.color.transparent));

                holder.noRecords.setVisibility(View.GONE);
                holder.emptyPeakFlow.setVisibility(View.GONE);
                holder.emptyTemplate.setVisibility(View.GONE);
                holder.templateContainer.setVisibility(View.VISIBLE);
                holder.peakFlowImg.setVisibility(View.VISIBLE);

                TemplateResult templateResult = diaryRecord.getTemplateResult();
                PeakFlow peakFlow = diaryRecord.getPeakFlow();

                if (peakFlow != null)
                {
                    String peakflowStr = peakFlow.getPeakFlowValue();
                    // An empty string means no value, so the circle is hidden and the text is
                    // cleared. Otherwise the string is parsed as an int, so "0450" shows as "450"
                    // followed by the unit label.
                    if (peakflowStr.length() > 0)
                    {
                        int peakFlowalue = Integer.parseInt(peakFlow.getPeakFlowValue());
                        int cirlceId = appData.getColoredCircleForPickFlowValue(peakFlowalue);

                        // -1 means no coloured circle for this value. The image is then cleared,
                        // so a recycled cell shows no other record's circle.
                        if (cirlceId != -1)
                        {
                            holder.peakFlowImg.setVisibility(View.VISIBLE);
                            holder.peakFlowImg.setImageResource(cirlceId);
                        }
                        else
                            holder.peakFlowImg.setImageDrawable(null);

                        holder.peakFlowValue.setText(Integer.toString(peakFlowalue) + " " + getResources().getString(R.string.lbl_peakflow_unit));
                    }
                    else
                    {
                        holder.peakFlowImg.setVisibility(View.GONE);
                        holder.peakFlowValue.setText("");
                    }
                }
                else
                {
                    holder.peakFlowImg.setVisibility(View.GONE);
                    holder.peakFlowValue.setText("");
                }

                // Cleared before adding, because a recycled cell may still hold another record's
                // template views.
                holder.templateContainer.removeAllViews();

                if (templateResult != null)
                {
                    // Template names are stored in one string joined by "~". They are split and
                    // sorted ignoring case, so "b~A" shows A before b.
                    String templates[] = templateResult.getTemplateName().split("~");
                    Arrays.sort(templates, new Comparator<String>()
                    {
                        public int compare(String object1, String object2)
                        {
                            return object1.compareToIgnoreCase(object2);
                        }
                    });

                    for (int i = 0; i < templates.length; i++)
                    {
                        String template = templates[i];

                        TextView templateView = (TextView) inflater.inflate(R.layout.template_txt_view, null);
                        // Each name gets a third of the display width minus 5, by integer
                        // division: a width of 1080 gives (1080 - 5) / 3 = 358. The layout params
                        // are set here because the view was inflated without a parent.
                        int width = (appData.getDisplayWidth(activity) - 5) / 3;
                        LinearLayout.LayoutParams templateViewParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                        templateView.setLayoutParams(templateViewParams);
                        templateView.setText(template);
                        holder.templateContainer.addView(templateView);
                    }
                }
                else
                    holder.templateContainer.removeAllViews();

                // Filled rows tag the date, templates and value views with the record, which
                // editDate, editTemplates and editPeakFlowValue read back.
                holder.date.setTag(diaryRecord);
                holder.templateContainer.setTag(diaryRecord);
                holder.peakFlowValue.setTag(diaryRecord);

                holder.date.setOnClickListener(DiaryScreen.this);
                holder.templateContainer.setOnClickListener(DiaryScreen.this);
                holder.peakFlowValue.setOnClickListener(DiaryScreen.this);
            }

            return convertView;
        }

        /**
         * Holds one cell's child views and is stored as that cell's tag.
         */
        private class cellHolder
        {
            TextView date;

            ImageView peakFlowImg;

            TextView peakFlowValue;

            LinearLayout templateContainer;

            TextView noRecords;

            ImageView emptyPeakFlow;

            ImageView emptyTemplate;
        }
    }
}
