/*
 * Checks the tracking rules. Steps must be written in order, and a record hidden by the server
 * stays visible to the order's tracker. An account that neither made nor tracks the order sees
 * none of it and is refused both in the app and by the server. The search helper opens a fresh
 * tracking screen for each account and waits for its loaded toast.
 */
package com.brivano.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.ListView;
import android.widget.Spinner;

import com.brivano.Shop;
import com.brivano.activity.SearchHistoryActivity;
import com.brivano.activity.manager.AddDocuRecordActivity;
import com.brivano.activity.manager.DocuManagerActivity;
import com.brivano.privateshop.R;

@RunWith(RobolectricTestRunner.class)
public class TrackingRulesTest {

	/** Searches the order on a new tracking screen of the phone's account. */
	static DocuManagerActivity search(String phone, String id) {
		DocuManagerActivity docu = Desk.tile(phone, R.id.admini_documentary);
		Shop.tap(docu.findViewById(R.id.search_content));
		SearchHistoryActivity search = Shop.open(Shop.nextStarted());
		Shop.type(search, R.id.searchhistory_content, id);
		// The same toast may already be the latest from an earlier screen, so toasts are cleared
		// first, making the wait below see the one from this search.
		ShadowToast.reset();
		Shop.tap(search.findViewById(R.id.searchhistory_sure));
		Shop.until(() -> "请按顺序填写跟单步骤".equals(ShadowToast.getTextOfLatestToast()));
		return docu;
	}

	@Test
	public void stepsGoInOrderAndOnlyTheMakerOrTrackerWrites() throws Exception {
		DocuManagerActivity docu = Desk.tile("13700009001", R.id.admini_documentary);
		String id = Desk.quickOrder("HT-R1", "13700009002");
		Shop.tap(docu.findViewById(R.id.documanager_addresult));
		AddDocuRecordActivity record = Shop.open(Shop.nextStarted());
		Shop.type(record, R.id.adddocu_number, id);
		Shop.type(record, R.id.adddocu_content, "色卡已寄出");
		((Spinner) record.findViewById(R.id.adddocu_step)).setSelection(2);
		Shop.menu(record);
		Shop.until(() -> "请按顺序填写跟单步骤".equals(ShadowToast.getTextOfLatestToast()));
		((Spinner) record.findViewById(R.id.adddocu_step)).setSelection(0);
		Shop.menu(record);
		Shop.until(() -> Shop.texts(docu.findViewById(R.id.documanager_listview)).contains("色卡已寄出"));
		Shop.menu(docu);
		assertEquals(id, Shop.nextStarted().getStringExtra("shoppingcarId"));
		// Hides the new record on the server by setting visible to 0, so the searches below can
		// tell the tracker from another account.
		Desk.post("tracking/visible", "orderTrackingId", Desk.tracking(id).getJSONObject(0).getString("orderTrackingId"),
				"visible", "0");

		ListView tracker = (ListView) search("13700009002", id).findViewById(R.id.documanager_listview);
		// 13700009002 is the tracker named when the order was made, and it still sees the hidden
		// record.
		assertTrue(Shop.until(() -> Shop.texts(tracker).contains("色卡已寄出")));

		DocuManagerActivity other = search("13700009003", id);
		ListView rows = (ListView) other.findViewById(R.id.documanager_listview);
		// Lays out the first row so the list text below is read from rows that exist.
		Shop.row(rows, 0);
		assertFalse(Shop.texts(rows).contains("色卡已寄出"));
		Shop.tap(Shop.row(rows, 1).findViewById(R.id.mineAccount_management_head));
		assertEquals("您没有权限操作", ShadowToast.getTextOfLatestToast());
		// Posted straight to the server, a step for this order is refused with the permission
		// message.
		assertEquals("没有权限填写此订单的跟单", Desk.post("tracking/submit", "shoppingCartId", id, "step", "1",
				"content", "x").getString("message"));
	}
}
