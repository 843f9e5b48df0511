/*
 * Lets the user look up the progress steps of an order. On creation it fills a pinned-header list
 * with step labels and no entries, and shows a dialog offering quick order entry. An order id
 * arrives through EventBus, as a SearchHistoryEvent after the search screen opened from
 * search_content, or as a DocuManagerEvent. getgendan then posts the id to tracking/list/submit,
 * fills list with the returned steps and refreshes DocuAdapter. The action-bar item opens details
 * for the last searched id, and the add button opens AddDocuRecordActivity. EventBus registration
 * lasts from onCreate to onDestroy.
 */
package com.brivano.activity.manager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.BaseActivity;
import com.brivano.activity.SearchHistoryActivity;
import com.brivano.adapter.DocuAdapter;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.DocuEntity;
import com.brivano.entity.DocuManagerEvent;
import com.brivano.entity.SearchHistoryEvent;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.NetUtil;
import com.brivano.until.TimeJudgmentUtils;
import com.brivano.view.PinnedHeaderListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进度管理 Activity
 */
public class DocuManagerActivity extends BaseActivity implements View.OnClickListener {

	private TextView documanager_addresult;

	/**
	 * Progress entries shared with the adapter. getgendan clears and refills this same list, so
	 * the adapter sees the change after notifyDataSetChanged.
	 */
	private List<DocuEntity> list = new ArrayList<DocuEntity>();
	/**
	 * Step labels handed to the adapter; index 0 is the fill-in prompt.
	 */
	private List<String> stepLabels = new ArrayList<String>();
	private PinnedHeaderListView documanager_listview;
	private DocuAdapter adapter;

	/**
	 * Id of the last searched order. SearchHistoryEvent and DocuManagerEvent set it, and its
	 * length decides which detail screen the menu item opens.
	 */
	private String bianhaoId = "";

	private MenuItem menu_manage;

	private TextView search_content;
	private SwipeRefreshLayout srl;

	/**
	 * State from the last tracking/list/submit reply; only 0 and 61 count as found.
	 */
	private int state;

	/**
	 * Random value in -99999..0 used as the menu item id, so that onOptionsItemSelected can
	 * recognise its own item.
	 */
	private int menuItemId = 0 - (int) (Math.random() * 100000);

	private AQuery aQuery;
	/**
	 * Preferences file "test"; getgendan writes the last accepted order id into it under
	 * "bianhaoIdd".
	 */
	private SharedPreferences mySharedPreferences;
	private SharedPreferences.Editor editor;
	private String bianhaoIdd = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.documanager_layout);
		// After this call the onEventMainThread methods receive posted events, which is why
		// onDestroy must unregister.
		EventBus.getDefault().register(this);
		mySharedPreferences = getSharedPreferences("test", MODE_PRIVATE);
		editor = mySharedPreferences.edit();
		bianhaoIdd = mySharedPreferences.getString("bianhaoIdd", "");
		aQuery = new AQuery(this);
		setTitle(getString(R.string.bottom_Module3));

		initView();
	}

	private void initView() {
		documanager_addresult = (TextView) findViewById(R.id.documanager_addresult);
		documanager_addresult.setOnClickListener(this);

		documanager_listview = (PinnedHeaderListView) findViewById(R.id.documanager_listview);
		search_content = (TextView) findViewById(R.id.search_content);
		search_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DocuManagerActivity.this, SearchHistoryActivity.class);
				startActivity(intent);
			}
		});

		// Eleven labels, a fill-in prompt followed by ten progress steps, and all of them go into
		// stepLabels.
		String[] content_jieshao = new String[] { "填写相关步骤", getString(R.string.OrderManagerProgress1), getString(R.string.OrderManagerProgress2), getString(R.string.OrderManagerProgress3), getString(R.string.OrderManagerProgress4), getString(R.string.OrderManagerProgress5), getString(R.string.OrderManagerProgress6), getString(R.string.OrderManagerProgress7), getString(R.string.OrderManagerProgress8), getString(R.string.OrderManagerProgress9), getString(R.string.OrderManagerProgress10) };
		for (int j = 0; j < content_jieshao.length; j++) {
			String title = content_jieshao[j];
			stepLabels.add(title);
		}
		// The adapter starts with an empty list, mode 2 and an empty id. getgendan later updates
		// its power and id.
		adapter = new DocuAdapter(this, list, stepLabels, 2, bianhaoId);
		documanager_listview.setAdapter(adapter);

		// Shown on every creation. The negative button only dismisses the dialog; the positive one
		// opens AddKuaiSuDetailActivity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.gendanPrompt);
		builder.setNegativeButton(R.string.gendanJinru, null);
		builder.setPositiveButton(R.string.kuaisuLudan, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				Intent intent = new Intent(DocuManagerActivity.this, AddKuaiSuDetailActivity.class);
				startActivity(intent);
			}
		});
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(R.string.gendanDialog);
		builder.show();
	}

	// 转到搜索详情页面
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first keeps a single item when the menu is rebuilt.
		menu.clear();
		menu_manage = menu.add(Menu.NONE, menuItemId, 0, null);
		menu_manage.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu_manage.setTitle(R.string.ddxq);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		if (menuItem.getItemId() == menuItemId) {
			// A tap that isFastDoubleClick reports as repeated is ignored, and nothing opens while
			// bianhaoId is empty.
			if (TimeJudgmentUtils.isFastDoubleClick()) {
				// 不进行操作
			} else {
				if (!NetUtil.isEmpty(bianhaoId)) {
					// A 15-character id opens DinDanDetailActivity; any other length opens
					// DinDanKDetailActivity. Both receive the id under "shoppingcarId".
					if (bianhaoId.length() == 15) {
						Intent intent = new Intent(DocuManagerActivity.this, DinDanDetailActivity.class);
						intent.putExtra("shoppingcarId", bianhaoId);
						startActivity(intent);
						overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
					} else {
						Intent intent = new Intent(DocuManagerActivity.this, DinDanKDetailActivity.class);
						intent.putExtra("shoppingcarId", bianhaoId);
						startActivity(intent);
						overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
					}

				}
			}
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.documanager_addresult:
			// Same double-tap guard as the menu item, so a quick second tap does not open a second
			// record screen.
			if (TimeJudgmentUtils.isFastDoubleClick()) {
				// 不进行操作
			} else {
				Intent intent = new Intent(this, AddDocuRecordActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 根据跟单编号，获得订单列表
	 */

	public void getgendan(final String shoppingCartId) {
		// The list is emptied, and the adapter notified, at once, before the reply arrives; it is
		// refilled only on an accepted reply.
		list.clear();
		adapter.notifyDataSetChanged();
		String url = MainActivity.getUrl(aQuery) + "tracking/list/submit";
		JSONObject json = new JSONObject();
		try {
			json.put("userId", UserDbService.getInstance(this).loadUser(1L).getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1L).getToken());
			json.put("shoppingCartId", shoppingCartId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				Log.v("hk", object + "");
				super.callback(url, object, status);
				if (status.getCode() == 200) {
					try {
						state = object.getInt("state");
						Log.e("gendanstateeeeeeee", state + "");
						// States 0 and 61 both deliver the steps, and the id is saved to
						// preferences before parsing. Any other state shows OrderNotExist.
						if (state == 0 || state == 61) {
							editor.putString("bianhaoIdd", shoppingCartId);
							editor.commit();
							JSONArray jsonarray = object.getJSONObject("data").getJSONArray("trackinges");
							for (int i = 0; i < jsonarray.length(); i++) {
								DocuEntity entity = new DocuEntity();
								JSONObject json = jsonarray.getJSONObject(i);
								entity.setContent(json.getString("content"));
								entity.setImage(json.getString("images"));
								entity.setOrderTrackingId(json.getString("orderTrackingId"));
								entity.setTime(json.getString("updateTime"));
								entity.setVisible(json.getBoolean("visible"));
								// The step arrives as a string and is shown one higher, e.g. "3"
								// becomes "4".
								int step = Integer.parseInt(json.getString("step"));
								entity.setStep(String.valueOf(step + 1));
								list.add(entity);
							}
							// State 61 sets the adapter's power to 0 and state 0 sets it to 2, so
							// the list's behaviour follows the server's reply.
							if (state == 61) {
								adapter.setpower(0);
							} else {
								adapter.setpower(2);
							}
							adapter.setshoppingCartId(shoppingCartId);
							adapter.notifyDataSetChanged();
							Toast.makeText(DocuManagerActivity.this, getString(R.string.EnterOrderSequence), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(DocuManagerActivity.this, getString(R.string.OrderNotExist), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(DocuManagerActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Runs on the main thread, so it may update views. It searches the event's id, keeps it in
	 * bianhaoId for the menu item and shows it.
	 */
	public void onEventMainThread(DocuManagerEvent event) {
		getgendan(event.getBianjiId());
		bianhaoId = event.getBianjiId();
		search_content.setText(event.getBianjiId());

	}

	/**
	 * Searches the id chosen on the search screen and keeps it in bianhaoId for the menu item.
	 */
	public void onEventMainThread(SearchHistoryEvent event) {
		getgendan(event.getBianhao());
		bianhaoId = event.getBianhao();
		search_content.setText(event.getBianhao());

	}

	protected void onDestroy() {
		// Unregistering here stops events from reaching a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
