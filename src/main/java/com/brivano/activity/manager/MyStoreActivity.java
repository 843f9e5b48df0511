/*
 * Shows the signed-in user's shop as two grids of up to six items each: ordinary goods and
 * group-purchase offers. Each grid is filled by a POST request whose JSON reply is parsed into
 * entities and appended to the list backing that grid's adapter. The shared STA field records
 * which tab is selected, "alive" or "revoke". Tab clicks and EventBus events clear the lists and
 * fetch again with that state, and STA is also passed to every detail or list screen opened from
 * here. The action-bar button opens a popup that leads to the screens for adding goods or group
 * purchases.
 */
package com.brivano.activity.manager;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.BaseActivity;
import com.brivano.activity.product.MoreGroupActivity;
import com.brivano.activity.product.MoreProductActivity;
import com.brivano.activity.product.ProductDetailActivity;
import com.brivano.activity.product.TuanGouDetailActivity;
import com.brivano.adapter.MyStoreAdapter;
import com.brivano.adapter.MyTuanGouAdapter;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.MyStoreEntity;
import com.brivano.entity.MyStoreEntity.ColorList;
import com.brivano.entity.MyStoreEntity.SpecificationsList;
import com.brivano.entity.MystoreShopEvent;
import com.brivano.entity.MystoreTuanEvent;
import com.brivano.entity.TuanGouEntity;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.TimeJudgmentUtils;
import com.brivano.view.PagingGridView;
import com.brivano.view.SelectTypePopupWindow;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the two state tabs. Both grids start on the "alive" state, so the initial
 * fetches in initView and initheadView match the default value of STA.
 */
public class MyStoreActivity extends BaseActivity implements OnClickListener {
	private AQuery aQuery;
	private MyTuanGouAdapter adapter;
	private MenuItem menu_manage;
	private PagingGridView groupPurchase_gv, shangpinPurchase_gv;
	/**
	 * Backing list for the group-purchase grid. The adapter holds this same list, so clearing it
	 * or appending to it and then calling notifyDataSetChanged redraws the grid.
	 */
	private List<TuanGouEntity> list = new ArrayList<TuanGouEntity>();
	/**
	 * Backing list for the goods grid, shared with adapter_shangpin in the same way as list is
	 * shared with adapter.
	 */
	private List<MyStoreEntity> list_shangpin = new ArrayList<MyStoreEntity>();
	private SelectTypePopupWindow typePopupWindow;
	private MyStoreAdapter adapter_shangpin;
	private LinearLayout dianpushop, tuangoushop, ProductAliveLine,
			ProductRevokeLine;
	private ScrollView mystore_scrollview;
	private TextView ProductAlive, ProductRevoke;
	/**
	 * Holds the selected tab as "alive" or "revoke". It is written only in onClick and read by the
	 * item and header click handlers, the event handlers and the replies.
	 */
	private String STA = "alive";
	/**
	 * Menu item id used to recognise the add button in onOptionsItemSelected. Math.random() *
	 * 100000 lies in [0, 100000), so after the cast and negation the id is between -99999 and 0.
	 */
	private int menuItemId = (0 - (int) (Math.random() * 100000));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mystore_layout);
		// Needed so the two onEventMainThread methods receive shop and group-purchase events. It
		// is paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		setTitle(getString(R.string.mystore));
		aQuery = new AQuery(this);
		// Runs after aQuery is created, because initView starts network requests through it at
		// once.
		initView();
	}

	/**
	 * Wires the tab headers, the scroll view and the group-purchase grid, and starts the first
	 * group-purchase fetch. It calls initheadView first, which sets up the goods grid and starts
	 * its fetch.
	 */
	private void initView() {
		initheadView();
		ProductAlive = (TextView) findViewById(R.id.product_alive);
		ProductAlive.setOnClickListener(this);
		ProductRevoke = (TextView) findViewById(R.id.product_revoke);
		ProductRevoke.setOnClickListener(this);
		ProductAliveLine = (LinearLayout) findViewById(R.id.ProductAliveLine);
		ProductRevokeLine = (LinearLayout) findViewById(R.id.ProductRevokeLine);
		mystore_scrollview = (ScrollView) findViewById(R.id.mystore_scrollview);
		groupPurchase_gv = (PagingGridView) findViewById(R.id.groupPurchase_gv);
		adapter = new MyTuanGouAdapter(MyStoreActivity.this, list);
		groupPurchase_gv.setAdapter(adapter);
		gettuangou("alive");
		groupPurchase_gv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The guard drops a second tap arriving soon after the first, so one tap
						// does not open the detail screen twice.
						if (!TimeJudgmentUtils.isFastDoubleClick()) {
							Intent intent = new Intent(MyStoreActivity.this,
									TuanGouDetailActivity.class);
							// Position indexes list directly, which works because the adapter was
							// built on this same list.
							intent.putExtra("tuangouEntity",
									list.get(position));
							intent.putExtra("ifbianji", "bianji");
							// Sends the current tab state with the entity so the detail screen
							// receives whichever state is selected when the tap happens.
							intent.putExtra("state", STA);
							startActivity(intent);
						}
					}
				});

		tuangoushop = (LinearLayout) findViewById(R.id.tuangoushop);
		tuangoushop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent_tuangou = new Intent(MyStoreActivity.this,
						MoreGroupActivity.class);
				// The shop id comes from the user record loaded with key 1L, the same record that
				// supplies the request parameters.
				intent_tuangou.putExtra("shopsId", UserDbService.getInstance(
						MyStoreActivity.this).loadUser(1L).getShopId());
				intent_tuangou.putExtra("ifbianji", "bianji");
				intent_tuangou.putExtra("state", STA);
				startActivity(intent_tuangou);
			}
		});
	}

	/**
	 * Sets up the goods side: the header that opens the full goods list, and the goods grid with
	 * its adapter, first fetch and item clicks.
	 */
	private void initheadView() {
		dianpushop = (LinearLayout) findViewById(R.id.dianpushop);
		dianpushop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent_shangpu = new Intent(MyStoreActivity.this,
						MoreProductActivity.class);
				intent_shangpu.putExtra("shopsId", UserDbService.getInstance(
						MyStoreActivity.this).loadUser(1L).getShopId());
				intent_shangpu.putExtra("ifbianji", "bianji");
				// Sends type 2 and the current state along with the shop id to the full goods
				// list.
				intent_shangpu.putExtra("type", 2);
				intent_shangpu.putExtra("state", STA);
				startActivity(intent_shangpu);
			}
		});
		shangpinPurchase_gv = (PagingGridView) findViewById(R.id.shangpinPurchase_gv);
		adapter_shangpin = new MyStoreAdapter(MyStoreActivity.this,
				list_shangpin);
		shangpinPurchase_gv.setAdapter(adapter_shangpin);
		getshangpu("alive");
		shangpinPurchase_gv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (!TimeJudgmentUtils.isFastDoubleClick()) {
							Intent intent = new Intent(MyStoreActivity.this,
									ProductDetailActivity.class);
							intent.putExtra("mystorentity",
									list_shangpin.get(position));
							intent.putExtra("ifbianji", "bianji");
							intent.putExtra("state", STA);
							startActivity(intent);
						}
					}
				});
	}

	/**
	 * Posts the shop id, user id, token, page, size and state to the goods endpoint. The
	 * asynchronous reply is parsed into MyStoreEntity objects that replace list_shangpin. Callers
	 * clear list_shangpin first, as onClick and onEventMainThread do, and the grid shows that at
	 * once.
	 */
	public void getshangpu(final String state) {
		adapter_shangpin.notifyDataSetChanged();
		String url = MainActivity.getUrl(aQuery)
				+ "goods/list/user";
		JSONObject json = new JSONObject();
		try {
			json.put("shopsId",
					UserDbService.getInstance(this).loadUser(1L).getShopId());
			json.put("userId",
					UserDbService.getInstance(this).loadUser(1L).getUserId());
			json.put("token",
					UserDbService.getInstance(this).loadUser(1L).getToken());
			// Only the first page is requested, with a size of six, matching the six cells the
			// loop below fills.
			json.put("page", "1");
			json.put("size", "6");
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
						// A reply for the tab no longer shown (switched while it was pending) is dropped.
						if (!state.equals(STA)) return;
						Log.v("object", object + "");
						// Any HTTP status other than 200 only shows the network toast. A 200 reply
						// with a non-zero "state" shows the server's "message" instead.
						if (status.getCode() == 200) {
							try {
								int state = object.getInt("state");
								if (state == 0) {
									JSONArray jsonArray = object
											.getJSONObject("data")
											.getJSONArray("goods");
									// Each reply replaces the grid's goods, so two pending reloads don't show them twice.
									list_shangpin.clear();
									// The i != 6 test stops after six items even if the server
									// returns more. With ten goods, indexes 0 to 5 are added.
									for (int i = 0; i < jsonArray.length()
											&& i != 6; i++) {
										JSONObject item = jsonArray
												.getJSONObject(i);
										MyStoreEntity entity = new MyStoreEntity();
										entity.setImage(item
												.getString("images"));
										entity.setClassification(item
												.getString("classification"));
										entity.setPhone(item
												.getString("phone"));
										// The grid price is taken from the first specification. An
										// empty specificationsList makes getJSONObject(0) throw,
										// which leads to the catch below.
										entity.setPrice(item
												.getJSONArray(
														"specificationsList")
												.getJSONObject(0)
												.getDouble("price"));
										entity.setShopId(item
												.getString("goodsId"));
										// Every getString, getDouble, getInt and getBoolean call
										// here requires its key. A missing key throws
										// JSONException and ends parsing for the whole reply.
										entity.setTitle(item
												.getString("title"));
										entity.setContent(item
												.getString("content"));
										entity.setGoodsId(item
												.getString("goodsId"));
										entity.setImages(item
												.getString("images"));
										entity.setMinPay(item
												.getDouble("minPay"));
										entity.setRecommendationDs(item
												.getString("recommendationDs"));
										if (item.getJSONObject("kind") != null) {
											entity.setKind(item
													.getJSONObject("kind")
													.getString("kind"));
											entity.setKindId(item
													.getJSONObject("kind")
													.getString("kindId"));
										}
										entity.setRecommendation(item
												.getBoolean("recommendation"));
										entity.setRemarkContent(item
												.getString("remarkContent"));
										entity.setRemarkImage(item
												.getString("remarkImage"));
										// Builds the full specification list, and inside each
										// specification its colour list, so the detail screen gets
										// the nested data without a second request.
										JSONArray jsonArray2 = item
												.getJSONArray("specificationsList");
										List<SpecificationsList> specificationsLists = new ArrayList<MyStoreEntity.SpecificationsList>();
										for (int j = 0; j < jsonArray2.length(); j++) {
											SpecificationsList entity_spec = new SpecificationsList();
											JSONObject item2 = jsonArray2
													.getJSONObject(j);
											entity_spec.setPrice(item2
													.getDouble("price"));
											entity_spec.setScDescription(item2
													.getString("scDescription"));
											entity_spec
													.setSpecificationsId(item2
															.getString("specificationsId"));
											entity_spec
													.setComposition(item2
															.getString("composition"));
											entity_spec.setGms(item2
													.getString("gms"));
											entity_spec.setProductNumber(item2
													.getString("productNumber"));
											entity_spec.setUnit(item2
													.getString("unit"));
											entity_spec.setWidth(item2
													.getString("width"));
											entity_spec.setFeel(item2
													.getString("feel"));
											entity_spec.setThickness(item2
													.getString("thickness"));
											JSONArray jsonArray3 = item2
													.getJSONArray("colorList");
											List<ColorList> colorlist = new ArrayList<MyStoreEntity.ColorList>();
											for (int k = 0; k < jsonArray3
													.length(); k++) {
												ColorList entity_color = new ColorList();
												JSONObject item3 = jsonArray3
														.getJSONObject(k);
												entity_color.setColorId(item3
														.getString("colorId"));
												entity_color
														.setColorImage(item3
																.getString("colorImage"));
												entity_color
														.setColorNumber(item3
																.getString("colorNumber"));
												// Stock is read as an int. The other colour fields
												// are kept as strings.
												entity_color.setStock(item3
														.getInt("stock"));
												colorlist.add(entity_color);
											}
											entity_spec.setColorList(colorlist);
											specificationsLists
													.add(entity_spec);
										}
										entity.setSpecificationsList(specificationsLists);
										// Entities are appended one by one, so items parsed before
										// a failing item stay in the list.
										list_shangpin.add(entity);
									}
									// Notifies the adapter once, after the whole loop. If parsing
									// fails partway, this line is skipped and the grid shows the
									// new items only on its next redraw.
									adapter_shangpin.notifyDataSetChanged();
								} else {
									String message = object.getString("message");
									Toast.makeText(MyStoreActivity.this, message,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(MyStoreActivity.this,
									getString(R.string.checkNetwork),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Same flow as getshangpu, but against the group-purchase endpoint. It reads the
	 * "groupPurchaseLsit" array into TuanGouEntity objects in list, and callers clear list first.
	 */
	public void gettuangou(final String state) {
		adapter.notifyDataSetChanged();
		String url = MainActivity.getUrl(aQuery) + "group/list";
		JSONObject json = new JSONObject();
		try {
			json.put("userId",
					UserDbService.getInstance(this).loadUser(1L)
							.getUserId());
			json.put("token",
					UserDbService.getInstance(this).loadUser(1L).getToken());
			json.put("shopsId",
					UserDbService.getInstance(this).loadUser(1L)
							.getShopId());
			json.put("state", state);
			json.put("page", "1");
			json.put("size", "6");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);
						if (!state.equals(STA)) return; // as in getshangpu
						if (status.getCode() == 200) {
							try {
								int state = object.getInt("state");
								if (state == 0) {
									JSONArray jsonArray = object
											.getJSONObject("data")
											.getJSONArray(
													"groupPurchaseLsit");
									list.clear(); // each reply replaces the group buys, as in getshangpu
									// Same cap of six items as the goods loop, matching the
									// requested size of "6".
									for (int i = 0; i < jsonArray.length()
											&& i != 6; i++) {
										JSONObject item = jsonArray
												.getJSONObject(i);
										TuanGouEntity entity = new TuanGouEntity();
										entity.setColorImage(item
												.getString("colorImage"));
										// Phone is the only optional field. A missing or null
										// phone leaves it unset, while any other missing key
										// throws and aborts the parse.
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
										// Current price, original price and minimum pay are read
										// as doubles, and the remaining fields as strings,
										// including sold and state.
										entity.setCurrentPrice(item
												.getDouble("currentPrice"));
										entity.setEndTime(item
												.getString("endTime"));
										entity.setFeel(item
												.getString("feel"));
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
										entity.setSold(item
												.getString("sold"));
										entity.setState(item
												.getString("state"));
										entity.setThickness(item
												.getString("thickness"));
										entity.setTitle(item
												.getString("title"));
										entity.setUnit(item
												.getString("unit"));
										entity.setWidth(item
												.getString("width"));
										list.add(entity);
									}
									// Runs only if every item parsed. The same JSONException path
									// as in getshangpu skips it.
									adapter.notifyDataSetChanged();
								} else {
									String message = object
											.getString("message");
									Toast.makeText(MyStoreActivity.this,
											message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(MyStoreActivity.this,
									getString(R.string.checkNetwork),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Clears the menu before adding, so rebuilding the menu does not add a second button. The
	 * single item uses menuItemId so onOptionsItemSelected can match it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		menu_manage = menu.add(Menu.NONE, menuItemId, Menu.NONE, null);
		// SHOW_AS_ACTION_ALWAYS keeps the add icon in the action bar instead of the overflow menu.
		menu_manage.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu_manage.setIcon(R.drawable.add);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Other item ids fall through to the superclass unchanged.
		if (item.getItemId() == menuItemId) {
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				// The popup is anchored to the scroll view at bottom centre, so it is shown only
				// when that view exists. A new popup is built on each tap and kept in
				// typePopupWindow so itemsOnClick can dismiss it.
				if (mystore_scrollview != null) {
					typePopupWindow = new SelectTypePopupWindow(
							MyStoreActivity.this, itemsOnClick);
					typePopupWindow.showAtLocation(
							findViewById(R.id.mystore_scrollview),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
							0);
				}
			}
		}

		return super.onOptionsItemSelected(item);
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {
		// Dismisses the popup before handling the button, so it is closed before the new screen
		// starts. Any id other than the two buttons only closes it.
		public void onClick(View v) {
			typePopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_putong_shop:
				Intent intent = new Intent(MyStoreActivity.this,
						AddShopActivity.class);
				startActivity(intent);
				// Applies the translate_in and translate_out animations to the transition into the
				// add screen.
				overridePendingTransition(R.anim.translate_in,
						R.anim.translate_out);
				break;
			case R.id.btn_take_tuangou:
				Intent intent_tuangou = new Intent(MyStoreActivity.this,
						AddTuangouActivity.class);
				startActivity(intent_tuangou);
				overridePendingTransition(R.anim.translate_in,
						R.anim.translate_out);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reloads the goods grid with the selected tab's state when a MystoreShopEvent is posted. The
	 * list is cleared first, so the old goods go at once.
	 */
	public void onEventMainThread(MystoreShopEvent event) {
		list_shangpin.clear();
		if (STA.equals("alive"))
			getshangpu("alive");
		else
			getshangpu("revoke");
	}

	/**
	 * Does the same for the group-purchase grid when a MystoreTuanEvent is posted, clearing list
	 * before gettuangou reloads it.
	 */
	public void onEventMainThread(MystoreTuanEvent event) {
		list.clear();
		if (STA.equals("alive"))
			gettuangou("alive");
		else
			gettuangou("revoke");
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the activity is torn down, so events posted later are not delivered
		// to this instance.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Switches tabs. The selected tab gets the highlight colour on its text and underline, and the
	 * other tab is reset to the plain colours. Then both lists are cleared and both grids are
	 * fetched again with the new state.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_alive:
			ProductAlive.setTextColor(Color.rgb(242, 87, 44));
			ProductAliveLine.setBackgroundColor(Color.rgb(242, 87, 44));
			ProductRevoke.setTextColor(Color.rgb(3, 3, 3));
			ProductRevokeLine.setBackgroundColor(Color.rgb(244, 244, 244));
			list_shangpin.clear();
			list.clear();
			getshangpu("alive");
			gettuangou("alive");
			// STA is set after the requests start. The callbacks and the click handlers read it
			// only later, so the order of these lines does not matter.
			STA = "alive";
			break;
		case R.id.product_revoke:
			ProductRevoke.setTextColor(Color.rgb(242, 87, 44));
			ProductRevokeLine.setBackgroundColor(Color.rgb(242, 87, 44));
			ProductAlive.setTextColor(Color.rgb(3, 3, 3));
			ProductAliveLine.setBackgroundColor(Color.rgb(244, 244, 244));
			list_shangpin.clear();
			list.clear();
			getshangpu("revoke");
			gettuangou("revoke");
			// From here on, detail screens and event-driven reloads use "revoke" until the alive
			// tab is tapped again.
			STA = "revoke";
			break;
		default:
			break;
		}
	}
}
