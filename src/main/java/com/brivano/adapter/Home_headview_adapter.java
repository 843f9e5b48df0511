/*
 * Each row is one ImageView whose URL is MainActivity.getImg plus the entity's name, loaded
 * through AQuery with noimage as fallback. setAdv switches the scale type for every row bound
 * afterwards.
 */
package com.brivano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.brivano.entity.Home_pic_entity;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;

import java.util.ArrayList;

/**
 * Pictures of a sliding gallery, each loaded from the image base plus the entity's name.
 */
public class Home_headview_adapter extends BaseAdapter {
	private ArrayList<Home_pic_entity> list;
	private LayoutInflater inflater;
	private AQuery aQuery;
	/** "1" for the home adverts, which fill the banner; other pictures keep their shape. */
	private String adv = "";

	public Home_headview_adapter(Context context, ArrayList<Home_pic_entity> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.aQuery = new AQuery(context);
	}

	/**
	 * Takes effect only on rows bound after the call; notifyDataSetChanged rebinds the visible
	 * ones.
	 */
	public void setAdv(String adv) {
		this.adv = adv;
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
			convertView = inflater.inflate(R.layout.home_headview_item, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.home_headview_img);
		// Set on every bind, since a recycled row may have been bound under an earlier adv value.
		img.setScaleType(adv.equals("1") ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
		// Rebinds AQuery to this row so the image request targets it and not a row it was recycled
		// from.
		aQuery.recycle(convertView);
		// Arguments: memory cache off, file cache on, no target width, and noimage shown when
		// loading fails.
		aQuery.id(img).image(MainActivity.getImg(aQuery) + list.get(position).getName(), false, true, 0, R.drawable.noimage);
		return convertView;
	}
}
