/*
 * Runs the change-password screen, where the user enters the old password, a verification code and
 * a new password. Tapping send_code posts the stored user's userId and token to the validation
 * endpoint. When the server answers with state 0, the 60-second TimeCount starts; it keeps the
 * button disabled and shows the seconds left. Tapping passmodi_button checks the fields in a fixed
 * order and then posts them to the reset endpoint. On success the timer is cancelled, the login
 * screen opens and this screen finishes.
 */
package com.brivano.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.BaseActivity;
import com.brivano.dbservice.UserDbService;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.register.LoginActivity;
import com.brivano.until.StringUtil;
import com.brivano.until.TimeJudgmentUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class PassModiActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Input fields for the old password, new password and verification code, plus the two tappable
	 * TextViews; all are bound in initview.
	 */
	private EditText oldpassword, newpassword, code;
	private TextView passmodi_button, send_code;
	private AQuery aQuery;
	private TimeCount time;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passmodi_layout);
		this.setTitle(getString(R.string.modifypassword));

		aQuery = new AQuery(this);
		// Runs for 60000 ms with a tick every 1000 ms, so the resend label counts down once per
		// second and the button unlocks after one minute.
		time = new TimeCount(60000, 1000);
		initview();
	}

	private void initview() {
		oldpassword = (EditText) findViewById(R.id.oldpassword);
		newpassword = (EditText) findViewById(R.id.newpassword);
		code = (EditText) findViewById(R.id.code);
		send_code = (TextView) findViewById(R.id.send_code);
		passmodi_button = (TextView) findViewById(R.id.passmodi_button);

		passmodi_button.setOnClickListener(this);
		send_code.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_code:
			// isFastDoubleClick filters out rapid repeat taps so one burst of taps sends a single
			// code request.
			if (!TimeJudgmentUtils.isFastDoubleClick())
				sendValidateCode();
			break;
		case R.id.passmodi_button:
			String password = oldpassword.getText().toString().trim();
			String verificationCode = code.getText().toString().trim();
			// Only the new password goes through StringFilter, so every length and content check
			// below applies to the filtered text, not the raw input.
			String newpass = StringUtil.StringFilter(newpassword.getText()
					.toString().trim());
			// The checks run top to bottom and the first one that fails shows its toast and stops;
			// modifyPassword runs only when all pass. The length must be 6 to 12 as counted by
			// getStringLengthIncludeChinese, so 5 is rejected and 12 is accepted.
			if (password.equals("")) {
				Toast.makeText(this, getString(R.string.oldpassword),
						Toast.LENGTH_SHORT).show();
			} else if (verificationCode.equals("")) {
				Toast.makeText(this, getString(R.string.entercode),
						Toast.LENGTH_SHORT).show();
			} else if (newpass.equals("")) {
				Toast.makeText(this, getString(R.string.setpassword),
						Toast.LENGTH_SHORT).show();
			} else if (StringUtil.getStringLengthIncludeChinese(newpass) < 6) {
				Toast.makeText(this, getString(R.string.newpassword_6),
						Toast.LENGTH_SHORT).show();
			} else if (StringUtil.getStringLengthIncludeChinese(newpass) > 12) {
				Toast.makeText(this, getString(R.string.newpassword_12),
						Toast.LENGTH_SHORT).show();
			} else if (StringUtil.hasString(newpass)) {
				Toast.makeText(this, getString(R.string.passwordnobyte),
						Toast.LENGTH_SHORT).show();
			} else if (!StringUtil.isNumbersAndLetters(newpass)) {
				Toast.makeText(this, getString(R.string.passwordzucheng),
						Toast.LENGTH_SHORT).show();
			} else {
				modifyPassword(password, verificationCode, newpass);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void sendValidateCode() {
		// The endpoint is the base address from MainActivity.getUrl with the validation path
		// appended.
		String url = MainActivity.getUrl(aQuery)
				+ "userinfo/password/reset/validation";
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		JSONObject json = new JSONObject();
		try {
			// The stored user record with id 1L supplies the credentials; both fields come from
			// the same record.
			json.put("userId",
					UserDbService.getInstance(this).loadUser(1L).getUserId());
			json.put("token",
					UserDbService.getInstance(this).loadUser(1L).getToken());
		} catch (Exception e) {
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				// Any HTTP status other than 200 shows the generic network toast and leaves the
				// response body unread.
				if (status.getCode() != 200) {
					// 服务器返回失败
					Toast.makeText(PassModiActivity.this,
							getString(R.string.checkNetwork),
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						// A state of 0 means success; any other state shows the server's message
						// text. A missing key throws JSONException, which is only logged.
						int state = object.getInt("state");
						if (state == 0) {
							// The countdown starts only after the server confirms, so a failed
							// request leaves send_code usable straight away.
							time.start();
							Toast.makeText(PassModiActivity.this,
									getString(R.string.validateCodeSuccess),
									Toast.LENGTH_SHORT).show();
						} else {
							String msg = object.getString("message");
							Toast.makeText(PassModiActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 修改密码
	 * 
	 * @param password
	 * @param verificationCode
	 * @param newpassword
	 */
	private void modifyPassword(String password, String verificationCode,
			String newpassword) {
		String url = MainActivity.getUrl(aQuery) + "userinfo/password/reset";
		JSONObject json = new JSONObject();
		try {
			json.put("userId",
					UserDbService.getInstance(this).loadUser(1L).getUserId());
			json.put("token",
					UserDbService.getInstance(this).loadUser(1L).getToken());
			// Besides the stored credentials, the body carries the old password, the filtered new
			// password and the code, under the keys the server reads.
			json.put("password", password);
			json.put("newPassword", newpassword);
			json.put("validationCode", verificationCode);
		} catch (Exception e) {
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				if (status.getCode() != 200) {
					// 服务器返回失败
					Toast.makeText(PassModiActivity.this,
							getString(R.string.checkNetwork),
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						int state = object.getInt("state");
						if (state == 0) {
							// Cancelling stops the pending ticks, so the timer no longer updates
							// send_code once the screen has finished.
							time.cancel();
							// After a successful change the user is taken to the login screen, and
							// this screen is removed from the back stack.
							Intent intent = new Intent();
							intent.setClass(PassModiActivity.this,
									LoginActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.translate_in,
									R.anim.translate_out);
							finish();
						} else {
							String msg = object.getString("message");
							Toast.makeText(PassModiActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the minute ends, the label goes back to its original text and the button
			// becomes tappable again.
			aQuery.id(R.id.send_code).text(getString(R.string.getcode));
			aQuery.id(R.id.send_code).clickable(true);
			aQuery.id(R.id.send_code).enabled(true);
		}

		@Override
		public void onTick(long arg0) {
			// Each tick disables the button and shows the whole seconds left by integer division;
			// for example, 59400 ms shows as "(59)".
			aQuery.id(R.id.send_code).clickable(false);
			aQuery.id(R.id.send_code).enabled(false);
			aQuery.id(R.id.send_code).text(
					getString(R.string.resend) + "(" + arg0 / 1000 + ")");
		}
	}
}
