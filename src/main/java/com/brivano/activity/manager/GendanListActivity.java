/*
 * Shows the progress steps of one order given by intent. onCreate reads "shoppingCarId" and "type"
 * (default 0), and initView builds a DocuAdapter over the step labels and calls getgendan at once.
 * That posts the stored user's id and token with the order id to tracking/list/submit. On state 0
 * or 61 it fills list with the returned steps, sets the adapter's power and id, and refreshes it.
 */
package com.brivano.activity.manager;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.BaseActivity;
import com.brivano.adapter.DocuAdapter;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.DocuEntity;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GendanListActivity extends BaseActivity {

	private String shoppingCarId;
	/**
	 * Handed to DocuAdapter's constructor; each accepted reply then also sets the adapter's power
	 * through setpower.
	 */
	private int type;

	/**
	 * Entries shared with the adapter; getgendan refills this same instance.
	 */
	private List<DocuEntity> list = new ArrayList<DocuEntity>();
	private List<String> stepLabels = new ArrayList<String>();
	private ListView documanager_listview;
	private DocuAdapter adapter;
	private AQuery aQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gendanlist_layout);
		shoppingCarId = getIntent().getStringExtra("shoppingCarId");
		type = getIntent().getIntExtra("type", 0);
		Log.e("typeeeeee", type + "");
		aQuery = new AQuery(this);
		setTitle(getString(R.string.gendanmail));
		initView();
	}

	private void initView() {
		documanager_listview = (ListView) findViewById(R.id.documanager_listview);

		String[] content_jieshao = new String[] { "填写相关步骤", getString(R.string.OrderManagerProgress1), getString(R.string.OrderManagerProgress2), getString(R.string.OrderManagerProgress3), getString(R.string.OrderManagerProgress4), getString(R.string.OrderManagerProgress5), getString(R.string.OrderManagerProgress6), getString(R.string.OrderManagerProgress7), getString(R.string.OrderManagerProgress8), getString(R.string.OrderManagerProgress9), getString(R.string.OrderManagerProgress10) };
		for (int j = 0; j < content_jieshao.length; j++) {
			String title = content_jieshao[j];
			stepLabels.add(title);
		}
		adapter = new DocuAdapter(this, list, stepLabels, type, shoppingCarId);
		documanager_listview.setAdapter(adapter);
		// Runs after setAdapter because the reply callback calls methods on adapter.
		getgendan(shoppingCarId);
	}

	/**
	 * 根据跟单编号，获得订单列表
	 */

	public void getgendan(final String shoppingCartId) {
		// Cleared before the request, so an accepted reply with an empty array leaves the list
		// empty.
		list.clear();
		String url = MainActivity.getUrl(aQuery) + "tracking/list/submit";
		JSONObject json = new JSONObject();
		try {
			json.put("userId", UserDbService.getInstance(this).loadUser(1L).getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1L).getToken());
			json.put("shoppingCartId", shoppingCartId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				Log.v("hk", object + "");
				super.callback(url, object, status);
				if (status.getCode() == 200) {
					try {
						// Unlike DocuManagerActivity, the state stays local and the order id is
						// not saved to preferences.
						int state = object.getInt("state");
						Log.e("gendanstateeeeeeee", state + "");
						if (state == 0 || state == 61) {
							JSONArray jsonarray = object.getJSONObject("data").getJSONArray("trackinges");
							for (int i = 0; i < jsonarray.length(); i++) {
								DocuEntity entity = new DocuEntity();
								JSONObject json = jsonarray.getJSONObject(i);
								entity.setContent(json.getString("content"));
								entity.setImage(json.getString("images"));
								entity.setOrderTrackingId(json.getString("orderTrackingId"));
								entity.setTime(json.getString("updateTime"));
								entity.setVisible(json.getBoolean("visible"));
								// The step is sent as a string and shown one higher, e.g. "0"
								// becomes "1".
								int step = Integer.parseInt(json.getString("step"));
								entity.setStep(String.valueOf(step + 1));
								list.add(entity);
							}
							// State 61 gives power 0 and state 0 gives power 2, replacing whatever
							// mode type set up.
							if (state == 61) {
								adapter.setpower(0);
							} else {
								adapter.setpower(2);
							}
							adapter.setshoppingCartId(shoppingCartId);
							adapter.notifyDataSetChanged();
							Toast.makeText(GendanListActivity.this, getString(R.string.EnterOrderSequence), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(GendanListActivity.this, getString(R.string.OrderNotExist), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Any HTTP code other than 200, including a failed connection, only shows the
					// check-network toast and leaves the list cleared.
					Toast.makeText(GendanListActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
