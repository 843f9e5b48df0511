/*
 * Backs a four-column grid of picture tiles built from a list of PhotoModel entries. An entry
 * whose original path is "addImg" is drawn as an add tile and is treated as the list's last
 * element. Entries whose path contains "color/" are decoded from app assets, and all others are
 * loaded from the file system through ImageLoader. A delete tap removes that entry. An add-tile
 * tap either opens a SelectImagePopWindow, when type_color is "color", or starts
 * PhotoSelectorActivity for a result. The pop window's buttons start PhotoSelectorActivity or
 * ChooseColorActivity, so the hosting Context must be an AddShopActivity for those casts.
 */
package com.brivano.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.androidquery.AQuery;
import com.brivano.activity.ChooseColorActivity;
import com.brivano.activity.manager.AddShopActivity;
import com.brivano.photoselector.model.PhotoModel;
import com.brivano.photoselector.ui.PhotoSelectorActivity;
import com.brivano.privateshop.R;
import com.brivano.view.SelectImagePopWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TopicImgAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Holds the caller's list itself, not a copy, so removals made by the click handlers change
	 * the caller's list too.
	 */
	private List<PhotoModel> list = new ArrayList<PhotoModel>();
	private RelativeLayout.LayoutParams itemLayoutParams;
	private int itemWidth;
	private Context context;
	private SelectImagePopWindow imagePopWindow;
	private AQuery aQuery;
	/**
	 * Only compared with "8": "8" gives the photo selector a limit of 8, and any other value gives
	 * 7.
	 */
	private String choosenumber;
	/**
	 * Only the value "color" routes the add tile through the pop-up menu and keeps photo tiles
	 * tappable.
	 */
	private String type_color;
	public TopicImgAdapter(Context context, List<PhotoModel> list,
			int screenWidth,String choosenumber,String type_color) {
		this.type_color=type_color;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.context = context;
		aQuery = new AQuery(context);
		this.choosenumber=choosenumber;
		// Must come after context is assigned, because setItemWidth reads a dimension from
		// context's resources.
		setItemWidth(screenWidth);
		// itemsOnClick is a field initializer, so it already exists here, since field initializers
		// run before the constructor body.
		imagePopWindow = new SelectImagePopWindow(context, itemsOnClick);
		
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
	 * Splits the screen into four square columns separated by three gaps. With screenWidth 1080
	 * and a 12 px spacing, itemWidth = (1080 - 36) / 4 = 261, and integer division drops any
	 * remainder. Only newly inflated rows receive these params.
	 */
	public void setItemWidth(int screenWidth) {
		int horizentalSpace = context.getResources().getDimensionPixelSize(R.dimen.topic_item_horizontalSpacing);
		itemWidth = (screenWidth - horizentalSpace * 3) / 4;
		itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth,
				itemWidth);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		Log.i("Listssssssss", list.size()+"");
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.topic_pic_item, null);
			holder.delete=(TextView) convertView.findViewById(R.id.delete);
			holder.colornumber=(TextView) convertView.findViewById(R.id.colornumber);
			holder.colorCount=(TextView) convertView.findViewById(R.id.colorcount);
			holder.topicPicImg = (ImageView) convertView.findViewById(R.id.topicPicImg);
			holder.topicPicImg.setLayoutParams(itemLayoutParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Re-targets the shared AQuery helper at this row view before binding.
		aQuery.recycle(convertView);
		
		// Every branch sets the visibility, texts and image it shows, because convertView may be a
		// recycled row that last displayed a different entry.
		if (list.get(position).getOriginalPath().equals("addImg")) { 
			
			holder.delete.setVisibility(View.GONE);
			holder.delete.setClickable(false);
			holder.colornumber.setText("");
			holder.colorCount.setText("");
			holder.topicPicImg.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.add_pic));
			holder.topicPicImg
					.setOnClickListener(new MyOnClickListener(position,"1"));
			

		} else if(list.get(position).getOriginalPath().contains("color/")){
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setClickable(true);
			holder.delete.setOnClickListener(new MyOnClickListener(position,"0"));
			holder.topicPicImg
			.setOnClickListener(new MyOnClickListener(position,"0"));
			Log.i("fffffffffff", list.get(position).getColorNumber());
			  Log.i("ggggggggg", list.get(position).getOriginalPath()); 
			  holder.colornumber.setText(list.get(position).getColorNumber());
			  holder.colorCount.setText(list.get(position).getColorCount());
			try {
				holder.topicPicImg.setImageBitmap(BitmapFactory.decodeStream(context.getAssets().open(list.get(position).getOriginalPath())));
				
			} catch (IOException e) {
				
				// When the asset cannot be opened, only the stack trace is printed and the
				// ImageView keeps whatever it showed before.
				e.printStackTrace();
			}
		}else {
			
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(new MyOnClickListener(position,"0"));
			holder.topicPicImg
			.setOnClickListener(new MyOnClickListener(position,"0"));
			  Log.i("fffffffffff", list.get(position).getColorNumber());
			  Log.i("ggggggggg", list.get(position).getOriginalPath()); 
			  holder.colornumber.setText(list.get(position).getColorNumber());
			  holder.colorCount.setText(list.get(position).getColorCount());
			holder.topicPicImg.setImageBitmap(ImageLoader.getInstance().loadImageSync("file://"+list.get(position).getOriginalPath()));
			// Outside "color" mode the image is made non-clickable.
			if(type_color.equals("color")){
				holder.topicPicImg
				.setOnClickListener(new MyOnClickListener(position,"0"));
			}else{
				holder.topicPicImg.setClickable(false);
			}
			
		}
		return convertView;
	}

	/**
	 * Cached in the row's tag so that recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		ImageView topicPicImg;
		TextView delete;
		TextView colornumber;
		TextView colorCount;
	}

	/**
	 * Binds one tap to the position captured when the row was drawn: type "0" deletes and type "1"
	 * adds. After a removal, notifyDataSetChanged redraws the rows, so their listeners get fresh
	 * positions.
	 */
	class MyOnClickListener implements View.OnClickListener {
		private int position;
		private String type;
		public MyOnClickListener(int position,String type) {
			this.position = position;
			this.type=type;
		}

		@Override
		public void onClick(View v) {
			// 类型0：删除该项；类型1：添加图片
			if(type.equals("0")){
				// Later entries shift down by one, so removing position 1 of [a, b, c, addImg]
				// leaves [a, c, addImg].
				list.remove(position);
				System.out.print("list====="+type);
				notifyDataSetChanged();
			}else if(type.equals("1")){
				if(type_color.equals("color")){
					imagePopWindow
					.showAtLocation(
							((SherlockActivity) context).findViewById(R.id.topicPicImg),
							Gravity.BOTTOM | Gravity.CENTER, 0, 0);
				}else{
					// Copies the list without its last entry, the add tile, so only real photos go
					// to the selector as "selectedList".
					List<PhotoModel> tempList = new ArrayList<PhotoModel>();
					tempList.addAll(list);
					tempList.remove(list.size() - 1);
					Intent intent = new Intent(context,
							PhotoSelectorActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("selectedList",
							(Serializable) tempList);
					if(choosenumber.equals("8")){
						bundle.putInt("max_img", 8);
					}else{
						bundle.putInt("max_img", 7);
					}
					intent.putExtras(bundle);
					((AddShopActivity) context).startActivityForResult(
							intent, 1);
					
				}
				
			}
		}

	}

	/**
	 * Decodes in two passes. The first pass, with inJustDecodeBounds, returns no bitmap and only
	 * fills outWidth and outHeight. The second pass decodes pixels scaled down by the computed
	 * inSampleSize, so the flag must be cleared before it.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String pathName,int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);//只读取图片尺寸
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathName, options);
	}

	/**
	 * Divides the shorter side by its requested size and rounds. For a 4000x3000 image with
	 * request 400x300 the result is round(3000/300) = 10, and for a 1000x2000 image with request
	 * 500x500 it is round(1000/500) = 2. If neither side exceeds its request, the result stays 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		final int height = options.outHeight;
		final int width = options.outWidth;
		if ((height > reqHeight) || (width > reqWidth)) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * Handles the pop window's two buttons and dismisses the window first. Both paths drop the
	 * list's last entry, the add tile, and start an activity for a result with request code 1.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			imagePopWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_tuangou:
				List<PhotoModel> tempList = new ArrayList<PhotoModel>();
				tempList.addAll(list);
				tempList.remove(list.size() - 1);
				Intent intent = new Intent(context, PhotoSelectorActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("selectedList", (Serializable) tempList);
				if(choosenumber.equals("8")){
					bundle.putInt("max_img", 8);
				}else{
					bundle.putInt("max_img", 7);
				}
				
				intent.putExtras(bundle);
				((AddShopActivity) context).startActivityForResult(intent, 1);
				break;
			// Sends the photos to ChooseColorActivity under the key "select" with no max_img.
			// Control then falls into default, which only breaks.
			case R.id.btn_putong_shop:
				List<PhotoModel> tempList_ss = new ArrayList<PhotoModel>();
				tempList_ss.addAll(list);
				tempList_ss.remove(list.size() - 1);
				Intent intent_ss = new Intent(context, ChooseColorActivity.class);
				Bundle bundle_ss = new Bundle();
				bundle_ss.putSerializable("select", (Serializable) tempList_ss);
				intent_ss.putExtras(bundle_ss);
				((AddShopActivity) context).startActivityForResult(intent_ss, 1);
				
			default:
				break;
			}
		}
	};
	/**
	 * Swaps in a new list and redraws. The add and launch paths drop the last entry, so that entry
	 * is expected to be the "addImg" tile.
	 */
	public void setList(ArrayList<PhotoModel>list){
		this.list=list;
		notifyDataSetChanged();
	}
}
