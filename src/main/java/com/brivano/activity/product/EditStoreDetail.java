/*
 * Loads a store record passed as JSON in the "myStoredetail" intent extra and fills the form with
 * its four photos and text fields. Any of the four photos can be replaced by a camera shot or a
 * gallery crop. choose_imgetype, set when a photo is tapped, decides which ImageView and which
 * upload runnable receive the next cropped file in temp_file. Each upload runs on its own thread,
 * stores the raw reply in its own resultStr field and posts message 0 to its own handler. That
 * handler parses the reply on the main thread and sets the matching imageurl field. addstore then
 * sends the text fields and the four image paths as one JSON POST; a photo whose reply has not
 * been handled yet keeps the path loaded in onCreate.
 */
package com.brivano.activity.product;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.StoreDetail;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.BasePhotoCropActivity;
import com.brivano.until.CropHelper;
import com.brivano.until.CropParams;
import com.brivano.until.NetUtil;
import com.brivano.until.TimeJudgmentUtils;
import com.brivano.view.SelectPicPopupWindow;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑完善店铺
 */
public class EditStoreDetail extends BasePhotoCropActivity implements
		OnClickListener {
	private ActionBar actionBar;
	private AQuery aQuery;
	private TextView applystore_button;
	private EditText dianpu_miaoshu;
	private EditText accnobank;
	private EditText username;
	private EditText accno;
	private ImageView add_image;
	private ImageView add_mingpian;
	private ImageView add_huanjing, add_yingye;
	private LinearLayout addjobmena_layout;
	private SelectPicPopupWindow picPopupWindow;
	private StoreDetail storedetail;
	private String headUrl;
	private LinearLayout bussinessPhoto, IDPhoto ,companyPhoto;
	/**
	 * Selects the target of the next crop: 1 is the ID card image (add_image), 2 is the card photo
	 * (add_mingpian), 3 is the office photo (add_huanjing) and 4 is the business licence
	 * (add_yingye). onPhotoCropped sends every value other than 1, 2 and 4 to the office branch.
	 */
	private int choose_imgetype = 1;
	/**
	 * Full upload endpoint, built in onCreate; each upload runnable checks it for emptiness before
	 * connecting.
	 */
	private String uploadUrl;
	private int statusBarHeight;
	Calendar calendar;
	/**
	 * One file is shared by all four uploads, so it always holds the most recent crop, whichever
	 * photo that was.
	 */
	private File temp_file;
	private Bitmap bitmap;

	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applystoreqiye_layout);
		// The caller must put the store under "myStoredetail" as JSON; storedetail is dereferenced
		// at once and again in initView, the handlers and addstore.
		String storeJson = getIntent().getStringExtra("myStoredetail");
		storedetail = new Gson().fromJson(storeJson, StoreDetail.class);
		// Field initializers run before onCreate, so these four lines replace the "" defaults with
		// the store's current server paths; submitting without new photos resends these paths
		// unchanged.
		imageurl_mingpian=storedetail.getCardPhoto();
		imageurl=storedetail.getIdCard();
		imageurl_huanjing=storedetail.getOfficePhoto();
		imageurl_yingye=storedetail.getBusinessLicensePhoto();
		 aQuery = new AQuery(this);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.back);
		actionBar.setBackgroundDrawable(getBaseContext().getResources()
				.getDrawable(R.drawable.BackBar));
		calendar = Calendar.getInstance();
		// 设置上传图片的路径
		uploadUrl = MainActivity.getImg(aQuery)+"common/upload";

		

		setTitle(getString(R.string.applyshop));
		// initView reads storedetail, so it must run after the JSON has been parsed above.
		initView();
	}

	

		/**
		 * 初始化控件
		 */
		private void initView() {
			// The three photo containers are hidden by view id, so only the four ImageViews and
			// the text fields stay visible.
			aQuery.id(R.id.bussinessPhoto).visibility(View.GONE);
			aQuery.id(R.id.IDPhoto).visibility(View.GONE);
			aQuery.id(R.id.companyPhoto).visibility(View.GONE);
			dianpu_miaoshu = (EditText) findViewById(R.id.dianpu_miaoshu);
			accnobank = (EditText) findViewById(R.id.accnobank);
			username = (EditText) findViewById(R.id.username);
			accno = (EditText) findViewById(R.id.accno);
			applystore_button = (TextView) findViewById(R.id.applystore_button);
			applystore_button.setOnClickListener(this);
			add_image = (ImageView) findViewById(R.id.add_image);
			add_image.setOnClickListener(this);
			add_mingpian = (ImageView) findViewById(R.id.add_mingpian);
			add_mingpian.setOnClickListener(this);
			add_huanjing = (ImageView) findViewById(R.id.add_huanjing);
			add_huanjing.setOnClickListener(this);
			add_yingye = (ImageView) findViewById(R.id.add_yingye);
			add_yingye.setOnClickListener(this);
			addjobmena_layout = (LinearLayout) findViewById(R.id.addjobmena_layout);
			// The display URL is the image host plus the stored relative path; the AQuery
			// arguments turn off the memory cache, turn on the file cache, use target width 0 and
			// show default_bg as the fallback.
			String businessLicenseImg = MainActivity.getImg(aQuery) + storedetail.getBusinessLicensePhoto();
			aQuery.id(R.id.add_yingye).image(businessLicenseImg, false, true, 0, R.drawable.default_bg);
			String IdImg = MainActivity.getImg(aQuery) + storedetail.getIdCard();
			aQuery.id(R.id.add_image).image(IdImg, false, true, 0, R.drawable.default_bg);
			String CardImg = MainActivity.getImg(aQuery) + storedetail.getCardPhoto();
			aQuery.id(R.id.add_mingpian).image(CardImg, false, true, 0, R.drawable.default_bg);
			String CompanyImg = MainActivity.getImg(aQuery) + storedetail.getOfficePhoto();
			aQuery.id(R.id.add_huanjing).image(CompanyImg, false, true, 0, R.drawable.default_bg);
			// Prefills the editable fields so that an unchanged field is submitted with its stored
			// value.
			aQuery.id(R.id.accnobank).text(storedetail.getAccnoBank());
			aQuery.id(R.id.username).text(storedetail.getUserName());
			aQuery.id(R.id.accno).text(storedetail.getAccno());
			aQuery.id(R.id.dianpu_miaoshu).text(storedetail.getShopDescrib());
		}
	

	/**
	 * Shows the picture-source popup anchored at the bottom centre of addjobmena_layout; its
	 * buttons are handled by itemsOnClick.
	 */
	public void popupWindow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		LayoutInflater inflate = getLayoutInflater();
		View view = inflate.inflate(R.layout.addjobmena_layout, null);
		IBinder binder = view.getWindowToken();
		imm.hideSoftInputFromWindow(binder, 0);
		picPopupWindow = new SelectPicPopupWindow(this,
				itemsOnClick);
		picPopupWindow.showAtLocation(
				findViewById(R.id.addjobmena_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick =
			new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The popup is dismissed before either intent starts, so it is gone when the
					// user returns.
					picPopupWindow.dismiss();
					switch (v.getId()) {
					// 相机
					
					case R.id.btn_take_photo:
						// The camera writes its image to mCropParams.uri, the same uri that
						// onPhotoCropped later reads.
						Intent intent = CropHelper.buildCaptureIntent(mCropParams.uri);
						startActivityForResult(intent, REQUEST_CAMERA);
						break;
					// 相册
					case R.id.btn_pick_photo:
						// Clears any cached crop at the shared uri first, so that a file from an
						// earlier crop is not read in place of the new one.
						CropHelper.clearCachedCropFile(mCropParams.uri);
						intent = CropHelper.buildCropFromGalleryIntent(mCropParams);
						startActivityForResult(intent, REQUEST_CROP);
						break;
					default:
						break;
					}
				}
			};

	/**
	 * A single CropParams instance is returned by getCropParams and read in onPhotoCropped, so the
	 * capture, the crop and the upload all use one uri.
	 */
	CropParams mCropParams = new CropParams();

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		// The uri parameter is not read; both the bitmap and the file come from mCropParams.uri.
		bitmap = CropHelper.decodeUriAsBitmap(EditStoreDetail.this,
				mCropParams.uri);
		/**
		 * 获取图片绝对路径
		 */
		try {
			// Turns the file uri into a File for the multipart upload; on URISyntaxException
			// temp_file keeps its previous value.
			temp_file = new File(new URI(mCropParams.uri.toString()));
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}

		/**
		 * 上传图片
		 */
		if (choose_imgetype == 1) {
			add_image.setImageBitmap(CropHelper.decodeUriAsBitmap(EditStoreDetail.this,
					mCropParams.uri));
			new Thread(uploadImageRunnable).start();
		} else if (choose_imgetype == 2) {
			add_mingpian.setImageBitmap(CropHelper.decodeUriAsBitmap(EditStoreDetail.this,
					mCropParams.uri));
			new Thread(uploadmingpianRunnable).start();
		} else if (choose_imgetype == 4) {
			add_yingye.setImageBitmap(CropHelper.decodeUriAsBitmap(EditStoreDetail.this,
					mCropParams.uri));
			new Thread(uploadyingyeRunnable).start();
		} else {
			add_huanjing.setImageBitmap(CropHelper.decodeUriAsBitmap(EditStoreDetail.this,
					mCropParams.uri));
			new Thread(uploadhuanjingRunnable).start();

		}

	}

	@Override
	public void onCropFailed(String message) {
		// The failure message from the crop flow is appended to the toast text.
		Toast.makeText(EditStoreDetail.this, "裁剪失败！" + message,
				Toast.LENGTH_LONG).show();
	}

	 /**
	  * Raw response bodies, one per photo. Each is written on an upload thread and read by its own
	  * handler after message 0; it stays "" until a 200 reply arrives.
	  */
	 private String resultStr_yingye = "";
	 private String resultStr = "";
		private String resultStr_mingpian = "";
		private String resultStr_huanjing = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_image:
			// The type is set right after the popup opens and before the user chooses a source, so
			// the crop result is routed to the tapped photo; a fast second tap changes nothing.
			if (TimeJudgmentUtils.isFastDoubleClick() == false) {
				popupWindow();
				choose_imgetype = 1;
			}
			;
			break;
		case R.id.add_mingpian:
			if (TimeJudgmentUtils.isFastDoubleClick() == false) {
				popupWindow();
				choose_imgetype = 2;
			}
			;
			break;
		case R.id.add_huanjing:
			if (TimeJudgmentUtils.isFastDoubleClick() == false) {
				popupWindow();
				choose_imgetype = 3;
			}
			;
			break;
		case R.id.applystore_button:
			// The text is read and trimmed before the double-click guard; the guard then decides
			// whether anything is submitted.
			String accno_string = accno.getEditableText().toString().trim();
			String accnobank_string = accnobank.getEditableText().toString()
					.trim();
			String username_string = username.getEditableText().toString()
					.trim();
			String dianpu_miaoshu_string = dianpu_miaoshu.getEditableText()
					.toString().trim();
			if (TimeJudgmentUtils.isFastDoubleClick() == false) {

				// Blank account number, bank and holder name are replaced by a fixed placeholder
				// instead of blocking the save.
				if (accno_string.equals("")) {
					accno_string = "未填";
				}
				if (accnobank_string.equals("")) {
					accnobank_string = "未填";
				}
				if (username_string.equals("")) {
					username_string = "未填";
				}
				// An empty description shows a hint and stops the save.
				if (dianpu_miaoshu_string.equals("")) {
					Toast.makeText(this, getString(R.string.dianpumiao),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// The four image paths are not passed in; addstore reads them from the imageurl
				// fields as they stand at this moment.
				addstore(username_string, accno_string, accnobank_string,
						dianpu_miaoshu_string);
			}
			break;
		case R.id.add_yingye:
			if (TimeJudgmentUtils.isFastDoubleClick() == false) {
				popupWindow();
				// Type 4 routes the next crop to the business licence image and
				// uploadyingyeRunnable.
				choose_imgetype = 4;
			}
			;
			break;
		}

	}

	/**
	 * Relative image paths that addstore sends. onCreate seeds them from storedetail, and the
	 * matching handler replaces each one after a successful upload.
	 */
	private String imageurl = "";
	private String imageurl_mingpian = "";
	private String imageurl_huanjing="";
	private String imageurl_yingye="";

	/**
	 * Runs on a worker thread started by onPhotoCropped and posts a multipart request with
	 * temp_file under the part name "file".
	 */
	Runnable uploadImageRunnable = new Runnable() {
		@Override
		public void run() {
			if (TextUtils.isEmpty(uploadUrl)) {
				Toast.makeText(EditStoreDetail.this,
						"还没有设置上传服务器的路径！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			URL url = null;
			try {
				url = new URL(uploadUrl);
				Map<String, File> fileparams = new HashMap<String, File>();
				fileparams.put("file", temp_file);

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// A 5000 ms connect timeout; a timeout throws, is caught below, and leaves
				// resultStr unchanged.
				conn.setConnectTimeout(5000);
				conn.setDoOutput(true);// 允许输出
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);

				conn.setRequestProperty("Charset", "UTF-8");// 设置编码
				conn.setRequestProperty("ser-Agent", "Fiddler");
				// The boundary is declared in the header, and the multipart body written by
				// NetUtil follows it.
				conn.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=--my_boundary--");
				OutputStream os = conn.getOutputStream();
				DataOutputStream ds = new DataOutputStream(os);

				NetUtil.writeFileParams(fileparams, ds);
				NetUtil.paramsEnd(ds);
				os.close();

				// getResponseCode sends the request and waits for the reply; only a 200 reply has
				// its body read.
				int code = conn.getResponseCode();
				Log.v("xcc", "_________^&*(&^^&*____" + code);
				if (code == 200) {
					InputStream is = conn.getInputStream();
					resultStr = NetUtil.readString(is);
				} else {
					Toast.makeText(EditStoreDetail.this, "请求URL失败！",
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Message 0 is sent even after a non-200 reply or an exception, so the handler parses
			// whatever resultStr holds. If it is still "", JSONObject throws, the exception is
			// caught, and imageurl keeps its earlier value.
			handler.sendEmptyMessage(0);
		}
	};

	// 主线程handler
	Handler handler = new Handler(new Callback() {
		// This Handler is created during field initialisation on the main thread, so this callback
		// runs there and can write imageurl without interleaving with addstore.
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(resultStr);
					Log.v("log", "+++返回数据示例，根据需求和后台数据灵活处理++++" + jsonObject);
					// state 0 means the server stored the image; data.commonImage is the relative
					// path that is sent later as the "file" value.
					int code = jsonObject.getInt("state");
					if (code == 0) {
						imageurl = jsonObject.getJSONObject(
								"data").getString(
								"commonImage");

					} else {
						// A rejected upload falls back to the ID card that came with the store.
						imageurl = storedetail.getIdCard();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			// Returning false lets the Handler also call its own handleMessage after this
			// callback.
			return false;
		}
	});
	
	/**
	 * Same request as uploadImageRunnable; it stores the reply in resultStr_mingpian and signals
	 * handler_mingpian.
	 */
	Runnable uploadmingpianRunnable = new Runnable() {
		@Override
		public void run() {
			if (TextUtils.isEmpty(uploadUrl)) {
				Toast.makeText(EditStoreDetail.this,
						"还没有设置上传服务器的路径！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			URL url = null;
			try {
				url = new URL(uploadUrl);
				Map<String, File> fileparams = new HashMap<String, File>();
				fileparams.put("file", temp_file);

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(5000);
				conn.setDoOutput(true);// 允许输出
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);

				conn.setRequestProperty("Charset", "UTF-8");// 设置编码
				conn.setRequestProperty("ser-Agent", "Fiddler");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=--my_boundary--");
				OutputStream os = conn.getOutputStream();
				DataOutputStream ds = new DataOutputStream(os);

				NetUtil.writeFileParams(fileparams, ds);
				NetUtil.paramsEnd(ds);
				os.close();

				int code = conn.getResponseCode();
				Log.v("xcc", "_________^&*(&^^&*____" + code);
				if (code == 200) {
					InputStream is = conn.getInputStream();
					resultStr_mingpian = NetUtil.readString(is);
				} else {
					Toast.makeText(EditStoreDetail.this, "请求URL失败！",
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent whether or not the upload succeeded; handler_mingpian then either updates
			// imageurl_mingpian or keeps its earlier value when parsing fails.
			handler_mingpian.sendEmptyMessage(0);
		}
	};	
	// 主线程handler
	Handler handler_mingpian = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(resultStr_mingpian);
					Log.v("log", "+++返回数据示例，根据需求和后台数据灵活处理++++" + jsonObject);
					int code = jsonObject.getInt("state");
					if (code == 0) {
						imageurl_mingpian = jsonObject.getJSONObject(
								"data").getString(
								"commonImage");

					} else {
						// A non-zero state restores the card photo path that came with the store.
						imageurl_mingpian = storedetail.getCardPhoto();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			return false;
		}
	});
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Same request as the other uploads; the reply goes to resultStr_huanjing, which
	 * handler_huanjing parses.
	 */
	Runnable uploadhuanjingRunnable = new Runnable() {
		@Override
		public void run() {
			if (TextUtils.isEmpty(uploadUrl)) {
				Toast.makeText(EditStoreDetail.this,
						"还没有设置上传服务器的路径！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			URL url = null;
			try {
				url = new URL(uploadUrl);
				Map<String, File> fileparams = new HashMap<String, File>();

				fileparams.put("file", temp_file);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(5000);
				conn.setDoOutput(true);// 允许输出
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);

				conn.setRequestProperty("Charset", "UTF-8");// 设置编码
				conn.setRequestProperty("ser-Agent", "Fiddler");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=--my_boundary--");
				OutputStream os = conn.getOutputStream();
				DataOutputStream ds = new DataOutputStream(os);

				NetUtil.writeFileParams(fileparams, ds);
				NetUtil.paramsEnd(ds);
				os.close();

				int code = conn.getResponseCode();
				Log.v("xcc", "_________^&*(&^^&*____" + code);
				if (code == 200) {
					InputStream is = conn.getInputStream();
					resultStr_huanjing = NetUtil.readString(is);
				} else {
					Toast.makeText(EditStoreDetail.this, "请求URL失败！",
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Always signalled, as with the other uploads, so a failed request is only seen as a
			// parse error or a non-zero state.
			handler_huanjing.sendEmptyMessage(0);
		}
	};

	// 主线程handler
	Handler handler_huanjing = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(resultStr_huanjing);
					Log.v("log", "+++返回数据示例，根据需求和后台数据灵活处理++++" + jsonObject);
					int code = jsonObject.getInt("state");
					if (code == 0) {
						imageurl_huanjing = jsonObject.getJSONObject(
								"data").getString(
								"commonImage");

					} else {
						// A non-zero state restores the office photo path from storedetail.
						imageurl_huanjing = storedetail.getOfficePhoto();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			return false;
		}
	});
	
	
	
	
	/**
	 * Same request again; the reply goes to resultStr_yingye for handler_yingye.
	 */
	Runnable uploadyingyeRunnable = new Runnable() {
		@Override
		public void run() {
			if (TextUtils.isEmpty(uploadUrl)) {
				Toast.makeText(EditStoreDetail.this,
						"还没有设置上传服务器的路径！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			URL url = null;
			try {
				url = new URL(uploadUrl);
				Map<String, File> fileparams = new HashMap<String, File>();

				fileparams.put("file", temp_file);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(5000);
				conn.setDoOutput(true);// 允许输出
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);

				conn.setRequestProperty("Charset", "UTF-8");// 设置编码
				conn.setRequestProperty("ser-Agent", "Fiddler");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=--my_boundary--");
				OutputStream os = conn.getOutputStream();
				DataOutputStream ds = new DataOutputStream(os);

				NetUtil.writeFileParams(fileparams, ds);
				NetUtil.paramsEnd(ds);
				os.close();

				int code = conn.getResponseCode();
				Log.v("xcc", "_________^&*(&^^&*____" + code);
				if (code == 200) {
					InputStream is = conn.getInputStream();
					resultStr_yingye = NetUtil.readString(is);
				} else {
					Toast.makeText(EditStoreDetail.this, "请求URL失败！",
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Always signalled once the request has ended or failed.
			handler_yingye.sendEmptyMessage(0);
		}
	};

	// 主线程handler
	Handler handler_yingye = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(resultStr_yingye);
					Log.v("log", "+++返回数据示例，根据需求和后台数据灵活处理++++" + jsonObject);
					int code = jsonObject.getInt("state");
					if (code == 0) {
						imageurl_yingye = jsonObject.getJSONObject(
								"data").getString(
								"commonImage");

					} else {
						// A non-zero state restores the business licence path from storedetail.
						imageurl_yingye = storedetail.getBusinessLicensePhoto();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			return false;
		}
	});

	
	
	
	/**
	 * 提交店铺资料修改
	 * 
	 * @param username_string
	 * @param accno_string
	 * @param accnobank_string
	 * @param dianpu_miaoshu_string
	 */
	public void addstore(String username_string, String accno_string,
			String accnobank_string, String dianpu_miaoshu_string) {
		// The update goes to the API host from getUrl, not the image host from getImg that
		// uploadUrl uses.
		String url=	MainActivity.getUrl(aQuery)+ "userinfo/shop/update";
		JSONObject json = new JSONObject();
		try {
			// Identity and token come from the locally stored user with id 1, loaded separately
			// for each of the three fields.
			json.put("userId", UserDbService.getInstance(this).loadUser(1L)
					.getUserId());
			json.put("shopsId", UserDbService.getInstance(this).loadUser(1L)
					.getShopId());
			json.put("token", UserDbService.getInstance(this).loadUser(1L)
					.getToken());
			// The ID card path travels under the key "file", and the description under "dsBefore".
			json.put("file", imageurl);
			json.put("dsBefore", dianpu_miaoshu_string);
			json.put("userName", username_string);
			json.put("accNo", accno_string);
			json.put("accnoBank", accnobank_string);
			json.put("cardPhoto",imageurl_mingpian);
			json.put("officePhoto",imageurl_huanjing);
			// applyType is copied unchanged from the loaded store; this screen has no field for
			// it.
			json.put("applyType",storedetail.getApplyType());
			json.put("businessLicensePhoto",imageurl_yingye);

		} catch (JSONException e) {
			// On a JSONException the request is still sent with the keys added so far.
			e.printStackTrace();
		}
		// AQuery runs this callback on the main thread, so the toasts and finish() below are
		// called there.
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				// Only HTTP 200 reaches the JSON check; any other status, including a failed
				// connection, shows the network hint.
				if (status.getCode() == 200) {
					try {
						int state = object.getInt("state");
						// state 0 saves the changes and closes the screen; any other state shows
						// the server's message and keeps the form open for another try.
						if (state == 0) {
							Toast.makeText(EditStoreDetail.this,
									getString(R.string.success), Toast.LENGTH_SHORT)
									.show();
							finish();
						} else {
							String message = object.getString("message");
							Toast.makeText(EditStoreDetail.this, message,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
				} else {
					Toast.makeText(EditStoreDetail.this,
							getString(R.string.checkNetwork),
							Toast.LENGTH_SHORT).show();

				}
			}
		});
	}

	/**
	 * 点击返回按钮
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home icon acts as the back key; super is still called, and its result is returned.
		if (item.getItemId() == android.R.id.home) { // 点击返回图标事件
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
