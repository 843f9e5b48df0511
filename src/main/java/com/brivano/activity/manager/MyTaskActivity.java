/*
 * Shows the signed-in user's task list and lets them open, delete or add tasks. getMytask posts
 * the stored user id and token to the usertask/list endpoint and refills the shared list that the
 * adapter draws. A long press asks for confirmation and then calls delete, which reloads the list
 * when the server reports success. A tap opens the detail screen with that task's fields. A
 * MytaskEvent arriving through EventBus also reloads the list and shows a notice; registration in
 * onCreate is paired with unregistration in onDestroy.
 */
package com.brivano.activity.manager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.BaseActivity;
import com.brivano.adapter.MyTaskAdapter;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.MyTaskEntity;
import com.brivano.entity.MytaskEvent;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.TimeJudgmentUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的任务
 */
public class MyTaskActivity extends BaseActivity {
	private ListView mytask_listview;
	private MyTaskAdapter adapter;
	/**
	 * Backing data for the adapter and for both click handlers; item positions index straight into
	 * it, so it must stay in step with what the ListView shows.
	 */
	private List<MyTaskEntity> list = new ArrayList<MyTaskEntity>();
	private MenuItem menu_manage;
	private AQuery aQuery;
	/**
	 * Menu item id picked once per instance in the range -99999 to 0, so onOptionsItemSelected can
	 * match the add button it created.
	 */
	private int menuItemId = 0 - (int) (Math.random() * 100000);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytask_layout);
		setTitle(getString(R.string.mytask));
		// Must run before any MytaskEvent can be delivered to onEventMainThread; onDestroy undoes
		// it.
		EventBus.getDefault().register(this);
		aQuery = new AQuery(this);
		initView();
		// Runs after initView so the adapter already exists when the response calls
		// notifyDataSetChanged.
		getMytask();
	}

	private void initView() {
		mytask_listview = (ListView) findViewById(R.id.mytask_listview);
		mytask_listview
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View view, final int position, long arg3) {
						final String userTaskId = list.get(position).getJobSummaryId();
						final Dialog tishi_dialog = new Dialog(
								MyTaskActivity.this, R.style.add_dialog);
						tishi_dialog.setContentView(R.layout.my_tishi_dialog);
						TextView tishi_title = (TextView) tishi_dialog
								.findViewById(R.id.my_tishi_dialog_title);
						tishi_title
								.setText(MyTaskActivity.this
										.getString(R.string.deleteall));
						TextView tishi_queding = (TextView) tishi_dialog
								.findViewById(R.id.my_tishi_dialog_queding);
						tishi_queding
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										// The id of the long-pressed row is taken when the dialog
										// is built, so a reload while it is open can't change which
										// task is deleted.
										delete(userTaskId);
										tishi_dialog.dismiss();
									}
								});
						TextView tishi_quxiao = (TextView) tishi_dialog
								.findViewById(R.id.my_tishi_dialog_quxiao);
						tishi_quxiao
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										tishi_dialog.dismiss();
									}
								});
						tishi_dialog.show();
						return true;
					}
				});
		mytask_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				Intent intent = new Intent(MyTaskActivity.this,
						MyTaskDetailActivity.class);
				// The detail screen reads these same extra keys; "type" set to "task" is forwarded
				// on to the edit screen.
				intent.putExtra("content", list.get(position).getContent());
				intent.putExtra("taskTime", list.get(position).getCreateTime());
				intent.putExtra("image", list.get(position).getImage());
				intent.putExtra("userTaskId", list.get(position)
						.getJobSummaryId());
				intent.putExtra("type", "task");
				startActivity(intent);
			}
		});
		adapter = new MyTaskAdapter(this, list);
		mytask_listview.setAdapter(adapter);

	}

	/**
	 * 获取我的任务数据
	 */
	public void getMytask() {
		// The list (and its rows) is emptied at once, before the request returns, and refilled
		// only if the server answers with state 0.
		list.clear();
		adapter.notifyDataSetChanged();
		String url = MainActivity.getUrl(aQuery) + "usertask/list";
		JSONObject json = new JSONObject();
		try {
			// Both fields come from the stored user record with key 1L.
			json.put("userId", UserDbService.getInstance(MyTaskActivity.this)
					.loadUser(1L).getUserId());
			json.put("token", UserDbService.getInstance(MyTaskActivity.this)
					.loadUser(1L).getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class,
				new AjaxCallback<JSONObject>() {

					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);
						// Any HTTP code other than 200 only shows the network-check toast and
						// leaves the list empty.
						if (status.getCode() == 200) {

							try {
								int state = object.getInt("state");
								// state 0 is success; any other value shows the server's message
								// instead.
								if (state == 0) {
									JSONArray jsonArray = object
											.getJSONObject("data")
											.getJSONArray("userTasks");
									// An empty userTasks array shows the empty-list hint; any
									// entries hide it again.
									if (jsonArray.length() == 0) {
										aQuery.id(R.id.tishi)
												.text(getString(R.string.entermytask))
												.visibility(View.VISIBLE);
									} else {
										aQuery.id(R.id.tishi).visibility(
												View.GONE);
									}
									for (int i = 0; i < jsonArray.length(); i++) {
										MyTaskEntity entity = new MyTaskEntity();
										JSONObject item = jsonArray
												.getJSONObject(i);
										// Server field names differ from the entity's: taskTime
										// fills createTime and userTaskId fills jobSummaryId.
										entity.setContent(item
												.getString("content"));
										entity.setCreateTime(item
												.getString("taskTime"));
										entity.setImage(item
												.getString("image"));
										entity.setJobSummaryId(item
												.getString("userTaskId"));
										list.add(entity);
									}
									adapter.notifyDataSetChanged();
								} else {
									String message = object.getString("message");
									Toast.makeText(MyTaskActivity.this,
											message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// A missing or mistyped field stops parsing here, so only the
								// entries parsed before it stay in the list.
								e.printStackTrace();
							}
						} else {
							Toast.makeText(
									MyTaskActivity.this,
									getString(R.string.checkNetwork),
									Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

	/**
	 * 删除数据
	 */
	public void delete(String jobSummaryId) {

		String url = MainActivity.getUrl(aQuery) + "usertask/delete";
		JSONObject json = new JSONObject();
		try {
			json.put("userId", UserDbService.getInstance(MyTaskActivity.this)
					.loadUser(1L).getUserId());
			json.put("token", UserDbService.getInstance(MyTaskActivity.this)
					.loadUser(1L).getToken());
			json.put("userTaskId", jobSummaryId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class,
				new AjaxCallback<JSONObject>() {

					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);
						if (status.getCode() == 200) {

							try {
								int state = object.getInt("state");
								if (state == 0) {
									// On success the list is reloaded from the server, so the
									// removed row disappears only once that second request
									// answers.
									list.clear();
									getMytask();
									adapter.notifyDataSetChanged();
									Toast.makeText(
											MyTaskActivity.this,
											getString(R.string.success),
											Toast.LENGTH_SHORT).show();
								} else {
									String message = object.getString("message");
									Toast.makeText(MyTaskActivity.this, message,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(
									MyTaskActivity.this,
									getString(R.string.checkNetwork),
									Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

	// ActionBar中的按钮
	public boolean onCreateOptionsMenu(
			com.actionbarsherlock.view.Menu menu) {
		menu.clear();
		// Uses the random id menuItemId so the click handler can tell this item apart.
		menu_manage = menu.add(Menu.NONE, menuItemId, Menu.NONE, null);
		menu_manage.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu_manage.setIcon(R.drawable.add);
		return super.onCreateOptionsMenu(menu);
	}

	// 点击触发事件
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		if (item.getItemId() == menuItemId) {
			// Opening is skipped while isFastDoubleClick returns true, so one burst of taps starts
			// a single add screen.
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				Intent intent = new Intent(MyTaskActivity.this,
						AddTaskActivity.class);
				startActivity(intent);
				this.overridePendingTransition(R.anim.translate_in,
						R.anim.translate_out);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called on the main thread for each posted MytaskEvent; it reloads the list and shows the
	 * event's title in a dialog with one dismiss button.
	 */
	public void onEventMainThread(MytaskEvent event) {
		getMytask();
		String title = event.getTitle();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("通知提示");
		builder.setNegativeButton("好", null);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage("私铺任务提醒：" + title);
		builder.show();
	}

	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
