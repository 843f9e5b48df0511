/*
 * Lets the user pick one of four payment channels for an order and submits the chosen payment to
 * the server. Intent extras supply the price, the order id and two stage strings: paystate picks
 * the amount label and state picks the endpoint. onClick records the chosen channel in extPayWay,
 * and the settlement button calls zhifu, which posts the payment. On a state 0 reply, "ali" passes
 * signContent to pay, which runs Alipay on a worker thread and reports through mHandler, and
 * "union" passes it to the UnionPay plugin, whose result comes back in onActivityResult. Other
 * channels go straight to order details.
 */
package com.brivano.activity.shopcar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.BaseActivity;
import com.brivano.dbservice.UserDbService;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.sdk.pay.PayResult;
import com.unionpay.UPPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择支付方式
 * @ClassName:ChoicePaymentActivity
 */
public class ChoicePaymentActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * One clickable row per channel: mineAccount_management sets "union", mineAccount_zhifu sets
	 * "ali", tt_zhifu sets "tt" and lc_zhifu sets "lc".
	 */
	private LinearLayout mineAccount_management,mineAccount_zhifu,tt_zhifu,lc_zhifu; 
	private AQuery aQuery;
	private TextView id_tv_price;
	private String price;
	/**
	 * Channel code sent as pay.extPayWay. It starts as "union" to match the icon that initView
	 * marks as selected. The zhifu callback reads it again when the reply arrives, not when the
	 * request is sent.
	 */
	private String extPayWay="union";
	private TextView makeorder_settlement;
	private TextView fukuan_state;
	private ProgressDialog mLoadingDialog = null;
	/**
	 * Kept in a field, so if state matches none of the three stages on a click, the URL from the
	 * previous click (or null) is used.
	 */
	private String ZHIFU_URL;
	private String state;
	private String orderId;
	private String paystate;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choicepay_layout);
		setTitle(getString(R.string.choosezhifu));
		// Price is shown as text and sent unchanged as the string extPay, with no numeric parsing.
		price = getIntent().getStringExtra("price");
		state = getIntent().getStringExtra("state");
		orderId = getIntent().getStringExtra("orderId");
		paystate = getIntent().getStringExtra("paystate");
		aQuery = new AQuery(this);
		initView();
	}
	private void initView() {
		fukuan_state = (TextView) findViewById(R.id.fukuan_state);
		// Null is checked on the raw extra, which is the same value as paystate, so the equals
		// calls below run only on non-null values. For example, "first" shows "二付：", and any
		// unknown value shows "应付：".
		if(getIntent().getStringExtra("paystate") == null){
			fukuan_state.setText("应付：");
		}else if(paystate.equals("unpay")){
			fukuan_state.setText("一付：");
		}else if(paystate.equals("first")){
			fukuan_state.setText("二付：");
		}else if(paystate.equals("second")){
			fukuan_state.setText("三付：");
		}else{
			fukuan_state.setText("应付：");
		}
		makeorder_settlement = (TextView) findViewById(R.id.makeorder_settlement);
		makeorder_settlement.setOnClickListener(this);
		id_tv_price = (TextView) findViewById(R.id.id_tv_price);
		id_tv_price.setText("¥ "+price);
		mineAccount_management = (LinearLayout) findViewById(R.id.mineAccount_management);
		mineAccount_zhifu = (LinearLayout) findViewById(R.id.mineAccount_zhifu);
		tt_zhifu = (LinearLayout) findViewById(R.id.tt_zhifu);
		lc_zhifu = (LinearLayout) findViewById(R.id.lc_zhifu);
		mineAccount_management.setOnClickListener(this);
		mineAccount_zhifu.setOnClickListener(this);
		tt_zhifu.setOnClickListener(this);
		lc_zhifu.setOnClickListener(this);  
		// Initial icons: union is selected and the other three are unselected, in step with the
		// default extPayWay.
		aQuery.id(R.id.yinlianpay).image(R.drawable.payselected);  
		aQuery.id(R.id.zhifubaopay).image(R.drawable.payunselected);
		aQuery.id(R.id.ttpay).image(R.drawable.payunselected);
		aQuery.id(R.id.lcpay).image(R.drawable.payunselected);
	}

	/** 支付宝参数 */
	/**
	 * 用于支付宝支付业务的入参
	 * 
	 */
	// 商户PID
	public static final String PARTNER = "";
	// 商户收款账号
	public static final String SELLER = "";
	// 商户私钥，pkcs8格式
	public static final String RSA_PRIVATE = "";

	/**
	 * Message.what tag that routes Alipay results to the first case of mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj is the raw string returned by PayTask.pay, and PayResult splits it into
				// status and result.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿钱进行验签，以防被恶意篡改
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(ChoicePaymentActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					// Opens the details of the same order and finishes this activity, so Back does
					// not return to the payment screen.
					Intent intent = new Intent(ChoicePaymentActivity.this, ShopOderDetailsActivity.class);
					intent.putExtra("orderId", orderId);
					startActivity(intent);
					finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(ChoicePaymentActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(ChoicePaymentActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			default:
				break;
			}
		};
	};  


	/**
	 * 调用支付宝支付
	 * 
	 * @param url 完整的符合支付宝参数规范的订单信息
	 */

	public void pay(final String url) {

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = url;

		// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread, and the
		// result is handed back through mHandler.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(ChoicePaymentActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				// what is set to SDK_PAY_FLAG so that the handler's switch picks the Alipay result
				// case.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * get the sdk version.
	 */
	public void getSDKVersion() {
		// Shows the Alipay SDK version string as a toast.
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();

		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();

	}
	@Override
	public void onClick(View v) {
		// Each channel case marks exactly one icon as selected and the other three as unselected,
		// then records the channel code. The settlement case picks the endpoint and submits.
		switch (v.getId()) {
		case R.id.mineAccount_management:
			aQuery.id(R.id.yinlianpay).image(R.drawable.payselected);  
			aQuery.id(R.id.zhifubaopay).image(R.drawable.payunselected);
			aQuery.id(R.id.ttpay).image(R.drawable.payunselected);
			aQuery.id(R.id.lcpay).image(R.drawable.payunselected);
			extPayWay = "union";
			break;
		case R.id.mineAccount_zhifu:
			aQuery.id(R.id.yinlianpay).image(R.drawable.payunselected);  
			aQuery.id(R.id.zhifubaopay).image(R.drawable.payselected);
			aQuery.id(R.id.ttpay).image(R.drawable.payunselected);
			aQuery.id(R.id.lcpay).image(R.drawable.payunselected);
			extPayWay = "ali";
			break;
		case R.id.tt_zhifu:
			aQuery.id(R.id.yinlianpay).image(R.drawable.payunselected);  
			aQuery.id(R.id.zhifubaopay).image(R.drawable.payunselected);
			aQuery.id(R.id.ttpay).image(R.drawable.payselected);
			aQuery.id(R.id.lcpay).image(R.drawable.payunselected);
			extPayWay = "tt";
			break;
		case R.id.lc_zhifu:
			aQuery.id(R.id.yinlianpay).image(R.drawable.payunselected);  
			aQuery.id(R.id.zhifubaopay).image(R.drawable.payunselected);
			aQuery.id(R.id.ttpay).image(R.drawable.payunselected);
			aQuery.id(R.id.lcpay).image(R.drawable.payselected);
			extPayWay = "lc";
			break;
		case R.id.makeorder_settlement:
			// Stage to endpoint mapping: for example, state "first" posts to base URL +
			// "order/pay/secondpay", and "second" posts to "order/pay/done".
			if(state.equals("unpay")){
				ZHIFU_URL = MainActivity.getUrl(aQuery) + "order/pay/firstpay";
			}else if(state.equals("first")){
				ZHIFU_URL = MainActivity.getUrl(aQuery) + "order/pay/secondpay";
			}else if(state.equals("second")){
				ZHIFU_URL = MainActivity.getUrl(aQuery) + "order/pay/done";
			}
			zhifu(ZHIFU_URL);
			break;
		default:
			break;
		}
	}
	/**
	 * Posts {userId, token, orderId, pay:{extPayWay, extPay}} to the given URL asynchronously,
	 * then branches on the channel when the JSON reply arrives.
	 */
	public void zhifu(String url) {
		JSONObject json = new JSONObject();
		try {
			// Credentials come from the locally stored user record with key 1, which is loaded
			// again for each field.
			json.put("userId",UserDbService.getInstance(this).loadUser(1l).getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1l).getToken());
			json.put("orderId", orderId);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("extPayWay", extPayWay);
			jsonObject.put("extPay", price);
			json.put("pay",jsonObject);
			Log.v("stt","userId" + UserDbService.getInstance(this).loadUser(1l).getUserId());
			Log.v("stt","url" + url);
			Log.v("stt","orderId" + orderId);
			Log.v("stt","extPayWay" + extPayWay);
			Log.v("stt","extPay" + price);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class,new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject object,AjaxStatus status) {
				Log.v("xcc",""+object);
				// A non-200 HTTP status shows the network toast. A 200 reply with a non-zero state
				// shows the server's message.
				if (status.getCode() == 200) {
					try {
						int state = object.getInt("state");
						if (state == 0) {
							// For "ali", signContent is the order string given to PayTask. For
							// "union", the same field is passed as the transaction number tn.
							if(extPayWay.equals("ali")){
								String info = object.getJSONObject("data").getString("signContent");
								pay(info);
							}else if(extPayWay.equals("union")){
								String info = object.getJSONObject("data").getString("signContent");
								doStartUnionPayPlugin(ChoicePaymentActivity.this, info, mMode);
							}else{
								// The "tt" and "lc" channels have no client SDK step and open the
								// order details directly.
								Intent intent = new Intent(ChoicePaymentActivity.this, ShopOderDetailsActivity.class);
								intent.putExtra("orderId", orderId);
								startActivity(intent);
								finish();
							}
							// Shown as soon as the server accepts, before the Alipay or UnionPay
							// flow reports its own result.
							Toast.makeText(ChoicePaymentActivity.this,getString(R.string.success), Toast.LENGTH_SHORT).show();
						} else {
							String message = object.getString("message");
							Toast.makeText(ChoicePaymentActivity.this,message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(ChoicePaymentActivity.this,getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Passed as the mode argument of UPPayAssistEx.startPay.
	 */
	private final String mMode = "00";// 银联支付需要参数
	/**
	 * Return codes compared with the result of UPPayAssistEx.startPay.
	 */
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;
	/**
	 * Launches the UnionPay plugin with tn. Only the not-installed and needs-upgrade codes lead to
	 * an install prompt.
	 */
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		int ret = UPPayAssistEx.startPay(this, null, null, tn, mode);
		// Any other code means the plugin took over and its result arrives in onActivityResult.
		if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			// The negative button, labelled 确定, starts the plugin install. The positive button,
			// labelled 取消, only closes the dialog.
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							UPPayAssistEx.installUPPayPlugin(ChoicePaymentActivity.this);
							dialog.dismiss();
						}
					});

			builder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/*************************************************
		 * 处理银联手机支付控件返回的支付结果
		 ************************************************/
		if (data == null) {
			// A result without data carries no pay_result, so nothing is shown.
			return;
		}

		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		final String payResult = data.getExtras().getString("pay_result");
		if (payResult.equalsIgnoreCase("success")) {
			msg = "支付成功！";
		} else if (payResult.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
		} else if (payResult.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only success opens the order details. Unlike the Alipay path, this
						// activity is not finished here.
						if (payResult.equalsIgnoreCase("success")) {
							Intent intent = new Intent(ChoicePaymentActivity.this, ShopOderDetailsActivity.class);
							intent.putExtra("orderId", orderId);
							startActivity(intent);
						}
						dialog.dismiss();
					}
				});

		builder.create().show();

	}
}
