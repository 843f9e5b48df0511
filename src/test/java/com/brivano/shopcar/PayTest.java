/*
 * Drives the buyer's order screens under Robolectric against the shop server reached through
 * Buyer, with each test starting from a cart under its own phone number. The helpers row, pay,
 * order and confirm let a test put an order into a state and then check what DinDanActivity,
 * ChoicePaymentActivity, ShopOderDetailsActivity and TousuActivity show. confirm reads the order
 * first, so it can only follow a payment that left a transaction. All tests share Buyer.owner as
 * the shop that confirms payments.
 */
package com.brivano.shopcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivano.Shop;
import com.brivano.activity.manager.GendanListActivity;
import com.brivano.activity.manager.TousuActivity;
import com.brivano.activity.shopcar.ChoicePaymentActivity;
import com.brivano.activity.shopcar.DinDanActivity;
import com.brivano.activity.shopcar.ShopOderDetailsActivity;
import com.brivano.privateshop.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.unionpay.uppay.PayActivity;

/** Issue 9: the new orders, their payment and the order's details. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	/** The first row of DinDanActivity, started as MakeSureOrderActivity starts it with the order id. */
	static View row(String id) {
		// Builds the list screen the same way for every call, so a fresh row shows the order's
		// state as the server now holds it.
		DinDanActivity a = Shop.open(new Intent(RuntimeEnvironment.getApplication(), DinDanActivity.class)
				.putStringArrayListExtra("DATA", new ArrayList<String>(Arrays.asList(id))));
		// The list is given a single order id, so index 0 is that order's row.
		return Buyer.row((ListView) a.findViewById(R.id.ordershop_listview), 0);
	}

	static String pay(JsonObject who, String path, String id, String way, String price) throws Exception {
		// The id, way and price are spliced into the request text unescaped, so they must not hold
		// quotes; the server's message string comes back, such as "成功" or a refusal.
		return Buyer.say(who, "order/" + path, "{orderId:'" + id + "',pay:{extPayWay:'" + way + "',extPay:'" + price + "'}}");
	}

	static JsonObject order(JsonObject who, String id) throws Exception {
		return Buyer.data(who, "order/show", "{orderId:'" + id + "'}").getAsJsonObject("order");
	}

	/** The shop's confirmation (posted by who) that the order's last T/T or L/C payment came. */
	static String confirm(JsonObject who, JsonObject buyer, String id) throws Exception {
		JsonArray paid = order(buyer, id).getAsJsonArray("transactions");
		// Takes the tarnsactionId of the newest transaction (size - 1), so it throws if the order
		// has none yet.
		return Buyer.say(who, "order/ttlc/done", "{shopsId:" + Buyer.owner.get("shopsId") + ",transactionId:"
				+ paid.get(paid.size() - 1).getAsJsonObject().get("tarnsactionId") + "}");
	}

	/** The new order with its line and payments; pay opens ChoicePaymentActivity, or waits for the shop to confirm a T/T. */
	@Test
	public void orders() throws Exception {
		JsonObject buyer = Buyer.cart("13700000903");
		String id = Buyer.order(buyer);
		View row = row(id);
		// The line is 2 × ¥12.50, while the order total is ¥37.50; the three payments below, 11.25
		// + 7.50 + 18.75, add up to that total.
		for (String text : new String[] { "真丝面料", "规格：桑蚕丝", "色号：A1", "¥12.50", "x2", "共 2 件商品 合计：¥37.50", "未付款" }) {
			assertTrue(text, Shop.texts(row).contains(text));
		}
		Shop.tap(row.findViewById(R.id.shoporder_jiezhang));
		Intent pay = Shop.nextStarted();
		// An unpaid order hands the first amount, 11.25, and state "unpay" to the payment screen.
		assertEquals("11.25 unpay " + id, pay.getStringExtra("price") + " " + pay.getStringExtra("state") + " " + pay.getStringExtra("orderId"));

		pay(buyer, "pay/firstpay", id, "tt", "11.25");
		row = row(id);
		assertTrue(Shop.texts(row).contains("已付首款"));
		// The old row is reused because the screen was rebuilt above and already shows "已付首款".
		Shop.tap(row.findViewById(R.id.shoporder_jiezhang));
		assertEquals("需待商家确认收款之后才能继续付款", ShadowToast.getTextOfLatestToast());
		confirm(Buyer.owner, buyer, id);
		// Only after the owner confirms the T/T does the button start payment again, now for the
		// second amount, 7.50.
		Shop.tap(row(id).findViewById(R.id.shoporder_jiezhang));
		pay = Shop.nextStarted();
		assertEquals("7.50 first", pay.getStringExtra("price") + " " + pay.getStringExtra("state"));
	}

	/** Alipay and UnionPay answer unpaid and the order stays unpaid; T/T pays the first part and opens the details. */
	@Test
	public void payment() throws Exception {
		JsonObject buyer = Buyer.cart("13700000904");
		String id = Buyer.order(buyer);
		Shop.tap(row(id).findViewById(R.id.shoporder_jiezhang));
		ChoicePaymentActivity pay = Shop.open(Shop.nextStarted());
		assertEquals("一付：¥ 11.25", ((TextView) pay.findViewById(R.id.fukuan_state)).getText() + ""
				+ ((TextView) pay.findViewById(R.id.id_tv_price)).getText());
		Shop.tap(pay.findViewById(R.id.mineAccount_zhifu));
		Shop.tap(pay.findViewById(R.id.makeorder_settlement));
		// until polls because the Alipay answer arrives after the tap returns.
		Shop.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

		Shop.tap(pay.findViewById(R.id.mineAccount_management));
		Shop.tap(pay.findViewById(R.id.makeorder_settlement));
		// Waits for UnionPay's startPay to request a result.
		Shop.until(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
		IntentForResult plugin = shadowOf(pay).getNextStartedActivityForResult();
		// Building the plug-in screen runs its onCreate, which sets the result code and the
		// pay_result "fail" intent.
		Activity union = Robolectric.buildActivity(PayActivity.class, plugin.intent).setup().get();
		// Hands the plug-in's result back to ChoicePaymentActivity as the answer to its request.
		shadowOf(pay).receiveResult(plugin.intent, shadowOf(union).getResultCode(), shadowOf(union).getResultIntent());
		assertEquals("支付失败！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("unpay", order(buyer, id).get("state").getAsString());

		// Drains the intents started so far, so that the next nextStarted below is the one opened
		// after the T/T payment.
		while (Shop.nextStarted() != null) {
		}
		Shop.tap(pay.findViewById(R.id.tt_zhifu));
		Shop.tap(pay.findViewById(R.id.makeorder_settlement));
		// The screen finishes once the server accepts the T/T first payment.
		Shop.until(() -> pay.isFinishing());
		assertEquals(id, Shop.nextStarted().getStringExtra("orderId"));
		JsonObject order = order(buyer, id), paid = order.getAsJsonArray("transactions").get(0).getAsJsonObject();
		// The first T/T moves the order to "first" while the transaction stays "unfinish" until
		// the shop confirms it.
		assertEquals("first tt 11.25 unfinish", order.get("state").getAsString() + " " + paid.get("payWay").getAsString() + " "
				+ paid.get("price") + " " + paid.get("state").getAsString());
	}

	/**
	 * Each pay path moves the order one step, from its own state only, for the amount due, and only
	 * once the shop has confirmed the last T/T or L/C payment.
	 */
	@Test
	public void payRules() throws Exception {
		JsonObject buyer = Buyer.cart("13700000906");
		String id = Buyer.order(buyer);
		// A second payment on an unpaid order is refused for its state.
		assertEquals("订单状态不符", pay(buyer, "pay/secondpay", id, "tt", "7.50"));
		// 10 is not the 11.25 that is due, so it is refused for its amount.
		assertEquals("支付金额不符", pay(buyer, "pay/firstpay", id, "tt", "10"));
		assertEquals("成功", pay(buyer, "pay/firstpay", id, "lc", "11.25"));
		// The L/C first payment is not yet confirmed, so the second is held back.
		assertEquals("需待商家确认收款之后才能继续付款", pay(buyer, "pay/secondpay", id, "tt", "7.50"));
		// The buyer owns no shop, so confirming is refused.
		assertEquals("不是您的店铺", confirm(buyer, buyer, id));
		assertEquals("成功", confirm(Buyer.owner, buyer, id));
		// The order is now "first", so the first-payment path no longer applies.
		assertEquals("订单状态不符", pay(buyer, "pay/firstpay", id, "tt", "11.25"));
		assertEquals("成功", pay(buyer, "pay/secondpay", id, "tt", "7.50"));
		assertEquals("second", order(buyer, id).get("state").getAsString());
		confirm(Buyer.owner, buyer, id);
		// pay/done takes the remaining 18.75 and moves the order to "finish".
		assertEquals("成功", pay(buyer, "pay/done", id, "tt", "18.75"));
		assertEquals("finish", order(buyer, id).get("state").getAsString());
	}

	/** The order's details; call the shop, the progress, a complaint (empty refused), the number copied. */
	@Test
	public void details() throws Exception {
		JsonObject buyer = Buyer.cart("13700000905");
		String id = Buyer.order(buyer);
		pay(buyer, "pay/firstpay", id, "tt", "11.25");
		confirm(Buyer.owner, buyer, id);
		pay(buyer, "pay/secondpay", id, "tt", "7.50");
		// The cart line id serves below both as the progress extra and as the copied number.
		String line = order(buyer, id).getAsJsonArray("shoppingCartList").get(0).getAsJsonObject().get("shoppingCartId").getAsString();
		ShopOderDetailsActivity details = Shop.open(new Intent(RuntimeEnvironment.getApplication(), ShopOderDetailsActivity.class).putExtra("orderId", id));
		View screen = details.getWindow().getDecorView();
		// The details load after the screen opens, so the test waits for the "进行中" state before
		// reading texts.
		Shop.until(() -> Shop.texts(screen).contains("进行中"));
		for (String text : new String[] { "真丝面料", "¥12.50", "x2", "收件人：张三", id, "支付1: t/t_l/c支付 ¥11.25" }) {
			assertTrue(text, Shop.texts(screen).contains(text));
		}
		Shop.tap(details.findViewById(R.id.shoporder_callmaijia));
		assertEquals("tel:" + Buyer.owner.get("phone").getAsString(), Shop.nextStarted().getDataString());
		Shop.tap(details.findViewById(R.id.chakan_gendan));
		Intent progress = Shop.nextStarted();
		// Class name, shoppingCarId and type 1 are checked together as one concatenated string.
		assertEquals(GendanListActivity.class.getName() + line + 1, progress.getComponent().getClassName()
				+ progress.getStringExtra("shoppingCarId") + progress.getIntExtra("type", 0));
		Shop.tap(details.findViewById(R.id.shoporder_fuzhi));
		assertEquals(line, ((ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		Shop.tap(details.findViewById(R.id.shoporderdetail_tousu));
		TousuActivity complaint = Shop.open(Shop.nextStarted());
		Shop.tap(complaint.findViewById(R.id.tousu_button));
		// An empty complaint is refused on the screen before anything is sent.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) complaint.findViewById(R.id.tousu_content)).setText("发货太慢");
		Shop.tap(complaint.findViewById(R.id.tousu_button));
		Shop.until(() -> complaint.isFinishing());
		// The server keeps the complaint text as the order's appeal.
		assertEquals("发货太慢", order(buyer, id).get("appeal").getAsString());
	}
}
