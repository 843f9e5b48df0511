/*
 * Covers the list screens for goods and group buys: searching, filtering by kind, pull-to-refresh,
 * listing revoked group buys and the owner's edit mode. The second test checks that a reload,
 * whether started by search or by an EventBus event, empties a grid straight away and refills it
 * with the same kind of list. Listings are created on the server first, and every list is then
 * polled until the expected rows arrive.
 */
package com.brivano.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.Spinner;

import com.brivano.Shop;
import com.brivano.activity.product.AllGroupActivity;
import com.brivano.activity.product.AllProductActivity;
import com.brivano.activity.product.MoreGroupActivity;
import com.brivano.activity.product.MoreProductActivity;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.MystoreShopEvent;
import com.brivano.entity.MystoreTuanEvent;
import com.brivano.entity.MyStoreEntity;
import com.brivano.entity.ProductClassifyEntity;
import com.brivano.entity.TuanGouEntity;
import com.brivano.privateshop.R;
import com.brivano.register.LoginActivity;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	@Test
	public void listsSearchFilterByKindAndStateAndOpenDetails() throws Exception {
		// The signed-in account opens its own approved shop, so it is both seller and viewer.
		JsonObject owner = Listings.shop(Shop.signIn("13712000401", "pw123456"), true);
		String shopsId = owner.get("shopsId").getAsString();
		Listings.goods(owner, "雪纺甲", "春款", "1");
		Listings.goods(owner, "牛仔乙", "春款", "4");
		Listings.group(owner, "团购丙");
		// 团购丁 is deleted right after it is created, so it appears only in the revoked list further
		// down.
		Shop.post(owner, "group/delete", "{groupPurchaseId:'" + Listings.group(owner, "团购丁") + "'}");
		Context app = RuntimeEnvironment.getApplication();

		AllProductActivity all = Shop.open(new Intent(app, AllProductActivity.class).putExtra("type", 1));
		AbsListView grid = (AbsListView) all.findViewById(R.id.shangpinPurchase_gv);
		Spinner kinds = (Spinner) all.findViewById(R.id.biaoqian);
		// The kind spinner must hold 6 entries, and 牛仔乙, submitted last, is in row 0 because newer
		// goods come first.
		assertTrue(Shop.until(() -> kinds.getCount() == 6 && Listings.texts(grid, 0).contains("牛仔乙")));
		Shop.type(all, R.id.search_content, "雪纺甲");
		Shop.tap(all.findViewById(R.id.search_textview));
		assertTrue(Shop.until(() -> grid.getCount() == 1 && Listings.texts(grid, 0).contains("雪纺甲")));
		assertEquals("牛仔面料", ((ProductClassifyEntity) kinds.getItemAtPosition(4)).getKind());
		// Calls the spinner's listener directly with position 4 (牛仔面料), as a user selection would.
		kinds.getOnItemSelectedListener().onItemSelected(kinds, null, 4, 4);
		Shop.type(all, R.id.search_content, "");
		Shop.tap(all.findViewById(R.id.search_textview));
		assertTrue(Shop.until(() -> Listings.texts(grid, 0).contains("牛仔乙")));
		Listings.goods(owner, "牛仔戊", "春款", "4");
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(all.findViewById(R.id.srl), "mListener")).onRefresh();
		// After the refresh, the new 牛仔戊 must come before 牛仔乙 while the kind-4 filter still
		// applies.
		assertTrue(Shop.until(() -> Listings.texts(grid, 0).contains("牛仔戊") && Listings.texts(grid, 1).contains("牛仔乙")));
		Shop.item(grid, 1);
		MyStoreEntity goods = (MyStoreEntity) Shop.nextStarted().getSerializableExtra("mystorentity");
		assertEquals("牛仔乙13712000401", goods.getTitle() + goods.getPhone());

		// An empty shopsId lists group buys across shops.
		AllGroupActivity groups = Shop.open(new Intent(app, AllGroupActivity.class).putExtra("shopsId", ""));
		Shop.type(groups, R.id.search_content, "团购");
		Shop.tap(groups.findViewById(R.id.search_textview));
		AbsListView tuan = (AbsListView) groups.findViewById(R.id.groupPurchase_gv);
		assertTrue(Shop.until(() -> Listings.texts(tuan, 0).contains("团购丙")));
		Shop.item(tuan, 0);
		assertEquals("团购丙", ((TuanGouEntity) Shop.nextStarted().getSerializableExtra("tuangouEntity")).getTitle());

		MoreGroupActivity revoked = Shop.open(new Intent(app, MoreGroupActivity.class).putExtra("shopsId", shopsId)
				.putExtra("ifbianji", "bianji").putExtra("state", "revoke"));
		AbsListView gone = (AbsListView) revoked.findViewById(R.id.groupPurchase_gv);
		// In revoke state only the deleted 团购丁 is listed.
		assertTrue(Shop.until(() -> gone.getCount() == 1 && Listings.texts(gone, 0).contains("团购丁")));
		MoreProductActivity mine = Shop.open(new Intent(app, MoreProductActivity.class).putExtra("shopsId", shopsId)
				.putExtra("ifbianji", "bianji").putExtra("type", 2).putExtra("state", "alive"));
		AbsListView onSale = (AbsListView) mine.findViewById(R.id.shangpinPurchase_gv);
		// In alive state all three of the owner's goods are listed, with the first submitted, 雪纺甲,
		// in row 2.
		assertTrue(Shop.until(() -> onSale.getCount() == 3));
		Shop.item(onSale, 2);
		Intent detail = Shop.nextStarted();
		assertEquals("雪纺甲", ((MyStoreEntity) detail.getSerializableExtra("mystorentity")).getTitle());
		// The owner's edit extras must be passed on to the detail intent.
		assertEquals("bianji alive", detail.getStringExtra("ifbianji") + " " + detail.getStringExtra("state"));
	}

	@Test
	public void aReloadEmptiesTheGridUntilItsReplyAndKeepsItsList() throws Exception {
		Shop.reset();
		Context app = RuntimeEnvironment.getApplication();
		Shop.server();
		UserDbService.getInstance(app).deleteAllUser();
		AllGroupActivity out = Shop.open(new Intent(app, AllGroupActivity.class));
		// With no local user, the open-store button must send the user to LoginActivity.
		Shop.tap(out.findViewById(R.id.OpenStore));
		assertEquals(LoginActivity.class.getName(), Shop.nextStarted().getComponent().getClassName());

		JsonObject owner = Listings.shop(Shop.signIn("13712000411", "pw123456"), true);
		String shopsId = owner.get("shopsId").getAsString();
		Listings.goods(owner, "提花庚", "春款", "1");
		// This goods item has recommendation 0, so the type 1 list further down must leave it out.
		Shop.post(owner, "goods/submit", "{title:'平纹辛',content:'平纹辛',images:'p.jpg',kindId:'1',minPay:'0.3',recommendation:0,"
				+ "specificationsContexts:[{price:'9',colorContexts:[{colorNumber:'白',stock:'5'}]}]}");
		Listings.group(owner, "团购壬");
		AllProductActivity all = Shop.open(new Intent(app, AllProductActivity.class).putExtra("type", 1));
		AbsListView grid = (AbsListView) all.findViewById(R.id.shangpinPurchase_gv);
		assertTrue(Shop.until(() -> grid.getCount() > 0));
		all.findViewById(R.id.search_textview).performClick();
		// Checked without polling: the tap must empty the grid at once, before the server replies.
		assertEquals(0, grid.getCount());
		AllGroupActivity groups = Shop.open(new Intent(app, AllGroupActivity.class));
		AbsListView tuan = (AbsListView) groups.findViewById(R.id.groupPurchase_gv);
		assertTrue(Shop.until(() -> tuan.getCount() > 0));
		groups.findViewById(R.id.search_textview).performClick();
		assertEquals(0, tuan.getCount());

		MoreGroupActivity shopGroups = Shop.open(new Intent(app, MoreGroupActivity.class).putExtra("shopsId", shopsId));
		AbsListView more = (AbsListView) shopGroups.findViewById(R.id.groupPurchase_gv);
		assertTrue(Shop.until(() -> more.getCount() == 1));
		EventBus.getDefault().post(new MystoreTuanEvent());
		// The event clears the grid straight away, before its new rows arrive.
		assertEquals(0, more.getCount());
		MoreProductActivity newest = Shop.open(new Intent(app, MoreProductActivity.class).putExtra("shopsId", shopsId).putExtra("type", 1));
		AbsListView recommended = (AbsListView) newest.findViewById(R.id.shangpinPurchase_gv);
		assertTrue(Shop.until(() -> recommended.getCount() == 1));
		EventBus.getDefault().post(new MystoreShopEvent());
		assertEquals(0, recommended.getCount());
		assertTrue(Shop.until(() -> recommended.getCount() > 0));
		assertEquals("提花庚", ((MyStoreEntity) recommended.getItemAtPosition(0)).getTitle());
		// After reloading, the type 1 list again holds only the recommended 提花庚, not 平纹辛.
		assertEquals(1, recommended.getCount());
	}
}
