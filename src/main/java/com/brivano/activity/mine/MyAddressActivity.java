/*
 * Shows the user's saved addresses from "address/list" and lets the user edit, pick, delete or add
 * one. The "pageType" intent extra decides what a tap does: "0" opens AddMyAddressActivity filled
 * with that address for editing, and "1" posts a SelectAddressEvent with the entry and closes. A
 * long press asks for confirmation, then calls delete, which reloads the list on success. The
 * activity stays registered on EventBus from onCreate to onDestroy, and any MyAddressEvent also
 * clears and reloads the list. The list is shared with the adapter and is only cleared and filled
 * in place.
 */
package com.brivano.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.BaseActivity;
import com.brivano.adapter.MyAddressAdapter;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.MyAddressEntity;
import com.brivano.entity.MyAddressEvent;
import com.brivano.entity.SelectAddressEvent;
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
 * 我的地址
 * 
 */
public class MyAddressActivity extends BaseActivity {

	private ListView myaddress_listview;
	private List<MyAddressEntity> list = new ArrayList<MyAddressEntity>();
	private MyAddressAdapter adapter;
	private AQuery aQuery;
	/**
	 * This default is always replaced in onCreate by the intent extra. Values other than "0" or
	 * "1" make a tap do nothing.
	 */
	private String pageType = "1234";
	private MenuItem menu_manage;
	/**
	 * Menu item id for the add button, computed once per instance. 0 minus a value from 0 to 99999
	 * gives a range of -99999 to 0. For example, Math.random() of 0.5 gives 50000, so menuItemId is
	 * -50000. onOptionsItemSelected matches against this same value.
	 */
	private int menuItemId = 0 - (int) (Math.random() * 100000);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myaddress_layout);
		// Registration happens before the first load so no MyAddressEvent is missed. It is undone
		// in onDestroy.
		EventBus.getDefault().register(this);
		setTitle(getString(R.string.address));
		pageType = getIntent().getStringExtra("pageType");
		aQuery = new AQuery(this);
		initView();
		// initView must run first because it creates the adapter, and the load's callback calls
		// adapter.notifyDataSetChanged.
		getMyaddressList();
	}

	/**
	 * Posts userId and token and appends each returned address to list. It never clears list
	 * itself, so every caller that reloads (delete and onEventMainThread) clears it first.
	 */
	private void getMyaddressList() {
		String url = MainActivity.getUrl(aQuery);
		url = url + "address/list";
		JSONObject json = new JSONObject();
		try {
			json.put("userId",
					UserDbService.getInstance(this).loadUser(1L).getUserId());
			json.put("token",
					UserDbService.getInstance(this).loadUser(1L).getToken());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				super.callback(url, object, status);
				if (status.getCode() == 200) {
					// 判断请求是否成功
					try {
						int state = object.getInt("state");
						if (state == 0) {
							JSONObject jsonObject = object
									.getJSONObject("data");
							JSONArray jsonArray = jsonObject
									.getJSONArray("addresses");
							if(jsonArray.length()==0){
								aQuery.id(R.id.tishi).visibility(View.VISIBLE);
							}else{
								aQuery.id(R.id.tishi).visibility(View.GONE);
							}			
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject objects = jsonArray.getJSONObject(i);
								MyAddressEntity entity=new MyAddressEntity();
								entity.setAddress(objects.getString("address"));
								entity.setAddressId(objects.getString("addressId"));
								// The key is spelled "defultAddress" to match the server's JSON,
								// and getBoolean throws if it is missing or not boolean.
								entity.setDefultAddress(objects.getBoolean("defultAddress"));
								entity.setRecipientPhone(objects.getString("recipientPhone"));
								entity.setRecipients(objects.getString("recipients"));
								entity.setZipCode(objects.getString("zipCode"));
								list.add(entity);
							}
							adapter.notifyDataSetChanged();
						} else {
							String message = object.getString("message");
							Toast.makeText(MyAddressActivity.this, message,
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(MyAddressActivity.this,
							getString(R.string.checkNetwork),
							Toast.LENGTH_SHORT).show();
				}
			};
		});
	}

	private void initView() {
		myaddress_listview = (ListView) findViewById(R.id.myaddress_listview);
		myaddress_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if (pageType.equals("0")) {
					// 0表示点击修改地址
					Intent intent = new Intent(MyAddressActivity.this,
							AddMyAddressActivity.class);
					// The extras are named differently from the entity fields: "code" carries the
					// zip code, "detail" carries the recipients, and "ifmoren" carries the default
					// flag.
					intent.putExtra("address", list.get(position).getAddress());
					intent.putExtra("addressId", list.get(position).getAddressId());
					intent.putExtra("code", list.get(position).getZipCode());
					intent.putExtra("phone", list.get(position).getRecipientPhone());
					intent.putExtra("detail", list.get(position).getRecipients());
					intent.putExtra("ifmoren", list.get(position).isDefultAddress());
					startActivity(intent);
					overridePendingTransition(R.anim.translate_in,
							R.anim.translate_out);
				} else if (pageType.equals("1")) {
					// 1表示选择地址
					EventBus.getDefault().post(new SelectAddressEvent(list.get(position)));
					MyAddressActivity.this.finish();
				}

			}
		});
		myaddress_listview.setOnItemLongClickListener(new OnItemLongClickListener() {			
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v, final int position,
					long arg3) {
								// 删除提示弹出框
								final Dialog tishi_dialog = new Dialog(MyAddressActivity.this,
										R.style.add_dialog);
								tishi_dialog.setContentView(R.layout.my_tishi_dialog);
								TextView tishi_title = (TextView) tishi_dialog
										.findViewById(R.id.my_tishi_dialog_title);
								tishi_title.setText(getString(R.string.deleteall));

								TextView tishi_queding = (TextView) tishi_dialog
										.findViewById(R.id.my_tishi_dialog_queding);
								tishi_queding
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												delete(list.get(position).getAddressId());
												tishi_dialog.dismiss();
											}
										});

								TextView tishi_quxiao = (TextView) tishi_dialog
										.findViewById(R.id.my_tishi_dialog_quxiao);
								tishi_quxiao
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												tishi_dialog.dismiss();
											}
										});
								tishi_dialog.show();
						
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});		
		adapter = new MyAddressAdapter(this, list);
		myaddress_listview.setAdapter(adapter);
	}

	/**
	 * Rebuilds the menu with a single untitled item that always shows in the action bar, uses the
	 * add icon, and has the id menuItemId.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		menu_manage = menu.add(Menu.NONE, menuItemId, Menu.NONE, null);
		menu_manage.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu_manage.setIcon(R.drawable.add);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the item with the id menuItemId reacts. Unless isFastDoubleClick returns true, it opens
		// AddMyAddressActivity with no extras, which is the add-new case as opposed to the edit
		// case in onItemClick.
		if (item.getItemId() == menuItemId) {
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				Intent intent = new Intent(this, AddMyAddressActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.translate_in,
						R.anim.translate_out);
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Posts the addressId together with the user credentials. On state 0 it does not remove the
	 * row locally; it clears the list and refetches the whole list from the server.
	 */
	public void delete(String addressId) {
		String url = MainActivity.getUrl(aQuery);
		url = url + "address/delete";
		JSONObject json = new JSONObject();
		try {
			json.put("userId",UserDbService.getInstance(this).loadUser(1L).getUserId());
			json.put("token",UserDbService.getInstance(this).loadUser(1L).getToken());
			json.put("addressId",addressId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);
						if (status.getCode() == 200) {
							// 判断请求是否成功
							try {
								int state = object.getInt("state");
								if (state == 0) {
									// The list must be cleared before getMyaddressList, because
									// that method appends and would otherwise duplicate every
									// remaining address.
									list.clear();				
									adapter.notifyDataSetChanged();
									getMyaddressList();									
									Toast.makeText(MyAddressActivity.this, getString(R.string.deletesuccess),Toast.LENGTH_SHORT).show();								
								} else {
									String message = object.getString("message");
									Toast.makeText(MyAddressActivity.this, message,
											Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(MyAddressActivity.this,
									getString(R.string.checkNetwork),
									Toast.LENGTH_SHORT).show();
						}
					};
				});
	}

	/**
	 * EventBus calls this method on the main thread because of its onEventMainThread name, so
	 * touching the list and the adapter here is done on the UI thread. It clears the list and
	 * reloads it.
	 */
	public void onEventMainThread(MyAddressEvent event) {
		list.clear();
		adapter.notifyDataSetChanged();
		getMyaddressList();		
	}

	@Override
	protected void onDestroy() {
		// Unregistering here ends the EventBus registration made in onCreate, so the finished
		// activity no longer receives MyAddressEvent.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
}
