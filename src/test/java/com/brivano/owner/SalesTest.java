/*
 * Drives one sales order through the app's screens from start to finish and checks the server's
 * copy after each step. An approved owner lists goods, and a second account orders two of them and
 * pays the first part. The owner then confirms the payment, sets the freight and the delivery
 * time, and ships. Next the buyer, signed in on the same app, confirms receipt. Both static
 * helpers start from Owner.tab, so Owner.store must run first, and each opens the screen that the
 * previous tap started.
 */
package com.brivano.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.brivano.Shop;
import com.brivano.privateshop.R;
import com.google.gson.JsonObject;

/** Issue 10: a sales order handled by the shop (payment, freight, delivery) and received by its buyer. */
@RunWith(RobolectricTestRunner.class)
public class SalesTest {

	/** Opens the order list of the tile on OrderManagerActivity, and that list's first order. */
	static Activity order(int tile, int list) {
		Shop.tap(Owner.tab.findViewById(R.id.admini_order));
		Shop.tap(Shop.open(Shop.nextStarted()).findViewById(tile));
		Activity orders = Shop.open(Shop.nextStarted());
		AbsListView rows = (AbsListView) orders.findViewById(list);
		// Only one order exists, so a single row means the list has loaded, and item 0 is that
		// order.
		Shop.until(() -> rows.getCount() == 1);
		Shop.item(rows, 0);
		return Shop.open(Shop.nextStarted());
	}

	/** Taps the button, types into the dialog's field (if any) and taps 确定; waits for the toast. */
	static void dialog(Activity a, int button, String text, String toast) {
		Shop.tap(a.findViewById(button));
		// Buttons that need no input pass null and only confirm; otherwise the alert's own view is
		// taken as the text field.
		if (text != null) {
			((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(text);
		}
		Shop.ok();
		Shop.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void handleASalesOrder() throws Exception {
		Owner.store("13715000501");
		String goods = Owner.list("goods/submit", "{title:'真丝',content:'真丝面料',images:'a.jpg',kindId:'1',minPay:'0.3',"
				+ "classification:'丝绸',specificationsContexts:[{price:'12.5',scDescription:'',composition:'桑蚕丝',"
				+ "colorContexts:[{colorImage:'c.jpg',colorNumber:'A1',stock:'100'}]}]}");
		// Kept apart because Owner.signAs later replaces Owner.account with the buyer, and the
		// server checks here must go out as the owner.
		JsonObject owner = Owner.account;
		String id = Owner.order("13715000502", "goodsId:'" + goods + "',price:'12.5',colorNumber:'A1'");
		Shop.tap(Owner.tab.findViewById(R.id.admini_order));
		Shop.tap(Shop.open(Shop.nextStarted()).findViewById(R.id.xiaoshou_management));
		Activity sales = Shop.open(Shop.nextStarted());
		AbsListView rows = (AbsListView) sales.findViewById(R.id.salesorder_listview);
		Shop.until(() -> rows.getCount() == 1);
		View row = Shop.row(rows, 0);
		// The row shows the goods' content, the buyer's phone, the first-pay stage, the unit
		// price, and the quantity of 2 from Owner.order.
		for (String text : new String[] { "真丝面料", "客户 : 13715000502", "一付", "¥12.50", "x2" }) {
			assertTrue(text, Shop.texts(row).contains(text));
		}
		Shop.tap(row.findViewById(R.id.salesorder_jiezhang));
		Shop.until(() -> "已确认收款".equals(ShadowToast.getTextOfLatestToast()));
		// Confirming the T/T payment marks the order's first transaction as finished on the
		// server.
		assertEquals("finish", Owner.shown(owner, id).getAsJsonArray("transactions").get(0).getAsJsonObject().get("state").getAsString());
		Shop.tap(sales.findViewById(R.id.salesorder_over));
		Shop.until(() -> Shop.texts(sales.findViewById(R.id.tishi)).contains("没有已完成的销售订单"));

		Activity detail = order(R.id.xiaoshou_management, R.id.salesorder_listview);
		// "1O" holds a letter O, so the non-number toast comes and no freight is set.
		dialog(detail, R.id.set_yunfei, "1O", "输入的不是数字");
		dialog(detail, R.id.set_yunfei, "15", "设置成功");
		// Freight 15.00 and an amount to pay of 40.00, that is 2 × 12.50 + 15.
		assertEquals("15.00 40.00", Shop.texts(detail.findViewById(R.id.shoporder_yunfei)).trim() + " "
				+ Shop.texts(detail.findViewById(R.id.shoporder_shifukuan)).trim());
		dialog(detail, R.id.set_fahuotime, null, "操作成功");
		dialog(detail, R.id.shoporderdetail_sureshouhuo, null, "已确定发货");
		JsonObject held = Owner.shown(owner, id);
		// The first sales list, left on 已完成, reloaded that tab on each change: still no order there.
		assertEquals(0, rows.getCount());
		// The server keeps the freight, the shipped flag and the same expected delivery time that
		// the detail screen shows.
		assertEquals("15 true " + Shop.texts(detail.findViewById(R.id.shoporder_yujishijian)).trim(),
				held.get("freight") + " " + held.get("delivered") + " " + held.get("deliverTime").getAsString());
		Shop.tap(detail.findViewById(R.id.chakan_gendan));
		assertEquals(2, Shop.nextStarted().getIntExtra("type", 0));

		// From here the app acts as the buyer, so the second order() finds the order in the
		// buyer's own list.
		Owner.signAs(Owner.buyer);
		Activity bought = order(R.id.ordershop_management, R.id.ordershop_listview);
		dialog(bought, R.id.shoporderdetail_sureshouhuo, null, "已确定收货");
		assertTrue(Owner.shown(Owner.buyer, id).get("received").getAsBoolean());
		Shop.tap(bought.findViewById(R.id.shoporder_callmaijia));
		assertEquals("tel:13715000501", Shop.nextStarted().getDataString());
		Shop.tap(bought.findViewById(R.id.shoporderdetail_tousu));
		assertEquals(id, Shop.nextStarted().getStringExtra("orderId"));
		Shop.tap(Owner.tab.findViewById(R.id.admini_order));
		Shop.tap(Shop.open(Shop.nextStarted()).findViewById(R.id.xiaoshou_management));
		// The buyer has no shop, so the sales tile gives a toast instead of opening the list.
		assertEquals("您还没有店铺", ShadowToast.getTextOfLatestToast());
	}
}
