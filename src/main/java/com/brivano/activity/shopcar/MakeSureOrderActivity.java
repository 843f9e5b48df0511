/*
 * Shows an order-confirmation screen for the shopping-cart items handed over in the launching
 * Intent, then submits them as an order. onCreate reads the cart list and total price, and
 * initView turns each cart item into a row for the pinned-header list. initView also adds an
 * address header and an invoice/remark footer, and starts an address request that fills the header
 * with the server's first address. A SelectAddressEvent from EventBus can replace that address
 * later, and both paths write the shared addressId field. On settlement, fukuan posts the cart
 * ids, the optional invoice and remark, and addressId. On success it opens DinDanActivity with the
 * returned order ids and broadcasts a ShopCarEvent.
 */
package com.brivano.activity.shopcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.BaseActivity;
import com.brivano.activity.manager.ShopOderActivity;
import com.brivano.activity.mine.MyAddressActivity;
import com.brivano.adapter.MakeSureOrderAdaper;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.MakeSureOrderEntity;
import com.brivano.entity.MakeSureSonEntity;
import com.brivano.entity.MyAddressEntity;
import com.brivano.entity.SelectAddressEvent;
import com.brivano.entity.ShopCar;
import com.brivano.entity.ShopCarEvent;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.TimeJudgmentUtils;
import com.brivano.view.PinnedHeaderListView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确定订单页面
 */
public class MakeSureOrderActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Used both for the HTTP posts and to find header views by id in the activity's content.
	 */
	private AQuery aQuery;
	/**
	 * Filled with exactly one empty group entity in initView, so the adapter shows all items under
	 * a single group.
	 */
	private List<MakeSureOrderEntity> list = new ArrayList<MakeSureOrderEntity>();
	/**
	 * Row data for the adapter, one entry per cart item, in the same order as list_shopcar.
	 */
	private List<MakeSureSonEntity> list_son = new ArrayList<MakeSureSonEntity>();
	private PinnedHeaderListView makesureorder_listview;
	private MakeSureOrderAdaper adapter;
	private TextView totalPrice_text;
	private TextView makeorder_settlement;
	private MyAddressEntity addressEntity = new MyAddressEntity();
	private EditText invoice;
	private EditText remarkContent;
	private String totalPrice;
	/**
	 * Receives the order ids from a successful submit and is passed whole to DinDanActivity under
	 * the key "DATA".
	 */
	private List<String> list_string = new ArrayList<String>();
	/**
	 * Comes from the "list" extra; initView and fukuan both iterate it, so the launching Intent
	 * must supply it.
	 */
	private List<ShopCar> list_shopcar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.makesureoder_layout);
		// Registering here lets onEventMainThread receive address selections; onDestroy
		// unregisters it.
		EventBus.getDefault().register(this);
		aQuery = new AQuery(this);
		list_shopcar = (List<ShopCar>) this.getIntent().getSerializableExtra("list");
		totalPrice = this.getIntent().getStringExtra("totalPrice");
		setTitle(getString(R.string.quedingdindan));
		initView();
	}

	private void initView() {
		totalPrice_text = (TextView) findViewById(R.id.totalPrice_text);
		// The total is shown as passed in, not recomputed from the items; a missing extra would
		// show as "¥ null".
		totalPrice_text.setText("¥ " + totalPrice);
		makeorder_settlement = (TextView) findViewById(R.id.makeorder_settlement);
		makeorder_settlement.setOnClickListener(this);// 结算
		makesureorder_listview = (PinnedHeaderListView) findViewById(R.id.makesureorder_listview);
		// The loop runs once (i = 0 only), giving list its single group.
		for (int i = 0; i < 1; i++) {
			MakeSureOrderEntity entity = new MakeSureOrderEntity();
			list.add(entity);
		}
		// Copies each cart item's fields into a MakeSureSonEntity; the cart id is also copied,
		// though fukuan reads the ids from list_shopcar directly.
		for (int i = 0; i < list_shopcar.size(); i++) {
			MakeSureSonEntity entity = new MakeSureSonEntity();
			entity.setAddDate(list_shopcar.get(i).getAddDate());
			entity.setColorNumber(list_shopcar.get(i).getColorNumber());
			entity.setContent(list_shopcar.get(i).getContent());
			entity.setImages(list_shopcar.get(i).getImages());
			entity.setNumber(list_shopcar.get(i).getNumber());
			entity.setPrice(list_shopcar.get(i).getPrice());
			entity.setComposition(list_shopcar.get(i).getComposition());
			entity.setSecondPayProportion(list_shopcar.get(i).getSecondPayProportion());
			entity.setShoppingCartId(list_shopcar.get(i).getShoppingCartId());
			list_son.add(entity);
		}

		LayoutInflater inflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout headview = (LinearLayout) inflator.inflate(R.layout.myaddress_list_item, null);
		LinearLayout footview = (LinearLayout) inflator.inflate(R.layout.makesure_footview, null);
		invoice = (EditText) footview.findViewById(R.id.invoice);
		remarkContent = (EditText) footview.findViewById(R.id.remarkContent);
		// The request is asynchronous, so its callback runs after the header below has been added
		// and the adapter set.
		getMyaddressList();
		makesureorder_listview.addHeaderView(headview);
		makesureorder_listview.addFooterView(footview);
		adapter = new MakeSureOrderAdaper(this, list, list_son);
		makesureorder_listview.setAdapter(adapter);

		// Opens the address list with pageType "1"; a chosen address comes back through
		// onEventMainThread.
		headview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MakeSureOrderActivity.this, MyAddressActivity.class);
				intent.putExtra("pageType", "1");
				startActivity(intent);
				overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			}
		});
	}

	/**
	 * Stays empty until the first-address callback or a SelectAddressEvent sets it, and fukuan
	 * sends whatever value it holds at submit time.
	 */
	String addressId = "";

	private void getMyaddressList() {
		String url = MainActivity.getUrl(aQuery) + "address/list";
		JSONObject json = new JSONObject();
		try {
			// Both credentials come from the locally stored user with key 1, loaded once per
			// field.
			json.put("userId", UserDbService.getInstance(this).loadUser(1L).getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1L).getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				int code = status.getCode();
				try {
					// Any non-200 status or non-zero state leaves the header unfilled, and nothing
					// is shown to the user.
					if (code == 200) {
						int state = object.getInt("state");
						if (state == 0) {
							JSONArray jsonArray = object.getJSONObject("data").getJSONArray("addresses");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject item = jsonArray.getJSONObject(i);
								boolean ifdefultAddress = item.getBoolean("defultAddress");
								if (ifdefultAddress) {
									aQuery.id(R.id.defultAddress_text).visibility(View.VISIBLE);
								} else {
									aQuery.id(R.id.defultAddress_text).visibility(View.GONE);
								}
								// The return in case 0 ends the callback after the first address,
								// so only index 0 is ever shown. For example, with three addresses
								// the header shows the first one, and its defultAddress flag alone
								// sets the badge. The notify call after the loop runs only when
								// the array is empty.
								switch (i) {
								case 0:
									aQuery.id(R.id.myaddress_list_name).text(getString(R.string.shouhuoren) + item.getString("recipients"));
									aQuery.id(R.id.myaddress_list_phone).text(getString(R.string.phone) + ":" + item.getString("recipientPhone"));
									aQuery.id(R.id.myaddress_list_address).text(getString(R.string.detailaddress) + ":" + item.getString("address"));
									addressId = item.getString("addressId");
									return;
								}
							}
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Runs on the main thread through EventBus's naming convention. It overwrites whatever the
	 * first-address callback wrote, including addressId.
	 */
	public void onEventMainThread(SelectAddressEvent event) {
		addressEntity = event.getEntity();
		if (event.getEntity().isDefultAddress()) {
			aQuery.id(R.id.defultAddress_text).visibility(View.VISIBLE);
		} else {
			aQuery.id(R.id.defultAddress_text).visibility(View.GONE);
		}
		aQuery.id(R.id.myaddress_list_name).text(getString(R.string.shouhuoren) + event.getEntity().getRecipients());
		aQuery.id(R.id.myaddress_list_phone).text(getString(R.string.phone) + ":" + event.getEntity().getRecipientPhone());
		aQuery.id(R.id.myaddress_list_address).text(getString(R.string.detailaddress) + ":" + event.getEntity().getAddress());
		addressId = event.getEntity().getAddressId();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.makeorder_settlement:
			// Drops rapid repeat taps so one press does not submit the same cart twice.
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				fukuan();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交订单付款
	 */
	public void fukuan() {
		String fapiao = invoice.getEditableText().toString().trim();
		String remark = remarkContent.getEditableText().toString().trim();
		String url = MainActivity.getUrl(aQuery) + "order/submit";
		JSONObject json = new JSONObject();

		try {
			// The same stored credentials as the address request, plus one cart id per selected
			// item in list order.
			json.put("userId", UserDbService.getInstance(this).loadUser(1L).getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1L).getToken());
			JSONArray jsonarray = new JSONArray();
			for (int i = 0; i < list_shopcar.size(); i++) {
				jsonarray.put(i, list_shopcar.get(i).getShoppingCartId());
			}
			json.put("shoppingCartIdList", jsonarray);
			// Invoice and remark are added only when non-blank after trimming, so empty fields are
			// left out of the request.
			if (!fapiao.equals("")) {
				json.put("invoice", fapiao);
			}
			if (!remark.equals("")) {
				json.put("remarkContent", remark);
			}
			json.put("addressId", addressId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				if (status.getCode() == 200) {
					try {
						int state = object.getInt("state");
						if (state == 0) {
							// Each returned id is added to list_string, which is handed to
							// DinDanActivity as a Serializable.
							JSONArray jsonArray = object.getJSONObject("data").getJSONArray("orderIds");
							for (int i = 0; i < jsonArray.length(); i++) {
								list_string.add(jsonArray.getString(i));
							}
							Intent intent = new Intent(MakeSureOrderActivity.this, DinDanActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("DATA", (Serializable) list_string);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
							// Posted after finish so listeners, such as the cart screen, can
							// refresh once the order exists.
							EventBus.getDefault().post(new ShopCarEvent());
						} else {
							// A non-zero state shows the server's own message and keeps the user
							// on this screen.
							String message = object.getString("message");
							Toast.makeText(MakeSureOrderActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Any HTTP status other than 200 is reported with the generic network-check
					// message.
					Toast.makeText(MakeSureOrderActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
				}
			}

		});

	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
