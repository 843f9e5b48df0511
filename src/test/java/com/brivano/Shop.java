package com.brivano;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brivano.dbservice.UserDbService;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.BasePhotoCropActivity;
import com.brivano.until.TimeJudgmentUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sqlite.dao.User;

import de.greenrobot.event.EventBus;

import shopserver.Accounts;
import shopserver.ShopServer;

/** Test helper: the shop server in-process, waiting for callbacks, following started screens, taps. */
public class Shop {

	public static ShopServer server() {
		try {
			return ShopServer.start(new File("src/main/assets/config.properties"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A new server account for the phone, signed in on the app as LoginActivity saves it. */
	public static JsonObject signIn(String phone, String password) {
		server();
		JsonObject account = Accounts.add(phone, null, password);
		User user = new User();
		user.setUserId(account.get("userId").getAsString());
		user.setToken(account.get("token").getAsString());
		user.setPhone(phone);
		user.setPassWord(password);
		user.setEmail("null");
		user.setNickName("null");
		user.setBirthday("null");
		user.setSex("null");
		user.setHead("null");
		user.setIdCard("null");
		user.setShopId("");
		UserDbService.getInstance(RuntimeEnvironment.getApplication()).deleteAllUser();
		UserDbService.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
		return account;
	}

	/**
	 * Runs the main looper, letting the app's clock move 20 ms a step, until the condition holds
	 * (or about 10 s of real time pass); returns it.
	 */
	public static boolean until(Callable<Boolean> condition) {
		try {
			for (int i = 0; i < 500; i++) {
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
				if (condition.call()) {
					return true;
				}
				Thread.sleep(20);
			}
			return condition.call();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The next screen that the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the screen that the intent names, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Opens the tab as MainActivity's TabHost would: Robolectric's TabHost starts no tab screen, so
	 * the tab's own intent starts it here, with MainActivity as its parent.
	 */
	public static Activity tab(MainActivity main, int index) {
		main.getTabHost().setCurrentTab(index);
		Activity tab = open(shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
		shadowOf(tab).setParent(main);
		shadowOf(main).setCurrentActivity(tab);
		return tab;
	}

	/** The texts of the visible TextViews under the view, in order, one per line. */
	public static String texts(View v) {
		StringBuilder out = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out.toString();
	}

	/**
	 * Clears what leaks between tests: each test's clock starts anew, so an earlier test's last tap
	 * must not count, and earlier tests' screens, never closed, must not get this test's events.
	 */
	public static void reset() {
		ReflectionHelpers.setStaticField(TimeJudgmentUtils.class, "lastClickTime", -500L);
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
	}

	/** Moves the app clock past the double-tap guard, its last tap (maybe of an earlier test's clock) cleared. */
	public static void pause() {
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		ReflectionHelpers.setStaticField(TimeJudgmentUtils.class, "lastClickTime", -500L);
	}

	/** Lets the app clock pass the double-tap guard, then taps. */
	public static void tap(View v) {
		pause();
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Types the text into the screen's TextView. */
	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Taps the screen's own action-bar item (its id in the field menuItemId). */
	public static void menu(Activity a) {
		pause();
		shadowOf(a).clickMenuItem((Integer) ReflectionHelpers.getField(a, "menuItemId"));
		ShadowLooper.idleMainLooper();
	}

	/** Taps the positive button of the latest AlertDialog. */
	public static void ok() {
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** Taps 确定 in the latest my_tishi_dialog. */
	public static void confirm() {
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.my_tishi_dialog_queding));
	}

	/** The list or grid laid out, with its row at the position (null while it has none). */
	public static View row(AbsListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Lets the app clock pass the double-tap guard, then taps the list's or grid's row. */
	public static void item(AbsListView list, int position) {
		pause();
		list.performItemClick(row(list, position), position, position);
		ShadowLooper.idleMainLooper();
	}

	/** The server's reply to the body (lenient JSON), posted as the account (if any). */
	public static JsonObject post(JsonObject who, String path, String json) throws Exception {
		JsonObject body = new JsonParser().parse(json).getAsJsonObject();
		if (who != null) {
			body.add("userId", who.get("userId"));
			body.add("token", who.get("token"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(MainActivity.getUrl(new AQuery(RuntimeEnvironment.getApplication()))
				+ path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		return new JsonParser().parse(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
	}

	/** The topmost popup window's view (e.g. SelectPicPopupWindow). */
	public static View popup() {
		List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		return windows.get(windows.size() - 1);
	}

	/** A photo for the image as a user takes it (从相册选择, a crop); waits for its upload into the field, gives it. */
	public static String photo(BasePhotoCropActivity a, int image, String field) throws Exception {
		tap(a.findViewById(image));
		tap(popup().findViewById(R.id.btn_pick_photo));
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		jpeg(a.getCropParams().uri.getPath());
		ReflectionHelpers.setField(a, field, "");
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		until(() -> ReflectionHelpers.getField(a, field) != null && !"".equals(ReflectionHelpers.getField(a, field)));
		return ReflectionHelpers.getField(a, field);
	}

	/** Writes a small picture to the path; gives the path. */
	public static String jpeg(String path) throws Exception {
		new File(path).getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(path);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return path;
	}
}
