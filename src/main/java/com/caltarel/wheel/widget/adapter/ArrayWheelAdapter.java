/*
 * Feeds array elements to a WheelView: each row is a centred TextView showing the element's
 * toString, and padding rows get the same view with blank text. A view handed back is reused only
 * when it is a TextView. Registered observers are held in a DataSetObservable.
 */
package com.caltarel.wheel.widget.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数组数据的滚轮适配器，每项一个TextView
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private Context context;
	private T[] items;
	private DataSetObservable observable = new DataSetObservable();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView textView = getTextView(convertView);
		// An index outside the array throws; WheelView asks only for indices from 0 to count - 1.
		textView.setText(items[index].toString());
		return textView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView textView = getTextView(convertView);
		textView.setText("");
		return textView;
	}

	private TextView getTextView(View convertView) {
		// A reused view keeps the gravity and size set when it was first made; only its text
		// changes.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		// 18 is in scaled pixels, the unit setTextSize(float) uses.
		textView.setTextSize(18);
		return textView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
