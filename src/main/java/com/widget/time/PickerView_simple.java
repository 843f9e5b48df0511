/*
 * Shows a fixed list of strings in a non-cyclic WheelView found in the given view and returns the
 * selected string; set screenheight, then call initPickerView before getText.
 */
package com.widget.time;

import android.view.View;

public class PickerView_simple {

	private View view;
	public int screenheight;// 屏幕高度

	public View getView() {
		return view;
	}
	public void setView(View view) {
		this.view = view;
	}
	
	public PickerView_simple(View view) {
		this.view = view;
		setView(view);
	}

	private WheelView wv_pickerview;
	private String[] items;

	public void initPickerView(String[] mItems) {
		this.items = mItems;
		wv_pickerview = (WheelView) view.findViewById(R.id.wheelview_textview);
		wv_pickerview.setAdapter(new ArrayWheelAdapter<String>(mItems));
		// 设置是否循环滚动
		wv_pickerview.setCyclic(false);
		wv_pickerview.setLabel("  积分");
		wv_pickerview.setCurrentItem(0);
		
		// Integer division truncates first, so a screenheight of 1920 gives 19*4 = 76, and any
		// height below 100 gives 0.
		int textSize = (screenheight/100)*4;
		wv_pickerview.TEXT_SIZE = textSize;
	}
	
	public String getText() {
		StringBuffer sb = new StringBuffer();
		sb.append(items[wv_pickerview.getCurrentItem()]);
		return sb.toString();
	}
}
