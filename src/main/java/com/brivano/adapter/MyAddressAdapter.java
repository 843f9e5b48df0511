/*
 * Lists saved delivery addresses from a List<MyAddressEntity>, one row per entry. getItem returns
 * the entity and the position serves as the id. getView reuses rows through a ViewHolder kept in
 * the view tag. It fills name, phone and address after string-resource labels and shows the
 * default marker only on entries flagged as default.
 */
package com.brivano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivano.entity.MyAddressEntity;
import com.brivano.privateshop.R;

import java.util.List;

public class MyAddressAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Kept by reference, so rows show whatever the caller's list holds at the next redraw.
	 */
	private List<MyAddressEntity> mList;

	public MyAddressAdapter(Context context, List<MyAddressEntity> mList) {
		inflater = LayoutInflater.from(context);
		this.mList = mList;
		this.context = context;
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
		TextView myaddress_list_name;
		TextView myaddress_list_address;
		TextView myaddress_list_phone;
		TextView defultAddress_text;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Without a recycled view a row is inflated and its four text views are cached in a holder
		// set as the tag; a recycled view supplies that holder from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.myaddress_list_item, null);
			holder.myaddress_list_name = (TextView) convertView
					.findViewById(R.id.myaddress_list_name);
			holder.myaddress_list_phone = (TextView) convertView
					.findViewById(R.id.myaddress_list_phone);
			holder.myaddress_list_address = (TextView) convertView
					.findViewById(R.id.myaddress_list_address);
			holder.defultAddress_text = (TextView) convertView
					.findViewById(R.id.defultAddress_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Address and phone labels get a full-width colon "：" before the value, while the
		// recipient label is joined to the name directly.
		holder.myaddress_list_address.setText(context
				.getString(R.string.detailaddress)
				+ "："
				+ mList.get(position).getAddress());
		holder.myaddress_list_name.setText(context.getString(R.string.shouhuoren)+ mList.get(position).getRecipients());
		holder.myaddress_list_phone.setText(context.getString(R.string.phone)
				+ "："+ mList.get(position).getRecipientPhone());
		// Both branches set visibility because a recycled row may still carry the marker state of
		// another address; GONE also removes the marker's space.
		if (mList.get(position).isDefultAddress()) {
			holder.defultAddress_text.setVisibility(View.VISIBLE);
		} else {
			holder.defultAddress_text.setVisibility(View.GONE);
		}
		return convertView;
	}
}
