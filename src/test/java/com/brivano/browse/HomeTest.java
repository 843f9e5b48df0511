/*
 * Checks that the home tab shows the chosen shop's newest goods, group buys and advert gallery,
 * and opens the right screens from them. The shop id is written to the "test" shared preferences
 * before MainActivity is built. The test then waits for the server data to appear and taps each
 * entry. Afterwards a second shop's id is written and a ShopIdEvent is posted on the EventBus, and
 * the home tab must reload with that shop's listings.
 */
package com.brivano.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.widget.Gallery;

import com.brivano.Shop;
import com.brivano.activity.manager.DocuManagerActivity;
import com.brivano.activity.product.AllGroupActivity;
import com.brivano.activity.product.AllProductActivity;
import com.brivano.activity.product.MoreGroupActivity;
import com.brivano.activity.product.ProductDetailActivity;
import com.brivano.entity.Home_pic_entity;
import com.brivano.entity.MyStoreEntity;
import com.brivano.entity.ShopIdEvent;
import com.brivano.entity.TuanGouEntity;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void homeShowsTheShopsListingsAndOpensThem() throws Exception {
		JsonObject owner = Listings.shop("13712000101");
		Listings.goods(owner, "首页新品布", "春款", "1");
		Listings.group(owner, "首页团购布");
		Shop.signIn("13712000102", "pw123456");
		String shopsId = owner.get("shopsId").getAsString();
		// commit writes the preference synchronously, so the id is already stored when
		// MainActivity is set up on the next line.
		RuntimeEnvironment.getApplication().getSharedPreferences("test", 0).edit().putString("shopsId", shopsId).commit();
		Activity home = Shop.tab(Robolectric.buildActivity(MainActivity.class).setup().get(), 0);
		Gallery gallery = (Gallery) home.findViewById(R.id.home_headview_gallery);
		// The group-buy tile must show the title and then 剩 on the next line, and the gallery
		// needs at least two adverts.
		assertTrue(Shop.until(() -> Shop.texts(home.findViewById(R.id.TG1)).contains("首页团购布\n剩")
				&& Shop.texts(home.findViewById(R.id.xp1)).contains("首页新品布") && gallery.getCount() >= 2));
		int advert = 0;
		// Searches the gallery for the advert named after the group buy's first image, whose type
		// must be YS.
		while (!((Home_pic_entity) gallery.getAdapter().getItem(advert)).getName().equals("首页团购布1.jpg")) {
			advert++;
		}
		assertEquals("YS", ((Home_pic_entity) gallery.getAdapter().getItem(advert)).getType());

		Shop.tap(home.findViewById(R.id.xp1));
		Intent detail = Shop.nextStarted();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("首页新品布", ((MyStoreEntity) detail.getSerializableExtra("mystorentity")).getTitle());
		Shop.tap(home.findViewById(R.id.TG1));
		assertEquals("首页团购布", ((TuanGouEntity) Shop.nextStarted().getSerializableExtra("tuangouEntity")).getTitle());
		// Tapping that advert opens MoreGroupActivity for the current shop.
		gallery.performItemClick(null, advert, advert);
		Intent more = Shop.nextStarted();
		assertEquals(MoreGroupActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(shopsId, more.getStringExtra("shopsId"));
		Shop.tap(home.findViewById(R.id.moreTuanGou));
		assertEquals(AllGroupActivity.class.getName(), Shop.nextStarted().getComponent().getClassName());
		Shop.tap(home.findViewById(R.id.newproduct));
		assertEquals(AllProductActivity.class.getName(), Shop.nextStarted().getComponent().getClassName());
		Shop.tap(home.findViewById(R.id.ordermanager));
		assertEquals(DocuManagerActivity.class.getName(), Shop.nextStarted().getComponent().getClassName());

		JsonObject other = Listings.shop("13712000103");
		for (String title : new String[] { "甲布", "乙布" }) {
			Listings.goods(other, title, "春款", "1");
			Listings.group(other, title + "团购");
		}
		// The new id goes into the preferences before the event is posted, so the reload can
		// already read it.
		RuntimeEnvironment.getApplication().getSharedPreferences("test", 0).edit().putString("shopsId", other.get("shopsId").getAsString()).commit();
		EventBus.getDefault().post(new ShopIdEvent("13712000103"));
		// Each (?=...) lookahead requires a title somewhere in the two tiles combined, so either
		// order passes; (?s) lets . cross the newlines inside the tile texts.
		assertTrue(Shop.until(() -> (Shop.texts(home.findViewById(R.id.TG1)) + Shop.texts(home.findViewById(R.id.TG2))).matches("(?s)(?=.*甲布团购)(?=.*乙布团购).*")
				&& (Shop.texts(home.findViewById(R.id.xp1)) + Shop.texts(home.findViewById(R.id.xp2))).matches("(?s)(?=.*甲布)(?=.*乙布).*")));
	}
}
