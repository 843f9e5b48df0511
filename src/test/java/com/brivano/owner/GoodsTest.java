/*
 * Exercises the owner's goods screens against the server. goods reads back the owner's first goods
 * in a given state, edit walks from the goods grid through a detail to its edit screen, and
 * rangeShown tells whether the down-payment range dialog is up. One test seeds goods over the API
 * and saves an edit after a refusal. The other adds goods through the form, including a refused
 * submit, edits them twice and revokes them, checking each step both on screen and on the server.
 * Owner and Shop supply the signed-in store, and the picking of pictures and swatches.
 */
package com.brivano.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivano.Shop;
import com.brivano.privateshop.R;
import com.google.gson.JsonObject;

/** Issue 10: the owner's goods: listed with AddShopActivity, edited and taken off sale with EditTGshopActivity. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

	/** The owner's goods as the server lists them for the state. */
	static JsonObject goods(String state) throws Exception {
		// Only the first goods in the list is returned; each test keeps one goods per store, so
		// that is always the one under test.
		return Owner.post("goods/list/user", "{shopsId:'" + Owner.account.get("shopsId").getAsString() + "',state:'" + state + "'}")
				.getAsJsonObject("data").getAsJsonArray("goods").get(0).getAsJsonObject();
	}

	/** Taps the cell of the owner's goods grid, then 编辑 on its detail: the edit screen. */
	static Activity edit(Activity my) {
		Shop.item((AbsListView) my.findViewById(R.id.shangpinPurchase_gv), 0);
		// The detail's menu action starts the edit screen; each screen is opened from the intent
		// the previous tap started.
		Shop.menu(Shop.open(Shop.nextStarted()));
		return Shop.open(Shop.nextStarted());
	}

	/** Whether the edit screen shows its 首付比例 range dialog. */
	static boolean rangeShown() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The title text tells this dialog apart from any other dialog that is showing; a null
		// dialog means none has been shown yet.
		return d != null && d.isShowing()
				&& "首付比例在0～100之间".equals(((TextView) d.findViewById(R.id.my_tishi_dialog_title)).getText().toString());
	}

	/**
	 * An edit that adds a palette colour (its swatch opens nothing), drops the only picture, is
	 * refused for its down payment (empty, over 100) and saved with a picture picked anew: the goods
	 * keep their kind.
	 */
	@Test
	public void editAgainAfterARefusal() throws Exception {
		Activity store = Owner.store("13715000211");
		// Seeds one goods of kind 3 with one colour, so row 1 of the colour grid is the empty slot
		// after it.
		Owner.list("goods/submit", "{title:'棉麻',content:'棉麻',images:'goods/a.jpg',kindId:'3',minPay:'0.3',classification:'棉',"
				+ "specificationsContexts:[{price:'20',scDescription:'',composition:'棉',colorContexts:[{colorImage:'upload/c.jpg',"
				+ "colorNumber:'C1',stock:'10'}]}]}");
		Shop.tap(store.findViewById(R.id.manager_store));
		Activity my = Shop.open(Shop.nextStarted());
		Shop.until(() -> ((AbsListView) my.findViewById(R.id.shangpinPurchase_gv)).getCount() == 1);
		Activity edit = edit(my);
		AbsListView colors = (AbsListView) edit.findViewById(R.id.colorImg_gv);
		Shop.tap(Shop.row(colors, 1).findViewById(R.id.topicPicImg));
		// The popup's first button leads to the palette, where Owner.swatch picks the colour.
		Shop.tap(Shop.popup().findViewById(R.id.btn_putong_shop));
		Owner.swatch(edit, "5");
		View shown = Shop.popup();
		Shop.tap(Shop.row(colors, 1).findViewById(R.id.topicPicImg));
		// Getting the same popup object after tapping the filled swatch shows that the tap opened
		// nothing new.
		assertSame(shown, Shop.popup());

		Owner.refusedThenSaved(edit);
		JsonObject held = goods("alive");
		// The expected 3 2 means the kind stays as seeded, and the colour list holds the seeded
		// colour plus the palette colour.
		assertEquals("3 2", held.get("kindId").getAsString() + " "
				+ held.getAsJsonArray("specificationsList").get(0).getAsJsonObject().getAsJsonArray("colorList").size());
	}

	@Test
	public void addEditAndRevokeGoods() throws Exception {
		Shop.tap(Owner.store("13715000201").findViewById(R.id.manager_store));
		Activity my = Shop.open(Shop.nextStarted());
		Shop.menu(my);
		Shop.tap(Shop.popup().findViewById(R.id.btn_putong_shop));
		Activity add = Shop.open(Shop.nextStarted());
		// Five entries in the tag spinner show that the form has loaded before it is filled.
		Shop.until(() -> ((Spinner) add.findViewById(R.id.biaoqian)).getCount() == 5);
		int[] ids = { R.id.addshop_shopmiaoshu, R.id.chengfenbili, R.id.kezhong, R.id.menfu, R.id.bianhao, R.id.danwei, R.id.danjia,
				R.id.shoufubili, R.id.shopfenlei };
		String[] texts = { "春季雪纺", "涤纶100%", "120", "150", "XF-01", "米", "18.5", "30", "雪纺" };
		for (int i = 0; i < ids.length; i++) {
			Shop.type(add, ids[i], texts[i]);
		}
		Shop.tap(Shop.row((AbsListView) add.findViewById(R.id.topicImg_gv), 0).findViewById(R.id.topicPicImg));
		Owner.picked(add);
		Shop.tap(Shop.row((AbsListView) add.findViewById(R.id.colorImg_gv), 0).findViewById(R.id.topicPicImg));
		Shop.tap(Shop.popup().findViewById(R.id.btn_putong_shop));
		Owner.swatch(add, "0");
		Shop.tap(add.findViewById(R.id.mCheckSwithcButton));
		// This choice is stored as recommendationDs and puts the goods on the recommendation list
		// checked below.
		Shop.tap(add.findViewById(R.id.xinhuaxin));
		// A lone "." is refused as a down payment. Before the retry, another picture is added from
		// the grid's last cell, which is the add slot.
		Shop.type(add, R.id.shoufubili, ".");
		Shop.tap(add.findViewById(R.id.summit));
		assertEquals("请输入首付比例", ShadowToast.getTextOfLatestToast());
		AbsListView pictures = (AbsListView) add.findViewById(R.id.topicImg_gv);
		Shop.tap(Shop.row(pictures, pictures.getCount() - 1).findViewById(R.id.topicPicImg));
		Owner.picked(add);
		Shop.type(add, R.id.shoufubili, "30");
		Shop.tap(add.findViewById(R.id.summit));
		Shop.until(add::isFinishing);
		assertEquals("商品添加成功", ShadowToast.getTextOfLatestToast());
		Shop.until(() -> Shop.texts(my.findViewById(R.id.shangpinPurchase_gv)).contains("春季雪纺"));
		JsonObject held = goods("alive"), color = held.getAsJsonArray("specificationsList").get(0).getAsJsonObject()
				.getAsJsonArray("colorList").get(0).getAsJsonObject();
		// The typed 30 is held as the fraction 0.3, and palette colour 0 gives the colour number
		// expected here.
		assertEquals("新花型 0.3 白色 -1", held.get("recommendationDs").getAsString() + " " + held.get("minPay") + " "
				+ color.get("colorNumber").getAsString() + " " + color.get("stock"));
		assertTrue(Shop.post(null, "goods/list/recommendation", "{}").toString().contains("春季雪纺"));

		// Each round opens the edit screen again from the grid, so the second edit starts from the
		// goods the first edit saved.
		for (String title : new String[] { "春季中厚雪纺", "春季加厚雪纺" }) {
			Activity edit = edit(my);
			Shop.type(edit, R.id.addshop_shopmiaoshu, title);
			Shop.type(edit, R.id.danjia, "19");
			Shop.tap(edit.findViewById(R.id.summit));
			Shop.until(() -> Shop.texts(my.findViewById(R.id.shangpinPurchase_gv)).contains(title));
		}
		// The price element's toString prints the JSON number, so 19 comes back as 19.0.
		assertEquals("19.0", goods("alive").getAsJsonArray("specificationsList").get(0).getAsJsonObject().get("price").toString());

		Activity revoke = edit(my);
		// The delete control is read from the activity's field rather than found by id.
		Shop.tap((View) ReflectionHelpers.getField(revoke, "delete"));
		Shop.until(revoke::isFinishing);
		// The revoke switch shows the revoked goods, where the last title appears again.
		Shop.tap(my.findViewById(R.id.product_revoke));
		Shop.until(() -> Shop.texts(my.findViewById(R.id.shangpinPurchase_gv)).contains("春季加厚雪纺"));
		assertEquals("revoke", goods("revoke").get("state").getAsString());
	}
}
