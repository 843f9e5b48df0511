/*
 * Lets a signed-in user write a job entry, optionally attach a cropped photo, and submit both to
 * the server. Tapping the image opens a take-photo or pick-from-gallery popup. When the crop hook
 * fires, the file is uploaded on a worker thread, and the main-thread handler parses the reply
 * into imageurl. The submit menu item posts the trimmed text, the stored user id and token, and
 * imageurl when non-empty, as JSON to job/submit; a submit tapped before the upload reply was
 * handled only asks to wait.
 */
package com.brivano.activity.manager;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.MyJobManagerEvnet;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.BasePhotoCropActivity;
import com.brivano.until.CropHelper;
import com.brivano.until.CropParams;
import com.brivano.until.NetUtil;
import com.brivano.until.TimeJudgmentUtils;
import com.brivano.view.SelectPicPopupWindow;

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
 * Overrides the crop hooks declared by BasePhotoCropActivity and acts as its own click listener
 * for the image view.
 */
public class AddJobMenaActivity extends BasePhotoCropActivity implements OnClickListener{

	private AQuery aQuery;
	private LinearLayout addjobmena_layout;
	private EditText addjob_content;
	private ImageView add_image;
	private Bitmap bitmap;
	/**
	 * Body of the latest upload's reply when it came back with status 200, else "", and parsing
	 * that in the handler throws JSONException.
	 */
	private String resultStr = "";
	Calendar calendar;
	/**
	 * Upload endpoint, built in onCreate. The upload runnable returns early when it is empty.
	 */
	private String uploadUrl;
	private SelectPicPopupWindow picPopupWindow;
	/**
	 * Its uri is handed to both the capture and gallery intents, and onPhotoCropped decodes and
	 * uploads from that same uri.
	 */
	CropParams mCropParams = new CropParams();
	/**
	 * File form of mCropParams.uri, set in onPhotoCropped and sent by the upload thread as the
	 * "file" part.
	 */
	private File temp_file;
	/**
	 * Server path of the uploaded image, taken from data.commonImage; "" means the job is sent
	 * without an "image" key.
	 */
	private String imageurl = "";
	private ActionBar actionBar;
	private MenuItem menu_manage;
	/**
	 * Id of the submit menu item: Math.random()*100000 is truncated and negated, giving -99999..0
	 * (0.12345 gives -12345). Being non-positive, it can never equal android.R.id.home.
	 */
	private int menuItemId = 0 - (int) (Math.random() * 100000);
	private int statusBarHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addjobmena_layout);
		// Must be created before uploadUrl is built below, because MainActivity.getImg takes it.
		aQuery = new AQuery(this);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.back);
		actionBar.setBackgroundDrawable(getBaseContext().getResources()
				.getDrawable(R.drawable.BackBar));
		setTitle(getString(R.string.back));	
		calendar = Calendar.getInstance();
		uploadUrl = MainActivity.getImg(aQuery) + "common/upload";
		initView();
	}
	
	private void initView(){
		addjob_content = (EditText) findViewById(R.id.addjob_content);
		add_image = (ImageView) findViewById(R.id.add_image);
		add_image.setOnClickListener(this);
		addjobmena_layout = (LinearLayout) findViewById(R.id.addjobmena_layout);
	}
	
	/**
	 * 弹出选择拍照或者选择相册
	 */
	public void popupWindow() {
		// Asks the input method to hide the soft keyboard before the chooser popup appears at the
		// bottom centre of the root layout.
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
			// Dismissed before the switch, so the popup closes whichever button was pressed,
			// including unmatched ids.
			picPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent intent = CropHelper.buildCaptureIntent(mCropParams.uri);
				// Request code 128 marks the camera path; 127 below marks the gallery crop path.
				startActivityForResult(intent, REQUEST_CAMERA);
				break;

			case R.id.btn_pick_photo:
				// Drops any cached crop file at mCropParams.uri before the gallery crop starts.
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
		// Reads the image from mCropParams.uri, not from the uri argument.
		bitmap = CropHelper.decodeUriAsBitmap(this, mCropParams.uri);
		try {
			// On a malformed uri the exception is only printed and temp_file keeps its previous
			// value, null on the first crop.
			temp_file = new File(new URI(mCropParams.uri.toString()));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		add_image.setImageBitmap(CropHelper.decodeUriAsBitmap(this, mCropParams.uri));
		// The upload runs on its own thread because HttpURLConnection blocks. Its outcome returns
		// to the UI through handler; until then imageurl is null, so a submit meanwhile waits.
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
				Toast.makeText(AddJobMenaActivity.this, "还没有设置上传服务器的路径！", Toast.LENGTH_SHORT).show();
				return;
			}
			Map<String, String> textParams = new HashMap<String, String>();
			Map<String, File> fileparams = new HashMap<String, File>();
			// The last reply is dropped, so a failed upload is not read as this one.
			resultStr = "";
			try {
				// 创建一个URL对象
				URL url = new URL(uploadUrl);
				// The only part is named "file"; textParams stays empty.
				fileparams.put("file", temp_file);
				// 创建一个HTTP连接
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// 设置请求的方式
				conn.setConnectTimeout(5000);
				// setDoOutput(true) has to come before getOutputStream so the multipart body can
				// be written.
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("ser-Agent", "Fiddler");
				// Multipart rules require the body to be separated with this same boundary when
				// NetUtil writes the parts.
				conn.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=--my_boundary--");
				OutputStream os = conn.getOutputStream();
				DataOutputStream ds = new DataOutputStream(os);
				NetUtil.writeStringParams(textParams, ds);
				NetUtil.writeFileParams(fileparams, ds);
				// Called after all parts, to end the form body before the stream is closed.
				NetUtil.paramsEnd(ds);
				// 关闭输出流
				os.close();
				// 得到响应码
				// 发送到服务器，并得到返回的响应数据
				int res = conn.getResponseCode();
				Log.v("xcc", "_________^&*(&^^&*____" + res);
				// Only a 200 reply fills resultStr. Any other code or an exception leaves it "".
				if (res == 200) {
					InputStream is = conn.getInputStream();
					resultStr = NetUtil.readString(is);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached after every attempt that passes the empty-URL check, whether it succeeded or
			// not, so the handler parses this attempt's resultStr.
			handler.sendEmptyMessage(0);
		}

	};
	/**
	 * The Callback-based Handler is created during field initialisation on the main thread, so
	 * handleMessage runs on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					JSONObject jsonObject = new JSONObject(resultStr);
					// State 0 means success and carries data.commonImage. Any other state, or a
					// parse failure after a failed upload, clears imageurl.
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
			// Returning false lets Handler.handleMessage run after this callback; by default it
			// does nothing.
			return false;
		}
	});
	
	private void addjob(final String content){
		String url=MainActivity.getUrl(aQuery)+"job/submit";
		JSONObject json=new JSONObject();
		try {
			// userId and token both come from the record returned by loadUser(1), which is loaded
			// once per field.
			json.put("userId", UserDbService.getInstance(this).loadUser(1).getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1).getToken());
			json.put("content", content);
			// The "image" key is left out entirely while imageurl is still "".
			if(!imageurl.equals("")){
				json.put("image", imageurl);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>(){

			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				super.callback(url, object, status);
				// Any status other than 200 shows the network hint. With 200, the body's state
				// decides between finishing and staying with the server message shown.
				if(status.getCode()==200){
					try {
						int state =object.getInt("state");
						if(state==0){
							String message=object.getString("message");
							Toast.makeText(AddJobMenaActivity.this, message, Toast.LENGTH_SHORT).show();
							// EventBus hands a MyJobManagerEvnet to its registered subscribers
							// before this screen finishes.
							EventBus.getDefault().post(new MyJobManagerEvnet());
							finish();
						}else{
							String message=object.getString("message");
							Toast.makeText(AddJobMenaActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(AddJobMenaActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first keeps the menu to the single submit item, even if it is rebuilt.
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
			// Trimming removes surrounding spaces only; empty content is still submitted.
			String content = addjob_content.getEditableText().toString().trim();
			addjob(content);
		} else if(item.getItemId() == android.R.id.home){
			// Handles the up arrow enabled in onCreate.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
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
			
		default:
			break;
		}
	}

}
