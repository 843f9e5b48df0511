/*
 * Opens StoreDetailActivity for an account that holds a store application. It checks that the
 * screen shows the store's description, owner, bank and account number, and that the business
 * photo stays hidden. The menu action then starts EditStoreDetail with the detail passed as JSON
 * under "myStoredetail", carrying the ID-card path and the personal application type, and the
 * detail screen finishes.
 */
package com.brivano.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;

import com.brivano.Shop;
import com.brivano.activity.product.EditStoreDetail;
import com.brivano.activity.product.StoreDetailActivity;
import com.brivano.entity.StoreDetail;
import com.brivano.privateshop.R;
import com.google.gson.Gson;

@RunWith(RobolectricTestRunner.class)
public class StoreDetailTest {

	@Test
	public void storeDetailShowsTheApplicationAndOpensItsEdit() throws Exception {
		Listings.shop(Shop.signIn("13712000701", "pw123456"), true);
		StoreDetailActivity store = Shop.open(new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class));
		// (?s) lets .* run across line breaks, since the joined texts of the content view may span
		// lines; the order of the four parts is also part of the check.
		assertTrue(Shop.until(() -> Shop.texts(store.findViewById(android.R.id.content))
				.matches("(?s).*专营针织面料.*王店主.*工商银行.*6222000011112222.*")));
		assertEquals(View.GONE, store.findViewById(R.id.BussinessPhoto).getVisibility());
		Shop.menu(store);
		Intent edit = Shop.nextStarted();
		assertEquals(EditStoreDetail.class.getName(), edit.getComponent().getClassName());
		StoreDetail sent = new Gson().fromJson(edit.getStringExtra("myStoredetail"), StoreDetail.class);
		assertEquals("upload/id.jpg personal", sent.getIdCard() + " " + sent.getApplyType());
		assertTrue(store.isFinishing());
	}
}
