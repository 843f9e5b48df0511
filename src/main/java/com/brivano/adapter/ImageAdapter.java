/*
 * Feeds a four-column grid of chosen images for the product editor. Each PhotoModel is the add
 * tile (original path "addImg"), a bundled asset under color/, a remote image whose path contains
 * MallImage, or a local file. getView picks the loading route and the click behaviour from that
 * path, and MyOnClickListener either removes an entry (type "0") or starts picking (type "1").
 * Picking opens PhotoSelectorActivity directly, or, when type_color is "color", goes through
 * SelectImagePopWindow, whose itemsOnClick can also open ChooseColorActivity. Each launch hands
 * over the list minus its last entry and reports back to the EditTGshopActivity that context must
 * be, under request code 1.
 */
package com.brivano.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brivano.activity.ChooseColorActivity;
import com.brivano.activity.product.EditTGshopActivity;
import com.brivano.photoselector.model.PhotoModel;
import com.brivano.photoselector.ui.PhotoSelectorActivity;
import com.brivano.privateshop.R;
import com.brivano.view.SelectImagePopWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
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
	 * Compared with "8" to choose the picker limit: 8 when equal, 7 otherwise.
	 */
	private String choosenumber;
	/**
	 * When equal to "color", the add tile opens the pop-up menu and a tap on a local image removes
	 * it; any other value opens the picker directly and makes local images unclickable.
	 */
	private String type_color;

	public ImageAdapter(Context context, List<PhotoModel> list,
			int screenWidth, String choosenumber, String type_color) {
		super();
		this.list = list;
		this.type_color = type_color;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.aQuery = new AQuery(context);
		this.choosenumber = choosenumber;
		setItemWidth(screenWidth);
		// itemsOnClick is a field initializer, so it has already run when this constructor body
		// uses it, even though it is declared further down.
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
	 * Fits four square cells and three gaps into the screen width: 1080 px with 12 px spacing
	 * gives (1080 - 36) / 4 = 261 px. It needs context to be set first, which the constructor does
	 * before calling it.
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
			holder.colorCount = (TextView) convertView.findViewById(R.id.colorcount);
			holder.topicPicImg = (ImageView) convertView
					.findViewById(R.id.topicPicImg);
			
			// The size is applied only when a cell is created; recycled cells keep the square size
			// they already have.
			holder.topicPicImg.setLayoutParams(itemLayoutParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		aQuery.recycle(convertView);
		// A recycled row keeps no other entry's image listener; the branches below set their own.
		holder.topicPicImg.setOnClickListener(null);
		
		// The add tile hides the delete control and clears both labels, so a reused cell keeps no
		// text from an earlier entry.
		if (list.get(position).getOriginalPath().equals("addImg")) {
			holder.delete.setVisibility(View.GONE);
			holder.delete.setClickable(false);
			holder.topicPicImg.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.add_pic));
			holder.colornumber.setText("");
			holder.colorCount.setText("");
			holder.topicPicImg.setOnClickListener(new MyOnClickListener(
					position, "1"));
		} else {
			// Paths containing color/ name files in the app's assets and are decoded from there;
			// on IOException the stack trace is printed and the image is left as it was.
			if (list.get(position).getOriginalPath().contains("color/")) {
				holder.delete.setVisibility(View.VISIBLE);
				holder.delete.setClickable(true);
				holder.delete
						.setOnClickListener(new MyOnClickListener(position, "0"));
				
				holder.colornumber.setText(list.get(position).getColorNumber());
				holder.colorCount.setText(list.get(position).getColorCount());
				AssetManager am = context.getAssets();
				    try {
				    	holder.topicPicImg.setImageBitmap(BitmapFactory.decodeStream(am.open(list.get(position).getOriginalPath())));
				    	
					} catch (IOException e) {
						e.printStackTrace();
					}
				   
			}else{
				if (list.get(position).getOriginalPath().contains("MallImage")) {
					holder.delete.setVisibility(View.VISIBLE);
					holder.delete.setClickable(true);
					holder.delete
							.setOnClickListener(new MyOnClickListener(position, "0"));
					holder.colornumber.setText(list.get(position).getColorNumber());
					
					// The count must be an integer string: -1 shows the customization text, any
					// other number is shown as is, and a null count leaves the label unchanged.
					if (list.get(position).getColorCount()!=null) {
						if (Integer.parseInt(list.get(position).getColorCount())==-1) {
							holder.colorCount.setText(context.getString(R.string.customization));	
							
						}else{
							holder.colorCount.setText(list.get(position).getColorCount());
						}
					}
					
					// Remote load with the file cache only and noimage as fallback; a tap on the
					// image removes the entry, just as the delete control does.
					aQuery.id(holder.topicPicImg).image(list.get(position).getOriginalPath(), false, true, 0, R.drawable.noimage);
					
					holder.topicPicImg.setOnClickListener(new MyOnClickListener(
							position, "0"));
				} else {
					holder.delete.setVisibility(View.VISIBLE);
					holder.delete
							.setOnClickListener(new MyOnClickListener(position, "0"));
					holder.colornumber.setText(list.get(position).getColorNumber());
					holder.colorCount.setText(list.get(position).getColorCount());
					// loadImageSync decodes the local file on the calling thread, so getView waits
					// until the bitmap is ready.
					holder.topicPicImg.setImageBitmap(ImageLoader.getInstance().loadImageSync(
							"file://" + list.get(position).getOriginalPath()));
					if (type_color.equals("color")) {
						holder.topicPicImg
						.setOnClickListener(new MyOnClickListener(position, "0"));
					}else{
						holder.topicPicImg
						.setClickable(false);
					}
				}
			}
			
		}

		return convertView;
	}

	/**
	 * Two-pass decode: the first pass with inJustDecodeBounds fills only outWidth and outHeight,
	 * and the second decodes the pixels at the sample size those bounds give.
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
	 * Scales by the ratio on the shorter side, rounded: a 4000 x 3000 image against 1000 x 1000
	 * gives round(3000 / 1000) = 3, and an image inside both limits keeps 1. Rounding can give 0,
	 * e.g. 2000 x 400 against 1000 x 1000 gives round(0.4) = 0, which BitmapFactory treats as 1.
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
		TextView delete,colornumber,colorCount;
		ImageView topicPicImg;
	}

	 /**
	  * Fixed to the position and type given at bind time. Positions stay correct only because each
	  * removal calls notifyDataSetChanged, which rebinds every cell and hands out new listeners.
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
				// Removes from the shared list in place, so the list the caller passed in changes
				// too.
				ImageAdapter.this.list.remove(position);
				ImageAdapter.this.notifyDataSetChanged();
			}else if(type.equals("1")){
				if (type_color.equals("color")) {
					// Anchors the pop-up at the bottom centre, using the first view with id
					// topicPicImg that the activity finds as the anchor.
					imagePopWindow.showAtLocation(((EditTGshopActivity)context).findViewById(R.id.topicPicImg), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}else{
					List<PhotoModel> tempList = new ArrayList<PhotoModel>();
					tempList.addAll(list);
					// The last entry is expected to be the add tile; dropping it passes only real
					// selections to the picker.
					tempList.remove(list.size()-1);
					Intent intent = new Intent(context,
							PhotoSelectorActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("selectedList",
							(Serializable) tempList);
					if (choosenumber.equals("8")){
						bundle.putInt("max_img", 8);	
					}else{
						bundle.putInt("max_img", 7);
					}
					intent.putExtras(bundle);
					((EditTGshopActivity)context).startActivityForResult(intent, 1);
				}
				
			}
			
		}
		 
	 }
	 
	/**
	 * Replaces the backing list by reference and redraws the grid.
	 */
	public void setList(ArrayList<PhotoModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	private SelectImagePopWindow imagePopWindow;
	/*为弹出窗口实现监听类*/
	private View.OnClickListener itemsOnClick = new View.OnClickListener(){
		public void onClick(View v) {
			// Dismissed first, so the menu closes whichever button was pressed, including ids the
			// switch ignores.
			imagePopWindow.dismiss();
			switch (v.getId()) {
				case R.id.btn_take_tuangou:
					List<PhotoModel> tempList = new ArrayList<PhotoModel>();
					tempList.addAll(list);
					tempList.remove(list.size()-1);
					Intent intent = new Intent(context,
							PhotoSelectorActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("selectedList",
							(Serializable) tempList);
					if (choosenumber.equals("8")){
						bundle.putInt("max_img", 8);	
					}else{
						bundle.putInt("max_img", 7);
					}
					intent.putExtras(bundle);
					((EditTGshopActivity)context).startActivityForResult(intent, 1);
					break;
				// Same hand-over as the picker branch, but under the key select and with no
				// max_img, and it opens the colour chooser instead.
				case R.id.btn_putong_shop:
					List<PhotoModel> tempShopList = new ArrayList<PhotoModel>();
					tempShopList.addAll(list);
					tempShopList.remove(list.size()-1);
					Intent shopIntent = new Intent(context,
							ChooseColorActivity.class);
					Bundle shopBundle = new Bundle();
					shopBundle.putSerializable("select",
							(Serializable) tempShopList);
					shopIntent.putExtras(shopBundle);
					((EditTGshopActivity)context).startActivityForResult(shopIntent, 1);
					break;
				default:
					break;
			}
		}
	};
}
