package com.brivano.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.TextView;

import com.brivano.Shop;
import com.brivano.dbservice.UserDbService;
import com.brivano.photoselector.model.PhotoModel;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.google.gson.JsonObject;
import com.sqlite.dao.User;

import shopserver.Accounts;

/** Test helper for the shop owner: the Administration tab, pickers, the server's endpoints. */
class Owner {
	static JsonObject account;
	static Activity tab;
	/** The buyer of the last order. */
	static JsonObject buyer;

	/** Signs in a new account (approved: with a shop) and opens the Administration tab, its account type known. */
	static Activity tab(String phone, boolean approved) throws Exception {
		account = Shop.signIn(phone, "pw123456");
		if (approved) {
			post("userinfo/shop/open", "{applyType:'personal',dsBefore:'专营针织面料',userName:'王店主',accNo:'6222',"
					+ "accnoBank:'工商银行',file:'upload/id.jpg',cardPhoto:'upload/card.jpg',officePhoto:'upload/office.jpg'}");
			approve(phone);
		}
		Shop.reset();
		tab = Shop.tab(Robolectric.buildActivity(MainActivity.class).setup().get(), 2);
		Shop.until(() -> ReflectionHelpers.getField(tab, "accountType") != null);
		return tab;
	}

	/** An approved owner on StoreManagerActivity (which stores the shop on the app). */
	static Activity store(String phone) throws Exception {
		Shop.tap(tab(phone, true).findViewById(R.id.admini_store));
		Activity store = Shop.open(Shop.nextStarted());
		Shop.until(() -> Shop.texts(store.findViewById(R.id.storemanager_status)).contains("已通过"));
		return store;
	}

	/** Signs the account in on the app as LoginActivity saves it (without a shop). */
	static void signAs(JsonObject who) {
		User user = new User();
		user.setUserId(who.get("userId").getAsString());
		user.setToken(who.get("token").getAsString());
		user.setPhone(who.get("phone").getAsString());
		user.setPassWord("pw123456");
		user.setShopId("");
		UserDbService.getInstance(tab).deleteAllUser();
		UserDbService.getInstance(tab).saveUser(user);
		account = who;
	}

	/** The id of the owner's new goods or group buy (the path's reply). */
	static String list(String path, String body) throws Exception {
		return post(path, body).getAsJsonObject("data").entrySet().iterator().next().getValue().getAsString();
	}

	/** A new buyer's order of 2 of the line (item, price), its first part paid by T/T: the order's id. */
	static String order(String phone, String line) throws Exception {
		buyer = Accounts.add(phone, null, "pw123456");
		Shop.post(buyer, "cart/submit", "{" + line + ",scDescription:'',num:2,secondPayProportion:'0.5'}");
		Shop.post(buyer, "address/submit", "{recipients:'张三',address:'上海南京路1号',recipientPhone:'13900000001',defultAddress:true}");
		String id = Shop.post(buyer, "order/submit", "{shoppingCartIdList:[" + first(buyer, "cart/list", "shoppingCarts", "shoppingCartId")
				+ "],addressId:" + first(buyer, "address/list", "addresses", "addressId") + "}").getAsJsonObject("data")
				.getAsJsonArray("orderIds").get(0).getAsString();
		Shop.post(buyer, "order/pay/firstpay", "{orderId:'" + id + "',pay:{extPayWay:'tt',extPay:'" + shown(buyer, id).get("firstPay") + "'}}");
		return id;
	}

	static String first(JsonObject who, String path, String list, String key) throws Exception {
		return Shop.post(who, path, "{}").getAsJsonObject("data").getAsJsonArray(list).get(0).getAsJsonObject().get(key).toString();
	}

	/** The order as the server shows it to the party. */
	static JsonObject shown(JsonObject who, String id) throws Exception {
		return Shop.post(who, "order/show", "{orderId:'" + id + "'}").getAsJsonObject("data").getAsJsonObject("order");
	}

	/** The operator's approval step of the README: POST {"phone": PHONE} to url + admin/approve. */
	static JsonObject approve(String phone) throws Exception {
		return Shop.post(null, "admin/approve", "{phone:'" + phone + "'}");
	}

	/** The server's reply to the body (lenient JSON), posted as the signed-in account. */
	static JsonObject post(String path, String body) throws Exception {
		return Shop.post(account, path, body);
	}

	/** Answers the screen's last started picker (PhotoSelectorActivity) with one new picture. */
	static void picked(Activity a) throws Exception {
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		PhotoModel photo = new PhotoModel();
		photo.setOriginalPath(Shop.jpeg(RuntimeEnvironment.getApplication().getCacheDir() + "/storage/" + System.nanoTime() + ".jpg"));
		ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
		photos.add(photo);
		Bundle bundle = new Bundle();
		bundle.putSerializable("photos", photos);
		bundle.putInt("maximage", pick.intent.getIntExtra("max_img", 0));
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtras(bundle));
	}

	/** Opens the screen's last started colour chart, checks its first swatch (its stock if asked), 完成. */
	static void swatch(Activity a, String stock) throws Exception {
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		Activity chart = Robolectric.buildActivity(Class.forName(pick.intent.getComponent().getClassName())
				.asSubclass(Activity.class), pick.intent).setup().get();
		Shop.tap(Shop.row((AbsListView) chart.findViewById(R.id.choosecolor_gridview), 0).findViewById(R.id.mygrid_image));
		if (stock != null) {
			((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.yi)).setText(stock);
			Shop.confirm();
		}
		Shop.menu(chart);
		shadowOf(a).receiveResult(pick.intent, shadowOf(chart).getResultCode(), shadowOf(chart).getResultIntent());
	}

	/**
	 * An edit drops its first picture, is refused for its down payment (over 100, then empty) and is
	 * saved with a picture picked anew (refused over 100 once more, then saved at 30).
	 */
	static void refusedThenSaved(Activity edit) throws Exception {
		AbsListView pictures = (AbsListView) edit.findViewById(R.id.topicImg_gv);
		Shop.tap(Shop.row(pictures, 0).findViewById(R.id.delete));
		Shop.type(edit, R.id.shoufubili, "150");
		Shop.tap(edit.findViewById(R.id.summit));
		assertTrue(Shop.until(GoodsTest::rangeShown));
		Shop.confirm();
		Shop.type(edit, R.id.shoufubili, "");
		Shop.tap(edit.findViewById(R.id.summit));
		assertEquals(edit.getString(R.string.EnterFirstPay), ShadowToast.getTextOfLatestToast());
		for (String minPay : new String[] { "150", "30" }) {
			Shop.tap(Shop.row(pictures, pictures.getCount() - 1).findViewById(R.id.topicPicImg));
			picked(edit);
			Shop.type(edit, R.id.shoufubili, minPay);
			Shop.tap(edit.findViewById(R.id.summit));
			assertTrue(minPay, Shop.until(() -> minPay.equals("150") ? GoodsTest.rangeShown() : edit.isFinishing()));
			if (GoodsTest.rangeShown()) {
				Shop.confirm();
			}
		}
	}
}
