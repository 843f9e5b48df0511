/*
 * Feeds a sectioned order-confirmation list: one section per MakeSureOrderEntity, with item rows
 * drawn from the list_son list of MakeSureSonEntity. SectionedBaseAdapter reads getSectionCount
 * and getCountForSection to size the list, then calls getSectionHeaderView and getItemView for
 * visible rows. getItemView receives a section and a position but reads list_son by position
 * alone. Item rows keep their child views in a ViewHolder stored as the view tag, and one shared
 * AQuery, re-rooted at each row, does all binding.
 */
package com.brivano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brivano.entity.MakeSureOrderEntity;
import com.brivano.entity.MakeSureSonEntity;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.DateUtil;

import java.util.List;

public class MakeSureOrderAdaper extends SectionedBaseAdapter {
	/**
	 * Only its size is read, which sets how many sections the list has.
	 */
	private List<MakeSureOrderEntity> list;
	/**
	 * Row data for every section, indexed by position only, so each section reads the same
	 * entries.
	 */
	private List<MakeSureSonEntity> list_son;
	private LayoutInflater inflater;
	/**
	 * One instance serves every row, and recycle() in getItemView re-targets it to the row being
	 * bound.
	 */
	private AQuery aQuery;
	private Context context;

	public MakeSureOrderAdaper(Context context,
			List<MakeSureOrderEntity> list, List<MakeSureSonEntity> list_son) {
		this.context = context;
		this.list = list;
		this.list_son = list_son;
		inflater = LayoutInflater.from(context);
		aQuery = new AQuery(context);
	}

	@Override
	public Object getItem(int section, int position) {
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	@Override
	public int getSectionCount() {
		return list.size();
	}

	@Override
	public int getCountForSection(int section) {
		// Each section reports the full child list size, so 2 orders and 3 children give 2 headers
		// and 6 item rows.
		return list_son.size();
	}

	class ViewHolder {
		TextView order_list_goodsnum;
		TextView order_title;
		ImageView order_list_image;
		TextView order_list_specifications;
		TextView order_list_se;
		TextView order_list_price;
		TextView order_list_number;
	}

	class ViewHoder_Header {
		TextView header_title;
	}
	
	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// child views are cached in a holder set as the tag; otherwise that tag holds the holder
		// from the earlier inflate.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.order_list_item, null);
			holder.order_list_image = (ImageView) convertView
					.findViewById(R.id.order_list_image);
			holder.order_title = (TextView) convertView
					.findViewById(R.id.order_title);
			holder.order_list_goodsnum = (TextView) convertView
					.findViewById(R.id.order_list_goodsnum);
			holder.order_list_specifications = (TextView) convertView
					.findViewById(R.id.order_list_specifications);
			holder.order_list_se = (TextView) convertView
					.findViewById(R.id.order_list_se);
			holder.order_list_price = (TextView) convertView
					.findViewById(R.id.order_list_price);
			holder.order_list_number = (TextView) convertView
					.findViewById(R.id.order_list_number);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Re-points the shared AQuery at this row so the following id() lookups and image load
		// apply here and not to a previously bound row.
		aQuery.recycle(convertView);
		
		// Base image address from MainActivity plus the item's images field, cut at the first "-":
		// prefix + "a.jpg-b.jpg" becomes prefix + "a.jpg"; the search runs over the whole joined
		// string, prefix included.
		String img = MainActivity.getImg(aQuery)+list_son.get(position).getImages();
		int dashIndex = img.indexOf("-");
		if(dashIndex!=-1){
			img = img.substring(0, dashIndex);
		}
		// Loads with memory cache off, file cache on and target width 0, and shows the noimage
		// drawable if loading fails.
		aQuery.id(holder.order_list_image).image(img, false, true, 0, R.drawable.noimage);
		// Each label comes from a string resource with the value appended directly, with no
		// separator.
		aQuery.id(holder.order_list_goodsnum).text(context.getString(R.string.ProductID) + list_son.get(position).getShoppingCartId());
		aQuery.id(holder.order_title).text(list_son.get(position).getContent());
		aQuery.id(holder.order_list_number).text("x" + String.valueOf(list_son.get(position).getNumber()));
		aQuery.id(holder.order_list_specifications).text(context.getString(R.string.Specification) + list_son.get(position).getComposition());
		aQuery.id(holder.order_list_se).text(context.getString(R.string.colorID) + list_son.get(position).getColorNumber());
		aQuery.id(holder.order_list_price).text(DateUtil.realPrice(list_son.get(position).getPrice()));
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		ViewHoder_Header holder = null;
		if (convertView == null) {
			holder = new ViewHoder_Header();
			convertView = inflater.inflate(R.layout.order_header_item, null);
			holder.header_title = (TextView) convertView
					.findViewById(R.id.header_title);
		} else {
			holder = (ViewHoder_Header) convertView.getTag();
		}
		return convertView;
	}
}
