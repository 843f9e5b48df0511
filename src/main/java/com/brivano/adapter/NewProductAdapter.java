/*
 * Binds MyStoreEntity items into newproduct_list_item rows that show an image, a price and a
 * title. Views are reused through a ViewHolder kept in the tag. One AQuery instance, re-rooted at
 * each row by recycle, performs the image load and the text binding.
 */
package com.brivano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brivano.entity.MyStoreEntity;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.DateUtil;

import java.util.List;

public class NewProductAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Held by reference, so the row count follows the caller's list size at each redraw.
	 */
	private List<MyStoreEntity> mList;
	private AQuery aQuery;

	public NewProductAdapter(Context context, List<MyStoreEntity> mlist) {
		mList = mlist;
		inflater = LayoutInflater.from(context);
		aQuery = new AQuery(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView newproduct_list_image;
		TextView newproduct_list_price;
		TextView newproduct_list_title;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and caches child views only when no recycled row is supplied; otherwise the
		// holder comes back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.newproduct_list_item, null);
			holder.newproduct_list_image = (ImageView) convertView
					.findViewById(R.id.newproduct_list_image);
			holder.newproduct_list_title = (TextView) convertView
					.findViewById(R.id.newproduct_list_title);
			holder.newproduct_list_price = (TextView) convertView
					.findViewById(R.id.newproduct_list_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Points the shared AQuery at this row before any id() binding.
		aQuery.recycle(convertView);
		// The image path is appended to MainActivity's base and cut at the first "-", e.g. prefix
		// + "p1.jpg-p2.jpg" gives prefix + "p1.jpg".
		String img = MainActivity.getImg(aQuery)+mList.get(position).getImages();
		int dashIndex = img.indexOf("-");
		if(dashIndex!=-1){
			img = img.substring(0, dashIndex);
		}
		// Memory cache off, file cache on, width 0, noimage drawable on failure.
		aQuery.id(holder.newproduct_list_image).image(img, false, true, 0, R.drawable.noimage);
		// The price text is prefixed with "¥ " here, while the store adapters show the realPrice
		// text alone.
		aQuery.id(holder.newproduct_list_price).text("¥ "+ DateUtil.realPrice(mList.get(position).getPrice()));
		aQuery.id(holder.newproduct_list_title).text(mList.get(position).getTitle());
		return convertView;
	}
}
