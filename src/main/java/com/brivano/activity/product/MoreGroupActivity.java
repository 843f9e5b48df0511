/*
 * Shows every group purchase of one shop, taking shopsId, state and an optional ifbianji flag from
 * the launching intent. gettuangou posts the request with the stored user's credentials, parses
 * each result into a TuanGouEntity and appends it to the list shared with the grid adapter. A tap
 * passes the chosen entity, the state and any ifbianji flag on to the detail screen.
 */
package com.brivano.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.BaseActivity;
import com.brivano.adapter.MyTuanGouAdapter;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.MystoreTuanEvent;
import com.brivano.entity.TuanGouEntity;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.TimeJudgmentUtils;
import com.brivano.view.PagingGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the group purchases of one shop; it reloads whenever a MystoreTuanEvent is posted while
 * the screen exists.
 */
public class MoreGroupActivity extends BaseActivity {

	private AQuery aQuery;

	private ScrollView mystore_scrollview;
	private PagingGridView groupPurchase_gv;
	private List<TuanGouEntity> list = new ArrayList<TuanGouEntity>();
	private MyTuanGouAdapter adapter;
	private String shopId;
	/**
	 * Read from the intent and sent unchanged, both as a request filter and to the detail screen;
	 * it is null when the extra is absent.
	 */
	private String state;
	/**
	 * Empty means the flag was not given, and it is then not forwarded to the detail screen.
	 */
	private String bianji = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moregroup_layout);
		setTitle(getString(R.string.more));
		aQuery = new AQuery(this);
		// Registering here and unregistering in onDestroy limits event delivery to the lifetime of
		// this screen.
		EventBus.getDefault().register(this);
		shopId = getIntent().getStringExtra("shopsId");
		if (getIntent().getStringExtra("ifbianji") != null) {
			bianji = getIntent().getStringExtra("ifbianji");
		}
		state = getIntent().getStringExtra("state");
		initView();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initView() {
		mystore_scrollview = (ScrollView) findViewById(R.id.mystore_scrollview);
		groupPurchase_gv = (PagingGridView) findViewById(R.id.groupPurchase_gv);

		adapter = new MyTuanGouAdapter(this, list);
		groupPurchase_gv.setAdapter(adapter);

		// Loads once here. gettuangou appends without clearing, so reloads go through
		// onEventMainThread, which clears the list first.
		gettuangou(shopId, state);

		groupPurchase_gv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if (!TimeJudgmentUtils.isFastDoubleClick()) {
							Intent intent = new Intent(MoreGroupActivity.this,
									TuanGouDetailActivity.class);
							// arg2 is the tapped position, which indexes list directly because the
							// adapter shares it.
							intent.putExtra("tuangouEntity",
									list.get(arg2));
							if (!bianji.equals("")) {
								intent.putExtra("ifbianji", bianji);
							}
							intent.putExtra("state", state);
							startActivity(intent);
						}
					}
				});
	}

	public void gettuangou(String shopid, String state) {
		String url = MainActivity.getUrl(aQuery) + "group/list";
		JSONObject json = new JSONObject();
		try {
			json.put("userId", UserDbService.getInstance(this)
					.loadUser(1L).getUserId());
			json.put("token", UserDbService.getInstance(this)
					.loadUser(1L).getToken());

			json.put("shopsId", shopid);
			json.put("page", "1");
			// A single page sized 10000 requests the whole list in one call, so no paging is done.
			json.put("size", "10000");
			json.put("state", state);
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
								// This int is the server's status code; inside the callback it
								// shadows the state parameter and field.
								int state = object.getInt("state");
								if (state == 0) {
									JSONArray jsonArray = object.getJSONObject(
											"data").getJSONArray(
											"groupPurchaseLsit");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject item = jsonArray
												.getJSONObject(i);
										TuanGouEntity entity = new TuanGouEntity();

										entity.setColorImage(item
												.getString("colorImage"));

										// phone may be null or absent and is then left unset.
										// Every other field is required, and a missing one throws
										// JSONException, caught below, which ends parsing without
										// notifying the adapter.
										if (!item.isNull("phone")) {
											entity.setPhone(item
													.getString("phone"));
										}

										entity.setColorNumber(item
												.getString("colorNumber"));
										entity.setComposition(item
												.getString("composition"));
										entity.setContent(item
												.getString("content"));

										entity.setCurrentPrice(item
												.getDouble("currentPrice"));

										entity.setEndTime(item
												.getString("endTime"));

										entity.setFeel(item.getString("feel"));
										entity.setGms(item.getString("gms"));
										entity.setGroupPurchaseId(item
												.getString("groupPurchaseId"));
										entity.setImages(item
												.getString("images"));
										entity.setMinPay(item
												.getDouble("minPay"));
										entity.setMinProduct(item
												.getString("minProduct"));
										entity.setOriginalPrice(item
												.getDouble("originalPrice"));
										entity.setProductNumber(item
												.getString("productNumber"));

										entity.setRemarkContent(item
												.getString("remarkContent"));
										entity.setRemarkImage(item
												.getString("remarkImage"));
										entity.setScDescription(item
												.getString("scDescription"));
										entity.setStartTime(item
												.getString("startTime"));

										// The sold count is read from nowProduct.
										entity.setSold(item
												.getString("nowProduct"));
										entity.setState(item.getString("state"));
										entity.setThickness(item
												.getString("thickness"));
										entity.setTitle(item.getString("title"));
										entity.setUnit(item.getString("unit"));
										entity.setWidth(item.getString("width"));

										list.add(entity);
									}

									adapter.notifyDataSetChanged();

								} else {
									String message = object.getString("message");
									Toast.makeText(MoreGroupActivity.this,
											message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(MoreGroupActivity.this,
									getString(R.string.checkNetwork),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * EventBus runs onEventMainThread on the main thread, so the list and adapter can be touched
	 * directly. Clearing first keeps the reload from appending a second copy of every group
	 * purchase.
	 */
	public void onEventMainThread(MystoreTuanEvent event) {
		list.clear();
		adapter.notifyDataSetChanged();
		gettuangou(shopId, state);
	}
}
