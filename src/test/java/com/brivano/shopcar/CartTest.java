/*
 * Tests the cart tab and the order confirmation against the shop server, using the silk shop and
 * buyer that Buyer.cart sets up. Prices are 12.50 a metre. The cart test selects lines, changes a
 * quantity, deletes a line and settles the rest. The confirm test picks another address, adds
 * invoice and remark, and checks the order, the cart and the sale count on the server. cartRules
 * checks only server refusals. openCart and totals give the tests the cart screen and its price
 * text.
 */
package com.brivano.shopcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivano.Shop;
import com.brivano.activity.ShoppingListActivity;
import com.brivano.activity.mine.MyAddressActivity;
import com.brivano.activity.shopcar.DinDanActivity;
import com.brivano.activity.shopcar.MakeSureOrderActivity;
import com.brivano.entity.ShopCar;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Issue 9: the cart tab and the order confirmation. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

	/**
	 * Builds the main screen and switches to tab 3, which holds the cart.
	 */
	static ShoppingListActivity openCart() {
		return (ShoppingListActivity) Shop.tab(Robolectric.buildActivity(MainActivity.class).setup().get(), 3);
	}

	/**
	 * Joins the total price and the settlement button text with a space, e.g. "¥12.50 结算（1）" for
	 * one 1-metre line.
	 */
	static String totals(ShoppingListActivity cart) {
		return ((TextView) cart.findViewById(R.id.totalPrice_tv)).getText() + " "
				+ ((TextView) cart.findViewById(R.id.shoplist_settlement)).getText();
	}

	/** Selects one and all, changes a quantity, deletes by long press; settles nothing (refused), then the rest. */
	@Test
	public void cart() throws Exception {
		JsonObject buyer = Buyer.cart("13700000901");
		ShoppingListActivity cart = openCart();
		ListView list = (ListView) cart.findViewById(R.id.shopcar_listview);
		// Row 1 is the 1-metre line (12.50), so selecting it alone gives ¥12.50 for one line.
		// Buyer.row first waits for both rows to exist.
		Shop.tap(Buyer.row(list, 1).findViewById(R.id.cart_select));
		assertEquals("¥12.50 结算（1）", totals(cart));
		// Select-all pressed twice first selects every line and then clears them all, so the
		// settlement below has nothing chosen and is refused without starting a screen.
		Shop.tap(cart.findViewById(R.id.shopcar_selectall));
		Shop.tap(cart.findViewById(R.id.shopcar_selectall));
		Shop.tap(cart.findViewById(R.id.shoplist_settlement));
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
		assertNull(Shop.nextStarted());
		Shop.tap(cart.findViewById(R.id.shopcar_selectall));
		// Selecting both lines gives 2 × 12.50 + 1 × 12.50 = 37.50.
		assertEquals("¥37.50 结算（2）", totals(cart));

		Shop.tap(Buyer.row(list, 1).findViewById(R.id.xiugai_num));
		AlertDialog number = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(number).getView()).setText("3");
		// Setting row 1 to 3 metres makes the total 2 × 12.50 + 3 × 12.50 = 62.50.
		number.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shop.until(() -> Shop.texts(Buyer.row(list, 1)).contains("x3"));
		assertEquals("¥62.50 结算（2）", totals(cart));

		// The long-click listener is called directly on row 0, the 2-metre line, and the confirm
		// button of the dialog it shows deletes the line.
		list.getOnItemLongClickListener().onItemLongClick(list, Buyer.row(list, 0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.my_tishi_dialog_queding).performClick();
		Shop.until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && list.getCount() == 1);
		JsonArray left = Buyer.data(buyer, "cart/list", "{}").getAsJsonArray("shoppingCarts");
		assertEquals("1 3", left.size() + " " + left.get(0).getAsJsonObject().get("number"));
		Shop.tap(cart.findViewById(R.id.shoplist_settlement));
		Intent sure = Shop.nextStarted();
		assertEquals(MakeSureOrderActivity.class.getName(), sure.getComponent().getClassName());
		// Only the 3-metre line is left, so the confirmation screen gets 3 × 12.50 = 37.50 and
		// that single line.
		assertEquals("37.50 x3", sure.getStringExtra("totalPrice") + " x" + ((ShopCar) ((List<?>) sure.getSerializableExtra("list")).get(0)).getNumber());
	}

	/** The default address, another picked on MyAddressActivity, invoice and remark; the order shown on DinDanActivity. */
	@Test
	public void confirm() throws Exception {
		JsonObject buyer = Buyer.cart("13700000902");
		ShoppingListActivity cart = openCart();
		// Waits for both rows so that select-all covers both lines.
		Buyer.row((ListView) cart.findViewById(R.id.shopcar_listview), 1);
		Shop.tap(cart.findViewById(R.id.shopcar_selectall));
		Shop.tap(cart.findViewById(R.id.shoplist_settlement));
		MakeSureOrderActivity sure = Shop.open(Shop.nextStarted());
		ListView list = (ListView) sure.findViewById(R.id.makesureorder_listview);
		// The default address, 张三, is shown in the first row.
		Shop.until(() -> Shop.texts(Buyer.row(list, 0)).contains("张三"));
		assertEquals("¥ 37.50", ((TextView) sure.findViewById(R.id.totalPrice_text)).getText().toString());
		Shop.tap(Buyer.row(list, 0));
		Intent pick = Shop.nextStarted();
		// Tapping the address row starts MyAddressActivity with pageType "1". Picking row 1 there
		// (李四) returns that address to the confirmation screen.
		assertEquals("1", pick.getStringExtra("pageType"));
		MyAddressActivity addresses = Shop.open(pick);
		ListView rows = (ListView) addresses.findViewById(R.id.myaddress_listview);
		rows.performItemClick(Buyer.row(rows, 1), 1, 1);
		Shop.until(() -> Shop.texts(Buyer.row(list, 0)).contains("李四"));
		((TextView) sure.findViewById(R.id.invoice)).setText("某某公司");
		((TextView) sure.findViewById(R.id.remarkContent)).setText("周末送货");
		Shop.tap(sure.findViewById(R.id.makeorder_settlement));
		// Submitting the order finishes the confirmation screen, which then starts the order list.
		Shop.until(() -> sure.isFinishing());
		DinDanActivity orders = Shop.open(Shop.nextStarted());
		assertEquals(0, Buyer.data(buyer, "cart/list", "{}").getAsJsonArray("shoppingCarts").size());
		// Colour A1 has sold 2 + 1 = 3 metres after the order.
		assertEquals(3, Buyer.data(Buyer.owner, "goods/list/user", "{shopsId:" + Buyer.owner.get("shopsId") + ",state:'alive'}").getAsJsonArray("goods")
				.get(0).getAsJsonObject().getAsJsonArray("specificationsList").get(0).getAsJsonObject().getAsJsonArray("colorList").get(0)
				.getAsJsonObject().get("sale").getAsInt());
		JsonObject order = Buyer.data(buyer, "order/list/user", "{stateFiter:'unfinish',page:1,size:1000}").getAsJsonArray("orders").get(0).getAsJsonObject();
		// The order keeps the picked address, the invoice, the remark and both cart lines.
		assertEquals("李四 某某公司 周末送货 2", order.getAsJsonObject("address").get("recipients").getAsString() + " " + order.get("invoice").getAsString()
				+ " " + order.get("remarkContent").getAsString() + " " + order.getAsJsonArray("shoppingCartList").size());
		String row = Shop.texts(Buyer.row((ListView) orders.findViewById(R.id.ordershop_listview), 0));
		assertTrue(row, row.contains("未付款") && row.contains("合计：¥37.50"));
	}

	/** The server refuses a quantity below 1, another's cart line, an order with no address, a second payment above 1 - minPay. */
	@Test
	public void cartRules() throws Exception {
		JsonObject buyer = Buyer.cart("13700000907");
		// line is an unclosed JSON fragment, "{shoppingCartId:" plus the quoted id, which each
		// request below completes.
		String line = "{shoppingCartId:" + Buyer.data(buyer, "cart/list", "{}").getAsJsonArray("shoppingCarts").get(0).getAsJsonObject().get("shoppingCartId");
		// A quantity of 0 is refused.
		assertEquals("商品数量不正确", Buyer.say(buyer, "cart/update", line + ",num:'0'}"));
		// A second buyer cannot delete the first buyer's line.
		assertEquals("购物车中没有该商品", Buyer.say(Shop.signIn("13700000908", "1"), "cart/delete", line + "}"));
		// substring(16) drops the 16 characters of "{shoppingCartId:" and leaves only the quoted
		// id for the list.
		assertEquals("请选择收货地址", Buyer.say(buyer, "order/submit", "{shoppingCartIdList:[" + line.substring(16) + "],addressId:''}"));
		// With minPay 0.3, the second payment may be at most 1 - 0.3 = 0.7, so 0.8 is refused.
		assertEquals("二付比例超出范围", Buyer.say(buyer, "cart/submit", "{goodsId:'" + Buyer.goods
				+ "',scDescription:'',price:'12.5',colorNumber:'A1',num:1,secondPayProportion:'0.8'}"));
	}
}
