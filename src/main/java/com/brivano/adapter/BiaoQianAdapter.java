/*
 * Shows each ProductClassifyEntity's kind in a single-text row, using the position as the item id,
 * so a spinner's selected position indexes the same list.
 */
package com.brivano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivano.entity.ProductClassifyEntity;
import com.brivano.privateshop.R;

import java.util.List;

/**
 * Category names for the category spinner; positions match the list.
 */
public class BiaoQianAdapter extends BaseAdapter {
	private List<ProductClassifyEntity> list;
	private LayoutInflater inflater;

	public BiaoQianAdapter(Context context, List<ProductClassifyEntity> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Reads the list live; after it changes, the caller must call notifyDataSetChanged.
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
			// Reused rows skip inflation; only the text is reset.
			convertView = inflater.inflate(R.layout.biaoqian_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.biaoqian_name)).setText(list.get(position).getKind());
		return convertView;
	}
}
