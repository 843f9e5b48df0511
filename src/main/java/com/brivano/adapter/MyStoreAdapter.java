/*
 * Supplies product rows with image, title and price for a paged store list from a
 * List<MyStoreEntity>. setList swaps the backing list and triggers a redraw. getView reuses rows
 * via a ViewHolder tag and binds through one AQuery that recycle() re-roots at each row, so the
 * new-product banner found by id resolves inside the current row. Image addresses join
 * MainActivity's base with the entity path and are trimmed at the first dash.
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
import com.brivano.entity.MyStoreEntity;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class MyStoreAdapter extends PagingBaseAdapter<MyStoreEntity> {
	/**
	 * The empty initial list is replaced in the constructor; getCount and getView read whichever
	 * list was assigned last.
	 */
	private List<MyStoreEntity> list = new ArrayList<MyStoreEntity>();
	private LayoutInflater inflater;
	private AQuery aQuery;

	public MyStoreAdapter(Context context, List<MyStoreEntity> list) {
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
	 * Swaps the reference without copying, then notifyDataSetChanged makes the list re-query
	 * getCount and getView.
	 */
	public void setList(List<MyStoreEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	class ViewHolder {
		ImageView productImg;
		TextView productName;
		TextView productPrice;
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
		// Sets AQuery's root to this row; the title_newproduct lookup below depends on it, since
		// that view is not cached in the holder.
		aQuery.recycle(convertView);
		// Both branches are needed because a reused row may carry the banner visibility of another
		// product.
		if (!list.get(position).isRecommendation()) {
			aQuery.id(R.id.title_newproduct).visibility(View.GONE);
		} else {
			aQuery.id(R.id.title_newproduct).visibility(View.VISIBLE);
		}
		aQuery.id(holder.productName).text(list.get(position).getTitle());
		// Same trimming as elsewhere: prefix + "x.png-y.png" becomes prefix + "x.png".
		String img = MainActivity.getImg(aQuery)+list.get(position).getImage();
		int dashIndex = img.indexOf("-");
		if(dashIndex!=-1){
			img = img.substring(0, dashIndex);
		}
		// Memory cache off, file cache on, width 0, noimage shown on failure.
		aQuery.id(holder.productImg).image(img, false, true, 0, R.drawable.noimage);
		aQuery.id(holder.productPrice).text(DateUtil.realPrice(list.get(position).getPrice()));
		return convertView;
	}
}
