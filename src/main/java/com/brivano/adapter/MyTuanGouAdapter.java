/*
 * Shows group-buy entries from a List<TuanGouEntity> in the same mystore_list_item layout as the
 * store list, with setList replacing the data and redrawing. Rows reuse views through a ViewHolder
 * tag and are bound through a shared AQuery re-rooted at each row. The shown price is the entity's
 * current price.
 */
package com.brivano.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brivano.entity.TuanGouEntity;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class MyTuanGouAdapter extends PagingBaseAdapter<TuanGouEntity> {
	private List<TuanGouEntity> list = new ArrayList<TuanGouEntity>();
	private LayoutInflater inflater;
	private AQuery aQuery;

	public MyTuanGouAdapter(Context context, List<TuanGouEntity> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		aQuery = new AQuery(context);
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

	/**
	 * Replaces the reference without copying, and notifyDataSetChanged makes the list rebind its
	 * visible rows.
	 */
	public void setList(List<TuanGouEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	class ViewHolder {
		ImageView productImg;
		TextView productName;
		TextView productPrice;
		TextView title_newproduct;
	}
	
	@Override
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.mystore_list_item, null);
			holder.productImg = (ImageView) convertView
					.findViewById(R.id.productimg);
			holder.productName = (TextView) convertView
					.findViewById(R.id.productname);
			holder.productPrice = (TextView) convertView
					.findViewById(R.id.productprice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Re-roots the shared AQuery at this row so the id lookup below finds the banner inside
		// this row.
		aQuery.recycle(convertView);
		aQuery.id(holder.productName).text(list.get(position).getTitle());
		// The shared layout includes a new-product banner, which is hidden on every row here so
		// recycled rows never show it.
		aQuery.id(R.id.title_newproduct).visibility(View.GONE);
		
		// Base address plus the entity's images path, trimmed at the first "-": prefix +
		// "a.jpg-b.jpg" becomes prefix + "a.jpg".
		String img = MainActivity.getImg(aQuery)+ list.get(position).getImages();
		int dashIndex = img.indexOf("-");
		if(dashIndex!=-1){
			img = img.substring(0, dashIndex);
		}
		// Memory cache off, file cache on, width 0, noimage drawable on failure.
		aQuery.id(holder.productImg).image(img, false, true, 0, R.drawable.noimage);
		// Uses getCurrentPrice, formatted by DateUtil.realPrice.
		aQuery.id(holder.productPrice).text(DateUtil.realPrice(list.get(position).getCurrentPrice()));
		return convertView;
	}
	
}
