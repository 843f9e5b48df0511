/*
 * Tests the owner's group buys from the store screen: adding one through the form, editing it,
 * deleting it, editing from the group-buy list, editing after refusals, and refunding the orders
 * of an ended group buy. group reads the owner's first group buy in a state from the server, and
 * detail opens a grid cell's detail. time sets the wheel date picker, and shown tells whether the
 * order list holds exactly one order in a state. Most steps open each screen from the intent the
 * previous tap started, then check both the screen and the server's copy.
 */
package com.brivano.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Spinner;

import com.brivano.Shop;
import com.brivano.entity.OrderShop;
import com.brivano.privateshop.R;
import com.google.gson.JsonObject;
import com.widget.time.WheelView;

/** Issue 10: the owner's group buys: AddTuangouActivity, EditTGtuangouActivity, and the refund on their detail. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

	static JsonObject group(String state) throws Exception {
		// Only the first group buy in the list is returned for the state.
		return Owner.post("group/list", "{shopsId:'" + Owner.account.get("shopsId").getAsString() + "',state:'" + state + "'}")
				.getAsJsonObject("data").getAsJsonArray("groupPurchaseLsit").get(0).getAsJsonObject();
	}

	/** Taps the cell of the owner's group-buy grid: its detail, in edit mode. */
	static Activity detail(Activity my, int position) {
		Shop.item((AbsListView) my.findViewById(R.id.groupPurchase_gv), position);
		return Shop.open(Shop.nextStarted());
	}

	/** Picks a time on the wheel, the years moved on by the given number. */
	static void time(Activity a, int id, int years) {
		Shop.tap(a.findViewById(id));
		// The tap opens an alert dialog of wheels. The year wheel moves by the given count from
		// its current item, and Shop.ok confirms: with 0 the preset year stays, and with 1 the
		// time lies a year on.
		WheelView year = (WheelView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.year);
		year.setCurrentItem(year.getCurrentItem() + years);
		Shop.ok();
	}

	@Test
	public void addEditAndDeleteAGroupBuy() throws Exception {
		Shop.tap(Owner.store("13715000301").findViewById(R.id.manager_store));
		Activity my = Shop.open(Shop.nextStarted());
		Shop.menu(my);
		Shop.tap(Shop.popup().findViewById(R.id.btn_take_tuangou));
		Activity add = Shop.open(Shop.nextStarted());
		// Five entries in the tag spinner show that the form has loaded before it is filled.
		Shop.until(() -> ((Spinner) add.findViewById(R.id.biaoqian)).getCount() == 5);
		int[] ids = { R.id.addshop_shopmiaoshu, R.id.chengfenbili, R.id.kezhong, R.id.menfu, R.id.bianhao, R.id.danwei, R.id.danjia,
				R.id.tuangoujia, R.id.shoufubili, R.id.cantuanrenshu };
		String[] texts = { "夏季真丝", "桑蚕丝100%", "80", "114", "ZS-01", "米", "60", "45", "20", "100" };
		for (int i = 0; i < ids.length; i++) {
			Shop.type(add, ids[i], texts[i]);
		}
		Shop.tap(Shop.row((AbsListView) add.findViewById(R.id.topicImg_gv), 0).findViewById(R.id.topicPicImg));
		Owner.picked(add);
		Shop.tap(Shop.row((AbsListView) add.findViewById(R.id.colorImg_gv), 0).findViewById(R.id.topicPicImg));
		Shop.tap(Shop.popup().findViewById(R.id.btn_putong_shop));
		Owner.swatch(add, null);
		time(add, R.id.starttime, 0);
		time(add, R.id.endtime, 1);
		// The end time as the form shows it, trimmed, is what the server must hold, and it must
		// survive the edit below.
		String end = Shop.texts(add.findViewById(R.id.endtime)).trim();
		// The lone "." is refused; another picture is then added from the last cell, and 20 is
		// accepted.
		Shop.type(add, R.id.shoufubili, ".");
		Shop.tap(add.findViewById(R.id.summit));
		assertEquals("请输入首付比例", ShadowToast.getTextOfLatestToast());
		AbsListView pictures = (AbsListView) add.findViewById(R.id.topicImg_gv);
		Shop.tap(Shop.row(pictures, pictures.getCount() - 1).findViewById(R.id.topicPicImg));
		Owner.picked(add);
		Shop.type(add, R.id.shoufubili, "20");
		Shop.tap(add.findViewById(R.id.summit));
		Shop.until(add::isFinishing);
		assertEquals("团购添加成功", ShadowToast.getTextOfLatestToast());
		// The grid shows the group price 45 with two decimals.
		Shop.until(() -> Shop.texts(my.findViewById(R.id.groupPurchase_gv)).contains("45.00"));
		JsonObject held = group("alive");
		// The typed 20 is held as minPay 0.2.
		assertEquals("夏季真丝 白色 0.2 " + end, held.get("content").getAsString() + " " + held.get("colorNumber").getAsString() + " "
				+ held.get("minPay") + " " + held.get("endTime").getAsString());
		// The public group list, read without an account, also carries the new group buy.
		assertTrue(Shop.post(null, "group/list1", "{}").toString().contains("夏季真丝"));

		Shop.menu(detail(my, 0));
		Activity edit = Shop.open(Shop.nextStarted());
		Shop.type(edit, R.id.addshop_shopmiaoshu, "夏季加厚真丝");
		Shop.type(edit, R.id.tuangoujia, "40");
		Shop.tap(edit.findViewById(R.id.summit));
		Shop.until(() -> Shop.texts(my.findViewById(R.id.groupPurchase_gv)).contains("40.00"));
		// The edit changed only the title and the price, so the end time read back is still the
		// one picked.
		assertEquals("夏季加厚真丝 " + end, group("alive").get("content").getAsString() + " " + group("alive").get("endTime").getAsString());

		Shop.menu(detail(my, 0));
		Activity delete = Shop.open(Shop.nextStarted());
		// The delete control is the activity's field. After it, the revoke switch shows the
		// deleted group buy at 40.00, and the server holds it as revoke.
		Shop.tap((View) ReflectionHelpers.getField(delete, "delete"));
		Shop.until(delete::isFinishing);
		Shop.tap(my.findViewById(R.id.product_revoke));
		Shop.until(() -> Shop.texts(my.findViewById(R.id.groupPurchase_gv)).contains("40.00"));
		assertEquals("revoke", group("revoke").get("state").getAsString());
	}

	/**
	 * MyStore's group-buy header lists them in MoreGroupActivity, whose detail edits one; the list then
	 * reloads. Of two edits in a run, the first with a new picture, the second keeps its own pictures.
	 */
	@Test
	public void editFromTheShopsGroupBuys() throws Exception {
		Activity store = Owner.store("13715000501");
		// Shared start of the two seeded group buys, which differ in title and picture; both end
		// far ahead, so they stay alive.
		String group = "{originalPrice:30,currentPrice:20,minPay:0.2,kindId:'2',endTime:'2099-01-01 10:00:00',colorImage:'upload/green.jpg',";
		Owner.list("group/submit", group + "content:'棉麻团购',images:'goods/a.jpg'}");
		Owner.list("group/submit", group + "content:'真丝团购',images:'goods/b.jpg'}");
		Shop.tap(store.findViewById(R.id.manager_store));
		Shop.tap(Shop.open(Shop.nextStarted()).findViewById(R.id.tuangoushop));
		Activity more = Shop.open(Shop.nextStarted());
		AbsListView rows = (AbsListView) more.findViewById(R.id.groupPurchase_gv);
		Shop.until(() -> rows.getCount() == 2);
		// Row 0 gets a new picture and price 18; row 1 keeps its pictures and gets 19. Each round
		// waits for the list to show the new price, which shows that the list reloaded.
		for (int row = 0; row < 2; row++) {
			String price = String.valueOf(18 + row);
			Shop.item(rows, row);
			Shop.menu(Shop.open(Shop.nextStarted()));
			Activity edit = Shop.open(Shop.nextStarted());
			if (row == 0) {
				AbsListView pictures = (AbsListView) edit.findViewById(R.id.topicImg_gv);
				Shop.tap(Shop.row(pictures, pictures.getCount() - 1).findViewById(R.id.topicPicImg));
				Owner.picked(edit);
			}
			Shop.type(edit, R.id.tuangoujia, price);
			Shop.tap(edit.findViewById(R.id.summit));
			assertTrue(Shop.until(() -> Shop.texts(rows).contains(price + ".00")));
		}
		JsonObject kept = Owner.post("group/list", "{shopsId:'" + Owner.account.get("shopsId").getAsString() + "',state:'alive'}")
				.getAsJsonObject("data").getAsJsonArray("groupPurchaseLsit").get(1).getAsJsonObject();
		// The assertion holds only when the server's entry at index 1 is the group buy edited
		// second, whose picture and colour image stay as seeded.
		assertEquals("goods/a.jpg upload/green.jpg", kept.get("images").getAsString() + " " + kept.get("colorImage").getAsString());
	}

	/**
	 * An edit that takes a palette colour for its own (the swatch opens nothing), drops its only
	 * picture, is refused for its down payment (over 100, empty) and saved with a picture picked anew.
	 */
	@Test
	public void editAgainAfterARefusal() throws Exception {
		Activity store = Owner.store("13715000511");
		Owner.list("group/submit", "{originalPrice:30,currentPrice:20,minPay:0.2,kindId:'2',endTime:'2099-01-01 10:00:00',"
				+ "colorImage:'upload/green.jpg',colorNumber:'G1',content:'棉麻团购',images:'goods/a.jpg'}");
		Shop.tap(store.findViewById(R.id.manager_store));
		Activity my = Shop.open(Shop.nextStarted());
		Shop.until(() -> ((AbsListView) my.findViewById(R.id.groupPurchase_gv)).getCount() == 1);
		Shop.menu(detail(my, 0));
		Activity edit = Shop.open(Shop.nextStarted());
		AbsListView colors = (AbsListView) edit.findViewById(R.id.colorImg_gv);
		// Deleting the seeded colour frees row 0, which then takes a palette colour.
		Shop.tap(Shop.row(colors, 0).findViewById(R.id.delete));
		Shop.tap(Shop.row(colors, 0).findViewById(R.id.topicPicImg));
		Shop.tap(Shop.popup().findViewById(R.id.btn_putong_shop));
		Owner.swatch(edit, null);
		View shown = Shop.popup();
		Shop.tap(Shop.row(colors, 0).findViewById(R.id.topicPicImg));
		assertSame(shown, Shop.popup());

		Owner.refusedThenSaved(edit);
		JsonObject held = group("alive");
		// The colour number comes from the palette, and minPay is 0.3 after the refusals.
		// Splitting images on "-" gives one part, because the dropped picture is gone and only the
		// newly picked one is held.
		assertEquals("白色 0.3 1", held.get("colorNumber").getAsString() + " " + held.get("minPay") + " "
				+ held.get("images").getAsString().split("-").length);
	}

	/**
	 * The refund of an ended group buy's orders (not while it runs); the buyer then confirms the
	 * T/T refund in ShopOderActivity's finished orders.
	 */
	@Test
	public void refundAnEndedGroupBuy() throws Exception {
		Activity store = Owner.store("13715000401");
		// One group buy has already ended and one is still running; Owner.list returns the id of
		// each.
		String group = "{title:'团购真丝',originalPrice:30,currentPrice:20,minPay:0.2,kindId:'2',endTime:";
		String ended = Owner.list("group/submit", group + "'2025-01-01 10:00:00'}");
		String running = Owner.list("group/submit", group + "'2099-01-01 10:00:00'}");
		// An order on the ended group buy, placed for the buyer; its id is used to check the
		// refund.
		String id = Owner.order("13715000402", "groupPurchaseId:'" + ended + "',price:20");
		// A second order, on the running group buy: two pieces at 20 go into the cart, then the
		// first cart entry is ordered to the first address.
		Shop.post(Owner.buyer, "cart/submit", "{groupPurchaseId:'" + running + "',price:20,scDescription:'',num:2,secondPayProportion:'0.5'}");
		Shop.post(Owner.buyer, "order/submit", "{shoppingCartIdList:[" + Owner.first(Owner.buyer, "cart/list", "shoppingCarts", "shoppingCartId")
				+ "],addressId:" + Owner.first(Owner.buyer, "address/list", "addresses", "addressId") + "}");
		Shop.tap(store.findViewById(R.id.manager_store));
		Activity my = Shop.open(Shop.nextStarted());
		Shop.until(() -> ((AbsListView) my.findViewById(R.id.groupPurchase_gv)).getCount() == 2);
		// Position 0 is the running group buy, refused while its time lasts; position 1 is the
		// ended one, whose refund succeeds.
		Shop.tap(detail(my, 0).findViewById(R.id.sure_tuidan));
		assertEquals("还在活动时间之间", ShadowToast.getTextOfLatestToast());
		Shop.tap(detail(my, 1).findViewById(R.id.sure_tuidan));
		Shop.until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("refund", Owner.shown(Owner.buyer, id).get("state").getAsString());

		// The rest runs as the buyer, through the order tile of Owner.tab.
		Owner.signAs(Owner.buyer);
		Shop.tap(Owner.tab.findViewById(R.id.admini_order));
		Shop.tap(Shop.open(Shop.nextStarted()).findViewById(R.id.ordershop_management));
		Activity orders = Shop.open(Shop.nextStarted());
		AbsListView rows = (AbsListView) orders.findViewById(R.id.ordershop_listview);
		// The coming list first holds the unpaid running order; the finished list then holds the
		// refunded one.
		Shop.until(() -> shown(rows, "unpay"));
		Shop.tap(orders.findViewById(R.id.ordershop_over));
		Shop.until(() -> shown(rows, "refund"));
		// The row's refund button confirms the refund, which the server then records as refunded
		// on the order's first transaction.
		Shop.tap(Shop.row(rows, 0).findViewById(R.id.shoporder_tuikuan));
		Shop.until(() -> "已退款".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("refunded", Owner.shown(Owner.buyer, id).getAsJsonArray("transactions").get(0).getAsJsonObject().get("state").getAsString());

		// The open order, in the row that showed the refund: no refund button; pay asks its first part.
		Shop.tap(orders.findViewById(R.id.ordershop_coming));
		Shop.until(() -> shown(rows, "unpay"));
		// The row view is read again after switching lists, and now shows the open order.
		View row = Shop.row(rows, 0);
		assertEquals(View.GONE, row.findViewById(R.id.shoporder_tuikuan).getVisibility());
		Shop.tap(row.findViewById(R.id.shoporder_jiezhang));
		// Two pieces at 20 give 40; at the down payment of 0.2 the first part is 8.00.
		assertEquals("8.00", Shop.nextStarted().getStringExtra("price"));
	}

	/** Whether the order list holds one order, in the state, and knows it. */
	static boolean shown(AbsListView rows, String state) {
		// Both the view's count and the adapter's count are checked, so a wait on this ends only
		// after the list has taken up the new data.
		return rows.getCount() == 1 && rows.getAdapter().getCount() == 1
				&& state.equals(((OrderShop) rows.getAdapter().getItem(0)).getState());
	}
}
