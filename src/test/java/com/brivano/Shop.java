package com.brivano;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivano.dbservice.UserDbService;
import com.brivano.privateshop.MainActivity;
import com.google.gson.JsonObject;
import com.sqlite.dao.User;

import shopserver.Accounts;
import shopserver.ShopServer;

/** Test helper: the shop server in-process, waiting for callbacks, following started screens. */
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
}
