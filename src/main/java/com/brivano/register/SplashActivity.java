/*
 * Shows the launch screen and, when a 2.2 second hold animation on the background ends, routes the
 * user onward. During startup it opens the database session and points the AQuery cache at an
 * external-storage directory named in config.properties. It then shows either a fixed holiday
 * background or a chain of zoom and fade animations on two images, advanced through onAnimationEnd
 * and the index counter. When the hold ends, a first launch goes to GuideActivity and an offline
 * later launch goes to LoginActivity. Online, a stored user triggers a push alias and a fresh
 * login with the stored credentials, and with no stored user MainActivity opens directly.
 */
package com.brivano.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.brivano.application.MyApplication;
import com.brivano.dbservice.UserDbService;
import com.brivano.jpush.ExampleUtil;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Properties;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * splash页面
 */
public class SplashActivity extends Activity implements AnimationListener {
	private RelativeLayout splash_bg;
	/**
	 * This activity listens on all five animations. The background hold animation uses separate
	 * listeners.
	 */
	private Animation anim, anim1, anim2, anim3, anim4;
	private ImageView startpage, startpage1;
	/**
	 * Step counter for the image sequence, starting at 1; each finished animation advances it, and
	 * from 4 on further endings are ignored.
	 */
	private int index = 1;
	private UserDbService userDbService;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Static so the static getUrl can reach a Context; onCreate sets it before initCacheDirectory
	 * and initView use it.
	 */
	private static AQuery aQuery;
	/**
	 * Handler message type whose obj carries the alias String to register with JPush.
	 */
	private static final int MSG_SET_ALIAS = 1001;

	/**
	 * Filled in onCreate; month is shifted to 1 to 12 because Calendar.MONTH counts from 0.
	 */
	private int year;
	private int month;
	private int day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_layout);
		aQuery = new AQuery(this);
		MyApplication.getDaoSession(this);
		// Must follow the aQuery assignment, because initCacheDirectory opens the assets through
		// aQuery's context.
		initCacheDirectory();
		userDbService = UserDbService.getInstance(this);
		// These preferences hold the firststart flag that is read when the hold animation ends.
		preferences = getSharedPreferences("privateshop", Context.MODE_PRIVATE);

		Calendar c = Calendar.getInstance();

		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;// 获取当前月份
		day = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码

		Log.e("yy-mm-dd",
				new StringBuilder().append(year).append(" ").append(month)
						.append(" ").append(day).toString());
		initView();

	}

	private void initView() {
		startpage = (ImageView) findViewById(R.id.Sp);
		startpage1 = (ImageView) findViewById(R.id.Sp1);
		splash_bg = (RelativeLayout) findViewById(R.id.splash_bg);
		// 中秋节期间启动图
		if (year == 2016 && month == 9 && day >= 15 && day <= 17) {

			// Inside the fixed date window both images are hidden and no zoom sequence runs, so
			// only the holiday background and the hold animation show.
			aQuery.id(R.id.Sp).visibility(View.GONE);
			aQuery.id(R.id.Sp1).visibility(View.GONE);
			splash_bg.setBackgroundResource(R.drawable.mid_autumn);
		} else {
			splash_bg.setBackgroundColor(Color.rgb(242, 87, 44));
			aQuery.id(R.id.Sp).visibility(View.VISIBLE);
			aQuery.id(R.id.Sp1).visibility(View.VISIBLE);
			// The language string resource selects the Chinese or the English artwork.
			if (getString(R.string.language).equals("chinese")) {
				startpage.setImageResource(R.drawable.startpage);
				startpage1.setImageResource(R.drawable.startpage1);
			} else {
				startpage.setImageResource(R.drawable.startpage_en);
				startpage1.setImageResource(R.drawable.startpage_en1);
			}

			anim = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.zoom_in);
			anim1 = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.alpha_anim);
			anim4 = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.zoom_in1);
			anim2 = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.zoom_out);
			anim3 = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.zoom_out1);
			anim1.setAnimationListener(this);
			anim.setAnimationListener(this);
			anim2.setAnimationListener(this);
			anim3.setAnimationListener(this);
			anim4.setAnimationListener(this);

			// startpage zooms in while startpage1, kept transparent by setAlpha(0), fades; the
			// first of these two to end triggers step one.
			startpage.startAnimation(anim);
			startpage1.setAlpha(0);
			startpage1.startAnimation(anim1);
		}

		checkInternet();
	}

	private void checkInternet() {

		if (!ExampleUtil.isConnected(this)) {

			// Both branches hold for 2200 ms with an alpha animation from 1 to 1 that changes
			// nothing visible and acts only as a timer for the routing in onAnimationEnd.
			AlphaAnimation alphaAnimation = new AlphaAnimation(1, 1);
			alphaAnimation.setDuration(2200);
			splash_bg.startAnimation(alphaAnimation);
			alphaAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					Toast.makeText(SplashActivity.this, R.string.checkNetwork,
							Toast.LENGTH_LONG).show();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// firststart defaults to true, so a fresh install opens GuideActivity with
					// type "1"; the flag is cleared first, and commit writes it synchronously.
					if (preferences.getBoolean("firststart", true)) {
						editor = preferences.edit();
						// 将登录标志位设置为false，下次登录时不在显示首次登录界面
						editor.putBoolean("firststart", false);
						editor.commit();
						Intent i = new Intent();
						i.putExtra("type", "1");
						i.setClass(SplashActivity.this, GuideActivity.class);
						startActivity(i);
						overridePendingTransition(R.anim.translate_in,
								R.anim.translate_out);

						finish();
					} else {
						Intent intent = new Intent(SplashActivity.this,
								LoginActivity.class);
						// Clearing the task leaves LoginActivity as the only activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						overridePendingTransition(R.anim.translate_in,
								R.anim.translate_out);
						finish();
					}

				}
			});

		} else {

			AlphaAnimation alphaAnimation = new AlphaAnimation(1, 1);
			alphaAnimation.setDuration(2200);
			splash_bg.startAnimation(alphaAnimation);
			alphaAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (preferences.getBoolean("firststart", true)) {
						editor = preferences.edit();
						editor.putBoolean("firststart", false);
						editor.commit();
						Intent i = new Intent();
						i.putExtra("type", "1");
						i.setClass(SplashActivity.this, GuideActivity.class);
						startActivity(i);
						overridePendingTransition(R.anim.translate_in,
								R.anim.translate_out);
						finish();
					} else {
						// With a stored user, the alias message is queued with user 1's id before
						// login starts; with no stored user, MainActivity opens directly.
						if (userDbService.loadAllUser().size() > 0) {
							mHandler.sendMessage(mHandler.obtainMessage(
									MSG_SET_ALIAS, userDbService.loadUser(1L)
											.getUserId()));
							login();
						} else {
							Intent intent = new Intent(SplashActivity.this,
									MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
							overridePendingTransition(R.anim.translate_in,
									R.anim.translate_out);
							finish();
						}
					}
				}
			});
		}
	}

	/**
	 * 登录操作
	 */
	private void login() {
		// Builds the request from stored user 1. The phone is sent unless it holds the literal
		// text "null", in which case the email is sent; the stored password, terminal and device
		// id follow.
		String url = getUrl() + getString(R.string.userLogin);
		TelephonyManager TelephonyMgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		JSONObject jsonObject = new JSONObject();
		try {
			Log.i("lengthwwwwww", UserDbService.getInstance(this).loadUser(1L).getPhone()
					.length() + "");
			if (UserDbService.getInstance(this).loadUser(1L).getPhone()
					.equals("null")) {
				jsonObject.put("email", UserDbService.getInstance(this)
						.loadUser(1L).getEmail());
			} else {
				jsonObject.put("phone", UserDbService.getInstance(this)
						.loadUser(1L).getPhone());
			}
			jsonObject.put("password", UserDbService.getInstance(this)
			        .loadUser(1L).getPassWord());
			jsonObject.put("terminal", "android");
			jsonObject.put("token", TelephonyMgr.getDeviceId());

		} catch (JSONException e) {

			e.printStackTrace();
		}

		aQuery.post(url, jsonObject, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						// On a non-200 status the network toast shows and LoginActivity opens, the
						// same destination as a non-zero server state.
						if (status.getCode() == 200) {
							try {
								int state = object.getInt("state");
								// The new-task and clear-task flags remove this activity, which is
								// why this branch needs no finish call.
								if (state == 0) {
									Intent intent = new Intent(
											SplashActivity.this,
											MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(intent);
									overridePendingTransition(
											R.anim.translate_in,
											R.anim.translate_out);
								} else {
									String msg = object.getString("message");
									Toast.makeText(SplashActivity.this, msg,
											Toast.LENGTH_SHORT).show();
									startActivity(new Intent(SplashActivity.this,
											LoginActivity.class));
									finish();
								}
							} catch (JSONException e) {

								e.printStackTrace();
							}
						} else {
							Toast.makeText(SplashActivity.this,
									getString(R.string.checkNetwork),
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setClass(SplashActivity.this,
									LoginActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.translate_in,
									R.anim.translate_out);
							finish();

						}
					}
				});
	}

	/**
	 * Same lookup as in RegisterActivity: returns the url property from assets/config.properties,
	 * or the empty string on IOException.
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
	 * Resolves the cacheDir property under the external storage root and hands it to AQuery; on a
	 * read failure the cache setting is left untouched.
	 */
	public void initCacheDirectory() {
		Properties pro = new Properties();
		try {
			InputStream is = aQuery.getContext().getAssets()
					.open("config.properties");
			pro.load(is);
			String cacheDirPath = pro.getProperty("cacheDir");

			// 获取外存储设备上的目录
			File ext = Environment.getExternalStorageDirectory();
			File cacheDir = new File(ext, cacheDirPath);
			AQUtility.setCacheDir(cacheDir);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// Forwards lifecycle events to JPush; onPause does the same.
		JPushInterface.onResume(this);
		super.onResume();
	}
	

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	/**
	 * Advances the image sequence one step per finished animation: step 1 shows startpage1 and
	 * zooms it in, step 2 zooms startpage out, and step 3 zooms startpage1 out. Any of the five
	 * animations ending counts, so the steps follow the order in which animations finish.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {

		switch (index) {
		case 1:
			index++;
			startpage1.setAlpha(255);
			startpage1.startAnimation(anim4);
			break;
		case 2:
			index++;
			startpage.startAnimation(anim2);
			break;
		case 3:
			index++;
			startpage1.startAnimation(anim3);
			break;
		default:
			break;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * Code 0 means success. Code 6002 schedules a retry of the same alias after 60000 ms, but only
	 * while connected, and any other code is only reported. Every result is shown as a toast.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				}
				break;
			default:
				logs = "Failed with errorCode = " + code;
			}
			ExampleUtil.showToast(logs, getApplicationContext());
		}
	};

	/**
	 * Runs setAliasAndTags with null tags for MSG_SET_ALIAS; the delayed retry from mAliasCallback
	 * comes back through here, so retries repeat for as long as timeouts recur while connected.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;
			}
		}
	};
}
