/*
 * Collects a shop application: the user fills four text fields and attaches up to three cropped
 * images, each uploaded to the server before the form is sent. A tap on an image slot opens the
 * photo picker and records the slot in choose_imgetype. When the crop comes back, onPhotoCropped
 * shows the image and starts that slot's upload thread. The thread POSTs the file as multipart
 * data and hands the raw reply to a Handler. The Handler parses the reply on the main thread and
 * stores the returned image path. Submitting checks the stored paths and text, then posts
 * everything as JSON through AQuery.
 */
package com.brivano.activity.manager;

import android.content.Intent;
import android.graphics.Bitmap;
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
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.BasePhotoCropActivity;
import com.brivano.until.CropHelper;
import com.brivano.until.CropParams;
import com.brivano.until.NetUtil;
import com.brivano.until.TimeJudgmentUtils;
import com.brivano.view.SelectPicPopupWindow;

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
 * The overrides supply the shared crop settings to the photo-crop base class and receive the crop
 * result or failure message.
 */
public class ApplyStoreActivity extends BasePhotoCropActivity implements OnClickListener{

	private ActionBar actionBar;
	private TextView applystore_button;
	private AQuery aQuery;
	private ImageView add_image, add_mingpian, add_huanjing;
	private EditText username, accno, accnobank, dianpu_miaoshu;
	Calendar calendar;
	/**
	 * Holds the latest cropped file. It is set in onPhotoCropped and read by whichever upload
	 * thread is started next.
	 */
	private File temp_file;
	private Bitmap bitmap;
	private LinearLayout addjobmena_layout;
	private int statusBarHeight;
	private SelectPicPopupWindow picPopupWindow;
	private String uploadUrl, headUrl;
	/**
	 * Selects the slot for the next crop: 1 is add_image, 2 is add_mingpian and any other value is
	 * add_huanjing. It starts at 1.
	 */
	private int choose_imgetype = 1;
	/**
	 * Raw reply bodies, one per slot. Each is written by its upload thread and parsed by its
	 * matching Handler.
	 */
	private String resultStr = "";
	private String resultStr_mingpian = "";
	private String resultStr_huanjing = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applystore_layout);
		aQuery = new AQuery(this);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.back);
		actionBar.setBackgroundDrawable(getBaseContext().getResources().getDrawable(R.drawable.BackBar));
		calendar = Calendar.getInstance();
		// Built once per screen from the image base address; all three uploads post to this same
		// address.
		uploadUrl = MainActivity.getImg(aQuery)+"common/upload";
		setTitle(getString(R.string.applyshop));
		initView();
	}
	
	private void initView() {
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
		addjobmena_layout = (LinearLayout) findViewById(R.id.addjobmena_layout);
	}

	/**
	 * Server-side paths of the uploaded images, one per slot. An empty string means no upload for
	 * that slot has succeeded, and the submit checks rely on that.
	 */
	private String imageurl = "";
	/**
	 * One CropParams serves all three slots, so every capture, crop and decode goes through the
	 * same uri.
	 */
	CropParams mCropParams = new CropParams();
	private String imageurl_mingpian = "";
	private String imageurl_huanjing = "";
	/**
	 * Handles the two picker buttons after closing the popup. The camera button requests
	 * REQUEST_CAMERA with the shared uri. The gallery button first clears the cached crop file at
	 * that uri, then requests REQUEST_CROP.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {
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
	
	@SuppressWarnings("deprecation")
	public void popupWindow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getLayoutInflater().inflate(R.layout.addjobmena_layout, null).getWindowToken(), 0);
		picPopupWindow = new SelectPicPopupWindow(ApplyStoreActivity.this,
				itemsOnClick);
		picPopupWindow.showAtLocation(findViewById(R.id.addjobmena_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		bitmap = CropHelper.decodeUriAsBitmap(this, mCropParams.uri);
		try {
			// On URISyntaxException temp_file keeps its earlier value, and the upload below sends
			// that file.
			temp_file = new File(new URI(mCropParams.uri.toString()));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		// For example, with choose_imgetype 2 the picture goes into add_mingpian,
		// imageurl_mingpian is cleared and uploadmingpianRunnable runs on a new thread.
		if(choose_imgetype==1){
			add_image.setImageBitmap(CropHelper.decodeUriAsBitmap(this, mCropParams.uri));
			// Empty until this upload's reply is handled, so the submit does not send the
			// slot's earlier picture meanwhile.
			imageurl = "";
			new Thread(uploadImageRunnable).start();
		}else if(choose_imgetype==2){
			add_mingpian.setImageBitmap(CropHelper.decodeUriAsBitmap(this, mCropParams.uri));
			imageurl_mingpian = "";
			new Thread(uploadmingpianRunnable).start();
		}else{
			add_huanjing.setImageBitmap(CropHelper.decodeUriAsBitmap(this,
					mCropParams.uri));
			imageurl_huanjing = "";
			new Thread(uploadhuanjingRunnable).start();
		}
	}
	
	@Override
	public void onCropFailed(String message) {
		Toast.makeText(this, "裁剪失败！" + message, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_image:
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				popupWindow();
				choose_imgetype = 1;
			}
			break;
		case R.id.add_mingpian:
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				popupWindow();
				choose_imgetype = 2;
			}
			break;
		case R.id.add_huanjing:
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				popupWindow();
				choose_imgetype = 3;
			}
			break;
		case R.id.applystore_button:
			// The fields are read before the double-click guard, so a rejected tap still reads
			// them but sends nothing.
			String accno_string = accno.getEditableText().toString().trim();
			String accnobank_string = accnobank.getEditableText().toString().trim();
			String userName = username.getEditableText().toString().trim();
			String miaoshu = dianpu_miaoshu.getEditableText().toString().trim();
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				// Empty account, bank and name fields are replaced with a fixed placeholder, so
				// these three are optional. The description is not replaced and must be filled in.
				if (accno_string.equals("")) {
					accno_string = "未填";
				}
				if (accnobank_string.equals("")) {
					accnobank_string = "未填";
				}
				if (userName.equals("")) {
					userName = "未填";
				}
				// Checks run in order: imageurl, then imageurl_huanjing, then the description. The
				// first failure shows its message, and break skips addstore. imageurl_mingpian is
				// not checked and may be sent empty.
				if (imageurl.equals("")) {
					Toast.makeText(ApplyStoreActivity.this, getString(R.string.shenfenz), Toast.LENGTH_SHORT)
						.show();
					break;
				}
				if (imageurl_huanjing.equals("")) {
					Toast.makeText(ApplyStoreActivity.this, getString(R.string.nogongsihj), Toast.LENGTH_SHORT)
							.show();
					break;
				}
				if (miaoshu.equals("")) {
					Toast.makeText(ApplyStoreActivity.this, getString(R.string.dianpumiao), Toast.LENGTH_SHORT)
							.show();
					break;
				}
				addstore(userName, accno_string, accnobank_string, miaoshu);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs on a thread started by onPhotoCropped. It sends temp_file as a multipart POST to
	 * uploadUrl and then always signals handler.
	 */
	Runnable uploadImageRunnable = new Runnable() {
		@Override
		public void run() {
			if (TextUtils.isEmpty(uploadUrl)) {
				Toast.makeText(ApplyStoreActivity.this, "还没有设置上传服务器的路径！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// The last reply is dropped, so a failed upload is not read as this one.
			resultStr = "";
			try {
				URL url = new URL(uploadUrl);
				Map<String, File> fileparams = new HashMap<String, File>();
				// The map key "file" is passed to NetUtil.writeFileParams together with the open
				// stream.
				fileparams.put("file", temp_file);

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// 设置连接超时为5秒
				conn.setConnectTimeout(5000);
				conn.setDoOutput(true); // 使用 URL 连接进行输出
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("ser-Agent", "Fiddler");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=--my_boundary--");
				// 获取输出流-- 写数据
				OutputStream os = conn.getOutputStream();
				DataOutputStream ds = new DataOutputStream(os);
				// The file parameters are written first and then the end of the parameters; the
				// request is sent when the response code is requested.
				NetUtil.writeFileParams(fileparams, ds);
				NetUtil.paramsEnd(ds);
				// 对文件流操作完,要记得及时关闭
				os.close();
				// 服务器返回的响应吗
				int code = conn.getResponseCode(); // 从Internet获取网页,发送请求,将网页以流的形式读回来
													// 返回以下数字,说明请求成功
				Log.v("xcc", "_________^&*(&^^&*____" + code);
				if (code == 200) {
					// The response stream is read only on 200; resultStr stays "" on other
					// codes.
					InputStream is = conn.getInputStream();
					resultStr = NetUtil.readString(is);
				} else {
					Toast.makeText(ApplyStoreActivity.this, "请求URL失败！", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The message is sent even after a failed or excepted upload, so the handler then
			// parses the empty resultStr and clears the image URL.
			handler.sendEmptyMessage(0);
		}
	};
	/**
	 * Created with no explicit Looper while the activity is being built, so it runs on the main
	 * thread. imageurl is therefore only written on the UI thread. A success reply has "state" 0
	 * and "data"."commonImage" holding the path.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				JSONObject jsonObject = null;
				try {
					// JSONObject rejects the empty resultStr of a failed upload with a
					// JSONException, which is caught, clearing imageurl.
					jsonObject = new JSONObject(resultStr);
					Log.v("log", "+++返回数据示例，根据需求和后台数据灵活处理++++" + jsonObject);
					int state = jsonObject.getInt("state");
					// A non-zero state clears the path, so the submit asks for this image again.
					if (state == 0) {
						JSONObject allData = jsonObject.getJSONObject("data");
						imageurl = allData.getString("commonImage");
					} else {
						imageurl = "";
					}
				} catch (JSONException e) {
					imageurl = "";
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});
	/**
	 * Same upload as uploadImageRunnable, but it fills resultStr_mingpian and signals
	 * handler_mingpian.
	 */
	Runnable uploadmingpianRunnable = new Runnable() {
		@Override
		public void run() {
			if (TextUtils.isEmpty(uploadUrl)) {
				Toast.makeText(ApplyStoreActivity.this, "还没有设置上传服务器的路径！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// The last reply is dropped, so a failed upload is not read as this one.
			resultStr_mingpian = "";
			try {
				URL url = new URL(uploadUrl);
				Map<String, File> fileparams = new HashMap<String, File>();
				fileparams.put("file", temp_file);

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// 设置连接超时为5秒
				conn.setConnectTimeout(5000);
				conn.setDoOutput(true); // 使用 URL 连接进行输出
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("ser-Agent", "Fiddler");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=--my_boundary--");
				OutputStream os = conn.getOutputStream();
				DataOutputStream ds = new DataOutputStream(os);
				NetUtil.writeFileParams(fileparams, ds);
				NetUtil.paramsEnd(ds);
				// 对文件流操作完,要记得及时关闭
				os.close();
				// 服务器返回的响应吗
				int code = conn.getResponseCode(); // 从Internet获取网页,发送请求,将网页以流的形式读回来
													// 返回以下数字,说明请求成功
				Log.v("xcc", "_________^&*(&^^&*____" + code);
				if (code == 200) {
					InputStream is = conn.getInputStream();
					resultStr_mingpian = NetUtil.readString(is);
				} else {
					Toast.makeText(ApplyStoreActivity.this, "请求URL失败！", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler_mingpian.sendEmptyMessage(0);
		}
	};
	/**
	 * Parses resultStr_mingpian with the same rules as handler, storing the path in
	 * imageurl_mingpian. An empty or failed reply leaves it empty.
	 */
	Handler handler_mingpian = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(resultStr_mingpian);
					Log.v("log", "+++返回数据示例，根据需求和后台数据灵活处理++++" + jsonObject);
					int state = jsonObject.getInt("state");
					if (state == 0) {
						JSONObject allData = jsonObject.getJSONObject("data");
						imageurl_mingpian = allData.getString("commonImage");
					} else {
						imageurl_mingpian = "";
					}
				} catch (JSONException e) {
					imageurl_mingpian = "";
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

			return false;
		}
	});
	

	/**
	 * Same upload as uploadImageRunnable for the add_huanjing slot; it writes resultStr_huanjing
	 * and signals handler_huanjing.
	 */
	Runnable uploadhuanjingRunnable = new Runnable() {
		@Override
		public void run() {
			if (TextUtils.isEmpty(uploadUrl)) {
				Toast.makeText(ApplyStoreActivity.this, "还没有设置上传服务器的路径！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// The last reply is dropped, so a failed upload is not read as this one.
			resultStr_huanjing = "";
			try {
				URL url = new URL(uploadUrl);
				Map<String, File> fileparams = new HashMap<String, File>();
				fileparams.put("file", temp_file);

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// 设置连接超时为5秒
				conn.setConnectTimeout(5000);
				conn.setDoOutput(true); // 使用 URL 连接进行输出
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("ser-Agent", "Fiddler");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=--my_boundary--");
				OutputStream os = conn.getOutputStream();
				DataOutputStream ds = new DataOutputStream(os);
				NetUtil.writeFileParams(fileparams, ds);
				NetUtil.paramsEnd(ds);
				// 对文件流操作完,要记得及时关闭
				os.close();
				// 服务器返回的响应吗
				int code = conn.getResponseCode(); // 从Internet获取网页,发送请求,将网页以流的形式读回来
													// 返回以下数字,说明请求成功
				Log.v("xcc", "_________^&*(&^^&*____" + code);
				if (code == 200) {
					InputStream is = conn.getInputStream();
					resultStr_huanjing = NetUtil.readString(is);
				} else {
					Toast.makeText(ApplyStoreActivity.this, "请求URL失败！", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler_huanjing.sendEmptyMessage(0);
		}
	};
	/**
	 * Parses resultStr_huanjing into imageurl_huanjing. This path is required by the submit, so a
	 * failed upload here blocks the application until a new crop uploads successfully.
	 */
	Handler handler_huanjing = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(resultStr_huanjing);
					Log.v("log", "+++返回数据示例，根据需求和后台数据灵活处理++++" + jsonObject);
					int state = jsonObject.getInt("state");
					if (state == 0) {
						JSONObject allData = jsonObject.getJSONObject("data");
						imageurl_huanjing = allData.getString("commonImage");
					} else {
						imageurl_huanjing = "";
					}
				} catch (JSONException e) {
					imageurl_huanjing = "";
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

			return false;
		}
	});
	
	/**
	 * Posts the application as one JSON body to the shop-open endpoint. The three image fields
	 * carry the server paths stored by the handlers, not local files. applyType is always
	 * "personal".
	 */
	public void addstore(String userName, String accno, String accnoBank, String miaoshu) {
		String url = MainActivity.getUrl(aQuery) + "userinfo/shop/open";
		JSONObject json = new JSONObject();
		try {
			// Both userId and token come from the locally stored user with key 1L, which is loaded
			// once for each field.
			json.put("userId", UserDbService.getInstance(ApplyStoreActivity.this).loadUser(1L).getUserId());
			json.put("token", UserDbService.getInstance(ApplyStoreActivity.this).loadUser(1L).getToken());
			json.put("file", imageurl);
			json.put("dsBefore", miaoshu);
			json.put("userName", userName);
			json.put("accNo", accno);
			json.put("accnoBank", accnoBank);
			json.put("cardPhoto", imageurl_mingpian);
			json.put("officePhoto", imageurl_huanjing);
			json.put("applyType", "personal");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				Log.v("cc", ""+object);
				// A 200 status with state 0 shows the applied message and closes the screen. Any
				// other state shows the server's "message" text and keeps the form open. A status
				// other than 200 shows the network message.
				if (status.getCode() == 200) {
					try {
						int state = object.getInt("state");
						if (state == 0) {
							Toast.makeText(ApplyStoreActivity.this, getString(R.string.HasApply), Toast.LENGTH_SHORT).show();
							ApplyStoreActivity.this.finish();
						} else {
							String message = object.getString("message");
							Toast.makeText(ApplyStoreActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(ApplyStoreActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
