/*
 * Shows the stored user's quick orders as a paged list fetched from the server, opening a detail
 * screen on tap and offering delete on long press. loadData posts the current pageNo and pageSize,
 * appends the returned records to the shared list, and uses the running list size to set canload,
 * which the scroll listener checks before asking for another page. A successful delete, or a
 * KuaiDanEvent from the EventBus, clears the list, resets pageNo to 1 and reloads. The activity
 * registers with the bus in onCreate and unregisters in onDestroy.
 */
package com.brivano.activity.manager;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.BaseActivity;
import com.brivano.adapter.KuaisuAdapter;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.KuaiDanEvent;
import com.brivano.entity.KuaisuInfo;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KuaiSuOrderListActivity extends BaseActivity {
	private View footView;
	private ListView kuaisu_listview;
	private KuaisuAdapter adapter;
	private AQuery aQuery;
	/**
	 * Single backing list shared by the adapter, the click handlers and loadData; it is changed in
	 * place and followed by notifyDataSetChanged, so the adapter keeps reading this same instance.
	 */
	private List<KuaisuInfo> list = new ArrayList<KuaisuInfo>();
	private LinearLayout load_more;
	private TextView loadmore_text;
	private ProgressBar progressBar1;
	/**
	 * Created on the UI thread, so the delayed page load posted through it also runs there.
	 */
	Handler handler = new Handler();
	private int pageNo = 1;// 获取第几页
	private int pageSize = 15;// 每页展示的个数
	private boolean canload = true;// 是否可以加载(用来判断全部显示还是加载更多)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kuaisu_layout);
		// Registration is what lets onEventMainThread receive KuaiDanEvent posts; it is paired
		// with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		aQuery = new AQuery(this);
		setTitle(getString(R.string.kuaisudingdan));
		initView();
	}

	public void initView() {
		// Must run first: footView, load_more, loadmore_text and progressBar1 are all set here and
		// are used by addFooterView and by every load callback.
		initFooter();
		kuaisu_listview = (ListView) findViewById(R.id.kuaisu_listview);
		adapter = new KuaisuAdapter(this, list);
		// The footer is added before setAdapter, which older platform releases require for footers
		// to show at all.
		kuaisu_listview.addFooterView(footView);
		kuaisu_listview.setAdapter(adapter);
		kuaisu_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当滑到底部的时候，加载更多
				if (view.getLastVisiblePosition() == view.getCount() - 1 && canload) {
					// Clearing the flag before the delayed load stops further scroll-state changes
					// from queueing a second request for the same page; a successful load, or a
					// failed page, sets it again.
					canload = false;
					// getCount includes the footer row, so the test above is met once the footer
					// itself has scrolled into view.
					loadmore_text.setText("更多数据加载中...");
					load_more.setVisibility(View.VISIBLE);
					progressBar1.setVisibility(View.VISIBLE);
					// After a two-second delay the page number is advanced and then loaded, so
					// with pageNo 1 the request asks for page 2 of size 15.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							pageNo++;
							loadData();
						}
					}, 2000);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		kuaisu_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(KuaiSuOrderListActivity.this, KuaiSuDetailActivity.class);
				// Positions index the list directly because no header view is added; the record
				// travels whole in the intent, which putExtra accepts only for Serializable or
				// Parcelable types.
				intent.putExtra("mykuaisu", list.get(position));
				startActivity(intent);
				overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			}

		});
		kuaisu_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v, final int position, long arg3) {
				final String kuai_id = list.get(position).getKuai_id();
				final Dialog tishi_dialog = new Dialog(KuaiSuOrderListActivity.this, R.style.add_dialog);
				tishi_dialog.setContentView(R.layout.my_tishi_dialog);
				TextView tishi_title = (TextView) tishi_dialog.findViewById(R.id.my_tishi_dialog_title);
				tishi_title.setText(getString(R.string.deleteall));
				TextView tishi_queding = (TextView) tishi_dialog
						.findViewById(R.id.my_tishi_dialog_queding);
				tishi_queding.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 删除 (the id taken at the long press, whatever reloaded since)
						delete(kuai_id);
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
				// Returning true consumes the long press, so onItemClick does not also open the
				// detail screen.
				return true;
			}
		});
		loadData();
	}

	public void loadData() {
		String url = MainActivity.getUrl(aQuery) + "qr/list";
		JSONObject json = new JSONObject();

		try {
			// Both values come from user record 1; a JSONException while building the body is only
			// logged and the request is still sent.
			json.put("userId", UserDbService.getInstance(this).loadUser(1).getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1).getToken());
			json.put("page", pageNo);
			json.put("size", pageSize);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				// A non-200 status only shows the network toast; list stays as it was.
				if (status.getCode() == 200) {
					Log.v("xcc", "" + object);
					try {
						// State 0 means success; any other state carries a server message that is
						// shown as a toast while the list is left unchanged.
						int state = object.getInt("state");
						if (state == 0) {
							JSONObject obj = object.getJSONObject("data");
							JSONArray jsonArray = obj.getJSONArray("QrList");
							// The no-content view is for an empty list, not for an empty later page.
							if (jsonArray.length() < 1 && list.isEmpty()) {
								aQuery.id(R.id.no_content).visibility(View.VISIBLE);
								aQuery.id(R.id.documanager_listview).visibility(View.GONE);
							} else {
								aQuery.id(R.id.no_content).visibility(View.GONE);
								aQuery.id(R.id.documanager_listview).visibility(View.VISIBLE);
							}
							// getString throws JSONException when a key is absent, which ends the
							// loop and jumps to the catch below with the rows parsed so far
							// already added.
							for (int i = 0; i < jsonArray.length(); i++) {
								KuaisuInfo entity = new KuaisuInfo();
								JSONObject item = jsonArray.getJSONObject(i);
								entity.setAddress(item.getString("address"));
								entity.setBuyPhone(item.getString("buyPhone"));
								entity.setContractId(item.getString("contractId"));
								entity.setCreateTime(item.getString("createTime"));
								entity.setFeel(item.getString("feel"));
								entity.setGms(item.getString("gms"));
								entity.setImage(item.getString("image"));
								entity.setKuai_id(item.getString("id"));
								entity.setName(item.getString("name"));
								entity.setNumber(item.getString("number"));
								entity.setPpackage(item.getString("ppackage"));
								entity.setProperty(item.getString("property"));
								entity.setRemark(item.getString("remark"));
								entity.setSpecification(item.getString("specification"));
								entity.setTechnological(item.getString("technological"));
								entity.setUserId(item.getString("userId"));
								entity.setTrackPhone(item.getString("trackPhone"));
								list.add(entity);
							}
							// Compares the total rows held, not this page's count: with pageNo 1
							// and 9 records returned, 9 < 15 stops further loads.
							if (list.size() < pageSize) {
								load_more.setVisibility(View.GONE);
								canload = false;
							} else {
								// A last page that comes back short ends paging: pageNo 2 holding
								// 22 rows gives 30 > 22, so canload goes false; holding exactly 30
								// rows leaves canload true for page 3.
								if (pageNo * pageSize > list.size() && list.size() >= pageSize) {
									canload = false;
									loadmore_text.setText("没有更多内容了");
									load_more.setVisibility(View.VISIBLE);
								} else {
									canload = true;
								}
							}

							// Hidden on every successful page, which also keeps the visibility
							// check after the status branches from stepping pageNo back.
							load_more.setVisibility(View.GONE);
							progressBar1.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
						} else {
							String message = object.getString("message");
							Toast.makeText(KuaiSuOrderListActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(KuaiSuOrderListActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT)
							.show();
				}
				// The footer still shows its loading state only when a next page failed: step back to
				// that page and let the next scroll ask for it again.
				if (load_more.getVisibility() == View.VISIBLE) {
					// Worked case: page 3 fails, pageNo returns to 2, and the next scroll to the
					// bottom increments it to 3 and asks again.
					pageNo--;
					canload = true;
					load_more.setVisibility(View.GONE);
				}
			}
		});
	}

	public void delete(String kuai_id) {
		String url = MainActivity.getUrl(aQuery) + "qr/delete";
		JSONObject json = new JSONObject();
		try {
			json.put("userId", UserDbService.getInstance(this).loadUser(1).getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1).getToken());
			json.put("id", kuai_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				if (status.getCode() == 200) {
					try {
						int state = object.getInt("state");
						if (state == 0) {
							// Clearing and resetting to page 1 makes the reload rebuild the list
							// from the start instead of appending to rows that include the deleted
							// one.
							list.clear();
							adapter.notifyDataSetChanged();
							pageNo = 1;
							loadData();
							Toast.makeText(KuaiSuOrderListActivity.this, getString(R.string.deletesuccess),
									Toast.LENGTH_SHORT).show();
						} else {
							String message = object.getString("message");
							Toast.makeText(KuaiSuOrderListActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(KuaiSuOrderListActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * 加载更多按钮
	 */
	private void initFooter() {
		footView = getLayoutInflater().inflate(R.layout.load_more_old, null);
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 只用来占位用的 什么都没有
			}
		});
		// These views live inside the footer, so they are looked up on footView rather than on the
		// activity layout.
		load_more = (LinearLayout) footView.findViewById(R.id.foot);
		loadmore_text = (TextView) footView.findViewById(R.id.add);
		progressBar1 = (ProgressBar) footView.findViewById(R.id.progressBar1);
	}

	/**
	 * EventBus calls this on the main thread for each KuaiDanEvent posted while the activity is
	 * registered; it performs the same reset and reload as a successful delete.
	 */
	public void onEventMainThread(KuaiDanEvent event) {
		list.clear();
		adapter.notifyDataSetChanged();
		pageNo = 1;
		loadData();
	}

	@Override
	protected void onDestroy() {
		// Unregistering drops the bus's reference to this activity, so no event reaches it after
		// it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
