/*
 * Drives MainActivity's product tab through one buyer account in three account states, against the
 * server the Shop helpers talk to. With no store, the add button gives a toast, and the open-store
 * dialog leads to ApplyStoreActivity. A search by the owner's number, run from the main menu,
 * fills the tab's kind list and goods grid with the owner's listings. Tapping goods opens their
 * detail and leaves one access for today. The buyer then applies for a store: the add button
 * answers with the review toast until an approval makes the account a provider, whose add button
 * opens AddShopActivity.
 */
package com.brivano.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.widget.ListView;

import com.brivano.Shop;
import com.brivano.activity.ProductActivity;
import com.brivano.activity.SearchActivity;
import com.brivano.activity.manager.AddShopActivity;
import com.brivano.activity.manager.ApplyStoreActivity;
import com.brivano.entity.MyStoreEntity;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.view.PagingGridView;
import com.google.gson.JsonObject;

@RunWith(RobolectricTestRunner.class)
public class ProductTabTest {

	@Test
	public void aSearchedShopFillsTheProductTab() throws Exception {
		// Screens of earlier tests are never destroyed: a fresh bus keeps their ShopIdEvent handlers out.
		Shop.reset();
		JsonObject owner = Listings.shop("13712000201");
		Listings.goods(owner, "春款针织", "春款", "1");
		Listings.goods(owner, "夏款雪纺", "夏款", "1");
		JsonObject buyer = Shop.signIn("13712000202", "pw123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ProductActivity tab = (ProductActivity) Shop.tab(main, 1);
		// The AddNewProduct tap answers according to accountType, which the tab fills in after
		// loading the account, so the test waits for any value before the first tap.
		Shop.until(() -> ReflectionHelpers.getField(tab, "accountType") != null);
		Shop.tap(tab.findViewById(R.id.AddNewProduct));
		assertEquals("您还没有店铺", ShadowToast.getTextOfLatestToast());
		Shop.tap(tab.findViewById(R.id.OpenStore));
		// The first entry of the open-store dialog is the one that starts ApplyStoreActivity.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(ApplyStoreActivity.class.getName(), Shop.nextStarted().getComponent().getClassName());

		// The first item of the main menu starts SearchActivity, which is then opened from that
		// intent.
		shadowOf(main).clickMenuItem(0);
		SearchActivity search = Shop.open(Shop.nextStarted());
		Shop.type(search, R.id.search_content, "13712000201");
		Shop.tap(search.findViewById(R.id.search_textview));
		ListView kinds = (ListView) tab.findViewById(R.id.productClassify_lv);
		PagingGridView grid = (PagingGridView) tab.findViewById(R.id.produtListView);
		// Finishing the search is not enough, because the tab reloads its kinds and goods
		// afterwards. The wait also covers row 1 of the kind list holding the spring kind and the
		// first grid cell showing the summer goods.
		assertTrue(Shop.until(() -> search.isFinishing() && Listings.texts(kinds, 1).equals("春款\n")
				&& Listings.texts(grid, 0).contains("夏款雪纺")));
		// Picking row 1, the spring kind, makes the grid show the spring goods.
		Shop.item(kinds, 1);
		assertTrue(Shop.until(() -> Listings.texts(grid, 0).contains("春款针织")));
		Shop.item(grid, 0);
		assertEquals("春款针织", ((MyStoreEntity) Shop.nextStarted().getSerializableExtra("mystorentity")).getTitle());
		String today = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// The query date carries the current time as well; with the owner's shopsId it must find
		// exactly one access, left by this single search and open.
		assertEquals(1, Shop.post(owner, "userinfo/access/day", "{shopsId:'" + owner.get("shopsId").getAsString()
				+ "',date:'" + today + "'}").getAsJsonObject("data").get("count").getAsInt());

		// The buyer now holds a store application; passed false, it stays unapproved, so the tab's
		// account type becomes review.
		Listings.shop(buyer, false);
		ProductActivity review = (ProductActivity) Shop.tab(main, 1);
		Shop.until(() -> "review".equals(ReflectionHelpers.getField(review, "accountType")));
		Shop.tap(review.findViewById(R.id.AddNewProduct));
		assertEquals("审核中", ShadowToast.getTextOfLatestToast());
		// The server refuses goods from an unapproved store with the same message the tab showed
		// for no store at all.
		assertEquals("您还没有店铺", Shop.post(buyer, "goods/submit", "{}").get("message").getAsString());
		// The approval is posted without an account; after it the reloaded tab reads the buyer as
		// a provider.
		Shop.post(null, "admin/approve", "{phone:'13712000202'}");
		ProductActivity provider = (ProductActivity) Shop.tab(main, 1);
		Shop.until(() -> "provider".equals(ReflectionHelpers.getField(provider, "accountType")));
		Shop.tap(provider.findViewById(R.id.AddNewProduct));
		assertEquals(AddShopActivity.class.getName(), Shop.nextStarted().getComponent().getClassName());
	}
}
