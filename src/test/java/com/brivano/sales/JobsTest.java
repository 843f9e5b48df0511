/*
 * Walks one job summary through add, edit and delete on the job-summary screen, checking each
 * change in the list and in the server's job/list reply.
 */
package com.brivano.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.widget.ListView;

import com.brivano.Shop;
import com.brivano.activity.manager.AddJobMenaActivity;
import com.brivano.activity.manager.JobMenagerActivity;
import com.brivano.privateshop.R;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	@Test
	public void addEditAndDeleteAJobSummary() throws Exception {
		JobMenagerActivity list = Desk.tile("13700004001", R.id.admini_jobsummary);
		// A new account starts with no summaries, so the empty hint must show before anything is
		// added.
		Shop.until(() -> Shop.texts(list.findViewById(R.id.tishi)).contains("暂无工作汇总"));
		Shop.menu(list);
		AddJobMenaActivity add = Shop.open(Shop.nextStarted());
		Shop.type(add, R.id.addjob_content, "本周拜访三家客户");
		Shop.menu(add);
		ListView rows = (ListView) list.findViewById(R.id.jobmena_listview);
		Shop.until(() -> Shop.texts(rows).contains("本周拜访三家客户"));

		Shop.menu(Desk.edit(rows, "本周拜访四家客户"));
		Shop.until(() -> Shop.texts(rows).contains("四家"));
		assertEquals("本周拜访四家客户", Desk.post("job/list").getJSONObject("data").getJSONArray("jobSummaries")
				.getJSONObject(0).getString("content"));

		// Pressing a row starts no screen; it opens a dialog whose cancel button is tapped before
		// Desk.delete repeats the press to remove the row.
		Desk.press(rows);
		assertNull(Shop.nextStarted());
		Shop.tap(ShadowDialog.getLatestDialog().findViewById(R.id.my_tishi_dialog_quxiao));
		Desk.delete(list, rows, "暂无工作汇总");
		assertEquals(0, Desk.post("job/list").getJSONObject("data").getJSONArray("jobSummaries").length());
	}
}
