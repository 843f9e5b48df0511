/*
 * Binds each order in a list to a list row, showing its first cart line's image, details, price
 * and quantity, the order total, the shop phone and a label for the payment state. Row buttons
 * open a complaint screen with the order id, call the shop phone, open the payment screen with the
 * amount due for the current state, or confirm a refund through sureTuikuan. Rows are recycled
 * through a ViewHolder kept in the view's tag, and the shared AQuery is re-rooted on each row
 * before binding. The order's state string decides both the label and whether the pay button
 * shows, and a refund transaction hides that button again.
 */
package com.brivano.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.manager.TousuActivity;
import com.brivano.activity.shopcar.ChoicePaymentActivity;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.OrderShop;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.DateUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopOrderListAdapter extends BaseAdapter {

	/**
	 * Held as passed in; getCount, getItem and every click handler read it by position, and the
	 * handlers read it when clicked, not when bound.
	 */
	private List<OrderShop> mList;

	private Context context;
	private LayoutInflater inflater;
	/**
	 * One AQuery serves every row; each id(...) call re-targets it, so every chain acts on the
	 * view it selected last.
	 */
	private AQuery aQuery;

	public ShopOrderListAdapter(Context context, List<OrderShop> mlist) {
		mList = mlist;
		this.context = context;
		inflater = LayoutInflater.from(context);
		aQuery = new AQuery(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	/**
	 * The position is the id, so ids change whenever the list changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and each child is looked up once and cached in the holder, so
		// later binds skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.shoporder_item, null);
			holder.shoporder_list_image = (ImageView) convertView
					.findViewById(R.id.shoporder_list_image);
			holder.shoporder_kehu = (TextView) convertView
					.findViewById(R.id.shoporder_kehu);
			holder.shoporder_fukuan = (TextView) convertView
					.findViewById(R.id.shoporder_fukuan);
			holder.shoporder_miaoshu = (TextView) convertView
					.findViewById(R.id.shoporder_miaoshu);
			holder.shoporder_huohao = (TextView) convertView
					.findViewById(R.id.shoporder_huohao);
			holder.shoporder_guige = (TextView) convertView
					.findViewById(R.id.shoporder_guige);
			holder.shoporder_jiage = (TextView) convertView
					.findViewById(R.id.shoporder_jiage);
			holder.shoporder_shuliang = (TextView) convertView
					.findViewById(R.id.shoporder_shuliang);
			holder.shoporder_all = (TextView) convertView
					.findViewById(R.id.shoporder_all);
			holder.shoporder_tousu = (TextView) convertView
					.findViewById(R.id.shoporder_tousu);
			holder.shoporder_callmaijia = (TextView) convertView
					.findViewById(R.id.shoporder_callmaijia);
			holder.shoporder_jiezhang = (TextView) convertView
					.findViewById(R.id.shoporder_jiezhang);
			holder.shoporder_tuikuan = (TextView) convertView
					.findViewById(R.id.shoporder_tuikuan);
			holder.shoporder_color = (TextView) convertView
					.findViewById(R.id.shoporder_color);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Re-roots the shared AQuery on this row before any of its views are bound.
		aQuery.recycle(convertView);
		// Only the first cart line is shown, and an empty cart skips all these detail fields.
		if (mList.get(position).getShoppingCartList().size() != 0) {
			String img = MainActivity.getImg(aQuery)
					+ mList.get(position).getShoppingCartList().get(0)
							.getImages();
			// cut the image address at the first '-'
			int dashIndex = img.indexOf("-");
			String result;
			// The dash is searched in the whole string, base included: with images "p1.jpg-s" the
			// URL ends at "p1.jpg", and with no dash it is kept whole.
			if (dashIndex != -1) {
				result = img.substring(0, dashIndex);
			} else {
				result = img;
			}
			// Arguments are memory cache off, file cache on, target width 0 and noimage as the
			// fallback drawable.
			aQuery.id(holder.shoporder_list_image).image(result, false, true,
					0, R.drawable.noimage);
			aQuery.id(holder.shoporder_miaoshu).text(
					mList.get(position).getShoppingCartList().get(0)
							.getContent());
			aQuery.id(holder.shoporder_huohao).text(
					context.getString(R.string.ProductID)
							+ mList.get(position).getShoppingCartList().get(0)
									.getShoppingCartId());
			aQuery.id(holder.shoporder_guige).text(
					context.getString(R.string.Specification)
							+ mList.get(position).getShoppingCartList().get(0)
									.getComposition());
			aQuery.id(holder.shoporder_color).text(
					context.getString(R.string.colorID)
							+ mList.get(position).getShoppingCartList().get(0)
									.getColorNumber());
			// The price is formatted by DateUtil.realPrice and prefixed with the yuan sign.
			aQuery.id(holder.shoporder_jiage).text(
					"¥"
							+ DateUtil.realPrice(mList.get(position)
									.getShoppingCartList().get(0).getPrice()));
			aQuery.id(holder.shoporder_shuliang).text(
					"x"
							+ String.valueOf(mList.get(position)
									.getShoppingCartList().get(0).getNumber()));
		}
		// The summary shows the quantity of the first cart line (0 for an empty cart) beside the
		// order's total price.
		aQuery.id(holder.shoporder_all).text(
				context.getString(R.string.total)
						+ " "
						+ String.valueOf(mList.get(position).getShoppingCartList().size() != 0 ? mList.get(position)
								.getShoppingCartList().get(0).getNumber() : 0)
						+ " "
						+ context.getString(R.string.total1)
						+ DateUtil.realPrice(mList.get(position)
								.getTotlePrice()));
		// Listeners are set again on every bind, so a recycled row fires for its current position.
		aQuery.id(holder.shoporder_tousu).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TousuActivity.class);
				intent.putExtra("orderId", mList.get(position).getOrderId());
				context.startActivity(intent);
			}
		});
		aQuery.id(holder.shoporder_callmaijia).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL dials the number straight away rather than opening the dialer, which
				// needs the CALL_PHONE permission.
				String number = mList.get(position).getShopsPhone();
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + number));
				context.startActivity(intent);
			}
		});
		aQuery.id(holder.shoporder_jiezhang).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the last transaction is checked, and the loop body runs once: a last
				// transaction in state "unfinish" shows a toast and opens nothing, and any other
				// state opens the payment screen.
				if (mList.get(position).getTransactions().size() > 0) {
					int transactionCount = mList.get(position).getTransactions().size();
					for (int i = 0; i < 1; i++) {
						if (mList.get(position).getTransactions()
								.get(transactionCount - 1).getState().equals("unfinish")) {
							Toast.makeText(context, "需待商家确认收款之后才能继续付款",
									Toast.LENGTH_SHORT).show();
							break;
						} else {
							Intent intent = new Intent(context, ChoicePaymentActivity.class);
							// The amount follows the state: "unpay" sends firstPay, "first" sends
							// secondPay, and "second" sends the remainder, for example total 1000
							// minus second 500 minus first 300 gives 200. Any other state sends no
							// price.
							if (mList.get(position).getState().equals("unpay")) {
								intent.putExtra("price", DateUtil.realPrice(mList
										.get(position).getFirstPay()));
							} else if (mList.get(position).getState()
									.equals("first")) {
								intent.putExtra("price", DateUtil.realPrice(mList.get(position).getSecondPay()));
							} else if (mList.get(position).getState()
									.equals("second")) {
								intent.putExtra("price", DateUtil.realPrice(mList
										.get(position).getTotlePrice()
										- mList.get(position).getSecondPay()
										- mList.get(position).getFirstPay()));
							}
							// The state goes out twice, under "state" and under "paystate".
							intent.putExtra("state", mList.get(position)
									.getState());
							intent.putExtra("orderId",
									mList.get(position).getOrderId());
							intent.putExtra("paystate",
									mList.get(position).getState());
							context.startActivity(intent);
						}
					}
				} else {
					// With no transactions there is nothing to wait for, so the payment screen
					// opens at once with the same extras.
					Intent intent = new Intent(context, ChoicePaymentActivity.class);
					if (mList.get(position).getState().equals("unpay")) {
						intent.putExtra("price", DateUtil.realPrice(mList.get(
								position).getFirstPay()));
					} else if (mList.get(position).getState().equals("first")) {
						intent.putExtra("price", DateUtil.realPrice(mList.get(
								position).getSecondPay()));
					} else if (mList.get(position).getState().equals("second")) {
						// This is the same remainder as above, formatted the same way.
						intent.putExtra("price", DateUtil.realPrice(mList
								.get(position).getTotlePrice()
								- mList.get(position).getSecondPay()
								- mList.get(position).getFirstPay()));
					}
					intent.putExtra("state", mList.get(position).getState());
					intent.putExtra("orderId",
							mList.get(position).getOrderId());
					intent.putExtra("paystate", mList.get(position).getState());
					context.startActivity(intent);
				}
			}
		});
		aQuery.id(holder.shoporder_kehu).text(
				context.getString(R.string.shop)
						+ mList.get(position).getShopsPhone());
		Log.v("beforefffffffffffffffff", mList.get(position).getState());
		// Any state other than the three payment stages counts as finished and hides the pay
		// button.
		if (mList.get(position).getState().equals("unpay")) {
			aQuery.id(holder.shoporder_fukuan).text(
					context.getString(R.string.Unpay));
			aQuery.id(holder.shoporder_jiezhang).visibility(View.VISIBLE);
		} else if (mList.get(position).getState().equals("first")) {
			aQuery.id(holder.shoporder_fukuan).text(
					context.getString(R.string.FirstPayment));
			aQuery.id(holder.shoporder_jiezhang).visibility(View.VISIBLE);
		} else if (mList.get(position).getState().equals("second")) {
			aQuery.id(holder.shoporder_fukuan).text(
					context.getString(R.string.SecondPayment));
			aQuery.id(holder.shoporder_jiezhang).visibility(View.VISIBLE);
		} else {
			aQuery.id(holder.shoporder_fukuan).text(
					context.getString(R.string.PayFinished));
			aQuery.id(holder.shoporder_jiezhang).visibility(View.GONE);
		}
		// Every transaction is scanned, and any refund made by "tt" or "lc" shows the refund
		// button, hidden first so a recycled row keeps none of another order's. When more than one
		// matches, the click handler uses the last one, because each match rebinds the listener.
		aQuery.id(holder.shoporder_tuikuan).visibility(View.GONE);
		for (int i = 0; i < mList.get(position).getTransactions().size(); i++) {
			if (mList.get(position).getTransactions().get(i).getState()
					.equals("refund")
					&& (mList.get(position).getTransactions().get(i)
							.getPayWay().equals("tt") || mList.get(position)
							.getTransactions().get(i).getPayWay().equals("lc"))) {
				// Copied into a final local so that each listener posts the id of the transaction
				// it was made for.
				final String refundTransactionId = mList.get(position).getTransactions().get(i)
						.getTransactionId();
				aQuery.id(holder.shoporder_tuikuan)
						.visibility(View.VISIBLE)
						.clicked(new OnClickListener() {

							@Override
							public void onClick(View v) {
								sureTuikuan(refundTransactionId);
							}
						});
				// This runs after the state block, so a refund hides the pay button even for an
				// unpaid or part-paid order.
				aQuery.id(holder.shoporder_jiezhang).visibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Posts a refund confirmation for one transaction and reports the outcome in a toast, sending
	 * no change back to the list.
	 */
	public void sureTuikuan(String transactionId) {
		// The endpoint is the base URL plus "order/ttlc/refund/done".
		String url = MainActivity.getUrl(aQuery) + "order" + "/" + "ttlc"
				+ "/" + "refund" + "/" + "done";
		JSONObject json = new JSONObject();
		try {
			// userId and token both come from the stored user with key 1, loaded once for each
			// field.
			json.put("userId",
					UserDbService.getInstance(context).loadUser(1L).getUserId());
			json.put("token",
					UserDbService.getInstance(context).loadUser(1L).getToken());
			json.put("transactionId", transactionId);

		} catch (JSONException e) {
			// If building the JSON fails, the post still goes out with whatever fields were set
			// before the failure.
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);
						// Only HTTP 200 is read as a reply; any other code shows the network
						// failure string.
						if (status.getCode() == 200) {
							try {
								// State 0 means success; any other state shows the server's
								// "message". If either key is missing, JSONException is caught,
								// the trace is printed and no toast appears.
								int state = object.getInt("state");
								if (state == 0) {
									Toast.makeText(context, "已退款",
											Toast.LENGTH_SHORT).show();

								} else {

									String message = object.getString("message");
									Toast.makeText(context, message,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							Toast.makeText(context,
									context.getString(R.string.NetContactFailed),
									Toast.LENGTH_SHORT).show();
						}
					}

				});

	}

	/**
	 * Per-row cache of the child views, stored in the row's tag by getView and read back when a
	 * row is reused.
	 */
	class ViewHolder {
		ImageView shoporder_list_image;
		TextView shoporder_kehu;
		TextView shoporder_fukuan;
		TextView shoporder_miaoshu;
		TextView shoporder_huohao;
		TextView shoporder_guige;
		TextView shoporder_jiage;
		TextView shoporder_shuliang;
		TextView shoporder_gui;
		TextView shoporder_all;
		TextView shoporder_tousu;
		TextView shoporder_callmaijia;
		TextView shoporder_jiezhang;
		TextView shoporder_tuikuan;
		TextView shoporder_color;

	}
}
