/*
 * Binds each PhotoModel's original path, prefixed with the image base, to a square cell whose side
 * is computed once from the screen width passed to the constructor.
 */
package com.brivano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.brivano.photoselector.model.PhotoModel;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;

import java.util.List;

/**
 * Read-only grid of an order's server pictures, four square columns across the screen.
 */
public class KuaiDeatilImgAdpter extends BaseAdapter {
	private List<PhotoModel> list;
	private LayoutInflater inflater;
	private AQuery aQuery;
	private int itemWidth;

	public KuaiDeatilImgAdpter(Context context, List<PhotoModel> list, int screenWidth) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.aQuery = new AQuery(context);
		int horizentalSpace = context.getResources().getDimensionPixelSize(
				R.dimen.topic_item_horizontalSpacing);
		// Three gaps sit between four columns: with a 720 px screen and 8 px spacing, (720 - 24) /
		// 4 = 174 px per cell, and integer division drops any remainder.
		itemWidth = (screenWidth - horizentalSpace * 3) / 4;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.kuaidetail_img_item, null);
			// The size is set only on inflation; recycled cells keep it because itemWidth never
			// changes.
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
		}
		// Rebinds AQuery to this cell so the image request targets it rather than the cell's
		// previous use.
		aQuery.recycle(convertView);
		aQuery.id((ImageView) convertView.findViewById(R.id.kuaidetail_img)).image(
				MainActivity.getImg(aQuery) + list.get(position).getOriginalPath(), false, true, 0, R.drawable.noimage);
		return convertView;
	}
}
