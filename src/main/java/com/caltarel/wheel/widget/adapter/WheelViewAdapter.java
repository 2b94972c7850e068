package com.caltarel.wheel.widget.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel items adapter interface
 */
public interface WheelViewAdapter {
    // Get count of items
	int getItemsCount();
    
	// Get View item
    View getItem(int index, View convertView, ViewGroup parent);
    
    // Get empty item resource
    View getEmptyItem(View convertView, ViewGroup parent);
    
    // Register observer
    void registerDataSetObserver(DataSetObserver observer);
    
    // Unregister observer
    void unregisterDataSetObserver(DataSetObserver observer);
}
