/*
 * Shows a login screen that checks a phone-or-email and password, posts them as JSON to a server
 * whose base address comes from an assets properties file, and on success replaces the locally
 * stored user with the returned profile before opening the main screen. Third-party login through
 * Sina Weibo, WeChat or QQ via ShareSDK authorizes the platform and requests its user info, then
 * sends the platform user id to a second endpoint. If that endpoint does not report success, the
 * registration screen opens with the id and platform type. The static AQuery set in onCreate also
 * supplies getUrl's context, so getUrl relies on onCreate having run first.
 */
package com.brivano.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.dbservice.UserDbService;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.StringUtil;
import com.brivano.until.TimeJudgmentUtils;
import com.sqlite.dao.User;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity serves both as the click listener for every button and as the ShareSDK listener
 * whose callbacks drive third-party login.
 */
public class LoginActivity extends Activity implements View.OnClickListener , PlatformActionListener {
	private TextView register_button;
	private TextView login_button_login;
	private TextView forget_password;
	private EditText login_phone;
	private EditText login_password;
	/**
	 * Static and reassigned on each onCreate; getUrl reads its context, so any call to getUrl
	 * before an instance is created would find it null.
	 */
	static AQuery aQuery;
	private ImageView login_back;
	private ImageView sina;
	private ImageView wechat;
	private ImageView qq;
	/**
	 * Filled in onComplete from the platform's user info and later passed to RegisterActivity when
	 * the server does not report success.
	 */
	private String thirdId;
	/**
	 * Holds "sina", "wechat" or "qq", set in onClick when a platform icon is tapped, and read by
	 * ThirdLogin to pick the JSON key.
	 */
	private String thirdType;
	private UserDbService userDbService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_login_layout);
		// ShareSDK must be initialized before onClick calls ShareSDK.getPlatform.
		ShareSDK.initSDK(this);
		aQuery = new AQuery(this);
		userDbService = UserDbService.getInstance(this);
		// Runs after setContentView because findViewById needs the inflated layout.
		initview();
	}
	private void initview() {
		// 注册
		register_button = (TextView) findViewById(R.id.register_button);
		register_button.setOnClickListener(this);
		// 登录
		login_button_login = (TextView) findViewById(R.id.login_button_login);
		login_button_login.setOnClickListener(this);
		// Starts disabled; only the password watcher turns it on, so typing a phone number alone
		// never enables it.
		login_button_login.setEnabled(false);
		// 忘记密码
		forget_password = (TextView) findViewById(R.id.forget_password);
		forget_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		forget_password.setOnClickListener(this);
		//输入手机号
		login_phone = (EditText) findViewById(R.id.login_phone);
		// 输入密码
		login_password = (EditText) findViewById(R.id.login_password);
		login_password.addTextChangedListener(textChange);
		sina = (ImageView) findViewById(R.id.sina);
		sina.setOnClickListener(this);
		wechat = (ImageView) findViewById(R.id.wechat);
		wechat.setOnClickListener(this);
		qq = (ImageView) findViewById(R.id.qq);
		qq.setOnClickListener(this);
		login_back = (ImageView) findViewById(R.id.login_back);
		login_back.setOnClickListener(this);
	}
	/* 输入框监听 */
	TextWatcher textChange = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.e("onTextchange", "ontextChange");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.e("beforeTextchange", "ontextChange");
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.e("afterTextchange", "ontextChange");
			// Counts raw characters, so a password of only spaces enables the button, but login()
			// trims it and then rejects it as empty.
			if (login_password.length() > 0) {
				login_button_login.setBackgroundResource(R.drawable.login_shap2);
				login_button_login.setTextColor(getResources().getColor(R.color.white));
				login_button_login.setEnabled(true);
			} else {
				login_button_login.setBackgroundResource(R.drawable.login_shap);
				login_button_login.setTextColor(getResources().getColor(R.color.button_login));
				login_button_login.setEnabled(false);
			}
		}
	};
	private void login() {
		String pho = login_phone.getText().toString().trim();
		String pwd = login_password.getText().toString().trim();
		// Fetched up front because its device id is sent as the "token" field of the login
		// request.
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Checks run in order and the first failure shows its toast and returns without any
		// request; for example "abc12" passes the character checks but fails the 6 to 12 length
		// range with the newpassword_612 message.
		if (pho.equals("")) {
			Toast.makeText(this,
					getString(R.string.no_content), Toast.LENGTH_SHORT).show();
			return;
		}else if (StringUtil.hasChinese(pho)) {
			Toast.makeText(this,
					getString(R.string.no_chinese), Toast.LENGTH_SHORT).show();
			return;
		} else if (!(StringUtil.isMobile(pho) || StringUtil.checkEmail(pho))) {
			Toast.makeText(this,
					getString(R.string.true_phonenumber), Toast.LENGTH_SHORT)
					.show();
			return;
		}else if (pwd.equals("")) {
			Toast.makeText(this, getString(R.string.enter_password),
					Toast.LENGTH_SHORT).show();
			return;
		}else if (StringUtil.hasChinese(pwd)) {
			Toast.makeText(this, getString(R.string.passwordzucheng),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (!StringUtil.isNumbersAndLetters(pwd)) {
			Toast.makeText(this, getString(R.string.passwordzucheng),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (!(pwd.length() >= 6 && pwd.length() <= 12)) {
			Toast.makeText(this, getString(R.string.newpassword_612),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The base address from config.properties is joined with the endpoint path from string
		// resources; if the file cannot be read, getUrl returns "" and only the path remains.
		String url = getUrl() + getString(R.string.userLogin);
		JSONObject jsonObject = new JSONObject();
		try {
			// The mobile test comes first, so input accepted as both is sent only under "phone";
			// validation above ensures one of the two keys is always set.
			if(StringUtil.isMobile(pho)){
				jsonObject.put("phone", pho);
			}else if(StringUtil.checkEmail(pho)){
				jsonObject.put("email", pho);
			}
			jsonObject.put("password", pwd);
			jsonObject.put("terminal", "android");
			jsonObject.put("token", TelephonyMgr.getDeviceId());
		} catch (JSONException e1) {
			e1.printStackTrace();
		} 

		// The post is asynchronous, and the callback below runs once the response or a failure
		// arrives.
		aQuery.post(url, jsonObject, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					public void callback(String url, JSONObject obj, AjaxStatus status) {
						// Any status other than 200, including a network failure, shows the
						// checkNetwork toast without reading the body.
						if (status.getCode() == 200) {
							try {
								int state = obj.getInt("state");
								// State 0 means success; any other state shows the server's
								// "message" text.
								if (state == 0) {
									// 将返回的用户信息存入数据库
									String phone = obj.getJSONObject("data").getJSONObject("user").getString("phone");
									String password = obj.getJSONObject("data").getJSONObject("user").getString("userPassword");
									String userId = obj.getJSONObject("data").getJSONObject("user").getString("userId");
									String token = obj.getJSONObject("data").getJSONObject("user").getString("token");
									String userName = obj.getJSONObject("data").getJSONObject("user").getString("userName");
									String birthday = obj.getJSONObject("data").getJSONObject("user").getString("birthday");
									String sex = obj.getJSONObject("data").getJSONObject("user").getString("sex");
									String headimage = obj.getJSONObject("data").getJSONObject("user").getString("headImg");
									String idCard = obj.getJSONObject("data").getJSONObject("user").getString("idCard");
									String email = obj.getJSONObject("data").getJSONObject("user").getString("email");
									String shopsId =null;
									// shopsId sits under "data" rather than "user" and may be
									// absent or null, in which case an empty string is stored.
									if(obj.getJSONObject("data").isNull("shopsId")){
										shopsId = "";
									}else{
										shopsId = obj.getJSONObject("data").getString("shopsId");
									}
									// Existing rows are cleared first so the local table holds
									// only the account that just logged in.
									userDbService.deleteAllUser();
									User user = new User();
									user.setPhone(phone);
									user.setUserId(userId);
									user.setPassWord(password);
									user.setNickName(userName);
									user.setBirthday(birthday);
									user.setSex(sex);
									user.setShopId(shopsId);
									user.setToken(token);
									user.setHead(headimage);
									user.setIdCard(idCard);
									user.setEmail(email);
									userDbService.saveUser(user);
									Intent intent = new Intent(LoginActivity.this, MainActivity.class);
									// NEW_TASK with CLEAR_TASK empties the back stack, so pressing
									// back in MainActivity does not return to this screen.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(intent);	
									overridePendingTransition(R.anim.translate_in, R.anim.translate_out);

								} else {
									Toast.makeText(LoginActivity.this,
											obj.getString("message"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(LoginActivity.this,
									getString(R.string.checkNetwork),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_button:
			// Every case starts with the same double-click guard, so a second tap within
			// TimeJudgmentUtils' window is ignored.
			if (TimeJudgmentUtils.isFastDoubleClick()) {
				return;
			}
			Intent intent = new Intent(this, RegisterActivity.class);
			// "0" marks an ordinary registration; ThirdLogin sends "1" together with the platform
			// id and type.
			intent.putExtra("thridLogin", "0");
			startActivity(intent);
			overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			break;
		case R.id.login_button_login:
			if (TimeJudgmentUtils.isFastDoubleClick()) {
				return;
			}
			login();
			break;
		case R.id.forget_password:
			if (TimeJudgmentUtils.isFastDoubleClick()) {
				return;
			}
			Intent intent1 = new Intent(this, ForgetPassActivity.class);
			startActivity(intent1);
			overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			break;
		case R.id.login_back:
			if (TimeJudgmentUtils.isFastDoubleClick()) {
				return;
			}
			finish();
			break;
		case R.id.sina:
			if (TimeJudgmentUtils.isFastDoubleClick()) {
				return;
			}
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			sina.SSOSetting(false); 
			sina.setPlatformActionListener(this); 
			sina.authorize(); 
			// showUser requests the platform's user info; its completion with ACTION_USER_INFOR is
			// what starts ThirdLogin in onComplete.
			sina.showUser(null);
			// Set right after the SDK calls; it is read only later, when onComplete runs.
			thirdType = "sina";
			break;
		case R.id.wechat:
			if (TimeJudgmentUtils.isFastDoubleClick()) {
				return;
			}
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			wechat.SSOSetting(false); 
			wechat.setPlatformActionListener(this); 
			wechat.authorize(); 
			wechat.showUser(null);
			thirdType = "wechat";
			break;
		case R.id.qq:
			if (TimeJudgmentUtils.isFastDoubleClick()) {
				return;
			}
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			qq.SSOSetting(false); 
			qq.setPlatformActionListener(this); 
			qq.authorize(); 
			qq.showUser(null);
			thirdType = "qq";
			break;
		}
	}
	
    /**
     * Re-reads config.properties on every call; an IOException is printed and an empty base
     * address is returned.
     */
    public static String getUrl(){
		Properties pro = new Properties();
		String path = "";
		try {
			InputStream is = aQuery.getContext().getAssets().open("config.properties");
			pro.load(is);
			path = pro.getProperty("url");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}
	/**
	 * A cancelled authorization is ignored, so the user stays on this screen with no message.
	 */
	@Override
	public void onCancel(Platform arg0, int arg1) {
	}

	@Override
	public void onComplete(Platform arg0, int arg1,
			HashMap<String, Object> arg2) {
		// Completions for other actions, such as authorization alone, are ignored; only the
		// user-info result continues the login.
		if(arg1==Platform.ACTION_USER_INFOR){
			PlatformDb platDB = arg0.getDb();//获取数平台数据DB  
			platDB.getToken();
			platDB.getUserGender();
			platDB.getUserIcon();
			// Only the platform user id is kept; it is both sent to the server and stored for a
			// possible registration hand-off.
			thirdId = platDB.getUserId();
			Log.e("userid",thirdId);
			platDB.getUserName();
			ThirdLogin(thirdId, thirdType);
		}
		
	}
	/**
	 * Platform errors are ignored in the same way as cancellation.
	 */
	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
	}
	private void ThirdLogin(String userid,String type) {

		String url = getUrl() + getString(R.string.LoginThree);
		JSONObject jsonObject = new JSONObject();
		try {
			// The platform type decides the key name; a type matching none of the three sends an
			// empty JSON object.
			if(type.equals("sina")){
				jsonObject.put("wbid", userid);
			}else if(type.equals("wechat")){
				jsonObject.put("wxid", userid);
			}else if(type.equals("qq")){
				jsonObject.put("qqid", userid);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} 

		aQuery.post(url, jsonObject, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject obj,
							AjaxStatus status) {
						super.callback(url, obj, status);
						// As in login(), any status other than 200 shows the network toast.
						if (status.getCode() == 200) {
							try {
								int state = obj.getInt("state");
								// The success path parses and stores the profile exactly like
								// login(), including the optional shopsId and the clear-then-save
								// order.
								if (state == 0) {
									// 将返回的用户信息存入数据库
									String phone = obj.getJSONObject("data").getJSONObject("user").getString("phone");
									String password = obj.getJSONObject("data").getJSONObject("user").getString("userPassword");
									String userId = obj.getJSONObject("data").getJSONObject("user").getString("userId");
									String token = obj.getJSONObject("data").getJSONObject("user").getString("token");
									String userName = obj.getJSONObject("data").getJSONObject("user").getString("userName");
									String birthday = obj.getJSONObject("data").getJSONObject("user").getString("birthday");
									String sex = obj.getJSONObject("data").getJSONObject("user").getString("sex");
									String headimage = obj.getJSONObject("data").getJSONObject("user").getString("headImg");
									String idCard = obj.getJSONObject("data").getJSONObject("user").getString("idCard");
									String email = obj.getJSONObject("data").getJSONObject("user").getString("email");
									String shopsId =null;
									if(obj.getJSONObject("data").isNull("shopsId")){
										shopsId = "";
									}else{
										shopsId = obj.getJSONObject("data").getString("shopsId");
									}
									userDbService.deleteAllUser();
									User user = new User();
									user.setPhone(phone);
									user.setUserId(userId);
									user.setPassWord(password);
									user.setNickName(userName);
									user.setBirthday(birthday);
									user.setSex(sex);
									user.setShopId(shopsId);
									user.setToken(token);
									user.setHead(headimage);
									user.setIdCard(idCard);
									user.setEmail(email);
									userDbService.saveUser(user);
									Intent intent = new Intent(LoginActivity.this, MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(intent);	
									overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
								} else {
									// A nonzero state leads to registration rather than a message,
									// passing "1" with the stored thirdId and thirdType.
									Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
									intent.putExtra("thridLogin", "1");
									intent.putExtra("thirdId", thirdId);
									intent.putExtra("thirdType", thirdType);
									startActivity(intent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(LoginActivity.this,
									getString(R.string.checkNetwork),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
}
