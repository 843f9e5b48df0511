/*
 * Lets a user register an account with a phone number or email address, a verification code and a
 * password, and optionally link a third-party account whose id and type come from the launching
 * Intent. The send-code button posts the contact to the server. On a zero state reply it starts a
 * sixty-second TimeCount that locks the button and shows the seconds left. The register button
 * checks the inputs locally, posts them to the plain or third-party registration endpoint, and
 * opens LoginActivity on success. Both requests build their URL through getUrl, which reads the
 * base address from the bundled config.properties through the shared static aQuery.
 */
package com.brivano.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.dbservice.UserDbService;
import com.brivano.privateshop.R;
import com.brivano.until.StringUtil;
import com.brivano.until.TimeJudgmentUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *登陆注册界面
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
  
	private String pwd = "";
	private EditText register_phone, register_code, reigter_password;

	private TextView send_code, register_button_register;
	private TimeCount time;
	/**
	 * Sent with each code request: "common" when thirdLogin is "0", otherwise "three". It is
	 * rewritten on every send.
	 */
	private String state = "common";
	/**
	 * This default is replaced in onCreate by whatever the Intent extra holds; "0" selects plain
	 * registration, and "1" enables the third-party id fields.
	 */
	private String thirdLogin = "0";
	private String thirdId;
	private String thirdType;
	/**
	 * Static so the static getUrl can reach a Context; each onCreate replaces it with one bound to
	 * the newest instance.
	 */
	private static AQuery aQuery;
	private UserDbService userDbService;
	LinearLayout settings_back; // 返回按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_layout);
		thirdLogin = getIntent().getStringExtra("thridLogin");
		thirdId = getIntent().getStringExtra("thirdId");
		thirdType = getIntent().getStringExtra("thirdType");
		

		// Must exist before any click, because getUrl and the TimeCount callbacks both go through
		// it.
		aQuery = new AQuery(this);
		userDbService = UserDbService.getInstance(this);
		// 发送验证码
		time = new TimeCount(60000, 1000);
		initView();
	}

	private void initView() {
		settings_back = (LinearLayout) findViewById(R.id.settings_back);
		settings_back.setOnClickListener(this);
		register_phone = (EditText) findViewById(R.id.register_phone);
		register_code = (EditText) findViewById(R.id.register_code);
		reigter_password = (EditText) findViewById(R.id.reigter_password);

		send_code = (TextView) findViewById(R.id.send_code);
		register_button_register = (TextView) findViewById(R.id.register_button_register);

		send_code.setOnClickListener(this);
		register_button_register.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_code: // 发送验证码
			// A request is sent only when TimeJudgmentUtils.isFastDoubleClick returns false, so a
			// tap it reports as a fast repeat is dropped.
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				sendValidateCode();
			}

			break;
		case R.id.settings_back: // 返回
			onBackPressed();
			break;
		case R.id.register_button_register: // 注册
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				register();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendValidateCode() {
		// The single field accepts either a phone number or an email address; isMobile is tried
		// first, so input matching both patterns is sent as a phone number.
		String phoneNumber = register_phone.getText().toString().trim();

		if (phoneNumber.equals("")) {
			Toast.makeText(this, getString(R.string.no_content),
					Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isMobile(phoneNumber)) {
			// The phone and email branches post to the same getPhoneCode endpoint and differ only
			// in the JSON key, "phone" or "email".
			String url = getUrl() + getString(R.string.getPhoneCode);
			if (thirdLogin.equals("0")) {
				state = "common";
			} else {
				state = "three";
			}
			JSONObject json = new JSONObject();
			try {
				json.put("phone", phoneNumber);
				json.put("state", state);
			} catch (Exception e) {

			}
			aQuery.post(url, json, JSONObject.class,
					new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject object,
								AjaxStatus status) {
							// The body is read only for HTTP 200; any other status, including a
							// failed connection, shows the checkNetwork toast.
							if (status.getCode() == 200) {
								try {
									// This local int shadows the state field. A server state of 0
									// starts the countdown; anything else shows the server
									// message, e.g. {"state":1,"message":"..."} toasts the message
									// and leaves the button enabled.
									int state = object.getInt("state");
									if (state == 0) {
										// The timer starts here rather than on tap, so the button
										// is locked only after the server accepted the request.
										time.start();

										Toast.makeText(
												RegisterActivity.this,
												getString(R.string.validateCodeSuccess),
												Toast.LENGTH_SHORT).show();
									} else {
										String msg = object.getString("message");
										Toast.makeText(RegisterActivity.this,
												msg, Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(RegisterActivity.this,
										getString(R.string.checkNetwork),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		} else if (StringUtil.checkEmail(phoneNumber)) {
			// Same flow as the phone branch, with the address sent under "email".
			String url = getUrl() + getString(R.string.getPhoneCode);
			if (thirdLogin.equals("0")) {
				state = "common";
			} else {
				state = "three";
			}
			JSONObject json = new JSONObject();
			try {
				json.put("email", phoneNumber);
				json.put("state", state);
			} catch (Exception e) {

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
										time.start();

										Toast.makeText(
												RegisterActivity.this,
												getString(R.string.validateCodeSuccess),
												Toast.LENGTH_SHORT).show();
									} else {
										String msg = object.getString("message");
										Toast.makeText(RegisterActivity.this,
												msg, Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(RegisterActivity.this,
										getString(R.string.checkNetwork),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		} else {

			// Reached when the input matches neither the mobile nor the email pattern.
			Toast.makeText(this, getString(R.string.geshi), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 注册
	 */
	private void register() {
		 //获取用户信息
		userDbService.loadUser(1L);
		
		// The contact is checked only for emptiness here; its format decides further down whether
		// it is sent as phone or email.
		final String phoneNumber = register_phone.getText().toString().trim();
		String password = reigter_password.getText().toString().trim();
		String validateCode = register_code.getText().toString().trim();
		//手机id
		        TelephonyManager TelephonyMgr = (TelephonyManager)this
						.getSystemService(Context.TELEPHONY_SERVICE);
		// Checks run in order and stop at the first failure: empty contact, empty code, code not
		// exactly 4 characters, empty password, length outside 6 to 12, then the StringUtil
		// character rules. For example, code "123" fails at the length check even if the password
		// is also empty.
		if (phoneNumber.equals("")) {

			Toast.makeText(this, getString(R.string.no_content),
					Toast.LENGTH_SHORT).show();
		}else if (validateCode.equals("")) {

			Toast.makeText(this, getString(R.string.entercode),
					Toast.LENGTH_SHORT).show();
		}else if (validateCode.length() != 4) {

			Toast.makeText(this, getString(R.string.code_4), Toast.LENGTH_SHORT).show();
		} else if (password.equals("")) {

			Toast.makeText(this, getString(R.string.enter_password),
					Toast.LENGTH_SHORT).show();
		} else
		if (password.length() < 6 || password.length() > 12) {

			Toast.makeText(this, getString(R.string.newpassword_612),Toast.LENGTH_SHORT)
					.show();

		} else if (StringUtil.hasString(password)) {
			Toast.makeText(this, getString(R.string.passwordnobyte), Toast.LENGTH_SHORT).show();
		} else if (!StringUtil.isNumbersAndLetters(password)) {
			Toast.makeText(this, getString(R.string.passwordzucheng),Toast.LENGTH_SHORT).show();
		} else if (StringUtil.hasChinese(password)) {

			Toast.makeText(this, getString(R.string.passwordzucheng),Toast.LENGTH_SHORT).show();
		} else {
			String url;
			// thirdLogin "0" selects the userRegister endpoint; any other value selects
			// userRegisterThree.
			if (thirdLogin.equals("0")) {
				 url = getUrl()+getString(R.string.userRegister);
			} else {
			 url = getUrl()+getString(R.string.userRegisterThree);
			}
			JSONObject json = new JSONObject();
			try {
				// If the contact is neither a mobile number nor an email address, neither key is
				// added.
				if (StringUtil.isMobile(phoneNumber)) {
					json.put("phone", phoneNumber);
				} else {
					if (StringUtil.checkEmail(phoneNumber)) {
						json.put("email", phoneNumber);
					} 
				}
				// Each test checks thirdLogin first, so thirdType is only read when thirdLogin is
				// "1". The id then goes under wbid for "sina", wxid for "wechat" or qqid for "qq".
				if (thirdLogin.equals("1") && thirdType.equals("sina")) {
					json.put("wbid", thirdId);
				} else if (thirdLogin.equals("1") && thirdType.equals("wechat")) {
					json.put("wxid", thirdId);
				} else if (thirdLogin.equals("1") && thirdType.equals("qq")) {
					json.put("qqid", thirdId);
				}
				json.put("password", password);
				json.put("terminal", "android");
				// The TelephonyManager device id is sent as the token field.
				json.put("token", TelephonyMgr.getDeviceId());
				json.put("validationCode", validateCode);
			} catch (Exception e) {

			}
			aQuery.post(url, json, JSONObject.class,
					new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject object,
								AjaxStatus status) {
							if (status.getCode() == 200) {
								try {
									int state = object.getInt("state");
									// A zero state opens LoginActivity without finishing this
									// activity, so Back returns to the filled form.
									if (state == 0) {
										Intent intent = new Intent(
												RegisterActivity.this,
												LoginActivity.class);
										startActivity(intent);
										overridePendingTransition(
												R.anim.translate_in,
												R.anim.translate_out);
									} else {
										String msg = object.getString("message");
										Toast.makeText(RegisterActivity.this,
												msg, Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(RegisterActivity.this,
										getString(R.string.checkNetwork),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	/**
	 * Reads assets/config.properties on every call and returns its url property. It returns the
	 * empty string on IOException and null if the key is absent, and it depends on aQuery having
	 * been set by onCreate.
	 */
	public static String getUrl() {
		Properties pro = new Properties();
		String path = "";
		try {
			InputStream is = aQuery.getContext().getAssets()
					.open("config.properties");
			pro.load(is);
			path = pro.getProperty("url");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Drives the send-code button through AQuery by view id: each tick disables clicking and shows
	 * the seconds left, and onFinish restores the label and re-enables the button. The seconds use
	 * integer division, so 59400 ms left shows 59.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			aQuery.id(R.id.send_code).text(getString(R.string.getcode));
			aQuery.id(R.id.send_code).clickable(true);
			aQuery.id(R.id.send_code).enabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			aQuery.id(R.id.send_code).clickable(false);
			aQuery.id(R.id.send_code).text(
					getString(R.string.resend) + "("
							+ millisUntilFinished / 1000 + ")");
		}
	}

	@Override
	protected void onResume() {
		// Calling onFinish directly only resets the button and does not cancel a running
		// countdown, so later ticks of that countdown lock the button again.
		time.onFinish();
		super.onResume();

	}

	@Override
	protected void onPause() {
		// Pausing resets the button the same way as resuming.
		time.onFinish();
		super.onPause();

	}
}
