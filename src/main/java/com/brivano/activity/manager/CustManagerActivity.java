/*
 * Loads the current user's customers from "customer/list", flattens the grouped customerMap into
 * one list, and shows it through CustManagerAdapter. The action-bar button opens
 * AddCustomerActivity. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy. While registered, a MyCustManagerEvent reloads the list on the main thread.
 */
package com.brivano.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.BaseActivity;
import com.brivano.adapter.CustManagerAdapter;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.CustManagerEntity;
import com.brivano.entity.MyCustManagerEvent;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.TimeJudgmentUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户信息页面
 * 
 */
public class CustManagerActivity extends BaseActivity implements
		View.OnClickListener {

	private AQuery aQuery;
	private ListView custmanager_listview;
	private CustManagerAdapter adapter;
	/**
	 * The adapter holds this same list, so loads clear and refill it in place instead of replacing
	 * it.
	 */
	private List<CustManagerEntity> list = new ArrayList<CustManagerEntity>();
	/**
	 * Negative id in -99999..0 for the add menu item, compared in onOptionsItemSelected.
	 */
	private int menuItemId = 0 - (int) (Math.random() * 100000);
	private MenuItem menu_manage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custmanager_layout);
		EventBus.getDefault().register(this);
		setTitle(getString(R.string.kehuxinxi));
		aQuery = new AQuery(this);
		initView();
		// Called after initView because the callback notifies the adapter that initView creates.
		getCustmanager();
	}

	private void initView() {
		custmanager_listview = (ListView) findViewById(R.id.custmanager_listview);
		adapter = new CustManagerAdapter(CustManagerActivity.this, list);
		custmanager_listview.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	public void getCustmanager() {
		// The list is emptied, and the adapter notified, when the request starts; it is refilled
		// after a successful parse.
		list.clear();
		adapter.notifyDataSetChanged();
		String url = MainActivity.getUrl(aQuery) + "customer/list";
		JSONObject json = new JSONObject();
		try {
			// The credentials come from the locally stored user with id 1, read separately for
			// userId and token.
			json.put("userId",
					UserDbService.getInstance(CustManagerActivity.this)
							.loadUser(1L).getUserId());
			json.put("token",
					UserDbService.getInstance(CustManagerActivity.this)
							.loadUser(1L).getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		aQuery.post(url, json, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);
						if (status.getCode() == 200) {
							try {
								int state = object.getInt("state");
								if (state == 0) {
									// customerMap maps each key to an array of customers, and the
									// arrays are appended in the order names() returns, e.g.
									// {"A":[c1,c2],"B":[c3]} gives c1, c2, c3.
									JSONObject jsonobject = object
											.getJSONObject("data")
											.getJSONObject("customerMap");
									// An empty map shows the tishi hint with the noenterguanli
									// text; otherwise the hint is hidden.
									if (jsonobject.length() == 0) {
										aQuery.id(R.id.tishi)
												.text(getString(R.string.noenterguanli))
												.visibility(View.VISIBLE);
									} else {
										aQuery.id(R.id.tishi).visibility(
												View.GONE);
									}
									for (int i = 0; i < jsonobject.length(); i++) {
										String key = jsonobject.names()
												.getString(i);
										JSONArray jsonarray = jsonobject
												.getJSONArray(key);
										for (int j = 0; j < jsonarray.length(); j++) {
											CustManagerEntity custManagerEntity = new CustManagerEntity();
											JSONObject json = jsonarray
													.getJSONObject(j);
											// Every field uses getString or getInt, which throw
											// when a key is missing. That aborts the rest of the
											// parse and skips notifyDataSetChanged, leaving the
											// list filled only up to that entry.
											custManagerEntity.setCustomerAddress(json
													.getString("customerAddress"));
											custManagerEntity.setCustomerCompanyName(json
													.getString("customerCompanyName"));
											custManagerEntity
													.setCustomerEmail(json
															.getString("customerEmail"));
											custManagerEntity.setCustomerFax(json
													.getString("customerFax"));
											custManagerEntity.setCustomerId(json
													.getString("customerId"));
											custManagerEntity.setCustomerJob(json
													.getString("customerJob"));
											custManagerEntity.setCustomerMainProducts(json
													.getString("customerMainProducts"));
											custManagerEntity.setCustomerName(json
													.getString("customerName"));
											custManagerEntity.setCustomerPhone(json
													.getString("customerPhone"));
											custManagerEntity.setCustomerPhoneFixed(json
													.getString("customerPhoneFixed"));
											custManagerEntity
													.setCustomerType(json
															.getString("customerType"));
											// sendCount is the only field read as an int.
											custManagerEntity.setSendCount(json
													.getInt("sendCount"));
											custManagerEntity.setCardPhoto(json
													.getString("cardPhoto"));
											custManagerEntity.setCoBrand(json
													.getString("coBrand"));
											custManagerEntity
													.setCompanyType(json
															.getString("companyType"));
											custManagerEntity
													.setWeixin(json
															.getString("weixin"));
											list.add(custManagerEntity);
										}
									}

									// One notification after all groups are appended, so the list
									// view redraws once per load.
									adapter.notifyDataSetChanged();
								} else {
									String message = object
											.getString("message");
									Toast.makeText(CustManagerActivity.this,
											message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(CustManagerActivity.this,
									getString(R.string.checkNetwork),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		menu_manage = menu.add(Menu.NONE, menuItemId, Menu.NONE, null);
		menu_manage.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu_manage.setIcon(R.drawable.add);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == menuItemId) {
			// The double-click guard stops two AddCustomerActivity screens from opening.
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				Intent intent = new Intent(this, AddCustomerActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.translate_in,
						R.anim.translate_out);
			}

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The onEventMainThread name makes EventBus deliver this event on the main thread, where the
	 * list and adapter may be touched.
	 */
	public void onEventMainThread(MyCustManagerEvent event) {
		getCustmanager();
	}

	@Override
	protected void onDestroy() {
		// Unregistering keeps EventBus from delivering reload events to a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
