/*
 * Shows the orders whose ids arrive in the "DATA" string-list extra. onCreate reads the ids,
 * initView binds an adapter over the shared list, and getList posts the ids with the user's
 * credentials to the order list endpoint. Each entry in the reply's orderList becomes an OrderShop
 * with nested cart items and transactions. Entries are appended to list, and the adapter is then
 * notified so the ListView redraws.
 */
package com.brivano.activity.shopcar;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.BaseActivity;
import com.brivano.adapter.ShopOrderListAdapter;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.OrderShop;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单
 *
 */
public class DinDanActivity extends BaseActivity {
	private ShopOrderListAdapter adapter;
	private ListView ordershop_listview;
	/**
	 * The adapter holds this same list object, so results must be added to it rather than assigned
	 * as a new list.
	 */
	private List<OrderShop> list = new ArrayList<OrderShop>();
	private AQuery aQuery; 
	/**
	 * Order ids to fetch. The empty initial list is replaced by the intent extra in onCreate.
	 */
	private List<String> data = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dindan_layout);
		aQuery = new AQuery(this);
		// data must be set before initView, because initView calls getList, which iterates it.
		data = getIntent().getStringArrayListExtra("DATA");
		setTitle(getString(R.string.shenchengdindan));
		initView();
	}

	private void initView() {
		ordershop_listview = (ListView) findViewById(R.id.ordershop_listview);
		// The adapter starts over an empty list, and rows appear only after the reply is parsed.
		adapter = new ShopOrderListAdapter(this, list);
		ordershop_listview.setAdapter(adapter);
		getList();
	}

	public void getList() {
		String url = MainActivity.getUrl(aQuery) + "order/list/show";
		JSONObject json = new JSONObject();
		try {
			// Credentials come from the locally stored user record with key 1.
			json.put("userId",UserDbService.getInstance(this).loadUser(1l).getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1l).getToken());
			JSONArray orderIdArray = new JSONArray();
			// Ids are copied in order. For example, extras ["a","b"] give orderIdList ["a","b"] at
			// indexes 0 and 1.
			for(int i =0;i<data.size();i++){
				orderIdArray.put(i, data.get(i));
			}
			json.put("orderIdList", orderIdArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class,new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject object,AjaxStatus status) {
				// A non-200 HTTP status shows the network toast. A non-zero state shows the
				// server's message.
				if (status.getCode() == 200) {
					try {
						int state = object.getInt("state");
						if (state == 0) {
							Toast.makeText(DinDanActivity.this,getString(R.string.success), Toast.LENGTH_SHORT).show();
							// Each getX call throws JSONException on a missing key or wrong type.
							// That ends parsing, and orders added before it stay in list without a
							// notify.
							JSONArray jsonArray = object.getJSONObject("data").getJSONArray("orderList");
						
							for (int i = 0; i < jsonArray.length(); i++) {
								OrderShop entity = new OrderShop();
								JSONObject item = jsonArray.getJSONObject(i);
								// Address, addressId, defultAddress, recipientPhone and recipients
								// are read from the nested "address" object.
								entity.setAddress(item.getJSONObject("address").getString("address"));
								entity.setAddressId(item.getJSONObject("address").getString("addressId"));
								entity.setAppeal(item.getString("appeal"));
								entity.setCreateTime(item.getString("createTime"));
								entity.setDefultAddress(item.getJSONObject("address").getBoolean("defultAddress"));
								entity.setDelivered(item.getBoolean("delivered"));
								entity.setDeliverTime(item.getString("deliverTime"));
								entity.setDoneDate(item.getString("doneDate"));
								entity.setFirstPay(item.getDouble("firstPay"));
								entity.setFirstPayDate(item.getString("firstPayDate"));
								// Freight is read as an int, while firstPay, secondPay and
								// totlePrice are read as doubles.
								entity.setFreight(item.getInt("freight"));
								entity.setInvoice(item.getString("invoice"));
								entity.setOrderId(item.getString("orderId"));
								entity.setReceived(item.getBoolean("received"));
								entity.setRecipientPhone(item.getJSONObject("address").getString("recipientPhone"));
								entity.setRecipients(item.getJSONObject("address").getString("recipients"));
								entity.setRemarkContent(item.getString("remarkContent"));
								entity.setSecondPay(item.getDouble("secondPay"));
								entity.setSecondPayDate(item.getString("secondPayDate"));
								entity.setShopsId(item.getString("shopsId"));
								entity.setShopsPhone(item.getString("shopsPhone"));
								entity.setState(item.getString("state"));
								entity.setTotlePrice(item.getDouble("totlePrice"));
								entity.setUserId(item.getString("userId"));
								entity.setUserPhone(item.getString("userPhone"));
								// Each shoppingCartList entry becomes a ShoppingCartList, and the
								// collected list is attached to the order.
								JSONArray cartArray = item.getJSONArray("shoppingCartList");
								List<OrderShop.ShoppingCartList> shoppingCartLists = new ArrayList<OrderShop.ShoppingCartList>();
								for (int i2 = 0; i2 < cartArray.length(); i2++) {
									OrderShop.ShoppingCartList entity2 = new OrderShop.ShoppingCartList();
									JSONObject item2 = cartArray.getJSONObject(i2);
									entity2.setAddDate(item2.getString("addDate"));
									entity2.setColorNumber(item2.getString("colorNumber"));
									entity2.setContent(item2.getString("content"));
									entity2.setImages(item2.getString("images"));
									entity2.setNumber(item2.getInt("number"));
									entity2.setPrice(item2.getDouble("price"));
									entity2.setScDescription(item2.getString("scDescription"));
									entity2.setComposition(item2.getString("composition"));
									entity2.setSecondPayProportion(item2.getInt("secondPayProportion"));
									entity2.setShoppingCartId(item2.getString("shoppingCartId"));
									shoppingCartLists.add(entity2);
								}
								entity.setShoppingCartList(shoppingCartLists);
								// Each transactions entry becomes a Transactions object, built the
								// same way as the cart items.
								JSONArray transactionArray = item.getJSONArray("transactions");
								List<OrderShop.Transactions> transactions = new ArrayList<OrderShop.Transactions>();
								for (int i3 = 0; i3 < transactionArray.length(); i3++) {
									OrderShop.Transactions entity3 = new OrderShop.Transactions();
									JSONObject item3 = transactionArray.getJSONObject(i3);
									entity3.setDescription(item3.getString("description"));
									entity3.setPrice(item3.getDouble("price"));
									entity3.setSerialNumber(item3.getString("serialNumber"));
									entity3.setPayWay(item3.getString("payWay"));
									entity3.setState(item3.getString("state"));
									// The id is read from the response key "tarnsactionId".
									entity3.setTransactionId(item3.getString("tarnsactionId"));
									entity3.setType(item3.getString("type"));
									entity3.setUpdateTime(item3.getString("updateTime"));
									transactions.add(entity3);
								}
								entity.setTransactions(transactions);
								// Appended to the existing entries, so calling getList again would
								// add the same orders a second time.
								list.add(entity);
							}
							// A single notify after all orders are parsed refreshes the ListView
							// once.
							adapter.notifyDataSetChanged();
						} else {
							String message = object.getString("message");
							Toast.makeText(DinDanActivity.this, message,Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(DinDanActivity.this,getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
