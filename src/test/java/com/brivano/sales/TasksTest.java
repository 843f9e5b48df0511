/*
 * Walks one task through add, edit and delete on the task screen, checking the list, the server's
 * usertask/list reply and the stored task time.
 */
package com.brivano.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.brivano.Shop;
import com.brivano.activity.manager.AddTaskActivity;
import com.brivano.activity.manager.BianjiActivity;
import com.brivano.activity.manager.MyTaskActivity;
import com.brivano.privateshop.R;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {

	@Test
	public void addEditAndDeleteATask() throws Exception {
		MyTaskActivity list = Desk.tile("13700003001", R.id.admini_mytask);
		Shop.until(() -> Shop.texts(list.findViewById(R.id.tishi)).contains("暂无任务"));
		Shop.menu(list);
		AddTaskActivity add = Shop.open(Shop.nextStarted());
		Shop.type(add, R.id.addtask_content, "给王经理寄色卡");
		Shop.tap(add.findViewById(R.id.addtask_choosetime));
		Shop.ok();
		// The time field shows no seconds, while the server returns taskTime with them, so ":00"
		// is appended before comparing.
		String time = Shop.texts(add.findViewById(R.id.addtask_time)).trim() + ":00";
		Shop.menu(add);
		ListView rows = (ListView) list.findViewById(R.id.mytask_listview);
		Shop.until(() -> Shop.texts(rows).contains("给王经理寄色卡"));
		JSONObject held = Desk.post("usertask/list").getJSONObject("data").getJSONArray("userTasks").getJSONObject(0);
		assertEquals(time, held.getString("taskTime"));

		BianjiActivity edit = Desk.edit(rows, "给王经理寄色卡和样布");
		Shop.tap(edit.findViewById(R.id.bianji_time));
		// Confirms the time picker's default to give the edited task a new time.
		Shop.ok();
		Shop.menu(edit);
		Shop.until(() -> Shop.texts(rows).contains("和样布"));
		// Every reminder alert still showing is closed with its negative button before the row is
		// pressed.
		for (Dialog reminder : ShadowDialog.getShownDialogs()) {
			if (reminder.isShowing()) {
				Shop.tap(((AlertDialog) reminder).getButton(DialogInterface.BUTTON_NEGATIVE));
			}
		}
		// The press starts no screen but shows a dialog, which is cancelled before Desk.delete
		// repeats the press to remove the task.
		Desk.press(rows);
		assertNull(Shop.nextStarted());
		Shop.tap(ShadowDialog.getLatestDialog().findViewById(R.id.my_tishi_dialog_quxiao));
		Desk.delete(list, rows, "暂无任务");
		assertEquals(0, Desk.post("usertask/list").getJSONObject("data").getJSONArray("userTasks").length());
	}
}
