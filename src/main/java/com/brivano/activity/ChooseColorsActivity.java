/*
 * Shows a grid of colour swatches loaded from the app's "color" asset folder and returns the
 * user's choice to the calling activity. initView builds one PhotoModel per asset: its path, PNG
 * bytes and a label taken by position from image_name. It pre-checks the models whose path matches
 * one passed in under "select", then hands the list to GridViewsAdapter. setData copies the first
 * checked model into list_chuan. The action-bar Done item returns list_chuan under "photos" with
 * RESULT_OK.
 */
package com.brivano.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.brivano.adapter.GridViewsAdapter;
import com.brivano.photoselector.model.PhotoModel;
import com.brivano.privateshop.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ChooseColorsActivity extends BaseActivity {
	private GridView choosecolor_gridview;
	private GridViewsAdapter gridViewAdapter;// 数据适配器
	/**
	 * Holds one model per asset file in listing order; the adapter renders this same list, so
	 * check flags set on these objects are what setData later reads.
	 */
	private ArrayList<PhotoModel> list = new ArrayList<PhotoModel>();
	/**
	 * Models passed in by the caller under "select"; stays null when the intent carries no extras,
	 * and initView then leaves every swatch unchecked.
	 */
	private ArrayList<PhotoModel> selected;
	/**
	 * Result list sent back under "photos"; only setData fills it, so it holds whatever that
	 * method last copied.
	 */
	private ArrayList<PhotoModel> list_chuan = new ArrayList<PhotoModel>();
	private com.actionbarsherlock.view.MenuItem menu_manage;
	/**
	 * Random menu id between -99999 and 0, used to recognise the Done item in
	 * onOptionsItemSelected.
	 */
	private int menuItemId = 0 - (int) (Math.random() * 100000d);
	/**
	 * Labels matched to asset files by index only, so entry i belongs to the i-th name returned by
	 * getAssets().list("color").
	 */
	String[] image_name = { "\u767d\u8272", "\u7eb1\u827211-0510TPX", "\u9ec4\u827212-0643TPX",
			"\u67e0\u6aac\u9ec413-0758TPX", "\u7edc\u9ec414-0850TPX", "\u6854\u827214-0955TPX",
			"\u6a59\u827215-1164TPX", "\u6731\u7ea217-1656TPX", "\u7ea2\u827217-1663TPX", "\u7eef\u7ea218-1763TPX",
			"\u73ca\u745a\u7ea218-1764TPX", "\u5929\u7afa\u7ea218-1655TPX", "\u6d0b\u7ea218-1652TPX",
			"\u6df1\u7c89\u827218-1755TPX", "\u73ab\u7ea218-2043TPX", "\u7c89\u7ea215-2216TPX",
			"\u9c91\u8089\u827215-1611TPX", "\u8138\u7c89\u827213-1406TPX", "\u80a4\u827212-1706TPX",
			"\u7c73\u9ec412-0826TPX", "\u6de1\u7d2b\u827216-3320TPX", "\u7d2b\u4e01\u999917-3020TPX",
			"\u7c89\u7d2b16-3118TPX", "\u7d2b\u7ea218-3027TPX", "\u6df1\u7d2b\u7ea219-2434TPX",
			"\u6817\u827219-2431TPX", "\u7ea2\u7d2b\u827219-3438TPX", "\u7d2b\u7f57\u517018-3633TPX",
			"\u7d2b\u827219-3536TPX", "\u5e03\u9c81\u58eb\u517018-3943TPX", "\u7fa4\u975219-3850TPX",
			"\u94b4\u517018-3963TPX", "\u9ea6\u82bd\u517014-4112TPX", "\u5170\u827218-3949TPX",
			"\u7fe0\u517018-4039TPX", "\u6de1\u84dd15-4225TPX", "\u8349\u517017-4735TPX", "\u5929\u517014-4522TPX",
			"\u7eff\u677e\u77f3\u827215-5425TPX", "\u7fe1\u7fe0\u7eff14-5416TPX", "\u4eae\u7eff15-5728TPX",
			"\u6d53\u7eff18-5424TPX", "\u8584\u837716-6340TPX", "\u8349\u7eff15-0545TPX", "\u7eff\u827215-5534TPX",
			"\u7fe0\u7eff\u827217-6030TPX", "\u6a44\u6984\u7eff17-0336TPX", "\u82d4\u7eff\u827218-0538TPX",
			"\u6c34\u9e2d\u7eff18-6024TPX", "\u9ec4\u7eff13-0442TPX", "\u9178\u6a59\u7eff14-0446TPX",
			"\u82a5\u672b13-0650TPX", "\u6d45\u8910\u827216-0840TPX", "\u8d6d\u827216-0639TPX",
			"\u7126\u8d6d\u827218-0840TPX", "\u8d6d\u891018-1244TPX", "\u6811\u891018-1250TPX",
			"\u7126\u7ea2\u891019-1245TPX", "\u8910\u827219-1338TPX", "\u7ea2\u8910\u827219-1650TPX",
			"\u7816\u7ea219-1557TPX", "\u6df1\u891019-1322TPX", "\u6731\u53e4\u529b19-1235TPX",
			"\u6d45\u707014-4002TPX", "\u94f6\u7070\u827216-0000TPX", "\u6696\u707017-0000TPX",
			"\u5170\u707019-4220TPX", "\u6df1\u707019-3905TPX", "\u85cf\u975219-4024TPX", "\u6df1\u7eff19-6311TPX",
			"\u666e\u9ed119-4007TPX", "\u6df1\u9ed1" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_color);
		if (getIntent().getExtras() != null) {
			selected = (ArrayList<PhotoModel>) getIntent().getSerializableExtra(
					"select");
		}
		initView();
		setTitle("选择潘通色卡");
	}

	// 获取view
	public void initView() {
		choosecolor_gridview = (GridView) findViewById(R.id.choosecolor_gridview);
		String list_image[] = null;
		try {
			// Lists file names under assets/color; each is prefixed with "color/" below so it can
			// be opened and compared with stored original paths.
			list_image = getAssets().list("color");
		} catch (IOException e) {

			e.printStackTrace();
		}
		for (int i = 0; i < list_image.length; i++) {
			PhotoModel entity = new PhotoModel();
			String fileName = "color/" + list_image[i];
			try {
				InputStream stream = getAssets().open(fileName);
				entity.setOriginalPath(fileName);
				// The decoded asset is re-encoded to PNG bytes by getBytes and kept on the model,
				// so the adapter and the caller get image data and not a stream.
				entity.setSetPic(getBytes(BitmapFactory.decodeStream(stream)));
				entity.setColorNumber(image_name[i]);
				// A swatch starts checked when any selected model has the same original path; for
				// example, if "color/a.png" was passed in, that grid entry appears ticked again.
				if (selected != null) {
					for (int j = 0; j < selected.size(); j++) {
						if (fileName.equals(selected.get(j).getOriginalPath())) {
							entity.setChecked(true);
							break;
						} else {
							entity.setChecked(false);
						}
					}
				} else {
					entity.setChecked(false);
				}
				list.add(entity);

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The adapter gets the same list instance, so it must be built only after the loop has
		// added every entity.
		gridViewAdapter = new GridViewsAdapter(this, list);
		choosecolor_gridview.setAdapter(gridViewAdapter);
		choosecolor_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	// 保存所选中的数据
	public void setData() {
		// Clears the result first, then copies colour number, path and image bytes of the first
		// checked swatch into a new model; the loop stops at the first match.
		list_chuan.clear();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isChecked()) {
				PhotoModel entity = new PhotoModel();
				entity.setColorNumber(list.get(i).getColorNumber());
				entity.setOriginalPath(list.get(i).getOriginalPath());
				entity.setSetPic(list.get(i).getSetPic());
				list_chuan.add(entity);
				break;
			}
		}
		if (list_chuan.size() > 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					ChooseColorsActivity.this);
			builder.setTitle("提示");
			builder.setNegativeButton("跟单进入", null);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setMessage("您最多只能选择一种颜色");

			builder.show();
		}
	}

	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		menu.clear();
		// Adds the Done item under the random id menuItemId; menu.clear() first keeps repeated menu
		// creation from stacking duplicate items.
		menu_manage = menu.add(Menu.NONE, menuItemId, Menu.NONE, null);
		menu_manage.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu_manage.setTitle("完成");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		if (item.getItemId() == menuItemId) {
			Intent i = new Intent();
			Bundle b = new Bundle();
			// The caller reads the chosen colours from "photos" and the limit from "maximage",
			// which is fixed at 1 here.
			b.putSerializable("photos", list_chuan);
			b.putInt("maximage", 1);// 能选择的最多图片数
			i.putExtras(b);
			this.setResult(RESULT_OK, i);
			finish();
		} else if (item.getItemId() == android.R.id.home) {
			// The home button behaves like the back key, so the activity closes without setting a
			// result.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	public static byte[] getBytes(Bitmap bmp) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality argument of 0 and the bytes keep the
		// full image.
		bmp.compress(Bitmap.CompressFormat.PNG, 0, baos);
		return baos.toByteArray();
	}
}
