/*
 * Shows the signed-in user's own orders in two tabs, unfinished and finished, fetched from
 * order/list/user and drawn by an adapter over the shared list field. Tab clicks and
 * pull-to-refresh clear list, then call getList with "unfinish" or "finish", and RefreshFlag
 * records the tab shown. getList posts the stored user and token with that filter, and its
 * callback parses orders, cart items and transactions. It puts the transactions in first, second,
 * last order, refills list and notifies the adapter. Tapping a row opens ShopOderDetailActivity
 * with that order and state "shop"; unlike SalesOrderActivity, this screen does not listen for
 * EventBus events.
 */
package com.brivano.activity.manager;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.BaseActivity;
import com.brivano.adapter.ShopOrderListAdapter;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.OrderShop;
import com.brivano.entity.OrderShop.ShoppingCartList;
import com.brivano.entity.OrderShop.Transactions;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物订单页面
 * 
 */
public class ShopOderActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Made in onCreate; used for the POST and to show or hide the hint view R.id.tishi.
	 */
	private AQuery aQuery;
	/**
	 * Holds a reference to list itself, so list is only ever cleared and refilled, never replaced.
	 */
	private ShopOrderListAdapter adapter;
	// 订单item数据
	private List<OrderShop> list = new ArrayList<OrderShop>();
	// 切换 未完成 已完成
	private TextView ordershop_coming, ordershop_over;
	/**
	 * The underline bars under the tab labels, recolored in onClick to mark the chosen tab.
	 */
	private LinearLayout ordershop_comingline, ordershop_overline;
	private ListView ordershop_listview;
	// 刷新
	private SwipeRefreshLayout srl;
	// 下拉刷新状态 0:未完成，1:已完成
	private String RefreshFlag = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoporder_layout);
		aQuery = new AQuery(this);
		setTitle(getString(R.string.gouwudindan));
		srl = (SwipeRefreshLayout) findViewById(R.id.srl);
		srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// With "0" the unfinished orders reload; any other flag value reloads the finished
				// ones.
				if (RefreshFlag.equals("0")) {
					// The list is cleared before each reload, so the old rows go at once and a
					// failed reload leaves none; getList's reply then replaces it.
					list.clear();
					getList("unfinish");
				} else {
					list.clear();
					getList("finish");
				}
				// Stops the spinner after 3000 ms, whether or not the reply has come; the callback
				// never stops it itself.
				srl.postDelayed((new Runnable() {
					@Override
					public void run() {
						srl.setRefreshing(false);
					}
				}), 3000);
			}
		});
		// Looks views up by id, so it must follow setContentView; it ends by starting the first
		// load.
		initView();
	}

	private void initView() {
		ordershop_coming = (TextView) findViewById(R.id.ordershop_coming);
		ordershop_coming.setOnClickListener(this);
		ordershop_over = (TextView) findViewById(R.id.ordershop_over);
		ordershop_over.setOnClickListener(this);
		ordershop_comingline = (LinearLayout) findViewById(R.id.ordershop_comingline);
		ordershop_overline = (LinearLayout) findViewById(R.id.ordershop_overline);
		ordershop_listview = (ListView) findViewById(R.id.ordershop_listview);
		// 订单列表适配器
		adapter = new ShopOrderListAdapter(this, list);
		// Set before getList runs, because getList notifies this adapter at once.
		ordershop_listview.setAdapter(adapter);
		ordershop_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						Intent intent = new Intent(ShopOderActivity.this,
								ShopOderDetailActivity.class);
						// The row position maps straight to list, which backs the adapter; the
						// order is passed as a Serializable or Parcelable extra.
						intent.putExtra("shopoder", list.get(position));
						// Marks the user's own order view; SalesOrderActivity passes "sales" for
						// the same detail screen.
						intent.putExtra("state", "shop");
						startActivity(intent);
					}
				});

		// Loads unfinished orders first, matching RefreshFlag's initial "0".
		getList("unfinish");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ordershop_coming:
			// The selected tab's label and bar take rgb(242, 87, 44); the other label returns to
			// rgb(3, 3, 3) and its bar to rgb(244, 244, 244).
			ordershop_coming.setTextColor(Color.rgb(242, 87, 44));
			ordershop_comingline.setBackgroundColor(Color.rgb(242, 87, 44));
			ordershop_over.setTextColor(Color.rgb(3, 3, 3));
			ordershop_overline.setBackgroundColor(Color.rgb(244, 244, 244));
			list.clear();
			getList("unfinish");
			RefreshFlag = "0";
			break;
		case R.id.ordershop_over:
			ordershop_over.setTextColor(Color.rgb(242, 87, 44));
			ordershop_overline.setBackgroundColor(Color.rgb(242, 87, 44));
			ordershop_coming.setTextColor(Color.rgb(3, 3, 3));
			ordershop_comingline.setBackgroundColor(Color.rgb(244, 244, 244));
			list.clear();
			getList("finish");
			// Set after the request is sent; the reply comes back later on the main thread, so the
			// callback's tab check compares against this new value.
			RefreshFlag = "1";
			break;
		}

	}

	/**
	 * 获取订单列表
	 */
	public void getList(final String stateFiter) {
		// Every caller has just cleared list, so its rows go at once, not when the reply comes.
		adapter.notifyDataSetChanged();
		// Unlike the sales screen, no shopsId is sent; the orders are selected by the user's id
		// and token.
		String url = MainActivity.getUrl(aQuery) + "order/list/user";
		JSONObject json = new JSONObject();
		try {
			json.put("userId", UserDbService.getInstance(this).loadUser(1L)
					.getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1L)
					.getToken());
			// Only "unfinish" and "finish" are passed by the callers here, and the callback's tab
			// check relies on those two values.
			json.put("stateFiter", stateFiter);// unfinish 为未完成的全部，finish 为已完成
			json.put("page", 1);
			// A single page of up to 1000 orders; anything beyond that is not requested.
			json.put("size", 1000);
		} catch (JSONException e) {
			// If building the body fails, the post still goes out with the fields put so far.
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						// A reply for a tab no longer shown (switched while it was pending) is dropped.
						if (!stateFiter.equals(RefreshFlag.equals("0") ? "unfinish" : "finish")) return;
						// A non-200 status, including no connection, gives the checkNetwork toast,
						// and the cleared list stays empty.
						if (status.getCode() == 200) {
							Log.d("xcc", object + "");
							try {
								int state = object.getInt("state");
								// Only a state of 0 is parsed; any other value shows the reply's
								// "message" text.
								if (state == 0) {
									JSONArray jsonArray = object
											.getJSONObject("data")
											.getJSONArray("orders");
									// With no orders, the hint shows the unfinished or finished
									// text according to the filter; otherwise it is hidden.
									if (jsonArray.length() == 0) {
										if (stateFiter.equals("unfinish")){
											aQuery.id(R.id.tishi).text(getString(R.string.meiyouwanchengwdd)).visibility(View.VISIBLE);
										}else{
											aQuery.id(R.id.tishi).text(getString(R.string.mywcdd)).visibility(View.VISIBLE);
										}
									} else {
										aQuery.id(R.id.tishi).visibility(View.GONE);
									}
									// Each reply replaces the list, so two pending reloads don't show each order twice.
									ShopOderActivity.this.list.clear();
									// A missing or mistyped key in any order throws JSONException,
									// which ends the loop; orders parsed before it remain in list.
									for (int i = 0; i < jsonArray.length(); i++) {
										OrderShop entity = new OrderShop();
										JSONObject fromObject2 = jsonArray
												.getJSONObject(i);
										// The address fields are read from the order's nested
										// "address" object.
										entity.setAddress(fromObject2.getJSONObject("address").getString("address"));
										entity.setAddressId(fromObject2.getJSONObject("address").getString("addressId"));
										entity.setAppeal(fromObject2.getString("appeal"));
										entity.setCreateTime(fromObject2.getString("createTime"));
										entity.setDefultAddress(fromObject2.getJSONObject("address").getBoolean("defultAddress"));
										entity.setDelivered(fromObject2.getBoolean("delivered"));
										entity.setDeliverTime(fromObject2.getString("deliverTime"));
										entity.setDoneDate(fromObject2.getString("doneDate"));
										entity.setFirstPay(fromObject2.getDouble("firstPay"));
										entity.setFirstPayDate(fromObject2.getString("firstPayDate"));
										entity.setFreight(fromObject2.getInt("freight"));
										entity.setInvoice(fromObject2.getString("invoice"));
										entity.setOrderId(fromObject2.getString("orderId"));
										entity.setReceived(fromObject2.getBoolean("received"));
										entity.setRecipientPhone(fromObject2.getJSONObject("address").getString("recipientPhone"));
										entity.setRecipients(fromObject2.getJSONObject("address").getString("recipients"));
										entity.setRemarkContent(fromObject2.getString("remarkContent"));
										entity.setSecondPay(fromObject2.getDouble("secondPay"));
										entity.setSecondPayDate(fromObject2.getString("secondPayDate"));
										entity.setShopsId(fromObject2.getString("shopsId"));
										entity.setShopsPhone(fromObject2.getString("shopsPhone"));
										entity.setState(fromObject2.getString("state"));
										entity.setTotlePrice(fromObject2.getDouble("totlePrice"));
										entity.setUserId(fromObject2.getString("userId"));
										entity.setUserPhone(fromObject2.getString("userPhone"));
										JSONArray cartArray = fromObject2
												.getJSONArray("shoppingCartList");
										// A new cart list is built for each order from its
										// "shoppingCartList" array.
										List<ShoppingCartList> cartItems = new ArrayList<ShoppingCartList>();
										for (int j = 0; j < cartArray
												.length(); j++) {
											ShoppingCartList cartItem = new ShoppingCartList();
											JSONObject shoppingCartListObject = cartArray
													.getJSONObject(j);
											cartItem.setAddDate(shoppingCartListObject.getString("addDate"));
											cartItem.setColorNumber(shoppingCartListObject.getString("colorNumber"));
											cartItem.setContent(shoppingCartListObject.getString("content"));
											cartItem.setImages(shoppingCartListObject.getString("images"));
											cartItem.setNumber(shoppingCartListObject.getInt("number"));
											cartItem.setPrice(shoppingCartListObject.getDouble("price"));
											cartItem.setScDescription(shoppingCartListObject.getString("scDescription"));
											cartItem.setComposition(shoppingCartListObject.getString("composition"));
											cartItem.setSecondPayProportion(shoppingCartListObject.getInt("secondPayProportion"));
											cartItem.setShoppingCartId(shoppingCartListObject.getString("shoppingCartId"));
											cartItems.add(cartItem);
										}
										entity.setShoppingCartList(cartItems);
										JSONArray transactionsArray = fromObject2.getJSONArray("transactions");
										List<Transactions> transactionList = new ArrayList<Transactions>();
										for (int k = 0; k < transactionsArray.length(); k++) {
											Transactions transactions = new Transactions();
											JSONObject fromObject3 = transactionsArray.getJSONObject(k);
											transactions.setDescription(fromObject3.getString("description"));
											transactions.setPrice(fromObject3.getDouble("price"));
											transactions.setSerialNumber(fromObject3.getString("serialNumber"));
											transactions.setPayWay(fromObject3.getString("payWay"));
											transactions.setState(fromObject3.getString("state"));
											// The key "tarnsactionId" must match as written, or
											// getString throws and ends parsing.
											transactions.setTransactionId(fromObject3.getString("tarnsactionId"));
											transactions.setType(fromObject3.getString("type"));
											transactions.setUpdateTime(fromObject3.getString("updateTime"));
											transactionList.add(transactions);
										}
										entity.setTransactions(transactionList);
										// 按 first、second、last 的顺序重排交易记录
										List<Transactions> sortedTransactions = new ArrayList<Transactions>();
										// Pass 0 picks the "first" transactions, pass 1 the
										// "second" and pass 2 the "last", each in its original
										// order; other types are left out. For example, [second,
										// last, first] becomes [first, second, last].
										for (int m = 0; m < 3; m++) {
											for (int j = 0; j < entity
													.getTransactions().size(); j++) {
												if (m == 0 && entity.getTransactions().get(j).getType().equals("first")) {
													sortedTransactions.add(entity.getTransactions().get(j));
												} else if (m == 1 && entity.getTransactions()
																.get(j)
																.getType()
																.equals("second")) {
													sortedTransactions.add(entity.getTransactions().get(j));
												} else if (m == 2 && entity
																.getTransactions()
																.get(j)
																.getType()
																.equals("last")) {
													sortedTransactions.add(entity.getTransactions().get(j));
												}
											}
											// Index m may point at a different type when types
											// repeat or are missing; the guard only keeps the log
											// from reading past the end.
											if (m < sortedTransactions.size()) { // an order may lack a first, second or last payment
												Log.v("hhhhhhhhhhhhhhhh",sortedTransactions.get(m).getType());
												Log.v("iiiiiiiiiiiiiiiiiiiiiiiiiii",sortedTransactions.get(m).getState());
											}
										}
										// Swaps in the reordered list for the raw one set a few
										// lines above.
										entity.setTransactions(sortedTransactions);
										ShopOderActivity.this.list.add(entity);
									}
									// Refreshes the rows once, after every order has been added.
									adapter.notifyDataSetChanged();
								} else {
									String message = object.getString("message");
									// The server's own message is shown, and the list stays empty.
									Toast.makeText(ShopOderActivity.this,
											message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(ShopOderActivity.this,
									getString(R.string.checkNetwork),
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}


}
