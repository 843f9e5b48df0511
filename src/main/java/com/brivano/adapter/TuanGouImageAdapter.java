/*
 * Feeds a four-column grid of square PhotoModel thumbnails and turns taps into list edits, picker
 * launches or a colour-number prompt. getView sorts each entry by its original path, checking in
 * this order. "addImg" shows the add button. A path containing "MallImage" is fetched through
 * AQuery. A path containing "color/" comes from the app's assets. Anything else is read from the
 * file system. The adapter shares the caller's list by reference, so deleting an entry or editing
 * its colour number changes that list before the grid redraws. Picker and colour launches go
 * through an EditTGtuangouActivity cast of the context, with request code 1.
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

import com.androidquery.AQuery;
import com.brivano.activity.ChooseColorsActivity;
import com.brivano.activity.product.EditTGtuangouActivity;
import com.brivano.photoselector.model.PhotoModel;
import com.brivano.photoselector.ui.PhotoSelectorActivity;
import com.brivano.privateshop.R;
import com.brivano.view.SelectImagePopWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TuanGouImageAdapter extends BaseAdapter {

	private List<PhotoModel> list = new ArrayList<PhotoModel>();

	private LayoutInflater inflater;
	private AQuery aQuery;
	private int itemWidth;
	private RelativeLayout.LayoutParams itemLayoutParams;
	private Context context;
	/**
	 * Only "8", "4" and "1" map to a max_img extra. Other values launch the picker without one.
	 */
	private String choosenumber;
	private SelectImagePopWindow imagePopWindow;
	/**
	 * The value "color" routes the add button to the popup and makes local-file thumbnails open
	 * the colour-number dialog.
	 */
	private String type_color;

	/**
	 * itemsOnClick is assigned by its field initializer before this body runs, so the popup is
	 * built with a live listener.
	 */
	public TuanGouImageAdapter(Context context, List<PhotoModel> list, int screenWidth, String choosenumber, String type_color) {
		this.list = list;
		this.type_color = type_color;
		inflater = LayoutInflater.from(context);
		this.context = context;
		aQuery = new AQuery(context);
		this.choosenumber = choosenumber;
		// This depends on context already being set, because the width calculation reads a
		// dimension resource.
		setItemWidth(screenWidth);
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

	public void setItemWidth(int screenWidth) {
		int horizentalSpace = context.getResources().getDimensionPixelSize(R.dimen.topic_item_horizontalSpacing);
		// For example, a 720 px screen with 8 px spacing gives (720 - 24) / 4 = 174 px per square
		// cell.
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
			holder.topicPicImg = (ImageView) convertView.findViewById(R.id.topicPicImg);
			// The square params are fixed at inflation time. Recycled rows keep their original
			// size.
			holder.topicPicImg.setLayoutParams(itemLayoutParams);
			holder.colornumber = (TextView) convertView.findViewById(R.id.colornumber);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		aQuery.recycle(convertView);
		// A recycled row keeps no other entry's image listener; the branches below set their own.
		holder.topicPicImg.setOnClickListener(null);
		// 则是最后一张图片
		if (list.get(position).getOriginalPath().equals("addImg")) {
			holder.delete.setVisibility(View.GONE);
			holder.delete.setClickable(false);
			holder.colornumber.setText("");
			holder.topicPicImg.setImageDrawable(context.getResources().getDrawable(R.drawable.add_pic));
			// The add button uses type "1", which leads either to the popup or straight to
			// PhotoSelectorActivity.
			holder.topicPicImg.setOnClickListener(new MyOnClickListener(position, "1"));

		}
		// 判断网络图片
		else if (list.get(position).getOriginalPath().contains("MallImage")) {
			// 显示网络图片的st
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setClickable(true);
			holder.delete.setOnClickListener(new MyOnClickListener(position, "0"));
			// A path containing "MallImage" is treated as a URL. AQuery fetches it with the memory
			// cache off and the file cache on, with no target width, and shows noimage as a
			// fallback. Because this check comes before the "color/" check, a path containing both
			// strings takes this branch.
			holder.colornumber.setText(list.get(position).getColorNumber());
			// 显示网络图片
			aQuery.id(holder.topicPicImg).image(list.get(position).getOriginalPath(), false, true, 0, R.drawable.noimage);
			// 结束网络图的显示
		} else if (list.get(position).getOriginalPath().contains("color/")) {// 调自带的颜色
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setClickable(true);
			holder.delete.setOnClickListener(new MyOnClickListener(position, "0"));
			holder.colornumber.setText(list.get(position).getColorNumber());
			// 调自带颜色的st
			try {
				// The stored path is opened as an asset name and decoded at full size. A failed
				// open is only printed.
				holder.topicPicImg.setImageBitmap(BitmapFactory.decodeStream(context.getAssets().open((list.get(position).getOriginalPath()))));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// 显示图片
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(new MyOnClickListener(position, "0"));
			holder.colornumber.setText(list.get(position).getColorNumber());
			holder.topicPicImg.setImageBitmap(ImageLoader.getInstance().loadImageSync("file://" + list.get(position).getOriginalPath()));
			if (type_color.equals("color")) {
				// Type "2" opens the colour-number dialog for this entry.
				holder.topicPicImg.setOnClickListener(new MyOnClickListener(position, "2"));
			} else {
				holder.topicPicImg.setClickable(false);
			}
			// 结束显示图片
		}
		return convertView;
	}

	/**
	 * 读取本地资源的图片
	 * 
	 * @param filename
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass decodes bounds only, to fill outWidth and outHeight. No pixels are allocated.
		BitmapFactory.decodeFile(filename, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	/**
	 * 计算压缩比
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				// The ratio comes from the shorter side. For example, a 1000x3000 portrait image
				// against a 250x250 request gives round(1000 / 250) = 4.
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * Each inflated row carries one holder in its tag, which saves repeated view lookups.
	 */
	class ViewHolder {
		TextView delete;
		ImageView topicPicImg;
		TextView colornumber;
	}

	/**
	 * This swaps the reference to the new list without copying it, then triggers a full redraw.
	 */
	public void setList(ArrayList<PhotoModel> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	/**
	 * 添加图片的点击事件
	 */
	class MyOnClickListener implements View.OnClickListener {
		private int position;
		private String type;

		public MyOnClickListener(int position, String type) {
			super();
			this.position = position;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			if (type.equals("0")) {
				// The index shifts every later entry. The redraw rebinds listeners so they carry
				// the new positions.
				list.remove(position);
				TuanGouImageAdapter.this.notifyDataSetChanged();
			} else if (type.equals("1")) {
				if(type_color.equals("color")){
					// The anchor lookup only provides a window. The gravity centres the popup at
					// the bottom of that window.
					imagePopWindow.showAtLocation(((EditTGtuangouActivity)context).findViewById(R.id.topicPicImg), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}else{
					// Working on a copy keeps the adapter's list unchanged. Removing the last
					// index drops the trailing add entry before the list is handed to the picker.
					List<PhotoModel> tempList = new ArrayList<PhotoModel>();
					tempList.addAll(list);
					tempList.remove(list.size() - 1);
					Intent intent = new Intent(context, PhotoSelectorActivity.class);
					Bundle bundle = new Bundle();
					// ArrayList implements Serializable, so the cast succeeds. The entries travel
					// serialized inside the bundle.
					bundle.putSerializable("selectedList", (Serializable) tempList);
					if (choosenumber.equals("8")) {
						bundle.putInt("max_img", 8);
					} else if (choosenumber.equals("4")) {
						bundle.putInt("max_img", 4);
					} else if (choosenumber.equals("1")) {
						bundle.putInt("max_img", 1);
					}
					intent.putExtras(bundle);
					((EditTGtuangouActivity) context).startActivityForResult(intent, 1);
				}

			} else if (type.equals("2")) {
				// The dialog edits the entry at the captured position. Confirm stores the trimmed
				// text, so blank input stores "", and then redraws the grid; cancel just closes
				// the dialog.
				final Dialog tishi_dialog = new Dialog(context, R.style.add_dialog);
				tishi_dialog.setContentView(R.layout.my_color_dialog);

				TextView title = (TextView) tishi_dialog.findViewById(R.id.my_tishi_dialog_title);
				title.setText("请填写颜色编号");
				TextView tishi_queding = (TextView) tishi_dialog.findViewById(R.id.my_tishi_dialog_queding);
				final EditText yi = (EditText) tishi_dialog.findViewById(R.id.yi);
				yi.setVisibility(View.VISIBLE);
				tishi_queding.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The same PhotoModel object sits in the caller's list, so the caller sees
						// the new colour number without any copy.
						list.get(position).setColorNumber(yi.getEditableText().toString().trim());
						TuanGouImageAdapter.this.notifyDataSetChanged();
						tishi_dialog.dismiss();
					}
				});

				TextView tishi_quxiao = (TextView) tishi_dialog.findViewById(R.id.my_tishi_dialog_quxiao);
				tishi_quxiao.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tishi_dialog.dismiss();
					}
				});
				tishi_dialog.show();
			}
		}
	}

	/**
	 * This handles the popup's buttons. The popup closes first, whatever button was pressed.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			imagePopWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_tuangou:// 代购调相册
				List<PhotoModel> tempList = new ArrayList<PhotoModel>();
				tempList.addAll(list);
				tempList.remove(list.size() - 1);
				Intent intent = new Intent(context, PhotoSelectorActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("selectedList", (Serializable) tempList);
				if (choosenumber.equals("8")) {
					bundle.putInt("max_img", 8);
				} else if (choosenumber.equals("4")) {
					bundle.putInt("max_img", 4);
				} else if (choosenumber.equals("1")) {
					bundle.putInt("max_img", 1);
				}
				intent.putExtras(bundle);
				((EditTGtuangouActivity) context).startActivityForResult(intent, 1);
				break;
			// The colour chooser receives the trimmed copy under "select" and gets no max_img
			// limit.
			case R.id.btn_putong_shop:
				List<PhotoModel> tempList_ss = new ArrayList<PhotoModel>();
				tempList_ss.addAll(list);
				tempList_ss.remove(list.size() - 1);
				Intent intent_ss = new Intent(context, ChooseColorsActivity.class);
				Bundle bundle_ss = new Bundle();
				bundle_ss.putSerializable("select", (Serializable) tempList_ss);
				intent_ss.putExtras(bundle_ss);
				((EditTGtuangouActivity) context).startActivityForResult(intent_ss, 1);
				break;
			default:
				break;
			}

		}
	};
}
