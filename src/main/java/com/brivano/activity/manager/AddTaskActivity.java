/*
 * Lets a signed-in user create a task with text, an optional cropped photo and a time chosen on a
 * wheel dialog, then submits it to usertask/submit. For the photo, the crop hook starts a
 * multipart upload on a worker thread, and a main-thread handler stores the returned
 * data.commonImage in imageurl. The time text view starts with DateUtil.Time() and is overwritten
 * when the dialog is confirmed. On submit, its trimmed text plus ":00" becomes taskTime. A
 * successful reply posts a MytaskEvent carrying the content over EventBus and finishes with no
 * toast; failures show the server message or a network hint.
 */
package com.brivano.activity.manager;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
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
import com.brivano.entity.MytaskEvent;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.BasePhotoCropActivity;
import com.brivano.until.CropHelper;
import com.brivano.until.CropParams;
import com.brivano.until.DateUtil;
import com.brivano.until.NetUtil;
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
 * Overrides the crop hooks declared by BasePhotoCropActivity and handles clicks on the image and
 * the time row itself.
 */
public class AddTaskActivity extends BasePhotoCropActivity implements OnClickListener{

	private AQuery aQuery;
	private LinearLayout addjobmena_layout;
	private LinearLayout addtask_choosetime;
	private LinearLayout addtask_choosedate;
	
	private EditText addtask_content;
	private ImageView add_image;
	private Bitmap bitmap;
	/**
	 * Body returned with status 200 by the latest upload; "" when it failed, which makes the
	 * handler's parse throw JSONException.
	 */
	private String resultStr = "";
	Calendar calendar;
	/**
	 * Upload address, set in onCreate; the upload runnable does nothing beyond a toast when it is
	 * empty.
	 */
	private String uploadUrl;
	private SelectPicPopupWindow picPopupWindow;
	/**
	 * The same uri serves the capture intent, the gallery crop intent and the decode in
	 * onPhotoCropped.
	 */
	CropParams mCropParams = new CropParams();
	/**
	 * Set from the cropped uri and sent as the upload's "file" part.
	 */
	private File temp_file;
	/**
	 * Image path from a successful upload reply; while it is "", addTask sends no "image" key.
	 */
	private String imageurl = "";
	private ActionBar actionBar;
	private MenuItem menu_manage;
	/**
	 * Submit item id in -99999..0: a random fraction such as 0.5 gives 50000 and then -50000. It
	 * is never positive, so it cannot collide with android.R.id.home.
	 */
	private int menuItemId = 0 - (int) (Math.random() * 100000);
	private int statusBarHeight;
	private TextView addtask_date;
	/**
	 * Holds the time that is later read and sent as taskTime.
	 */
	private TextView addtask_time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addtask_layout);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.back);
		actionBar.setBackgroundDrawable(getBaseContext().getResources()
				.getDrawable(R.drawable.BackBar));
		// aQuery has to exist before the next lines pass it to MainActivity.getImg.
		aQuery = new AQuery(this);
		setTitle(getString(R.string.back));	
		calendar = Calendar.getInstance();
		uploadUrl = MainActivity.getImg(aQuery) + "common/upload";
		initView();
	}
	
	private void initView(){
		addtask_content = (EditText) findViewById(R.id.addtask_content);
		addtask_choosetime = (LinearLayout) findViewById(R.id.addtask_choosetime);
		addtask_choosetime.setOnClickListener(this);
		addtask_choosedate = (LinearLayout) findViewById(R.id.addtask_choosedate);
		addtask_choosedate.setOnClickListener(this);
		addtask_date = (TextView) findViewById(R.id.addtask_date);
		addtask_time = (TextView) findViewById(R.id.addtask_time);
		// Seeds the time so a task submitted without opening the dialog still carries whatever
		// DateUtil.Time() returns.
		addtask_time.setText(DateUtil.Time());
		add_image = (ImageView) findViewById(R.id.add_image);
		add_image.setOnClickListener(this);
		addjobmena_layout = (LinearLayout) findViewById(R.id.addjobmena_layout);
	}
	
	/**
	 * 弹出选择拍照或者选择相册
	 */
	public void popupWindow() {
		// Hides the soft keyboard, then shows the photo chooser at the bottom centre of the root
		// layout.
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		View view = getLayoutInflater().inflate(R.layout.addjobmena_layout, null);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		// 实例化SelectPicPopupWindow
		picPopupWindow = new SelectPicPopupWindow(this, itemsOnClick);
		// 显示窗口
		picPopupWindow.showAtLocation(findViewById(R.id.addjobmena_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// Closing the popup first means every button, even an unknown one, dismisses it.
			picPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent intent = CropHelper.buildCaptureIntent(mCropParams.uri);
				// Camera capture uses request code 128; the gallery crop below uses 127.
				startActivityForResult(intent, REQUEST_CAMERA);
				break;

			case R.id.btn_pick_photo:
				// Removes any cached crop file at the shared uri before the gallery crop is
				// started.
				CropHelper.clearCachedCropFile(mCropParams.uri);
				Intent intent1 = CropHelper.buildCropFromGalleryIntent(mCropParams);
				startActivityForResult(intent1, REQUEST_CROP);
				break;
			default:
				break;
			}

		}
	};
	
	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}
	
	@Override
	public void onPhotoCropped(Uri uri) {
		// The image is decoded from mCropParams.uri; the uri parameter is not used.
		bitmap = CropHelper.decodeUriAsBitmap(this, mCropParams.uri);
		try {
			// A URISyntaxException is only printed, leaving temp_file as it was, which is null
			// before any crop.
			temp_file = new File(new URI(mCropParams.uri.toString()));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		add_image.setImageBitmap(CropHelper.decodeUriAsBitmap(this, mCropParams.uri));
		// HttpURLConnection blocks, so the upload is moved to a new thread and reports back
		// through handler; until then imageurl is null, so a submit meanwhile waits.
		imageurl = null;
		new Thread(uploadImageRunnable).start();
	}
	
	@Override
	public void onCropFailed(String message) {
		Toast.makeText(this, "裁剪失败！"+message, Toast.LENGTH_LONG).show();
	}
	
	Runnable uploadImageRunnable = new Runnable() {

		@Override
		public void run() {
			if (TextUtils.isEmpty(uploadUrl)) {
				Toast.makeText(AddTaskActivity.this, "还没有设置上传服务器的路径！", Toast.LENGTH_SHORT).show();
				return;
			}
			Map<String, String> textParams = new HashMap<String, String>();
			Map<String, File> fileparams = new HashMap<String, File>();
			// The last reply is dropped, so a failed upload is not read as this one.
			resultStr = "";
			try {
				// 创建一个URL对象
				URL url = new URL(uploadUrl);
				// The body carries a single "file" part; the text map stays empty.
				fileparams.put("file", temp_file);
				// 创建一个HTTP连接
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// 设置请求的方式
				conn.setConnectTimeout(5000);
				// Output must be enabled before getOutputStream is called.
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("ser-Agent", "Fiddler");
				// The body parts written by NetUtil must be separated by this same boundary for
				// the server to split them.
				conn.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=--my_boundary--");
				OutputStream os = conn.getOutputStream();
				DataOutputStream ds = new DataOutputStream(os);
				NetUtil.writeStringParams(textParams, ds);
				NetUtil.writeFileParams(fileparams, ds);
				// Runs after the parts to end the multipart body before the stream is closed.
				NetUtil.paramsEnd(ds);
				// 关闭输出流
				os.close();
				// 得到响应码
				// 发送到服务器，并得到返回的响应数据
				int res = conn.getResponseCode();
				Log.v("xcc", "_________^&*(&^^&*____" + res);
				// Only status 200 fills resultStr. Other codes and exceptions leave it "".
				if (res == 200) {
					InputStream is = conn.getInputStream();
					resultStr = NetUtil.readString(is);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent after every attempt that gets past the URL check, so the handler always
			// parses this attempt's resultStr.
			handler.sendEmptyMessage(0);
		}

	};
	/**
	 * Created with the activity on the main thread, so the callback below runs on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					JSONObject jsonObject = new JSONObject(resultStr);
					Log.v("log","+++返回数据示例，根据需求和后台数据灵活处理++++"+jsonObject);
					// State 0 stores data.commonImage; any other state, or a JSONException from
					// a failed upload, clears imageurl.
					int state = jsonObject.getInt("state");
					if (state == 0) {
						imageurl = jsonObject.getJSONObject("data").getString(
								"commonImage");
					}else{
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
			// False lets Handler.handleMessage run next; by default it does nothing.
			return false;
		}
	});
	
	/**
	 * Opens a dialog with a date-time wheel preset to the current moment. Confirming writes the
	 * chosen time into addtask_time; cancelling leaves it alone.
	 */
	public void chooseTime(){
		// This local Calendar shadows the field, so the wheel always starts at the moment the
		// dialog opens.
		final Calendar calendar = Calendar.getInstance();
		View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		final WheelMain wheelMain = new WheelMain(timepickerview, true);
		// The wheel receives the screen height from ScreenInfo before it is initialised.
		wheelMain.screenheight = screenInfo.getHeight();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (0 is January) and is passed to initDateTimePicker
		// unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int time = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		wheelMain.initDateTimePicker(year, month, day, time, minutes);
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.choosetime))
				.setView(timepickerview)
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
							// Writes wheelMain.getTime() into addtask_time, in the form of its
							// first DateUtil.Time() text, through AQuery's id/text chain.
							public void onClick(DialogInterface dialog,int which) {
								aQuery.id(R.id.addtask_time).text(wheelMain.getTime());
							}
						})
				.setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
							// Cancel only closes the dialog.
							public void onClick(DialogInterface dialog,int which) {

							}
						}).show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_image:
			// 防止反复点击
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				popupWindow();
			}
			break;
			
		case R.id.addtask_choosetime:
			// Time row: opens the wheel dialog, with no double-click guard.
			chooseTime();
			break;

		default:
			break;
		}
	}

	public void addTask(final String content,String time){
		// Built on the same base as MainActivity.getUrl, with "usertask/submit" appended.
		String url=MainActivity.getUrl(aQuery)+"usertask/submit";
		JSONObject json=new JSONObject();
		try {
			// userId and token come from the user record returned by loadUser(1), which is loaded
			// separately for each field.
			json.put("userId", UserDbService.getInstance(this).loadUser(1).getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1).getToken());
			json.put("content", content);
			// "image" is added only after an upload reply has set imageurl.
			if(!imageurl.equals("")){
				json.put("image", imageurl);
			}
			// taskTime is the passed text with ":00" appended; for example, "10:30" becomes
			// "10:30:00".
			json.put("taskTime",time+":00");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>(){

			@Override
			public void callback(String url, JSONObject object,AjaxStatus status) {
				Log.v("cc", ""+object);
				// Statuses other than 200 show the network hint. With 200, the body's state picks
				// between success and showing the server message.
				if(status.getCode()==200){
					try {
						int state =object.getInt("state");
						if(state==0){
							String message=object.getString("message");
							// On success the subscribers receive MytaskEvent with the submitted
							// content, and the screen finishes without showing the server message.
							EventBus.getDefault().post(new MytaskEvent(content));
							finish();
						}else{
							String message=object.getString("message");
							Toast.makeText(AddTaskActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(AddTaskActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first leaves the submit item, with id menuItemId, as the only entry each time the
		// menu is built.
		menu.clear();
		menu_manage = menu.add(Menu.NONE, menuItemId, Menu.NONE, null);
		menu_manage.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu_manage.setTitle(getString(R.string.submit));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == menuItemId && imageurl == null) {
			Toast.makeText(this, "图片上传中，请稍候", Toast.LENGTH_SHORT).show();
		} else if (item.getItemId() == menuItemId) {
			// Trimmed content is sent even when empty.
			String content = addtask_content.getEditableText().toString().trim();
			// The time is read from the text view at submit, so it is the last dialog value or the
			// initial DateUtil.Time() text.
			String time = addtask_time.getText().toString().trim();
			addTask(content,time);
		} else if(item.getItemId() == android.R.id.home){
			// The up arrow enabled in onCreate behaves like the back button.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

}
