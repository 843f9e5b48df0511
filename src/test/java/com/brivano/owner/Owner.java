package com.brivano.owner;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.TextView;

import com.brivano.Shop;
import com.brivano.dbservice.UserDbService;
import com.brivano.photoselector.model.PhotoModel;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.BasePhotoCropActivity;
import com.brivano.until.TimeJudgmentUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sqlite.dao.User;

import de.greenrobot.event.EventBus;

import shopserver.Accounts;

/** Test helper for the shop owner: the Administration tab, taps, photos, the server's endpoints. */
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
		// Each test's clock starts anew; earlier tests' screens must not get its events.
		ReflectionHelpers.setStaticField(TimeJudgmentUtils.class, "lastClickTime", -500L);
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		tab = Shop.tab(Robolectric.buildActivity(MainActivity.class).setup().get(), 2);
		Shop.until(() -> ReflectionHelpers.getField(tab, "accountType") != null);
		return tab;
	}

	/** An approved owner on StoreManagerActivity (which stores the shop on the app). */
	static Activity store(String phone) throws Exception {
		tap(tab(phone, true).findViewById(R.id.admini_store));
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
		send(buyer, "cart/submit", "{" + line + ",scDescription:'',num:2,secondPayProportion:'0.5'}");
		send(buyer, "address/submit", "{recipients:'张三',address:'上海南京路1号',recipientPhone:'13900000001',defultAddress:true}");
		String id = send(buyer, "order/submit", "{shoppingCartIdList:[" + first(buyer, "cart/list", "shoppingCarts", "shoppingCartId")
				+ "],addressId:" + first(buyer, "address/list", "addresses", "addressId") + "}").getAsJsonObject("data")
				.getAsJsonArray("orderIds").get(0).getAsString();
		send(buyer, "order/pay/firstpay", "{orderId:'" + id + "',pay:{extPayWay:'tt',extPay:'" + shown(buyer, id).get("firstPay") + "'}}");
		return id;
	}

	static String first(JsonObject who, String path, String list, String key) throws Exception {
		return send(who, path, "{}").getAsJsonObject("data").getAsJsonArray(list).get(0).getAsJsonObject().get(key).toString();
	}

	/** The order as the server shows it to the party. */
	static JsonObject shown(JsonObject who, String id) throws Exception {
		return send(who, "order/show", "{orderId:'" + id + "'}").getAsJsonObject("data").getAsJsonObject("order");
	}

	/** The operator's approval step of the README: POST {"phone": PHONE} to url + admin/approve. */
	static JsonObject approve(String phone) throws Exception {
		return send(null, "admin/approve", "{phone:'" + phone + "'}");
	}

	/** The server's reply to the body (lenient JSON), posted as the signed-in account. */
	static JsonObject post(String path, String body) throws Exception {
		return send(account, path, body);
	}

	static JsonObject send(JsonObject who, String path, String body) throws Exception {
		JsonObject req = new JsonParser().parse(body).getAsJsonObject();
		if (who != null) {
			req.add("userId", who.get("userId"));
			req.add("token", who.get("token"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(MainActivity.getUrl(
				new com.androidquery.AQuery(RuntimeEnvironment.getApplication())) + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(req.toString().getBytes("UTF-8"));
		return new JsonParser().parse(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
	}

	/** Lets the app clock pass the double-tap guard, then taps. */
	static void tap(View v) {
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Taps the screen's own action-bar item (its id in the field temp). */
	static void menu(Activity a) {
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		shadowOf(a).clickMenuItem((Integer) ReflectionHelpers.getField(a, "temp"));
		ShadowLooper.idleMainLooper();
	}

	/** Taps the positive button of the latest AlertDialog. */
	static void ok() {
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** The topmost popup window's view (e.g. SelectPicPopupWindow). */
	static View popup() {
		List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		return windows.get(windows.size() - 1);
	}

	/** A photo for the image (从相册选择, a crop); waits for its upload into the field. */
	static String photo(BasePhotoCropActivity a, int image, String field) throws Exception {
		tap(a.findViewById(image));
		tap(popup().findViewById(R.id.btn_pick_photo));
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		jpeg(a.getCropParams().uri.getPath());
		ReflectionHelpers.setField(a, field, "");
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		Shop.until(() -> !"".equals(ReflectionHelpers.getField(a, field)));
		return ReflectionHelpers.getField(a, field);
	}

	/** Answers the screen's last started picker (PhotoSelectorActivity) with one new picture. */
	static void picked(Activity a) throws Exception {
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		PhotoModel photo = new PhotoModel();
		photo.setOriginalPath(jpeg(RuntimeEnvironment.getApplication().getCacheDir() + "/storage/" + System.nanoTime() + ".jpg"));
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
		tap(row((AbsListView) chart.findViewById(R.id.choosecolor_gridview), 0).findViewById(R.id.mygrid_image));
		if (stock != null) {
			((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.yi)).setText(stock);
			tap(ShadowDialog.getLatestDialog().findViewById(R.id.my_tishi_dialog_queding));
		}
		menu(chart);
		shadowOf(a).receiveResult(pick.intent, shadowOf(chart).getResultCode(), shadowOf(chart).getResultIntent());
	}

	/** Writes a small picture to the path; gives the path. */
	static String jpeg(String path) throws Exception {
		new File(path).getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(path);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return path;
	}

	/** Lets the app clock pass the double-tap guard, then taps the row of the list (or grid). */
	static void item(AbsListView list, int position) {
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		list.performItemClick(row(list, position), position, position);
		ShadowLooper.idleMainLooper();
	}

	/** The row of the list (or grid) at the position, laid out. */
	static View row(AbsListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
