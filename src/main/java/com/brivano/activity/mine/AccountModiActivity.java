/*
 * Changes the signed-in user's phone number or email in two server steps: request a validation
 * code, then submit it with the new value. The intent's type extra picks the mode: "phone" uses
 * phone keys and checks, and any other value uses email. Both requests carry the userId and token
 * of the locally stored user with id 1 plus the current password, and the AQuery callbacks handle
 * the UI follow-up. After a code is accepted, a 60-second TimeCount shows a resend countdown on
 * the send-code button. A successful change broadcasts an EmailEvent on the default EventBus and
 * closes the screen.
 */
package com.brivano.activity.mine;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.BaseActivity;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.EmailEvent;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.StringUtil;
import com.brivano.until.TimeJudgmentUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountModiActivity extends BaseActivity implements OnClickListener{

	private TextView button_sure,send_code;
	private EditText new_phone,yuanlai_password,yuanlai_code;
	private TimeCount time;
	private AQuery aQuery;
	/**
	 * Mode from the intent extra; every branch that picks keys, hints or validators compares it
	 * against "phone".
	 */
	private String type="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountmodi_layout);
		setTitle(getString(R.string.modifypassword));
		type = getIntent().getStringExtra("type");
		aQuery = new AQuery(this);
		// Total of 60000 ms with 1000 ms ticks; started only when the server accepts a code
		// request.
		time = new TimeCount(60000, 1000);
		initView();
	}
	
	public void initView(){
		new_phone = (EditText) findViewById(R.id.new_phone);
		yuanlai_password = (EditText) findViewById(R.id.yuanlai_password);
		yuanlai_code = (EditText) findViewById(R.id.yuanlai_code);
		send_code = (TextView) findViewById(R.id.send_code);
		send_code.setOnClickListener(this);
		button_sure = (TextView) findViewById(R.id.button_sure);
		button_sure.setOnClickListener(this);
		// The single input serves both modes; only its hint changes.
		if (type.equals("phone")) {
			new_phone.setHint("手机号码");
		}else {
			new_phone.setHint("邮箱地址");
		}
	}
	
	/**
	 * Requests a validation code for the new phone or email. The password field must be non-empty;
	 * otherwise only a toast is shown and nothing is sent.
	 */
	private void sendValidateCode(String phoneNumber) {
			String password = yuanlai_password.getEditableText().toString().trim();
					if (password.equals("")) {
						Toast.makeText(this, "请输入你的密码", Toast.LENGTH_SHORT).show();
					}else {
						String url = MainActivity.getUrl(aQuery) + "userinfo/register/reset/validation";
						JSONObject json = new JSONObject();
						try {
							// The target goes under the phone or email key by mode, alongside the
							// stored user's id, token and the typed password.
							if (type.equals("phone")) {
								json.put("phone", phoneNumber);
							}else {
								json.put("email", phoneNumber);
							}
							json.put("userId", UserDbService.getInstance(this).loadUser(1L).getUserId());
							json.put("token", UserDbService.getInstance(this).loadUser(1L).getToken());
							json.put("password", password);
						} catch (Exception e) {}
						
						aQuery.post(url,json, JSONObject.class, new AjaxCallback<JSONObject>(){
							@Override
							public void callback(String url,JSONObject json,AjaxStatus status){
								// Any HTTP code other than 200 is reported as a network problem;
								// the JSON body is only read on 200.
								if (status.getCode()==200) {
									try {
										int state = json.getInt("state");
										// State 0 means the code was sent: the countdown starts
										// and keeps the button unclickable until it finishes. Any
										// other state shows the server's message.
										if (state==0) {
											time.start();
											Toast.makeText(AccountModiActivity.this, getString(R.string.validateCodeSuccess), Toast.LENGTH_SHORT).show();
										}else {
											String msg = json.getString("message");
											Toast.makeText(AccountModiActivity.this, msg, Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}else {
									Toast.makeText(AccountModiActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
	}
	
	/**
	 * Submits the validation code with the new value. It has the same password precondition as
	 * sendValidateCode, and the new value goes under newPhone or newEmail by mode.
	 */
	public void change(String validationCode,final String phonenumber){
		String password  = yuanlai_password.getEditableText().toString().trim();
		if (password.equals("")) {
			Toast.makeText(this, "请输入你的密码", Toast.LENGTH_SHORT).show();
		}else {
			String url = MainActivity.getUrl(aQuery) + "userinfo/register/reset";
			JSONObject json = new JSONObject();
			try {
				json.put("userId", UserDbService.getInstance(this).loadUser(1L).getUserId());
			    json.put("token", UserDbService.getInstance(this).loadUser(1L).getToken());
				json.put("password", password);
				json.put("validationCode", validationCode);
				if (type.equals("phone")) {
					json.put("newPhone", phonenumber);
				}else {
					json.put("newEmail", phonenumber);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			aQuery.post(url,json, JSONObject.class, new AjaxCallback<JSONObject>(){
				@Override
				public void callback(String url,JSONObject json,AjaxStatus status){
					super.callback(url, json, status);
					if (status.getCode()==200) {
						try {
							int state = json.getInt("state");
							if (state==0) {
								// The event carries the new value and a "phone" or "email" tag, so
								// subscribers can update the matching field before this screen
								// finishes.
								if (type.equals("phone"))  {
									Toast.makeText(AccountModiActivity.this, "手机修改成功", Toast.LENGTH_SHORT).show();
									EventBus.getDefault().post(new EmailEvent(phonenumber, "phone"));
								}else {
									Toast.makeText(AccountModiActivity.this, "邮箱修改成功", Toast.LENGTH_SHORT).show();
									EventBus.getDefault().post(new EmailEvent(phonenumber, "email"));
								}
								finish();
							}else {
								// Any non-zero state shows the server's message.
								String msg = json.getString("message");
								Toast.makeText(AccountModiActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else {
						Toast.makeText(AccountModiActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_code:
			// Validation runs in order: empty first, then format via StringUtil. Only a value
			// passing both reaches sendValidateCode.
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				String phoneNumber=new_phone.getText().toString().trim();
				if (type.equals("phone")) {
					if (phoneNumber.equals("")) {
						Toast.makeText(this, "请输入你的手机号码", Toast.LENGTH_SHORT).show();
					}else if (!StringUtil.isMobile(phoneNumber)) {
						Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
					}else {
						sendValidateCode(phoneNumber);
					}
				}else {
					if (phoneNumber.equals("")) {
						Toast.makeText(this, "请输入你的邮箱", Toast.LENGTH_SHORT).show();
					}else if (!StringUtil.checkEmail(phoneNumber)) {
						Toast.makeText(this, "请输入正确邮箱", Toast.LENGTH_SHORT).show();
					}else {
						sendValidateCode(phoneNumber);
					}
				}
			}
			break;
		case R.id.button_sure:
			if(!TimeJudgmentUtils.isFastDoubleClick()){
				String phoneNumber=new_phone.getText().toString().trim();
				// Only the phone or email is checked here; the code is passed to change as typed.
				String code=yuanlai_code.getText().toString().trim();
				if (type.equals("phone")) {
					if (phoneNumber.equals("")) {
						Toast.makeText(this, "请输入你的手机号码", Toast.LENGTH_SHORT).show();
					}else if (!StringUtil.isMobile(phoneNumber)) {
						Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
					}else {
						change(code,phoneNumber);
					}
				}else {
					if (phoneNumber.equals("")) {
						Toast.makeText(this, "请输入你的邮箱", Toast.LENGTH_SHORT).show();
					}else if (!StringUtil.checkEmail(phoneNumber)) {
						Toast.makeText(this, "请输入正确邮箱", Toast.LENGTH_SHORT).show();
					}else {
						change(code, phoneNumber);
					}
				}
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		// Calling onFinish directly restores the send button's label, clickability and enabled
		// state on resume and pause.
		time.onFinish();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		time.onFinish();
		super.onPause();
	}
	
	/**
	 * Drives the send-code button: onTick disables it and shows the seconds left, and onFinish
	 * re-enables it with its original label.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			aQuery.id(R.id.send_code).text("获取验证码");
			aQuery.id(R.id.send_code).clickable(true);
			aQuery.id(R.id.send_code).enabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			aQuery.id(R.id.send_code).clickable(false);
			// Shows whole seconds by integer division: 59999 ms left shows 59, and 1500 ms left
			// shows 1.
			aQuery.id(R.id.send_code).text("重发" + "(" + millisUntilFinished / 1000 + ")");
		}
	}
	
}
