package com.brivano.view;

import android.app.Activity;
import android.view.View;

import com.brivano.privateshop.R;

/**
 * Bottom popup asking what to add: 普通商品 (btn_putong_shop), 团购商品 (btn_take_tuangou) or 取消.
 */
public class SelectTypePopupWindow extends SelectPicPopupWindow {

	public SelectTypePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context, itemsOnClick, R.layout.popup_select_type);
	}
}
