/*
 * Shows a grid of colour swatches whose images come from the app's assets, each with its colour
 * number below it and a red background while selected. Tapping a swatch flips its checked flag,
 * redraws the grid and calls setData on ChooseColorsActivity, so the context must be that
 * activity.
 */
package com.brivano.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brivano.activity.ChooseColorsActivity;
import com.brivano.photoselector.model.PhotoModel;
import com.brivano.privateshop.R;

import java.io.IOException;
import java.util.List;

public class GridViewsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<PhotoModel> mList;
	private Context context;
	private AQuery aQuery;

	public GridViewsAdapter(Context context, List<PhotoModel> list) {
		this.inflater = LayoutInflater.from(context);
		this.mList = list;
		this.context = context;
		this.aQuery = new AQuery(context);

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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.mygridview_list_item, null);
			holder.mygrid_image = (ImageView) convertView.findViewById(R.id.mygrid_image);
			holder.mygrid_text = (TextView) convertView.findViewById(R.id.mygrid_text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		aQuery.recycle(convertView);
		try {
			// The asset at the model's original path is opened and decoded again on every bind,
			// with no bitmap cache.
			holder.mygrid_image.setImageBitmap(BitmapFactory.decodeStream(context.getAssets().open(mList.get(position).getOriginalPath())));
			if (mList.get(position).isChecked()) {
				holder.mygrid_image.setBackgroundColor(Color.RED);
			} else {
				holder.mygrid_image.setBackgroundColor(Color.WHITE);
			}

			holder.mygrid_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The flag flips before notifyDataSetChanged and setData run, so both see the
					// new selection: tapping an unchecked swatch turns it red and setData finds it
					// checked.
					mList.get(position).setChecked(!mList.get(position).isChecked());
					notifyDataSetChanged();

					((ChooseColorsActivity) context).setData();

				}
			});

		} catch (IOException e) {

			// If the asset can't be opened, only the stack trace is logged. The image, background
			// and listener stay as the row had them, while the colour number below is still set.
			e.printStackTrace();
		}

		holder.mygrid_text.setText(mList.get(position).getColorNumber());
		return convertView;
	}

	class ViewHolder {
		ImageView mygrid_image;
		TextView mygrid_text;

	}

}
