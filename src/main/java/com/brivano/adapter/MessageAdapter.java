/*
 * Binds each MessageInfo to a row of three texts, caching the text views in a ViewHolder stored as
 * the row's tag so recycled rows skip the findViewById lookups.
 */
package com.brivano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivano.entity.MessageInfo;
import com.brivano.privateshop.R;
import com.brivano.until.StringUtil;

import java.util.List;

/**
 * Rows of messages: title, time and content.
 */
public class MessageAdapter extends BaseAdapter {
	private List<MessageInfo> list;
	private LayoutInflater inflater;

	public MessageAdapter(Context context, List<MessageInfo> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
	 * Holds the three text views of one row; created once per inflated row.
	 */
	class ViewHolder {
		TextView message_item_title;
		TextView message_item_time;
		TextView message_item_content;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent ignores the layout params on the item XML's root.
			convertView = inflater.inflate(R.layout.message_list_item, null);
			holder.message_item_title = (TextView) convertView.findViewById(R.id.message_item_title);
			holder.message_item_time = (TextView) convertView.findViewById(R.id.message_item_time);
			holder.message_item_content = (TextView) convertView.findViewById(R.id.message_item_content);
			convertView.setTag(holder);
		} else {
			// A recycled row comes from an earlier call here, so its tag is the ViewHolder set
			// above.
			holder = (ViewHolder) convertView.getTag();
		}
		MessageInfo info = list.get(position);
		holder.message_item_title.setText(info.getTitle());
		// createTime is formatted through StringUtil.Realtime rather than shown raw.
		holder.message_item_time.setText(StringUtil.Realtime(info.getCreateTime()));
		holder.message_item_content.setText(info.getContent());
		return convertView;
	}
}
