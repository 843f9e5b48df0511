/*
 * Tests the store application started from the Administration tab, and how the tab behaves as the
 * account's review moves on. apply picks the personal or enterprise kind in the store tile's
 * dialog and walks through the application screen's checks. Each submit tap must raise the next
 * hint, and the picture for that hint is supplied before the following tap, so reordering the
 * screen's checks breaks the hint arrays. held reads the stored application back from the server.
 * The tests then reload the tab through onStart and check the store screen and each tile's target,
 * both while signed in and after the local user is deleted.
 */
package com.brivano.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;

import com.brivano.Shop;
import com.brivano.dbservice.UserDbService;
import com.brivano.privateshop.R;
import com.brivano.register.LoginActivity;
import com.brivano.until.BasePhotoCropActivity;
import com.google.gson.JsonObject;

/** Issue 10: the store application from the Administration tab, and its review. */
@RunWith(RobolectricTestRunner.class)
public class ApplyTest {

	/** Chooses the kind of application on the store tile; taps submit before each missing item, in the code's order. */
	static BasePhotoCropActivity apply(Activity tab, int kind, String[] hints, int[] images, String[] fields) throws Exception {
		Shop.tap(tab.findViewById(R.id.admini_store));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(kind);
		BasePhotoCropActivity apply = Shop.open(Shop.nextStarted());
		// hints is one longer than images and fields. For kind 0, three hints meet two pictures,
		// so the third tap raises the description hint and the loop ends; the description is typed
		// after the loop.
		for (int i = 0; i < hints.length; i++) {
			Shop.tap(apply.findViewById(R.id.applystore_button));
			assertEquals(hints[i], ShadowToast.getTextOfLatestToast());
			if (i < images.length) {
				Shop.photo(apply, images[i], fields[i]);
			}
		}
		Shop.type(apply, R.id.dianpu_miaoshu, "专营真丝面料");
		Shop.tap(apply.findViewById(R.id.applystore_button));
		// Only the complete submit finishes the screen, so the activity returned is already
		// finishing.
		Shop.until(apply::isFinishing);
		return apply;
	}

	/**
	 * The account's stored application as the server holds it: data carries a user object and a
	 * shops object.
	 */
	static JsonObject held() throws Exception {
		return Owner.post("userinfo/watch/open", "{}").getAsJsonObject("data");
	}

	@Test
	public void applyWaitForReviewAndApproval() throws Exception {
		Activity tab = Owner.tab("13715000001", false);
		apply(tab, 0, new String[] { "请上传身份证照片", "请上传公司环境照片", "请填写店铺描述" },
				new int[] { R.id.add_image, R.id.add_huanjing }, new String[] { "imageurl", "imageurl_huanjing" });
		assertEquals("申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
		JsonObject held = held();
		assertEquals("personal 专营真丝面料 未填", held.getAsJsonObject("user").get("applyType").getAsString() + " "
				+ held.getAsJsonObject("shops").get("dsBefore").getAsString() + " " + held.getAsJsonObject("shops").get("accNo").getAsString());
		assertTrue(held.getAsJsonObject("user").get("idCard").getAsString().startsWith("upload/"));

		// The tab is not recreated, so onStart is called by hand to reload the account. The first
		// pass expects both store buttons disabled under review and then approves; the second pass
		// expects both enabled.
		for (String status : new String[] { "审核中", "已通过" }) {
			ReflectionHelpers.callInstanceMethod(tab, "onStart");
			Shop.until(() -> !"user".equals(ReflectionHelpers.getField(tab, "accountType")));
			Shop.tap(tab.findViewById(R.id.admini_store));
			Activity store = Shop.open(Shop.nextStarted());
			Shop.until(() -> Shop.texts(store.findViewById(R.id.storemanager_status)).contains(status));
			boolean approved = status.equals("已通过");
			assertEquals(approved + " " + approved, store.findViewById(R.id.manager_store).isClickable() + " "
					+ store.findViewById(R.id.apply_shops).isClickable());
			if (!approved) {
				Owner.approve("13715000001");
			}
		}
		// After approval, the local user with id 1 carries the new store's shopsId.
		assertEquals(Owner.account.get("shopsId").getAsString(),
				UserDbService.getInstance(RuntimeEnvironment.getApplication()).loadUser(1L).getShopId());
	}

	/** The enterprise application checks the licence first; the tiles open their screens, or LoginActivity logged out. */
	@Test
	public void enterpriseAndTiles() throws Exception {
		Activity tab = Owner.tab("13715000002", false);
		apply(tab, 1, new String[] { "请上传营业执照", "请上传身份证照片", "请上传公司环境照片", "请填写店铺描述" },
				new int[] { R.id.add_yingye, R.id.add_image, R.id.add_huanjing },
				new String[] { "imageurl_yingye", "imageurl", "imageurl_huanjing" });
		JsonObject user = held().getAsJsonObject("user");
		assertEquals("company", user.get("applyType").getAsString());
		assertTrue(user.get("businessLicensePhoto").getAsString().startsWith("upload/"));

		// tiles and screens pair by index; each expected class name is the manager package, then
		// the screen name, then Activity.
		int[] tiles = { R.id.admini_order, R.id.admini_documentary, R.id.admini_customer, R.id.admini_store, R.id.admini_mytask,
				R.id.admini_jobsummary, R.id.admini_call, R.id.admini_visits };
		String[] screens = { "OrderManager", "DocuManager", "CustManager", "StoreManager", "MyTask", "JobMenager", "CustomerCall",
				"StoreVisits" };
		ReflectionHelpers.callInstanceMethod(tab, "onStart");
		// An enterprise application under review still lets every tile open its own screen.
		Shop.until(() -> "review".equals(ReflectionHelpers.getField(tab, "accountType")));
		for (int i = 0; i < tiles.length; i++) {
			Shop.tap(tab.findViewById(tiles[i]));
			assertEquals("com.brivano.activity.manager." + screens[i] + "Activity", Shop.nextStarted().getComponent().getClassName());
		}
		// With no local user left, every tile starts LoginActivity instead.
		UserDbService.getInstance(tab).deleteAllUser();
		for (int tile : tiles) {
			Shop.tap(tab.findViewById(tile));
			assertEquals(LoginActivity.class.getName(), Shop.nextStarted().getComponent().getClassName());
		}
	}
}
