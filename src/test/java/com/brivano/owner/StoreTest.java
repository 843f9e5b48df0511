/*
 * Checks the approved owner's store from StoreManagerActivity. It covers the details from the
 * application that Owner.store posted, edits that are refused and then saved, and what the server
 * then holds. It also checks the visit counts the server kept for one buyer and the owner.
 */
package com.brivano.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;

import com.brivano.Shop;
import com.brivano.activity.product.EditStoreDetail;
import com.brivano.privateshop.R;
import com.google.gson.JsonObject;

import shopserver.Accounts;

/** Issue 10: the approved owner's store: its details, shown and edited from StoreManagerActivity, and its visits. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@Test
	public void showAndEditTheStore() throws Exception {
		Activity store = Owner.store("13715000101");
		Shop.tap(store.findViewById(R.id.apply_shops));
		Activity detail = Shop.open(Shop.nextStarted());
		// Waits until the detail screen has loaded the description posted when the shop was
		// opened.
		Shop.until(() -> Shop.texts(detail.findViewById(android.R.id.content)).contains("专营针织面料"));
		Shop.menu(detail);
		EditStoreDetail edit = Shop.open(Shop.nextStarted());
		assertEquals("王店主", Shop.texts(edit.findViewById(R.id.username)).trim());
		Shop.type(edit, R.id.dianpu_miaoshu, "");
		Shop.tap(edit.findViewById(R.id.applystore_button));
		assertEquals(edit.getString(R.string.dianpumiao), ShadowToast.getTextOfLatestToast());
		// An empty description is refused with a toast, and the edit screen stays open.
		assertFalse(Shop.until(edit::isFinishing));
		Shop.type(edit, R.id.dianpu_miaoshu, "专营真丝面料");
		// The account number is cleared; the server then reports it as 未填.
		Shop.type(edit, R.id.accno, "");
		String office = Shop.photo(edit, R.id.add_huanjing, "imageurl_huanjing");
		Shop.tap(edit.findViewById(R.id.applystore_button));
		Shop.until(edit::isFinishing);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

		JsonObject held = Owner.post("userinfo/watch/open", "{}").getAsJsonObject("data");
		// Only the edited fields change: the new description, the cleared account and the new
		// office photo. The bank and the ID picture stay as they were when the shop was opened.
		assertEquals("专营真丝面料 未填 工商银行 upload/id.jpg " + office, held.getAsJsonObject("shops").get("dsBefore").getAsString() + " "
				+ held.getAsJsonObject("shops").get("accNo").getAsString() + " " + held.getAsJsonObject("shops").get("accnoBank").getAsString()
				+ " " + held.getAsJsonObject("user").get("idCard").getAsString() + " " + held.getAsJsonObject("user").get("officePhoto").getAsString());
		Shop.tap(store.findViewById(R.id.apply_shops));
		Activity again = Shop.open(Shop.nextStarted());
		assertTrue(Shop.until(() -> Shop.texts(again.findViewById(android.R.id.content)).contains("专营真丝面料")));
	}

	/** Today's and this week's visits, as the shop server counted them (not the owner's own). */
	@Test
	public void countTheVisits() throws Exception {
		Owner.store("13715000601");
		// The shop id comes from the owner's account as it stands after Owner.store.
		String shop = "{shopsId:'" + Owner.account.get("shopsId").getAsString() + "'}";
		JsonObject buyer = Accounts.add("13715000602", null, "pw123456");
		// Three visits are posted: the buyer's two count and the owner's one does not, so today
		// and this week each show 2.
		for (JsonObject visitor : new JsonObject[] { buyer, buyer, Owner.account }) {
			Shop.post(visitor, "goods/classification/list", shop);
		}
		Shop.tap(Owner.tab.findViewById(R.id.admini_visits));
		Activity visits = Shop.open(Shop.nextStarted());
		assertTrue(Shop.until(() -> Shop.texts(visits.findViewById(android.R.id.content))
				.equals("今日访问\n2次\n昨日访问\n0次\n本周访问\n2次\n上周访问\n0次\n")));
	}
}
