/*
 * Drives the order-tracking screens end to end under Robolectric. The first test follows a quick
 * order through search, a step record with a photo, hiding and then deleting that record, and the
 * order detail. The second has a seller track a real cart line that its buyer then reads from the
 * order details screen. Each step acts through Shop helpers and waits with Shop.until for
 * asynchronous results such as toasts and list text. Server state is checked through
 * Desk.tracking. Screens are opened from the intent the previous tap started, so each tap must
 * come before its Shop.nextStarted call.
 */
package com.brivano.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.brivano.Shop;
import com.brivano.activity.SearchHistoryActivity;
import com.brivano.activity.manager.AddDocuRecordActivity;
import com.brivano.activity.manager.DocuManagerActivity;
import com.brivano.activity.shopcar.ShopOderDetailsActivity;
import com.brivano.dbservice.UserDbService;
import com.brivano.privateshop.R;
import com.google.gson.JsonObject;
import com.sqlite.dao.User;

@RunWith(RobolectricTestRunner.class)
public class DocuTest {

	@Test
	public void searchAnOrderAndRecordItsProgress() throws Exception {
		DocuManagerActivity docu = Desk.tile("13700008001", R.id.admini_documentary);
		// The tracking screen opens with an alert dialog. Its negative button declines it, while
		// QuickOrdersTest confirms the same dialog to reach the quick-order form.
		Shop.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		String id = Desk.quickOrder("HT-D1", "13700008002");
		Shop.tap(docu.findViewById(R.id.search_content));
		SearchHistoryActivity search = Shop.open(Shop.nextStarted());
		Shop.type(search, R.id.searchhistory_content, id);
		Shop.tap(search.findViewById(R.id.searchhistory_sure));
		// This toast ("fill in the tracking steps in order") is the signal that the search result
		// has loaded, so the list is only read after it appears.
		Shop.until(() -> "请按顺序填写跟单步骤".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(id, Shop.texts(docu.findViewById(R.id.search_content)).trim());

		ListView rows = (ListView) docu.findViewById(R.id.documanager_listview);
		// Tapping the head of row 1 opens the record form, and the record it saves is held as step
		// 0, as the assertion below checks.
		Shop.tap(Shop.row(rows, 1).findViewById(R.id.mineAccount_management_head));
		AddDocuRecordActivity record = Shop.open(Shop.nextStarted());
		Shop.type(record, R.id.adddocu_content, "合同已签，定金已付");
		String photo = Shop.photo(record, R.id.add_image, "imageurl");
		Shop.menu(record);
		Shop.until(() -> Shop.texts(rows).contains("合同已签，定金已付"));
		JSONObject held = Desk.tracking(id).getJSONObject(0);
		// Step and images are joined into one string so that a single assertEquals reports both
		// fields, here "0 " followed by the value Shop.photo returned.
		assertEquals("0 " + photo, held.getString("step") + " " + held.getString("images"));

		// The delete button only hides the record: the server keeps it with visible false. The
		// long press and confirmation on the same row then remove it, leaving zero records.
		Shop.tap(Shop.row(rows, 3).findViewById(R.id.docu_list_delete));
		Shop.until(() -> !Desk.tracking(id).getJSONObject(0).getBoolean("visible"));
		Shop.row(rows, 3).findViewById(R.id.documain_layout).performLongClick();
		Shop.confirm();
		Shop.until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, Desk.tracking(id).length());

		// The menu on the tracking screen starts the detail screen for the searched order, passing
		// the id as the "shoppingcarId" extra.
		Shop.menu(docu);
		Intent detail = Shop.nextStarted();
		assertEquals(id, detail.getStringExtra("shoppingcarId"));
		Activity shown = Shop.open(detail);
		Shop.until(() -> Shop.texts(shown.findViewById(android.R.id.content)).contains("面料HT-D1"));
	}

	@Test
	public void theSellerTracksACartLineAndItsBuyerSeesIt() throws Exception {
		JsonObject buyer = Shop.signIn("13700008101", "pw123456");
		UserDbService db = UserDbService.getInstance(RuntimeEnvironment.getApplication());
		User buyerOnApp = db.loadUser(1L);
		DocuManagerActivity docu = Desk.tile("13700008102", R.id.admini_documentary);
		// The shop must be opened and then approved for the seller's phone before goods/submit,
		// which needs an approved shop.
		Desk.post("userinfo/shop/open");
		Desk.post("admin/approve", "phone", "13700008102");
		String goods = Shop.post(Desk.account, "goods/submit", "{title:'真丝',content:'真丝面料',images:'a.jpg',kindId:'1',"
				+ "minPay:'0.3',specificationsContexts:[{price:'12.5',scDescription:'',composition:'桑蚕丝',feel:'柔滑',"
				+ "width:'114cm',unit:'米',colorContexts:[{colorImage:'c.jpg',colorNumber:'A1',stock:'100'}]}]}")
				.getAsJsonObject("data").get("goodsId").getAsString();
		Shop.post(buyer, "cart/submit", "{goodsId:'" + goods + "',scDescription:'',price:'12.5',colorNumber:'A1',num:3,"
				+ "secondPayProportion:'0.2'}");
		String line = Shop.post(buyer, "cart/list", "{}").getAsJsonObject("data").getAsJsonArray("shoppingCarts")
				.get(0).getAsJsonObject().get("shoppingCartId").getAsString();
		Shop.post(buyer, "address/submit", "{recipients:'张三',address:'上海',zipCode:'200000',recipientPhone:'13900000001',"
				+ "defultAddress:true}");
		String address = Shop.post(buyer, "address/list", "{}").getAsJsonObject("data").getAsJsonArray("addresses")
				.get(0).getAsJsonObject().get("addressId").getAsString();
		String order = Shop.post(buyer, "order/submit", "{shoppingCartIdList:['" + line + "'],addressId:'" + address + "'}")
				.getAsJsonObject("data").getAsJsonArray("orderIds").get(0).getAsString();

		Shop.tap(docu.findViewById(R.id.search_content));
		SearchHistoryActivity search = Shop.open(Shop.nextStarted());
		Shop.type(search, R.id.searchhistory_content, line);
		Shop.tap(search.findViewById(R.id.searchhistory_sure));
		Shop.until(() -> "请按顺序填写跟单步骤".equals(ShadowToast.getTextOfLatestToast()));
		ListView rows = (ListView) docu.findViewById(R.id.documanager_listview);
		Shop.tap(Shop.row(rows, 1).findViewById(R.id.mineAccount_management_head));
		AddDocuRecordActivity record = Shop.open(Shop.nextStarted());
		Shop.type(record, R.id.adddocu_content, "坯布已下机");
		Shop.menu(record);
		assertTrue(Shop.until(() -> Shop.texts(rows).contains("坯布已下机")));
		JSONObject held = Desk.tracking(line).getJSONObject(0);
		assertEquals("0 坯布已下机", held.getString("step") + " " + held.getString("content"));
		Shop.menu(docu);
		Activity shown = Shop.open(Shop.nextStarted());
		Shop.until(() -> Shop.texts(shown.findViewById(android.R.id.content)).contains("真丝面料"));
		// The exact detail text is made from the goods and cart posted above: content, colour A1,
		// feel, width, unit, and the quantity 3 from the cart line.
		assertEquals("商品描述\n真丝面料\n色号\nA1\n手感厚薄\n柔滑 \n门幅克重\n114cm \n单位\n米\n数量\n3\n图片\n",
				Shop.texts(shown.findViewById(android.R.id.content)));

		// The seller posts steps 1 to 9 straight to the server after the step 0 made in the UI, so
		// the buyer's list ends with the signing step whose content is "第9步".
		for (int step = 1; step < 10; step++) {
			Shop.post(Desk.account, "tracking/submit", "{shoppingCartId:'" + line + "',step:" + step + ",content:'第" + step + "步'}");
		}
		db.deleteAllUser();
		db.saveUser(buyerOnApp);
		ShopOderDetailsActivity details = Shop.open(new Intent(RuntimeEnvironment.getApplication(),
				ShopOderDetailsActivity.class).putExtra("orderId", order));
		Shop.until(() -> Shop.texts(details.findViewById(android.R.id.content)).contains(line));
		Shop.tap(details.findViewById(R.id.chakan_gendan));
		Activity progress = Shop.open(Shop.nextStarted());
		ListView steps = (ListView) progress.findViewById(R.id.documanager_listview);
		// The first row must exist before the list text is read, because an empty list would make
		// the contains check pass or fail too early.
		assertTrue(Shop.until(() -> Shop.row(steps, 0) != null && Shop.texts(steps).contains("坯布已下机")));
		assertTrue(Shop.texts(steps).contains("客户签收\n第9步"));
	}
}
