/*
 * Collects a new customer's details from a form, optionally with a cropped card photo, and posts
 * them as JSON to the server's customer/submit endpoint. Tapping the image opens a popup that
 * starts the camera or gallery crop flow. The crop callback shows the photo and starts a
 * background thread that sends it as multipart form data to common/upload. That thread hands the
 * raw reply to a main-thread Handler, which stores the returned path in imageurl. Submit reads
 * imageurl: null means an upload is pending, "" means no photo, and any other value is sent as
 * cardPhoto.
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
import com.brivano.entity.MyCustManagerEvent;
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
 * Overrides the crop hooks of BasePhotoCropActivity. The single mCropParams object is shared by
 * both flows: its uri is where the camera or gallery crop writes, and it is also the file that
 * gets uploaded.
 */
public class AddCustomerActivity extends BasePhotoCropActivity implements OnClickListener
{
	private ActionBar actionBar;
	private EditText cust_name, cust_phone, cust_email, cust_zuoji,
			cust_chuanzhen, cust_leibie, cust_zhiwei, cust_zhuyinchanpin,
			cust_company, cust_address, cust_leixing,cust_weixin,cust_pinpai;
	private TextView cust_button;
	private AQuery aQuery;
	Calendar calendar;
	private ImageView add_image;
	private Bitmap bitmap;
	/**
	 * Raw body of the latest upload reply, written by the upload thread and parsed by the handler
	 * once the thread's message arrives.
	 */
	private String resultStr = "";
	CropParams mCropParams = new CropParams();
	/**
	 * File form of mCropParams.uri, sent as the "file" part of the upload.
	 */
	private File temp_file;
	private String uploadUrl;
	private LinearLayout addjobmena_layout;
	// 自定义的弹出框类
		private SelectPicPopupWindow popWindow;
		private int statusBarHeight;
		/**
		 * Starts as "" so a customer can be submitted without ever choosing a photo.
		 */
		private String imageurl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcust_layout);
		aQuery = new AQuery(this);
		actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.back);
		actionBar.setBackgroundDrawable(getBaseContext().getResources()
				.getDrawable(R.drawable.BackBar));
		this.setTitle(this.getString(R.string.tianjiakehu));
		calendar = Calendar.getInstance();
		// Built once here and read by the upload runnable, which only toasts and skips the request
		// when this is empty.
		uploadUrl = MainActivity.getImg(aQuery) + "common/upload";
		initView();
	}

	private void initView()
	{

		cust_name = (EditText) this.findViewById(R.id.cust_name);
		cust_phone = (EditText) this.findViewById(R.id.cust_phone);
		cust_email = (EditText) this.findViewById(R.id.cust_email);
		cust_zuoji = (EditText) this.findViewById(R.id.cust_zuoji);
		cust_chuanzhen = (EditText) this.findViewById(R.id.cust_chuanzhen);
		cust_leibie = (EditText) this.findViewById(R.id.cust_leibie);
		cust_zhiwei = (EditText) this.findViewById(R.id.cust_zhiwei);
		cust_zhuyinchanpin = (EditText) this
				.findViewById(R.id.cust_zhuyinchanpin);
		cust_company = (EditText) this.findViewById(R.id.cust_company);
		cust_address = (EditText) this.findViewById(R.id.cust_address);
		cust_leixing = (EditText) this.findViewById(R.id.cust_leixing);
		cust_weixin = (EditText) this.findViewById(R.id.cust_weixin);
		cust_pinpai = (EditText) this.findViewById(R.id.cust_pinpai);
		cust_button = (TextView) this.findViewById(R.id.cust_button);
		cust_button.setOnClickListener(this);
		add_image = (ImageView) this.findViewById(R.id.add_image);
		add_image.setOnClickListener(this);
		addjobmena_layout=(LinearLayout) this.findViewById(R.id.addjobmena_layout);
		
		
	}

	// 新增客户
	public void addcust_information(String customerName,
			String customerPhone, String customerPhoneFixed,
			String customerFax, String customerAddress,
			String customerCompanyName, String customerMainProducts,
			String customerJob, String customerType, String customerEmail
			,String companyType,String weixin,String coBrand)
	{
		String url = MainActivity.getUrl(aQuery) + "customer/submit";
		JSONObject json = new JSONObject();
		try
		{
			// The user stored under key 1L is loaded twice, once for the id and once for the token
			// that authorise the request.
			json.put("userId",
					UserDbService.getInstance(this).loadUser(1L)
							.getUserId());
			json.put("token",
					UserDbService.getInstance(this).loadUser(1L)
							.getToken());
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
			json.put("weixin",weixin);
			json.put("coBrand",coBrand);
			// cardPhoto is sent only when an upload has already finished with state 0. A submit
			// tapped before the upload thread's result is handled waits (imageurl is null then).
			if (!imageurl.equals(""))
			{
				json.put("cardPhoto", imageurl);
			}
		}
		catch (JSONException e)
		{
			// A failed put is only printed, and the request is still sent with whatever keys were
			// added before it.
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class,
				new AjaxCallback<JSONObject>()
				{

					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status)
					{
						super.callback(url, object, status);
						// Only HTTP 200 is parsed. Any other status shows the checkNetwork toast
						// and keeps the form open so the user can retry.
						if (status.getCode() == 200)
						{
							try
							{
								int state = object.getInt("state");
								// State 0 means the customer was saved. The server message is
								// shown, a MyCustManagerEvent goes to any subscriber on the
								// default bus, and the screen closes. Any other state only shows
								// the message.
								if (state == 0)
								{
									String message = object
											.getString("message");
									Toast.makeText(AddCustomerActivity.this,
											message, Toast.LENGTH_SHORT)
											.show();
									EventBus.getDefault().post(new MyCustManagerEvent());
									AddCustomerActivity.this.finish();
								} else
								{
									String message = object
											.getString("message");
									Toast.makeText(AddCustomerActivity.this,
											message, Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						} else
						{
							Toast.makeText(
									AddCustomerActivity.this,
									AddCustomerActivity.this
											.getString(R.string.checkNetwork),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
		case R.id.cust_button:
			// Every field is trimmed. Optional fields left blank are still sent, as empty strings.
			String customerName = cust_name.getEditableText().toString()
					.trim();
			String customerPhone = cust_phone.getEditableText().toString()
					.trim();
			String customerPhoneFixed = cust_zuoji.getEditableText()
					.toString().trim();
			String customerFax = cust_chuanzhen.getEditableText().toString()
					.trim();
			String customerAddress = cust_address.getEditableText()
					.toString().trim();
			String customerCompanyName = cust_company.getEditableText()
					.toString().trim();
			String customerMainProducts = cust_zhuyinchanpin
					.getEditableText().toString().trim();
			String customerJob = cust_zhiwei.getEditableText().toString().trim();
			String customerType = cust_leibie.getEditableText().toString().trim();
			String customerEmail = cust_email.getEditableText().toString().trim();
			String companyType = cust_leixing.getEditableText().toString().trim();
			String weixin=cust_weixin.getEditableText().toString().trim();
			String coBrand=cust_pinpai.getEditableText().toString().trim();
			
			// When isFastDoubleClick reports a repeated tap, the whole submit is ignored.
			if (!TimeJudgmentUtils.isFastDoubleClick()){
				// Checks run in order: name, then phone, then a pending upload. The first one that
				// fails shows its toast and sends nothing. The phone is only checked for being
				// non-empty.
				if (customerName.equals(""))
				{
					 Toast.makeText(this, getString(R.string.namenonull), Toast.LENGTH_SHORT).show();
				} 
				else if (customerPhone.equals(""))
				{
					Toast.makeText(this, getString(R.string.true_phonenumber), Toast.LENGTH_SHORT).show();
				} else if (imageurl == null)
				{
					Toast.makeText(this, "图片上传中，请稍候", Toast.LENGTH_SHORT).show();
				} else
				{
					addcust_information(customerName, customerPhone,
							customerPhoneFixed, customerFax, customerAddress,
							customerCompanyName, customerMainProducts,
							customerJob, customerType, customerEmail,companyType,weixin,coBrand);
				}
			}
			break;
		case R.id.add_image: //照片按钮
			if (!TimeJudgmentUtils.isFastDoubleClick()){
				popupWindow();
			}
				break;
		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item)
	{
		// The home arrow acts like the back key, and the superclass still gets the item
		// afterwards.
		if (item.getItemId() == android.R.id.home)
		{
			this.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	
	// 照相和相册弹出窗口点击监听事件
		private OnClickListener itemsOnClick = new OnClickListener()
		{

			public void onClick(View v)
			{
				// The popup is dismissed before the switch, so every button closes it, including
				// ones this switch ignores.
				popWindow.dismiss();
				switch (v.getId())
				{
				// 拍照
				case R.id.btn_take_photo:
					/* 直接调用相机 */
					Intent intent = CropHelper
							.buildCaptureIntent(mCropParams.uri);
					// The camera writes straight to mCropParams.uri. REQUEST_CAMERA and
					// REQUEST_CROP come from BasePhotoCropActivity.
					startActivityForResult(intent, REQUEST_CAMERA);
					break;
				// 相册
				case R.id.btn_pick_photo:
					/* 调用相册 */
					CropHelper.clearCachedCropFile(mCropParams.uri);
					Intent intent2 = CropHelper
							.buildCropFromGalleryIntent(mCropParams);
					startActivityForResult(intent2, REQUEST_CROP);
					break;
				default:
					break;

				}
			}

		};

		// 弹出照片详细信息窗口
		public void popupWindow()
		{
			// Hides the soft keyboard before the photo popup is shown over the form.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			View vie = getLayoutInflater().inflate(
					R.layout.addjobmena_layout, null);
			imm.hideSoftInputFromWindow(vie.getWindowToken(), 0); //强制隐藏键盘

			// 实例化SelectPicPopupWindow
			popWindow = new SelectPicPopupWindow(this, itemsOnClick);
			// 显示窗口
			popWindow.showAtLocation(this.findViewById(R.id.addjobmena_layout),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		}
		@Override
		public CropParams getCropParams()
		{
			return mCropParams;
		}

		@Override
		public void onPhotoCropped(Uri uri)
		{

			// The cropped image is decoded into the bitmap field, then decoded again for the
			// preview.
			bitmap = CropHelper
					.decodeUriAsBitmap(this, mCropParams.uri);
			try
			{
				// If the uri cannot be parsed, temp_file keeps its earlier value, which is null on
				// the first crop.
				temp_file = new File(new URI(mCropParams.uri.toString()));
			} catch (URISyntaxException e)
			{

				e.printStackTrace();
			}
			add_image.setImageBitmap((CropHelper.decodeUriAsBitmap(this,
					mCropParams.uri)));
			// Null until the handler has read this upload's reply, so a submit meanwhile waits.
			imageurl = null;
			// 开启线程，等待图片上传
			new Thread(uploadImageRunnable).start();

		}

		/**
		 * Runs on its own thread, started once for each successful crop. Its only way back to the
		 * UI is the message sent to handler at the end.
		 */
		Runnable uploadImageRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				// 上传图片到服务器
				if (TextUtils.isEmpty(uploadUrl))
				{
					Toast.makeText(AddCustomerActivity.this,
							"还没有设置上传服务器的路径！", Toast.LENGTH_SHORT).show();
					return;
				}
				// textParams stays empty, so the body holds just the file part and the closing
				// boundary.
				Map<String, String> textParams = new HashMap<String, String>();
				Map<String, File> fileparams = new HashMap<String, File>();
				// The last reply is dropped, so a failed upload is not read as this one.
				resultStr = "";
				try
				{
					URL url = new URL(uploadUrl);
					// 下面是我用的http上传协议
					fileparams.put("file", temp_file);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// The connection attempt gives up after 5000 ms. That exception is caught
					// below, and the empty-reply path then runs.
					conn.setConnectTimeout(5000);
					conn.setDoOutput(true);// 允许输出流
					conn.setRequestMethod("POST");// 请求方式
					conn.setUseCaches(false);// 不允许使用缓存
					conn.setRequestProperty("Charset", "UTF-8");// 设置编码
					conn.setRequestProperty("ser-Agent", "Fiddler");
					conn.setRequestProperty("Content-Type",
							"multipart/form-data; boundary=" + "--my_boundary--");
					OutputStream os = conn.getOutputStream();
					DataOutputStream ds = new DataOutputStream(os);
					// The body is written as text parts, then file parts, then the end marker. The
					// stream is closed before getResponseCode reads the reply.
					NetUtil.writeStringParams(textParams, ds);
					NetUtil.writeFileParams(fileparams, ds);
					NetUtil.paramsEnd(ds);
					os.close();
					int code = conn.getResponseCode();
					Log.v("xcc", "_________^&*(&^^&*____" + code);
					// Only a 200 response fills resultStr. Other codes and exceptions leave it "".
					if (code == 200)
					{
						InputStream is = conn.getInputStream();
						resultStr = NetUtil.readString(is);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				// Posts even when the upload failed or was skipped, so the handler always runs. In
				// that case resultStr is "", and parsing it throws JSONException.
				handler.sendEmptyMessage(0);
			}
		};

		/**
		 * Only message 0 is handled. Returning false lets the Handler's own handleMessage run
		 * after this callback.
		 */
		Handler handler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 0:
					// 解析上传结果
					try
					{
						// Runs on the main thread because the Handler is created with the
						// activity. On success, imageurl holds the server's commonImage path. A
						// non-zero state, or a failed upload's JSONException, resets it to "", so
						// a failed re-upload drops the earlier photo from the next submit.
						JSONObject jsonObject = new JSONObject(resultStr);
						int state = jsonObject.getInt("state");
						if (state == 0)
						{
							// A reply shaped like {"state":0,"data":{"commonImage":path}} stores
							// that path, and the next submit sends it as cardPhoto.
							imageurl = jsonObject.getJSONObject("data")
									.getString("commonImage");
						} else
						{
							imageurl = "";
						}
					} catch (JSONException e)
					{
						imageurl = "";
						e.printStackTrace();
					}
					break;
				}
				// False marks the message as not fully handled here. Nothing else in the class
				// reacts to it.
				return false;
			}
		});

		@Override
		public void onCropFailed(String message)
		{
			// A failed crop only shows a toast. It does not start an upload or touch imageurl, so
			// an earlier uploaded photo is still submitted.
			Toast.makeText(this, "裁剪失败！" + message, Toast.LENGTH_LONG).show();
		}


	
}
