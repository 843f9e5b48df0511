/*
 * Builds a new product listing from description text, fabric fields, two spinners, a
 * server-fetched category list, description photos, colour photos and an optional recommendation
 * tag, then publishes it. Picked photos return through onActivityResult, which posts to myHandler;
 * the handler re-encodes each pick into a cache JPEG tracked in tempLists or tempLists_color.
 * Submitting validates the form, maps those files into upfiles and upfiles_color, and on a worker
 * thread uploadFile posts the description images, then uploadFile_color posts the colour images.
 * Each upload stores the returned image names in static fields, and message 3 then checks the
 * down-payment ratio and calls savesubmit to post the listing JSON. A separate crop path uploads
 * one cropped image and keeps the returned address in imageurl.
 */
package com.brivano.activity.manager;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.adapter.BiaoQianAdapter;
import com.brivano.adapter.TopicImgAdapter;
import com.brivano.adapter.TopicImgAdapter1;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.MystoreShopEvent;
import com.brivano.entity.ProductClassifyEntity;
import com.brivano.photoselector.model.PhotoModel;
import com.brivano.photoselector.util.CommonUtils;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.BasePhotoCropActivity;
import com.brivano.until.CheckSwitchButton;
import com.brivano.until.CropHelper;
import com.brivano.until.CropParams;
import com.brivano.until.GrapeGridview;
import com.brivano.until.NetUtil;
import com.brivano.view.SelectPicPopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getCropParams, onPhotoCropped and onCropFailed override hooks of BasePhotoCropActivity, and
 * REQUEST_CAMERA and REQUEST_CROP come from it. OnClickListener is implemented so that one onClick
 * serves the four tag buttons, the add image and the submit button.
 */
public class AddShopActivity extends BasePhotoCropActivity implements OnClickListener {

	private ActionBar actionBar;
	private AQuery aQuery;
	/**
	 * These fields are read twice: by the validation chain in onClick and again, after the
	 * uploads, by message 3 of myHandler. shoufubili holds a percentage that message 3 divides by
	 * 100.
	 */
	private EditText addshop_shopmiaoshu, chengfenbili, kezhong, menfu,
			danwei, danjia, bianhao, beizhucontent, shoufubili, shopfenlei;
	private TextView summit, xinzuzhi, xinchengfen, xinhuaxin, xingongneng;
	private Spinner houzhong, shougan, biaoqian;
	private GrapeGridview topicImg_gv, colorImg_gv;
	private ImageView add_image;
	private TopicImgAdapter1 adapter;// 商品描述图片适配器
	private TopicImgAdapter adapter_choosecolor;// 新品颜色适配器
	private CheckSwitchButton mCheckSwithcButton;// 开关按钮
	private SelectPicPopupWindow picPopupWindow;// 拍照popupwindow
	/**
	 * Static fields outlive this Activity and are shared by every instance. post and postColors write
	 * them because those methods are static.
	 */
	static String shopImage = "";// 图片
	/**
	 * This mirrors the switch state by flipping on each change, so it must start false to match an
	 * unchecked switch.
	 */
	private boolean recommended;// 是否设为首页推荐布尔值
	public static boolean if_miaoshu_image = false;// 是否修改商品描述图片
	Calendar calendar;
	/**
	 * getproductClassify's callback fills this list. The biaoqian adapter wraps the same instance,
	 * so notifyDataSetChanged shows new entries and a spinner position indexes it directly.
	 */
	private List<ProductClassifyEntity> biaoqian_list = new ArrayList<ProductClassifyEntity>();
	private int statusBarHeight;
	private BiaoQianAdapter classifyAdapter;
	private String recommendationDs = "";
	// 新品选颜色相关
	static List<String> colorImage = new ArrayList<String>();// 颜色预览图
	static List<String> colorbianhao = new ArrayList<String>();// 颜色编号
	/**
	 * This stays null until categories load. It then takes the first category's id, and later the
	 * spinner selection replaces it.
	 */
	String kindId;// 分类Id
	// 商品描述图片加号
	PhotoModel model = new PhotoModel();
	/**
	 * This is the placeholder for the colour grid and is kept as the last entry of
	 * list_choosecolor. The loops in myHandler stop at size - 1 so that it never gets a cache
	 * file.
	 */
	PhotoModel model_color = new PhotoModel();
	/**
	 * These defaults stand until the matching spinner reports a selection.
	 */
	String feels = "超软";
	String thicknesss = "小于0.5";
	/**
	 * The value is 0 or 1 and is sent as recommendation. savesubmit adds recommendationDs only
	 * when it is not 0.
	 */
	private int if_xinpin = 0;// 是否首页推荐1推荐
	/**
	 * uploadImageRunnable writes this on its worker thread, and message 0 of handler parses it.
	 * When the response code is not 200 it keeps its previous value.
	 */
	private String resultStr = "";
	/**
	 * The instance initializer assigns this before onCreate runs, so it exists by the time
	 * popupWindow passes it to SelectPicPopupWindow.
	 */
	private View.OnClickListener itemsOnClick;

	/**
	 * Its uri is the camera capture target, and onPhotoCropped reads the cropped image back from
	 * that same uri.
	 */
	CropParams mCropParams = new CropParams();
	private String imageurl = "";
	/**
	 * onPhotoCropped sets this from the crop uri, and uploadImageRunnable sends it as the
	 * multipart part named "file".
	 */
	private File temp_file;// 裁剪后的图片文件
	private Bitmap bitmap;
	/**
	 * This is only for the single cropped image, which goes to common/upload. The product images
	 * go to goods/upload.
	 */
	private String uploadUrl;
	/**
	 * This row is visible only while recommended is true.
	 */
	private LinearLayout huase_xianshi;

	/**
	 * Call order matters here. The placeholders are configured before initView puts them in the
	 * grids. getproductClassify only queues a request, and its callback uses classifyAdapter,
	 * which initspinner creates right after. Edit fields are bound last, and no click can reach
	 * onClick before onCreate returns.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.addshop_layout);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.back);
		actionBar.setBackgroundDrawable(getBaseContext().getResources().getDrawable(R.drawable.BackBar));
		setTitle(getString(R.string.addshop));
		aQuery = new AQuery(this);
		model.setChecked(false);
		model.setOriginalPath("addImg");

		model_color.setChecked(false);
		model_color.setOriginalPath("addImg");
		model_color.setColorNumber("");

		calendar = Calendar.getInstance();
		// getImg supplies the image host, and the crop upload posts to this address.
		uploadUrl = MainActivity.getImg(aQuery) + "common/upload";

		getproductClassify();// 获取分类
		initspinner();
		initView();
		initEdit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home acts as back, but the item still falls through to super.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	// 控件初始化
	public void initEdit() {
		// Every field read in onClick and in message 3 is bound here. A layout without one of
		// these ids would leave a null field that fails on first use.
		addshop_shopmiaoshu = (EditText) findViewById(R.id.addshop_shopmiaoshu);
		chengfenbili = (EditText) findViewById(R.id.chengfenbili);
		kezhong = (EditText) findViewById(R.id.kezhong);
		menfu = (EditText) findViewById(R.id.menfu);
		bianhao = (EditText) findViewById(R.id.bianhao);
		danwei = (EditText) findViewById(R.id.danwei);
		danjia = (EditText) findViewById(R.id.danjia);
		beizhucontent = (EditText) findViewById(R.id.beizhucontent);
		shoufubili = (EditText) findViewById(R.id.shoufubili);
		shopfenlei = (EditText) findViewById(R.id.shopfenlei);
	}

	// 初始化spinner
		public void initspinner() {
			// Each spinner stores its selection as text in a field (thicknesss, feels, kindId)
			// rather than being read at submit time.
			houzhong = (Spinner) findViewById(R.id.houzhong);
			shougan = (Spinner) findViewById(R.id.shougan);
			houzhong.setOnItemSelectedListener(new SpinnerSelectedListener());
			shougan.setOnItemSelectedListener(new SpinnerSelectedListener2());
			houzhong.setVisibility(View.VISIBLE);
			shougan.setVisibility(View.VISIBLE);

			biaoqian = (Spinner) findViewById(R.id.biaoqian);
			classifyAdapter = new BiaoQianAdapter(this, biaoqian_list);
			biaoqian.setVisibility(View.VISIBLE);
			biaoqian.setAdapter(classifyAdapter);
			biaoqian.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// arg2 indexes biaoqian_list directly, because the adapter shows that list in
					// the same order.
					kindId = biaoqian_list.get(arg2).getKindId();
					Log.v("success", "选择的手感＝＝＝＝＝＝" + kindId);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
		}

	// 下拉框
		class SpinnerSelectedListener implements OnItemSelectedListener {
			/**
			 * This assumes the spinner rows appear in the order of R.array.houbo, so pos picks the
			 * matching entry; for example pos 0 maps to its first item.
			 */
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				String houbo[] = getResources().getStringArray(R.array.houbo);
				Log.v("success", "选择的厚重＝＝＝＝＝＝" + houbo[pos]);
				thicknesss = houbo[pos];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		}

		// 下拉框2
		class SpinnerSelectedListener2 implements OnItemSelectedListener {
			/**
			 * The same position mapping is used, here against R.array.shougan, and the result is
			 * stored in feels.
			 */
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				String shouganArray[] = getResources().getStringArray(R.array.shougan);
				Log.v("success", "选择的手感＝＝＝＝＝＝" + shouganArray[pos]);
				feels = shouganArray[pos];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		}

	/**
	 * super.onActivityResult runs for every result first. The "maximage" extra then tells the two
	 * pickers apart: 8 is description photos and 7 is colour photos, matching the strings given to
	 * the two adapters in initView.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK&&data!=null) {
			if (data.getIntExtra("maximage", 0) == 8) {
				// A new selection replaces the old one. The list is cleared, the placeholder is
				// added, and the picks are inserted at index 0 ahead of it, so two photos give
				// [p1, p2, model].
				list.clear();
				list.add(model);
				list.addAll(0,
						(ArrayList<PhotoModel>) data.getExtras()
								.getSerializable("photos"));// 判断是否是商品描述图片
				// The compression work runs on the main thread in myHandler case 0, which first
				// deletes the files of the previous selection.
				myHandler.sendEmptyMessage(0);// 传递图片路径

			} else if (data.getIntExtra("maximage", 0) == 7) {
				// The colour list is rebuilt the same way: picks come first and model_color stays
				// last.
				list_choosecolor.clear();
				list_choosecolor.add(model_color);
				list_choosecolor.addAll(0,
						(ArrayList<PhotoModel>) data.getExtras()
								.getSerializable("photos"));
				myHandler.sendEmptyMessage(1);

			}
		}
	
	}

	/**
	 * savesubmit reads the colour number and stock count from this list by index j. That index
	 * pairs with the j-th name in colorImage.
	 */
	private ArrayList<PhotoModel> list_choosecolor = new ArrayList<PhotoModel>();// 图片展示list
	/**
	 * This holds one compressed cache file per real colour pick, in the same order as
	 * list_choosecolor. Its size is what onClick checks to require colour photos.
	 */
	private ArrayList<PhotoModel> tempLists_color = new ArrayList<PhotoModel>();// 图片路径list

	/**
	 * This is the description grid's backing list: the picks followed by the placeholder model.
	 */
	private ArrayList<PhotoModel> list = new ArrayList<PhotoModel>();// 图片展示list
	/**
	 * This holds one compressed cache file per real description pick. onClick counts these, not
	 * the picks, to require at least one photo.
	 */
	private ArrayList<PhotoModel> tempLists = new ArrayList<PhotoModel>();// 图片路径list

	/**
	 * Compressed copies go in the app cache directory, each named by System.currentTimeMillis() at
	 * creation.
	 */
	private String temp_path = com.brivano.application.MyApplication.getSugarContext().getCacheDir() + "/";

	/**
	 * 新品描述处理handlemessage
	 */
	Handler myHandler = new Handler() {
		// Messages 0 and 1 come from onActivityResult on the main thread, and messages 2 and 3
		// come from the upload worker thread. Sending them through this handler moves the UI work
		// and the final submit onto the main thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The old cache files are deleted and tempLists is emptied first, so that index k
				// of tempLists matches index k of list.
				free();
				adapter.setList(list);// 加载图片
				// The loop stops at size - 1 to skip the trailing placeholder: three picks make
				// the list size 4, so k runs from 0 to 2.
				for (int k = 0; k < list.size() - 1; k++) {
					PhotoModel entity = new PhotoModel();// 存储位图的list
					entity.setOriginalPath(temp_path
							+ System.currentTimeMillis() + ".jpg");
					tempLists.add(entity);// 用来存放所有图片位图的路径
					// The pick is decoded through ImageLoader from a file URI, and comp writes the
					// scaled copy to the k-th cache path. If decoding yields null, comp returns
					// and no file is written at that path.
					comp(ImageLoader.getInstance().loadImageSync(
							"file://" + list.get(k).getOriginalPath()), tempLists.get(k).getOriginalPath());
				}

				break;
			case 1:
				free_color();
				if (list.size() > 0) {
					adapter_choosecolor.setList(list_choosecolor);
				}
				// The same size - 1 bound skips model_color. Each real colour pick gets a cache
				// path before it is compressed.
				for (int k = 0; k < list_choosecolor.size() - 1; k++) {
					PhotoModel entity = new PhotoModel();// 存储位图的list
					entity.setOriginalPath(temp_path
							+ System.currentTimeMillis() + ".jpg");
					tempLists_color.add(entity);// 用来存放所有图片位图的路径
					// 当有从相册选择图片是
					if (list_choosecolor.get(k).getOriginalPath()
							.contains("/storage/")) {
						// A path containing "/storage/" is treated as a file on disk and decoded
						// through ImageLoader.
						comp(ImageLoader.getInstance().loadImageSync(
								"file://" + list_choosecolor.get(k).getOriginalPath()), tempLists_color.get(k).getOriginalPath());
					} else {// 当有从拍照时选择图片是
						// Any other entry carries raw image bytes in getSetPic, which getBitmap
						// decodes before compressing.
						comp(getBitmap(list_choosecolor.get(k).getSetPic()),
								tempLists_color.get(k).getOriginalPath());
					}
				}
				break;
			case 2:// 图片上传失败
				Toast.makeText(AddShopActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
				break;

			// This runs only after both uploads returned state 0, so shopImage and colorImage now
			// hold the server's image names.
			case 3:// 新品颜色选择图片完成

				// 新品描述
				String content = addshop_shopmiaoshu.getEditableText()
						.toString().trim();
				String image = shopImage;
				String kindIds = kindId;// 分类id
				// The field is read as a percentage and divided by 100; for example "30" becomes
				// 0.3 and is sent as "0.3".
				String minpay = String
						.valueOf(Double.valueOf(shoufubili.getEditableText().toString()
								.trim()) / 100);// 首付比例
				// 是否首页推荐1推荐
				int recommendation = if_xinpin;
				String remarkContent = beizhucontent.getEditableText()
						.toString().trim();// 备注
				String classification = shopfenlei.getEditableText()
						.toString().trim();// 分类名称
				String price = danjia.getEditableText().toString().trim();// 价格
				String composition = chengfenbili.getEditableText().toString()
						.trim();// 成分比例
				String gms = kezhong.getEditableText().toString().trim();// 克重
				String width = menfu.getEditableText().toString().trim();// 门幅
				String unit = danwei.getEditableText().toString().trim();// 单位
				String feel = feels;// 手感
				String thickness = thicknesss;
				String productNumber = bianhao.getEditableText().toString()
						.trim();
				int size = 1;// 一个新品一个规格
				// A value above 1, such as "120" giving 1.2, opens a notice dialog instead of
				// submitting. Both of its buttons only dismiss it.
				if (Double.valueOf(minpay) >1) {
					final Dialog tishi_dialog = new Dialog(
							AddShopActivity.this, R.style.add_dialog);
					tishi_dialog.setContentView(R.layout.my_tishi_dialog);
					TextView tishi_title = (TextView) tishi_dialog
							.findViewById(R.id.my_tishi_dialog_title);
					tishi_title.setText("首付比例在0～100之间");
					TextView tishi_queding = (TextView) tishi_dialog
							.findViewById(R.id.my_tishi_dialog_queding);
					tishi_queding
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									tishi_dialog.dismiss();
								}
							});
					TextView tishi_quxiao = (TextView) tishi_dialog
							.findViewById(R.id.my_tishi_dialog_quxiao);
					tishi_quxiao.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							tishi_dialog.dismiss();
						}
					});

					tishi_dialog.show();
				}else{
					// An empty description skips the submit without any message. onClick has
					// already rejected an empty description before the upload started.
					if (!content.equals("")) {
						Log.v("colorImage", "colorImage"+colorImage.size());
						// The number of returned colour names becomes size_color, and savesubmit
						// uses it to index both colorImage and list_choosecolor.
						savesubmit(content, image, kindIds, minpay,
								recommendation, remarkContent, classification,
								price, composition, gms, width, unit, feel,
								thickness, productNumber, size, colorImage.size(), colorImage, colorbianhao);
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Compression runs in stages. The image is encoded at quality 100 and, if that exceeds 1024
	 * KB, re-encoded at 80. Only the bounds are then read to pick a power-free sample size, the
	 * image is decoded with that size, and the result is saved at quality 100. For example, a
	 * 3000x2000 image is wider than 720, so be = (int)(3000 / 720) = 4, giving a decode of about
	 * 750x500.
	 */
	private void comp(Bitmap image, String path) {
		if (image == null)// 图片读不出时不压缩
			return;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Integer division in kilobytes means this branch starts at 1025 KB of encoded data.
		if (baos.toByteArray().length / 1024 > 1024) {// 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, 80, baos);// 以80%质量压缩，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this returns no pixels and only fills outWidth and
		// outHeight.
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 目标分辨率为1280*720
		float hh = 1280;// 这里设置高度为1280f
		float ww = 720;// 这里设置宽度为720f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// Only the larger side is tested. A square image matches neither branch and keeps be = 1.
		// A 1080x1920 image gives (int)(1920 / 1280) = 1, so it is not reduced.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		// Truncation can give 0 for sizes just over the limit, and inSampleSize needs at least 1.
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		isBm = new ByteArrayInputStream(baos.toByteArray());
		// A fresh stream is needed because the bounds pass has already consumed the first one.
		bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		saveBitmapFile(bitmap, path);// 保存压缩过的图片至本地
	}

	/**
	 * The file is created if it is missing and the bitmap is written as a quality 100 JPEG. An
	 * IOException is only printed, so the caller never learns of a failed write.
	 */
	public void saveBitmapFile(Bitmap bitmap, String path) {
		File file = new File(path);// 将要保存图片的路径
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each tracked cache file is deleted and the list emptied. This runs before a new description
	 * selection is compressed and again in onDestroy.
	 */
	private void free() {
		for (int i = 0; i < tempLists.size(); i++) {
			File file = new File(tempLists.get(i).getOriginalPath());
			if (file.exists()) {
				file.delete();
			}
		}
		tempLists.clear();
	}

	/**
	 * This is the colour counterpart of free, working on tempLists_color. It runs before
	 * recompressing colour picks and in onDestroy.
	 */
	private void free_color() {
		for (int i = 0; i < tempLists_color.size(); i++) {
			File file = new File(tempLists_color.get(i).getOriginalPath());
			if (file.exists()) {
				file.delete();
			}
		}
		tempLists_color.clear();
	}

	/**
	 * The tag buttons, add image, switch and submit button are wired to this activity's listeners.
	 * Each grid starts with only its placeholder as the add tile.
	 */
	@SuppressLint("NewApi")
	private void initView() {
		xinzuzhi = (TextView) findViewById(R.id.xinzuzhi);
		xinzuzhi.setOnClickListener(this);// 新组织点击
		xinchengfen = (TextView) findViewById(R.id.xinchengfen);
		xinchengfen.setOnClickListener(this);// 新成分点击
		xinhuaxin = (TextView) findViewById(R.id.xinhuaxin);
		xinhuaxin.setOnClickListener(this);// 新花型点击
		xingongneng = (TextView) findViewById(R.id.xingongneng);
		xingongneng.setOnClickListener(this);// 新功能点击
		huase_xianshi = (LinearLayout) findViewById(R.id.huase_xianshi);

		// 拍照或相册选图
		add_image = (ImageView) findViewById(R.id.add_image);
		add_image.setOnClickListener(this);

		mCheckSwithcButton = (CheckSwitchButton) findViewById(R.id.mCheckSwithcButton);
		// The state flips on every change and the checked argument is ignored. recommended and
		// the button must start out in step: false means unchecked. Turning it on sets
		// recommendation to 1 and shows the pattern row.
		mCheckSwithcButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						if (recommended) {
							recommended = false;
							if_xinpin = 0;
							huase_xianshi.setVisibility(View.GONE);
						} else {
							recommended = true;
							if_xinpin = 1;
							huase_xianshi.setVisibility(View.VISIBLE);
						}
					}
				});

		summit = (TextView) findViewById(R.id.summit);
		summit.setOnClickListener(this);
		list.add(model);
		// The screen width in pixels is passed for sizing, and "8" is the same value that
		// onActivityResult matches as maximage for description photos.
		adapter = new TopicImgAdapter1(this, list,CommonUtils.getWidthPixels(this), "8", "image");
		topicImg_gv = (GrapeGridview) findViewById(R.id.topicImg_gv);
		topicImg_gv.setAdapter(adapter);

		// 总颜色
		list_choosecolor.add(model_color);

		// "7" is the value onActivityResult matches for colour photos.
		adapter_choosecolor = new TopicImgAdapter(this, list_choosecolor, CommonUtils.getWidthPixels(this), "7", "color");
		colorImg_gv = (GrapeGridview) findViewById(R.id.colorImg_gv);
		colorImg_gv.setAdapter(adapter_choosecolor);
	}

	/**
	 * The key doubles as the multipart filename and the insertion order sets the part order.
	 * onClick refills this map from tempLists on each submit.
	 */
	Map<String, File> upfiles = new LinkedHashMap<String, File>();// 商品描述图片
	/**
	 * This is filled from tempLists_color in the same way and sent by uploadFile_color.
	 */
	Map<String, File> upfiles_color = new LinkedHashMap<String, File>();// 颜色图片

	/**
	 * Runs on a worker thread. The colour upload starts only when the description upload returned
	 * state 0. Any other state or an IOException posts message 2 to myHandler.
	 */
	public void uploadFile() {
		// UnsupportedEncodingException is an IOException subclass caught first, so it only prints
		// and sends no message 2.
		try {
			Map<String, String> params = new HashMap<String, String>();
			String url = MainActivity.getImg(aQuery) + "goods/upload";// 商品描述
			// params is built but post never reads it. Only the files map makes up the request
			// body.
			int code = post(url, params, upfiles);
			if (code == 0) {
				uploadFile_color();
			} else {
				myHandler.sendEmptyMessage(2);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			myHandler.sendEmptyMessage(2);
			e.printStackTrace();
		}
	}

	/**
	 * This is the second step of the chain and starts only after the description upload succeeded.
	 * State 0 sends message 3, which builds and posts the listing.
	 */
	public void uploadFile_color() {
		try {
			Map<String, String> params = new HashMap<String, String>();
			String url = MainActivity.getImg(aQuery) + "goods/upload";// 颜色图片
			// This goes to the same goods/upload address, but the response is stored into
			// colorImage instead of shopImage.
			int code = postColors(url, params, upfiles_color);
			if (code == 0) {
				myHandler.sendEmptyMessage(3);
			} else {
				myHandler.sendEmptyMessage(2);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			myHandler.sendEmptyMessage(2);
			e.printStackTrace();
		}
	}

	/**
	 * The multipart body is written by hand. Each file becomes one part: a boundary line, a
	 * form-data disposition with name "file" and the map key as filename, a blank line, the raw
	 * bytes, then CRLF. The closing delimiter follows. The whole reply is read and its "state" is
	 * returned; on state 0, data.goodsImages is joined into shopImage.
	 */
	public static int post(String actionUrl, Map<String, String> params,
			Map<String, File> files) throws IOException {
		// A random UUID as boundary makes a match with bytes inside a file unlikely.
		String BOUNDARY = UUID.randomUUID().toString(); // randomUUID方法是生成字母数字表
		String PREFIX = "--";
		String LINEND = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String CHARSET = "UTF-8";
		URL url = new URL(actionUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(5 * 1000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("connection", "keep-alive");
		conn.setRequestProperty("Charsert", "UTF-8");
		conn.setRequestProperty("Content-Type",
				MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);

		DataOutputStream outStream = new DataOutputStream(
				conn.getOutputStream());
		// A null map sends only the closing delimiter.
		if (files != null) {
			for (Map.Entry<String, File> file : files.entrySet()) {
				StringBuilder sb1 = new StringBuilder();
				sb1.append(PREFIX);
				sb1.append(BOUNDARY);
				sb1.append(LINEND);
				// Every part uses the field name "file", and the server tells files apart only by
				// the filename, which here is the cache path.
				sb1.append("Content-Disposition: form-data; name=\"" + "file"
						+ "\";filename=\"" + file.getKey() + "\"" + LINEND);
				sb1.append("Content-Type: multipart/form-data; charset="
						+ CHARSET + LINEND);
				sb1.append(LINEND);
				outStream.write(sb1.toString().getBytes());
				InputStream is = new FileInputStream(file.getValue());
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				is.close();
				outStream.write(LINEND.getBytes());
			}
		}

		// Boundary plus trailing "--" marks the end of the multipart body.
		byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
		outStream.write(end_data);
		outStream.flush();
		// 得到响应码
		int code = 0;
		// HttpURLConnection throws an IOException here for error statuses. It propagates to
		// uploadFile or uploadFile_color, which send message 2.
		InputStream in = conn.getInputStream();
		InputStreamReader isReader = new InputStreamReader(in);
		BufferedReader bufReader = new BufferedReader(isReader);
		String line = null;
		String data = "";
		// 通过循环读取数据包，直到读取完毕为止
		while ((line = bufReader.readLine()) != null) {
			data += line;
		}
		// 数据包解析，得到返回码，并判断是否成功
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(data);
			code = jsonObject.getInt("state");
			if (code == 0) {
				Log.v("jsonObject", jsonObject + "");
				JSONArray jsonArray = jsonObject.getJSONObject("data")
						.getJSONArray("goodsImages");
				String image = "";
				for (int i = 0; i < jsonArray.length(); i++) {
					image += "-" + jsonArray.get(i).toString();
				}
				// The names are joined with "-" and the leading dash dropped: ["a.jpg", "b.jpg"]
				// gives "-a.jpg-b.jpg", then "a.jpg-b.jpg". Message 3 reads this static field
				// after the handler receives the message.
				shopImage = image.substring(1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		outStream.close();
		conn.disconnect();
		return code;
	}

	// 颜色图片
	public static int postColors(String actionUrl, Map<String, String> params,
			Map<String, File> files) throws IOException {
		// The wire format and response handling match post. The only difference is that each
		// returned name is stored as a separate entry of colorImage.
		String BOUNDARY = UUID.randomUUID().toString(); // randomUUID方法是生成字母数字表
		String PREFIX = "--";
		String LINEND = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String CHARSET = "UTF-8";
		URL url = new URL(actionUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(5 * 1000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("connection", "keep-alive");
		conn.setRequestProperty("Charsert", "UTF-8");
		conn.setRequestProperty("Content-Type",
				MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);

		DataOutputStream outStream = new DataOutputStream(
				conn.getOutputStream());
		if (files != null) {
			for (Map.Entry<String, File> file : files.entrySet()) {
				StringBuilder sb1 = new StringBuilder();
				sb1.append(PREFIX);
				sb1.append(BOUNDARY);
				sb1.append(LINEND);
				sb1.append("Content-Disposition: form-data; name=\"" + "file"
						+ "\";filename=\"" + file.getKey() + "\"" + LINEND);
				sb1.append("Content-Type: multipart/form-data; charset="
						+ CHARSET + LINEND);
				sb1.append(LINEND);
				outStream.write(sb1.toString().getBytes());
				InputStream is = new FileInputStream(file.getValue());
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				is.close();
				outStream.write(LINEND.getBytes());
			}
		}

		byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
		outStream.write(end_data);
		outStream.flush();
		// 得到响应码
		int code = 0;
		InputStream in = conn.getInputStream();
		InputStreamReader isReader = new InputStreamReader(in);
		BufferedReader bufReader = new BufferedReader(isReader);
		String line = null;
		String data = "";
		// 通过循环读取数据包，直到读取完毕为止
		while ((line = bufReader.readLine()) != null) {
			data += line;
		}
		// 数据包解析，得到返回码，并判断是否成功
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(data);
			code = jsonObject.getInt("state");
			if (code == 0) {
				Log.v("jsonObject", jsonObject + "");
				JSONArray jsonArray = jsonObject.getJSONObject("data")
						.getJSONArray("goodsImages");
				Log.v("jsonObject.size", ""+jsonArray.length());
				// 只保留本次上传返回的颜色图片
				colorImage.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					String image = jsonArray.get(i).toString();
					colorImage.add(image);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		outStream.close();
		conn.disconnect();
		return code;
	}

	/**
	 * The compressed cache copies are deleted when the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		free();
		free_color();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The four tag buttons form a single-choice group. The pressed one gets the filled orange
		// background with white text, and the other three get the outlined background with text in
		// rgb(242, 87, 44). Its label goes into recommendationDs.
		switch (v.getId()) {
		case R.id.add_image:// 弹出拍照/相册选择弹窗
			popupWindow();
			break;

		case R.id.xinzuzhi:// 新组织
			xinzuzhi.setBackgroundResource(R.drawable.button_orange2);
			xinzuzhi.setTextColor(Color.WHITE);
			xinchengfen.setBackgroundResource(R.drawable.button_white_orange2);
			xinchengfen.setTextColor(Color.rgb(242, 87, 44));
			xinhuaxin.setBackgroundResource(R.drawable.button_white_orange2);
			xinhuaxin.setTextColor(Color.rgb(242, 87, 44));
			xingongneng.setBackgroundResource(R.drawable.button_white_orange2);
			xingongneng.setTextColor(Color.rgb(242, 87, 44));
			recommendationDs = "新组织";
			break;

		case R.id.xinchengfen:// 新成分
			xinchengfen.setBackgroundResource(R.drawable.button_orange2);
			xinchengfen.setTextColor(Color.WHITE);
			xinzuzhi.setBackgroundResource(R.drawable.button_white_orange2);
			xinzuzhi.setTextColor(Color.rgb(242, 87, 44));
			xinhuaxin.setBackgroundResource(R.drawable.button_white_orange2);
			xinhuaxin.setTextColor(Color.rgb(242, 87, 44));
			xingongneng.setBackgroundResource(R.drawable.button_white_orange2);
			xingongneng.setTextColor(Color.rgb(242, 87, 44));
			recommendationDs = "新成分";
			break;

		case R.id.xinhuaxin:// 新花型
			xinhuaxin.setBackgroundResource(R.drawable.button_orange2);
			xinhuaxin.setTextColor(Color.WHITE);
			xinchengfen.setBackgroundResource(R.drawable.button_white_orange2);
			xinchengfen.setTextColor(Color.rgb(242, 87, 44));
			xinzuzhi.setBackgroundResource(R.drawable.button_white_orange2);
			xinzuzhi.setTextColor(Color.rgb(242, 87, 44));
			xingongneng.setBackgroundResource(R.drawable.button_white_orange2);
			xingongneng.setTextColor(Color.rgb(242, 87, 44));
			recommendationDs = "新花型";
			break;

		case R.id.xingongneng:// 新功能
			xingongneng.setBackgroundResource(R.drawable.button_orange2);
			xingongneng.setTextColor(Color.WHITE);
			xinchengfen.setBackgroundResource(R.drawable.button_white_orange2);
			xinchengfen.setTextColor(Color.rgb(242, 87, 44));
			xinhuaxin.setBackgroundResource(R.drawable.button_white_orange2);
			xinhuaxin.setTextColor(Color.rgb(242, 87, 44));
			xinzuzhi.setBackgroundResource(R.drawable.button_white_orange2);
			xinzuzhi.setTextColor(Color.rgb(242, 87, 44));
			recommendationDs = "新功能";
			break;

		case R.id.summit:// 提交审核

			// The checks run in order, and the first one that fails shows its toast and stops the
			// submit. upfiles is built partway through, before the later checks, so a failure
			// after that point leaves the map filled until the next submit clears it.
			if (addshop_shopmiaoshu.getEditableText().toString().trim().length() <= 0) {
				Toast.makeText(AddShopActivity.this, getString(R.string.EnterContent), Toast.LENGTH_SHORT).show();
			} else if (tempLists.size() <= 0) {
				Toast.makeText(AddShopActivity.this, getString(R.string.AddGoodsPic), Toast.LENGTH_SHORT).show();
				
			} else {
				// Files queued by an earlier submit, maybe deleted since by a new pick, are
				// dropped first; the same holds for the colour files below.
				upfiles.clear();
				// An empty cache path aborts the whole submit at this point.
				for (int i = 0; i < tempLists.size(); i++) {
					if (tempLists.get(i).getOriginalPath().equals("")) {
						Toast.makeText(AddShopActivity.this, getString(R.string.AddGoodsPic), Toast.LENGTH_SHORT).show();
						return;
					}
					File file = new File(tempLists.get(i).getOriginalPath());
					Log.v("file", file + "");
					// LinkedHashMap keeps the upload order the same as tempLists.
					upfiles.put(tempLists.get(i).getOriginalPath(), file);

				}
				// These text fields only need to be non-empty after trimming. Number format is not
				// checked here.
				if (chengfenbili.getEditableText().toString().trim().length() <= 0) {
					Toast.makeText(AddShopActivity.this, getString(R.string.EnterIngredients), Toast.LENGTH_SHORT).show();
				} else if (kezhong.getEditableText().toString().trim().length() <= 0) {
					Toast.makeText(AddShopActivity.this, getString(R.string.EnterWeight), Toast.LENGTH_SHORT).show();
				} else if (menfu.getEditableText().toString().trim().length() <= 0) {
					Toast.makeText(AddShopActivity.this, getString(R.string.EnterWidth), Toast.LENGTH_SHORT).show();
				} else if (bianhao.getEditableText().toString().trim().length() <= 0) {
					Toast.makeText(AddShopActivity.this, getString(R.string.EnterNumber), Toast.LENGTH_SHORT).show();
				} else if (danwei.getEditableText().toString().trim().length() <= 0) {
					Toast.makeText(AddShopActivity.this, getString(R.string.EnterUnit), Toast.LENGTH_SHORT).show();
				} else if (danjia.getEditableText().toString().trim().length() <= 0) {
					Toast.makeText(AddShopActivity.this, getString(R.string.EnterPrice), Toast.LENGTH_SHORT).show();
				} else if (tempLists_color.size() <= 0) {
					Toast.makeText(AddShopActivity.this, getString(R.string.AddColorPic), Toast.LENGTH_SHORT).show();
				} else {
					// This map is rebuilt from tempLists_color on each submit, in pick order.
					upfiles_color.clear();
					for (int i = 0; i < tempLists_color.size(); i++) {
						if (tempLists_color.get(i).getOriginalPath().equals("")) {
							Toast.makeText(AddShopActivity.this, getString(R.string.AddColorPic), Toast.LENGTH_SHORT).show();
							return;
						}
						File file = new File(tempLists_color.get(i).getOriginalPath());
						Log.v("file", file + "");
						upfiles_color.put(tempLists_color.get(i).getOriginalPath(), file);
					}

					// A lone "." (the one entry of this decimal field that is no number) counts as empty.
					if (shoufubili.getEditableText().toString().trim().replace(".", "").length() <= 0) {
						Toast.makeText(AddShopActivity.this, getString(R.string.EnterFirstPay), Toast.LENGTH_SHORT).show();
					} else if (shopfenlei.getEditableText().toString().trim().length() <= 0) {
						Toast.makeText(AddShopActivity.this, getString(R.string.Enterclassification), Toast.LENGTH_SHORT).show();
					} else {
						// The uploads use blocking HttpURLConnection calls, which Android rejects
						// on the main thread, so the chain starts on a new thread. Its results
						// come back through myHandler.
						new Thread(new Runnable() {
							@Override
							public void run() {
								uploadFile();// 上传商品描述图片
							}
						}).start();
					}

				}
			}
			break;

		}
	}

	// 新品发布
	public void savesubmit(String content, String image, String kindIds,
			String minpay, int recommendation, String remarkContent,
			String classification, String price, String composition,
			String gms, String width, String unit, String feel,
			String thickness, String productNumber, int size, int size_color, List<String> imageColor,
			List<String> colornumber) {
		// This builds the listing JSON: top-level fields plus specificationsContexts, an array of
		// size specifications. Each specification carries the fabric fields and a colorContexts
		// array of size_color entries. Token and userId come from user 1 in UserDbService. On HTTP
		// 200 with state 0 it posts MystoreShopEvent on the default EventBus and finishes;
		// otherwise it shows the server message or a network toast.
		Toast.makeText(AddShopActivity.this, "goods/submit", Toast.LENGTH_SHORT).show();

		// The listing goes to the API host from getUrl, not the image host used for uploads.
		String url = MainActivity.getUrl(aQuery) + "goods/submit"; // 新品发布
		JSONObject json = new JSONObject();
		try {
			json.put("content", content);
			json.put("images", image);
			json.put("kindId", kindIds);
			json.put("minPay", minpay);
			json.put("recommendation", recommendation);
			// recommendationDs is sent only for recommended items. It is still "" if no tag button
			// was pressed.
			if(recommendation!=0){
				json.put("recommendationDs", recommendationDs);
			}
			json.put("remarkContent", remarkContent);
			json.put("classification", classification);
			JSONArray jsonArray = new JSONArray();
			// Each iteration writes the same field values, so size only sets how many identical
			// specifications are sent. Here it is 1.
			for (int i = 0; i < size; i++) {// 一个规格
				JSONObject colorContexts = new JSONObject();
				colorContexts.put("price", price);
				colorContexts.put("scDescription","");
				colorContexts.put("composition", composition);
				colorContexts.put("gms", gms);
				colorContexts.put("width", width);
				colorContexts.put("unit", unit);
				colorContexts.put("feel", feel);
				colorContexts.put("thickness", thickness);
				colorContexts.put("productNumber", productNumber);

				// 多颜色
				JSONArray colorarray = new JSONArray();
				// The j-th colour takes its image name from imageColor and its number and stock
				// from list_choosecolor. This assumes the server returned the names in upload
				// order.
				for (int j = 0; j < size_color; j++) {
					JSONObject json_color = new JSONObject();
					Log.i("ccccccc1", imageColor.get(j));
					Log.i("dddddd1", list_choosecolor.get(j).getColorNumber());
					json_color.put("colorImage", imageColor.get(j));
					json_color.put("colorNumber", list_choosecolor.get(j).getColorNumber());
					//如果颜色库存为零给后台一个-1
					if(list_choosecolor.get(j).getColorCount().equals("0")){
						json_color.put("stock","-1");
					}else{
						json_color.put("stock", list_choosecolor.get(j).getColorCount());
					}
					
					colorarray.put(j, json_color);
				}
				colorContexts.put("colorContexts", colorarray);
				jsonArray.put(i, colorContexts);
			}
			json.put("specificationsContexts", jsonArray);
			// The title reuses the description text.
			json.put("title", content);

			json.put("token",
					UserDbService.getInstance(AddShopActivity.this)
							.loadUser(1).getToken());
			json.put("userId",
					UserDbService.getInstance(AddShopActivity.this).loadUser(1)
							.getUserId());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class,
				new AjaxCallback<JSONObject>() {

					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						Log.v("xcc", "" + status.getCode());
						Log.v("xcc", "" + object);
						// object is read only on HTTP 200. Any other status shows the network
						// toast.
						if (status.getCode() == 200) {
							try {
								int state = object.getInt("state");
								if (state == 0) {
									Toast.makeText(AddShopActivity.this,
											getString(R.string.AddGoodsSuccess), Toast.LENGTH_SHORT).show();
									// The event is posted before finish, so subscribers registered
									// elsewhere get it while this screen is closing.
									EventBus.getDefault().post(new MystoreShopEvent());
									AddShopActivity.this.finish();
								} else {
									String message = object
											.getString("message");
									Toast.makeText(AddShopActivity.this,
											message, Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(AddShopActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	/**
	 * This posts userId and token to kind/list. On state 0 each {kind, kindId} is appended to
	 * biaoqian_list without clearing, and the adapter is then notified.
	 */
	public void getproductClassify() {
		String url = MainActivity.getUrl(aQuery) + "kind/list";
		JSONObject json = new JSONObject();
		try {
			json.put("userId", UserDbService.getInstance(this).loadUser(1).getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1).getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				if (status.getCode() == 200) {
					try {
						int state = object.getInt("state");
						if (state == 0) {
							JSONArray jsonArray = object.getJSONObject("data").getJSONArray("kindes");
							for (int i = 0; i < jsonArray.length(); i++) {
								ProductClassifyEntity entity = new ProductClassifyEntity();
								JSONObject item = jsonArray.getJSONObject(i);
								entity.setKind(item.getString("kind"));
								entity.setKindId(item.getString("kindId"));
								// The first category becomes the default kindId, so a submit
								// without touching the spinner still sends an id.
								if (i == 0) {
									kindId =item.getString("kindId");
								}
								biaoqian_list.add(entity);
							}
							classifyAdapter.notifyDataSetChanged();
						} else {
							String message = object.getString("message");
							Toast.makeText(AddShopActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(AddShopActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 拍照/相册选择弹窗
	public void popupWindow() {
		// A SelectPicPopupWindow is shown at the bottom centre, anchored to add_image. Its buttons
		// go to itemsOnClick.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getLayoutInflater().inflate(R.layout.addshop_layout, null).getWindowToken(),0);
		// 实例化SelectPicPopupWindow
		picPopupWindow = new SelectPicPopupWindow(this, itemsOnClick);
		// 显示窗口
		picPopupWindow.showAtLocation(findViewById(R.id.add_image), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	/**
	 * Message 0 comes from uploadImageRunnable after each attempt. On state 0, data.commonImage
	 * goes into imageurl; any other state clears it. A parse error leaves imageurl unchanged.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					JSONObject jsonObject = new JSONObject(resultStr);
					Log.v("log", "+++返回数据示例，根据需求和后台数据灵活处理++++" + jsonObject);
					int state = jsonObject.getInt("state");
					if (state == 0) {
						JSONObject dataObj = jsonObject.getJSONObject("data");
						imageurl = dataObj.getString("commonImage");
					} else {
						imageurl = "";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			// Returning false lets the Handler run its own handleMessage after this callback.
			return false;
		}
	});

	/**
	 * uploadImageRunnable 上传图片Runnable
	 */
	Runnable uploadImageRunnable = new Runnable() {
		// This runs on a worker thread started by onPhotoCropped. It sends temp_file as one
		// multipart part through NetUtil with a fixed boundary and a 5 second connect timeout. The
		// reply body is read only for status 200.
		@Override
		public void run() {
			if (TextUtils.isEmpty(uploadUrl)) {
				Toast.makeText(AddShopActivity.this, "还没有设置上传服务器的路径！", Toast.LENGTH_SHORT).show();
				return;
			}
			Map<String, String> textParams = new HashMap<String, String>();
			Map<String, File> fileparams = new HashMap<String, File>();
			try {
				URL url = new URL(uploadUrl);
				// HashMap order does not matter here because there is only one part.
				fileparams.put("file", temp_file);

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5 * 1000); // 超时
				conn.setDoOutput(true); // 容许输出流
				conn.setRequestMethod("POST"); // 请求方式post
				conn.setUseCaches(false); // 不使用缓存
				conn.setRequestProperty("Charset", "UTF-8"); // 设置编码
				conn.setRequestProperty("ser-Agent", "Fiddler");
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=--my_boundary--");
				OutputStream os = conn.getOutputStream();
				DataOutputStream ds = new DataOutputStream(os);
				NetUtil.writeStringParams(textParams, ds);
				NetUtil.writeFileParams(fileparams, ds);
				NetUtil.paramsEnd(ds);
				os.close();
				// 对端的响应码
				int code = conn.getResponseCode();

				Log.v("xcc", "_________^&*(&^^&*____" + code);
				if (code == 200) { // 正常响应
					InputStream is = conn.getInputStream(); // 从服务器获得一个输入流
					resultStr = NetUtil.readString(is);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Message 0 is sent even after an exception or a non-200 reply, so handler parses
			// whatever resultStr holds.
			handler.sendEmptyMessage(0);
		}
	};

	/**
	 * 拍照/相册选择弹窗中按钮的点击回调
	 */
	{
		// Both choices dismiss the popup first. The camera writes to mCropParams.uri under
		// REQUEST_CAMERA, and the gallery clears any cached crop file at that uri before starting
		// the crop under REQUEST_CROP.
		itemsOnClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				picPopupWindow.dismiss();
				switch (v.getId()) {
				case R.id.btn_take_photo:
					Intent takeIntent = CropHelper.buildCaptureIntent(mCropParams.uri);
					startActivityForResult(takeIntent, REQUEST_CAMERA);
					break;
				case R.id.btn_pick_photo:
					CropHelper.clearCachedCropFile(mCropParams.uri);
					Intent pickIntent = CropHelper.buildCropFromGalleryIntent(mCropParams);
					startActivityForResult(pickIntent, REQUEST_CROP);
					break;
				}

			}
		};

	}

	/**
	 * The same instance is returned each time, so the capture, crop and decode steps share one
	 * uri.
	 */
	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	/**
	 * The uri argument is not used; the image is read from mCropParams.uri. The URI is turned into
	 * a File for the upload, which java.io.File accepts only for file: URIs. The image is shown on
	 * add_image and the upload thread is started.
	 */
	@Override
	public void onPhotoCropped(Uri uri) {
		bitmap = CropHelper.decodeUriAsBitmap(this, mCropParams.uri);
		try {
			// 路径转换
			URI groupImagUir = new URI(mCropParams.uri.toString());
			// A URISyntaxException leaves temp_file holding its previous value.
			temp_file = new File(groupImagUir);
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
		add_image.setImageBitmap(CropHelper.decodeUriAsBitmap(this, mCropParams.uri));
		new Thread(uploadImageRunnable).start();
	}

	@Override
	public void onCropFailed(String message) {
		Toast.makeText(this, "裁剪失败！" + message, Toast.LENGTH_LONG).show();
	}

	/**
	 * This decodes the whole array. BitmapFactory returns null for undecodable bytes, and comp
	 * then skips writing.
	 */
	public static Bitmap getBitmap(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
