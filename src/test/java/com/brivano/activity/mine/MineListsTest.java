/*
 * Robolectric tests of the user's feedback, message and address screens against the in-process
 * shop server, checking both the app's screens and the server's stored lists in Mine. Each test
 * first signs in with its own phone number. It then drives screens with taps, typing and
 * Shop.until, which runs the main looper until the server's reply has been shown.
 */
package com.brivano.activity.mine;

import static com.brivano.Shop.confirm;
import static com.brivano.Shop.tap;
import static com.brivano.Shop.type;
import static com.brivano.activity.mine.MineTest.intent;
import static com.brivano.activity.mine.MineTest.menuItem;
import static com.brivano.activity.mine.MineTest.open;
import static com.brivano.register.SignInTest.act;
import static com.brivano.register.SignInTest.click;
import static com.brivano.register.SignInTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.brivano.Shop;
import com.brivano.entity.SelectAddressEvent;
import com.brivano.privateshop.R;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;
import shopserver.Mine;

/** Issue 7: feedback, messages and addresses. */
@RunWith(RobolectricTestRunner.class)
public class MineListsTest {

	@Test
	public void feedbackAndMessages() {
		Shop.signIn("13922000007", "abc123");
		Activity f = open(FeedBackActivity.class);
		// With no text typed, the button gives the no_content message.
		assertEquals(f.getString(R.string.no_content), click(f, R.id.feedback_button));
		type(f, R.id.feedback_content, "希望增加夜间模式");
		assertEquals(f.getString(R.string.success), click(f, R.id.feedback_button));
		assertTrue(f.isFinishing());
		// The last stored feedback is the one just sent.
		assertEquals("希望增加夜间模式", Mine.feedbacks.get(Mine.feedbacks.size() - 1).get("content").getAsString());
		Activity m = open(MessageActivity.class);
		assertTrue(Shop.until(() -> Shop.texts(m.findViewById(R.id.salesorder_listview)).contains("希望增加夜间模式")));
		tap(m.findViewById(R.id.salesorder_over));
		// texts ends each TextView's text with a newline, hence the appended \n.
		assertTrue(Shop.until(() -> Shop.texts(m.findViewById(R.id.tishi)).equals(m.getString(R.string.notnotificationsystem) + "\n")));
		assertEquals("", Shop.texts(m.findViewById(R.id.salesorder_listview)));
	}

	/** Receives the address picked for an order, as MakeSureOrderActivity does. */
	public static class Order {
		SelectAddressEvent picked;

		/**
		 * greenrobot EventBus calls onEventMainThread methods on the main thread; when the event
		 * is posted from the main thread, it arrives at once.
		 */
		public void onEventMainThread(SelectAddressEvent event) {
			picked = event;
		}
	}

	@Test
	public void addresses() {
		Shop.signIn("13922000008", "abc123");
		Activity l = Shop.open(intent(MyAddressActivity.class).putExtra("pageType", "0"));
		// The empty-list hint appears once the server has answered with no addresses for this new
		// account.
		assertTrue(Shop.until(() -> l.findViewById(R.id.tishi).getVisibility() == View.VISIBLE));
		menuItem(l);
		Activity add = Shop.open(Shop.nextStarted());
		type(add, R.id.address_name, "张三");
		// Only the name has been typed, so saving is refused with the address message.
		assertEquals("收货人地址不能为空", click(add, R.id.address_button));
		type(add, R.id.address_detail, "北京市海淀区1号");
		type(add, R.id.address_phone, "13922000018");
		type(add, R.id.address_code, "100000");
		tap(add.findViewById(R.id.mCheckSwithcButton));
		assertEquals(add.getString(R.string.success), click(add, R.id.address_button));
		ListView list = (ListView) l.findViewById(R.id.myaddress_listview);
		assertTrue(Shop.until(() -> Shop.texts(list).contains("张三")));
		JsonObject saved = Mine.addresses.get(0);
		// The tapped switch made this the default address on the server.
		assertTrue(saved.get("defultAddress").getAsBoolean());
		assertEquals(View.GONE, l.findViewById(R.id.tishi).getVisibility());
		// edit: a tap opens it, with its values
		assertEquals("AddMyAddressActivity", act(() -> list.performItemClick(list.getChildAt(0), 0, 0)));
		Activity edit = Shop.open(started);
		type(edit, R.id.address_name, "李四");
		assertEquals(add.getString(R.string.success), click(edit, R.id.address_button));
		assertTrue(Shop.until(() -> Shop.texts(list).contains("李四")));
		// saved was read before the edit, so this holds only if the server changes the stored
		// object in place.
		assertEquals("李四", saved.get("recipients").getAsString());
		// picking for an order (pageType "1")
		Order order = new Order();
		// Registered before the pick screen opens, so the event sent on the row tap reaches it.
		EventBus.getDefault().register(order);
		Activity pick = Shop.open(intent(MyAddressActivity.class).putExtra("pageType", "1"));
		ListView pickList = (ListView) pick.findViewById(R.id.myaddress_listview);
		Shop.until(() -> pickList.getChildCount() > 0);
		pickList.performItemClick(pickList.getChildAt(0), 0, 0);
		// Checked without running the looper, since the event was delivered during
		// performItemClick.
		assertEquals(saved.get("addressId").getAsString(), order.picked.getEntity().getAddressId());
		assertTrue(pick.isFinishing());
		EventBus.getDefault().unregister(order);
		// delete: a long press (no edit screen opens), then confirm
		int y = list.getChildAt(0).getTop() + 5;
		long t = SystemClock.uptimeMillis();
		assertEquals(l.getString(R.string.deletesuccess), act(() -> {
			// Idling the looper for 1 s between down and up lets the list's long-press timeout
			// pass, so the up ends a long press rather than an item click.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
			confirm();
		}));
		assertTrue(Shop.until(() -> list.getCount() == 0));
		assertFalse(Mine.addresses.contains(saved));
	}
}
