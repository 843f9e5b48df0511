package com.brivano.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.brivano.privateshop.R;

/**
 * Bottom popup offering 拍照 (btn_take_photo), 从相册选择 (btn_pick_photo) and 取消. Every button,
 * cancel included, goes to the caller's listener, which dismisses the popup first.
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		this(context, itemsOnClick, R.layout.popup_select_pic);
	}

	protected SelectPicPopupWindow(Context context, View.OnClickListener itemsOnClick, int layout) {
		super(LayoutInflater.from(context).inflate(layout, null), LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		ViewGroup buttons = (ViewGroup) getContentView();
		for (int i = 0; i < buttons.getChildCount(); i++)
			buttons.getChildAt(i).setOnClickListener(itemsOnClick);
	}
}
