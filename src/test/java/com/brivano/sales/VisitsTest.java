/*
 * Walks one customer visit through add, detail, edit and delete. It checks the reminder alert, the
 * time the server stores and the list after each change.
 */
package com.brivano.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.widget.ListView;

import com.brivano.Shop;
import com.brivano.activity.manager.AddCustomerCallActivity;
import com.brivano.activity.manager.BianjiActivity;
import com.brivano.activity.manager.CustomerCallActivity;
import com.brivano.activity.manager.MyTaskDetailActivity;
import com.brivano.privateshop.R;

@RunWith(RobolectricTestRunner.class)
public class VisitsTest {

	@Test
	public void addEditAndDeleteAVisit() throws Exception {
		CustomerCallActivity list = Desk.tile("13700002001", R.id.admini_call);
		Shop.until(() -> Shop.texts(list.findViewById(R.id.tishi)).contains("暂无拜访"));
		Shop.menu(list);
		AddCustomerCallActivity add = Shop.open(Shop.nextStarted());
		Shop.type(add, R.id.addcall_content, "拜访王经理，谈春季面料");
		Shop.tap(add.findViewById(R.id.addcall_choosetime));
		Shop.ok();
		// The time shown after confirming the picker is kept to compare with the server's
		// createTime and with the detail screen.
		String time = Shop.texts(add.findViewById(R.id.addcall_time)).trim();
		Shop.menu(add);
		ListView rows = (ListView) list.findViewById(R.id.customer_listview);
		Shop.until(() -> Shop.texts(rows).contains("谈春季面料"));
		// Saving a visit shows a reminder alert whose message is the fixed prefix followed by the
		// visit content.
		assertEquals("私铺客户拜访提醒：拜访王经理，谈春季面料",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		JSONObject held = Desk.post("sales/list").getJSONObject("data").getJSONArray("salesOpts").getJSONObject(0);
		assertEquals(time, held.getString("createTime"));

		// A row click opens the detail screen, whose menu leads to the shared edit screen.
		rows.performItemClick(Shop.row(rows, 0), 0, 0);
		MyTaskDetailActivity detail = Shop.open(Shop.nextStarted());
		assertTrue(Shop.texts(detail.findViewById(R.id.mytaskdetail_time)).contains(time));
		Shop.menu(detail);
		BianjiActivity edit = Shop.open(Shop.nextStarted());
		Shop.type(edit, R.id.bianji_content, "再次拜访王经理");
		Shop.menu(edit);
		Shop.until(() -> Shop.texts(rows).contains("再次拜访王经理"));

		// Deleting the only visit brings back the empty hint, and the server list becomes empty.
		Desk.delete(list, rows, "暂无拜访");
		assertEquals(0, Desk.post("sales/list").getJSONObject("data").getJSONArray("salesOpts").length());
	}
}
