package com.brivano.view;

import android.content.Context;
import android.view.View;

import com.brivano.privateshop.R;

/**
 * Bottom popup of the colour-image grids: 从相册选择 (btn_take_tuangou), 选择颜色
 * (btn_putong_shop) and 取消.
 */
public class SelectImagePopWindow extends SelectPicPopupWindow {

	public SelectImagePopWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context, itemsOnClick, R.layout.popup_select_image);
	}
}
