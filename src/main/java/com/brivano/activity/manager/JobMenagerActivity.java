/*
 * Shows the signed-in user's job summaries in a list and lets them open, delete or add one.
 * getWorkList and delete both POST JSON carrying the userId and token of the locally stored user
 * with key 1 to a path appended to MainActivity.getUrl, and handle the reply in AQuery callbacks.
 * Those callbacks refill the shared list field, which the MyTaskAdapter reads directly, and then
 * notify the adapter. A successful delete, or a MyJobManagerEvnet posted on the EventBus, triggers
 * a fresh getWorkList. The EventBus registration made in onCreate is released in onDestroy.
 */
package com.brivano.activity.manager;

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
import com.brivano.entity.MyJobManagerEvnet;
import com.brivano.entity.MyTaskEntity;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.TimeJudgmentUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobMenagerActivity extends BaseActivity {
	private MyTaskAdapter adapter;
	private ListView jobmena_listview;
	/**
	 * Backing list owned by this activity and handed to the adapter, so filling it in place and
	 * calling notifyDataSetChanged is enough to redraw the rows.
	 */
	private List<MyTaskEntity> list = new ArrayList<MyTaskEntity>();
	private AQuery aQuery;
	/**
	 * Menu item id chosen at random in the range -99999 to 0; onOptionsItemSelected compares
	 * against this same field to recognise the add button.
	 */
	private int menuItemId = -(int) (Math.random() * 100000);
	private MenuItem menu_manage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jobmena_layout);

		setTitle(getString(R.string.worksummary));
		// Registration makes onEventMainThread receive MyJobManagerEvnet posts; it is paired with
		// the unregister in onDestroy.
		EventBus.getDefault().register(this);
		aQuery = new AQuery(this);
		initView();
	}

	private void initView() {
		jobmena_listview = (ListView) findViewById(R.id.jobmena_listview);
		
		jobmena_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// Passes the tapped entry's fields as extras, using "job" as the type and the
				// jobSummaryId as the userTaskId, so the detail screen needs no extra request.
				Intent intent = new Intent(JobMenagerActivity.this,
						MyTaskDetailActivity.class);
				intent.putExtra("type", "job");
				intent.putExtra("content", list.get(position).getContent());
				intent.putExtra("taskTime", list.get(position).getCreateTime());
				intent.putExtra("image", list.get(position).getImage());
				intent.putExtra("userTaskId", list.get(position)
						.getJobSummaryId());
				startActivity(intent);
			}
		});
		jobmena_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					final int position, long arg3) {
				final String jobSummaryId = list.get(position).getJobSummaryId();
				final Dialog tishi_dialog = new Dialog(JobMenagerActivity.this, R.style.add_dialog);
				tishi_dialog.setContentView(R.layout.my_tishi_dialog);
				TextView tishi_title = (TextView) tishi_dialog.findViewById(R.id.my_tishi_dialog_title);
				tishi_title.setText(getString(R.string.deleteall));
				TextView tishi_queding = (TextView) tishi_dialog.findViewById(R.id.my_tishi_dialog_queding);
				tishi_queding.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The id is taken when the long press happens, so a reload while the
						// dialog is open can't change which job is deleted.
						delete(jobSummaryId);
						tishi_dialog.dismiss();
					}
				});
				TextView tishi_quxiao = (TextView) tishi_dialog.findViewById(R.id.my_tishi_dialog_quxiao);
				tishi_quxiao.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tishi_dialog.dismiss();
					}
				});
				tishi_dialog.show();
				return true;
			}
		});
		// The request runs asynchronously and its callback comes back on the main thread after
		// this method returns, so the adapter created on the next line exists when the callback
		// notifies it.
		getWorkList();
		adapter = new MyTaskAdapter(this, list);
		jobmena_listview.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.clear();
		// Rebuilds the menu from scratch each time with a single always-visible icon item whose id
		// is menuItemId.
		menu_manage = menu.add(Menu.NONE, menuItemId, Menu.NONE, null);
		menu_manage.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu_manage.setIcon(R.drawable.add);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == menuItemId) {
			// Repeated taps are filtered out so one fast double tap does not open the add screen
			// twice.
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				Intent intent = new Intent(JobMenagerActivity.this,
						AddJobMenaActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			}

		}

		return super.onOptionsItemSelected(item);
	}

	
	public void getWorkList() {
		// Cleared first (and the rows with it) so a reload replaces the entries instead of
		// appending them after the old ones.
		list.clear();
		if (adapter != null) adapter.notifyDataSetChanged(); // none yet at the first load
		String url = MainActivity.getUrl(aQuery) + getString(R.string.joblist);
		JSONObject json = new JSONObject();
		try {
			json.put("userId", UserDbService.getInstance(this).loadUser(1L)
					.getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1L)
					.getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);
						// Only an HTTP 200 is parsed; any other status, including a failed
						// connection, just shows the check-network toast.
						if (status.getCode() == 200) {
							try {
								String message;
								int state = object.getInt("state");
								// A state of 0 means the call succeeded; any other state shows the
								// server's message field as a toast and leaves the list empty.
								if (state == 0) {
									JSONObject jsonObject = object.getJSONObject("data");
									JSONArray jsonArray = jsonObject.getJSONArray("jobSummaries");
									// An empty jobSummaries array shows the hint text in the tishi
									// view, otherwise the hint is hidden.
									if(jsonArray.length()==0){
										aQuery.id(R.id.tishi).text(getString(R.string.addgongzuohuizong)).visibility(View.VISIBLE);
									}else {
										aQuery.id(R.id.tishi).visibility(View.GONE);
									}
									// Each array element must carry content, createTime, image and
									// jobSummaryId; a missing key throws JSONException, which
									// stops the loop, so only the entries already added are kept
									// and the adapter is not notified.
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject item = jsonArray.getJSONObject(i);
										MyTaskEntity entity = new MyTaskEntity();
										entity.setContent(item.getString("content"));
										entity.setCreateTime(item.getString("createTime"));
										entity.setImage(item.getString("image"));
										entity.setJobSummaryId(item.getString("jobSummaryId"));
										list.add(entity);
									}
									adapter.notifyDataSetChanged();
								} else {
									message = object.getString("message");
									Toast.makeText(JobMenagerActivity.this, message,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(
									JobMenagerActivity.this,
									getString(R.string.checkNetwork),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	public void delete(String jobSummaryId) {
		String url = MainActivity.getUrl(aQuery) + "job/delete";
		JSONObject json = new JSONObject();
		try {
			json.put("userId", UserDbService.getInstance(this).loadUser(1L)
					.getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1L)
					.getToken());
			json.put("jobSummaryId", jobSummaryId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);
						if (status.getCode() == 200) {
							try {
								String message;
								int state = object.getInt("state");
								// On success the list is reloaded from the server instead of
								// removing the row locally, so what is shown matches the server
								// state.
								if (state == 0) {
									list.clear();
									getWorkList();
									Toast.makeText(JobMenagerActivity.this,
											getString(R.string.success),
											Toast.LENGTH_SHORT).show();
								} else {
									message = object.getString("message");
									Toast.makeText(JobMenagerActivity.this, message,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(
									JobMenagerActivity.this,
									getString(R.string.checkNetwork),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Runs on the main thread for every MyJobManagerEvnet, so another screen can make this list
	 * reload by posting that event.
	 */
	public void onEventMainThread(MyJobManagerEvnet event) {
		getWorkList();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
