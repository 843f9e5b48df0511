/*
 * Shows eight management tiles and sends each tap either to its screen or, when the local user
 * table is empty, to LoginActivity. While a user is stored, onCreate and every onStart post the
 * stored userId and password to the refreshuser endpoint, and the accountType in the reply is kept
 * in a field. The store tile reads that field: the value "user" opens a chooser between a personal
 * and an enterprise application, and any other value opens store management. Every tap is first
 * checked by TimeJudgmentUtils, and most slide animations are set on the parent activity.
 */
package com.brivano.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.manager.ApplyQiYeStoreActivity;
import com.brivano.activity.manager.ApplyStoreActivity;
import com.brivano.activity.manager.CustManagerActivity;
import com.brivano.activity.manager.CustomerCallActivity;
import com.brivano.activity.manager.DocuManagerActivity;
import com.brivano.activity.manager.JobMenagerActivity;
import com.brivano.activity.manager.MyTaskActivity;
import com.brivano.activity.manager.OrderManagerActivity;
import com.brivano.activity.manager.StoreManagerActivity;
import com.brivano.activity.manager.StoreVisitsActivity;
import com.brivano.dbservice.UserDbService;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.register.LoginActivity;
import com.brivano.until.TimeJudgmentUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One OnClickListener, the activity itself, serves all eight tiles, and onClick tells them apart
 * by view id.
 */
public class AdministrationAcitivity extends SherlockActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admini_layout);
		// aQuery and userDbService are set here before ifshen runs, and onStart, which the
		// framework calls after onCreate, also reads userDbService.
		aQuery = new AQuery(this);
		userDbService = UserDbService.getInstance(this);
		initView();

		// The refresh runs only when at least one user row exists locally, because ifshen builds
		// its request from the user stored under key 1.
		if (userDbService.loadAllUser().size() > 0) {
			// 判断是否身份审核通过
			ifshen();
		}
	}

	/**
	 * Binds the eight tile layouts from admini_layout and makes this activity their click
	 * listener; each id must exist in that layout, or findViewById returns null before
	 * setOnClickListener is called.
	 */
	private void initView() {

		admini_order = (LinearLayout) findViewById(R.id.admini_order);
		admini_order.setOnClickListener(this);
		admini_documentary = (LinearLayout) findViewById(R.id.admini_documentary);
		admini_documentary.setOnClickListener(this);
		admini_customer = (LinearLayout) findViewById(R.id.admini_customer);
		admini_customer.setOnClickListener(this);

		admini_store = (LinearLayout) findViewById(R.id.admini_store);
		admini_store.setOnClickListener(this);

		admini_mytask = (LinearLayout) findViewById(R.id.admini_mytask);
		admini_mytask.setOnClickListener(this);
		admini_jobsummary = (LinearLayout) findViewById(R.id.admini_jobsummary);
		admini_jobsummary.setOnClickListener(this);

		admini_call = (LinearLayout) findViewById(R.id.admini_call);
		admini_call.setOnClickListener(this);
		admini_visits = (LinearLayout) findViewById(R.id.admini_visits);
		admini_visits.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.admini_order:
			// 订单
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				// The stored-user check runs again on every tap and is not cached, so a login or
				// logout made elsewhere takes effect on the next tap.
				if (UserDbService.getInstance(this).loadAllUser().size() > 0) {
					Intent intent = new Intent(this, OrderManagerActivity.class);
					startActivity(intent);
					// getParent() is the hosting activity and the animation is applied there, so
					// this screen expects to run inside a parent, where getParent() is non-null.
					getParent().overridePendingTransition(
							R.anim.translate_in, R.anim.translate_out);
				} else {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					getParent().overridePendingTransition(
							R.anim.translate_in, R.anim.translate_out);
				}

			}
			break;
		case R.id.admini_documentary:

			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				if (UserDbService.getInstance(this).loadAllUser().size() > 0) {
					// 档期
					Intent intent = new Intent(this, DocuManagerActivity.class);
					startActivity(intent);
					getParent().overridePendingTransition(
							R.anim.translate_in, R.anim.translate_out);
				} else {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					getParent().overridePendingTransition(
							R.anim.translate_in, R.anim.translate_out);
				}

			}

			break;
		case R.id.admini_customer:
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				if (UserDbService.getInstance(this).loadAllUser().size() > 0) {
					// 客户
					Intent intent = new Intent(this, CustManagerActivity.class);
					startActivity(intent);
					getParent().overridePendingTransition(
							R.anim.translate_in, R.anim.translate_out);
				} else {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					getParent().overridePendingTransition(
							R.anim.translate_in, R.anim.translate_out);
				}

			}

			break;
		case R.id.admini_store:
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				if (UserDbService.getInstance(this).loadAllUser().size() > 0) {
					// accountType comes only from the latest successful ifshen response; the exact
					// string "user" shows the application chooser, and every other value, null
					// before a good reply included, goes straight to StoreManagerActivity.
					if ("user".equals(accountType)) {
						// 掌柜申请
						new AlertDialog.Builder(AdministrationAcitivity.this)
								.setTitle(getString(R.string.chooseshenqingleixing))
								.setIcon(android.R.drawable.ic_dialog_info)
								.setSingleChoiceItems(
										new String[] {
												getString(R.string.Personal),
												getString(R.string.Enterprise) },
										0,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// which is the index into the two-item list: 0 opens
												// the personal application and 1 the enterprise one,
												// and the dialog is dismissed in both cases.
												if (which == 0) {
													Intent intent = new Intent(
															AdministrationAcitivity.this,
															ApplyStoreActivity.class);
													startActivity(intent);
													// Unlike the other branches, this transition is set
													// on this activity itself and not on getParent().
													overridePendingTransition(
															R.anim.translate_in,
															R.anim.translate_out);
												} else if (which == 1) {
													Intent intent = new Intent(
															AdministrationAcitivity.this,
															ApplyQiYeStoreActivity.class);
													startActivity(intent);
													overridePendingTransition(
															R.anim.translate_in,
															R.anim.translate_out);
												}
												dialog.dismiss();
											}
										})
								.setNegativeButton(getString(R.string.quxiao),
										null).show();
					} else {

						// 商铺
						Intent intent = new Intent(this,
								StoreManagerActivity.class);
						startActivity(intent);
						getParent().overridePendingTransition(
								R.anim.translate_in, R.anim.translate_out);
					}
				} else {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					getParent().overridePendingTransition(
							R.anim.translate_in, R.anim.translate_out);
				}

			}

			break;
		case R.id.admini_mytask:
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				if (UserDbService.getInstance(this).loadAllUser().size() > 0) {
					Intent intent = new Intent(this, MyTaskActivity.class);
					startActivity(intent);
					getParent().overridePendingTransition(
							R.anim.translate_in, R.anim.translate_out);
				} else {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					getParent().overridePendingTransition(
							R.anim.translate_in, R.anim.translate_out);
				}

			}

			break;
		case R.id.admini_jobsummary:

			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				if (UserDbService.getInstance(this).loadAllUser().size() > 0) {
					// 工作总结
					Intent intent = new Intent(this, JobMenagerActivity.class);
					startActivity(intent);
					getParent().overridePendingTransition(
							R.anim.translate_in, R.anim.translate_out);
				} else {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					getParent().overridePendingTransition(
							R.anim.translate_in, R.anim.translate_out);
				}

			}
			break;
		case R.id.admini_call:

			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				if (UserDbService.getInstance(this).loadAllUser().size() > 0) {
					// 客户呼叫
					Intent intent = new Intent(this,
							CustomerCallActivity.class);
					startActivity(intent);
					getParent().overridePendingTransition(
							R.anim.translate_in, R.anim.translate_out);
				} else {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					getParent().overridePendingTransition(
							R.anim.translate_in, R.anim.translate_out);
				}

			}
			break;
		case R.id.admini_visits:

			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				if (UserDbService.getInstance(this).loadAllUser().size() > 0) {
					// 店铺回访
					Intent intent = new Intent(this, StoreVisitsActivity.class);
					startActivity(intent);
					getParent().overridePendingTransition(
							R.anim.translate_in, R.anim.translate_out);
				} else {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					getParent().overridePendingTransition(
							R.anim.translate_in, R.anim.translate_out);
				}

			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		// Repeats the refresh each time the screen becomes visible, so accountType is requested
		// again after returning from another screen; because onStart also follows onCreate, a
		// fresh launch sends the request from both.
		if (userDbService.loadAllUser().size() > 0) {
			// 判断是否身份审核通过
			ifshen();
		}
		super.onStart();
	}

	private AQuery aQuery;
	/**
	 * Null until the first reply with state 0 arrives; later successful replies overwrite it, and
	 * failed ones leave it as it was.
	 */
	private String accountType;

	/**
	 * Posts the local user's credentials to the base URL plus userinfo/refreshuser and, on a good
	 * reply, stores data.user.accountType; the request is asynchronous, so the field changes some
	 * time after this method returns.
	 */
	public void ifshen() {
		String url;
		url = MainActivity.getUrl(aQuery) + "userinfo/refreshuser";
		JSONObject object = new JSONObject();
		try {
			// Both values are read from the user stored under key 1; callers run this method only
			// after loadAllUser shows at least one row.
			object.put("userId", userDbService.loadUser(1L).getUserId());
			object.put("password", userDbService.loadUser(1L).getPassWord());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		aQuery.post(url, object, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);
						// Only HTTP 200 is looked at; any other status, a failed network call
						// included, leaves accountType unchanged.
						if (status.getCode() == 200) {
							try {
								int state = object.getInt("state");
								// In the reply body, state 0 is the accepted case; for any other
								// state, or when data, user or accountType is missing and a
								// JSONException is thrown, accountType keeps its earlier value.
								if (state == 0) {
									JSONObject objdata = object
											.getJSONObject("data");
									JSONObject user = objdata
											.getJSONObject("user");
									accountType = user
											.getString("accountType");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
	}

	private LinearLayout admini_order, admini_documentary, admini_customer,
			admini_store, admini_mytask, admini_jobsummary, admini_call,
			admini_visits;
	private UserDbService userDbService;

}
