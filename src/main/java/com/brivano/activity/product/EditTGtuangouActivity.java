/*
 * Edits an existing group-buy listing passed in the launching Intent. Fields, spinners and two
 * picture grids are filled from that entity, and pictures picked in another screen come back
 * through onActivityResult, where the main-thread handler compresses them into cache files.
 * Submitting starts a background thread that uploads product pictures with post and then color
 * pictures with postColors, and each stores the returned server names in static fields. Only when
 * both report state 0 does handler message 3 assemble the form and call savesubmit, which posts
 * group/update. The delete button posts group/delete, and both success paths post MystoreTuanEvent
 * on EventBus and finish.
 */
package com.brivano.activity.product;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.BaseActivity;
import com.brivano.adapter.BiaoQianAdapter;
import com.brivano.adapter.TuanGouImageAdapter;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.MystoreTuanEvent;
import com.brivano.entity.ProductClassifyEntity;
import com.brivano.entity.TuanGouEntity;
import com.brivano.photoselector.model.PhotoModel;
import com.brivano.photoselector.util.CommonUtils;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.DateUtil;
import com.brivano.until.GrapeGridview;
import com.brivano.view.SelectImagePopWindow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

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
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑团购商品
 *
 */
public class EditTGtuangouActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Text fields are read back as trimmed strings in handler message 3 and sent as they are,
	 * except the first-payment field, which is divided by 100.
	 */
	private EditText chengfenbili, kezhong;
	private EditText menfu;
	private EditText danwei;
	private EditText danjia;
	private EditText beizhucontent;
	private EditText bianhao;
	private EditText shoufubili;
	private EditText tuangoujia;
	private EditText cantuanrenshu;
	private TextView starttimes, endtimes;
	private TextView delete;
	private TextView summit;
	private GrapeGridview topicImg_gv;
	private TuanGouImageAdapter adapter;
	private AQuery aQuery;
	private Spinner houzhong;
	private Spinner shougan;
	private Spinner biaoqian;
	private BiaoQianAdapter classifyAdapter;
	/**
	 * Classification id sent as kindId; getproductClassify sets it from the server list and the
	 * biaoqian spinner overwrites it on each selection.
	 */
	String kindId;// 分类id
	private TuanGouEntity tuanGouEntity;
	private EditText addshop_shopmiaoshu;
	/**
	 * Static, so shared by every instance: post writes the dash-joined server names of the
	 * uploaded product pictures here, onClick empties it before each upload, and message 3 puts it
	 * in front of the kept picture names.
	 */
	static String shopImage = "";
	/**
	 * Launch extra; the value "alive" labels the submit button as an update, and any other value
	 * labels it as an add.
	 */
	private String state; // 页面传值
	private EditText shopfenlei;
	private SelectImagePopWindow popwindow;

	private List<ProductClassifyEntity> biaoqian_list = new ArrayList<ProductClassifyEntity>();
	/**
	 * Placeholder with path "addImg"; initView and each product pick put it back as the last entry
	 * of list.
	 */
	PhotoModel model = new PhotoModel(); // 添加图片实体
	/**
	 * Same placeholder role for list_choosecolor; its color number starts as an empty string, not
	 * null.
	 */
	PhotoModel model_color = new PhotoModel(); // 添加图片实体
	/**
	 * Defaults sent as feel and thickness until the user picks from the shougan or houzhong
	 * spinner.
	 */
	String feels = "超软";
	String thicknesss = "小于0.5";
	private int if_xinpin = 0;
	/**
	 * Static list to which postColors appends the returned color picture names; onClick clears it,
	 * and message 3 uses only its first entry.
	 */
	static List<String> colorImage = new ArrayList<String>();// 颜色图片
	/**
	 * Static; the color number dialog replaces its content with the typed number when the color
	 * grid holds one photo plus model_color.
	 */
	static List<String> colorbianhao = new ArrayList<String>();// 颜色编号
	private TuanGouImageAdapter adapter_choosecolor;
	private GrapeGridview colorImg_gv;
	/**
	 * Color grid data: the entity's current color picture first, or the picked photos after a new
	 * pick, with model_color last; entry 0's number is sent when a new color picture was uploaded.
	 */
	private ArrayList<PhotoModel> list_choosecolor = new ArrayList<PhotoModel>();
	/**
	 * Cache-file copies of new color pictures, in the order they appear in list_choosecolor;
	 * onClick uploads exactly these files.
	 */
	private ArrayList<PhotoModel> tempLists_color = new ArrayList<PhotoModel>();

	public static boolean if_miaoshu_image = false; // 上次有无传图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addtuangou_layout);
		setTitle(getString(R.string.addtuangoushop));
		// Read before any init call, because initView and initEdit dereference tuanGouEntity and
		// getproductClassify's callback compares against its kind id.
		tuanGouEntity = (TuanGouEntity) getIntent().getSerializableExtra(
				"tuangouEntity");
		state = getIntent().getStringExtra("state");
		aQuery = new AQuery(this);
		// Both placeholders are set up before initView appends them to the grids.
		model.setChecked(false);
		model.setOriginalPath("addImg");
		model_color.setChecked(false);
		model_color.setOriginalPath("addImg");
		model_color.setColorNumber("");
		// Starts the kind list request; its callback fills biaoqian_list, which initspinner binds
		// to the spinner adapter just after this call.
		getproductClassify();
		initspinner();
		initView();
		initEdit();
	}

	/**
	 * 初始化EditText文本
	 */
	public void initEdit() {
		addshop_shopmiaoshu = (EditText) findViewById(R.id.addshop_shopmiaoshu);
		addshop_shopmiaoshu.setText(tuanGouEntity.getContent());
		chengfenbili = (EditText) findViewById(R.id.chengfenbili);
		chengfenbili.setText(tuanGouEntity.getComposition());
		kezhong = (EditText) findViewById(R.id.kezhong);
		kezhong.setText(tuanGouEntity.getGms());
		menfu = (EditText) findViewById(R.id.menfu);
		menfu.setText(tuanGouEntity.getWidth());
		bianhao = (EditText) findViewById(R.id.bianhao);
		bianhao.setText(tuanGouEntity.getProductNumber());
		danwei = (EditText) findViewById(R.id.danwei);
		danwei.setText(tuanGouEntity.getUnit());
		danjia = (EditText) findViewById(R.id.danjia);
		danjia.setText(String.valueOf(tuanGouEntity.getOriginalPrice()));
		beizhucontent = (EditText) findViewById(R.id.beizhucontent);
		beizhucontent.setText(tuanGouEntity.getRemarkContent());
		shoufubili = (EditText) findViewById(R.id.shoufubili);
		// minPay is stored as a fraction but shown as a percentage: 0.3 becomes "30.0", and
		// message 3 divides the edited text by 100 again.
		shoufubili.setText(String.valueOf(tuanGouEntity.getMinPay() * 100.0));
		shopfenlei = (EditText) findViewById(R.id.shopfenlei);
		tuangoujia = (EditText) findViewById(R.id.tuangoujia);
		tuangoujia.setText(String.valueOf(tuanGouEntity.getCurrentPrice()));
		cantuanrenshu = (EditText) findViewById(R.id.cantuanrenshu);
		cantuanrenshu.setText(String.valueOf(tuanGouEntity.getMinProduct()));
		// Times are shown as the entity gives them; tapping either field opens the wheel picker in
		// onClick.
		starttimes = (TextView) findViewById(R.id.starttime);
		starttimes.setText(tuanGouEntity.getStartTime());
		starttimes.setOnClickListener(this);
		endtimes = (TextView) findViewById(R.id.endtime);
		endtimes.setText(tuanGouEntity.getEndTime());
		endtimes.setOnClickListener(this);
	}

	/**
	 * 动态加载spinner 适配器
	 */
	public void initspinner() {
		houzhong = (Spinner) findViewById(R.id.houzhong);
		shougan = (Spinner) findViewById(R.id.shougan);
		// Each listener indexes its string array by position, so the spinner rows must follow the
		// order of R.array.houbo and R.array.shougan.
		houzhong.setOnItemSelectedListener(new SpinnerSelectedListener());
		shougan.setOnItemSelectedListener(new SpinnerSelectedListener2());
		houzhong.setVisibility(View.VISIBLE);
		shougan.setVisibility(View.VISIBLE);
		biaoqian = (Spinner) findViewById(R.id.biaoqian);
		// The adapter holds biaoqian_list itself, so kinds added later by getproductClassify
		// appear once it is notified.
		classifyAdapter = new BiaoQianAdapter(this, biaoqian_list);
		biaoqian.setVisibility(View.VISIBLE);
		biaoqian.setAdapter(classifyAdapter);
		biaoqian.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The position indexes biaoqian_list directly, the same list the adapter shows.
				kindId = biaoqian_list.get(arg2).getKindId();
				Log.v("success", "选择的手感＝＝＝＝＝＝" + kindId);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
	}

	// 厚重Spinner 监听
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {
			String houbo[] = getResources().getStringArray(R.array.houbo);
			Log.v("success", "选择的厚重＝＝＝＝＝＝" + houbo[pos]);
			// The chosen label replaces the default and is what message 3 sends as thickness.
			thicknesss = houbo[pos];

		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	// 手感Spinner 监听
	class SpinnerSelectedListener2 implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {
			String shouganArray[] = getResources().getStringArray(R.array.shougan);
			Log.v("success", "选择的手感＝＝＝＝＝＝" + shouganArray[pos]);
			feels = shouganArray[pos];
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 成功
		if (resultCode == RESULT_OK) {
			Log.v("xcc", data.getIntExtra("maximage", 0) + "");
			if (data.getIntExtra("maximage", 0) == 4) { // 分享图片
				// The grid becomes exactly the returned photos plus the placeholder at the end.
				list.clear();
				list.addAll((ArrayList<PhotoModel>) data.getExtras()
						.getSerializable("photos"));
				list.add(model);
				// Compression is handed to myHandler; message 0 rebuilds the cache copies for the
				// new list.
				myHandler.sendEmptyMessage(0);
			} else if (data.getIntExtra("maximage", 0) == 1) { // 给颜色选图片
				// Same replacement for the color grid; message 1 makes its cache copies and may
				// ask for a color number.
				list_choosecolor.clear();
				list_choosecolor.addAll((ArrayList<PhotoModel>) data
						.getExtras().getSerializable("photos"));
				list_choosecolor.add(model_color);
				myHandler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * 压缩图片
	 * 
	 * @param image
	 * @param tempPath
	 */
	private void comp(Bitmap image, String tempPath) {
		// Encodes the bitmap as JPEG at quality 100, and again at 80 if that exceeds 1024 KB, then
		// decodes it with a sample size that brings the long side near 720 (landscape) or 1280
		// (portrait) pixels and writes it to tempPath.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		if (baos.toByteArray().length / 1024 > 1024) {// 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, 80, baos);// 这里以80%的质量压缩，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// The first decode reads only outWidth and outHeight and returns no pixels.
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 1280f;// 这里设置高度为1280f
		float ww = 720f;// 这里设置宽度为720f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// Example: a 3000x2000 picture gives be = (int)(3000 / 720) = 4, about a quarter of each
		// side; a square picture takes neither branch and keeps be = 1 whatever its size.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// A fresh stream is needed because the bounds decode consumed the first one.
		isBm = new ByteArrayInputStream(baos.toByteArray());
		bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		saveBitmapFile(bitmap, tempPath);
	}

	/**
	 * Creates the file if missing and overwrites it with the bitmap as JPEG at quality 100; I/O
	 * errors are only printed, so the caller is not told of a failed write.
	 */
	public void saveBitmapFile(Bitmap bitmap, String tempPath) {
		File file = new File(tempPath);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		BufferedOutputStream bos;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除临时图片文件
	 */
	private void free() {
		// Deletes each product cache copy and empties tempLists; message 0 calls it before
		// rebuilding the copies and onDestroy calls it at the end, so only copies of the latest
		// pick remain.
		for (int i = 0; i < tempLists.size(); i++) {
			File file = new File(tempLists.get(i).getOriginalPath());
			if (file.exists()) {
				file.delete();
			}
		}
		tempLists.clear();
	}

	/**
	 * Same cleanup for the color cache copies; message 1 and onDestroy call it.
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
	 * 初始化添加图片
	 */
	@SuppressLint("NewApi")
	private void initView() {
		// The delete label is made visible here and handled in onClick.
		delete = (TextView) findViewById(R.id.delete);
		delete.setVisibility(View.VISIBLE);
		delete.setOnClickListener(this);
		summit = (TextView) findViewById(R.id.summit);
		if (state.equals("alive")) {
			summit.setText(getString(R.string.UpdateShopInfo));
		} else {
			summit.setText(getString(R.string.addshop));
		}
		summit.setOnClickListener(this);
		String[] images;
		// Stored pictures come as one dash-joined string of server names; a string without a dash
		// becomes a one-element array, so even an empty string yields one entry.
		if (!tuanGouEntity.getImages().contains("-")) {
			images = new String[]{tuanGouEntity.getImages()};
		} else {
			images = tuanGouEntity.getImages().split("-");
		}
		for (int i = 0; i < images.length; i++) {
			PhotoModel photo = new PhotoModel();
			photo.setChecked(true);
			// Server pictures get the base from MainActivity.getImg, so unless that base contains
			// "/storage/", message 0 does not recompress them.
			photo.setOriginalPath(MainActivity.getImg(aQuery) + images[i]);
			list.add(photo);
		}

		// The placeholder follows the server pictures, so it sits last in the grid.
		list.add(model);
		adapter = new TuanGouImageAdapter(this, list,
				CommonUtils.getWidthPixels(this), "4", "image");
		topicImg_gv = (GrapeGridview) findViewById(R.id.topicImg_gv);
		topicImg_gv.setAdapter(adapter);

		//颜色
		PhotoModel currentColor = new PhotoModel();
		currentColor.setChecked(true);
		currentColor.setColorNumber(tuanGouEntity.getColorNumber());
		currentColor.setOriginalPath(MainActivity.getImg(aQuery)
				+ tuanGouEntity.getColorImage());
		list_choosecolor.add(currentColor);

		list_choosecolor.add(model_color);
		adapter_choosecolor = new TuanGouImageAdapter(this, list_choosecolor,
				CommonUtils.getWidthPixels(this), "1", "color");
		colorImg_gv = (GrapeGridview) findViewById(R.id.colorImg_gv);
		colorImg_gv.setAdapter(adapter_choosecolor);
	}

	/**
	 * Product grid data, shared with adapter; messages 0 and 3 scan it.
	 */
	private ArrayList<PhotoModel> list = new ArrayList<PhotoModel>();
	/**
	 * Cache copies of new product pictures, in the order the pictures appear in list; onClick
	 * uploads exactly these files.
	 */
	private ArrayList<PhotoModel> tempLists = new ArrayList<PhotoModel>();
	/**
	 * Cache directory of the application context, with a trailing slash; compressed copies are
	 * written here as the current milliseconds plus ".jpg".
	 */
	private String temp_path = com.brivano.application.MyApplication.getSugarContext().getCacheDir() + "/";
	/**
	 * Created without a Looper while the activity is constructed, so it handles messages on the
	 * main thread; the upload thread sends message 3 through it so savesubmit and the dialogs
	 * touch views on that thread.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 分享图片长传
				// Old copies are deleted first so tempLists restarts empty and xx counts only the
				// copies made in this pass.
				free();
				adapter.setList(list);
				for (int i = 0, xx = 0; i < list.size(); i++) {
					// Only paths containing "/storage/" are copied. Example: [server, /storage/a,
					// /storage/b, model] makes two cache files, filled at xx 0 and 1;
					// loadImageSync and comp run here on the main thread.
					if (list.get(i).getOriginalPath().contains("/storage/")) {
						PhotoModel entity = new PhotoModel();
						entity.setOriginalPath(temp_path
								+ System.currentTimeMillis() + ".jpg");
						tempLists.add(entity);
						comp(ImageLoader.getInstance().loadImageSync(
										"file://" + list.get(i).getOriginalPath()),
								tempLists.get(xx++).getOriginalPath());
					}
				}
				break;
			case 1:
				free_color();
				adapter_choosecolor.setList(list_choosecolor);
				for (int i = 0, x = 0; i < list_choosecolor.size(); i++) {
					// 新图片
					if (list_choosecolor.get(i).getOriginalPath()
							.contains("/storage/")) {
						PhotoModel entity = new PhotoModel();
						entity.setOriginalPath(temp_path
								+ System.currentTimeMillis() + ".jpg");
						tempLists_color.add(entity);
						comp(ImageLoader.getInstance().loadImageSync(
										"file://" + list_choosecolor.get(i).getOriginalPath()),
								tempLists_color.get(x++).getOriginalPath());
					} else if (list_choosecolor.get(i).getOriginalPath()
							.contains("color/")) {
						PhotoModel entity = new PhotoModel();
						entity.setOriginalPath(temp_path
								+ System.currentTimeMillis() + ".jpg");
						tempLists_color.add(entity);
						comp(getBitmap(list_choosecolor.get(i).getSetPic()),
								tempLists_color.get(x++).getOriginalPath());
					}
				}
				//判断上次是否填写了颜色编号
				if (list_choosecolor.get(0).getColorNumber() == null) {
					final Dialog tishi_dialog = new Dialog(EditTGtuangouActivity.this, R.style.add_dialog);
					tishi_dialog.setContentView(R.layout.my_color_dialog);
					TextView tishi_title = (TextView) tishi_dialog.findViewById(R.id.my_tishi_dialog_title);
					tishi_title.setText(getString(R.string.pleaseentercolor));
					TextView tishi_queding = (TextView) tishi_dialog.findViewById(R.id.my_tishi_dialog_queding);
					final EditText yi = (EditText) tishi_dialog.findViewById(R.id.yi);
					yi.setVisibility(View.VISIBLE);
					tishi_queding.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The typed number is kept only when the grid holds one photo plus
							// model_color; otherwise the dialog just closes.
							if (list_choosecolor.size() == 2) {
								colorbianhao.clear();
								colorbianhao.add(yi.getEditableText().toString().trim());
								list_choosecolor.get(0).setColorNumber(yi.getEditableText().toString().trim());
								adapter_choosecolor.notifyDataSetChanged();
							}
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

				break;

			case 3: // 提交数据
				// Runs on the main thread after both uploads returned state 0, so shopImage and
				// colorImage hold this save's server names.
				String content = addshop_shopmiaoshu.getEditableText()
						.toString().trim();
				// 商品图片的判断
				String image = "";
				String images = "";
				//统计有无添加图片
				for (int i = 0; i < list.size(); i++) {
					// 更新上传成功的图片改了名字
					if (list.get(i).getOriginalPath().contains("MallImage")) {
						String serverName = list.get(i).getOriginalPath()
								.split("/MallImage/")[1];
						images += "-" + serverName;
					}

				}
				// New uploads come first: shopImage "n.jpg" with images "-p.jpg" gives
				// "n.jpg-p.jpg"; with no kept pictures image is shopImage alone, and with neither
				// it stays empty.
				if (!shopImage.equals("")) {
					if (!images.equals("")) {
						image = shopImage + "-" + images.substring(1);
					} else {
						image = shopImage;
					}
				} else if (!images.equals("")) {
					image = images.substring(1);
				}
				// 首付占比
				String minpay = String.valueOf(
						Double.valueOf(
								shoufubili.getEditableText().toString().trim())
								/ 100);
				// 备注内容
				String remarkContent = beizhucontent.getEditableText()
						.toString().trim();
				// 单价
				String price = danjia.getEditableText().toString().trim();
				// 成分占比
				String composition = chengfenbili.getEditableText().toString()
						.trim();
				// 克重
				String gms = kezhong.getEditableText().toString().trim();
				// 门幅
				String width = menfu.getEditableText().toString().trim();
				// 单位
				String unit = danwei.getEditableText().toString().trim();
				// 手感
				String feel = feels;
				// 厚薄
				String thickness = thicknesss;
				// 商品编号
				String productNumber = bianhao.getEditableText().toString()
						.trim();
				// 团购价格
				String currentPrice = tuangoujia.getEditableText().toString()
						.trim();
				// 起团人数
				String minProduct = cantuanrenshu.getEditableText().toString()
						.trim();
				// Both times are read as shown; savesubmit passes them through DateUtil.RealTime.
				String startime = starttimes.getText().toString().trim();
				String endTime = endtimes.getText().toString().trim();

				// minpay is the field divided by 100, so "30" gives 0.3; a field above 100 gives
				// more than 1, which only shows the range dialog and saves nothing. With an empty
				// description neither branch below calls savesubmit, so the press ends after the
				// uploads.
				if (Double.valueOf(minpay) > 1) {
					final Dialog tishi_dialog = new Dialog(
							EditTGtuangouActivity.this, R.style.add_dialog);
					tishi_dialog.setContentView(R.layout.my_tishi_dialog);
					TextView tishi_title = (TextView) tishi_dialog
							.findViewById(R.id.my_tishi_dialog_title);
					tishi_title.setText("首付比例在0～100之间");
					TextView tishi_queding = (TextView) tishi_dialog
							.findViewById(R.id.my_tishi_dialog_queding);
					tishi_queding
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									tishi_dialog.dismiss();

								}
							});
					TextView tishi_quxiao = (TextView) tishi_dialog
							.findViewById(R.id.my_tishi_dialog_quxiao);
					tishi_quxiao
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									tishi_dialog.dismiss();

								}
							});
					tishi_dialog.show();
				} else {
					// 商品详情的判断
					if (!content.equals("")) {
						// colorImage holds only this save's upload (onClick empties it first), so an
						// entry means a new color image was picked.
						if (colorImage.size() > 0) { // 上次已经上传过了

							savesubmit(content, image, kindId, minpay,
									remarkContent, price, composition,
									gms,width,unit, feel, thickness,currentPrice,productNumber,minProduct,
									startime, endTime,
									colorImage.get(0),
									list_choosecolor.get(0)
											.getColorNumber());
						} else { // 沿用原有的颜色图片和编号
							savesubmit(content, image, kindId, minpay,
									remarkContent, price, composition,
									gms,width,unit, feel, thickness,currentPrice,productNumber,minProduct,
									startime, endTime,
									tuanGouEntity.getColorImage(),
									tuanGouEntity.getColorNumber());
						}
					}
				}
				break;
			}
			super.handleMessage(msg);

		}
	};
	/**
	 * Temp-path-to-file maps built in onClick and sent by post and postColors; each key also
	 * becomes the multipart filename.
	 */
	Map<String, File> upfiles = new HashMap<String, File>();
	Map<String, File> upfiles_color = new HashMap<String, File>();

	// 提交分享图片
	public void uploadFile() {
		// Runs on the worker thread started by onClick; the color upload starts only when the
		// product upload returns state 0, and any other state ends the chain with no message.
		try {
			Map<String, String> params = new HashMap<String, String>();
			String url = MainActivity.getImg(aQuery) + "goods/upload"	;
			int code = post(url, params, upfiles);
			if (code == 0) {
				uploadFile_color();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// A network failure sends message 2 and stops the chain before the color upload.
			myHandler.sendEmptyMessage(2);
			e.printStackTrace();
		}
	}

	// 颜色提交图片
	public void uploadFile_color() {
		try {
			Map<String, String> params = new HashMap<String, String>();
			String url = MainActivity.getImg(aQuery) + "goods/upload";
			int code = postColors(url, params, upfiles_color);
			// State 0 posts message 3 to the main thread; with no color files the request still
			// goes out, holding only the closing boundary.
			if (code == 0) {
				myHandler.sendEmptyMessage(3);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			myHandler.sendEmptyMessage(2);
			e.printStackTrace();
		}
	}

	/**
	 * 上传商品图片，成功后把返回的图片名存入shopImage
	 *
	 * @param actionUrl
	 * @param params
	 * @param files
	 * @return 服务器返回的state
	 * @throws IOException
	 */
	public static int post(String actionUrl, Map<String, String> params,
			Map<String, File> files) throws IOException {
		// A random UUID boundary separates the parts; each file goes as a part named "file" whose
		// filename is the map key, followed by CRLF, and the body ends with --boundary--.
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--", LINEND = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String CHARSET = "UTF-8";
		URL url = new URL(actionUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Only reading is limited to 5 seconds; no connect timeout is set here.
		conn.setReadTimeout(5000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("connection", "keep-alive");
		conn.setRequestProperty("Charsert", "UTF-8");
		conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
				+ ";boundary=" + BOUNDARY);
		DataOutputStream outStream = new DataOutputStream(
				conn.getOutputStream());
		// 发送文件数据
		if (files != null)
			for (Map.Entry<String, File> file : files.entrySet()) {
				StringBuilder sb1 = new StringBuilder();
				sb1.append(PREFIX);
				sb1.append(BOUNDARY);
				sb1.append(LINEND);
				sb1.append("Content-Disposition: form-data; name=\"file\";filename=\""
						+ file.getKey() + "\"" + LINEND);
				sb1.append("Content-Type: multipart/form-data; charset="
						+ CHARSET + LINEND);
				sb1.append(LINEND);
				// Header bytes use the platform default charset through getBytes().
				outStream.write(sb1.toString().getBytes());
				InputStream is = new FileInputStream(file.getValue());
				byte[] buffer = new byte[1024];
				int len = 0;
				// File bytes are streamed in 1024-byte chunks.
				while ((len = is.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				is.close();
				outStream.write(LINEND.getBytes());
			}
		// 请求结束标志
		byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
		outStream.write(end_data);
		outStream.flush();
		// 得到响应码
		int res = 0;
		// getInputStream throws IOException on an HTTP error status, which uploadFile turns into
		// message 2.
		InputStream in = conn.getInputStream();
		InputStreamReader isReader = new InputStreamReader(in);
		BufferedReader bufReader = new BufferedReader(isReader);
		String line = null;
		String data = "";
		// Lines are joined without separators and parsed as one JSON object, whose "state" is the
		// return value.
		while ((line = bufReader.readLine()) != null) {
			data += line;
		}
		try {
			JSONObject jsonObject = new JSONObject(data);
			res = jsonObject.getInt("state");
			if (res == 0) {
				Log.v("jsonObject", jsonObject + "");
				JSONArray jsonArray = jsonObject.getJSONObject("data")
						.getJSONArray("goodsImages");
				String names = "";
				for (int i = 0; i < jsonArray.length(); i++) {
					// Example: goodsImages ["x.jpg","y.jpg"] builds "-x.jpg-y.jpg", which is
					// stored without the leading dash as "x.jpg-y.jpg".
					names += "-" + jsonArray.get(i).toString();
				}
				if (names.length() > 0) {
					// shopImage starts empty for each save (onClick), so an empty list leaves it empty.
					shopImage = names.substring(1);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		/** 关闭数据流 **/
		outStream.close();

		conn.disconnect();
		return res;
	}

	/**
	 * 上传颜色图片，成功后把返回的图片名加入colorImage
	 *
	 * @param actionUrl
	 * @param params
	 * @param files
	 * @return 服务器返回的state
	 * @throws IOException
	 */
	public static int postColors(String actionUrl, Map<String, String> params,
			Map<String, File> files) throws IOException {
		// Builds the same multipart request as post; only the handling of a state-0 reply differs.
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--", LINEND = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String CHARSET = "UTF-8";
		URL url = new URL(actionUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(5000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("connection", "keep-alive");
		conn.setRequestProperty("Charsert", "UTF-8");
		conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
				+ ";boundary=" + BOUNDARY);
		DataOutputStream outStream = new DataOutputStream(
				conn.getOutputStream());
		// 发送文件数据
		if (files != null)
			for (Map.Entry<String, File> file : files.entrySet()) {
				StringBuilder sb1 = new StringBuilder();
				sb1.append(PREFIX);
				sb1.append(BOUNDARY);
				sb1.append(LINEND);
				sb1.append("Content-Disposition: form-data; name=\"file\";filename=\""
						+ file.getKey() + "\"" + LINEND);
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
		// 请求结束标志
		byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
		outStream.write(end_data);
		outStream.flush();
		// 得到响应码
		int res = 0;
		InputStream in = conn.getInputStream();
		InputStreamReader isReader = new InputStreamReader(in);
		BufferedReader bufReader = new BufferedReader(isReader);
		String line = null;
		String data = "";
		while ((line = bufReader.readLine()) != null) {
			data += line;
		}
		try {
			JSONObject jsonObject = new JSONObject(data);
			res = jsonObject.getInt("state");
			if (res == 0) {
				Log.v("jsonObject", jsonObject + "");
				JSONArray jsonArray = jsonObject.getJSONObject("data")
						.getJSONArray("goodsImages");

				Log.v("jsonObject.size", jsonArray.length() + "");
				// Names are appended in reply order; message 3 sends only the first.
				for (int i = 0; i < jsonArray.length(); i++) {
					String image = jsonArray.get(i).toString();
					// onClick empties the list for each save, so it holds this save's names only.
					colorImage.add(image);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		/** 关闭数据流 **/
		outStream.close();

		conn.disconnect();
		return res;
	}

	@Override
	protected void onDestroy() {
		// Cache copies are removed when the screen is destroyed, whether or not they were
		// uploaded.
		free();
		free_color();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.summit:
			// The field takes digits and one point: empty or a lone "." is no number.
			if (shoufubili.getEditableText().toString().trim().replace(".", "").length() <= 0) {
				Toast.makeText(this, getString(R.string.EnterFirstPay), Toast.LENGTH_SHORT).show();
				break;
			}
			// The same temp files become both keys and values. The maps start empty for each save,
			// so files of an earlier pick, deleted by a new one, are not sent again.
			upfiles.clear();
			upfiles_color.clear();
			// Every cache copy of the current picks is sent; kept server pictures are not uploaded
			// again, since message 3 reuses their names.
			for (int i = 0; i < tempLists.size(); i++) {
				File file = new File(tempLists.get(i).getOriginalPath());
				Log.v("file", file + "");
				upfiles.put(tempLists.get(i).getOriginalPath(), file);
			}

			for (int i = 0; i < tempLists_color.size(); i++) {
				File file = new File(tempLists_color.get(i).getOriginalPath());
				Log.v("file", file + "");
				upfiles_color.put(tempLists_color.get(i).getOriginalPath(),
						file);
			}
			// post and postColors use blocking HttpURLConnection, which must not run on the main
			// thread. The static upload results start empty for each save, so it sends only this
			// group buy's pictures.
			shopImage = "";
			colorImage.clear();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 提交上传图片的方法
					uploadFile();
				}
			}).start();
			break;
		//删除商品
		case R.id.delete:
			// Deletes the whole group buy by its groupPurchaseId without asking for confirmation.
			delete( tuanGouEntity.getGroupPurchaseId());
			break;
		case R.id.starttime:
			// The picker opens at the current time, not at the time in the field; confirming
			// stores the picker's text with ":00" appended.
			Calendar calendar = Calendar.getInstance();
			LayoutInflater inflater = LayoutInflater.from(this);
			final View timepickerview = inflater.inflate(
					R.layout.timepicker, null);
			ScreenInfo screenInfo = new ScreenInfo(this);
			final WheelMain wheelMain = new WheelMain(timepickerview, true);
			wheelMain.screenheight = screenInfo.getHeight();
			int year1 = calendar.get(Calendar.YEAR);
			int month1 = calendar.get(Calendar.MONTH);
			int day1 = calendar.get(Calendar.DAY_OF_MONTH);
			int hour1 = calendar.get(Calendar.HOUR_OF_DAY);
			int min1 = calendar.get(Calendar.MINUTE);
			wheelMain.initDateTimePicker(year1, month1, day1, hour1, min1);
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.choosetime))
					.setView(timepickerview)
					.setPositiveButton(getString(R.string.sure),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									starttimes
											.setText(wheelMain.getTime()
													+ ":00");
								}
							})
					.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
			break;
		case R.id.endtime:
			// Same picker flow, writing to the end time field.
			Calendar calendars = Calendar.getInstance();
			LayoutInflater inflaters = LayoutInflater
					.from(this);
			final View timepickerviews = inflaters.inflate(
					R.layout.timepicker, null);
			ScreenInfo screenInfos = new ScreenInfo(this);
			final WheelMain wheelMains = new WheelMain(timepickerviews, true);
			wheelMains.screenheight = screenInfos.getHeight();
			int years = calendars.get(Calendar.YEAR);
			int months = calendars.get(Calendar.MONTH);
			int days = calendars.get(Calendar.DAY_OF_MONTH);
			int hours = calendars.get(Calendar.HOUR_OF_DAY);
			int mins = calendars.get(Calendar.MINUTE);
			wheelMains.initDateTimePicker(years, months, days, hours, mins);
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.choosetime))
					.setView(timepickerviews)
					.setPositiveButton(getString(R.string.sure),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									endtimes.setText(wheelMains
											.getTime() + ":00");
								}
							}).setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
			break;

		default:
			break;
		}

	}

	/**
	 * 团购商品更新提交
	 */
	public void savesubmit(String content, String image, String kindId,
			String minpay,  String remarkContent,
			String price, String composition, String gms, String width,String unit, String feel,
			String thickness, String currentPrice, String productNumber, String minProduct,
			String startTime,
			String endTime, String yaseimage, String colorNumber) {
		// Sends each form value as a string in one JSON body, with the user id and token of the
		// locally stored user 1; scDescription is always sent empty.
		String url = MainActivity.getUrl(aQuery) + "group/update";
		JSONObject json = new JSONObject();
		try {
			json.put("groupPurchaseId", tuanGouEntity.getGroupPurchaseId());
			Log.v("xcc", "tuanGouEntity.getGroupPurchaseId()   " + tuanGouEntity.getGroupPurchaseId());
			// The description goes out twice, as title and as content.
			json.put("title", content);
			Log.v("xcc", "title  " + content);
			json.put(
					"token",
					UserDbService.getInstance(this).loadUser(1L)
							.getToken());
			json.put(
					"userId",
					UserDbService.getInstance(this).loadUser(1L)
							.getUserId());
			json.put("content", content);
			Log.v("xcc", "content" + content);
			json.put("images", image);
			Log.v("xcc", "image  " + image);
			json.put("scDescription", "");
			json.put("originalPrice", price);
			Log.v("xcc", "price" + price);
			json.put("currentPrice", currentPrice);
			Log.v("xcc", "currentPrice" + currentPrice);
			json.put("composition", composition);
			Log.v("xcc", "composition  " + composition);
			json.put("gms", gms);
			Log.v("xcc", "gms   " + gms);
			json.put("width", width);
			Log.v("xcc", "width  " + width);
			json.put("unit", unit);
			Log.v("xcc", "width  " + width);
			json.put("feel", feel);
			Log.v("xcc", "feel  " + feel);
			json.put("thickness", thickness);
			Log.v("xcc", "thickness " + thickness);
			json.put("productNumber", productNumber);
			Log.v("xcc", "productNumber " + productNumber);
			json.put("minProduct", minProduct);
			Log.v("xcc", "minProduct " + minProduct);
			// Both times pass through DateUtil.RealTime before sending; the log line adds ":00"
			// only to its own text.
			json.put("startTime", DateUtil.RealTime(startTime));
			Log.v("xcc", "startTime  " + startTime + ":00");
			json.put("endTime", DateUtil.RealTime(endTime));
			Log.v("xcc", "endTime  " + endTime);
			json.put("minPay", minpay);
			Log.v("xcc", "minpay  " + minpay);
			json.put("colorImage", yaseimage);
			Log.v("xcc", "yaseimage  " + yaseimage);
			json.put("colorNumber", colorNumber);
			Log.v("xcc", "colorNumber  " + colorNumber);
			json.put("kindId", kindId);
			Log.v("xcc", "kindId" + kindId);
			json.put("remarkContent", remarkContent);
			Log.v("xcc", "remarkContent" + remarkContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				Log.v("xcc", status.getCode() + "");
				Log.v("xcc", object + "");
				// Success needs HTTP 200 and state 0; MystoreTuanEvent notifies EventBus
				// subscribers before the screen finishes, and any other state shows the server's
				// message.
				if (status.getCode() == 200) {
					try {
						int state = object.getInt("state");
						if (state == 0) {
							Toast.makeText(EditTGtuangouActivity.this,
									"团购商品上传成功", Toast.LENGTH_SHORT).show();
							EventBus.getDefault().post(new MystoreTuanEvent());
							finish();
						} else {
							String message = object.getString("message");
							Toast.makeText(EditTGtuangouActivity.this, message,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(EditTGtuangouActivity.this,
							getString(R.string.checkNetwork), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * 服饰材料分类
	 */
	public void getproductClassify() {
		// The request is asynchronous; its callback uses biaoqian and classifyAdapter, which
		// initspinner creates later in onCreate.
		String url = MainActivity.getUrl(aQuery) + "kind/list";
		JSONObject json = new JSONObject();
		try {
			json.put(
					"userId",
					UserDbService.getInstance(this).loadUser(1L)
							.getUserId());
			json.put(
					"token",
					UserDbService.getInstance(this).loadUser(1L)
							.getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				if (status.getCode() == 200) {
					try {
						int state = object.getInt("state");
						if (state == 0) {
							JSONArray jsonArray = object.getJSONObject("data")
									.getJSONArray("kindes");
							for (int i = 0; i < jsonArray.length(); i++) {
								ProductClassifyEntity entity = new ProductClassifyEntity();
								JSONObject item = jsonArray.getJSONObject(i);
								entity.setKind(item.getString("kind"));
								entity.setKindId(item.getString("kindId"));
								// kindId defaults to the first kind and is replaced by the
								// entity's kind when found: kinds [k1, k2, k3] with the entity in
								// k2 leave kindId k2 and the spinner at position 1.
								if (i == 0) { // 默认第一项的标签
									kindId = item.getString("kindId");
								}
								// The group buy's own kind is selected instead, so an edit keeps it.
								if (item.getString("kindId").equals(tuanGouEntity.getKindId())) {
									kindId = item.getString("kindId");
									biaoqian.setSelection(i);
								}
								biaoqian_list.add(entity);
							}
							// The adapter shares biaoqian_list, so this notification shows the new
							// kinds.
							classifyAdapter.notifyDataSetChanged();

						} else {
							String message = object.getString("message");
							Toast.makeText(EditTGtuangouActivity.this, message,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(EditTGtuangouActivity.this,
							getString(R.string.checkNetwork), Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
	}


	/**
	 * 删除商品
	 * @param goodsId
	 */
	private void delete(String goodsId) {
		// Posts the id with the stored user's id and token; state 0 shows a toast, posts
		// MystoreTuanEvent and finishes, otherwise the server message or a network toast appears.
		String url = MainActivity.getUrl(aQuery) + "group/delete";
		JSONObject json = new JSONObject();
		try {
			json.put("userId",
					UserDbService.getInstance(this).loadUser(1L).getUserId());
			json.put("token",
					UserDbService.getInstance(this).loadUser(1L).getToken());
			json.put("groupPurchaseId", goodsId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				if (status.getCode() == 200) {
					try {
						int state = object.getInt("state");
						if (state == 0) {
							Toast.makeText(EditTGtuangouActivity.this,
									getString(R.string.deletesuccess), Toast.LENGTH_SHORT)
									.show();
							EventBus.getDefault().post(new MystoreTuanEvent());
							finish();
						}else {
                            String message=object.getString("message");
                            Toast.makeText(EditTGtuangouActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(EditTGtuangouActivity.this,
							getString(R.string.checkNetwork), Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
	}


	/**
	 * 将byte[]转成bitmap
	 *
	 * @param data
	 * @return
	 */
	public static Bitmap getBitmap(byte[] data) {
		// Decodes the whole array in one call; a null array fails at data.length.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

}
