package com.brivano.sales;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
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
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivano.Shop;
import com.brivano.activity.manager.BianjiActivity;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.BasePhotoCropActivity;
import com.brivano.until.TimeJudgmentUtils;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

/** Test helper for the sales tools: the Administration tab, taps, menu items, photos, server calls. */
class Desk {
	static JsonObject account;

	/** Signs in, taps the tile on the Administration tab and opens the screen it starts. */
	static <T extends Activity> T tile(String phone, int tile) {
		account = Shop.signIn(phone, "pw123456");
		// Each test's clock starts anew, so the last tap of an earlier test must not count, and
		// the screens of earlier tests, never closed, must not receive this test's events.
		ReflectionHelpers.setStaticField(TimeJudgmentUtils.class, "lastClickTime", -500L);
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(Shop.tab(main, 2).findViewById(tile));
		return Shop.open(Shop.nextStarted());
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

	/** Taps the screen's own action-bar item (id in its field temp). */
	static void menu(Activity a) {
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		shadowOf(a).clickMenuItem((Integer) ReflectionHelpers.getField(a, "temp"));
		ShadowLooper.idleMainLooper();
	}

	/** Taps the positive button of the latest AlertDialog (e.g. the time wheel's 确定). */
	static void ok() {
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** Taps 确定 in the latest my_tishi_dialog (e.g. the delete question). */
	static void confirm() {
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.my_tishi_dialog_queding));
	}

	/** The row of the list (or grid) at the position, laid out. */
	static View row(AbsListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Opens the first row's detail, then its 编辑 screen, and types the content there. */
	static BianjiActivity edit(ListView rows, String content) {
		rows.performItemClick(row(rows, 0), 0, 0);
		menu(Shop.open(Shop.nextStarted()));
		BianjiActivity edit = Shop.open(Shop.nextStarted());
		type(edit, R.id.bianji_content, content);
		return edit;
	}

	/** Long-presses the first row, confirms the delete and waits for the list's empty hint. */
	static void delete(Activity list, ListView rows, String hint) {
		row(rows, 0).performLongClick();
		confirm();
		Shop.until(() -> Shop.texts(list.findViewById(R.id.tishi)).contains(hint));
	}

	/** Takes a card photo as a user would: the image, 从相册选择, a crop; waits for its upload. */
	static String photo(BasePhotoCropActivity a, View image) throws Exception {
		tap(image);
		List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		tap(windows.get(windows.size() - 1).findViewById(R.id.btn_pick_photo));
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		jpeg(a.getCropParams().uri.getPath());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		Shop.until(() -> !"".equals(ReflectionHelpers.getField(a, "imageurl")));
		return ReflectionHelpers.getField(a, "imageurl");
	}

	/** Writes a small picture to the path; gives the path. */
	static String jpeg(String path) throws Exception {
		new File(path).getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(path);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return path;
	}

	/** A quick order of the signed-in user, entered straight on the server; gives its id. */
	static String quickOrder(String contract, String trackPhone) throws Exception {
		return post("qr/submit", "contractId", contract, "name", "面料" + contract, "specification", "棉", "gms", "200g",
				"feel", "超软 小于0.5", "number", "100kg", "technological", "染色", "property", "色2.0，干2.0，湿2.0，扭2.0，缩2%",
				"ppackage", "D65 挂码", "remark", "", "buyPhone", "13911112222", "trackPhone", trackPhone, "address", "杭州",
				"image", "goods/none.jpg").getJSONObject("data").getJSONObject("qrorder").getString("id");
	}

	/** The signed-in user's first quick order on the server. */
	static JSONObject firstQuickOrder() throws Exception {
		return post("qr/list", "page", "1", "size", "15").getJSONObject("data").getJSONArray("QrList").getJSONObject(0);
	}

	/** The progress records of the order that the server gives the signed-in user. */
	static JSONArray tracking(String id) throws Exception {
		return post("tracking/list/submit", "shoppingCartId", id).getJSONObject("data").getJSONArray("trackinges");
	}

	/** The server's reply to the path, posted as the signed-in user. */
	static JSONObject post(String path, String... keysAndValues) throws Exception {
		JSONObject body = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			body.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return post(account, path, body.toString());
	}

	/** The server's reply to the path, the body (JSON, single quotes allowed) posted as the account. */
	static JSONObject post(JsonObject who, String path, String json) throws Exception {
		JSONObject body = new JSONObject(json).put("userId", who.get("userId").getAsString())
				.put("token", who.get("token").getAsString());
		HttpURLConnection c = (HttpURLConnection) new URL(MainActivity.getUrl(
				new com.androidquery.AQuery(RuntimeEnvironment.getApplication())) + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		return new JSONObject(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}
}
