/*
 * Checks the goods and group-buy detail screens end to end. Each test creates a shop and a listing
 * on the server, signs in as a different buyer, reaches the listing through a list screen, then
 * opens the detail with the intent that list started. On the detail screen the test checks prices,
 * stock and the rules for the payment ratio, adds the item to the cart and follows the share,
 * call, shop and cart links. It then reopens the same intent in the owner's edit mode, and
 * confirms that leaving the screen ends the gallery timer it started.
 */
package com.brivano.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brivano.Shop;
import com.brivano.activity.ProductActivity;
import com.brivano.activity.ShoppingListActivity;
import com.brivano.activity.product.AllGroupActivity;
import com.brivano.activity.product.EditTGshopActivity;
import com.brivano.activity.product.EditTGtuangouActivity;
import com.brivano.activity.product.ProductDetailActivity;
import com.brivano.activity.product.TuanGouDetailActivity;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.google.gson.JsonObject;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void goodsDetailChoosesAndAddsToTheCart() throws Exception {
		// The goods carry two specifications: 大卷 at 12.5 and 小卷 at 20, each with 红 (stock 10) and
		// 蓝 (stock -1).
		String goodsId = Listings.goods(Listings.shop("13712000501"), "详情布", "春款", "1");
		JsonObject buyer = Shop.signIn("13712000502", "pw123456");
		ProductActivity store = Shop.open(new Intent(app, ProductActivity.class).putExtra("phone", "13712000501"));
		AbsListView grid = (AbsListView) store.findViewById(R.id.produtListView);
		assertTrue(Shop.until(() -> Listings.texts(grid, 0).contains("详情布")));
		Shop.item(grid, 0);
		Intent opened = Shop.nextStarted();
		ProductDetailActivity detail = Shop.open(opened);
		// Before any choice, the first specification and first colour are shown: ￥12.50 and 10 in
		// stock.
		assertEquals("￥12.50 10", texts(detail, R.id.new_productPrice, R.id.product_number));
		assertEquals(2, ((Gallery) detail.findViewById(R.id.home_headview_gallery)).getCount());
		((ViewGroup) detail.findViewById(R.id.guige_gv)).getChildAt(1).performClick();
		((ViewGroup) detail.findViewById(R.id.colors_gv)).getChildAt(1).performClick();
		// After the second specification and second colour are chosen, the price is 20 and a stock
		// of -1 shows as 定制.
		assertEquals("￥20.00 定制", texts(detail, R.id.new_productPrice, R.id.product_number));
		Shop.tap(detail.findViewById(R.id.addProduct));
		// The 70% limit equals 1 − 0.3, the goods' minPay; the group buy below pairs 80% with its
		// minPay of 0.2.
		assertEquals("第二次付款比例不能超过70%，请重新输入", dialogTitle());
		Shop.type(detail, R.id.shop_bili, "50");
		Shop.tap(detail.findViewById(R.id.addProduct));
		// With a valid ratio entered but no quantity, the screen asks for a quantity.
		assertEquals("请输入购买数量", ShadowToast.getTextOfLatestToast());
		Shop.type(detail, R.id.shoplast_number, "3");
		Shop.tap(detail.findViewById(R.id.addProduct));
		assertTrue(Shop.until(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast())));
		// Reads back the buyer's first cart line from the server to check that the chosen
		// specification, colour, quantity and price were stored.
		JsonObject line = Shop.post(buyer, "cart/list", "{}").getAsJsonObject("data").getAsJsonArray("shoppingCarts")
				.get(0).getAsJsonObject();
		assertEquals("小卷 蓝 3 20.0", line.get("scDescription").getAsString() + " " + line.get("colorNumber").getAsString()
				+ " " + line.get("number").getAsInt() + " " + line.get("price").getAsDouble());

		Shop.tap(detail.findViewById(R.id.view1));
		assertEquals(ShoppingListActivity.class.getName(), Shop.nextStarted().getComponent().getClassName());
		Shop.tap(detail.findViewById(R.id.view2));
		assertEquals("13712000501", Shop.nextStarted().getStringExtra("phone"));
		Shop.tap(detail.findViewById(R.id.call));
		assertEquals("tel:13712000501", Shop.nextStarted().getDataString());
		assertEquals(share("GoodShare.html?" + goodsId), shared(detail, "shareItemId"));
		// The same intent with ifbianji=bianji and state=alive opens the owner's view: the buying
		// bar is hidden and the menu item leads to the edit screen.
		ProductDetailActivity mine = Shop.open(opened.putExtra("ifbianji", "bianji").putExtra("state", "alive"));
		assertEquals(View.GONE, mine.findViewById(R.id.bottom_ll).getVisibility());
		menu(mine, "menuItemId");
		assertEquals(EditTGshopActivity.class.getName(), Shop.nextStarted().getComponent().getClassName());
		assertTrue(leftWithItsTimer(ProductDetailActivity.class, opened));
	}

	@Test
	public void groupBuyDetailShowsTheDealAndAddsToTheCart() throws Exception {
		String groupId = Listings.group(Listings.shop("13712000601"), "详情团购布");
		Shop.signIn("13712000602", "pw123456");
		AllGroupActivity all = Shop.open(new Intent(app, AllGroupActivity.class));
		Shop.type(all, R.id.search_content, "详情团购布");
		Shop.tap(all.findViewById(R.id.search_textview));
		AbsListView grid = (AbsListView) all.findViewById(R.id.groupPurchase_gv);
		assertTrue(Shop.until(() -> Listings.texts(grid, 0).contains("详情团购布")));
		Shop.item(grid, 0);
		Intent opened = Shop.nextStarted();
		TuanGouDetailActivity detail = Shop.open(opened);
		assertEquals("已拼0米/100米 ￥ 20.00 2024-01-01 10:00~2099-01-01 10:00",
				texts(detail, R.id.product_number, R.id.tuangouPrice, R.id.tuangoutime));
		Shop.type(detail, R.id.shop_bili, "90");
		Shop.tap(detail.findViewById(R.id.addProduct));
		assertEquals("第二次付款比例不能超过80%，请重新输入", dialogTitle());
		Shop.type(detail, R.id.shop_bili, "50");
		Shop.type(detail, R.id.shoplast_number, "10");
		Shop.tap(detail.findViewById(R.id.addProduct));
		assertTrue(Shop.until(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(share("GroupShare.html?" + groupId), shared(detail, "shareItemId"));
		menu(Shop.open(opened.putExtra("ifbianji", "bianji").putExtra("state", "alive")), "menuItemId");
		assertEquals(EditTGtuangouActivity.class.getName(), Shop.nextStarted().getComponent().getClassName());
		assertTrue(leftWithItsTimer(TuanGouDetailActivity.class, opened));
	}

	/** Opens the screen and leaves it; whether the one gallery timer it started has ended with it. */
	private static boolean leftWithItsTimer(Class<? extends Activity> screen, Intent intent) {
		// Threads are snapshotted before setup so that the difference afterwards holds only
		// threads the screen started.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, intent).setup();
		Set<Thread> timers = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		timers.removeAll(before);
		// Keeps only threads with java.util.Timer's default "Timer-" name prefix.
		timers.removeIf(t -> !t.getName().startsWith("Timer-"));
		c.pause().stop().destroy();
		// Passes only if exactly one new timer thread appeared and it stops running after the
		// activity is destroyed.
		return timers.size() == 1 && Shop.until(() -> !timers.iterator().next().isAlive());
	}

	private static String texts(Activity a, int... ids) {
		String out = "";
		for (int id : ids) {
			// Joins the views' texts with single spaces, in the order the ids are given.
			out += (out.isEmpty() ? "" : " ") + ((TextView) a.findViewById(id)).getText();
		}
		return out;
	}

	private static String dialogTitle() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.my_tishi_dialog_title)).getText().toString();
	}

	private String share(String page) {
		// Share links are the server URL plus fenxiang/ plus the page and the listing id.
		return MainActivity.getUrl(new AQuery(app)) + "fenxiang/" + page;
	}

	/** Taps the screen's action-bar item whose id is in the field. */
	private static void menu(Activity a, String field) {
		Shop.pause();
		// The menu item id is read from the activity field of that name, so the field has to hold
		// an Integer.
		shadowOf(a).clickMenuItem((Integer) ReflectionHelpers.getField(a, field));
	}

	/** The link that the share item hands on to the system's share chooser. */
	private static String shared(Activity a, String field) {
		menu(a, field);
		// The share menu starts a chooser intent whose EXTRA_INTENT carries the text.
		String text = ((Intent) Shop.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// Drops any text before the first "http"; text without "http" makes indexOf return -1, and
		// substring then throws.
		return text.substring(text.indexOf("http"));
	}
}
