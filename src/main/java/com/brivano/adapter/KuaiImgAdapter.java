/*
 * Feeds a four-column grid of images for the quick-entry detail screen, with three kinds of entry:
 * the add tile (original path "addImg"), remote images whose path contains goods/, and local
 * files. Delete controls carry MyOnClickListener type "0", which removes the entry and rebinds the
 * grid. The add tile carries type "1", which opens PhotoSelectorActivity with the current list
 * minus its last entry. context must be an AddKuaiSuDetailActivity, which receives the picker
 * result under request code 1.
 */
package com.brivano.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brivano.activity.manager.AddKuaiSuDetailActivity;
import com.brivano.photoselector.model.PhotoModel;
import com.brivano.photoselector.ui.PhotoSelectorActivity;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KuaiImgAdapter extends BaseAdapter {
	/**
	 * 保存选择的图片集合
	 */
	private List<PhotoModel> list = new ArrayList<PhotoModel>();
	private RelativeLayout.LayoutParams itemLayoutParams;
	private Context context;
	private LayoutInflater inflater;
	private int itemWidth;
	private AQuery aQuery;
	/**
	 * Compared with "8" to choose the picker limit: 8 when equal, 4 otherwise.
	 */
	private String choosenumber;

	public KuaiImgAdapter(Context context, List<PhotoModel> list,
			int screenWidth,String choosenumber) {
		super();
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.aQuery = new AQuery(context);
		this.choosenumber =choosenumber;
		setItemWidth(screenWidth);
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
	 * Same sizing as ImageAdapter: (screenWidth - 3 gaps) / 4, used for both width and height, so
	 * 1080 px with 12 px gaps gives 261 px cells.
	 */
	public void setItemWidth(int screenWidth) {
		int horizentalSpace = context.getResources().getDimensionPixelSize(
				R.dimen.topic_item_horizontalSpacing);
		itemWidth = (screenWidth - horizentalSpace * 3) / 4;
		itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.topic_pic_item, null);
			holder.delete = (TextView) convertView.findViewById(R.id.delete);
			holder.colornumber = (TextView) convertView.findViewById(R.id.colornumber);
			holder.topicPicImg = (ImageView) convertView
					.findViewById(R.id.topicPicImg);
			holder.topicPicImg.setLayoutParams(itemLayoutParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		aQuery.recycle(convertView);
		
		// The add tile hides the delete control, clears the label and opens the picker when
		// tapped.
		if (list.get(position).getOriginalPath().equals("addImg")) {
			holder.delete.setVisibility(View.GONE);
			holder.delete.setClickable(false);
			holder.colornumber.setText("");
			holder.topicPicImg.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.add_pic));
			holder.topicPicImg.setOnClickListener(new MyOnClickListener(
					position, "1"));
		} else {
			if (list.get(position).getOriginalPath().contains("goods/")) {
				holder.delete.setVisibility(View.VISIBLE);
				holder.delete.setClickable(true);
				holder.delete
						.setOnClickListener(new MyOnClickListener(position, "0"));
				
				holder.colornumber.setText(list.get(position).getColorNumber());
				
				// goods/ paths are relative and get the base from MainActivity.getImg; here the
				// full URL is used as it is, without cutting at a dash.
				String imgUrl =  MainActivity.getImg(aQuery) +list.get(position).getOriginalPath();
				
				// Memory cache off, file cache on, no target width, and noimage as fallback.
				aQuery.id(holder.topicPicImg).image(imgUrl, false, true, 0, R.drawable.noimage);
			}else{
					holder.delete.setVisibility(View.VISIBLE);
					holder.delete
							.setOnClickListener(new MyOnClickListener(position, "0"));
					holder.colornumber.setText(list.get(position).getColorNumber());
					// Blocking local load through Universal Image Loader; the image itself is made
					// unclickable, so only the delete control removes it.
					holder.topicPicImg.setImageBitmap(ImageLoader.getInstance().loadImageSync(
							"file://" + list.get(position).getOriginalPath()));
					holder.topicPicImg
							.setClickable(false);					
					
			}
			
		}

		return convertView;
	}

	/**
	 * Two-pass decode: bounds only first, then pixels at the sample size from
	 * calculateInSampleSize.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename,
			int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	/**
	 * Uses the ratio on the shorter side, rounded: a 3000 x 4000 image against 1000 x 1000 gives
	 * round(3000 / 1000) = 3, and 1 when the image already fits both limits.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	class ViewHolder {
		TextView delete,colornumber;
		ImageView topicPicImg;
	}

	 /**
	  * Holds the position and type from bind time; a "0" removal calls notifyDataSetChanged, so
	  * the next bind hands out listeners with the new positions.
	  */
	 class MyOnClickListener implements View.OnClickListener{
		 
		 private int position;
		 private String type;
		 public MyOnClickListener(int position,String type){
			this.position = position;
			this.type = type;
		 }
		@Override
		public void onClick(View v) {
			if(type.equals("0")){
				KuaiImgAdapter.this.list.remove(position);
				System.out.print("list====="+type);
				KuaiImgAdapter.this.notifyDataSetChanged();
			}else if(type.equals("1")){
				List<PhotoModel> tempList = new ArrayList<PhotoModel>();
				tempList.addAll(list);
				// The last entry is expected to be the add tile; the picker receives only the real
				// selections.
				tempList.remove(list.size()-1);
				Intent intent = new Intent(context,
						PhotoSelectorActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("selectedList",
						(Serializable) tempList);
				if (choosenumber.equals("8")){
					bundle.putInt("max_img", 8);	
				}else{
					bundle.putInt("max_img", 4);
				}
				intent.putExtras(bundle);
				((AddKuaiSuDetailActivity)context).startActivityForResult(intent, 1);
			}
			
		}
	 }
	/**
	 * Swaps the backing list by reference and redraws the grid.
	 */
	public void setList(ArrayList<PhotoModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}
