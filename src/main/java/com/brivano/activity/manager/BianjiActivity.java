/*
 * Shows an existing entry's text, time and image, taken from the launching Intent, and lets the
 * user change them. On submit it posts the result to one of three server endpoints, chosen by the
 * "type" extra: "job", "task" or "kehu". A picked or captured photo goes through CropHelper, then
 * the cropped file is uploaded on a background thread. The handler stores the returned server path
 * in imageurl, and the submit methods send an "image" key only when imageurl is non-empty. A
 * successful submit posts an EventBus event and finishes the activity.
 */
package com.brivano.activity.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.MyCustomerEvnet;
import com.brivano.entity.MyJobManagerEvnet;
import com.brivano.entity.MytaskEvent;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.BasePhotoCropActivity;
import com.brivano.until.CropHelper;
import com.brivano.until.CropParams;
import com.brivano.until.NetUtil;
import com.brivano.until.StringUtil;
import com.brivano.until.TimeJudgmentUtils;
import com.brivano.view.SelectPicPopupWindow;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import de.greenrobot.event.EventBus;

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
 * 编辑界面
 * 
 */
public class BianjiActivity extends BasePhotoCropActivity implements
		View.OnClickListener {

	private AQuery aQuery;
	private ActionBar actionBar;
	private EditText bianji_content;
	private TextView bianji_time;
	private ImageView bianji_image;
	private MenuItem menu_manage;
	private Bitmap bitmap;
	private LinearLayout addjobmena_layout;
	private int statusBarHeight;
	private SelectPicPopupWindow picPopupWindow;
	/**
	 * The cropped image as a File, set in onPhotoCropped and sent by uploadImageRunnable as the
	 * multipart part named "file".
	 */
	private File temp_file;

	/**
	 * Raw upload response body, written by the upload thread and parsed by handler; it is "" when
	 * the upload throws or the response code is not 200.
	 */
	private String resultStr = "";
	Calendar calendar;
	CropParams mCropParams = new CropParams();
	/**
	 * Server path from the last successful upload; while it is empty, the submit requests leave
	 * out the "image" key.
	 */
	private String imageurl = "";

	/**
	 * Upload endpoint, built in onCreate by appending "common/upload" to MainActivity.getImg.
	 */
	private String uploadUrl;

	/**
	 * Id of the submit menu item. Math.random()*100000 truncates to 0..99999, so menuItemId lies in
	 * -99999..0, e.g. 0.42 gives -42000, and it never equals the positive android.R.id.home.
	 */
	private int menuItemId = 0 - (int) (Math.random() * 100000);
	/**
	 * These five keep "" unless the Intent carries a "content" extra, so a screen opened without
	 * one matches no type on submit.
	 */
	private String content = "";
	private String taskTime = "";
	private String image = "";
	private String userTaskId = "";
	/**
	 * Selects the endpoint in onOptionsItemSelected; any value other than "job", "task" or "kehu"
	 * makes submit do nothing after the empty-content check.
	 */
	private String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bianji_layout);
		aQuery = new AQuery(this);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.back);
		actionBar.setBackgroundDrawable(getBaseContext().getResources().getDrawable(R.drawable.BackBar));
		setTitle(getString(R.string.back));
		// The other four extras are read only when "content" is present.
		if (getIntent().getStringExtra("content") != null) {
			content = getIntent().getStringExtra("content");
			taskTime = getIntent().getStringExtra("taskTime");
			image = getIntent().getStringExtra("image");
			userTaskId = getIntent().getStringExtra("userTaskId");
			type = getIntent().getStringExtra("type");
		}

		uploadUrl = MainActivity.getImg(aQuery) + "common/upload";
		initView();
	}

	private void initView() {
		bianji_time = (TextView) findViewById(R.id.bianji_time);
		bianji_time.setOnClickListener(this);
		bianji_content = (EditText) findViewById(R.id.bianji_content);
		bianji_image = (ImageView) findViewById(R.id.bianji_image);
		bianji_image.setOnClickListener(this);
		addjobmena_layout = (LinearLayout) findViewById(R.id.addjobmena_layout);

		// The image is loaded from the getImg base plus the stored relative path, with file
		// caching and no memory caching; R.drawable.add_pic is the fallback when loading fails.
		// The time label shows taskTime as formatted by StringUtil.Realtime.
		aQuery.id(R.id.bianji_content).text(content);
		aQuery.id(R.id.bianji_image).image(MainActivity.getImg(aQuery) + image,
				false, true, 0, R.drawable.add_pic);
		aQuery.id(R.id.bianji_time).text(StringUtil.Realtime(taskTime));
	}

	public void popupWindow() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getLayoutInflater().inflate(
				R.layout.bianji_layout, null).getWindowToken(), 0);
		picPopupWindow = new SelectPicPopupWindow(this, itemsOnClick);
		picPopupWindow.showAtLocation(findViewById(R.id.addjobmena_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Dismisses the popup before acting. The gallery branch clears any cached crop file at
	 * mCropParams.uri and starts with request code 127. The camera branch captures into the same
	 * uri with request code 128.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			picPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_pick_photo:
				CropHelper.clearCachedCropFile(mCropParams.uri);
				Intent intent = CropHelper.buildCropFromGalleryIntent(mCropParams);
				startActivityForResult(intent, REQUEST_CROP);
				break;
			case R.id.btn_take_photo:
				Intent intent2 = CropHelper.buildCaptureIntent(mCropParams.uri);
				startActivityForResult(intent2, REQUEST_CAMERA);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns the same instance that itemsOnClick used, so the crop output and onPhotoCropped both
	 * refer to mCropParams.uri.
	 */
	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	/**
	 * Reads mCropParams.uri rather than the uri argument, and decodes the bitmap twice: once into
	 * the bitmap field and once for the ImageView.
	 */
	@Override
	public void onPhotoCropped(Uri uri) {
		bitmap = CropHelper.decodeUriAsBitmap(this, mCropParams.uri);
		try {
			// File(URI) accepts only an absolute hierarchical file URI; on URISyntaxException
			// temp_file keeps its previous value.
			temp_file = new File(new URI(mCropParams.uri.toString()));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		bianji_image.setImageBitmap(CropHelper.decodeUriAsBitmap(this,
				mCropParams.uri));
		// The upload uses blocking HttpURLConnection I/O, which Android does not allow on the main
		// thread, so it runs on a new thread; until its reply is handled imageurl is null, so a
		// submit meanwhile waits.
		imageurl = null;
		new Thread(uploadImageRunnable).start();
	}

	@Override
	public void onCropFailed(String message) {
		Toast.makeText(this, "裁剪失败！" + message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Opens a wheel picker preset to the current date and minute. Confirming writes the picked
	 * value into bianji_time, whose text bianji_task and bianji_kehu later send; cancelling
	 * leaves the label unchanged.
	 */
	public void chooseTime() {
		Calendar calendar = Calendar.getInstance();

		View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		final WheelMain wheelMain = new WheelMain(timepickerview, true);
		wheelMain.screenheight = screenInfo.getHeight();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		wheelMain.initDateTimePicker(year, month, day, hour, min);

		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.choosetime))
				.setView(timepickerview)
				.setPositiveButton(getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Appends a seconds field of ":00" to the picker's text.
								aQuery.id(R.id.bianji_time).text(
										wheelMain.getTime() + ":00");
							}
						})
				.setNegativeButton(getString(R.string.quxiao),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bianji_image:
			// The double-click guard stops a second tap from opening a second popup.
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				popupWindow();
			}
			break;
		case R.id.bianji_time:
			chooseTime();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clears the menu and adds one always-visible "submit" item whose id is menuItemId.
		menu.clear();
		menu_manage = menu.add(Menu.NONE, menuItemId, Menu.NONE, null);
		menu_manage.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu_manage.setTitle(getString(R.string.submit));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == menuItemId) {
			// Content is trimmed, so text made only of spaces counts as empty. The time is
			// whatever the label shows: the formatted extra or a value picked in the dialog.
			String content = bianji_content.getEditableText().toString().trim();
			String time = bianji_time.getText().toString().trim();
			if (content.equals("")) {
				Toast.makeText(this, getString(R.string.no_content),
						Toast.LENGTH_SHORT).show();
			} else if (imageurl == null) {
				Toast.makeText(this, "图片上传中，请稍候", Toast.LENGTH_SHORT).show();
			} else {
				// The "job" update sends no time; only "task" and "kehu" include it.
				if (type.equals("job")) {
					bianji_job(content);
				} else if (type.equals("task")) {
					Log.v("xcc", "" + time);
					bianji_task(content, time);
				} else if (type.equals("kehu")) {
					bianji_kehu(content, time);
				}

			}
		} else if (item.getItemId() == android.R.id.home) {
			// Back navigation also falls through to super.onOptionsItemSelected below.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The userId and token come from the locally stored user with id 1. A JSONException while
	 * building the body is only printed, and the request is still sent with the fields added so
	 * far. A reply with state 0 shows the server message, posts MyJobManagerEvnet and finishes.
	 * Any other state shows the message, and a non-200 code shows the checkNetwork text.
	 */
	private void bianji_job(final String content) {

		String url = MainActivity.getUrl(aQuery) + "job/update";
		JSONObject json = new JSONObject();
		try {
			json.put("userId",
					UserDbService.getInstance(BianjiActivity.this)
							.loadUser(1L).getUserId());
			json.put("token",
					UserDbService.getInstance(BianjiActivity.this)
							.loadUser(1L).getToken());
			json.put("content", content);
			// The server receives the entry id under the key jobSummaryId.
			json.put("jobSummaryId", userTaskId);
			if (!imageurl.equals("")) {
				json.put("image", imageurl);
			}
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
									String message = object
											.getString("message");
									Toast.makeText(BianjiActivity.this,
											message, Toast.LENGTH_SHORT).show();
									EventBus.getDefault().post(
											new MyJobManagerEvnet());
									finish();
								} else {
									String message = object
											.getString("message");
									Toast.makeText(BianjiActivity.this,
											message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(BianjiActivity.this,
									getString(R.string.checkNetwork),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Same request shape as bianji_job, plus userTaskId and taskTime. On success it posts a
	 * MytaskEvent carrying the new content and finishes without a toast.
	 */
	public void bianji_task(final String content, String time) {
		String url = MainActivity.getUrl(aQuery) + "usertask/update";

		JSONObject json = new JSONObject();
		try {
			json.put("userId",
					UserDbService.getInstance(BianjiActivity.this)
							.loadUser(1L).getUserId());
			json.put("token",
					UserDbService.getInstance(BianjiActivity.this)
							.loadUser(1L).getToken());
			json.put("content", content);
			json.put("userTaskId", userTaskId);
			if (!imageurl.equals("")) {
				json.put("image", imageurl);
			}
			json.put("taskTime", time);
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
									// The value is discarded, but getString still throws when
									// "message" is missing, which skips the event and finish.
									object.getString("message");
									EventBus.getDefault().post(new MytaskEvent(content));
									finish();
								} else {
									String message = object
											.getString("message");
									Toast.makeText(BianjiActivity.this,
											message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(BianjiActivity.this,
									getString(R.string.checkNetwork),
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/**
	 * Sends the id as salesOptId and the time as startTime. Content is copied to a final local so
	 * the callback can pass it to MyCustomerEvnet.
	 */
	public void bianji_kehu(String content, String time) {
		final String finalContent = content;
		String url = MainActivity.getUrl(aQuery) + "sales/update";
		JSONObject json = new JSONObject();
		try {
			json.put("userId",
					UserDbService.getInstance(BianjiActivity.this)
							.loadUser(1L).getUserId());
			json.put("token",
					UserDbService.getInstance(BianjiActivity.this)
							.loadUser(1L).getToken());
			json.put("content", content);
			json.put("salesOptId", userTaskId);
			if (!imageurl.equals("")) {
				json.put("image", imageurl);
			}
			json.put("startTime", time);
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
									// As in bianji_task, a missing "message" throws here and the
									// activity stays open.
									object.getString("message");
									EventBus.getDefault().post(
											new MyCustomerEvnet(finalContent));
									finish();
								} else {
									String message = object
											.getString("message");
									Toast.makeText(BianjiActivity.this,
											message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(BianjiActivity.this,
									getString(R.string.checkNetwork),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	// 开始上传图片
	Runnable uploadImageRunnable = new Runnable() {
		@Override
		public void run() {
			// Returns without messaging handler, so imageurl is not set from this upload.
			if (TextUtils.isEmpty(uploadUrl)) {
				Toast.makeText(BianjiActivity.this, "还没有设置上传服务器的路径！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// textParams stays empty, so the only part written is the image file.
			Map<String, String> textParams = new HashMap<String, String>();
			Map<String, File> fileparams = new HashMap<String, File>();
			// The last reply is dropped, so a failed upload is not read as this one.
			resultStr = "";
			try {
				// 创建一个URL对象
				URL url = new URL(uploadUrl);
				// 要上传的图片文件
				fileparams.put("file", temp_file);
				// 利用HttpURLConnection对象从网络中获取网页数据
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// 设置连接超时为5秒
				conn.setConnectTimeout(5000);

				// Output must be enabled before getOutputStream can send the multipart body.
				conn.setDoOutput(true);
				conn.setRequestMethod("POST"); // Post方式
				conn.setUseCaches(false); // 设置是否使用缓存
				conn.setRequestProperty("Charset", "UTF-8"); // 设置编码
				// The Content-Type header must name the same boundary that the NetUtil writers
				// place between the parts.
				conn.setRequestProperty("ser-Agent", "Fiddler");
				// 设置数据流的编码格式
				conn.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=--my_boundary--");

				// setConnectTimeout limits only connecting; reading the response has no timeout
				// set here.
				OutputStream os = conn.getOutputStream();
				DataOutputStream ds = new DataOutputStream(os);
				// 设置其他数据
				NetUtil.writeStringParams(textParams, ds);
				// 设置一些文件参数到数据流中
				NetUtil.writeFileParams(fileparams, ds);
				// Writes the closing boundary that ends the multipart body.
				NetUtil.paramsEnd(ds);

				// The request body is complete once the stream is closed, and only then is the
				// response code read.
				os.close();
				// 如果请求响应码是200，则表示成功
				if (conn.getResponseCode() == 200) {
					// 获得服务器写回的输入流
					InputStream is = conn.getInputStream();
					// 读取返回结果
					resultStr = NetUtil.readString(is);
				}

			} catch (Exception e) {
				// 打印异常信息
				e.printStackTrace();
			}
			// 发送空消息通知主线程处理上传结果
			handler.sendEmptyMessage(0);
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there,
	 * on the thread where the submit methods read imageurl.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The upload thread sends message 0 even after a failure. Then resultStr is "", which
			// makes new JSONObject throw, and imageurl is cleared.
			int resultCode = -1;
			switch (msg.what) {
			case 0:
				try {
					JSONObject jsonObject;
					jsonObject = new JSONObject(resultStr);
					resultCode = jsonObject.getInt("state");
					// State 0 takes data.commonImage as the new path. Any other state clears
					// imageurl, so the next submit omits the image.
					if (resultCode == 0) {
						JSONObject json = jsonObject.getJSONObject("data");
						imageurl = json.getString("commonImage");
					} else {
						imageurl = "";
					}
				} catch (JSONException e) {
					imageurl = "";
					e.printStackTrace();
				}
				break;
			}
			return false;
		}
	});
}
