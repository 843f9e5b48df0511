/*
 * Password-reset screen. The phone number is first sent to the server to request a validation
 * code, and on a state of 0 a 60-second countdown locks the request button. The finish button then
 * checks the phone, the code and the new password locally before posting all three to the
 * set-password endpoint. A successful reset cancels the countdown and closes the screen. The
 * static aQuery is shared by the static getUrl and the countdown's view updates, so it must be set
 * in onCreate before either of them runs.
 */
package com.brivano.register;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.privateshop.R;
import com.brivano.until.StringUtil;
import com.brivano.until.TimeJudgmentUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassActivity extends Activity implements View.OnClickListener {
	private EditText findPwdPhone;
	private EditText findPwdVerificationCode;
	private EditText findPwdNewPwd;

	private TextView getVerificationCode;// 获取验证码
	private TextView modifyPwd;// 完成
	/**
	 * Static so that the static getUrl can reach a Context. Calling getUrl before any onCreate has
	 * assigned it would throw a NullPointerException.
	 */
	private static AQuery aQuery;
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgetpass_layout);
		aQuery = new AQuery(this);
		// 60000 ms total with a 1000 ms interval gives roughly one onTick per second for a minute,
		// then onFinish.
		time = new TimeCount(60000, 1000);
		initView();
	}

	LinearLayout settings_back;

	private void initView() {

		settings_back = (LinearLayout) findViewById(R.id.settings_back);
		settings_back.setOnClickListener(this);
		findPwdPhone = (EditText) findViewById(R.id.findPwdPhone);
		findPwdVerificationCode = (EditText) findViewById(R.id.findPwdVerificationCode);
		findPwdNewPwd = (EditText) findViewById(R.id.findPwdNewPwd);

		getVerificationCode = (TextView) findViewById(R.id.getVerificationCode);

		modifyPwd = (TextView) findViewById(R.id.modifyPwd);
		getVerificationCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks that TimeJudgmentUtils reports as fast repeats are ignored, so a double
				// tap does not send two code requests.
				if (!TimeJudgmentUtils.isFastDoubleClick()) {
					sendValidateCode();
				}
			}
		});
		modifyPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String phone = findPwdPhone.getText().toString().trim();
				String verificationCode = findPwdVerificationCode.getText()
						.toString().trim();
				// The password passes through StringFilter before any check, so the length and
				// character rules below, and the server, all see the filtered text.
				String pwd = StringUtil.StringFilter(findPwdNewPwd.getText()
						.toString().trim());

				// The checks run in order and only the first failure shows a toast; forgetPassword
				// is called only when every check passes. The length must fall between 6 and 12
				// inclusive as measured by getStringLengthIncludeChinese: a length of 5 shows
				// newpassword_6, and a length of 13 shows newpassword_12.
				if (phone.equals("")) {
					Toast.makeText(ForgetPassActivity.this,
							getString(R.string.true_phonenumber),
							Toast.LENGTH_SHORT).show();
				} else if (!StringUtil.isMobile(phone)) {
					Toast.makeText(ForgetPassActivity.this,
							getString(R.string.true_phonenumber),
							Toast.LENGTH_SHORT).show();
				} else if (verificationCode.equals("")) {
					Toast.makeText(ForgetPassActivity.this,
							getString(R.string.entercode), Toast.LENGTH_SHORT)
							.show();
				} else if (pwd.equals("")) {
					Toast.makeText(ForgetPassActivity.this,
							getString(R.string.enter_password),
							Toast.LENGTH_SHORT).show();
				} else if (StringUtil.getStringLengthIncludeChinese(pwd) < 6) {
					Toast.makeText(ForgetPassActivity.this,
							getString(R.string.newpassword_6),
							Toast.LENGTH_SHORT).show();
				} else if (StringUtil.getStringLengthIncludeChinese(pwd) > 12) {
					Toast.makeText(ForgetPassActivity.this,
							getString(R.string.newpassword_12),
							Toast.LENGTH_SHORT).show();
				} else if (StringUtil.hasString(pwd)) {
					Toast.makeText(ForgetPassActivity.this,
							getString(R.string.passwordnobyte),
							Toast.LENGTH_SHORT).show();
				} else if (!StringUtil.isNumbersAndLetters(pwd)) {
					Toast.makeText(ForgetPassActivity.this,
							getString(R.string.passwordzucheng),
							Toast.LENGTH_SHORT).show();
				} else {
					forgetPassword(phone, verificationCode, pwd);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 发送验证码
	 * 
	 */

	private void sendValidateCode() {

		String phoneNumber = findPwdPhone.getText().toString().trim();

		if (phoneNumber.equals("")) {
			Toast.makeText(this, getString(R.string.true_phonenumber),
					Toast.LENGTH_SHORT).show();
		} else if (!StringUtil.isMobile(phoneNumber)) {
			Toast.makeText(this, getString(R.string.true_phonenumber),
					Toast.LENGTH_SHORT).show();
		} else {
			// The endpoint is the "url" value from config.properties followed by the
			// userFindPassword string resource.
			String url = getUrl() + getString(R.string.userFindPassword);

			JSONObject json = new JSONObject();
			// A failure in put is swallowed, so the request is still posted with whatever the JSON
			// holds.
			try {
				json.put("phone", phoneNumber);
			} catch (Exception e) {
			}
			aQuery.post(url, json, JSONObject.class,
					new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject object,
								AjaxStatus status) {
							// The body is parsed only for HTTP 200; any other status shows
							// checkNetwork. Inside a 200 response, a state of 0 means the code was
							// sent, and any other state shows the server's "message". A
							// JSONException is only printed.
							if (status.getCode() == 200) {
								try {
									int state = object.getInt("state");
									if (state == 0) {
										// Starting the timer locks the button from the first tick
										// until onFinish unlocks it.
										time.start();
										Toast.makeText(ForgetPassActivity.this,
												getString(R.string.validateCodeSuccess),
												Toast.LENGTH_SHORT).show();
									} else {
										String msg = object.getString("message");
										Toast.makeText(ForgetPassActivity.this,
												msg, Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(ForgetPassActivity.this,
										getString(R.string.checkNetwork),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	/**
	 * 忘记密码
	 * 
	 * @param phone
	 * @param verificationCode
	 * @param pwd
	 */

	private void forgetPassword(String phone, String verificationCode,
			String pwd) {
		// Same request pattern as sendValidateCode, posting the phone, the new password and the
		// validation code to the userSetPassword path.
		String url = getUrl() + getString(R.string.userSetPassword);

		JSONObject json = new JSONObject();
		try {
			json.put("phone", phone);
			json.put("newPassword", pwd);
			json.put("validationCode", verificationCode);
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
									Log.d("log", "" + object);
									// Stops the countdown before finish(), so no later tick or
									// onFinish updates this screen's button.
									time.cancel();
									Toast.makeText(ForgetPassActivity.this,
											getString(R.string.success),
											Toast.LENGTH_SHORT).show();
									finish();
								} else {
									String msg = object.getString("message");
									Toast.makeText(ForgetPassActivity.this,
											msg, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {

							Toast.makeText(ForgetPassActivity.this,
									getString(R.string.checkNetwork),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 获取服务器地址
	 * 
	 * @return
	 */
	public static String getUrl() {
		// Returns "" if the asset cannot be read, and null if the "url" key is missing.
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

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Puts back the original label and re-enables clicks, so a new code can be requested.
			aQuery.id(R.id.getVerificationCode).text(
					getString(R.string.getcode));
			aQuery.id(R.id.getVerificationCode).clickable(true);
			aQuery.id(R.id.getVerificationCode).enabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			// The remaining time is shown in whole seconds through integer division: 45500 ms
			// remaining displays as resend plus "(45)".
			aQuery.id(R.id.getVerificationCode).clickable(false);
			aQuery.id(R.id.getVerificationCode).enabled(false);
			aQuery.id(R.id.getVerificationCode).text(
					getString(R.string.resend) + "(" + millisUntilFinished
							/ 1000 + ")");
		}
	}

}
