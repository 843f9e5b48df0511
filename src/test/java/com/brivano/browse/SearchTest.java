/*
 * Checks SearchActivity's phone lookup and its saved history. The test registers itself on the
 * default EventBus so that onEvent records the phone number of the ShopIdEvent a successful search
 * posts. A number that is too short, and a number without a store, are each refused with a toast.
 * The owner's number finishes the screen, posts the event and stores the owner's shopsId in the
 * "test" preferences. A second SearchActivity shows that number in its history: a tap copies it
 * into the search field, while a long press opens only a confirmation, which clears both the list
 * and the saved keyword.
 */
package com.brivano.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.brivano.Shop;
import com.brivano.activity.SearchActivity;
import com.brivano.entity.ShopIdEvent;
import com.brivano.privateshop.R;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * Phone number carried by the last ShopIdEvent; it is filled only while the test is registered
	 * on the bus.
	 */
	private String found;

	/**
	 * greenrobot EventBus calls methods named onEvent according to their parameter type, so this
	 * receives each ShopIdEvent posted on the default bus.
	 */
	public void onEvent(ShopIdEvent event) {
		found = event.getPhone();
	}

	@Test
	public void searchRefusesWrongNumbersAndKeepsTheHistory() throws Exception {
		JsonObject owner = Listings.shop("13712000301");
		Shop.signIn("13712000302", "pw123456");
		EventBus.getDefault().register(this);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
		SearchActivity search = Shop.open(start);
		TextView phone = (TextView) search.findViewById(R.id.search_content);
		// Ten digits are refused on the spot, so this toast is checked without waiting; the number
		// with no store needs the server, so its toast is awaited.
		phone.setText("1371200030");
		Shop.tap(search.findViewById(R.id.search_textview));
		assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
		phone.setText("13712000302");
		Shop.tap(search.findViewById(R.id.search_textview));
		assertTrue(Shop.until(() -> "该手机号还没有开通店铺".equals(ShadowToast.getTextOfLatestToast())));
		phone.setText("13712000301");
		Shop.tap(search.findViewById(R.id.search_textview));
		assertTrue(Shop.until(() -> search.isFinishing()));
		// Unregistering here keeps later posts from reaching this test instance.
		EventBus.getDefault().unregister(this);
		assertEquals("13712000301", found);
		assertEquals(owner.get("shopsId").getAsString(),
				RuntimeEnvironment.getApplication().getSharedPreferences("test", 0).getString("shopsId", ""));

		// The same intent opens a new search screen, which reads the saved history.
		SearchActivity again = Shop.open(start);
		ListView history = (ListView) again.findViewById(R.id.search_history_lv);
		assertEquals("13712000301\n", Listings.texts(history, 0));
		Shop.item(history, 0);
		assertEquals("13712000301", ((TextView) again.findViewById(R.id.search_content)).getText().toString());
		// a long press fills nothing behind its dialog
		((TextView) again.findViewById(R.id.search_content)).setText("");
		// The long press is built by hand: a down event 5 pixels inside the first row, then the
		// main looper run on by one second to pass the long-press timeout, then the up event at
		// the same point.
		int y = Shop.row(history, 0).getTop() + 5;
		long t = SystemClock.uptimeMillis();
		history.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		history.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
		ShadowLooper.idleMainLooper();
		assertEquals("", ((TextView) again.findViewById(R.id.search_content)).getText().toString());
		// Confirming the dialog empties the list and leaves the keyword saved as an empty string,
		// so the read below gets "" rather than its null default.
		Shop.confirm();
		assertEquals(0, history.getCount());
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("dianpuhistory", 0)
				.getString(SearchActivity.KEY_SEARCH_HISTORY_KEYWORD, null));
	}
}
