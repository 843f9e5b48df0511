package com.brivano.sales;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
import com.brivano.privateshop.R;

@RunWith(RobolectricTestRunner.class)
public class DocuTest {

	@Test
	public void searchAnOrderAndRecordItsProgress() throws Exception {
		DocuManagerActivity docu = Desk.tile("13700008001", R.id.admini_documentary);
		Desk.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		String id = Desk.quickOrder("HT-D1", "13700008002");
		Desk.tap(docu.findViewById(R.id.search_content));
		SearchHistoryActivity search = Shop.open(Shop.nextStarted());
		Desk.type(search, R.id.searchhistory_content, id);
		Desk.tap(search.findViewById(R.id.searchhistory_sure));
		Shop.until(() -> "请按顺序填写跟单步骤".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(id, Shop.texts(docu.findViewById(R.id.search_content)).trim());

		ListView rows = (ListView) docu.findViewById(R.id.documanager_listview);
		Desk.tap(Desk.row(rows, 1).findViewById(R.id.mineAccount_management_head));
		AddDocuRecordActivity record = Shop.open(Shop.nextStarted());
		Desk.type(record, R.id.adddocu_content, "合同已签，定金已付");
		String photo = Desk.photo(record, record.findViewById(R.id.add_image));
		Desk.menu(record);
		Shop.until(() -> Shop.texts(rows).contains("合同已签，定金已付"));
		JSONObject held = Desk.tracking(id).getJSONObject(0);
		assertEquals("0 " + photo, held.getString("step") + " " + held.getString("images"));

		Desk.tap(Desk.row(rows, 3).findViewById(R.id.docu_list_delete));
		Shop.until(() -> !Desk.tracking(id).getJSONObject(0).getBoolean("visible"));
		Desk.row(rows, 3).findViewById(R.id.documain_layout).performLongClick();
		Desk.confirm();
		Shop.until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, Desk.tracking(id).length());

		Desk.menu(docu);
		Intent detail = Shop.nextStarted();
		assertEquals(id, detail.getStringExtra("shoppingcarId"));
		Activity shown = Shop.open(detail);
		Shop.until(() -> Shop.texts(shown.findViewById(android.R.id.content)).contains("面料HT-D1"));
	}
}
