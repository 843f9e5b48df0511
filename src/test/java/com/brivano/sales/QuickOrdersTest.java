/*
 * Tests the quick-order screens. The first test enters an order from the tracking tile's opening
 * dialog: it submits too early to get the contract-number error, then fills nine fields, a second
 * bulk line and a photo from a stubbed picker. The second makes fifteen orders and pages the list
 * to its end. It then uses the detail screen's copy, SMS and progress buttons, edits an order and
 * deletes one. The server side is checked with Desk.firstQuickOrder after each change.
 */
package com.brivano.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivano.Shop;
import com.brivano.activity.manager.AddKuaiSuDetailActivity;
import com.brivano.activity.manager.KuaiSuDetailActivity;
import com.brivano.activity.manager.KuaiSuOrderListActivity;
import com.brivano.photoselector.model.PhotoModel;
import com.brivano.privateshop.R;

@RunWith(RobolectricTestRunner.class)
public class QuickOrdersTest {

	@Test
	public void enterAQuickOrderFromTracking() throws Exception {
		Desk.tile("13700006001", R.id.admini_documentary);
		// Confirming the tracking tile's opening dialog leads to the quick-order form.
		Shop.ok();
		AddKuaiSuDetailActivity add = Shop.open(Shop.nextStarted());
		pick(add);
		Shop.tap(add.findViewById(R.id.sumbit));
		// With only a photo picked, the submit is refused because the contract number is empty.
		Shop.until(() -> "请填写合同编号".equals(ShadowToast.getTextOfLatestToast()));
		// ids and texts are parallel arrays: index i of texts is typed into the field with id
		// ids[i], so both must keep the same length and order.
		int[] ids = { R.id.kuai_bianhao, R.id.kuai_chanpinmc, R.id.kuai_chanfengg, R.id.kuai_menfu, R.id.kuai_gongyiyq,
				R.id.kuai_maijiaphone, R.id.kuai_gendanphone, R.id.kuai_address, R.id.kuai_dahuosl };
		String[] texts = { "HT-001", "涤纶春亚纺", "100%涤纶", "75g 150cm", "防水", "13911112222", "13700006002", "杭州萧山",
				"黑色，1000kg" };
		for (int i = 0; i < ids.length; i++) {
			Shop.type(add, ids[i], texts[i]);
		}
		// Adds a second bulk-quantity field, whose text the detail screen later shows after the
		// first one, separated by a space.
		Shop.tap(add.findViewById(R.id.add_dahuo));
		Shop.type(add, 2, "白色，500kg");
		pick(add);
		Shop.tap(add.findViewById(R.id.sumbit));
		Shop.until(() -> "添加快速订单成功".equals(ShadowToast.getTextOfLatestToast()));

		Activity shown = Shop.open(Shop.nextStarted());
		Shop.until(() -> Shop.texts(shown.findViewById(android.R.id.content)).contains("黑色，1000kg 白色，500kg"));
		JSONObject held = Desk.firstQuickOrder();
		assertEquals("HT-001", held.getString("contractId"));
		// The stored image path begins with "goods/", which shows the picked photo was uploaded
		// with the order.
		assertTrue(held.getString("image").startsWith("goods/"));
	}

	/** Picks a new photo on the screen's add tile (the picker answers with it). */
	static void pick(AddKuaiSuDetailActivity add) throws Exception {
		GridView pictures = (GridView) add.findViewById(R.id.topicImg_gv);
		// The add tile is the last cell of the picture grid, hence position getCount() - 1.
		Shop.tap(Shop.row(pictures, pictures.getCount() - 1).findViewById(R.id.topicPicImg));
		IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		// The picker is started with a limit of 8 photos.
		assertEquals(8, pick.intent.getIntExtra("max_img", 0));
		PhotoModel photo = new PhotoModel();
		// System.nanoTime gives each call its own file name, so two picks in one test don't reuse
		// one file.
		photo.setOriginalPath(Shop.jpeg(RuntimeEnvironment.getApplication().getCacheDir() + "/storage/" + System.nanoTime() + ".jpg"));
		Bundle picked = new Bundle();
		picked.putSerializable("photos", new ArrayList<PhotoModel>(Arrays.asList(photo)));
		// Feeds the picker's reply back to the form as a RESULT_OK with a one-photo list under
		// "photos", as if the user had chosen it.
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtras(picked));
	}

	@Test
	public void pageFollowEditAndDeleteQuickOrders() throws Exception {
		Activity orders = Desk.tile("13700007001", R.id.admini_order);
		for (int i = 1; i <= 15; i++) {
			Desk.quickOrder("HT-" + i, "13700007002");
		}
		Shop.tap(orders.findViewById(R.id.kuaisu_management));
		KuaiSuOrderListActivity list = Shop.open(Shop.nextStarted());
		ListView rows = (ListView) list.findViewById(R.id.kuaisu_listview);
		// Waits for 16 adapter entries, one more than the 15 orders made.
		Shop.until(() -> rows.getAdapter().getCount() == 16);
		rows.setSelection(15);
		Shop.row(rows, 15);
		// Robolectric does not scroll by itself, so the list's own scroll listener is called with
		// state 0 (idle) at the last row to trigger loading the next page, which reports that
		// there is nothing more.
		ReflectionHelpers.<AbsListView.OnScrollListener>getField(rows, "mOnScrollListener").onScrollStateChanged(rows, 0);
		Shop.until(() -> "没有更多内容了".equals(ReflectionHelpers.<TextView>getField(list, "loadmore_text").getText().toString()));
		assertEquals(View.VISIBLE, list.findViewById(R.id.documanager_listview).getVisibility());

		rows.performItemClick(Shop.row(rows, 0), 0, 0);
		KuaiSuDetailActivity detail = Shop.open(Shop.nextStarted());
		Shop.tap(detail.findViewById(R.id.fuzhi));
		// The copy button puts the order id on the clipboard. That text is what the SMS body must
		// carry.
		String id = ((ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
		Shop.tap(detail.findViewById(R.id.email));
		Intent sms = Shop.nextStarted();
		// The SMS goes to the tracker phone given when the order was made (13700007002), with the
		// copied id as its body.
		assertEquals("smsto:13700007002 " + id, sms.getData() + " " + sms.getStringExtra("sms_body"));
		Shop.tap(detail.findViewById(R.id.look_jindu));
		Activity progress = Shop.open(Shop.nextStarted());
		Shop.until(() -> "请按顺序填写跟单步骤".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Shop.texts(progress.findViewById(android.R.id.content)).contains("确认订单"));
		Shop.menu(detail);
		AddKuaiSuDetailActivity edit = Shop.open(Shop.nextStarted());
		Shop.type(edit, R.id.kuai_chanpinmc, "涤纶塔丝隆");
		Shop.type(edit, R.id.kuai_dahuosl, "红色，800kg");
		Shop.tap(edit.findViewById(R.id.sumbit));
		Shop.until(() -> Shop.texts(rows).contains("涤纶塔丝隆"));
		JSONObject held = Desk.firstQuickOrder();
		// No photo is picked while editing, so the stored image is goods/none.jpg.
		assertEquals("涤纶塔丝隆 红色，800kg goods/none.jpg",
				held.getString("name") + " " + held.getString("number") + " " + held.getString("image"));

		Shop.row(rows, 0).performLongClick();
		Shop.confirm();
		Shop.until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// Row 0 and Desk.firstQuickOrder both referred to HT-1, the first order made, so once it
		// is deleted the first held order is HT-2.
		assertEquals("HT-2", Desk.firstQuickOrder().getString("contractId"));
	}
}
