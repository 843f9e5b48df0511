/*
 * Lets a shop owner fill in a group-buy product form with product images, colour images and a
 * category, then submits it in three stages. Photos picked in a selector come back through
 * onActivityResult into list or list_choosecolor. myHandler then re-encodes each one into a cache
 * file listed in tempLists or tempLists_color. On submit, onClick validates the fields and maps
 * those cache files into upfiles and upfiles_color, then starts a worker thread. That thread runs
 * uploadFile, which calls post and then uploadFile_color and postColors; message 3 then has
 * myHandler build the form JSON for savesubmit. The static shopImage and colorImage carry the
 * returned image names from the static upload methods to that last step, while a separate crop
 * flow uploads one cropped photo and keeps the returned name in imageurl.
 */
package com.brivano.activity.manager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.adapter.BiaoQianAdapter;
import com.brivano.adapter.TopicsImgAdapter;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.MystoreTuanEvent;
import com.brivano.entity.ProductClassifyEntity;
import com.brivano.photoselector.model.PhotoModel;
import com.brivano.photoselector.util.CommonUtils;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.BasePhotoCropActivity;
import com.brivano.until.CropHelper;
import com.brivano.until.CropParams;
import com.brivano.until.GrapeGridview;
import com.brivano.until.NetUtil;
import com.brivano.view.SelectPicPopupWindow;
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
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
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
 * 添加团购
 */
@SuppressLint("HandlerLeak")
public class AddTuangouActivity extends BasePhotoCropActivity implements
		View.OnClickListener {
	public static boolean if_miaoshu_image;
	private EditText danjia, danwei, chengfenbili, kezhong, menfu, bianhao;
	private TextView summit;
	private ImageView add_image;
	private EditText addshop_shopmiaoshu, beizhucontent, tuangoujia,
			cantuanrenshu;
	private Bitmap bitmap;

	/**
	 * Written by post as the returned product image names joined with "-"; it is static because
	 * post is static. myHandler case 3 reads it as the images value.
	 */
	static String shopImage = "";
	/**
	 * Replaced as a whole by postColors on each successful colour upload; only its first entry
	 * reaches savesubmit.
	 */
	static List<String> colorImage = new ArrayList<String>();// 颜色图片集合
	/**
	 * Filled only by the colour-number dialog, and only when exactly one colour photo was picked.
	 */
	static List<String> colorbianhao = new ArrayList<String>();// 颜色编号集合
	private GrapeGridview topicImg_gv;
	private TopicsImgAdapter adapter;

	private GrapeGridview colorImg_gv;
	private TopicsImgAdapter adapter_choosecolor;

	private ActionBar actionBar;
	private AQuery aQuery;
	private Spinner biaoqian, houzhong, shougan;
	private EditText shopfenlei, shoufubili;
	private TextView endtimes, starttimes;
	private BiaoQianAdapter classifyAdapter;

	Calendar calendar;
	private List<ProductClassifyEntity> biaoqian_list = new ArrayList<ProductClassifyEntity>();

	/**
	 * Placeholder tile with path "addImg" that is always kept as the last entry of list. Loops
	 * over list stop at size() - 1 to skip it.
	 */
	PhotoModel model = new PhotoModel();
	/**
	 * Same kind of placeholder for list_choosecolor. Its colour number is "", not null, so the
	 * placeholder alone never opens the colour-number dialog in myHandler case 1.
	 */
	PhotoModel model_color = new PhotoModel();
	/**
	 * Defaults sent when the spinner listeners have not reported a choice;
	 * SpinnerSelectedListener2 and SpinnerSelectedListener overwrite feels and thicknesss.
	 */
	String feels = "超软";
	String thicknesss = "小于0.5";
	/**
	 * Set to the first category's kindId when the category list loads, and changed by the biaoqian
	 * spinner afterwards.
	 */
	String kindId;
	private int statusBarHeight;
	/**
	 * Target of the single cropped-photo upload in uploadImageRunnable, which gives up when it is
	 * empty.
	 */
	private String uploadUrl;
	private int if_xinpin = 0;

	/**
	 * The placeholder models are configured before initView adds them to the lists.
	 * getproductClassify only starts an asynchronous AQuery request, so its callback runs after
	 * initspinner has created classifyAdapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addtuangou_layout);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.back);
		actionBar.setBackgroundDrawable(getBaseContext().getResources()
				.getDrawable(R.drawable.BackBar));
		setTitle(getString(R.string.addtuangoushop));
		aQuery = new AQuery(this);
		model.setChecked(false);
		model.setOriginalPath("addImg");
		model_color.setChecked(false);
		model_color.setOriginalPath("addImg");
		model_color.setColorNumber("");
		calendar = Calendar.getInstance();
		uploadUrl = MainActivity.getImg(aQuery) + "common/upload";
		getproductClassify();
		initspinner();
		initView();
		initEdit();
	}

	/**
	 * Looks up the form's input views. Start and end time are TextViews that open date pickers
	 * through onClick rather than taking typed text.
	 */
	public void initEdit() {
		add_image = (ImageView) findViewById(R.id.add_image);
		add_image.setOnClickListener(this);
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
		tuangoujia = (EditText) findViewById(R.id.tuangoujia);
		cantuanrenshu = (EditText) findViewById(R.id.cantuanrenshu);
		starttimes = (TextView) findViewById(R.id.starttime);
		starttimes.setOnClickListener(this);
		endtimes = (TextView) findViewById(R.id.endtime);
		endtimes.setOnClickListener(this);
	}

	// 选择好后，厚重，手感的选择
	public void initspinner() {
		// Each spinner's listener copies the string at the selected position from the matching
		// array resource. The spinner entries must be in the same order as R.array.houbo and
		// R.array.shougan.
		houzhong = (Spinner) findViewById(R.id.houzhong);
		shougan = (Spinner) findViewById(R.id.shougan);
		houzhong.setOnItemSelectedListener(new SpinnerSelectedListener());
		shougan.setOnItemSelectedListener(new SpinnerSelectedListener2());
		houzhong.setVisibility(View.VISIBLE);
		shougan.setVisibility(View.VISIBLE);

		biaoqian = (Spinner) findViewById(R.id.biaoqian);
		// biaoqian_list starts empty here; getproductClassify appends to it later and then calls
		// notifyDataSetChanged.
		classifyAdapter = new BiaoQianAdapter(this, biaoqian_list);
		biaoqian.setVisibility(View.VISIBLE);
		biaoqian.setAdapter(classifyAdapter);
		biaoqian.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The position indexes biaoqian_list directly, so the adapter must show the
				// entries in list order.
				kindId = biaoqian_list.get(arg2).getKindId();
				Log.v("success", "选择的手感＝＝＝＝＝＝" + kindId);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * The "maximage" extra tells the two pickers apart: 4 for product photos and 1 for colour
	 * photos. Any other value, or a missing extra (read as 0), is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (data != null) {
				Log.v("xcc", data.getIntExtra("maximage", 0) + "");
				if (data.getIntExtra("maximage", 0) == 4) {
					// The list is rebuilt from scratch. The placeholder goes in first and the
					// picked photos are inserted at index 0, so the placeholder ends up last;
					// three photos give [p0, p1, p2, model], size 4.
					list.clear();
					list.add(model);
					list.addAll(0, (ArrayList<PhotoModel>) data.getExtras()
							.getSerializable("photos"));
					// Compression runs later in myHandler on the main thread, not inside this
					// callback.
					myHandler.sendEmptyMessage(0);
				} else if (data.getIntExtra("maximage", 0) == 1) {
					list_choosecolor.clear();
					list_choosecolor.add(model_color);
					list_choosecolor.addAll(0, (ArrayList<PhotoModel>) data
							.getExtras().getSerializable("photos"));
					myHandler.sendEmptyMessage(1);
				}
			}
		}

	}

	/** 压缩图片 */
	private void comp(Bitmap image, String tempPath) {
		// A null bitmap, such as from an unreadable file or a null getBitmap result, leaves no
		// file at tempPath.
		if (image == null)// 图片读不出时不压缩
			return;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// A first encode at quality 100 only measures the size. For example, 1536 KB is over the
		// 1024 KB limit, so the next step re-encodes at quality 80.
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		if (baos.toByteArray().length / 1024 > 1024) {// 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, 80, baos);// 以80%的质量重新压缩，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// With inJustDecodeBounds the decode only fills outWidth and outHeight, which the sample
		// size is computed from.
		newOpts.inJustDecodeBounds = true;
		// 此时返回bm为空
		BitmapFactory.decodeStream(isBm, null, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 1280f;// 这里设置高度为1280f
		float ww = 720f;// 这里设置宽度为720f
		int be = 1;// be=1表示不缩放
		// The sample size comes from the longer side. A 3000x2000 image gives (int)(3000 / 720) =
		// 4, and a 2000x3000 image gives (int)(3000 / 1280) = 2. A square image matches neither
		// branch and keeps be = 1.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0) {
			be = 1;
		}
		newOpts.inSampleSize = be;// 设置压缩比例
		// A fresh stream is needed because the bounds pass has already consumed isBm.
		ByteArrayInputStream isBm1 = new ByteArrayInputStream(baos.toByteArray());
		// 重新将图片解析成bitmap，返回一个较小的图片
		Bitmap bitmap1 = BitmapFactory.decodeStream(isBm1, null, newOpts);
		saveBitmapFile(bitmap1, tempPath);
	}

	/**
	 * Creates the file if needed and writes the bitmap as a quality-100 JPEG. IOExceptions are
	 * only printed, so callers get no signal that a write failed.
	 */
	public void saveBitmapFile(Bitmap bitmap, String tempPath) {
		File file = new File(tempPath);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			BufferedOutputStream bos;

			bos = new BufferedOutputStream(new FileOutputStream(file));

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every product cache file made by myHandler case 0 and empties tempLists. It runs
	 * before a new pick is compressed and in onDestroy, so no cache file outlives the list that
	 * names it.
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
	 * Colour counterpart of free, for tempLists_color.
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
	 * Each grid starts with only its placeholder tile. The adapters receive list and
	 * list_choosecolor, which onActivityResult later clears and refills.
	 */
	@SuppressLint("NewApi")
	private void initView() {
		summit = (TextView) findViewById(R.id.summit);
		summit.setOnClickListener(this);

		list.add(model);
		adapter = new TopicsImgAdapter(this, list,
				CommonUtils.getWidthPixels(this), "4", "image");
		topicImg_gv = (GrapeGridview) findViewById(R.id.topicImg_gv);
		topicImg_gv.setAdapter(adapter);

		list_choosecolor.add(model_color);
		adapter_choosecolor = new TopicsImgAdapter(this, list_choosecolor,
				CommonUtils.getWidthPixels(this), "1", "color");
		colorImg_gv = (GrapeGridview) findViewById(R.id.colorImg_gv);
		colorImg_gv.setAdapter(adapter_choosecolor);
	}

	/**
	 * Created during activity construction on the main thread, so every case runs there. Case 0
	 * handles picked product photos, 1 picked colour photos, 2 shows the network toast, and 3
	 * reads the form and submits it.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				free();
				adapter.setList(list);
				// Index i in tempLists matches index i in list, because both skip the final
				// placeholder. Each cache file is named after the current time in milliseconds.
				for (int i = 0; i < list.size() - 1; i++) {
					PhotoModel entity = new PhotoModel();
					entity.setOriginalPath(temp_path
							+ System.currentTimeMillis() + ".jpg");
					tempLists.add(entity);
					comp(
							ImageLoader.getInstance().loadImageSync(
									"file://" + list.get(i).getOriginalPath()),
							tempLists.get(i).getOriginalPath());
				}
				break;
			case 1:
				free_color();
				// 选择图片返回的集合数据
				if (list.size() > 0) {
					adapter_choosecolor.setList(list_choosecolor);
				}
				for (int i = 0; i < list_choosecolor.size() - 1; i++) {
					PhotoModel entity = new PhotoModel();
					entity.setOriginalPath(temp_path
							+ System.currentTimeMillis() + ".jpg");
					tempLists_color.add(entity);
					// Paths under "/storage/" are read from disk through ImageLoader. Any other
					// entry is decoded from the bytes returned by getSetPic.
					if (list_choosecolor.get(i).getOriginalPath()
							.contains("/storage/")) {
						comp(
								ImageLoader.getInstance()
										.loadImageSync(
												"file://"
														+ list_choosecolor
																.get(i)
																.getOriginalPath()),
								tempLists_color.get(i).getOriginalPath());
					} else {
						comp(
								getBitmap(list_choosecolor.get(i).getSetPic()),
								tempLists_color.get(i).getOriginalPath());
					}
				}
				// A null colour number on the first entry means the user has not yet typed one for
				// the picked colour photo.
				if (list_choosecolor.get(0).getColorNumber() == null) {
					final Dialog tishi_dialog = new Dialog(
							AddTuangouActivity.this, R.style.add_dialog);
					tishi_dialog.setContentView(R.layout.my_color_dialog);
					TextView tishi_title = (TextView) tishi_dialog
							.findViewById(R.id.my_tishi_dialog_title);
					tishi_title
							.setText(getString(R.string.pleaseentercolor));
					TextView tishi_queding = (TextView) tishi_dialog
							.findViewById(R.id.my_tishi_dialog_queding);
					final EditText yi = (EditText) tishi_dialog
							.findViewById(R.id.yi);
					yi.setVisibility(View.VISIBLE);

					tishi_queding
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// Size 2 means exactly one picked colour photo plus the
									// placeholder. Only then is the typed number kept; otherwise
									// the dialog just closes.
									if (list_choosecolor.size() == 2) {
										colorbianhao.clear();
										colorbianhao.add(yi.getEditableText()
												.toString().trim());
										list_choosecolor.get(0).setColorNumber(
												yi.getEditableText().toString()
														.trim());
										adapter_choosecolor.notifyDataSetChanged();
									}
									tishi_dialog.dismiss();
								}
							});
					TextView tishi_quxiao = (TextView) tishi_dialog
							.findViewById(R.id.my_tishi_dialog_quxiao);
					tishi_quxiao
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									tishi_dialog.dismiss();
								}
							});
					tishi_dialog.show();
				}
				break;
			case 2:
				Toast.makeText(AddTuangouActivity.this,
						getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// Reached only after uploadFile_color got state 0, so shopImage and colorImage
				// hold this submission's image names.
				String content = addshop_shopmiaoshu.getEditableText()
						.toString().trim();// 商品描述
				String image = shopImage;
				String kindIds = kindId;// 商品种类id
				// The percentage field is turned into a fraction; "30" gives 0.3. onClick has
				// already rejected an empty field and a lone ".".
				double minPayRatio = Double.valueOf(shoufubili.getEditableText()
						.toString().trim()) / 100;
				String minpay = String.valueOf(minPayRatio);// 最低首付比例
				String remarkContent = beizhucontent.getEditableText()
						.toString().trim();// 备注
				String price = danjia.getEditableText().toString().trim();
				String composition = chengfenbili.getEditableText().toString()
						.trim();
				String gms = kezhong.getEditableText().toString().trim();
				String width = menfu.getEditableText().toString().trim();
				String unit = danwei.getEditableText().toString().trim();
				String feel = feels;
				String thickness = thicknesss;
				String productNumber = bianhao.getEditableText().toString()
						.trim();
				String currentPrice = tuangoujia.getEditableText().toString()
						.trim();
				String minProduct = cantuanrenshu.getEditableText().toString()
						.trim();
				String startime = starttimes.getText().toString().trim();
				String endTime = endtimes.getText().toString().trim();
				// Over 1 means the entry was above 100, for example "150" gives 1.5. Then only a
				// notice is shown and nothing is submitted, although both uploads have already
				// run; submitting again repeats them.
				if (minPayRatio > 1) {
					final Dialog tishi_dialog = new Dialog(
							AddTuangouActivity.this, R.style.add_dialog);
					tishi_dialog.setContentView(R.layout.my_tishi_dialog);
					TextView tishi_title = (TextView) tishi_dialog
							.findViewById(R.id.my_tishi_dialog_title);
					tishi_title.setText("首付比例在0～100之间");
					TextView tishi_queding = (TextView) tishi_dialog
							.findViewById(R.id.my_tishi_dialog_queding);
					tishi_queding
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									tishi_dialog.dismiss();
								}
							});
					TextView tishi_quxiao = (TextView) tishi_dialog
							.findViewById(R.id.my_tishi_dialog_quxiao);
					tishi_quxiao
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									tishi_dialog.dismiss();
								}
							});
					tishi_dialog.show();
				} else {
					// savesubmit is skipped for an empty description, which onClick also blocks
					// before any upload starts.
					if (!content.equals("")) {
						savesubmit(content, image, kindIds, minpay,
								remarkContent, price, composition, gms, width,
								unit, feel, thickness, currentPrice,
								productNumber, minProduct, startime, endTime,
								colorImage.get(0), "123");// 上传商家数据
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * The key is the cache file path, which post writes as each part's filename; onClick refills
	 * both maps on every submit.
	 */
	Map<String, File> upfiles = new HashMap<String, File>();
	Map<String, File> upfiles_color = new HashMap<String, File>();

	/**
	 * Runs on a worker thread started from onClick. Product images are uploaded first; the color
	 * upload starts only if that returns state 0. Any other state or an IOException posts message
	 * 2, which shows the network hint.
	 */
	public void uploadFile() {
		try {
			Map<String, String> params = new HashMap<String, String>();
			String url = MainActivity.getImg(aQuery) + "goods/upload";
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
	 * Second upload stage. On state 0 it posts message 3 so that the form views are read and the
	 * submission is built on the main thread. An UnsupportedEncodingException is only printed, so
	 * no toast appears.
	 */
	public void uploadFile_color() {
		try {
			Map<String, String> params = new HashMap<String, String>();
			String url = MainActivity.getImg(aQuery) + "goods/upload";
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
	 * 多图片上传
	 * 
	 * @throws IOException
	 */
	public static int post(String actionUrl, Map<String, String> params,
			Map<String, File> files) throws IOException {
		// A random boundary keeps the part separators from matching bytes inside the image data.
		// The body is built by hand: for each file, a "--boundary" line, a form-data header with
		// name "file" and the map key as filename, a blank line, the raw bytes and CRLF. A final
		// "--boundary--" closes it.
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		String PREFIX = "--", LINEND = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String CHARSET = "UTF-8";
		URL url = new URL(actionUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(5 * 1000); // 读取超时时间
		conn.setDoInput(true);// 允许输入
		conn.setDoOutput(true);// 允许输出
		conn.setUseCaches(false); // 不允许使用缓存
		conn.setRequestMethod("POST");
		conn.setRequestProperty("connection", "keep-alive");
		conn.setRequestProperty("Charsert", "UTF-8");
		conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
				+ ";boundary=" + BOUNDARY);

		// Opening the output stream starts the request, so all headers must be set above this
		// line.
		DataOutputStream outStream = new DataOutputStream(
				conn.getOutputStream());
		// 发送文件参数
		if (files != null) {
			for (Map.Entry<String, File> file : files.entrySet()) {
				StringBuilder sb1 = new StringBuilder();
				sb1.append(PREFIX);
				sb1.append(BOUNDARY);
				sb1.append(LINEND);
				sb1.append("Content-Disposition: form-data; name=\"file\";filename=\""
						+ file.getKey()
						+ "\""
						+ LINEND);
				sb1.append("Content-Type: multipart/form-data; charset="
						+ CHARSET + LINEND);
				sb1.append(LINEND);
				outStream.write(sb1.toString().getBytes());
				InputStream is = new FileInputStream(file.getValue());
				byte[] buffer = new byte[1024];
				int len = 0;
				// Copies the file in 1 KB chunks so the whole image is never held in memory.
				while ((len = is.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				is.close();
				outStream.write(LINEND.getBytes());
			}
		}
		// 请求结束标志
		byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
		outStream.write(end_data);

		outStream.flush();
		// 读取服务器返回的结果
		int code = 0;
		// HttpURLConnection throws an IOException here for an error status. That reaches the catch
		// in uploadFile, which posts message 2.
		InputStream in = conn.getInputStream();
		InputStreamReader isReader = new InputStreamReader(in);
		BufferedReader bufReader = new BufferedReader(isReader);
		String data = "";
		String line;
		// Lines are joined without separators, which does not change how the JSON parses.
		while ((line = bufReader.readLine()) != null) {
			data += line;
		}
		try {
			JSONObject jsonObject = new JSONObject(data);
			code = jsonObject.getInt("state");
			if (code == 0) {
				Log.v("jsonObject", jsonObject + "");
				JSONArray jsonArray = jsonObject.getJSONObject("data")
						.getJSONArray("goodsImages");
				String image = "";
				for (int i = 0; i < jsonArray.length(); i++) {
					image += "-" + jsonArray.get(i).toString();
				}
				// The names are joined with a leading "-" that substring(1) drops; ["a", "b"]
				// becomes "-a-b" and then "a-b".
				shopImage = image.substring(1);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		outStream.close();
		conn.disconnect();
		return code;
	}

	/**
	 * Sends the same multipart body as post to the same endpoint. The difference is the result:
	 * each returned goodsImages entry is stored separately in colorImage instead of joined into
	 * one string.
	 */
	public static int postColors(String actionUrl, Map<String, String> params,
			Map<String, File> files) throws IOException {
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		String PREFIX = "--", LINEND = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String CHARSET = "UTF-8";
		URL url = new URL(actionUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(5 * 1000); // 读取超时时间
		conn.setDoInput(true);// 允许输入
		conn.setDoOutput(true);// 允许输出
		conn.setUseCaches(false); // 不允许使用缓存
		conn.setRequestMethod("POST");
		conn.setRequestProperty("connection", "keep-alive");
		conn.setRequestProperty("Charsert", "UTF-8");
		conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
				+ ";boundary=" + BOUNDARY);
		DataOutputStream outStream = new DataOutputStream(
				conn.getOutputStream());
		// 发送文件参数
		if (files != null) {
			for (Map.Entry<String, File> file : files.entrySet()) {
				StringBuilder sb1 = new StringBuilder();
				sb1.append(PREFIX);
				sb1.append(BOUNDARY);
				sb1.append(LINEND);
				sb1.append("Content-Disposition: form-data; name=\"file\";filename=\""
						+ file.getKey()
						+ "\""
						+ LINEND);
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
		// 请求结束标志
		byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
		outStream.write(end_data);
		outStream.flush();
		// 读取服务器返回的结果
		int code = 0;
		InputStream in = conn.getInputStream();
		InputStreamReader isReader = new InputStreamReader(in);
		BufferedReader bufReader = new BufferedReader(isReader);
		String data = "";
		String line;
		while ((line = bufReader.readLine()) != null) {
			data += line;
		}
		try {
			JSONObject jsonObject = new JSONObject(data);
			code = jsonObject.getInt("state");
			if (code == 0) {
				Log.v("jsonObject", jsonObject + "");
				JSONArray jsonArray = jsonObject.getJSONObject("data")
						.getJSONArray("goodsImages");
				Log.v("jsonObject.size", jsonArray.length() + "");
				// Cleared first so names from an earlier submit do not stay ahead of this one's at
				// index 0.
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
	 * Deletes both sets of compressed cache files before the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		free();
		free_color();
		super.onDestroy();
	}

	/**
	 * The submit checks run in a fixed order and stop at the first failure with a toast. Both file
	 * maps are built along the way, but the upload starts only after the last check passes.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.add_image:
			popupWindow();
			break;
		case R.id.summit:

			if (addshop_shopmiaoshu.getEditableText().toString().trim()
					.length() <= 0) {
				Toast.makeText(this, getString(R.string.EnterContent), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// tempLists is filled only by myHandler case 0, so it is empty until product photos
			// have been picked and compressed.
			if (tempLists.size() <= 0) {
				Toast.makeText(this, getString(R.string.AddGoodsPic), Toast.LENGTH_SHORT)
						.show();
				break;
			} else {
				// Files queued by an earlier submit, maybe deleted since by a new pick, are
				// dropped first; the same holds for the color files below.
				upfiles.clear();
				for (int i = 0; i < tempLists.size(); i++) {
					if (tempLists.get(i).getOriginalPath().equals("")) {
						Toast.makeText(this, getString(R.string.AddGoodsPic),
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						File file = new File(tempLists.get(i)
								.getOriginalPath());
						Log.v("file", file + "");
						upfiles.put(tempLists.get(i).getOriginalPath(), file);
					}
				}
			}
			if (chengfenbili.getEditableText().toString().trim().length() <= 0) {
				Toast.makeText(this, getString(R.string.EnterIngredients), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (kezhong.getEditableText().toString().trim().length() <= 0) {
				Toast.makeText(this, getString(R.string.EnterWeight), Toast.LENGTH_SHORT).show();
				break;
			}
			if (menfu.getEditableText().toString().trim().length() <= 0) {
				Toast.makeText(this, getString(R.string.EnterWidth), Toast.LENGTH_SHORT).show();
				break;
			}
			if (bianhao.getEditableText().toString().trim().length() <= 0) {
				Toast.makeText(this, getString(R.string.EnterNumber), Toast.LENGTH_SHORT).show();
				break;
			}
			if (danwei.getEditableText().toString().trim().length() <= 0) {
				Toast.makeText(this, getString(R.string.EnterUnit), Toast.LENGTH_SHORT).show();
				break;
			}
			if (danjia.getEditableText().toString().trim().length() <= 0) {
				Toast.makeText(this, getString(R.string.EnterPrice), Toast.LENGTH_SHORT).show();
				break;
			}
			if (tuangoujia.getEditableText().toString().trim().length() <= 0) {
				Toast.makeText(this, getString(R.string.EnterGrouponPrice), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (tempLists_color.size() <= 0) {
				Toast.makeText(this, getString(R.string.AddColorPic), Toast.LENGTH_SHORT).show();
				break;
			} else {
				upfiles_color.clear();
				for (int i = 0; i < tempLists_color.size(); i++) {
					if (tempLists_color.get(i).getOriginalPath().equals("")) {
						Toast.makeText(this, getString(R.string.AddColorPic), Toast.LENGTH_SHORT)
								.show();
						return;
					} else {
						File file = new File(tempLists_color.get(i)
								.getOriginalPath());
						Log.v("file", file + "");
						// Color files are gathered here, before the later checks.
						upfiles_color.put(tempLists_color.get(i)
								.getOriginalPath(), file);
					}
				}
			}
			// A lone "." (the one entry of this decimal field that is no number) counts as empty.
			if (shoufubili.getEditableText().toString().trim().replace(".", "").length() <= 0) {
				Toast.makeText(this, getString(R.string.EnterFirstPay), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (starttimes.getText().toString().trim().length() <= 0) {
				Toast.makeText(this, getString(R.string.EnterStartTime), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (endtimes.getText().toString().trim().length() <= 0) {
				Toast.makeText(this, getString(R.string.EnterEndTime), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (cantuanrenshu.getEditableText().toString().trim().length() <= 0) {
				Toast.makeText(this, getString(R.string.EnterGrouponPeople), Toast.LENGTH_SHORT)
						.show();
				break;
			} else {
				// The uploads use blocking HttpURLConnection calls, which Android does not allow
				// on the main thread, so they run on a new thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						uploadFile();
					}
				}).start();
			}
			break;
		case R.id.starttime:
			// The picker opens at the current date and time. On confirm, ":00" is appended to the
			// picked time and the result becomes the text sent as startTime.
			Calendar calendar = Calendar.getInstance();
			LayoutInflater inflater = LayoutInflater
					.from(AddTuangouActivity.this);
			final View timepickerview = inflater.inflate(R.layout.timepicker,
					null);
			ScreenInfo screenInfo = new ScreenInfo(AddTuangouActivity.this);
			final WheelMain wheelMain = new WheelMain(timepickerview, true);
			wheelMain.screenheight = screenInfo.getHeight();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
			wheelMain.initDateTimePicker(year, month, day, hour, min);
			new AlertDialog.Builder(AddTuangouActivity.this)
					.setTitle(getString(R.string.choosetime))
					.setView(timepickerview)
					.setPositiveButton(getString(R.string.sure),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									starttimes.setText(wheelMain.getTime()
											+ ":00");
								}
							})
					.setNegativeButton(getString(R.string.quxiao),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			break;
		case R.id.endtime:
			// Same picker as for the start time, writing into endtimes. No check compares the two
			// times.
			Calendar calendars = Calendar.getInstance();
			LayoutInflater inflaters = LayoutInflater
					.from(AddTuangouActivity.this);
			final View timepickerviews = inflaters.inflate(R.layout.timepicker,
					null);
			ScreenInfo screenInfos = new ScreenInfo(AddTuangouActivity.this);
			final WheelMain wheelMains = new WheelMain(timepickerviews, true);
			wheelMains.screenheight = screenInfos.getHeight();
			int years = calendars.get(Calendar.YEAR);
			int months = calendars.get(Calendar.MONTH);
			int days = calendars.get(Calendar.DATE);
			int hours = calendars.get(Calendar.HOUR_OF_DAY);
			int mins = calendars.get(Calendar.MINUTE);
			wheelMains.initDateTimePicker(years, months, days, hours, mins);
			new AlertDialog.Builder(AddTuangouActivity.this)
					.setTitle(getString(R.string.choosetime))
					.setView(timepickerviews)
					.setPositiveButton(getString(R.string.sure),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									endtimes.setText(wheelMains.getTime()
											+ ":00");
								}
							})
					.setNegativeButton(getString(R.string.quxiao),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Called from myHandler case 3 on the main thread. The description is sent as both title and
	 * content, and token and userId come from the stored user with id 1. On HTTP 200 with state 0
	 * it shows a toast, posts a MystoreTuanEvent on EventBus for its subscribers and closes the
	 * activity; any other state shows the server's message.
	 */
	public void savesubmit(String content, String image, String kindId,
			String minpay, String remarkContent, String price,
			String composition, String gms, String width, String unit,
			String feel, String thickness, String currentPrice,
			String productNumber, String minProduct, String startTime,
			String endTime, String yaseimage, String colorNumber) {
		String url = MainActivity.getUrl(aQuery) + "group/submit";
		JSONObject json = new JSONObject();
		if (content.equals("")) {
			Toast.makeText(this, "请添加商品名", Toast.LENGTH_SHORT).show();
		} else {
			try {
				json.put("title", content);
				json.put("token", UserDbService.getInstance(this).loadUser(1L)
						.getToken());
				json.put("userId", UserDbService.getInstance(this).loadUser(1L)
						.getUserId());
				json.put("content", content);
				json.put("images", image);
				json.put("scDescription", "");
				json.put("originalPrice", price);
				json.put("currentPrice", currentPrice);
				json.put("composition", composition);
				json.put("gms", gms);
				json.put("width", width);
				json.put("unit", unit);
				json.put("feel", feel);
				json.put("thickness", thickness);
				json.put("productNumber", productNumber);
				json.put("minProduct", minProduct);
				json.put("startTime", startTime);
				json.put("endTime", endTime);
				json.put("minPay", minpay);
				json.put("colorImage", yaseimage);
				// The colour number is read from the first colour entry, which the colour-number
				// dialog sets.
				json.put("colorNumber", list_choosecolor.get(0).getColorNumber());
				json.put("kindId", kindId);
				json.put("remarkContent", remarkContent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			aQuery.post(url, json, JSONObject.class,
					new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject object,
								AjaxStatus status) {
							if (status.getCode() == 200) {
								try {
									int state = object.getInt("state");
									if (state == 0) {
										Toast.makeText(
												AddTuangouActivity.this,
												getString(R.string.AddGrouponBuySuccess),
												Toast.LENGTH_SHORT).show();
										EventBus.getDefault().post(
												new MystoreTuanEvent());
										AddTuangouActivity.this.finish();
									} else {
										String message = object
												.getString("message");
										Toast.makeText(AddTuangouActivity.this,
												message, Toast.LENGTH_SHORT)
												.show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(AddTuangouActivity.this,
										getString(R.string.checkNetwork),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	/**
	 * Loads the category list for the biaoqian spinner using the stored user's id and token. It
	 * appends to biaoqian_list without clearing it and runs only from onCreate.
	 */
	public void getproductClassify() {
		String url = MainActivity.getUrl(aQuery) + "kind/list";
		JSONObject json = new JSONObject();
		try {
			json.put("userId", UserDbService.getInstance(this).loadUser(1L)
					.getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1L)
					.getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);
						if (status.getCode() == 200) {
							try {
								int state = object.getInt("state");
								if (state == 0) {
									JSONArray jsonArray = object
											.getJSONObject("data")
											.getJSONArray("kindes");
									for (int i = 0; i < jsonArray.length(); i++) {
										ProductClassifyEntity entity = new ProductClassifyEntity();
										JSONObject item = jsonArray
												.getJSONObject(i);
										entity.setKind(item.getString("kind"));
										entity.setKindId(item
												.getString("kindId"));
										// The first category becomes the default kindId, so the
										// submission has a kind even before the spinner reports a
										// selection.
										if (i == 0) {
											kindId = item.getString("kindId");
										}
										biaoqian_list.add(entity);
									}
									classifyAdapter.notifyDataSetChanged();
								} else {
									String message = object
											.getString("message");
									Toast.makeText(AddTuangouActivity.this,
											message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(AddTuangouActivity.this,
									getString(R.string.checkNetwork),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's home icon behaves like the back button.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	// 拍照
	private File temp_file;
	/**
	 * Cache files from comp are written here with names ending in ".jpg", directly under the app's
	 * cache directory.
	 */
	private String temp_path = com.brivano.application.MyApplication.getSugarContext().getCacheDir() + "/";
	private SelectPicPopupWindow picPopupWindow;

	/**
	 * Shows the take/pick photo popup anchored at the bottom of the screen, centred horizontally.
	 */
	public void popupWindow() {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View view = getLayoutInflater().inflate(R.layout.addtuangou_layout,
				null);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		picPopupWindow = new SelectPicPopupWindow(this, itemsOnClick);
		picPopupWindow.showAtLocation(findViewById(R.id.add_image),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Dismisses the popup first. Take photo sends the camera output to mCropParams.uri with
	 * REQUEST_CAMERA; pick photo clears any cached crop file at that uri, then starts a gallery
	 * crop with REQUEST_CROP.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			picPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent intent = CropHelper.buildCaptureIntent(mCropParams.uri);
				startActivityForResult(intent, REQUEST_CAMERA);
				break;
			case R.id.btn_pick_photo:
				CropHelper.clearCachedCropFile(mCropParams.uri);
				Intent intent2 = CropHelper.buildCropFromGalleryIntent(mCropParams);
				startActivityForResult(intent2, REQUEST_CROP);
				break;
			default:
				break;
			}
		}
	};

	CropParams mCropParams = new CropParams();

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	/**
	 * The crop result is read from mCropParams.uri, not from the uri argument. If that uri cannot
	 * become a URI, temp_file keeps its previous value and the upload below still starts.
	 */
	@Override
	public void onPhotoCropped(Uri uri) {
		bitmap = CropHelper.decodeUriAsBitmap(this, mCropParams.uri);
		try {
			temp_file = new File(new URI(mCropParams.uri.toString()));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		add_image.setImageBitmap(CropHelper.decodeUriAsBitmap(this,
				mCropParams.uri));
		new Thread(uploadImageRunnable).start();
	}

	@Override
	public void onCropFailed(String message) {
		Toast.makeText(this, "裁剪失败！" + message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Written by uploadImageRunnable on its worker thread and parsed by handler on the main
	 * thread; it is set only when the server answers 200.
	 */
	private String resultStr = "";
	// 上传服务器部分
	Runnable uploadImageRunnable = new Runnable() {
		// Sends temp_file as the single "file" part through the NetUtil helpers. It posts message
		// 0 whether the request succeeds or fails, so handler always parses whatever resultStr
		// holds.
		@Override
		public void run() {
			if (TextUtils.isEmpty(uploadUrl)) {
				Toast.makeText(AddTuangouActivity.this, "还没有设置上传服务器的路径！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Map<String, String> textParams = new HashMap<String, String>();
			Map<String, File> fileparams = new HashMap<String, File>();
			try {
				// 创建一个URL对象
				URL url = new URL(uploadUrl);
				fileparams.put("file", temp_file);

				// 打开连接
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// 设置连接超时（5秒）
				conn.setConnectTimeout(5000);
				// 允许输出
				conn.setDoOutput(true);

				conn.setRequestMethod("POST");
				// 不使用缓存
				conn.setUseCaches(false);
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("ser-Agent", "Fiddler");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=" + "--my_boundary--");

				OutputStream os = conn.getOutputStream();
				DataOutputStream ds = new DataOutputStream(os);
				NetUtil.writeStringParams(textParams, ds);
				NetUtil.writeFileParams(fileparams, ds);
				NetUtil.paramsEnd(ds);
				os.close();
				// 读取服务器返回的json字符串
				int code = conn.getResponseCode();

				Log.v("xcc", "_________^&*(&^^&*____" + code);
				if (code == 200) {
					InputStream is = conn.getInputStream();
					resultStr = NetUtil.readString(is);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(0);
		}
	};
	/**
	 * Parses the crop-upload reply. State 0 stores data.commonImage in imageurl and any other
	 * state clears it; unparseable text, such as an empty resultStr, leaves imageurl unchanged.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 获得服务器返回的东东
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(resultStr);
					int state = jsonObject.getInt("state");
					if (state == 0) {
						JSONObject obj = jsonObject.getJSONObject("data");
						imageurl = obj.getString("commonImage");
					} else {
						imageurl = "";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	private String imageurl = "";

	/**
	 * BitmapFactory returns null for bytes it cannot decode, and comp then writes no file.
	 */
	public static Bitmap getBitmap(final byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Colour photos from the selector followed by the placeholder; tempLists_color holds one cache
	 * file for each entry except the placeholder.
	 */
	private ArrayList<PhotoModel> list_choosecolor = new ArrayList<PhotoModel>();// 选择图片返回的集合数据
	private ArrayList<PhotoModel> tempLists_color = new ArrayList<PhotoModel>();

	private ArrayList<PhotoModel> list = new ArrayList<PhotoModel>();// 选择图片返回的集合数据
	/**
	 * The compressed cache files for list, in the same order and one fewer than list.size();
	 * onClick uploads exactly these.
	 */
	private ArrayList<PhotoModel> tempLists = new ArrayList<PhotoModel>();

	/**
	 * Maps the thickness spinner's position to the same index in R.array.houbo and stores it in
	 * thicknesss for submission.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {
			String[] houbo = getResources().getStringArray(R.array.houbo);
			Log.v("success", "选择的厚重＝＝＝＝＝＝" + houbo[pos]);
			thicknesss = houbo[pos];
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Maps the feel spinner's position to the same index in R.array.shougan and stores it in feels
	 * for submission.
	 */
	class SpinnerSelectedListener2 implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {
			String[] shouganArray = getResources().getStringArray(R.array.shougan);
			Log.v("success", "选择的手感＝＝＝＝＝＝" + shouganArray[pos]);
			feels = shouganArray[pos];
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
}
