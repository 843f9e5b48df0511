/*
 * Shows the "mine" profile page and lets a logged-in user replace their avatar. A user counts as
 * logged in when UserDbService holds any user, and the record with id 1 supplies the avatar path
 * and the account name. Each row click is debounced by TimeJudgmentUtils and sends logged-out
 * users to LoginActivity. Tapping the avatar opens SelectPicPopupWindow; its buttons start a
 * camera capture or a gallery crop into mCropParams.uri. When the base class reports a crop
 * through onPhotoCropped, the image is shown, and a worker thread posts the file as multipart data
 * to uploadUrl. The handler then parses the reply into imageurl, which the name row passes to
 * PersonDetailActivity.
 */
package com.brivano.activity;

import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.brivano.activity.mine.AboutUsActivity;
import com.brivano.activity.mine.AccountementActivity;
import com.brivano.activity.mine.MessageActivity;
import com.brivano.activity.mine.MyAddressActivity;
import com.brivano.activity.mine.PersonDetailActivity;
import com.brivano.dbservice.UserDbService;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.register.LoginActivity;
import com.brivano.until.BasePhotoCropActivity;
import com.brivano.until.CropHelper;
import com.brivano.until.CropParams;
import com.brivano.until.NetUtil;
import com.brivano.until.TimeJudgmentUtils;
import com.brivano.view.CircleImageView;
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

public class MineActivity extends BasePhotoCropActivity implements
		View.OnClickListener {
	private TextView mineAccount_name;
	private LinearLayout mineAccount_management, mine_xiaoxi, mine_aboutus,
			mineaddress_tv;
	private CircleImageView mine_image;
	/**
	 * Raw response body written by the upload thread and read afterwards by the handler on the
	 * main thread.
	 */
	private String resultStr = "";
	Calendar calendar;
	private SelectPicPopupWindow picPopupWindow;
	private int statusBarHeight;
	CropParams mCropParams = new CropParams();
	private File temp_file;
	/**
	 * Set only by the handler after an upload reply; stays empty until one arrives.
	 */
	private String imageurl = ""; // 该变量存储从服务器上获取到的用户头像地址
	private Bitmap bitmap;

	private AQuery aQuery;
	private String uploadUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_layout);
		aQuery = new AQuery(this);

		calendar = Calendar.getInstance();
		// Upload endpoint: the base address from MainActivity.getImg with "common/upload"
		// appended.
		uploadUrl = MainActivity.getImg(aQuery) + "common/upload";
		initView();
	}

	// 获取VIEW
	private void initView() {
		mine_image = (CircleImageView) findViewById(R.id.mine_image);
		mineAccount_name = (TextView) findViewById(R.id.mineAccount_name);
		mineAccount_name.setOnClickListener(this);
		// Any stored user means logged in; the profile shown is always the record with id 1.
		if (UserDbService.getInstance(MineActivity.this).loadAllUser().size() > 0) {
			// The avatar URL is the same base address plus the stored head path, fetched with file
			// caching but no memory caching; touxiang is shown as the fallback.
			aQuery.id(R.id.mine_image).image(
					MainActivity.getImg(aQuery)
							+ UserDbService.getInstance(MineActivity.this)
									.loadUser(1L).getHead(), false, true, 0,
					R.drawable.touxiang);
			// A phone stored as the literal text "null" means no phone was registered, so the
			// account name shows the email instead.
			if (UserDbService.getInstance(MineActivity.this).loadUser(1L)
					.getPhone().equals("null")) {
				// 显示的是注冊邮箱
				mineAccount_name.setText(UserDbService
						.getInstance(MineActivity.this).loadUser(1L).getEmail());
			} else {
				mineAccount_name.setText(UserDbService
						.getInstance(MineActivity.this).loadUser(1L).getPhone());
			}
		} else {
			// Logged out: only the base address is requested, so the touxiang fallback image is
			// what normally appears, and the name row shows the not-logged-in string.
			aQuery.id(R.id.mine_image).image(MainActivity.getImg(aQuery),
					false, true, 0, R.drawable.touxiang);
			mineAccount_name.setText(getString(R.string.nologin));
		}
		mine_image.setOnClickListener(this);
		mineAccount_management = (LinearLayout) findViewById(R.id.mineAccount_management);
		mineAccount_management.setOnClickListener(this);
		mineaddress_tv = (LinearLayout) findViewById(R.id.mineaddress_tv);
		mineaddress_tv.setOnClickListener(this);
		mine_xiaoxi = (LinearLayout) findViewById(R.id.mine_xiaoxi);
		mine_xiaoxi.setOnClickListener(this);
		mine_aboutus = (LinearLayout) findViewById(R.id.mine_aboutus);
		mine_aboutus.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every branch first drops fast repeat taps, then checks for a stored user; without one it
		// opens LoginActivity instead of the target page.
		switch (v.getId()) {
		case R.id.mineaddress_tv: // 我的收货地址
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				if (UserDbService.getInstance(MineActivity.this).loadAllUser()
						.size() > 0) {
					Intent intent = new Intent(MineActivity.this,
							MyAddressActivity.class);
					intent.putExtra("pageType", "0");
					startActivity(intent);
					// The transition is set on the parent activity, so this screen must be hosted
					// inside another activity; getParent() returns null otherwise.
					getParent().overridePendingTransition(
							R.anim.translate_in, R.anim.translate_out);
				} else {
					Intent intents = new Intent(MineActivity.this,
							LoginActivity.class);
					startActivity(intents);
					getParent().overridePendingTransition(
							R.anim.translate_in, R.anim.translate_out);
				}
			}
			break;
		case R.id.mineAccount_management: // 我的账户
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				if (UserDbService.getInstance(MineActivity.this).loadAllUser()
						.size() > 0) {
					Intent intent = new Intent(MineActivity.this,
							AccountementActivity.class);
					startActivity(intent);
					getParent().overridePendingTransition(
							R.anim.translate_in, R.anim.translate_out);
				} else {
					Intent intents = new Intent(MineActivity.this,
							LoginActivity.class);
					startActivity(intents);
					getParent().overridePendingTransition(
							R.anim.translate_in, R.anim.translate_out);
				}
			}
			break;
		case R.id.mine_aboutus: // 关于我们
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				Intent intent = new Intent(MineActivity.this,
						AboutUsActivity.class);
				startActivity(intent);
				getParent().overridePendingTransition(R.anim.translate_in,
						R.anim.translate_out);
			}
			break;
		case R.id.mine_image: // 用户头像的点击事件
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				if (UserDbService.getInstance(MineActivity.this).loadAllUser()
						.size() > 0) {
					// Only a logged-in user can change the avatar; the popup's buttons are handled
					// by itemsOnClick.
					popupWindow();
				} else {
					Intent intents = new Intent(MineActivity.this,
							LoginActivity.class);
					startActivity(intents);
					getParent().overridePendingTransition(
							R.anim.translate_in, R.anim.translate_out);
				}
			}
			break;
		case R.id.mineAccount_name: // 用户名字的点击事件
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				if (UserDbService.getInstance(MineActivity.this).loadAllUser()
						.size() > 0) {
					Intent intent = new Intent(MineActivity.this,
							PersonDetailActivity.class);
					// Passes the avatar address from the last upload reply, or an empty string if
					// none has arrived yet.
					intent.putExtra("image", imageurl);
					startActivity(intent);
					getParent().overridePendingTransition(
							R.anim.translate_in, R.anim.translate_out);
				} else {
					Intent intents = new Intent(MineActivity.this,
							LoginActivity.class);
					startActivity(intents);
					getParent().overridePendingTransition(
							R.anim.translate_in, R.anim.translate_out);
				}
			}
			break;
		case R.id.mine_xiaoxi: // 消息
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				if (UserDbService.getInstance(MineActivity.this).loadAllUser()
						.size() > 0) {
					Intent intent = new Intent(MineActivity.this,
							MessageActivity.class);
					startActivity(intent);
					getParent().overridePendingTransition(
							R.anim.translate_in, R.anim.translate_out);
				} else {
					Intent intents = new Intent(MineActivity.this,
							LoginActivity.class);
					startActivity(intents);
					getParent().overridePendingTransition(
							R.anim.translate_in, R.anim.translate_out);
				}
			}
			break;
		}
	}

	/**
	 * Dismisses the popup before starting either request; request code 128 is used for the camera
	 * and 127 for the gallery.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			picPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// 从相机拍照获取图片
				Intent intent = CropHelper.buildCaptureIntent(mCropParams.uri);
				startActivityForResult(intent, REQUEST_CAMERA);
				break;
			case R.id.btn_pick_photo:
				// 从本地相册选取图片
				CropHelper.clearCachedCropFile(mCropParams.uri);

				Intent intent1 = CropHelper
						.buildCropFromGalleryIntent(mCropParams);
				startActivityForResult(intent1, REQUEST_CROP);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 弹出窗口设置用户头像
	 */
	@SuppressWarnings("deprecation")
	public void popupWindow() {
		// Hides the soft keyboard, then shows the picture-source popup pinned to the bottom centre
		// of the window, anchored to the avatar view.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
				getLayoutInflater().inflate(R.layout.addjobmena_layout, null)
						.getWindowToken(), 0);
		// 实例化SelectPicPopupWindow
		picPopupWindow = new SelectPicPopupWindow(this, itemsOnClick);
		// 显示窗口
		picPopupWindow.showAtLocation(findViewById(R.id.mine_image),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		// Reads the crop from mCropParams.uri rather than the uri argument, so both must point at
		// the same file.
		bitmap = CropHelper.decodeUriAsBitmap(this, mCropParams.uri);

		try {
			// File(URI) accepts only an absolute file: URI, so the crop target has to be a local
			// file for temp_file to be set and uploaded.
			temp_file = new File(new URI(mCropParams.uri.toString()));
		} catch (URISyntaxException e) {

			e.printStackTrace();
		}
		mine_image.setImageBitmap(CropHelper.decodeUriAsBitmap(this,
				mCropParams.uri));
		// The upload runs on its own thread because network I/O is not allowed on the main thread;
		// the result comes back through handler.
		new Thread(uploadImageRunnable).start();

	}

	@Override
	public void onCropFailed(String message) {
		Toast.makeText(this, "裁剪失败！" + message, Toast.LENGTH_LONG).show();
	}

	/**
	 * 上传服务器代码
	 */
	Runnable uploadImageRunnable = new Runnable() {

		@Override
		public void run() {
			if (TextUtils.isEmpty(uploadUrl)) {
				Toast.makeText(MineActivity.this, "还没有设置上传服务器的路径！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Sends a multipart POST with no text fields and one part named "file" holding
			// temp_file; the connect timeout is 5000 ms and no read timeout is set.
			Map<String, String> textParams = new HashMap<String, String>();
			Map<String, File> fileparams = new HashMap<String, File>();

			try {
				// 创建一个URL对象
				URL url = new URL(uploadUrl);
				textParams = new HashMap<String, String>();
				fileparams = new HashMap<String, File>();

				fileparams.put("file", temp_file);
				// 创建一个Http链接
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// 设置超时时间
				conn.setConnectTimeout(5000);
				// 打开输出
				conn.setDoOutput(true);
				// 打开发送方式，设置为POST
				conn.setRequestMethod("POST");
				// Post请求不能使用缓存
				conn.setUseCaches(false);
				// 设置字符编码连接参数
				conn.setRequestProperty("Charset", "UTF-8");
				// 设置浏览器标示
				conn.setRequestProperty("ser-Agent", "Fiddler");
				// 设置请求内容类型
				conn.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=--my_boundary--");
				// Opening the output stream sends the request headers, so every setRequestProperty
				// call above must come before it.
				OutputStream os = conn.getOutputStream();
				DataOutputStream ds = new DataOutputStream(os);

				// 设置请求参数
				NetUtil.writeStringParams(textParams, ds);
				// 设置请求文件
				NetUtil.writeFileParams(fileparams, ds);
				// 请求结束标志
				NetUtil.paramsEnd(ds);
				// 关闭数据输出流
				os.close();
				// 判断是否请求成功
				int code = conn.getResponseCode();
				// Asking for the response code finishes the request; the body is read into
				// resultStr only for HTTP 200.
				Log.v("xcc", "_________^&*(&^^&*____" + code);
				if (code == 200) {
					// 获取返回的数据
					InputStream is = conn.getInputStream();
					resultStr = NetUtil.readString(is);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent even when the request threw, so the handler always runs once per upload
			// attempt.
			handler.sendEmptyMessage(0);
		}
	};

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * fields and views safely after the worker finishes.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					JSONObject jsonObject = new JSONObject(resultStr);
					Log.v("log", "+++返回数据示例，根据需求和后台数据灵活处理++++"
							+ jsonObject);
					// A state of 0 marks success, and data.commonImage becomes the new avatar
					// address; any other state clears it. A parse error is only logged and leaves
					// imageurl unchanged.
					int state = jsonObject.getInt("state");
					if (state == 0) {
						JSONObject value = jsonObject.getJSONObject("data");
						imageurl = value.getString("commonImage");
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

}
