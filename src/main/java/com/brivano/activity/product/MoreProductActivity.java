/*
 * Shows a shop's goods in a paging grid and opens a product's detail screen when a cell is tapped.
 * The launching intent picks the source: type 1 posts to the recommendation endpoint, and any
 * other value posts to the user goods list with the passed state. Both requests parse the JSON
 * reply into MyStoreEntity objects with nested specifications and colours, append them to the list
 * the grid adapter reads, and refresh the grid. A MystoreShopEvent posted on the EventBus clears
 * that list and repeats the same request, so the activity stays registered from creation until
 * destruction.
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
import com.brivano.adapter.MyStoreAdapter;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.MyStoreEntity;
import com.brivano.entity.MystoreShopEvent;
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

public class MoreProductActivity extends BaseActivity {

	/**
	 * Reads list_shangpin directly, so every change to that list must be followed by
	 * notifyDataSetChanged on this adapter.
	 */
	private MyStoreAdapter adapter_shangpin;
	private AQuery aQuery;

	/**
	 * Backing list shared by the adapter, both request callbacks and the click handler; the
	 * callbacks only append, and only onEventMainThread empties it.
	 */
	private List<MyStoreEntity> list_shangpin = new ArrayList<MyStoreEntity>();

	private PagingGridView shangpinPurchase_gv, groupPurchase_gv;

	private ScrollView mystore_scrollview;
	/**
	 * Selects the endpoint: 1 loads recommendations, and any other value, including the default 0
	 * when the extra is absent, loads the user goods list.
	 */
	private int type = 0;
	private String ShopId;
	/**
	 * Holds the ifbianji extra when the intent has one; the click handler forwards it only in that
	 * case.
	 */
	private String bianji = "";

	/**
	 * Passed unchanged to the goods-list request and to the detail screen.
	 */
	private String state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moreproduct_layout);
		setTitle(getString(R.string.more));
		// Registered before the first load, so a MystoreShopEvent posted while that request is
		// still in flight already triggers a reload.
		EventBus.getDefault().register(this);
		aQuery = new AQuery(MoreProductActivity.this);
		// These extras are read once here and reused for the first load, every reload and every
		// click.
		type = getIntent().getIntExtra("type", 0);
		ShopId = getIntent().getStringExtra("shopsId");
		state = getIntent().getStringExtra("state");
		initheadView();

	}

	@Override
	protected void onDestroy() {
		// Pairs with the register call in onCreate; without it the bus would keep a reference to
		// the destroyed activity and keep delivering events to it.
		EventBus.getDefault().unregister(this);
		super.onDestroy();

	}

	private void initheadView() {
		shangpinPurchase_gv = (PagingGridView) this.findViewById(R.id.shangpinPurchase_gv);

		// The adapter is bound to the still-empty list; results arrive later through the request
		// callbacks.
		adapter_shangpin = new MyStoreAdapter(MoreProductActivity.this, list_shangpin);
		shangpinPurchase_gv.setAdapter(adapter_shangpin);

		if (type == 1) {
			getnewprduct(ShopId);
		} else {
			getshangpu(ShopId,state);
		}
		if (getIntent().getStringExtra("ifbianji") != null) {
			bianji = getIntent().getStringExtra("ifbianji");
		}

		shangpinPurchase_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Ignores taps that isFastDoubleClick reports as repeats, so one quick double tap
				// opens a single detail screen.
				if (!TimeJudgmentUtils.isFastDoubleClick()) {
					Intent intent = new Intent(MoreProductActivity.this, ProductDetailActivity.class);
					// position indexes list_shangpin directly, which matches the order the
					// callbacks appended the items.
					intent.putExtra("mystorentity", list_shangpin.get(position));
					if (getIntent().getStringExtra("ifbianji") != null) {
						intent.putExtra("ifbianji", bianji);
					}
					intent.putExtra("state",state);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * @description 获取商品列表
	 */
	public void getshangpu(String shopsId,String state) {
		// The user id and token come from the stored user record with id 1L.
		String url = MainActivity.getUrl(aQuery) + "goods/list/user";
		JSONObject json = new JSONObject();
		try {
			json.put("shopsId", shopsId);
			json.put("userId", UserDbService.getInstance(MoreProductActivity.this).loadUser(1L).getUserId());
			json.put("token", UserDbService.getInstance(MoreProductActivity.this).loadUser(1L).getToken());
			// Asks for page 1 with size 10000, so the whole list is expected in one reply; no
			// later page is ever requested.
			json.put("page", "1");
			json.put("size", "10000");
			// A null state from the intent leaves this key out, since JSONObject.put with a null
			// value removes the name.
			json.put("state", state);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				super.callback(url, json, status);
				// Only HTTP 200 is parsed; any other status code, including a failed connection,
				// shows the check-network toast instead.
				if (status.getCode() == 200) {
					try {
						// The body's own state field carries the outcome: 0 means the goods are
						// under data, and any other value comes with a message that is shown as a
						// toast.
						int result = json.getInt("state");

						if (result == 0) {

							JSONObject data = json.getJSONObject("data");
							JSONArray jsonArray = data.getJSONArray("goods");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								MyStoreEntity entity = new MyStoreEntity();
								entity.setImage(object.getString("images"));
								entity.setPhone(object.getString("phone"));
								// The grid price is the first specification's price; for example,
								// specifications priced 12.5 and 15 give 12.5. An empty
								// specificationsList throws a JSONException here.
								entity.setPrice(object.getJSONArray("specificationsList").getJSONObject(0)
										.getDouble("price"));
								// shopId is filled from goodsId, the same value that setGoodsId
								// receives below.
								entity.setShopId(object.getString("goodsId"));
								entity.setTitle(object.getString("title"));
								entity.setContent(object.getString("content"));
								entity.setGoodsId(object.getString("goodsId"));
								entity.setImages(object.getString("images"));
								entity.setMinPay(object.getDouble("minPay"));
								entity.setRecommendationDs(object.getString("recommendationDs"));
								// kind is optional: optJSONObject returns null when the key is
								// missing or not an object, and kind and kindId then stay unset.
								if (object.optJSONObject("kind") != null) {
									entity.setKind(object.getJSONObject("kind").getString("kind"));
									entity.setKindId(object.getJSONObject("kind").getString("kindId"));
								}

								entity.setRecommendation(object.getBoolean("recommendation"));
								entity.setRemarkContent(object.getString("remarkContent"));
								entity.setRemarkImage(object.getString("remarkImage"));
								// Every specification is copied, not just the first one used for
								// the price, so the detail screen gets the full list.
								JSONArray specArray = object.getJSONArray("specificationsList");
								List<MyStoreEntity.SpecificationsList> specificationslist = new ArrayList<MyStoreEntity.SpecificationsList>();
								for (int t = 0; t < specArray.length(); t++) {
									MyStoreEntity.SpecificationsList spec = new MyStoreEntity.SpecificationsList();
									JSONObject specJson = specArray.getJSONObject(t);
									spec.setPrice(specJson.getDouble("price"));
									spec.setScDescription(specJson.getString("scDescription"));
									spec.setSpecificationsId(specJson.getString("specificationsId"));
									spec.setComposition(specJson.getString("composition"));
									spec.setGms(specJson.getString("gms"));
									spec.setProductNumber(specJson.getString("productNumber"));

									spec.setUnit(specJson.getString("unit"));
									spec.setWidth(specJson.getString("width"));
									spec.setFeel(specJson.getString("feel"));
									spec.setThickness(specJson.getString("thickness"));
									JSONArray colorArray = specJson.getJSONArray("colorList");
									List<MyStoreEntity.ColorList> colorlist = new ArrayList<MyStoreEntity.ColorList>();
									for (int j = 0; j < colorArray.length(); j++) {
										MyStoreEntity.ColorList color = new MyStoreEntity.ColorList();
										JSONObject colorJson = colorArray.getJSONObject(j);
										color.setColorId(colorJson.getString("colorId"));
										color.setColorImage(colorJson.getString("colorImage"));
										color.setColorNumber(colorJson.getString("colorNumber"));
										// stock is read as an int, so a non-numeric value throws
										// and ends parsing.
										color.setStock(colorJson.getInt("stock"));
										colorlist.add(color);
									}
									spec.setColorList(colorlist);
									specificationslist.add(spec);
								}
								entity.setSpecificationsList(specificationslist);
								// Items are appended to whatever the list already holds; a reload
								// relies on onEventMainThread having cleared it first.
								list_shangpin.add(entity);
							}
							// A single notify after the loop refreshes the grid once for the whole
							// batch.
							adapter_shangpin.notifyDataSetChanged();
						} else {
							String message = json.getString("message");
							Toast.makeText(MoreProductActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// A missing or mistyped field ends parsing; entities added before it stay
						// in the list, but this pass does not notify the adapter.
						e.printStackTrace();
					}

				} else {
					Toast.makeText(MoreProductActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * @description 获取商铺新品
	 */
	public void getnewprduct(String shopsid) {
		// The reply is parsed the same way as in getshangpu, but this request sends no page, size
		// or state.
		String url = MainActivity.getUrl(aQuery) + "goods/list/recommendation";
		JSONObject json = new JSONObject();
		try {
			json.put("userId", UserDbService.getInstance(MoreProductActivity.this).loadUser(1L).getUserId());
			json.put("token", UserDbService.getInstance(MoreProductActivity.this).loadUser(1L).getToken());
			json.put("shopsId", shopsid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				super.callback(url, json, status);
				if (status.getCode() == 200) {
					try {
						int result = json.getInt("state");

						if (result == 0) {
							JSONObject data = json.getJSONObject("data");
							JSONArray jsonArray = data.getJSONArray("goods");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								MyStoreEntity entity = new MyStoreEntity();
								entity.setImage(object.getString("images"));
								entity.setPhone(object.getString("phone"));
								// As in getshangpu, the first specification's price becomes the
								// grid price and an empty specification array throws.
								entity.setPrice(object.getJSONArray("specificationsList").getJSONObject(0)
										.getDouble("price"));
								entity.setShopId(object.getString("goodsId"));
								entity.setTitle(object.getString("title"));
								entity.setContent(object.getString("content"));
								entity.setGoodsId(object.getString("goodsId"));
								entity.setImages(object.getString("images"));
								entity.setMinPay(object.getDouble("minPay"));
								entity.setRecommendationDs(object.getString("recommendationDs"));
								// An absent or non-object kind leaves kind and kindId unset, as in
								// the goods-list parser.
								if (object.optJSONObject("kind") != null) {
									entity.setKind(object.getJSONObject("kind").getString("kind"));
									entity.setKindId(object.getJSONObject("kind").getString("kindId"));
								}

								entity.setRecommendation(object.getBoolean("recommendation"));
								entity.setRemarkContent(object.getString("remarkContent"));
								entity.setRemarkImage(object.getString("remarkImage"));
								JSONArray specArray = object.getJSONArray("specificationsList");
								List<MyStoreEntity.SpecificationsList> specificationslist = new ArrayList<MyStoreEntity.SpecificationsList>();
								for (int t = 0; t < specArray.length(); t++) {
									MyStoreEntity.SpecificationsList spec = new MyStoreEntity.SpecificationsList();
									JSONObject specJson = specArray.getJSONObject(t);
									spec.setPrice(specJson.getDouble("price"));
									spec.setScDescription(specJson.getString("scDescription"));
									spec.setSpecificationsId(specJson.getString("specificationsId"));
									spec.setComposition(specJson.getString("composition"));
									spec.setGms(specJson.getString("gms"));
									spec.setProductNumber(specJson.getString("productNumber"));

									spec.setUnit(specJson.getString("unit"));
									spec.setWidth(specJson.getString("width"));
									spec.setFeel(specJson.getString("feel"));
									spec.setThickness(specJson.getString("thickness"));
									JSONArray colorArray = specJson.getJSONArray("colorList");
									List<MyStoreEntity.ColorList> colorlist = new ArrayList<MyStoreEntity.ColorList>();
									for (int j = 0; j < colorArray.length(); j++) {
										MyStoreEntity.ColorList color = new MyStoreEntity.ColorList();
										JSONObject colorJson = colorArray.getJSONObject(j);
										color.setColorId(colorJson.getString("colorId"));
										color.setColorImage(colorJson.getString("colorImage"));
										color.setColorNumber(colorJson.getString("colorNumber"));
										color.setStock(colorJson.getInt("stock"));
										colorlist.add(color);
									}
									spec.setColorList(colorlist);
									specificationslist.add(spec);
								}
								entity.setSpecificationsList(specificationslist);
								// Appends to the shared list, so a reload depends on the clear in
								// onEventMainThread.
								list_shangpin.add(entity);
							}
							adapter_shangpin.notifyDataSetChanged();
						} else {
							String message = json.getString("message");
							Toast.makeText(MoreProductActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// Entities parsed before a failing field stay in the list without a notify
						// in this pass.
						e.printStackTrace();
					}

				} else {
					Toast.makeText(MoreProductActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}
	
	/**
	 * Runs on the main thread, as the onEventMainThread name tells EventBus. The list is cleared,
	 * and the grid notified, before the request so the appending callback does not duplicate
	 * items. The reload uses the same list as the first load: recommendations for type 1.
	 */
	public void onEventMainThread(MystoreShopEvent event) {

		// Clearing alone does not refresh the grid; the notify right after keeps the adapter's
		// count in step with the emptied list.
		list_shangpin.clear();
		adapter_shangpin.notifyDataSetChanged();
		if (type == 1) {
			getnewprduct(ShopId);
		} else {
			getshangpu(ShopId,state);
		}

	}

}
