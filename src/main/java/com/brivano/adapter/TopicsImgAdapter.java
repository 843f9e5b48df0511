/*
 * Feeds a four-column grid of square PhotoModel thumbnails and turns taps on them into list edits
 * or picker launches. In getView, a path equal to "addImg" draws the add_pic button, a path
 * containing "color/" is decoded from the app's assets, and any other path is loaded from the file
 * system. The constructor stores the caller's list by reference, so the delete action edits that
 * same list and then redraws the grid. The add button shows SelectImagePopWindow when type_color
 * is "color" and otherwise opens PhotoSelectorActivity. Every launch passes a copy of the list
 * without its last entry and uses request code 1 through an AddTuangouActivity cast of the
 * context.
 */
package com.brivano.adapter;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.androidquery.AQuery;
import com.brivano.activity.ChooseColorsActivity;
import com.brivano.activity.manager.AddTuangouActivity;
import com.brivano.photoselector.model.PhotoModel;
import com.brivano.photoselector.ui.PhotoSelectorActivity;
import com.brivano.privateshop.R;
import com.brivano.view.SelectImagePopWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TopicsImgAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's list. setList can later swap in
     * another one.
     */
    private List<PhotoModel> list = new ArrayList<PhotoModel>();

    private LayoutInflater inflater;
    private AQuery aQuery;
    private int itemWidth;
    private RelativeLayout.LayoutParams itemLayoutParams;
    private Context context;
    /**
     * Only "8", "4" and "1" put a max_img extra into the picker bundle. Any other value leaves the
     * extra out.
     */
    private String choosenumber;
    private SelectImagePopWindow imagePopWindow;
    /**
     * When this equals "color", the add button opens the popup and local-file thumbnails get a
     * type "2" listener. Otherwise the add button opens the photo picker directly, and local
     * thumbnails are made not clickable.
     */
    private String type_color;

    /**
     * The context must be castable to AddTuangouActivity for the launch paths and to
     * SherlockActivity for showing the popup. The field initializer for itemsOnClick runs before
     * this body, so the popup receives a non-null listener.
     */
    public TopicsImgAdapter(Context context, List<PhotoModel> list, int screenWidth, String choosenumber, String type_color) {
        this.list = list;
        this.type_color = type_color;
        inflater = LayoutInflater.from(context);
        this.context = context;
        aQuery = new AQuery(context);
        this.choosenumber = choosenumber;
        // This call must come after context is assigned, because setItemWidth reads a dimension
        // from the context's resources.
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
        // The row position doubles as the id, so ids move when an entry is removed.
        return position;
    }

    public void setItemWidth(int screenWidth) {
        int horizentalSpace = context.getResources().getDimensionPixelSize(R.dimen.topic_item_horizontalSpacing);
        // Four columns share the width with three gaps between them. For example, a 1080 px screen
        // with 12 px spacing gives (1080 - 36) / 4 = 261 px, and integer division drops any
        // remainder.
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
            holder.colornumber = (TextView) convertView.findViewById(R.id.colornumber);
            // The square size is applied only when a row is inflated. Recycled rows keep the
            // params they were created with.
            holder.topicPicImg.setLayoutParams(itemLayoutParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        aQuery.recycle(convertView);
        // 则是最后一张图片
        if (list.get(position).getOriginalPath().equals("addImg")) {
            holder.delete.setVisibility(View.GONE);
            holder.delete.setClickable(false);
            holder.colornumber.setText("");
            holder.topicPicImg.setImageDrawable(context.getResources().getDrawable(R.drawable.add_pic));
            // Type "1" marks the add button. Its click is handled in MyOnClickListener.onClick.
            holder.topicPicImg.setOnClickListener(new MyOnClickListener(position, "1"));

        }
        else if (list.get(position).getOriginalPath().contains("color/")) {// 调自带的颜色
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setClickable(true);
            // Type "0" deletes the entry at the position captured during this bind. The redraw
            // that follows rebinds each row with fresh positions.
            holder.delete.setOnClickListener(new MyOnClickListener(position, "0"));
            holder.colornumber.setText(list.get(position).getColorNumber());
            // 调自带颜色的st
            try {
                // The stored path is used directly as an asset name. The stream is decoded at full
                // size on the calling thread, and an IOException is only printed.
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
        // This is a two-pass decode. The first pass fills only outWidth and outHeight, and the
        // second pass decodes the pixels with the sample size computed from them.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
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
        // Images that already fit inside the requested box keep a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                // The shorter side picks the ratio. For example, a 2000x1000 image with a 200x200
                // request gives round(1000 / 200) = 5, while a 250 px side against 200 rounds 1.25
                // down to 1.
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * One holder is stored in each inflated row's tag, so findViewById runs only once per row.
     */
    class ViewHolder {
        TextView delete;
        ImageView topicPicImg;
        TextView colornumber;
    }

    /**
     * This replaces the list reference rather than copying it, then redraws the grid.
     */
    public void setList(ArrayList<PhotoModel> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    /**
     * 发话题弹出来的图片选择
     */
    class MyOnClickListener implements View.OnClickListener {
        /**
         * The position is fixed when the row is bound, so each redraw creates new listeners that
         * carry current positions.
         */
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
                // Removal is by index and shifts every later entry down by one.
                list.remove(position);
                TopicsImgAdapter.this.notifyDataSetChanged();
            } else if (type.equals("1")) {
                if (type_color.equals("color")) {
                    // The activity's view with id topicPicImg serves only to get a window. The
                    // gravity puts the popup at the bottom centre of that window.
                    imagePopWindow.showAtLocation(((SherlockActivity) context).findViewById(R.id.topicPicImg), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    // The copy keeps the adapter's own list intact. Dropping the last index turns
                    // [a, b, addImg] into [a, b] for the picker.
                    List<PhotoModel> tempList = new ArrayList<PhotoModel>();
                    tempList.addAll(list);
                    tempList.remove(list.size() - 1);
                    Intent intent = new Intent(context, PhotoSelectorActivity.class);
                    Bundle bundle = new Bundle();
                    // The cast holds because ArrayList implements Serializable. The PhotoModel
                    // entries are serialized with it.
                    bundle.putSerializable("selectedList", (Serializable) tempList);
                    if (choosenumber.equals("8")) {
                        bundle.putInt("max_img", 8);
                    } else if (choosenumber.equals("4")) {
                        bundle.putInt("max_img", 4);
                    } else if (choosenumber.equals("1")) {
                        bundle.putInt("max_img", 1);
                    }
                    intent.putExtras(bundle);
                    ((AddTuangouActivity) context).startActivityForResult(intent, 1);
                }

            }
        }
    }

    /**
     * This handles the popup's buttons, set up through the SelectImagePopWindow constructor. The
     * popup is dismissed before any branch, including unknown ids.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            imagePopWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_tuangou:// 团购调相册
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
                    ((AddTuangouActivity) context).startActivityForResult(intent, 1);
                    break;
                // This branch sends the same trimmed copy under the key "select" instead of
                // "selectedList". It sets no max_img limit.
                case R.id.btn_putong_shop:
                    List<PhotoModel> tempList_ss = new ArrayList<PhotoModel>();
                    tempList_ss.addAll(list);
                    tempList_ss.remove(list.size() - 1);
                    Intent intent_ss = new Intent(context, ChooseColorsActivity.class);
                    Bundle bundle_ss = new Bundle();
                    bundle_ss.putSerializable("select", (Serializable) tempList_ss);
                    intent_ss.putExtras(bundle_ss);
                    ((AddTuangouActivity) context).startActivityForResult(intent_ss, 1);
                    break;
                default:
                    break;
            }

        }
    };

}
