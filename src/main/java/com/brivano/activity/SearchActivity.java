/*
 * Looks up a shop by the phone number the signed-in user types, keeps a list of numbers that found
 * a shop, and reports the found shop to the rest of the app. onCreate opens the "test" preferences
 * and reads any stored shopsId. initView then binds the views and calls initsearch, which opens
 * the "dianpuhistory" preferences and builds the history list through initSearchHistory. Tapping
 * search_textview checks the number and calls getdetail. On success, its callback stores shopsId,
 * records the number through save, posts a ShopIdEvent and finishes. mHistoryKeywords backs the
 * list view and is also the source that save and savedelete write out.
 */
package com.brivano.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.ShopIdEvent;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.register.LoginActivity;
import com.brivano.until.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The history is stored under this key as one string, newest first, with each entry followed
	 * by a comma: saving "a" and then "b" stores "b,a,".
	 */
	public static final String KEY_SEARCH_HISTORY_KEYWORD = "key_search_history_keyword";
	public final static String EXTRA_KEY_KEYWORD = "extra_key_keyword";
	public final static String EXTRA_KEY_TYPE = "extra_key_type";

	/**
	 * This is the list the adapter is built on, so it is changed in place and followed by
	 * notifyDataSetChanged. It is replaced only in initSearchHistory, before the adapter is
	 * created.
	 */
	private List<String> mHistoryKeywords;
	private EditText search_content;
	private TextView search_textview;
	private ArrayAdapter<String> mArrAdapter;

	private AQuery aQuery;
	// 店铺id的保存
	private SharedPreferences.Editor editor;
	/**
	 * Writes to the "dianpuhistory" file and stays null until initsearch runs, so save and
	 * savedelete rely on initView having run first.
	 */
	private SharedPreferences.Editor historyEditor;
	private SharedPreferences mySharedPreferences;

	private SharedPreferences historyPreferences;
	/**
	 * Holds the last found shop id, loaded in onCreate and overwritten by a successful getdetail
	 * response.
	 */
	private String shopsId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		aQuery = new AQuery(SearchActivity.this);
		mySharedPreferences = getSharedPreferences("test", MODE_PRIVATE);
		editor = mySharedPreferences.edit();
		// Yields an empty string when no shop id has been stored yet.
		shopsId = mySharedPreferences.getString("shopsId", "");
		setTitle(getString(R.string.SearchShop));
		// Must follow setContentView because initView looks up views in that layout.
		initView();
	}

	public void initsearch() {
		// The history preferences must be opened before initSearchHistory below reads the stored
		// string.
		historyPreferences = getSharedPreferences("dianpuhistory",
				MODE_PRIVATE);
		historyEditor = historyPreferences.edit();
		String keyword = getIntent().getStringExtra(EXTRA_KEY_KEYWORD);
		if (!TextUtils.isEmpty(keyword)) {
			search_content.setText(keyword);
		}
		// 获取历史记录列表
		mHistoryKeywords = new ArrayList<String>();
		// Replaces the empty list with the stored entries when any exist, so the adapter always
		// receives a non-null list.
		initSearchHistory();

		search_content
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Other IME actions fall through to default handling. The search action is
						// consumed without starting a lookup, which runs only from the
						// search_textview click.
						if (actionId != EditorInfo.IME_ACTION_SEARCH) {
							return false;
						}

						return true;
					}
				});

		search_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					if (mHistoryKeywords.size() != 0) {

					} else {

					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

	}

	public void initView() {
		search_content = (EditText) findViewById(R.id.search_content);
		search_textview = (TextView) findViewById(R.id.search_textview);
		search_textview.setOnClickListener(this);
		initsearch();
	}

	public void initSearchHistory() {
		ListView listView = (ListView) findViewById(R.id.search_history_lv);
		String longhistory = historyPreferences.getString(
				KEY_SEARCH_HISTORY_KEYWORD, "");
		if (!TextUtils.isEmpty(longhistory)) {
			List<String> list = new ArrayList<String>();
			// For "b,a," split drops the trailing empty piece and yields two entries, newest
			// first.
			String[] split = longhistory.split(",");
			for (String item : split) {
				list.add(item);
			}
			mHistoryKeywords = list;
		}
		// 历史记录适配器
		mArrAdapter = new ArrayAdapter<String>(this,
				R.layout.item_search_history, mHistoryKeywords);
		// 获取ListView对象，通过调用setAdapter方法为ListView设置Adapter设置适配器
		listView.setAdapter(mArrAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Refills the field only; the lookup still needs a tap on the search button.
				search_content.setText(mHistoryKeywords.get(position));
			}
		});
		// 长按删除点击事件
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				// A long press first asks for confirmation, and arg2 is captured so the confirm
				// handler knows which entry to remove.
				final Dialog tishi_dialog = new Dialog(SearchActivity.this,
						R.style.add_dialog);
				tishi_dialog.setContentView(R.layout.my_tishi_dialog);

				TextView tishi_title = (TextView) tishi_dialog
						.findViewById(R.id.my_tishi_dialog_title);
				tishi_title.setText("确定删除吗？");

				TextView tishi_queding = (TextView) tishi_dialog
						.findViewById(R.id.my_tishi_dialog_queding);
				tishi_queding
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// Removes the entry from the shared list before savedelete
								// rewrites the stored string and refreshes the adapter.
								mHistoryKeywords.remove(arg2);
								tishi_dialog.dismiss();
								savedelete();
							}
						});

				TextView tishi_quxiao = (TextView) tishi_dialog
						.findViewById(R.id.my_tishi_dialog_quxiao);
				tishi_quxiao.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						tishi_dialog.dismiss();
					}
				});
				tishi_dialog.show();

				// Consumes the long press, so no item click fills the field behind the dialog.
				return true;
			}
		});
		mArrAdapter.notifyDataSetChanged();

	}

	/**
	 * Rebuilds the stored string from the whole list in order, for example [b, a] becomes "b,a,".
	 * An empty list stores "", which initSearchHistory treats as no history.
	 */
	public void savedelete() {
		// 将名称加入历史记录
		String oldText = "";
		// 缓存里的历史数据
		for (int i = 0; i < mHistoryKeywords.size(); i++) {
			oldText = oldText + mHistoryKeywords.get(i) + ",";
		}

		historyEditor.putString(KEY_SEARCH_HISTORY_KEYWORD, oldText);
		historyEditor.commit();
		mArrAdapter.notifyDataSetChanged();
	}

	public void save() {
		// Reads the field again rather than the trimmed phone passed to getdetail.
		String text = search_content.getText().toString();

		// 将名称加入历史记录
		String oldText = "";
		// 缓存里的历史数据
		for (int i = 0; i < mHistoryKeywords.size(); i++) {
			oldText = oldText + mHistoryKeywords.get(i) + ",";
		}

		// The text is added only when it is non-empty and the comma-joined history does not
		// already contain it.
		if (!TextUtils.isEmpty(text)) {
			// 如果历史缓存里没有当前检索字段，把当前的检索内容放进去
			if (!oldText.contains(text)) {
				// If the list already holds more than 15 entries, a toast is shown and nothing is
				// stored.
				if (mHistoryKeywords.size() > 15) {
					Toast.makeText(SearchActivity.this, "最多保存15条历史", Toast.LENGTH_SHORT).show();
					return;
				} else {
					// Prepends the new text to the existing string, "b" + "," + "a," giving
					// "b,a,", and then puts it at index 0 so the list matches the stored order.
					historyEditor.putString(KEY_SEARCH_HISTORY_KEYWORD, text + ","
							+ oldText);
					historyEditor.commit();
					mHistoryKeywords.add(0, text);
					mArrAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	// 查询手机号
	public void getdetail(final String phone) {
		// Sends the id and token of stored user 1 together with the phone number. onClick calls
		// this only after confirming that a stored user exists.
		String url = MainActivity.getUrl(aQuery) + "userinfo/find/shops";
		JSONObject json = new JSONObject();
		try {
			json.put("userId",
					UserDbService.getInstance(this).loadUser(1L).getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1L)
					.getToken());
			json.put("shopPhone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				super.callback(url, object, status);
				// HTTP 200 with state 0 is success. Any other state shows the server's message, a
				// non-200 code shows the network toast, and a JSONException is only printed.
				if (status.getCode() == 200) {
					try {
						int state = object.getInt("state");
						if (state == 0) {
							// The shop id is read from data.shops.shopsId in the response.
							shopsId = object.getJSONObject("data")
									.getJSONObject("shops").getString("shopsId");
							// Persists the id, records the search in history, notifies listeners
							// with the phone number, then closes this screen.
							editor.putString("shopsId", shopsId);
							editor.commit();
							save();
							EventBus.getDefault().post(new ShopIdEvent(phone));
							SearchActivity.this.finish();
						} else {
							String message = object.getString("message");
							Toast.makeText(SearchActivity.this, message,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(SearchActivity.this,
							getString(R.string.checkNetwork),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_textview:
			String phone =search_content.getEditableText().toString().trim();

			// With no stored user, the login screen opens instead of the number being checked.
			if (UserDbService.getInstance(this).loadAllUser()
					.size() > 0) {
				if (phone.equals("")) {
					Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				} else if (!StringUtil.isMobile(phone)) {
					Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
				} else {
					getdetail(phone);
				}
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

}
