/*
 * Builds a grid of colour swatches from the images in the asset folder "color", gives each the
 * matching label from image_name, and marks those whose asset path appears in the list passed in
 * under "select". Each swatch's image is decoded and stored again as PNG bytes in its PhotoModel.
 * The 完成 menu item returns that list under "photos", with maximage 7, as the activity result.
 * setData adds newly checked swatches to the list, asks for a stock count for each one, and stops
 * once the list holds eight.
 */
package com.brivano.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.brivano.adapter.GridViewAdapter;
import com.brivano.photoselector.model.PhotoModel;
import com.brivano.privateshop.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ChooseColorActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_color);
		setTitle("选择潘通色卡");
		// selected stays null when the launching intent has no extras; both the marking in
		// initView and the result in onOptionsItemSelected read it.
		if (this.getIntent().getExtras() != null) {
			selected = (ArrayList<PhotoModel>) this.getIntent()
					.getSerializableExtra("select");
		}
		initView();
	}

	private GridView choosecolor_gridview;
	private GridViewAdapter gridViewAdapter;
	private ArrayList<PhotoModel> list = new ArrayList<PhotoModel>();
	private ArrayList<PhotoModel> selected;
	private ArrayList<PhotoModel> list_chuan = new ArrayList<PhotoModel>();
	/**
	 * A random id from -99999 to 0 for the 完成 menu item, fixed for each instance;
	 * onOptionsItemSelected finds the item by comparing with it.
	 */
	private int menuItemId = 0 - (int) (Math.random() * 100000);
	private MenuItem menu_manage;

	public void initView() {
		choosecolor_gridview = (GridView) findViewById(R.id.choosecolor_gridview);
		String[] list_image = null;
		try {
			list_image = getAssets().list("color");
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < list_image.length; i++) {
			PhotoModel entity = new PhotoModel();
			InputStream stream;
			String fileName = "color" + "/" + list_image[i];
			try {
				stream = getAssets().open(fileName);
				entity.setOriginalPath(fileName);
				// BitmapFactory decodes the asset stream and getBytes encodes it again as PNG, so
				// each swatch carries its pixels as a byte array.
				entity.setSetPic(getBytes(BitmapFactory.decodeStream(stream)));
				// Labels are matched by position: the i-th file name from
				// getAssets().list("color") gets image_name[i].
				entity.setColorNumber(image_name[i]);
				// The inner loop stops at the first selected entry whose path equals this asset's
				// path and marks the swatch checked and added; if no entry matches, the last pass
				// leaves both flags false. For example, a selected list holding only color/b.png
				// marks only that swatch.
				if (selected != null) {
					for (int j = 0; j < selected.size(); j++) {
						if (fileName.equals(selected.get(j).getOriginalPath())) {
							entity.setChecked(true);
							entity.setAdd(true);
							break;
						} else {
							entity.setChecked(false);
							entity.setAdd(false);
						}
					}

				} else {
					entity.setChecked(false);
					entity.setAdd(false);
				}
				list.add(entity);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		gridViewAdapter = new GridViewAdapter(this, list);
		choosecolor_gridview.setAdapter(gridViewAdapter);
		choosecolor_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
	}

	/**
	 * For each swatch that is checked but not yet added, copies its label, path and image into a
	 * new PhotoModel, shows a dialog asking for its stock, and adds the copy to selected at once.
	 * The count is filled in later, when the confirm button writes the trimmed text into that same
	 * object; cancelling leaves it unset. selected must be non-null here.
	 */
	public void setData() {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isChecked() && !list.get(i).isAdd()) {
				final PhotoModel entity = new PhotoModel();
				entity.setColorNumber(list.get(i).getColorNumber());
				entity.setOriginalPath(list.get(i).getOriginalPath());
				entity.setSetPic(list.get(i).getSetPic());
				final Dialog tishi_dialog = new Dialog(this,
						R.style.add_dialog);
				tishi_dialog.setContentView(R.layout.my_color_dialog);
				TextView tishi_title = (TextView) tishi_dialog
						.findViewById(R.id.my_tishi_dialog_title);
				tishi_title.setText("请填写该颜色的库存（订做请填0）");
				TextView tishi_queding = (TextView) tishi_dialog
						.findViewById(R.id.my_tishi_dialog_queding);
				final EditText yi = (EditText) tishi_dialog
						.findViewById(R.id.yi);
				yi.setVisibility(View.VISIBLE);
				tishi_queding
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								entity.setColorCount(yi.getEditableText()
										.toString().trim());
								tishi_dialog.dismiss();
							}
						});
				TextView tishi_quxiao = (TextView) tishi_dialog
						.findViewById(R.id.my_tishi_dialog_quxiao);
				tishi_quxiao.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						tishi_dialog.dismiss();
					}
				});
				tishi_dialog.show();
				selected.add(entity);
				// Returns as soon as the list reaches eight entries, so later checked swatches get
				// no dialog.
				if (selected.size() == 8) {
					return;
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first stops repeated menu creation from adding a second 完成 item.
		menu.clear();
		menu_manage = menu.add(Menu.NONE, menuItemId, Menu.NONE, null);
		menu_manage.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu_manage.setTitle("完成");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Hands selected back to the caller under "photos" with RESULT_OK and closes the screen;
		// the home button instead behaves like Back.
		if (item.getItemId() == menuItemId) {
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("photos", selected);
			bundle.putInt("maximage", 7);
			data.putExtras(bundle);
			setResult(RESULT_OK, data);
			finish();
		} else if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	public static byte[] getBytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so Bitmap.compress ignores the quality value 0 and the bytes keep the
		// full image.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
		return baos.toByteArray();
	}

	/**
	 * Read only by initView, by position; its length limits how many assets can get a label.
	 */
	String[] image_name = { "白色", "纱色11-0510TPX", "黄色12-0643TPX", "柠檬黄13-0758TPX",
			"络黄14-0850TPX", "桔色14-0955TPX", "橙色15-1164TPX", "朱红17-1656TPX",
			"红色17-1663TPX", "绯红18-1763TPX", "珊瑚红18-1764TPX", "天竺红18-1655TPX",
			"洋红18-1652TPX", "深粉色18-1755TPX", "玫红18-2043TPX", "粉红15-2216TPX",
			"鲑肉色15-1611TPX", "脸粉色13-1406TPX", "肤色12-1706TPX", "米黄12-0826TPX",
			"淡紫色16-3320TPX", "紫丁香17-3020TPX", "粉紫16-3118TPX", "紫红18-3027TPX",
			"深紫红19-2434TPX", "栗色19-2431TPX", "红紫色19-3438TPX", "紫罗兰18-3633TPX",
			"紫色19-3536TPX", "布鲁士兰18-3943TPX", "群青19-3850TPX", "钴兰18-3963TPX",
			"麦芽兰14-4112TPX", "兰色18-3949TPX", "翠兰18-4039TPX", "淡蓝15-4225TPX",
			"草兰17-4735TPX", "天兰14-4522TPX", "绿松石色15-5425TPX", "翡翠绿14-5416TPX",
			"亮绿15-5728TPX", "浓绿18-5424TPX", "薄荷16-6340TPX", "草绿15-0545TPX",
			"绿色15-5534TPX", "翠绿色17-6030TPX", "橄榄绿17-0336TPX", "苔绿色18-0538TPX",
			"水鸭绿18-6024TPX", "黄绿13-0442TPX", "酸橙绿14-0446TPX", "芥末13-0650TPX",
			"浅褐色16-0840TPX", "赭色16-0639TPX", "焦赭色18-0840TPX", "赭褐18-1244TPX",
			"树褐18-1250TPX", "焦红褐19-1245TPX", "褐色19-1338TPX", "红褐色19-1650TPX",
			"砖红19-1557TPX", "深褐19-1322TPX", "朱古力19-1235TPX", "浅灰14-4002TPX",
			"银灰色16-0000TPX", "暖灰17-0000TPX", "兰灰19-4220TPX", "深灰19-3905TPX",
			"藏青19-4024TPX", "深绿19-6311TPX", "普黑19-4007TPX", "深黑" };
}
