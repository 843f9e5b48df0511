/*
 * Shows the signed-in user's server-side shopping cart and lets the user select items, see the
 * selected count and total price, delete items and pass the selected items to
 * MakeSureOrderActivity. getcarList appends parsed ShopCar entries to list, which ShopCarAdapter
 * displays. After a delete, and on a ShopCarEvent, list is cleared, refetched and the totals
 * reset. The select-all handler and setData both recompute count and totalPrice from the items'
 * select flags. EventBus registration in onCreate is paired with unregistering in onDestroy.
 */
package com.brivano.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.shopcar.MakeSureOrderActivity;
import com.brivano.adapter.ShopCarAdapter;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.ShopCar;
import com.brivano.entity.ShopCarEvent;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.CustomProgressDialog;
import com.brivano.until.DateUtil;
import com.brivano.until.TimeJudgmentUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingListActivity extends SherlockActivity implements
		View.OnClickListener {

	private AQuery aQuery;

	private ListView shopcar_listview;
	private ShopCarAdapter adapter;
	private LinearLayout shopcar_selectall;
	private TextView shoplist_settlement;
	/**
	 * getcarList appends to this list, so every refetch clears it first to avoid duplicate rows.
	 */
	private List<ShopCar> list = new ArrayList<ShopCar>();
	private ImageView selectAll_iv;
	/**
	 * Tracks the select-all toggle and is also the initial select flag given to each newly fetched
	 * item.
	 */
	private boolean isSelectAll = false;
	/**
	 * The sum of the selected items' count fields. Every fetched item gets count "1", so this
	 * equals the number of selected items.
	 */
	private int count = 0;
	private TextView totalPrice_tv;

	/**
	 * The sum of number times price over selected items: items of 2 x 10.5 and 1 x 3 give 24.0,
	 * formatted by DateUtil.realPrice for display.
	 */
	private double totalPrice = 0;

	/**
	 * Created in onCreate; getcarList shows it and its callback dismisses it after the status
	 * branches.
	 */
	public static CustomProgressDialog progressDialog = null;
	private ActionBar actionBar;
	/**
	 * Holds R.string.language. When it equals "chinese" the Chinese empty-cart image is used,
	 * otherwise the English one.
	 */
	private String lan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoplist_layout);
		setTitle(getString(R.string.main_title4));
		lan = getString(R.string.language);
		// The check avoids registering twice; registration lets EventBus deliver ShopCarEvent to
		// onEventMainThread.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		aQuery = new AQuery(this);
		// Must exist before initView, which may call getcarList and show it.
		progressDialog = CustomProgressDialog.createDialog(aQuery.getContext());
		initView();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home button behaves like the back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	private void initView() {
		totalPrice_tv = (TextView) findViewById(R.id.totalPrice_tv);
		shopcar_listview = (ListView) findViewById(R.id.shopcar_listview);
		shopcar_listview
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View view, final int position, long arg3) {
						// A long press opens a confirmation dialog, and position is captured for
						// the confirm handler.
						final Dialog tishi_dialog = new Dialog(
								ShoppingListActivity.this, R.style.add_dialog);
						tishi_dialog.setContentView(R.layout.my_tishi_dialog);
						TextView tishi_title = (TextView) tishi_dialog
								.findViewById(R.id.my_tishi_dialog_title);
						tishi_title
								.setText(getString(R.string.deleteall));
						TextView tishi_queding = (TextView) tishi_dialog
								.findViewById(R.id.my_tishi_dialog_queding);
						tishi_queding
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										// Only sends the delete request; list is left untouched
										// here and is refreshed in the request's success callback.
										delete(list.get(position)
												.getShoppingCartId());
										tishi_dialog.dismiss();
									}
								});
						TextView tishi_quxiao = (TextView) tishi_dialog
								.findViewById(R.id.my_tishi_dialog_quxiao);
						tishi_quxiao
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										tishi_dialog.dismiss();
									}
								});
						tishi_dialog.show();

						return false;
					}
				});
		adapter = new ShopCarAdapter(ShoppingListActivity.this, list);

		shopcar_listview.setAdapter(adapter);
		selectAll_iv = (ImageView) findViewById(R.id.selectAll_iv);
		shopcar_selectall = (LinearLayout) findViewById(R.id.shopcar_selectall);
		shopcar_selectall.setOnClickListener(this);
		shoplist_settlement = (TextView) findViewById(R.id.shoplist_settlement);
		shoplist_settlement.setOnClickListener(this);
		// Fetches the cart only when a user is stored. Otherwise it shows the empty-cart image
		// chosen by language.
		if (UserDbService.getInstance(this).loadAllUser().size() > 0) {
			getcarList();
		}else{
		Log.e("lan", lan);
			if (lan.equals("chinese")) {
				aQuery.id(R.id.tishi).image(R.drawable.no_shopping)
						.visibility(View.VISIBLE);
			} else {
				aQuery.id(R.id.tishi).image(R.drawable.no_shopping_english)
				.visibility(View.VISIBLE);
			}
		}

	}

	// 获取购物车列表
	public void getcarList() {
		// The dialog is dismissed at the end of the callback, after both the success and error
		// branches.
		progressDialog.show();
		String url = MainActivity.getUrl(aQuery) + "cart/list";
		JSONObject json = new JSONObject();
		try {
			json.put("userId",
					UserDbService.getInstance(this).loadUser(1L).getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1L)
					.getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				super.callback(url, object, status);
				Log.v("fff", object + "");
				if (status.getCode() == 200) {
					try {
						int state = object.getInt("state");
						if (state == 0) {
							JSONArray jsonArray = object.getJSONObject("data")
									.getJSONArray("shoppingCarts");
							// An empty cart shows the empty-cart image, a non-empty one hides it,
							// and lan picks which image resource is set.
							if (jsonArray.length() == 0) {
								if (lan.equals("chinese")) {
									aQuery.id(R.id.tishi)
											.image(R.drawable.no_shopping)
											.visibility(View.VISIBLE);
								} else {
									aQuery.id(R.id.tishi)
											.image(R.drawable.no_shopping_english)
											.visibility(View.VISIBLE);
								}
							} else {
								if (lan.equals("chinese")) {
									aQuery.id(R.id.tishi)
											.image(R.drawable.no_shopping)
											.visibility(View.INVISIBLE);
								}else{
									aQuery.id(R.id.tishi)
									.image(R.drawable.no_shopping_english)
									.visibility(View.INVISIBLE);
								}
								
							}

							for (int i = 0; i < jsonArray.length(); i++) {
								ShopCar entity = new ShopCar();
								JSONObject item = jsonArray.getJSONObject(i);
								entity.setAddDate(item.getString("addDate"));
								entity.setColorNumber(item
										.getString("colorNumber"));
								entity.setContent(item.getString("content"));
								entity.setImages(item.getString("images"));
								entity.setNumber(item.getInt("number"));
								entity.setPrice(item.getDouble("price"));
								entity.setScDescription(item
										.getString("scDescription"));
								entity.setComposition(item
										.getString("composition"));
								entity.setSecondPayProportion(item
										.getInt("secondPayProportion"));
								// New items take the current toggle state, so a refetch while
								// select-all is on arrives already selected.
								entity.setSelect(isSelectAll);
								// The count string is parsed with Integer.parseInt when totals are
								// computed, so it must stay numeric.
								entity.setCount("1");
								entity.setShoppingCartId(item
										.getString("shoppingCartId"));
								list.add(entity);
							}
							adapter.notifyDataSetChanged();
							setData();
						} else {
							String message = object.getString("message");
							Toast.makeText(ShoppingListActivity.this, message,
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(ShoppingListActivity.this,
							getString(R.string.checkNetwork),
							Toast.LENGTH_SHORT).show();
				}

				progressDialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.shopcar_selectall:
			// The toggle flips isSelectAll, applies it to every item and recomputes the totals
			// from zero. Three selected items give count 3 and their summed price; turning it off
			// leaves count 0 and shows a zero price.
			count = 0;
			totalPrice = 0;
			isSelectAll = !isSelectAll;

			for (int i = 0; i < list.size(); i++) {
				list.get(i).setSelect(isSelectAll);
				if (isSelectAll) {
					count += Integer.parseInt(list.get(i).getCount());
					totalPrice += list.get(i).getNumber()
							* list.get(i).getPrice();
				} else {
					count = 0;
				}
			}
			if (isSelectAll) {
				selectAll_iv.setImageDrawable(getResources().getDrawable(
						R.drawable.select_all));
				totalPrice_tv.setText("¥" + DateUtil.realPrice(totalPrice));
			} else {
				selectAll_iv.setImageDrawable(getResources().getDrawable(
						R.drawable.select_none));
				totalPrice_tv.setText("¥0.00");

			}
			// Hands the updated list back to the adapter so it redraws the selection marks.
			adapter.setList(list);
			shoplist_settlement
					.setText(getString(R.string.Billing) + "（" + count + "）");

			break;
		case R.id.shoplist_settlement:
			// The tap is skipped when TimeJudgmentUtils.isFastDoubleClick returns true.
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				List<ShopCar> transmitList = new ArrayList<ShopCar>();

				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).isSelect()) {
						transmitList.add(list.get(i));
					}
				}

				// If nothing is selected, a toast is shown and no screen opens.
				if (transmitList.size() == 0) {
					Toast.makeText(ShoppingListActivity.this,
							getString(R.string.SelectGoods), Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = new Intent(ShoppingListActivity.this,
							MakeSureOrderActivity.class);
					// The ArrayList cast to Serializable holds, but each ShopCar must also be
					// serializable for the extra to be written. The total is passed as the string
					// from DateUtil.realPrice.
					intent.putExtra("list", (Serializable) transmitList);
					intent.putExtra("totalPrice",
							DateUtil.realPrice(totalPrice));
					startActivity(intent);
				}
			}
			break;
		}
	}

	/**
	 * Posts the user id, token and cart id. On state 0 the cart is reloaded and the count, total
	 * and labels are reset.
	 */
	public void delete(String shoppingCartId) {
		String url = MainActivity.getUrl(aQuery) + "cart/delete";
		JSONObject json = new JSONObject();
		try {
			json.put("userId",
					UserDbService.getInstance(this).loadUser(1L).getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1L)
					.getToken());

			json.put("shoppingCartId", shoppingCartId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				super.callback(url, object, status);
				if (status.getCode() == 200) {
					try {
						int state = object.getInt("state");
						if (state == 0) {
							// Cleared before getcarList because that method appends the fetched
							// entries.
							list.clear();
							adapter.notifyDataSetChanged();
							getcarList();
							Toast.makeText(ShoppingListActivity.this,
									getString(R.string.deletesuccess),
									Toast.LENGTH_SHORT).show();
							count = 0;
							totalPrice = 0;
							shoplist_settlement
									.setText(getString(R.string.Billing));
							totalPrice_tv.setText("¥ 0.00");
						} else {
							String message = object.getString("message");
							Toast.makeText(ShoppingListActivity.this, message,
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(ShoppingListActivity.this,
							getString(R.string.checkNetwork),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Recomputes the totals from each item's select flag. isSelectAll ends true only when the list
	 * is non-empty and every item is selected. For two items where only the one with number 2 and
	 * price 5 is selected, count is 1, total is 10, and the select-none icon is shown.
	 */
	public void setData() {
		count = 0;
		totalPrice = 0;
		// all selected unless an unselected item is found below
		isSelectAll = list.size() > 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isSelect()) {
				count += Integer.parseInt(list.get(i).getCount());
				totalPrice += list.get(i).getNumber() * list.get(i).getPrice();
			} else {
				isSelectAll = false;
			}
		}
		totalPrice_tv.setText("¥" + DateUtil.realPrice(totalPrice));
		if (isSelectAll) {
			selectAll_iv.setImageDrawable(getResources().getDrawable(
					R.drawable.select_all));
		} else {
			selectAll_iv.setImageDrawable(getResources().getDrawable(
					R.drawable.select_none));
		}

		shoplist_settlement.setText(getString(R.string.Billing) + "（" + count
				+ "）");
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so the bus no longer delivers events to a
		// destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus calls this on the main thread when a ShopCarEvent is posted. It reloads the cart
	 * and resets the totals the same way a successful delete does.
	 */
	public void onEventMainThread(final ShopCarEvent event) {
		list.clear();
		adapter.notifyDataSetChanged();
		getcarList();
		count = 0;
		totalPrice = 0;
		shoplist_settlement.setText(getString(R.string.Billing));
		totalPrice_tv.setText("¥ 0.00");
	}

}
