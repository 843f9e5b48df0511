/*
 * Shows one sales order, passed in as a serialized OrderShop extra, and lets the viewer act on it
 * according to the "state" extra. initView fills the screen from the order and its first cart
 * item, then branches. In "sales" mode it offers freight and delivery-time setters and a
 * confirm-delivery button; otherwise it offers a confirm-receipt button. setyunfei, setfahuoTime
 * and getshouhuo each post JSON with the stored user's id and token plus order ids to a path under
 * MainActivity.getUrl, then report the reply in a toast. onCreate must read both extras before
 * initView, which dereferences them.
 */
package com.brivano.activity.manager;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.BaseActivity;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.OrderShop;
import com.brivano.entity.SalesListEvent;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.DateUtil;
import com.brivano.until.StringUtil;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

//经销商销售订单详情
public class ShopOderDetailActivity extends BaseActivity implements OnClickListener{
	/**
	 * Shared AQuery bound to this activity; every view lookup, image load and POST in the class
	 * goes through it.
	 */
	private AQuery aQuery;
	/**
	 * Order read from the "shopoder" extra; initView and all three server calls read it but never
	 * replace it.
	 */
	private OrderShop orderShop;
	private TextView shoporder_fuzhi,shoporder_sehao;
	private TextView shoporderdetail_tousu;
	private TextView shoporderdetail_sureshouhuo;
	/**
	 * Value of the "state" extra; equal to "sales" selects seller mode for the controls and for
	 * the follow-up list type.
	 */
	private String choose_state;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoporderdetail_layout);
		setTitle(getString(R.string.ddxq));
		
		aQuery = new AQuery(this);
		// Cast of the serializable extra; the rest of the screen assumes it is present and has at
		// least one cart item.
		orderShop = (OrderShop)getIntent().getSerializableExtra("shopoder");
		choose_state = getIntent().getStringExtra("state");
		
		// Runs after both extras are read, since initView dereferences orderShop and choose_state.
		initView();
	}

	private void initView() {
		shoporderdetail_tousu = (TextView) findViewById(R.id.shoporderdetail_tousu);
		shoporderdetail_tousu.setOnClickListener(this);
		
		shoporderdetail_sureshouhuo = (TextView) findViewById(R.id.shoporderdetail_sureshouhuo);
		shoporderdetail_sureshouhuo.setOnClickListener(this);
		
		// Only the first cart entry is shown; its image value is appended to the image base URL
		// before trimming.
		String img = MainActivity.getImg(aQuery) + orderShop.getShoppingCartList().get(0).getImages();
		// Cuts the combined URL at its first '-', so "base/p1.jpg-p2.jpg" loads "base/p1.jpg";
		// without a dash the URL is used whole.
		int dashIndex = img.indexOf("-");
		String result = "";
		if (dashIndex!= -1) {
			result = img.substring(0, dashIndex);
		} else {
			result = img;
		}
		// Loads the image with memory cache off and file cache on, showing R.drawable.noimage as
		// the fallback.
		aQuery.id(R.id.shoporder_list_image).image(result,false, true,0,R.drawable.noimage);
		aQuery.id(R.id.shoporder_miaoshu).text(orderShop.getShoppingCartList().get(0).getContent() );
		aQuery.id(R.id.shoporder_huohao).text(getString(R.string.ProductID) + orderShop.getShoppingCartList().get(0).getShoppingCartId() );
		aQuery.id(R.id.shoporder_guige).text(getString(R.string.Specification) + orderShop.getShoppingCartList().get(0).getComposition() );
		aQuery.id(R.id.shoporder_sehao).text(getString(R.string.colorID) + orderShop.getShoppingCartList().get(0).getColorNumber());
		aQuery.id(R.id.shoporder_jiage).text("¥" + DateUtil.realPrice(orderShop.getShoppingCartList().get(0).getPrice()) );
		aQuery.id(R.id.shoporder_shuliang).text("x"+String.valueOf(orderShop.getShoppingCartList().get(0).getNumber()) );
		// The quantity shown is the first item's count, while the amount is the order-level total
		// price.
		aQuery.id(R.id.shoporder_all).text(getString(R.string.total)+" " + String.valueOf(orderShop.getShoppingCartList().get(0).getNumber()) +" " +getString(R.string.total1)
				+DateUtil.realPrice(orderShop.getTotlePrice()) );
		
		
		// Dials the shop phone directly with ACTION_CALL rather than opening the dialer.
		aQuery.id(R.id.shoporder_callmaijia).clicked(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String number=orderShop.getShopsPhone();
		        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		        startActivity(intent);
			}
		});
		// Opens the follow-up list for the first cart item; the extra "type" tells that screen who
		// is viewing.
		aQuery.id(R.id.chakan_gendan).clicked(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ShopOderDetailActivity.this,GendanListActivity.class);
				intent.putExtra("shoppingCarId", orderShop.getShoppingCartList().get(0).getShoppingCartId());
				// Sales mode passes type 2 and every other mode passes 0.
				if (choose_state.equals("sales")) {
					intent.putExtra("type", 2);//销售经理进入
				} else {
					intent.putExtra("type", 0);
				}
				startActivity(intent);
			}
		});
		aQuery.id(R.id.shoporder_kehu).text(getString(R.string.shop)+orderShop.getShopsPhone());
		// "unpay" shows the unpaid label, "first" or "second" the in-progress label, and any other
		// state the completed label.
		if (orderShop.getState().equals("unpay")) {
			aQuery.id(R.id.shoporder_fukuan).text(getString(R.string.Unpay));
		} else if (orderShop.getState().equals("first") || orderShop.getState().equals("second")) {
			aQuery.id(R.id.shoporder_fukuan).text(getString(R.string.jinxingzhong));
		} else {
			aQuery.id(R.id.shoporder_fukuan).text(getString(R.string.ywc));
		}
		aQuery.id(R.id.shopdetail_shoujianren).text(getString(R.string.Consignee) + orderShop.getRecipients());
		aQuery.id(R.id.shopdetail_shoujianaddress).text(getString(R.string.DeliveryAddress1) + orderShop.getAddress());
		aQuery.id(R.id.shopdetail_phone).text(orderShop.getRecipientPhone());
		aQuery.id(R.id.shoporder_yunfei).text(String.valueOf(orderShop.getFreight()));
		// Amount paid is total price plus freight, e.g. 100 + 15 formatted through
		// DateUtil.realPrice.
		aQuery.id(R.id.shoporder_shifukuan).text(DateUtil.realPrice((orderShop.getTotlePrice() + orderShop.getFreight())));
		aQuery.id(R.id.shoporder_dindanbianhao).text(orderShop.getOrderId());
		aQuery.id(R.id.shoporder_time).text(StringUtil.Realtime(orderShop.getCreateTime()));
		// Compares against the literal text "null"; in that case the delivery-time field keeps its
		// layout default.
		if(!orderShop.getDeliverTime().equals("null")){
			aQuery.id(R.id.shoporder_yujishijian).text(orderShop.getDeliverTime());
		}
		// With no transaction list the four payment rows are left as the layout defines them.
		if (orderShop.getTransactions() != null) {
			for (int i = 0; i < orderShop.getTransactions().size(); i++) {
				Log.e("支付"+i, StringUtil.Realtime(orderShop.getTransactions().get(i).getUpdateTime()));
			}
			
			// Rows are chosen by list size, from one to four; each row shows label, price and
			// update time.
			if (orderShop.getTransactions().size() == 1) {
				aQuery.id(R.id.zhifu_one).visibility(View.VISIBLE);
				String zhfs = orderShop.getTransactions().get(0).getPayWay();
				// A pay-way containing "tt" is checked first, so a value with both "tt" and "lc"
				// gets the TTLC label; any other value is shown raw.
				if (orderShop.getTransactions().get(0).getPayWay().contains("tt")) {
					zhfs  = getString(R.string.TTLC);
				}else if (orderShop.getTransactions().get(0).getPayWay().contains("lc")) {
					zhfs = getString(R.string.OfflineTransactions);
				}
				aQuery.id(R.id.zhifu_one).text("支付1: "+zhfs+ " ¥"+DateUtil.realPrice((orderShop.getTransactions().get(0).getPrice()))+ 
						" " + StringUtil.Realtime(orderShop.getTransactions().get(0).getUpdateTime()));
			}else if (orderShop.getTransactions().size() == 2) {
				String zhfs = orderShop.getTransactions().get(0).getPayWay();
				if (orderShop.getTransactions().get(0).getPayWay().contains("tt")) {
					zhfs  = getString(R.string.TTLC);
				}else if (orderShop.getTransactions().get(0).getPayWay().contains("lc")) {
					zhfs = getString(R.string.OfflineTransactions);
				}
				String zhfs1 = orderShop.getTransactions().get(1).getPayWay();
				if (orderShop.getTransactions().get(1).getPayWay().contains("tt")) {
					zhfs1  = getString(R.string.TTLC);
				}else if (orderShop.getTransactions().get(1).getPayWay().contains("lc")) {
					zhfs1 = getString(R.string.OfflineTransactions);
				}
				aQuery.id(R.id.zhifu_one).visibility(View.VISIBLE);
				aQuery.id(R.id.zhifu_one).text("支付1: "+ zhfs+" ¥"+DateUtil.realPrice((orderShop.getTransactions().get(0).getPrice()))+ 
						" " + StringUtil.Realtime(orderShop.getTransactions().get(0).getUpdateTime()));
				aQuery.id(R.id.zhifu_two).visibility(View.VISIBLE);
				aQuery.id(R.id.zhifu_two).text("支付2: "+ zhfs1+" ¥"+DateUtil.realPrice((orderShop.getTransactions().get(1).getPrice()))+ 
						" " + StringUtil.Realtime(orderShop.getTransactions().get(1).getUpdateTime()));
			}else if (orderShop.getTransactions().size() == 3) {
				
				String zhfs = orderShop.getTransactions().get(0).getPayWay();
				if (orderShop.getTransactions().get(0).getPayWay().contains("tt")) {
					zhfs  = getString(R.string.TTLC);
				}else if (orderShop.getTransactions().get(0).getPayWay().contains("lc")) {
					zhfs = getString(R.string.OfflineTransactions);
				}
				String zhfs1 = orderShop.getTransactions().get(1).getPayWay();
				if (orderShop.getTransactions().get(1).getPayWay().contains("tt")) {
					zhfs1  = getString(R.string.TTLC);
				}else if (orderShop.getTransactions().get(1).getPayWay().contains("lc")) {
					zhfs1 = getString(R.string.OfflineTransactions);
				}
				String zhfs2 = orderShop.getTransactions().get(2).getPayWay();
				if (orderShop.getTransactions().get(2).getPayWay().contains("tt")) {
					zhfs2  = getString(R.string.TTLC);
				}else if (orderShop.getTransactions().get(2).getPayWay().contains("lc")) {
					zhfs2 = getString(R.string.OfflineTransactions);
				}
				aQuery.id(R.id.zhifu_one).visibility(View.VISIBLE);
				aQuery.id(R.id.zhifu_one).text("支付1: "+ zhfs 
						+"  ¥"+DateUtil.realPrice((orderShop.getTransactions().get(0).getPrice()))+ 
						" " + StringUtil.Realtime(orderShop.getTransactions().get(0).getUpdateTime()));
				aQuery.id(R.id.zhifu_two).visibility(View.VISIBLE);
				aQuery.id(R.id.zhifu_two).text("支付2: "+ zhfs1+" ¥"+DateUtil.realPrice((orderShop.getTransactions().get(1).getPrice()))+ 
						" " + StringUtil.Realtime(orderShop.getTransactions().get(1).getUpdateTime()));
				aQuery.id(R.id.zhifu_three).visibility(View.VISIBLE);
				aQuery.id(R.id.zhifu_three).text("支付3: "+ zhfs2 
						+"  ¥"+DateUtil.realPrice((orderShop.getTransactions().get(2).getPrice()))+ 
						" " + StringUtil.Realtime(orderShop.getTransactions().get(2).getUpdateTime()));
			}else if (orderShop.getTransactions().size() == 4) {
				
				// Same label mapping as the smaller cases, applied to all four entries.
				String zhfs = orderShop.getTransactions().get(0).getPayWay();
				if (orderShop.getTransactions().get(0).getPayWay().contains("tt")) {
					zhfs  = getString(R.string.TTLC);
				}else if (orderShop.getTransactions().get(0).getPayWay().contains("lc")) {
					zhfs = getString(R.string.OfflineTransactions);
				}
				String zhfs1 = orderShop.getTransactions().get(1).getPayWay();
				if (orderShop.getTransactions().get(1).getPayWay().contains("tt")) {
					zhfs1  = getString(R.string.TTLC);
				}else if (orderShop.getTransactions().get(1).getPayWay().contains("lc")) {
					zhfs1 = getString(R.string.OfflineTransactions);
				}
				String zhfs2 = orderShop.getTransactions().get(2).getPayWay();
				if (orderShop.getTransactions().get(2).getPayWay().contains("tt")) {
					zhfs2  = getString(R.string.TTLC);
				}else if (orderShop.getTransactions().get(2).getPayWay().contains("lc")) {
					zhfs2 = getString(R.string.OfflineTransactions);
				}
				String zhfs3 = orderShop.getTransactions().get(3).getPayWay();
				if (orderShop.getTransactions().get(3).getPayWay().contains("tt")) {
					zhfs3  = getString(R.string.TTLC);
				}else if (orderShop.getTransactions().get(3).getPayWay().contains("lc")) {
					zhfs3 = getString(R.string.OfflineTransactions);
				}
				// With four transactions the rows are filled in reverse: row 1 shows entry 3 and
				// row 4 shows entry 0.
				aQuery.id(R.id.zhifu_one).visibility(View.VISIBLE);
				aQuery.id(R.id.zhifu_one).text("支付1: "+ zhfs3 
						+" ¥"+DateUtil.realPrice((orderShop.getTransactions().get(3).getPrice()))+ 
						" " + StringUtil.Realtime(orderShop.getTransactions().get(3).getUpdateTime()));
				aQuery.id(R.id.zhifu_two).visibility(View.VISIBLE);
				aQuery.id(R.id.zhifu_two).text("支付2: "+ zhfs2
						+"  ¥"+DateUtil.realPrice((orderShop.getTransactions().get(2).getPrice()))+ 
						" " + StringUtil.Realtime(orderShop.getTransactions().get(2).getUpdateTime()));
				aQuery.id(R.id.zhifu_three).visibility(View.VISIBLE);
				aQuery.id(R.id.zhifu_three).text("支付3: "+ zhfs1+ " ¥"+DateUtil.realPrice((orderShop.getTransactions().get(1).getPrice()))+ 
						" " + StringUtil.Realtime(orderShop.getTransactions().get(1).getUpdateTime()));
				aQuery.id(R.id.zhifu_four).visibility(View.VISIBLE);
				aQuery.id(R.id.zhifu_four).text("支付4: "+ zhfs 
						+"  ¥"+DateUtil.realPrice((orderShop.getTransactions().get(0).getPrice()))+ 
						" " + StringUtil.Realtime(orderShop.getTransactions().get(0).getUpdateTime()));
			}else{
				// Any other size, including an empty list, hides all four payment rows.
				aQuery.id(R.id.zhifu_one).visibility(View.GONE);
				aQuery.id(R.id.zhifu_two).visibility(View.GONE);
				aQuery.id(R.id.zhifu_three).visibility(View.GONE);
				aQuery.id(R.id.zhifu_four).visibility(View.GONE);
			}
		
		}
		// Seller mode: shows the freight and delivery-time setters and drives the button from the
		// delivered and received flags.
		if (choose_state.equals("sales")) {
			aQuery.id(R.id.set_yunfei).visibility(View.VISIBLE);
			aQuery.id(R.id.set_yunfei).clicked(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Freight is typed into a bare EditText placed inside the dialog.
					final EditText freightInput = new EditText(ShopOderDetailActivity.this);
					AlertDialog.Builder builder = new AlertDialog.Builder(ShopOderDetailActivity.this);
					builder.setTitle("请输入运费").setIcon(
					android.R.drawable.ic_dialog_info).setView(
					freightInput).setNegativeButton(
							"取消", null);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String freightText = freightInput.getText().toString();
						// 判断整数每位是否是数字
						Pattern p = Pattern.compile("[0-9]+");
						// Only a string made wholly of ASCII digits matches, so empty, negative or
						// decimal input gets the "not a number" toast.
						Matcher m = p.matcher(freightText);
						if (m.matches() == false){
							Toast.makeText(ShopOderDetailActivity.this, "输入的不是数字", Toast.LENGTH_SHORT).show();
							
						}else{
							// Sent as a whole amount; the screen shows it with ".00" after the
							// server accepts it.
							setyunfei(Integer.valueOf(freightText));
						}
					}});
					builder.show();
					}
			});
			// The delivery-time button opens the wheel picker; the chosen time is then sent by
			// setfahuoTime.
			aQuery.id(R.id.set_fahuotime).visibility(View.VISIBLE);
			aQuery.id(R.id.set_fahuotime).clicked(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					chooseDeliverTime();
				}
			});
			// Received takes priority: the button shows the delivered label in gray and has no
			// click handler.
			if (orderShop.isReceived()) {
				aQuery.id(R.id.shoporderdetail_sureshouhuo).text(getString(R.string.delivered)).textColor(Color.rgb(213, 213, 213));
				aQuery.id(R.id.shoporderdetail_sureshouhuo).background(R.drawable.button_light_gray);
			} else if(!orderShop.isDelivered()){
				// Not yet delivered: the button asks for confirmation before calling
				// order/delivered.
				aQuery.id(R.id.shoporderdetail_sureshouhuo).text(getString(R.string.ConfirmDelivery)).clicked(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						AlertDialog.Builder builder=new AlertDialog.Builder(ShopOderDetailActivity.this);
						builder.setTitle(getString(R.string.gendanPrompt));
						
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// The button switches to its delivered look and stops taking
								// clicks right after the request is sent, without waiting for the
								// reply.
								getshouhuo("order/delivered","已确定发货");
								aQuery.id(R.id.shoporderdetail_sureshouhuo).text(getString(R.string.delivered));
								aQuery.id(R.id.shoporderdetail_sureshouhuo).clickable(false);
								aQuery.id(R.id.shoporderdetail_sureshouhuo).textColor(Color.rgb(240, 156, 133));
								aQuery.id(R.id.shoporderdetail_sureshouhuo).background(R.drawable.button_light_orange);
							}
						});
						builder.setNegativeButton("取消",null);
						
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setMessage("您要确认发货吗？");
						builder.show();
					}
				});
			} else {
				// Delivered but not yet received: shows the delivered label in orange with no
				// click handler.
				aQuery.id(R.id.shoporderdetail_sureshouhuo).text(getString(R.string.delivered));
				aQuery.id(R.id.shoporderdetail_sureshouhuo).textColor(Color.rgb(240, 156, 133));
				aQuery.id(R.id.shoporderdetail_sureshouhuo).background(R.drawable.button_light_orange);
			} 
		} else {
			// Buyer mode mirrors seller mode: received shows accepted, delivered allows confirming
			// receipt, and anything else shows undelivered.
			if (orderShop.isReceived()) {
				aQuery.id(R.id.shoporderdetail_sureshouhuo).text(getString(R.string.Accepted)).textColor(Color.rgb(213, 213, 213));
				aQuery.id(R.id.shoporderdetail_sureshouhuo).background(R.drawable.button_light_gray);
			} else if(orderShop.isDelivered()){
				aQuery.id(R.id.shoporderdetail_sureshouhuo).text(getString(R.string.ConfirmReceipt)).clicked(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						AlertDialog.Builder builder=new AlertDialog.Builder(ShopOderDetailActivity.this);
						builder.setTitle("提示");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// As with delivery, the button is greyed and disabled as soon as
								// the request is sent.
								getshouhuo("order/received","已确定收货");
								aQuery.id(R.id.shoporderdetail_sureshouhuo).text(getString(R.string.Accepted)).textColor(Color.rgb(213, 213, 213));
								aQuery.id(R.id.shoporderdetail_sureshouhuo).clickable(false);
								aQuery.id(R.id.shoporderdetail_sureshouhuo).background(R.drawable.button_light_gray);
							}
						});
						builder.setNegativeButton("取消",null);
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setMessage("您要确认收货吗？");
						builder.show();
					}
				});
			} else {
				aQuery.id(R.id.shoporderdetail_sureshouhuo).text(getString(R.string.undelivered));
				aQuery.id(R.id.shoporderdetail_sureshouhuo).textColor(Color.rgb(240, 156, 133));
				aQuery.id(R.id.shoporderdetail_sureshouhuo).background(R.drawable.button_light_orange);
			}
			// The freight and time setters are hidden outside seller mode.
			aQuery.id(R.id.set_yunfei).visibility(View.GONE);
			aQuery.id(R.id.set_fahuotime).visibility(View.GONE);
		}
		// The copy button is wired last and handled in onClick together with the complaint button.
		shoporder_fuzhi = (TextView) findViewById(R.id.shoporder_fuzhi);
		shoporder_fuzhi.setOnClickListener(this);
		
		
		
	}

	@Override
	public void onClick(View view) {
		// Handles the two views that use this activity as their listener; any other id is ignored.
		switch (view.getId()) {
		case R.id.shoporderdetail_tousu:
			Intent intent_tousu = new Intent(this,TousuActivity.class);
			intent_tousu.putExtra("orderId", orderShop.getOrderId());
			startActivity(intent_tousu);
			break;
		case R.id.shoporder_fuzhi:
			 // Copies the first cart item's id to the clipboard through the legacy
			 // ClipboardManager.setText.
			 ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			    // 将文本内容放到系统剪贴板里。
			    cm.setText(orderShop.getShoppingCartList().get(0).getShoppingCartId());
			    Toast.makeText(this, getString(R.string.Copy), Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}
	/**
	 * Posts the new freight with the user, shop and order ids; on state 0 it updates the freight
	 * and paid fields and notifies sales lists.
	 */
	public void setyunfei(int freight){
		String url = MainActivity.getUrl(aQuery) + "order/freight/submit";
		JSONObject json = new JSONObject();
		try {
			// Credentials come from the user stored with key 1; a JSONException is only printed,
			// and the request is still sent.
			json.put("userId", UserDbService.getInstance(this).loadUser(1).getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1).getToken());
			json.put("shopsId", orderShop.getShopsId());
			json.put("orderId", orderShop.getOrderId());
			json.put("freight", freight);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The AQuery callback runs when the reply arrives; only HTTP 200 is parsed, and any other
		// status shows the network toast.
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				super.callback(url, json, status);
				// Inside a 200 reply, state 0 means success; any other state shows the server's
				// "message" text.
				if (status.getCode() == 200) {
					try {
						int state = json.getInt("state");
						if (state == 0) {
							// The paid amount is recomputed locally, e.g. freight 15 plus total
							// 100 gives realPrice(115).
							aQuery.id(R.id.shoporder_yunfei).text(String.valueOf(freight)+".00");
							aQuery.id(R.id.shoporder_shifukuan).text(DateUtil.realPrice((freight + orderShop.getTotlePrice())));
							Toast.makeText(ShopOderDetailActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
							// Posts a SalesListEvent so EventBus subscribers can refresh their
							// order lists.
							EventBus.getDefault().post(new SalesListEvent());
						}else{
							String message = json.getString("message");
							Toast.makeText(ShopOderDetailActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(ShopOderDetailActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Opens a date-time wheel set to now and sends the chosen time when the dialog is confirmed.
	 */
	public void chooseDeliverTime(){
		WheelMain wheelMain;
		Calendar c = Calendar.getInstance();
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker,
				null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		// The wheel view needs the screen height, set just after construction, before the picker
		// is initialised.
		wheelMain = new WheelMain(timepickerview,true);
		wheelMain.screenheight = screenInfo.getHeight();

		// Calendar.MONTH is zero-based, so January is passed as 0 to initDateTimePicker.
		int year = c.get(Calendar.YEAR); // 获取当前年份
		int month = c.get(Calendar.MONTH);// 获取当前月份
		int day = c.get(Calendar.DAY_OF_MONTH);// 获取当日期
		int hour = c.get(Calendar.HOUR_OF_DAY);// 获得小时
		int min = c.get(Calendar.MINUTE);// 获得分钟

		// Starts the wheels at the current date, hour and minute.
		wheelMain.initDateTimePicker(year, month, day,hour,min);
		new AlertDialog.Builder(this).setTitle(getString(R.string.choosetime)).setView(timepickerview)
		.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Appends ":00" as seconds to the picker's time before sending it.
			setfahuoTime(wheelMain.getTime()+":00");
		}
		}).setNegativeButton(getString(R.string.quxiao), new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}}).show();
	}
	/**
	 * Posts the delivery time for the order; on state 0 it shows that time in the estimated-time
	 * field and posts a SalesListEvent.
	 */
	public void setfahuoTime(final String time){
		String url = MainActivity.getUrl(aQuery) + "order/deliver/submit";
		JSONObject json = new JSONObject();
		try {
			json.put("userId", UserDbService.getInstance(this).loadUser(1).getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1).getToken());
			json.put("orderId", orderShop.getOrderId());
			json.put("deliverTime", time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				super.callback(url, json, status);
				// Same reply handling as setyunfei: status 200, then state 0 for success or the
				// server message otherwise.
				if (status.getCode() == 200) {
					try {
						int state = json.getInt("state");
						if (state == 0) {
							// Shows the exact string sent, seconds included, not a value returned
							// by the server.
							aQuery.id(R.id.shoporder_yujishijian).text(time);
							Toast.makeText(ShopOderDetailActivity.this, getString(R.string.success), Toast.LENGTH_SHORT).show();
							EventBus.getDefault().post(new SalesListEvent());
						}else{
							String message = json.getString("message");
							Toast.makeText(ShopOderDetailActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(ShopOderDetailActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Shared by the delivery and receipt confirmations: path picks the server action and mess is
	 * the success toast.
	 */
	public void getshouhuo(String path,final String mess){
		String url = MainActivity.getUrl(aQuery) + path;
		JSONObject json = new JSONObject();
		try {
			json.put("userId", UserDbService.getInstance(this).loadUser(1).getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1).getToken());
			json.put("shopsId", orderShop.getShopsId());
			json.put("orderId", orderShop.getOrderId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// No views change here on success; the callers have already updated the button.
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				super.callback(url, json, status);
				if (status.getCode() == 200) {
					try {
						int state = json.getInt("state");
						// Shows the caller's text, e.g. "已确定发货" for order/delivered.
						if (state == 0) {
							Toast.makeText(ShopOderDetailActivity.this, mess, Toast.LENGTH_SHORT).show();
						}else{
							String message = json.getString("message");
							Toast.makeText(ShopOderDetailActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(ShopOderDetailActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
