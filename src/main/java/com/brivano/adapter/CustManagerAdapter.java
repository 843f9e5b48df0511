/*
 * Binds a list of customer records to ListView rows, one customer per row, and reuses inflated
 * rows through a ViewHolder kept in each row's tag. Each bind writes the customer's fields and
 * stores the row position on the detail area. A listener set once per inflated row reads that
 * position to open the detail screen with the whole record. A marketing link opens the marketing
 * screen with the customer's phone and id. The context must be an Activity, because the marketing
 * click casts it to one for the slide transition.
 */
package com.brivano.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivano.activity.manager.CustomerDetailActivity;
import com.brivano.activity.manager.CustomerMarketActivity;
import com.brivano.entity.CustManagerEntity;
import com.brivano.privateshop.R;

import java.util.List;

public class CustManagerAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<CustManagerEntity> mList;
	/**
	 * Holds the detail area of the most recently inflated row and is used only to attach its click
	 * listener; later binds reach that area through findViewById instead.
	 */
	private LinearLayout customer_detail;

	public CustManagerAdapter(Context context, List<CustManagerEntity> mList) {
		this.context = context;
		this.mList = mList;
		inflater = LayoutInflater.from(context);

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
		// The list index doubles as the item id, so ids follow positions rather than customers.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.custmanager_list_item, null);

			customer_detail = (LinearLayout) convertView.findViewById(R.id.customer_detail);
			// This listener is attached only when the row is first inflated, so it reads the
			// position that each bind below stores in the view's tag: a recycled row opens the
			// customer it now shows.
			customer_detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CustomerDetailActivity.class);
					// The tag holds the Integer position from the latest bind. Passing the entity
					// as an extra compiles only because CustManagerEntity is Serializable or
					// Parcelable.
					intent.putExtra("custManagerEntity", mList.get((Integer) v.getTag()));
					context.startActivity(intent);

				}
			});

			holder.custmanager_name = (TextView) convertView.findViewById(R.id.custmanager_name);
			holder.custmanager_phone = (TextView) convertView.findViewById(R.id.custmanager_phone);
			holder.custmanager_email = (TextView) convertView.findViewById(R.id.custmanager_email);
			holder.custmanager_company = (TextView) convertView.findViewById(R.id.custmanager_company);
			holder.custmanager_number = (TextView) convertView.findViewById(R.id.custmanager_number);
			holder.customerType = (TextView) convertView.findViewById(R.id.custmanager_customerType);
			holder.customer_marketing = (TextView) convertView.findViewById(R.id.customer_marketing);

			// The row's own tag holds the holder, so the position goes on the inner detail view's
			// tag instead and the two never overwrite each other.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		convertView.findViewById(R.id.customer_detail).setTag(position);
		// fill the row with the customer's data
		holder.custmanager_name.setText(mList.get(position).getCustomerName());
		holder.custmanager_phone.setText(mList.get(position).getCustomerPhone());
		holder.custmanager_email.setText(mList.get(position).getCustomerEmail());
		holder.custmanager_company.setText(mList.get(position).getCustomerCompanyName());
		// The count is converted to text first, because a bare int passed to setText is read as a
		// string resource id.
		holder.custmanager_number.setText(String.valueOf(mList.get(position).getSendCount()));
		holder.customerType.setText(mList.get(position).getCustomerType());

		// Set on every bind, unlike the detail listener (which reads the tag), so this one always
		// uses the current position.
		holder.customer_marketing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(context, CustomerMarketActivity.class);
				// The position captured at bind time picks the customer: a row bound at position 3
				// sends the phone and id of mList.get(3).
				intent.putExtra("phone", mList.get(position).getCustomerPhone());
				intent.putExtra("customerId", mList.get(position).getCustomerId());

				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView custmanager_name;
		TextView custmanager_phone;
		TextView custmanager_email;
		TextView custmanager_company;
		TextView custmanager_number;
		TextView customerType;
		TextView customer_marketing;
	}

}
