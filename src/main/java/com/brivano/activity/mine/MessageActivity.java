/*
 * Shows personal and system messages in two tabs, and both tabs fill one shared list behind a
 * MessageAdapter. Tapping a tab recolors both tab headers, clears the list, and calls
 * getList_pingtai with that tab's path and JSON key. Its asynchronous callback appends the parsed
 * entries and notifies the adapter. Each path goes with one array key: "message/list/person" uses
 * "messageList", and "message/list/system" uses "systemMessageList". The key also chooses the
 * empty-state text.
 */
package com.brivano.activity.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.BaseActivity;
import com.brivano.adapter.MessageAdapter;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.MessageInfo;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息
 *
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {

	// 个人消息
	private TextView salesorder_coming;
	/**
	 * Underline bar under the personal tab. The selected tab's bar is orange (242, 87, 44) and the
	 * other tab's bar is light gray (244, 244, 244).
	 */
	private LinearLayout salesorder_comingline;

	// 系统消息
	private TextView salesorder_over;
	private LinearLayout salesorder_overline;

	private ListView salesorder_listview;
	private AQuery aQuery;
	private MessageAdapter adapter;
	/**
	 * The adapter holds this same instance, so the list must be cleared and filled in place, never
	 * reassigned, or the ListView would stop showing updates.
	 */
	private List<MessageInfo> list = new ArrayList<MessageInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_layout);
		aQuery = new AQuery(this);
		setTitle(getString(R.string.message));
		initView();
	}

	private void initView() {
		salesorder_coming = (TextView) findViewById(R.id.salesorder_coming);
		salesorder_coming.setOnClickListener(this);

		salesorder_over = (TextView) findViewById(R.id.salesorder_over);
		salesorder_over.setOnClickListener(this);

		salesorder_comingline = (LinearLayout) findViewById(R.id.salesorder_comingline);

		salesorder_overline = (LinearLayout) findViewById(R.id.salesorder_overline);

		salesorder_listview = (ListView) findViewById(R.id.salesorder_listview);

		adapter = new MessageAdapter(this,list);
		salesorder_listview.setAdapter(adapter);
		// On the first load the personal messages are fetched, before any tab has been tapped.
		getList_pingtai("message/list/person","messageList");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 个人消息
		case R.id.salesorder_coming:
			// The selected tab gets orange text and underline, and the other tab is reset to
			// near-black text and a gray underline. The second case below mirrors this.
			salesorder_coming.setTextColor(Color.rgb(242, 87, 44));
			salesorder_comingline.setBackgroundColor(Color.rgb(242, 87, 44));

			salesorder_over.setTextColor(Color.rgb(3, 3, 3));
			salesorder_overline.setBackgroundColor(Color.rgb(244, 244, 244));
			// The callback only appends, so the list is cleared first. Otherwise the previous
			// tab's entries would stay mixed in with the new ones.
			list.clear();
			adapter.notifyDataSetChanged();
			getList_pingtai("message/list/person","messageList");
			break;

		// 系统消息
		case R.id.salesorder_over:
			salesorder_over.setTextColor(Color.rgb(242, 87, 44));
			salesorder_overline.setBackgroundColor(Color.rgb(242, 87, 44));

			salesorder_coming.setTextColor(Color.rgb(3, 3, 3));
			salesorder_comingline.setBackgroundColor(Color.rgb(244, 244, 244));
			list.clear();
			adapter.notifyDataSetChanged();
			getList_pingtai("message/list/system","systemMessageList");
			break;

		default:
			break;
		}

	}

	/**
	 * path is appended to the base URL, and messageList names the array under "data" to read. The
	 * body asks for page 1 with size 1000, so one request is meant to return the whole list.
	 * Results arrive asynchronously and are appended to list.
	 */
	public void getList_pingtai(String path,final String messageList) {
		String url = MainActivity.getUrl(aQuery);
		url = url + path;
		JSONObject json = new JSONObject();
		try {
			json.put("userId",
					UserDbService.getInstance(this).loadUser(1L).getUserId());
			json.put("token",
					UserDbService.getInstance(this).loadUser(1L).getToken());
			json.put("page", 1);
			json.put("size", 1000);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				if (status.getCode() == 200) {
					// 判断请求是否成功
					try {
						int state = object.getInt("state");
						if (state == 0) {
							JSONObject jsonObject = object
									.getJSONObject("data");
							JSONArray jsonArray = jsonObject
									.getJSONArray(messageList);
							// The shared hint view R.id.tishi shows a tab-specific empty message
							// when the array is empty. The else branch hides it again when entries
							// exist, so switching from an empty tab to a filled one clears the
							// hint.
							if(jsonArray.length()==0){
								if(messageList.equals("messageList")){
								aQuery.id(R.id.tishi)
										.text(getString(R.string.stillnousernotification))
										.visibility(View.VISIBLE);
								}else{
									aQuery.id(R.id.tishi)
									.text(getString(R.string.notnotificationsystem))
									.visibility(View.VISIBLE);
								}
							}else{
								aQuery.id(R.id.tishi)
								.text(getString(R.string.stillnousernotification))
								.visibility(View.GONE);
							}
							// Each element must have "content", "createTime" and "title" as
							// strings. If a key is missing, getString throws, and control jumps to
							// the catch below.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject objects = jsonArray
										.getJSONObject(i);
								MessageInfo entity = new MessageInfo();
								entity.setContent(objects.getString("content"));
								entity.setCreateTime(objects.getString("createTime"));
								entity.setTitle(objects.getString("title"));
								list.add(entity);
							}
							// The adapter is notified once, after the whole array has been
							// appended.
							adapter.notifyDataSetChanged();
						} else {
							String message = object.getString("message");
							Toast.makeText(MessageActivity.this, message,
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(MessageActivity.this,
							getString(R.string.checkNetwork),
							Toast.LENGTH_SHORT).show();
				}
			};
		});
	}
	
}
