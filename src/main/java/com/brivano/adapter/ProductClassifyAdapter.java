/*
 * Lists product categories by their kind text and highlights one selected row. getView compares
 * selectedPosition with each row's position. A match gets the highlight background, a visible
 * indicator image and accent text color, and every other row gets the plain background, a hidden
 * image and grey text. setList swaps data and redraws, while setSelectedPosition only stores the
 * index.
 */
package com.brivano.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivano.entity.ProductClassifyEntity;
import com.brivano.privateshop.R;

import java.util.ArrayList;
import java.util.List;

public class ProductClassifyAdapter extends BaseAdapter {
	private List<ProductClassifyEntity> list = new ArrayList<ProductClassifyEntity>();
	private LayoutInflater inflater;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;

	public ProductClassifyAdapter(Context context, List<ProductClassifyEntity> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the index only and does not redraw, so the highlight moves on the next getView pass,
	 * such as after notifyDataSetChanged or setList; an index past the end matches no row.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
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

	class ViewHolder {
		LinearLayout productCategory_ll;
		ImageView productCategoryImg;
		TextView productCategoryName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and caches the three child views only when no recycled row is supplied;
		// otherwise the holder comes from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.product_category_item, null);
			holder.productCategory_ll = (LinearLayout) convertView.findViewById(R.id.productCategory_ll);
			holder.productCategoryImg = (ImageView) convertView.findViewById(R.id.productCategoryImg);
			holder.productCategoryName = (TextView) convertView.findViewById(R.id.productCategoryName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.productCategoryName.setText(list.get(position).getKind());
		// Both branches set background, image visibility and text color, because a recycled row
		// may carry the highlight of a previously selected row.
		if (selectedPosition == position) {
			holder.productCategory_ll.setBackgroundColor(Color.parseColor("#e5e9ec"));
			holder.productCategoryImg.setVisibility(View.VISIBLE);
			holder.productCategoryName.setTextColor(Color.parseColor("#f2572c"));
		} else {
			holder.productCategory_ll.setBackgroundColor(Color.parseColor("#F2F2F2"));
			// INVISIBLE keeps the image's space, so the name does not shift when the selection
			// changes.
			holder.productCategoryImg.setVisibility(View.INVISIBLE);
			holder.productCategoryName.setTextColor(Color.parseColor("#666666"));
		}
		return convertView;
	}

	/**
	 * Replaces the list reference but keeps selectedPosition, so the same index stays highlighted
	 * in the new data.
	 */
	public void setList(List<ProductClassifyEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}
