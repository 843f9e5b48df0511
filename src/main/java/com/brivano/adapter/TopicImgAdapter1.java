/*
 * Backs a four-column grid of picture tiles from a list of PhotoModel entries, where an entry with
 * original path "addImg" is the add tile expected at the list's end. Unlike the four-text-field
 * variant, a row here shows one color-number text. In "color" mode, tapping a file-based photo
 * opens a dialog that writes a typed color number back into that entry and redraws. Delete taps
 * remove entries from the caller's list. The add tile leads either to a SelectImagePopWindow or to
 * PhotoSelectorActivity, so the Context must be an AddShopActivity for the launch casts.
 */
package com.brivano.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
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

public class TopicImgAdapter1 extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Refers to the caller's list directly, so both deletions and color-number edits are visible
	 * to the caller.
	 */
	private List<PhotoModel> list = new ArrayList<PhotoModel>();
	private RelativeLayout.LayoutParams itemLayoutParams;
	private int itemWidth;
	private Context context;
	private SelectImagePopWindow imagePopWindow;
	private AQuery aQuery;
	/**
	 * Compared only with "8": "8" allows 8 photos in the selector, and any other value allows 7.
	 */
	private String choosenumber;
	/**
	 * The value "color" enables both the pop-up add menu and the color-number dialog on photo
	 * tiles.
	 */
	private String type_color;
	public TopicImgAdapter1(Context context, List<PhotoModel> list,
			int screenWidth,String choosenumber,String type_color) {
		this.type_color=type_color;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.context = context;
		aQuery = new AQuery(context);
		this.choosenumber=choosenumber;
		// Needs context already assigned, since the spacing dimension is read from its resources.
		setItemWidth(screenWidth);
		// itemsOnClick was set by its field initializer before this constructor body ran, so a
		// non-null listener is passed.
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
	 * Four equal columns with three gaps between them: a 720 px screen with 8 px spacing gives
	 * (720 - 24) / 4 = 174 px squares. The params apply only when a row is first inflated.
	 */
	public void setItemWidth(int screenWidth) {
		int horizentalSpace = context.getResources().getDimensionPixelSize(R.dimen.topic_item_horizontalSpacing);
		itemWidth = (screenWidth - horizentalSpace * 3) / 4;
		itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth,
				itemWidth);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.topic_pic_item, null);
			holder.delete=(TextView) convertView.findViewById(R.id.delete);
			holder.colornumber=(TextView) convertView.findViewById(R.id.colornumber);
			holder.topicPicImg = (ImageView) convertView.findViewById(R.id.topicPicImg);
			holder.topicPicImg.setLayoutParams(itemLayoutParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Re-targets the shared AQuery helper at the row being bound.
		aQuery.recycle(convertView);
		
		// Branches on the entry's path, and each branch rewrites the holder fields it shows,
		// because a recycled row may still carry another entry's text or image.
		if (list.get(position).getOriginalPath().equals("addImg")) { 
			
			holder.delete.setVisibility(View.GONE);
			holder.delete.setClickable(false);
			holder.colornumber.setText("");
			holder.topicPicImg.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.add_pic));
			holder.topicPicImg
					.setOnClickListener(new MyOnClickListener(position,"1"));
			

		} else if(list.get(position).getOriginalPath().contains("color/")){
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setClickable(true);
			holder.delete.setOnClickListener(new MyOnClickListener(position,"0"));
		    	holder.colornumber.setText(list.get(position).getColorNumber());
			try {
				holder.topicPicImg.setImageBitmap(BitmapFactory.decodeStream(context.getAssets().open(list.get(position).getOriginalPath())));
				
			} catch (IOException e) {
				
				// When the asset is unreadable, only the trace is printed and the ImageView keeps
				// its previous content.
				e.printStackTrace();
			}
		}else {
			
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(new MyOnClickListener(position,"0"));
			  holder.colornumber.setText(list.get(position).getColorNumber());
			  holder.topicPicImg.setImageBitmap(ImageLoader.getInstance().loadImageSync("file://"+list.get(position).getOriginalPath()));
			// In "color" mode a tap opens the color-number dialog for this position, and otherwise
			// the image is made non-clickable.
			if(type_color.equals("color")){
				holder.topicPicImg
				.setOnClickListener(new MyOnClickListener(position,"2"));
			}else{
				holder.topicPicImg.setClickable(false);
			}
			
		}
		return convertView;
	}

	/**
	 * Holds the row's child views in its tag so that recycled rows skip lookups.
	 */
	class ViewHolder {
		ImageView topicPicImg;
		TextView delete;
		TextView colornumber;
	}

	/**
	 * Captures the position at bind time. Type "0" removes, type "1" handles the add tile, and
	 * type "2" edits the color number. Each change ends in notifyDataSetChanged, so redrawn rows
	 * get current positions.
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
			// 类型0：删除该项；类型1：添加图片；类型2：填写颜色编号
			if(type.equals("0")){
				// Removal shifts later entries down: removing position 0 of [a, b, addImg] leaves
				// [b, addImg].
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
					// Drops the last entry, the add tile, so that only real photos are passed as
					// "selectedList".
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
				
			}else if(type.equals("2")){
				// Builds a dialog from my_color_dialog with a title, an EditText made visible for
				// input, and confirm and cancel actions.
				final Dialog tishi_dialog = new Dialog(context, R.style.add_dialog);
				tishi_dialog.setContentView(R.layout.my_color_dialog);
				TextView head=(TextView) tishi_dialog.findViewById(R.id.my_tishi_dialog_title);
						head.setText("请填写颜色编号");
				TextView tishi_queding=(TextView) tishi_dialog.findViewById(R.id.my_tishi_dialog_queding);
				final EditText yi=(EditText) tishi_dialog.findViewById(R.id.yi);
						yi.setVisibility(View.VISIBLE);
						tishi_queding.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Stores the trimmed input on the entry at the captured position,
								// so "  12 " is saved as "12", and then redraws so the row's text
								// updates.
								list.get(position).setColorNumber(yi.getEditableText().toString().trim());
								notifyDataSetChanged();
								tishi_dialog.dismiss();
							}
						});
						TextView tishi_quxiao=(TextView) tishi_dialog.findViewById(R.id.my_tishi_dialog_quxiao);
						tishi_quxiao.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Cancel closes the dialog and leaves the entry unchanged.
								tishi_dialog.dismiss();
							}
						});
				tishi_dialog.show();
				
				
			}
		}

	}

	/**
	 * Decodes in two passes. The first pass only measures the image into options. The second pass
	 * decodes at 1/inSampleSize scale per side, which needs inJustDecodeBounds cleared or no
	 * bitmap is returned.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String pathName,int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);//只读取图片尺寸
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathName, options);	}

	/**
	 * Uses the shorter side's ratio to its request, rounded. A 3000x4000 image with request
	 * 300x400 gives round(3000/300) = 10, and a 2000x1000 image with request 500x500 gives
	 * round(1000/500) = 2. When both sides are within their requests, the result is 1.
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
	 * Serves the pop window's two buttons after dismissing it. Each builds a list without the
	 * trailing add tile and starts an activity for a result with request code 1.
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
			// Passes the photos to ChooseColorActivity under the key "select" without a max_img.
			// Execution then falls into default, which just breaks.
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
	 * Replaces the backing list and redraws. Its last entry is the one the add and launch paths
	 * strip as the add tile.
	 */
	public void setList(ArrayList<PhotoModel>list){
		this.list=list;
		notifyDataSetChanged();
	}
}
