/*
 * Binds each MyTaskEntity to a row with its picture, content and createTime. The views are held in
 * a ViewHolder stored as the row's tag. The picture URL is the image base plus the entity's image
 * path, loaded by AQuery.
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
import com.brivano.entity.MyTaskEntity;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.StringUtil;

import java.util.List;

/**
 * Rows of tasks, job summaries or customer visits: picture, content and time.
 */
public class MyTaskAdapter extends BaseAdapter {
	private List<MyTaskEntity> list;
	private LayoutInflater inflater;
	private AQuery aQuery;

	public MyTaskAdapter(Context context, List<MyTaskEntity> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.aQuery = new AQuery(context);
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
	 * Holds the picture and two text views of one row; created once per inflated row.
	 */
	class ViewHolder {
		ImageView mytask_item_image;
		TextView mytask_item_content;
		TextView mytask_item_time;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.mytask_list_item, null);
			holder.mytask_item_image = (ImageView) convertView.findViewById(R.id.mytask_item_image);
			holder.mytask_item_content = (TextView) convertView.findViewById(R.id.mytask_item_content);
			holder.mytask_item_time = (TextView) convertView.findViewById(R.id.mytask_item_time);
			convertView.setTag(holder);
		} else {
			// A recycled row comes from an earlier call here, so its tag is the ViewHolder set
			// above.
			holder = (ViewHolder) convertView.getTag();
		}
		// Rebinds AQuery to this row first, so a recycled row's image request targets its current
		// picture.
		aQuery.recycle(convertView);
		MyTaskEntity entity = list.get(position);
		// Memory cache off, file cache on, no target width, and noimage shown when loading fails.
		aQuery.id(holder.mytask_item_image).image(MainActivity.getImg(aQuery) + entity.getImage(), false, true, 0, R.drawable.noimage);
		holder.mytask_item_content.setText(entity.getContent());
		// createTime is formatted through StringUtil.Realtime rather than shown raw.
		holder.mytask_item_time.setText(StringUtil.Realtime(entity.getCreateTime()));
		return convertView;
	}
}
