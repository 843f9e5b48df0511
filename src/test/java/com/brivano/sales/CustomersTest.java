/*
 * Tests the customer screens reached from the Administration tab through Desk. It covers adding a
 * customer with validation and a card photo, editing the phone from the detail screen, opening the
 * marketing screen, and a row whose view is recycled by scrolling. Each step is checked both on
 * the list screen and in the server's customer/list reply.
 */
package com.brivano.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivano.Shop;
import com.brivano.activity.manager.AddCustomerActivity;
import com.brivano.activity.manager.CustManagerActivity;
import com.brivano.activity.manager.CustomerDetailActivity;
import com.brivano.entity.CustManagerEntity;
import com.brivano.privateshop.R;

@RunWith(RobolectricTestRunner.class)
public class CustomersTest {

	@Test
	public void addEditAndMarketACustomer() throws Exception {
		CustManagerActivity list = Desk.tile("13700001001", R.id.admini_customer);
		// A new account has no customers, so the empty hint shows.
		Shop.until(() -> Shop.texts(list.findViewById(R.id.tishi)).contains("暂无客户"));
		Shop.menu(list);
		AddCustomerActivity add = Shop.open(Shop.nextStarted());
		Shop.type(add, R.id.cust_name, "王经理");
		Shop.tap(add.findViewById(R.id.cust_button));
		// Saving with only a name is refused because no valid phone was entered.
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		Shop.type(add, R.id.cust_phone, "13912345678");
		Shop.type(add, R.id.cust_company, "锦纶纺织");
		String card = Shop.photo(add, R.id.add_image, "imageurl");
		Shop.tap(add.findViewById(R.id.cust_button));
		// The list reloads with the new customer once the add screen finishes.
		Shop.until(() -> Shop.texts(list.findViewById(R.id.custmanager_listview)).contains("王经理"));
		assertTrue(add.isFinishing());
		JSONObject held = Desk.post("customer/list").getJSONObject("data").getJSONObject("customerMap")
				.getJSONArray("").getJSONObject(0);
		assertEquals(card, held.getString("cardPhoto"));
		assertEquals("锦纶纺织", held.getString("customerCompanyName"));

		ListView rows = (ListView) list.findViewById(R.id.custmanager_listview);
		Shop.tap(Shop.row(rows, 0).findViewById(R.id.customer_detail));
		CustomerDetailActivity detail = Shop.open(Shop.nextStarted());
		assertEquals("锦纶纺织", Shop.texts(detail.findViewById(R.id.cust_company)).trim());
		Shop.type(detail, R.id.cust_phone, "13987654321");
		Shop.menu(detail);
		Shop.until(() -> Shop.texts(rows).contains("13987654321"));
		// The edit changed the existing customer rather than adding one, so the server still holds
		// exactly one.
		assertEquals(1, Desk.post("customer/list").getJSONObject("data").getJSONObject("customerMap").getJSONArray("").length());

		Shop.tap(Shop.row(rows, 0).findViewById(R.id.customer_marketing));
		Intent market = Shop.nextStarted();
		// The marketing screen gets the edited phone as an extra and shows it.
		assertEquals("13987654321", market.getStringExtra("phone"));
		assertTrue(Shop.texts(Shop.open(market).findViewById(android.R.id.content)).contains("13987654321"));
	}

	/** A row scrolled into view (its view recycled from a row scrolled away) opens the customer it shows. */
	@Test
	public void aScrolledRowOpensItsOwnCustomer() throws Exception {
		Desk.tile("13700001002", R.id.admini_customer);
		// Twenty customers, numbered 10 to 29, so each phone has 11 digits, e.g. 13900000010.
		for (int i = 10; i < 30; i++) {
			Desk.post("customer/submit", "customerName", "客户" + i, "customerPhone", "139000000" + i, "customerType", "A");
		}
		CustManagerActivity list = Shop.open(new Intent(RuntimeEnvironment.getApplication(), CustManagerActivity.class));
		ListView rows = (ListView) list.findViewById(R.id.custmanager_listview);
		Shop.until(() -> rows.getCount() == 20);
		// A 720 × 600 size lets the list lay out only some rows and reuse their views on scroll.
		// Ten 300 px scrolls move 3000 px down.
		rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 720, 600);
		for (int i = 0; i < 10; i++) {
			rows.scrollListBy(300);
		}
		// The first child is now a reused view. Its detail button must open the customer whose
		// name it shows, not the one the view first held.
		View row = rows.getChildAt(0);
		String name = ((TextView) row.findViewById(R.id.custmanager_name)).getText().toString();
		assertTrue(name, rows.getFirstVisiblePosition() > 0);
		Shop.tap(row.findViewById(R.id.customer_detail));
		assertEquals(name, ((CustManagerEntity) Shop.nextStarted().getSerializableExtra("custManagerEntity")).getCustomerName());
	}
}
