/*
 * Shows an existing customer record, passed in the launching intent, as editable fields, lets the
 * user replace the business-card photo, and submits the edited record to the server. Tapping the
 * image opens a camera/gallery popup; the crop base class hands the result to onPhotoCropped,
 * which shows the picture and starts a worker thread that posts the file as multipart data. The
 * handler then parses the shared resultStr and stores the returned path in imageurl. The menu item
 * whose id is menuItemId validates the name and phone and calls addcust_information, which sends
 * imageurl only if it is non-empty; while an upload's reply is awaited imageurl is null and the
 * submit waits.
 */
package com.brivano.activity.manager;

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
import com.brivano.entity.CustManagerEntity;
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

public class CustomerDetailActivity extends BasePhotoCropActivity implements
		View.OnClickListener {
	private ActionBar actionBar;
	private EditText cust_name;
	private EditText cust_phone;
	private EditText cust_email;
	private EditText cust_zuoji;
	private EditText cust_chuanzhen;
	private EditText cust_leibie;
	private EditText cust_zhiwei;
	private EditText cust_zhuyinchanpin;
	private EditText cust_company;
	private EditText cust_address;
	private EditText cust_weixin;
	private EditText cust_pinpai;
	private EditText cust_leixing;
	private LinearLayout addjobmena_layout;
	private CustManagerEntity custManagerentity;
	private ImageView add_image;
	/**
	 * Menu item id matched in onOptionsItemSelected: Math.random()*100000 lies in [0,100000), the
	 * cast truncates it to 0..99999 and negation gives -99999..0, e.g. 0.123456 gives -12345.
	 */
	private int menuItemId = 0 - (int) ((Math.random() * 100000));
	/**
	 * Raw upload response, written by the upload thread and read by the handler; if an upload
	 * fails it stays empty, and the handler's parse throws a JSONException, clearing imageurl.
	 */
	private String resultStr = "";
	/**
	 * Cropped image file, set in onPhotoCropped just before the upload thread starts; if URI
	 * conversion fails it keeps the previous file.
	 */
	private File temp_file;
	private String uploadUrl;
	Calendar calendar;
	private MenuItem menu_manage;
	private AQuery aQuery;
	private SelectPicPopupWindow picPopupWindow;
	private int statusBarHeight;
	private Bitmap bitmap;
	/**
	 * Shared with the base class through getCropParams; its uri is both the camera capture target
	 * and the file decoded after cropping.
	 */
	CropParams mCropParams = new CropParams();
	/**
	 * Server path of the card photo: seeded from the entity, replaced by a successful upload,
	 * cleared by a rejected one, and sent as cardPhoto only when non-empty.
	 */
	private String imageurl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcustdetail_layout);
		aQuery = new AQuery(this);
		// The extra must be present, because initView calls getters on this entity without a null
		// check.
		custManagerentity = (CustManagerEntity) getIntent()
				.getSerializableExtra("custManagerEntity");
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.back);
		actionBar.setBackgroundDrawable(getBaseContext().getResources()
				.getDrawable(R.drawable.BackBar));
		setTitle(getString(R.string.back));
		calendar = Calendar.getInstance();
		// Upload endpoint used by uploadImageRunnable; built before initView.
		uploadUrl = MainActivity.getImg(aQuery) + "common/upload";
		initView();
	}

	private void initView() {
		cust_name = (EditText) findViewById(R.id.cust_name);
		cust_name.setText(custManagerentity.getCustomerName());
		cust_phone = (EditText) findViewById(R.id.cust_phone);
		cust_phone.setText(custManagerentity.getCustomerPhone());
		cust_email = (EditText) findViewById(R.id.cust_email);
		cust_email.setText(custManagerentity.getCustomerEmail());
		cust_zuoji = (EditText) findViewById(R.id.cust_zuoji);
		// Fields holding the literal text "null" show the placeholder 未填; if the user leaves it
		// unedited, that placeholder text is what gets submitted. Each getter compared here must
		// return non-null, or equals throws.
		if (custManagerentity.getCustomerPhoneFixed().equals("null")) {
			cust_zuoji.setText("未填");
		} else {
			cust_zuoji.setText(custManagerentity.getCustomerPhoneFixed());
		}
		cust_chuanzhen = (EditText) findViewById(R.id.cust_chuanzhen);
		if (custManagerentity.getCustomerFax().equals("null")) {
			cust_chuanzhen.setText("未填");
		} else {
			cust_chuanzhen.setText(custManagerentity.getCustomerFax());
		}
		cust_leibie = (EditText) findViewById(R.id.cust_leibie);
		if (custManagerentity.getCustomerType().equals("null")) {
			cust_leibie.setText("未填");
		} else {
			cust_leibie.setText(custManagerentity.getCustomerType());
		}
		cust_zhiwei = (EditText) findViewById(R.id.cust_zhiwei);

		if (custManagerentity.getCustomerJob().equals("null")) {
			cust_zhiwei.setText("未填");
		} else {
			cust_zhiwei.setText(custManagerentity.getCustomerJob());
		}
		cust_zhuyinchanpin = (EditText) findViewById(R.id.cust_zhuyinchanpin);
		if (custManagerentity.getCustomerMainProducts().equals("null")) {
			cust_zhuyinchanpin.setText("未填");
		} else {
			cust_zhuyinchanpin.setText(custManagerentity
					.getCustomerMainProducts());
		}
		cust_company = (EditText) findViewById(R.id.cust_company);
		if (custManagerentity.getCustomerCompanyName().equals("null")) {
			cust_company.setText("未填");
		} else {
			cust_company.setText(custManagerentity.getCustomerCompanyName());
		}
		cust_address = (EditText) findViewById(R.id.cust_address);
		if (custManagerentity.getCustomerAddress().equals("null")) {
			cust_address.setText("未填");
		} else {
			cust_address.setText(custManagerentity.getCustomerAddress());
		}
		cust_leixing = (EditText) findViewById(R.id.cust_leixing);
		if (custManagerentity.getCompanyType().equals("null")) {
			cust_leixing.setText("未填");
		} else {
			cust_leixing.setText(custManagerentity.getCompanyType());
		}
		cust_weixin = (EditText) findViewById(R.id.cust_weixin);
		if (custManagerentity.getWeixin().equals("null")) {
			cust_weixin.setText("未填");
		} else {
			cust_weixin.setText(custManagerentity.getWeixin());
		}
		cust_pinpai = (EditText) findViewById(R.id.cust_pinpai);
		if (custManagerentity.getCoBrand().equals("null")) {
			cust_pinpai.setText("未填");
		} else {
			cust_pinpai.setText(custManagerentity.getCoBrand());
		}
		add_image = (ImageView) findViewById(R.id.add_image);

		// Without a card photo imageurl stays "", so the submit omits cardPhoto; AQuery loads the
		// image without memory caching but with file caching, no target width, and add_pic as
		// fallback.
		if (custManagerentity.getCardPhoto() != null) {
			imageurl = custManagerentity.getCardPhoto();
			aQuery.id(R.id.add_image).image(
					MainActivity.getImg(aQuery)
							+ custManagerentity.getCardPhoto(), false, true, 0,
					R.drawable.add_pic);
		}
		add_image.setOnClickListener(this);
		addjobmena_layout = (LinearLayout) findViewById(R.id.addjobmena_layout);

	}

	// 提交修改后的客户资料
	public void addcust_information(String customerName,
			String customerPhone, String customerPhoneFixed,
			String customerFax, String customerAddress, String customerCompanyName,
			String customerMainProducts, String customerJob, String customerType,
			String customerEmail, String companyType, String weixin,String coBrand) {
		String url = MainActivity.getUrl(aQuery) + "customer/submit";
		JSONObject json = new JSONObject();
		try {
			// Credentials come from the locally stored user record with id 1, looked up once per
			// key.
			json.put("userId", UserDbService.getInstance(this).loadUser(1L)
					.getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1L)
					.getToken());
			json.put("customerId", custManagerentity.getCustomerId());
			json.put("customerName", customerName);
			json.put("customerPhone", customerPhone);
			json.put("customerPhoneFixed", customerPhoneFixed);
			json.put("customerFax", customerFax);
			json.put("customerAddress", customerAddress);
			json.put("customerCompanyName", customerCompanyName);
			json.put("customerMainProducts", customerMainProducts);
			json.put("customerJob", customerJob);
			json.put("customerType", customerType);
			json.put("customerEmail", customerEmail);
			json.put("companyType", companyType);
			json.put("weixin", weixin);
			json.put("coBrand", coBrand);
			if(!imageurl.equals("")){
				json.put("cardPhoto", imageurl);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		aQuery.post(url, json, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);
						// Only HTTP 200 reaches the JSON; state 0 shows the server message and
						// closes the screen, any other state shows the message and keeps the form
						// open for correction.
						if (status.getCode() == 200) {
							try {
								int state = object.getInt("state");
								if (state == 0) {
									String message = object
											.getString("message");
									Toast.makeText(CustomerDetailActivity.this,
											message, Toast.LENGTH_SHORT).show();
									de.greenrobot.event.EventBus.getDefault().post(new com.brivano.entity.MyCustManagerEvent());
									finish();
								} else {
									String message = object
											.getString("message");
									Toast.makeText(CustomerDetailActivity.this,
											message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// Any non-200 status, including a failed connection, gets the same
							// network toast.
							Toast.makeText(CustomerDetailActivity.this, CustomerDetailActivity.this.getString(R.string.checkNetwork), Toast.LENGTH_SHORT)
									.show();
						}
					}

				});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.add_image:
			// Guards against a second quick tap opening a second popup.
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				popupWindow();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		// Item title is set after adding because the item is added with a null title.
		menu_manage = menu.add(Menu.NONE, this.menuItemId, Menu.NONE, null);
		menu_manage.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu_manage.setTitle(getString(R.string.bianji));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// All fields are read and trimmed before the double-click check, so the check only
		// throttles validation and submission.
		if (item.getItemId() == this.menuItemId) {
			String customerName = cust_name.getEditableText().toString()
					.trim();
			String customerPhone = cust_phone.getEditableText().toString()
					.trim();
			String customerPhoneFixed = cust_zuoji.getEditableText().toString()
					.trim();
			String customerFax = cust_chuanzhen.getEditableText().toString()
					.trim();
			String customerAddress = cust_address.getEditableText().toString()
					.trim();
			String customerCompanyName = cust_company.getEditableText()
					.toString().trim();
			String customerMainProducts = cust_zhuyinchanpin.getEditableText()
					.toString().trim();
			String customerJob = cust_zhiwei.getEditableText().toString()
					.trim();
			String customerType = cust_leibie.getEditableText().toString()
					.trim();
			String customerEmail = cust_email.getEditableText().toString()
					.trim();
			String companyType = cust_leixing.getEditableText().toString()
					.trim();
			String weixin = cust_weixin.getEditableText().toString()
					.trim();
			String coBrand = cust_pinpai.getEditableText().toString()
					.trim();
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				// Name is checked before phone, so only the first missing value is reported per
				// tap.
				if (customerName.equals("")) {
					Toast.makeText(this, getString(R.string.namenonull),
							Toast.LENGTH_SHORT).show();
				} else if (customerPhone.equals("")) {
					Toast.makeText(this, getString(R.string.true_phonenumber),
							Toast.LENGTH_SHORT).show();
				} else if (imageurl == null) {
					Toast.makeText(this, "图片上传中，请稍候", Toast.LENGTH_SHORT).show();
				} else {
					// 点击确定 将此客户的资料上传 1）、拿到输入的 正确的资料 再请求后台保存
					addcust_information(customerName, customerPhone,
							customerPhoneFixed, customerFax, customerAddress, 
							customerCompanyName, customerMainProducts, customerJob,
							customerType, customerEmail, companyType,weixin,coBrand);
				}
			}
		} else if(item.getItemId() == android.R.id.home){
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	// 实现popwinsow 相册自拍示例
	public void popupWindow() {
		// hide the soft keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view_input = getLayoutInflater().inflate(
				R.layout.addjobmena_layout, null);
		imm.hideSoftInputFromWindow(view_input.getWindowToken(), 0);
		// 实例化SelectPicPopupWindow
		picPopupWindow = new SelectPicPopupWindow(this, itemsOnClick);
		// 设置layout在PopupWindow中显示的位置
		picPopupWindow.showAtLocation(
				findViewById(R.id.addjobmena_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Popup is closed first so it does not stay over the camera or gallery screen.
			picPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent intent = CropHelper
						.buildCaptureIntent(mCropParams.uri);
				// Camera capture writes to mCropParams.uri under request code 128; the gallery
				// crop uses request code 127.
				startActivityForResult(intent, REQUEST_CAMERA);
				break;
			case R.id.btn_pick_photo:
				// Any file left at mCropParams.uri is cleared before the gallery crop writes to
				// the same uri.
				CropHelper.clearCachedCropFile(mCropParams.uri);
				final Intent intent2 = CropHelper
						.buildCropFromGalleryIntent(mCropParams);
				startActivityForResult(intent2, REQUEST_CROP);
				break;
			default:
				break;
			}
		}

	};

	// 上传名片图片然后保存
	Runnable uploadImageRunnable = new Runnable() {
		@Override
		public void run() {
			if (TextUtils.isEmpty(uploadUrl)) {
				Toast.makeText(CustomerDetailActivity.this,
						"还没有设置上传服务器的路径！", Toast.LENGTH_SHORT).show();
				return;
			}
			// The last reply is dropped, so a failed upload is not read as this one.
			resultStr = "";
			try {
				URL url = new URL(uploadUrl);
				Map<String, String> textParams = new HashMap<String, String>();
				Map<String, File> fileparams = new HashMap<String, File>();
				// 上傳的文件
				fileparams.put("file", temp_file);
				// 利用HttpURLConnection對象,發送multipart/form-data格式的數據
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(5000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				// 设置一些属性
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("ser-Agent", "Fiddler");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=--my_boundary--");
				OutputStream dos = conn.getOutputStream();
				DataOutputStream ds = new DataOutputStream(dos);
				// ///写入文字参数
				NetUtil.writeStringParams(textParams, ds);
				// 写入文件参数
				NetUtil.writeFileParams(fileparams, ds);
				// Text parameters (none here), then the file part under field name "file", then
				// the closing boundary, in that order.
				NetUtil.paramsEnd(ds);
				dos.close();
				// 获得响应状态
				int res = conn.getResponseCode();
				Log.v("xcc", "_________^&*(&^^&*____" + res);
				// Non-200 responses are not read, so resultStr stays empty.
				if (res == 200) {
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
	 * Built during activity construction on the main thread, so handleMessage runs there and can
	 * update imageurl without racing the UI.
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
					int state = jsonObject.getInt("state");
					// 上传成功后
					if (state == 0) {
						// A reply such as {"state":0,"data":{"commonImage":"x.jpg"}} sets imageurl
						// to x.jpg, which the next submit sends as cardPhoto.
						JSONObject data = jsonObject.getJSONObject("data");
						imageurl = data.getString("commonImage");
					}else{
						// A rejected upload clears imageurl, so the next submit omits cardPhoto
						// rather than resending the old path.
						imageurl = "";
					}
				} catch (JSONException e) {
					imageurl = "";
					e.printStackTrace();
				}
				break;
			}
			// Returning false lets the Handler fall through to its own handleMessage, which this
			// code does not override.
			return false;
		}
	});

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		bitmap = CropHelper.decodeUriAsBitmap(this, mCropParams.uri);
		try {
			// new File(URI) needs a file: URI; a syntax error is only printed, and the upload
			// below then sends whatever temp_file held before.
			temp_file = new File(new URI(mCropParams.uri.toString()));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		// The preview is shown before the upload finishes, so it can differ from the server copy
		// if the upload fails.
		add_image.setImageBitmap(CropHelper.decodeUriAsBitmap(this,
				mCropParams.uri));
		// Null until the handler has read this upload's reply, so a submit meanwhile waits.
		imageurl = null;
		new Thread(uploadImageRunnable).start();
	}

	@Override
	public void onCropFailed(String message) {
		Toast.makeText(this, "裁剪失败！" + message, Toast.LENGTH_LONG).show();
	}

}
