/*
 * Vertical picker that shows visibleItems rows centred on the current index, each row built by a
 * WheelViewAdapter. A drag moves the selection one index for each row height travelled. Every
 * change rebuilds the rows, passing the old row views back for reuse, and then tells each listener
 * the old and new index.
 */
package com.caltarel.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.caltarel.wheel.widget.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮控件：显示当前项及其前后的项，上下拖动一项的高度切换一项
 */
public class WheelView extends LinearLayout {
	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 1;
	private float lastY;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * A new adapter resets the selection to 0 without notifying listeners.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		currentItem = 0;
		buildItems();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		buildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// Clamped into range: with 5 items, 9 becomes 4 and -2 becomes 0; an index equal to the
		// current one returns without a rebuild or callbacks.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		buildItems();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	// 重新放置可见的项，复用原来的项视图
	private void buildItems() {
		View[] oldViews = new View[getChildCount()];
		for (int i = 0; i < oldViews.length; i++) {
			oldViews[i] = getChildAt(i);
		}
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		// Centres the selection: with 5 visible rows and currentItem 0, first is -2, so rows 0 and
		// 1 get empty items and row 2 shows item 0.
		int first = currentItem - visibleItems / 2;
		for (int i = 0; i < visibleItems; i++) {
			// Old children are handed back by position as convertView so the adapter can reuse
			// them.
			View convertView = i < oldViews.length ? oldViews[i] : null;
			int index = first + i;
			View item = index >= 0 && index < viewAdapter.getItemsCount()
					? viewAdapter.getItem(index, convertView, this)
					: viewAdapter.getEmptyItem(convertView, this);
			// Height 0 with weight 1 splits the wheel's height equally among the rows.
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			int itemHeight = getHeight() / visibleItems;
			// The cast truncates toward zero: with 60px rows a drag of +130px gives 2 steps, the
			// selection moves back by 2, and lastY advances 120px so the leftover 10px counts
			// toward the next step.
			int steps = itemHeight > 0 ? (int) ((event.getY() - lastY) / itemHeight) : 0;
			if (steps != 0) {
				lastY += steps * itemHeight;
				setCurrentItem(currentItem - steps);
			}
			break;
		}
		return true;
	}
}
