/*
 * Stand-in for the wheel widget library the app was written against, written from the app's
 * calls (SetPeakFlowScreen, SetTemplateScreen and the layouts that declare the wheel).
 */
package wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Gives a wheel its items. getItem may reuse convertView, a view it returned earlier for the
 * same slot; getEmptyItem fills the slots before the first and after the last item (null: blank).
 */
public interface WheelViewAdapter {

	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);

	View getEmptyItem(View convertView, ViewGroup parent);

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
}
