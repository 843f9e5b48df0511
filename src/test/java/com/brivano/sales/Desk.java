package com.brivano.sales;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.brivano.Shop;
import com.brivano.activity.manager.BianjiActivity;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.google.gson.JsonObject;

/** Test helper for the sales tools: the Administration tab, list rows, server calls. */
class Desk {
	static JsonObject account;

	/** Signs in, taps the tile on the Administration tab and opens the screen it starts. */
	static <T extends Activity> T tile(String phone, int tile) {
		account = Shop.signIn(phone, "pw123456");
		Shop.reset();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Shop.tap(Shop.tab(main, 2).findViewById(tile));
		return Shop.open(Shop.nextStarted());
	}

	/** Opens the first row's detail, then its 编辑 screen, and types the content there. */
	static BianjiActivity edit(ListView rows, String content) {
		rows.performItemClick(Shop.row(rows, 0), 0, 0);
		Shop.menu(Shop.open(Shop.nextStarted()));
		BianjiActivity edit = Shop.open(Shop.nextStarted());
		Shop.type(edit, R.id.bianji_content, content);
		return edit;
	}

	/** Long-presses the first row, confirms the delete and waits for the list's empty hint. */
	static void delete(Activity list, ListView rows, String hint) {
		Shop.row(rows, 0).performLongClick();
		Shop.confirm();
		Shop.until(() -> Shop.texts(list.findViewById(R.id.tishi)).contains(hint));
	}

	/** Holds a finger on the first row for a long press, then lifts it, as a user deletes a row. */
	static void press(ListView rows) {
		View row = Shop.row(rows, 0);
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2, TimeUnit.MILLISECONDS);
		rows.dispatchTouchEvent(MotionEvent.obtain(0, ViewConfiguration.getLongPressTimeout() * 2, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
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
		return new JSONObject(Shop.post(account, path, body.toString()).toString());
	}
}
