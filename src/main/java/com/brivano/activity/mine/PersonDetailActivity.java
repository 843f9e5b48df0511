/*
 * Shows and edits the logged-in user's profile: nickname, sex, birthday, phone and email. The
 * values are read from the local user record with id 1L, and the literal "null" is shown as the
 * not-set text. Sex and birthday are picked in dialogs on this screen. Phone and email open
 * AccountModiActivity, and the new value comes back as an EmailEvent through EventBus. The submit
 * menu item calls update, which posts the changed fields. On success it replaces the local user
 * record with the one the server returns and closes the screen. EventBus registration starts in
 * onCreate and ends in onDestroy.
 */
package com.brivano.activity.mine;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.BaseActivity;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.EmailEvent;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.TimeJudgmentUtils;
import com.sqlite.dao.User;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料页面
 */
public class PersonDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private UserDbService userDbService;
	private EditText nicheng;
	private TextView xingbie, chushengriqi, phone, email;
	/**
	 * Holds the image passed in the "image" extra; it is sent as headImg only when not empty.
	 */
	private String img = "";// 头像
	/**
	 * Stays empty until a choice is made in the sex dialog; it then holds the "man" or "woman"
	 * code sent to the server, while the view shows the localized label.
	 */
	private String sex = "";
	/**
	 * A random id from -99999 to 0, used to recognize the submit item in onOptionsItemSelected;
	 * for example, Math.random() = 0.5 gives -50000.
	 */
	private int menuItemId = 0 - (int) (Math.random() * 100000);
	private AQuery aQuery;
	private MenuItem menu_manage;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_item);
		img = getIntent().getStringExtra("image");
		aQuery = new AQuery(this);
		userDbService = UserDbService.getInstance(this);
		// Registration lets onEventMainThread receive phone and email changes made on
		// AccountModiActivity; onDestroy removes it.
		EventBus.getDefault().register(this);
		initView();
		this.setTitle(getString(R.string.myinformation));
	}

	private void initView() {
		nicheng = (EditText) findViewById(R.id.nicheng);
		xingbie = (TextView) findViewById(R.id.xingbie);
		xingbie.setOnClickListener(this);
		chushengriqi = (TextView) findViewById(R.id.chushengriqi);
		chushengriqi.setOnClickListener(this);
		phone = (TextView) findViewById(R.id.phone);
		phone.setOnClickListener(this);
		email = (TextView) findViewById(R.id.email);
		email.setOnClickListener(this);
		// Each field compares against the text "null", which org.json's getString yields for a
		// JSON null; update's callback stores such values unchanged.
		if (UserDbService.getInstance(this).loadUser(1L).getNickName()
				.equals("null")) {
			nicheng.setText(getString(R.string.noset));
		} else {
			nicheng.setText(UserDbService.getInstance(this).loadUser(1L)
					.getNickName());
		}
		if (UserDbService.getInstance(this).loadUser(1L).getSex()
				.equals("null")) {
			xingbie.setText(getString(R.string.noset));
		} else {
			xingbie.setText(UserDbService.getInstance(this).loadUser(1L)
					.getSex());
		}
		if (UserDbService.getInstance(this).loadUser(1L).getBirthday()
				.equals("null")) {
			chushengriqi.setText(getString(R.string.noset));
		} else {
			chushengriqi.setText(UserDbService.getInstance(this).loadUser(1L)
					.getBirthday());
		}
		if (UserDbService.getInstance(this).loadUser(1L).getPhone()
				.equals("null")) {
			phone.setText(getString(R.string.noset));
		} else {
			phone.setText(UserDbService.getInstance(this).loadUser(1L)
					.getPhone());
		}
		if (UserDbService.getInstance(this).loadUser(1L).getEmail()
				.equals("null")) {
			email.setText(getString(R.string.noset));
		} else {
			email.setText(UserDbService.getInstance(this).loadUser(1L)
					.getEmail());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.email:
			// The double-click guard stops two copies of the edit screen from opening on fast
			// taps.
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				Intent intent1 = new Intent(this, AccountModiActivity.class);
				intent1.putExtra("type", "email");
				startActivity(intent1);
				overridePendingTransition(R.anim.translate_in,
						R.anim.translate_out);
			}
			break;
		case R.id.xingbie:
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.sexchoose))
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(new String[] { "男", "女" }, 0,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Index 0 maps to "man" and index 1 to "woman"; dismissing
										// without a choice leaves sex unchanged.
										if (which == 0) {
											sex = "man";
											aQuery.id(R.id.xingbie).text(
													getString(R.string.man));
										} else if (which == 1) {
											sex = "woman";
											aQuery.id(R.id.xingbie).text(
													getString(R.string.woman));
										}
										dialog.dismiss();
									}
								}).setNegativeButton("取消", null).show();
			}
			break;
		case R.id.chushengriqi:
			// The calendar starts at the current date, which is also where the picker opens; the
			// picked date is written into it and formatted into the view, which update later sends
			// as birthday.
			final Calendar c = Calendar.getInstance();
			DatePickerDialog dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							c.set(year, monthOfYear, dayOfMonth);
							chushengriqi.setText(DateFormat.format(
									"yyy-MM-dd ", c));
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.phone:
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				// Editing the phone happens on another screen; its result returns through
				// onEventMainThread.
				Intent intent = new Intent(this, AccountModiActivity.class);
				intent.putExtra("type", "phone");
				startActivity(intent);
				overridePendingTransition(R.anim.translate_in,
						R.anim.translate_out);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 修改用户信息
	 */
	public void update() {
		// Values are read back from the views, so the not-set placeholder text must be filtered
		// out below before sending.
		String userName = nicheng.getText().toString().trim();
		String birthday = chushengriqi.getText().toString().trim();
		String changemail = email.getText().toString().trim();
		String changephone = phone.getText().toString().trim();
		String url = MainActivity.getUrl(aQuery) + "userinfo/update";
		// Read before the request and declared final so the callback can fall back to the stored
		// shop id when the response has none.
		final String storedShopsId = UserDbService.getInstance(PersonDetailActivity.this)
				.loadUser(1L).getShopId();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject
					.put("userId",
							UserDbService.getInstance(PersonDetailActivity.this)
									.loadUser(1L).getUserId());
			jsonObject.put("token", UserDbService
					.getInstance(PersonDetailActivity.this).loadUser(1L)
					.getToken());
			// The stored password goes along with userId and token in every update.
			jsonObject.put("password", UserDbService
					.getInstance(PersonDetailActivity.this).loadUser(1L)
					.getPassWord());
			// Nickname and birthday are sent only when non-empty and not the placeholder. Email
			// and phone are dropped only when they show the placeholder, so an empty value is
			// still sent.
			if (!img.equals(""))
				jsonObject.put("headImg", img);
			if (!userName.equals("") && !userName.equals(getString(R.string.noset)))
				jsonObject.put("userName", userName);
			if (!birthday.equals("") && !birthday.equals(getString(R.string.noset)))
				jsonObject.put("birthday", birthday);
			if (!sex.equals(""))
				jsonObject.put("sex", sex);
			if (!changemail.equals(getString(R.string.noset)))
				jsonObject.put("email", changemail);
			if (!changephone.equals(getString(R.string.noset)))
				jsonObject.put("phone", changephone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, jsonObject, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);
						// A non-200 status shows the network toast, and the screen stays open so
						// the user can submit again.
						if (status.getCode() != 200) {
							Toast.makeText(PersonDetailActivity.this,
									getString(R.string.checkNetwork),
									Toast.LENGTH_SHORT).show();
						} else {
							try {
								int state = object.getInt("state");
								if (state == 0) {
									// Every user field is read from data.user. If any key is
									// absent, getString throws and control jumps to the catch, so
									// nothing is saved and the screen stays open.
									String phone = object.getJSONObject("data")
											.getJSONObject("user")
											.getString("phone");
									String password = object
											.getJSONObject("data")
											.getJSONObject("user")
											.getString("userPassword");
									String userId = object
											.getJSONObject("data")
											.getJSONObject("user")
											.getString("userId");
									String token = object
											.getJSONObject("data")
											.getJSONObject("user")
											.getString("token");
									String userName = object
											.getJSONObject("data")
											.getJSONObject("user")
											.getString("userName");
									String birthday = object
											.getJSONObject("data")
											.getJSONObject("user")
											.getString("birthday");
									String sex = object.getJSONObject("data")
											.getJSONObject("user")
											.getString("sex");
									String headimage = object
											.getJSONObject("data")
											.getJSONObject("user")
											.getString("headImg");
									String idCard = object.getJSONObject("data")
											.getJSONObject("user")
											.getString("idCard");
									String email = object.getJSONObject("data")
											.getJSONObject("user")
											.getString("email");
									String shopsId = "";
									// shopsId sits directly under data, not under data.user; when
									// it is null there, the value captured before the request is
									// kept.
									if (object.getJSONObject("data").isNull(
											"shopsId")) {
										shopsId = storedShopsId;
									} else {
										shopsId = object.getJSONObject("data")
												.getString("shopsId");
									}
									// All stored users are deleted before the new record is saved,
									// so the saved record stands alone instead of sitting beside
									// the old one.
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
									// Only a fully saved success closes the screen.
									finish();
								} else {
									String msg = object.getString("message");
									Toast.makeText(PersonDetailActivity.this,
											msg, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is cleared first so that each rebuild leaves a single submit item, always shown
		// in the action bar.
		menu.clear();
		menu_manage = menu.add(Menu.NONE, menuItemId, Menu.NONE, null);
		menu_manage.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu_manage.setTitle(getString(R.string.submit));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The submit id triggers update and the home button goes back; in both cases the call
		// still passes to the base class.
		if (item.getItemId() == menuItemId) {
			update();
		} else if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	public void onEventMainThread(EmailEvent event) {
		// The type decides the target view: "phone" updates the phone text and any other type
		// updates the email text. In both cases the value comes from getPhone.
		if (event.getType().equals("phone")) {
			phone.setText(event.getPhone());
		} else {
			email.setText(event.getPhone());
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering here matches the register call in onCreate, so EventBus stops delivering
		// events to this finished screen.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
