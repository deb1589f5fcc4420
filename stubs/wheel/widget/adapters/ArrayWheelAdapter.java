/*
 * Stand-in for the wheel widget library the app was written against, written from the app's
 * calls (SetPeakFlowScreen, SetTemplateScreen and the layouts that declare the wheel).
 */
package wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array. Each item is the layout set with setItemResource, its text view
 * (setItemTextResource) showing the item's toString. One adapter may serve several wheels.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private final LayoutInflater inflater;
	private final T[] items;
	private int itemResource;
	private int itemTextResource;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(itemResource, parent, false);
		TextView text = (TextView) convertView.findViewById(itemTextResource);
		text.setText(items[index].toString());
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	// The array does not change, so there is nothing to tell observers.
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
