/*
 * Drives the Mine tab and each screen it opens through Robolectric, against the in-process shop
 * server and the local user database. Each test signs in with its own phone number, so server
 * accounts from one test do not collide with another's. The static helpers build intents for the
 * test application, read view texts, choose the single action-bar item and look up a server
 * account by phone. Results are checked in the launched intents, the local database and the
 * server's stored account JSON.
 */
package com.brivano.activity.mine;

import static com.brivano.Shop.confirm;
import static com.brivano.Shop.tap;
import static com.brivano.Shop.type;
import static com.brivano.register.SignInTest.answer;
import static com.brivano.register.SignInTest.click;
import static com.brivano.register.SignInTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Window;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brivano.Shop;
import com.brivano.activity.MineActivity;
import com.brivano.dbservice.UserDbService;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.register.SignInTest;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import shopserver.Accounts;

/** Issue 7: the Mine tab and its screens. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

	/**
	 * Builds an explicit intent for the screen class, bound to Robolectric's application context.
	 */
	static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	static Activity open(Class<?> screen) {
		return Shop.open(intent(screen));
	}

	/**
	 * Assumes the view with that id is a TextView; any other view type makes the cast throw.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Chooses the screen's only action-bar item, through the calls the window makes. */
	static void menuItem(Activity a) {
		// A fresh RoboMenu is filled by the activity's own onCreatePanelMenu, so item 0 is
		// whichever item that screen adds first.
		RoboMenu menu = new RoboMenu(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
	}

	/**
	 * Matches by JsonPrimitive equality on the stored "phone" member; get() throws
	 * NoSuchElementException when no account has that phone.
	 */
	static JsonObject account(String phone) {
		return Accounts.users.stream().filter(u -> new JsonPrimitive(phone).equals(u.get("phone"))).findFirst().get();
	}

	@Test
	public void mineTab() throws Exception {
		Shop.signIn("13922000001", "abc123");
		MainActivity main = Shop.open(intent(MainActivity.class));
		MineActivity mine = (MineActivity) Shop.tab(main, 4);
		assertEquals("13922000001", text(mine, R.id.mineAccount_name));
		int[] rows = { R.id.mineAccount_management, R.id.mine_xiaoxi, R.id.mine_aboutus, R.id.mineaddress_tv };
		String[] screens = { "AccountementActivity", "MessageActivity", "AboutUsActivity", "MyAddressActivity" };
		for (int i = 0; i < 4; i++) {
			// Each row click must name the screen at the same index in screens, so the two arrays
			// have to stay in the same order.
			assertEquals(screens[i], click(mine, rows[i]));
		}
		// Reads the intent left by the last click in the loop, the address row.
		assertEquals("0", started.getStringExtra("pageType"));
		// the avatar: camera, crop, upload
		tap(mine.findViewById(R.id.mine_image));
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_take_photo));
		Intent camera = Shop.nextStarted();
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Writes a 2×2 RGB JPEG to the path the camera intent passed in EXTRA_OUTPUT, so the
		// activity finds a real image file when the result arrives.
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(mine).receiveResult(camera, Activity.RESULT_OK, null);
		// The intent started while handling the camera result is answered next; swapping these two
		// calls would answer the wrong request.
		shadowOf(mine).receiveResult(Shop.nextStarted(), Activity.RESULT_OK, null);
		// imageurl is private, so reflection exposes it; polling stops once the upload has
		// replaced its empty value.
		Field uploaded = MineActivity.class.getDeclaredField("imageurl");
		uploaded.setAccessible(true);
		Shop.until(() -> !"".equals(uploaded.get(mine)));
		assertEquals("PersonDetailActivity", click(mine, R.id.mineAccount_name));
		// Downloads the uploaded image from the server's image base plus the "image" extra and
		// expects the exact bytes written to the photo file.
		assertArrayEquals(Files.readAllBytes(photo.toPath()),
				new URL(MainActivity.getImg(new AQuery(mine)) + started.getStringExtra("image")).openStream().readAllBytes());
		UserDbService.getInstance(mine).deleteAllUser();
		// With every local user deleted, reopening the tab and tapping the address row must send
		// the user to LoginActivity.
		assertEquals("LoginActivity", click(Shop.tab(main, 4), R.id.mineaddress_tv));
	}

	@Test
	public void personDetail() {
		Shop.signIn("13922000002", "abc123");
		Activity a = Shop.open(intent(PersonDetailActivity.class)
				.putExtra("image", "upload/x.jpg"));
		type(a, R.id.nicheng, "小明");
		tap(a.findViewById(R.id.xingbie));
		// Item 1 of the sex dialog must show the string resource woman and be stored on the server
		// as "woman".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(a.getString(R.string.woman), text(a, R.id.xingbie));
		tap(a.findViewById(R.id.chushengriqi));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so (1990, 4, 6) is 6 May and is stored as
		// "1990-05-06".
		picker.updateDate(1990, 4, 6);
		tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("AccountModiActivity", click(a, R.id.phone));
		assertEquals("phone", started.getStringExtra("type"));
		menuItem(a);
		Shop.until(() -> a.isFinishing());
		JsonObject u = account("13922000002");
		// Each JsonElement prints with its JSON quotes, which is why the expected text holds
		// escaped quotes around every value.
		assertEquals("[\"小明\",\"woman\",\"1990-05-06\",\"upload/x.jpg\"]",
				"[" + u.get("userName") + "," + u.get("sex") + "," + u.get("birthday") + "," + u.get("headImg") + "]");
		// The nickname must also reach the local user row with id 1.
		assertEquals("小明", UserDbService.getInstance(a).loadUser(1L).getNickName());
	}

	/** Only the sex chosen: the nickname and birthday, shown as 未设置, stay unset. */
	@Test
	public void personDetailUnset() {
		Shop.signIn("13922000007", "abc123");
		Activity a = Shop.open(intent(PersonDetailActivity.class).putExtra("image", ""));
		tap(a.findViewById(R.id.xingbie));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		menuItem(a);
		Shop.until(() -> a.isFinishing());
		JsonObject u = account("13922000007");
		// A member the server never stored makes get return null, and concatenation prints it as
		// null; item 0 of the sex dialog is stored as "man".
		assertEquals("[null,\"man\",null]", "[" + u.get("userName") + "," + u.get("sex") + "," + u.get("birthday") + "]");
	}

	@Test
	public void accountModi() {
		Shop.signIn("13922000003", "abc123");
		// Kept open so that, after the phone change, its phone text can be checked for the new
		// number.
		Activity person = Shop.open(intent(PersonDetailActivity.class)
				.putExtra("image", ""));
		assertEquals("AccountModiActivity", click(open(AccountementActivity.class), R.id.account_modification));
		Activity a = Shop.open(started);
		type(a, R.id.new_phone, "13922000013");
		type(a, R.id.yuanlai_password, "abc123");
		assertEquals(a.getString(R.string.validateCodeSuccess), click(a, R.id.send_code));
		type(a, R.id.yuanlai_code, "0000");
		// A made-up code is rejected before the code the server actually sent is entered.
		assertEquals("验证码错误", click(a, R.id.button_sure));
		type(a, R.id.yuanlai_code, Accounts.codeSentTo("13922000013"));
		assertEquals("手机修改成功", click(a, R.id.button_sure));
		assertTrue(a.isFinishing());
		assertEquals("13922000013", text(person, R.id.phone));
		// The account is now found under the new phone, with its password unchanged.
		assertEquals("abc123", account("13922000013").get("userPassword").getAsString());
	}

	@Test
	public void passModi() {
		Shop.signIn("13922000004", "abc123");
		assertEquals("PassModiActivity", click(open(AccountementActivity.class), R.id.password_modification));
		Activity a = Shop.open(started);
		assertEquals(a.getString(R.string.validateCodeSuccess), click(a, R.id.send_code));
		type(a, R.id.oldpassword, "abc999");
		type(a, R.id.code, Accounts.codeSentTo("13922000004"));
		type(a, R.id.newpassword, "new456");
		// The old password is wrong while the code is right, so the failure can only come from the
		// password check.
		assertEquals("密码错误", click(a, R.id.passmodi_button));
		type(a, R.id.oldpassword, "abc123");
		assertEquals("LoginActivity", click(a, R.id.passmodi_button));
		// Signing in again with the new password must reach MainActivity.
		assertEquals("MainActivity", SignInTest.login("13922000004", "new456"));
	}

	@Test
	public void accountement() {
		Shop.signIn("13922000005", "abc123");
		Activity a = open(AccountementActivity.class);
		tap(a.findViewById(R.id.wipecache));
		confirm();
		// After the cache is cleared and confirmed, the label shows the huancun string followed by
		// 0KB.
		assertEquals(a.getString(R.string.huancun) + "0KB", text(a, R.id.huancun));
		tap(a.findViewById(R.id.account_comeback));
		confirm();
		assertEquals("LoginActivity", answer());
		// Signing out must also empty the local user table.
		assertEquals(0, UserDbService.getInstance(a).loadAllUser().size());
	}

	@Test
	public void aboutUs() {
		Shop.signIn("13922000006", "abc123");
		Activity a = open(AboutUsActivity.class);
		assertEquals("1.0", text(a, R.id.versionNo));
		tap(a.findViewById(R.id.bodaphone));
		Intent call = Shop.nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dialled number must be exactly the number shown on the screen.
		assertEquals("tel:" + text(a, R.id.bodaphone), call.getDataString());
		assertEquals("FeedBackActivity", click(a, R.id.mine_feedback));
	}
}
