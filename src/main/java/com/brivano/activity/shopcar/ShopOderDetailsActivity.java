/*
 * Loads one order from the server by the orderId extra and fills the detail screen, then offers
 * actions on that order. onCreate wires the click handlers in initView and then calls getshowId,
 * whose callback fills the views and stores phone, shoppingCarId and totalprice for the call,
 * follow-up, copy and freight handlers. Every request posts a JSON body carrying userId and token
 * from the local user record 1. A reply counts as success only on HTTP 200 with state 0; otherwise
 * the server message or a network toast is shown. Freight and ship-time dialogs post their own
 * requests and update the shown values on success.
 */
package com.brivano.activity.shopcar;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.brivano.activity.manager.GendanListActivity;
import com.brivano.activity.manager.TousuActivity;
import com.brivano.dbservice.UserDbService;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.DateUtil;
import com.brivano.until.StringUtil;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one order's details, loaded by orderId from the launching intent, and lets the user call
 * the shop, view follow-ups, file a complaint, copy the cart id, and set freight or ship time.
 */
public class ShopOderDetailsActivity extends BaseActivity implements OnClickListener{

	/**
	 * Taken from the launching intent and sent in every request. It is also passed on to
	 * TousuActivity.
	 */
	private String orderId;
	/**
	 * Stays "" until getshowId succeeds, so the call button dials "tel:" with no number before
	 * then.
	 */
	private String phone="";
	/**
	 * Holds the first cart item's shoppingCartId once the order loads; "" before that. It is
	 * copied to the clipboard and passed to GendanListActivity.
	 */
	private String shoppingCarId="";
	private AQuery aQuery;
	private TextView shoporderdetail_tousu;	
	/**
	 * Filled from the order's totlePrice by getshowId; setyunfei adds the new freight to it. It is
	 * 0 until the order loads.
	 */
	private int totalprice=0;
	private TextView shoporderdetail_sureshouhuo;
	private TextView shoporder_fuzhi;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoporderdetail_layout);
		setTitle(getString(R.string.ddxq));
		// Must exist before initView, which wires every button through it.
		aQuery=new AQuery(this);
		// getStringExtra gives null when the extra is missing, and org.json's put with a null
		// value removes the key, so requests would then carry no orderId.
		orderId=getIntent().getStringExtra("orderId");
		initView();
		// Runs asynchronously, so the fields read by click handlers keep their defaults until its
		// callback succeeds.
		getshowId();
	}
	private void initView(){
		this.shoporderdetail_tousu=(TextView) findViewById(R.id.shoporderdetail_tousu);
		this.shoporderdetail_tousu.setOnClickListener(this);
		this.shoporderdetail_sureshouhuo=(TextView) findViewById(R.id.shoporderdetail_sureshouhuo);
		this.shoporderdetail_sureshouhuo.setOnClickListener(this);
		aQuery.id(R.id.shoporder_callmaijia).clicked(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// ACTION_CALL places the call directly rather than opening the dialer, which
				// requires the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));    
	        	startActivity(intent);
	        };
		});
		aQuery.id(R.id.chakan_gendan).clicked(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(ShopOderDetailsActivity.this,GendanListActivity.class);
				// Passes the first cart item's id and type 1 to the follow-up list.
				intent.putExtra("shoppingCarId", shoppingCarId);
				intent.putExtra("type", 1);
				startActivity(intent);
			};
		});
		// Hidden at start; nothing in this class shows it again, so its handler runs only if the
		// view is made visible.
		aQuery.id(R.id.set_yunfei).visibility(View.GONE);
		aQuery.id(R.id.set_yunfei).clicked(new OnClickListener() {
			@Override
			public void onClick(View view) {
				   final EditText freightInput = new EditText(ShopOderDetailsActivity.this);
				   AlertDialog.Builder builder = new AlertDialog.Builder(ShopOderDetailsActivity.this);
				   builder.setTitle("请输入运费").setIcon(android.R.drawable.ic_dialog_info).setView(freightInput).setNegativeButton("取消", null);
				   builder.setPositiveButton("确定",	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						   String freightText=freightInput.getText().toString();	 
					   	   // matches() needs the whole text to be digits: "15" passes, while "",
					   	   // "1.5" and "-3" fail and only show the toast.
					   	   Pattern p=Pattern.compile("[0-9]+"); 
						   Matcher m=p.matcher(freightText);
					       if(!m.matches()) {
					    	   Toast.makeText(ShopOderDetailsActivity.this, "输入的不是数字", Toast.LENGTH_SHORT).show();  
					       } else {
					    	   setyunfei(Integer.valueOf(freightText));
					       }
						}
					});
					   builder.show();
			}
		});
		
		// Hidden at start like set_yunfei; nothing in this class shows it again.
		aQuery.id(R.id.set_fahuotime).visibility(View.GONE);
		aQuery.id(R.id.set_fahuotime).clicked(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				chooseDeliverTime();
			}
		});
		
		// This view was given this class as its listener above, but onClick has no case for its
		// id, so a click falls through to default.
		aQuery.id(R.id.shoporderdetail_sureshouhuo).visibility(View.GONE);
		
		this.shoporder_fuzhi=(TextView) findViewById(R.id.shoporder_fuzhi);
		this.shoporder_fuzhi.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
       // Only the complaint and copy buttons are handled here; the other buttons use anonymous
       // listeners set in initView.
       switch (view.getId()) {
	    case R.id.shoporderdetail_tousu:
	    Intent intent=new Intent(ShopOderDetailsActivity.this,TousuActivity.class);
	    intent.putExtra("orderId", orderId);
	    startActivity(intent);
		break;
	    case R.id.shoporder_fuzhi: 
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
		// Copies shoppingCarId, which is "" if the order has not loaded yet.
		cm.setText(shoppingCarId);
		Toast.makeText(ShopOderDetailsActivity.this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
		break;
	    default:
		break;
		}
     }
	
	/*设置运费*/
	public void setyunfei(final int freight) {
		// Unlike the delivery-time request, this body also includes the user's shopsId.
		String url=MainActivity.getUrl(aQuery)+"order/freight/submit";
		JSONObject json=new JSONObject();
		try {
			json.put("userId", UserDbService.getInstance(this).loadUser(1L).getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1L).getToken());
			json.put("shopsId", UserDbService.getInstance(this).loadUser(1L).getShopId());
			json.put("orderId", orderId);
			json.put("freight",freight);
		} catch (JSONException e3) {
			e3.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>(){
			public void callback(String url, JSONObject object,AjaxStatus status) {
				super.callback(url, object, status);
				// Any non-200 status shows the network toast. A 200 reply lacking state or message
				// throws, and the exception is only printed.
				if (status.getCode()==200) {
					try {
						int state=object.getInt("state");
						if (state==0) {
							   aQuery.id(R.id.shoporder_yunfei).text(String.valueOf(freight));
							   // The paid amount is recomputed from the stored total, e.g. freight
							   // 10 with totalprice 200 shows "210".
							   aQuery.id(R.id.shoporder_shifukuan).text(String.valueOf(freight+totalprice));
							   Toast.makeText(ShopOderDetailsActivity.this,"设置成功", Toast.LENGTH_SHORT).show();
						} else {
							String message=object.getString("message");
							Toast.makeText(ShopOderDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(ShopOderDetailsActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
			
	}
		
	
	/**选择发货时间*/
	public void chooseDeliverTime() {
		Calendar calendar = Calendar.getInstance();
		View timepickerview=LayoutInflater.from(this).inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);   
        final WheelMain wheelMain = new WheelMain(timepickerview,true);
        wheelMain.screenheight = screenInfo.getHeight();
        // Calendar.MONTH is zero-based, and it is passed unchanged, so the picker starts at the
        // current date and time.
        int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour=calendar.get(Calendar.HOUR_OF_DAY);
		int min=calendar.get(Calendar.MINUTE);
		wheelMain.initDateTimePicker(year,month,day,hour,min);
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.choosetime))
		.setView(timepickerview)
		.setPositiveButton(getString(R.string.sure),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Appends ":00" to whatever WheelMain.getTime returns. That combined string is
				// both sent as deliverTime and shown on success.
				setfahuoTime(wheelMain.getTime()+":00");
			}
		})
		.setNegativeButton(getString(R.string.quxiao),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}
	
	/**
	 * Posts the chosen time to order/deliver/submit with userId, token and orderId.
	 */
	public void setfahuoTime(final String time) {
		String url=MainActivity.getUrl(aQuery)+"order/deliver/submit";
		JSONObject json=new JSONObject();
		try {
			json.put("userId", UserDbService.getInstance(this).loadUser(1L).getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1L).getToken());
			json.put("orderId", orderId);
			json.put("deliverTime",time);
		} catch (JSONException e3) {
			e3.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>(){
			public void callback(String url, JSONObject object,AjaxStatus status) {
				super.callback(url, object, status);
				if (status.getCode()==200) {
					try {
						int state=object.getInt("state");
						if (state==0) {
							// Replaces the empty text that getshowId puts in this field.
							aQuery.id(R.id.shoporder_yujishijian).text(time);
							Toast.makeText(ShopOderDetailsActivity.this,getString(R.string.success), Toast.LENGTH_SHORT).show();
						} else {
							String message=object.getString("message");
							Toast.makeText(ShopOderDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(ShopOderDetailsActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
			
	}
	/*确认收货*/
    public void getshouhuo(String urls) {
    	// The path after the base URL comes from the caller. On success only a toast is shown and
    	// no view changes.
    	String url=MainActivity.getUrl(aQuery)+urls;
		JSONObject json=new JSONObject();
		try {
			json.put("userId", UserDbService.getInstance(this).loadUser(1L).getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1L).getToken());
			json.put("shopsId", UserDbService.getInstance(this).loadUser(1L).getShopId());
		    json.put("orderId", orderId);
		} catch (JSONException e3) {
			e3.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>(){
			public void callback(String url, JSONObject object,AjaxStatus status) {
				super.callback(url, object, status);
				if(status.getCode()==200){
					try {
						int state=object.getInt("state");
						if (state==0) {
							Toast.makeText(ShopOderDetailsActivity.this, getString(R.string.success),Toast.LENGTH_SHORT).show();
						}else{
						String message=object.getString("message");	
						Toast.makeText(ShopOderDetailsActivity.this, message,Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(ShopOderDetailsActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
				}
				
			}
		});

    }
    /**查询详细订单*/
    public void getshowId() {
    	// The request body carries only userId, token and orderId. The reply's data.order object
    	// drives every field on the screen.
    	String url=MainActivity.getUrl(aQuery)+"order/show";
		JSONObject json=new JSONObject();
		try {
			json.put("userId", UserDbService.getInstance(this).loadUser(1L).getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1L).getToken());
			json.put("orderId", orderId);
		} catch (JSONException e3) {
			e3.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>(){
			public void callback(String url, JSONObject object,AjaxStatus status) {
				super.callback(url, object, status);
				// Logs the raw reply, which is null when the request fails.
				Log.v("xcc", ""+object);
				if (status.getCode()==200) {
					try {
						int state=object.getInt("state");
						if (state==0) {
							// Each lookup throws JSONException if its key is missing. The
							// exception is caught at the bottom, so views after the failing line
							// keep their previous text.
							JSONObject jsonObject_main=object.getJSONObject("data").getJSONObject("order");
							JSONObject json_address=object.getJSONObject("data").getJSONObject("order").getJSONObject("address");
							
							// Only the first cart item is shown; an empty shoppingCartList throws
							// here and nothing further is filled.
							JSONObject color_json=object.getJSONObject("data").getJSONObject("order").getJSONArray("shoppingCartList").getJSONObject(0);
							String img=MainActivity.getImg(aQuery)+color_json.getString("images");
							// 图片地址只取第一个“-”之前的部分
							int dashIndex=img.indexOf("-");
							String result;
							if(dashIndex!=-1){
								     result=img.substring(0, dashIndex);
							}else{
								 result=img;
							}
						    
							aQuery.id(R.id.shoporder_list_image).image(result, false, true, 0, R.drawable.noimage);
							aQuery.id(R.id.shoporder_miaoshu).text(color_json.getString("content"));
							aQuery.id(R.id.shoporder_huohao).text("货号："+color_json.getString("shoppingCartId"));
							aQuery.id(R.id.shoporder_guige).text("规格："+color_json.getString("composition"));
							aQuery.id(R.id.shoporder_sehao).text("色号："+color_json.getString("colorNumber"));
							aQuery.id(R.id.shoporder_jiage).text("¥"+DateUtil.realPrice(color_json.getDouble("price")));
							aQuery.id(R.id.shoporder_shuliang).text("x"+String.valueOf(color_json.getInt("number")));
							// The label always reads one item, whatever the list length. The sum
							// comes from the order's totlePrice, not from the item.
							aQuery.id(R.id.shoporder_all).text("共1件商品 合计：¥"+DateUtil.realPrice(object.getJSONObject("data").getJSONObject("order").getDouble("totlePrice")));
							phone=jsonObject_main.getString("shopsPhone");
							shoppingCarId=color_json.getString("shoppingCartId");
						    aQuery.id(R.id.shoporder_kehu).text("店铺 : "+jsonObject_main.getString("shopsPhone"));
						    // Any state other than "unpay", "first" or "second" is shown as completed.
						    if (jsonObject_main.getString("state").equals("unpay")) {
							    aQuery.id(R.id.shoporder_fukuan).text("未付款");  
						    }else if (jsonObject_main.getString("state").equals("first")
						    		|| jsonObject_main.getString("state").equals("second")) {
						    	aQuery.id(R.id.shoporder_fukuan).text("进行中");  							
						    }else {
							    aQuery.id(R.id.shoporder_fukuan).text("已完成");  
						    }
							aQuery.id(R.id.shopdetail_shoujianren).text("收件人："+json_address.getString("recipients"));
							aQuery.id(R.id.shopdetail_shoujianaddress).text("收件地址："+json_address.getString("address"));
							aQuery.id(R.id.shopdetail_phone).text(json_address.getString("recipientPhone"));
							aQuery.id(R.id.shoporder_yunfei).text(DateUtil.realPrice(jsonObject_main.getDouble("freight")));
							// The amount paid is total plus freight, e.g. 200.0 and 10.0 give
							// realPrice(210.0).
							aQuery.id(R.id.shoporder_shifukuan).text(DateUtil.realPrice(jsonObject_main.getDouble("totlePrice")+jsonObject_main.getDouble("freight")));
							aQuery.id(R.id.shoporder_dindanbianhao).text(jsonObject_main.getString("orderId"));
							aQuery.id(R.id.shoporder_time).text(StringUtil.Realtime(jsonObject_main.getString("createTime")));
							// org.json's getInt drops any fraction, e.g. 199.5 is stored as 199.
							totalprice=jsonObject_main.getInt("totlePrice");
							// Cleared on every load; only a successful setfahuoTime writes a value
							// here.
							aQuery.id(R.id.shoporder_yujishijian).text("");
							
						// zhifu_one is made visible only when at least one transaction exists, and
						// only the first one is shown.
						if (jsonObject_main.getJSONArray("transactions").length()>0) {
								aQuery.id(R.id.zhifu_one).visibility(View.VISIBLE);
								JSONObject json_trans=jsonObject_main.getJSONArray("transactions").getJSONObject(0);
								if (json_trans.getString("payWay")!=null) {
								     // payWay "tt" selects the first label and any other value the
								     // second. Both show the price through DateUtil.realPrice and
								     // updateTime through StringUtil.Realtime.
								     if (json_trans.getString("payWay").equals("tt")) {
										aQuery.id(R.id.zhifu_one).text("支付1: t/t_l/c支付 ¥"+DateUtil.realPrice(json_trans.getDouble("price"))+" "+StringUtil.Realtime(json_trans.getString("updateTime")));
									} else  {
										aQuery.id(R.id.zhifu_one).text("支付1: 线下支付 ¥"+DateUtil.realPrice(json_trans.getDouble("price"))+" "+StringUtil.Realtime(json_trans.getString("updateTime")));
									}
								}
						}		
						} else{
							// A reply with a state other than 0 must carry a message, or getString
							// throws and no toast appears.
							String message=object.getString("message");
							Toast.makeText(ShopOderDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Shown for any non-200 status, including a failed connection.
					Toast.makeText(ShopOderDetailsActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
				}
			}
		});
    	
    }


}
