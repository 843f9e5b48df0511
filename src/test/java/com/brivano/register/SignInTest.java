/*
 * Runs the app's entry screens against the test server: splash routing, login by phone and by a
 * third-party button, registration, the forgotten password (using codes from Accounts) and the
 * five main tabs. Each user action goes through act(). It lets the double-tap guard's time pass,
 * clears old toasts and started intents, runs the action, then waits in answer() for either a
 * started screen or a toast. The started intent stays in the static field so a test can open that
 * screen next; name() turns it into the bare class name the assertions compare.
 */
package com.brivano.register;

import static com.brivano.Shop.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;

import com.brivano.Shop;
import com.brivano.activity.AdministrationAcitivity;
import com.brivano.activity.HomeActivity;
import com.brivano.activity.MineActivity;
import com.brivano.activity.ProductActivity;
import com.brivano.activity.ShoppingListActivity;
import com.brivano.activity.manager.StoreManagerActivity;
import com.brivano.dbservice.UserDbService;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.google.gson.JsonObject;

import shopserver.Accounts;

/** Issue 6: the start, login, registration, the forgotten password and the tabs. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	/** The screen that the last answer() started. */
	public static Intent started;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Taps the view (the double-tap guard's 500 ms having passed) and returns answer(). */
	public static String click(Activity a, int id) {
		return act(() -> a.findViewById(id).performClick());
	}

	/** Does the user's action, the double-tap guard's 500 ms having passed, and returns answer(). */
	public static String act(Runnable action) {
		// Moving the clock 600 ms puts the last tap past the 500 ms guard, so two taps in a row
		// are not merged.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		// Clearing the toast and draining earlier started intents leaves answer() only what this
		// action causes.
		ShadowToast.reset();
		while (Shop.nextStarted() != null) {
		}
		action.run();
		return answer();
	}

	/** Waits for the app's answer: the short name of the screen started, else the toast shown. */
	public static String answer() {
		Shop.until(() -> ShadowToast.getLatestToast() != null
				|| shadowOf(app()).peekNextStartedActivity() != null);
		started = Shop.nextStarted();
		// If a screen was started, its name is returned even when a toast also showed.
		return started != null ? name() : ShadowToast.getTextOfLatestToast();
	}

	static String name() {
		// Keeps what follows the last dot, so ".activity.LoginActivity" gives "LoginActivity".
		return started.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	static Activity login() {
		return Shop.open(new Intent(app(), LoginActivity.class));
	}

	/** Logs in through LoginActivity; returns answer(). */
	public static String login(String account, String password) {
		Activity a = login();
		type(a, R.id.login_phone, account);
		type(a, R.id.login_password, password);
		return click(a, R.id.login_button_login);
	}

	private static String splash() {
		// Drains leftover intents so the one awaited below is the splash screen's.
		while (Shop.nextStarted() != null) {
		}
		Shop.open(new Intent(app(), SplashActivity.class));
		Shop.until(() -> shadowOf(app()).peekNextStartedActivity() != null);
		started = Shop.nextStarted();
		return name();
	}

	@Test
	public void splashRoutes() {
		Shop.server();
		// With nobody signed in, the splash leads first to the guide, whose enter button on the
		// second page leads to login.
		assertEquals("GuideActivity", splash());
		Activity guide = Shop.open(started);
		((ViewPager) guide.findViewById(R.id.guide_viewpager)).setCurrentItem(1);
		assertEquals("LoginActivity", click(guide, R.id.guide_enter));
		assertEquals("MainActivity", splash());
		JsonObject account = Shop.signIn("13911000001", "abc123");
		// After a sign-in the splash still goes to MainActivity, and the push alias is set to the
		// account's user id.
		assertEquals("MainActivity", splash());
		assertEquals(account.get("userId").getAsString(),
				app().getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
		account.addProperty("userPassword", "changed");
		// Once the server's password differs from the saved one, and again with no active network,
		// the splash sends the user to login.
		assertEquals("LoginActivity", splash());
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("LoginActivity", splash());
	}

	@Test
	public void loginGoodAndBad() {
		Shop.server();
		Accounts.add("13911000002", null, "abc123");
		// An empty phone is refused on the screen itself. A wrong password and an unknown phone
		// are refused with the server's messages. A good login stores the user as local row 1.
		assertEquals(app().getString(R.string.no_content), login("", "abc123"));
		assertEquals("密码错误", login("13911000002", "abc124"));
		assertEquals("账号不存在", login("13911000009", "abc123"));
		assertEquals("MainActivity", login("13911000002", "abc123"));
		assertEquals("13911000002", UserDbService.getInstance(app()).loadUser(1L).getPhone());
	}

	@Test
	public void thirdPartyLogin() {
		Shop.server();
		assertEquals("RegisterActivity", click(login(), R.id.sina));
		// The sina button opens registration carrying the third-party flag, its type and an id.
		assertEquals("1", started.getStringExtra("thridLogin"));
		assertEquals("sina", started.getStringExtra("thirdType"));
		assertNotNull(started.getStringExtra("thirdId"));
		assertEquals("LoginActivity", register(Shop.open(started), "13911000003"));
		// Once that id is tied to the registered phone, the same button signs straight in.
		assertEquals("MainActivity", click(login(), R.id.sina));
		assertEquals("13911000003", UserDbService.getInstance(app()).loadUser(1L).getPhone());
	}

	private static String register(Activity a, String phone) {
		type(a, R.id.register_phone, phone);
		assertEquals(app().getString(R.string.validateCodeSuccess), click(a, R.id.send_code));
		type(a, R.id.register_code, "0000");
		type(a, R.id.reigter_password, "abc123");
		// A wrong code is refused before the code Accounts recorded for the phone is typed.
		assertEquals("验证码错误", click(a, R.id.register_button_register));
		type(a, R.id.register_code, Accounts.codeSentTo(phone));
		return click(a, R.id.register_button_register);
	}

	@Test
	public void register() {
		Shop.server();
		assertEquals("RegisterActivity", click(login(), R.id.register_button));
		assertEquals("LoginActivity", register(Shop.open(started), "13911000004"));
		assertEquals("MainActivity", login("13911000004", "abc123"));
	}

	@Test
	public void forgottenPassword() {
		Shop.server();
		Accounts.add("13911000005", null, "abc123");
		assertEquals("ForgetPassActivity", click(login(), R.id.forget_password));
		Activity a = Shop.open(started);
		type(a, R.id.findPwdPhone, "13911000005");
		assertEquals(app().getString(R.string.validateCodeSuccess), click(a, R.id.getVerificationCode));
		type(a, R.id.findPwdVerificationCode, Accounts.codeSentTo("13911000005"));
		type(a, R.id.findPwdNewPwd, "xyz789");
		assertEquals(app().getString(R.string.success), click(a, R.id.modifyPwd));
		// The new password replaced the old one, which is now refused.
		assertEquals("密码错误", login("13911000005", "abc123"));
		assertEquals("MainActivity", login("13911000005", "xyz789"));
	}

	@Test
	public void tabs() throws Exception {
		JsonObject account = Shop.signIn("13911000006", "abc123");
		MainActivity main = Shop.open(new Intent(app(), MainActivity.class));
		Class<?>[] screens = { HomeActivity.class, ProductActivity.class, AdministrationAcitivity.class,
				ShoppingListActivity.class, MineActivity.class };
		int[] titles = { R.string.main_title1, R.string.main_title2, R.string.main_title3, R.string.main_title4,
				R.string.main_title5 };
		Activity[] tabs = new Activity[5];
		// Each of the five tabs shows its own screen class and sets the main title to its own
		// string.
		for (int i = 0; i < 5; i++) {
			tabs[i] = Shop.tab(main, i);
			assertEquals(screens[i], tabs[i].getClass());
			assertEquals(app().getString(titles[i]), main.getTitle());
		}
		for (int i : new int[] { 1, 2 }) {
			// On the product and Administration tabs, the private accountType is read by
			// reflection until the server's answer sets it to user.
			Field f = screens[i].getDeclaredField("accountType");
			f.setAccessible(true);
			Activity tab = tabs[i];
			assertEquals(true, Shop.until(() -> "user".equals(f.get(tab))));
		}
		// No shown dialog holds the update dialog's title view.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertNull(d.findViewById(R.id.my_update_title));
		}
		main.onOptionsItemSelected(new RoboMenuItem(0));
		assertEquals("com.brivano.activity.SearchActivity", Shop.nextStarted().getComponent().getClassName());
		// the password changed elsewhere: the account type stays unknown
		account.addProperty("userPassword", "changed");
		// The store tile still opens StoreManagerActivity, while the OpenStore button on tab 1
		// starts nothing.
		Shop.tap(Shop.tab(main, 2).findViewById(R.id.admini_store));
		assertEquals(StoreManagerActivity.class.getName(), Shop.nextStarted().getComponent().getClassName());
		Shop.tap(Shop.tab(main, 1).findViewById(R.id.OpenStore));
		assertNull(Shop.nextStarted());
	}
}
