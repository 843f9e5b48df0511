/*
 * Shows group-purchase listings from the server in a grid, filtered by a typed keyword and a
 * category picked from a spinner, and lets a logged-in account apply for a store or add a group
 * buy. onCreate wires pull-to-refresh and calls initView, which builds the views and sends the
 * category-list and listing requests. The fields serchcontent and kindId hold the current filters
 * that every listing request reads, while list and biaoqian_list back the grid and spinner
 * adapters. Each onStart refreshes accountType through ifshen, and onClick uses that value to
 * decide what the two buttons do. Every server call is an asynchronous AQuery JSON post whose
 * callback acts only on HTTP 200 and a reply state of 0.
 */
package com.brivano.activity.product;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.BaseActivity;
import com.brivano.activity.manager.AddTuangouActivity;
import com.brivano.activity.manager.ApplyQiYeStoreActivity;
import com.brivano.activity.manager.ApplyStoreActivity;
import com.brivano.adapter.BiaoQianAdapter;
import com.brivano.adapter.MyTuanGouAdapter;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.ProductClassifyEntity;
import com.brivano.entity.TuanGouEntity;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.register.LoginActivity;
import com.brivano.until.TimeJudgmentUtils;
import com.brivano.view.PagingGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the click listener for the OpenStore and AddGroupBuy buttons, and it
 * routes their clicks through onClick by view id.
 */
public class AllGroupActivity extends BaseActivity implements View.OnClickListener{

	private Spinner biaoqian;
	private EditText search_content;
	private TextView search_textview;
	private ScrollView mystore_scrollview;
	private PagingGridView groupPurchase_gv;
	private Button OpenStore,AddGroupBuy;
	/**
	 * Spinner data: position 0 is the "all" entry added in initView, and categories from the
	 * server are appended after it.
	 */
	private List<ProductClassifyEntity> biaoqian_list = new ArrayList<ProductClassifyEntity>();
	private BiaoQianAdapter classifyAdapter;
	private MyTuanGouAdapter  adapter;
	/**
	 * Backing list of the grid adapter; gettuangou clears it and its callback refills it, and a
	 * grid click reads it by the tapped position.
	 */
	private List<TuanGouEntity> list = new ArrayList<TuanGouEntity>();
	/**
	 * An empty string means no category filter, and gettuangou then leaves the kindId key out of
	 * the request.
	 */
	private String kindId = "";
	private AQuery aQuery;
	/**
	 * Last submitted keyword, already trimmed; an empty value means no keyword, and
	 * pull-to-refresh reuses it.
	 */
	private String serchcontent = "";
	private UserDbService userDbService;
	private SwipeRefreshLayout srl;
	/**
	 * accountType stays null until a refreshuser reply with state 0 sets it.
	 */
	private String accountType,shopId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allgroup_layout);
		setTitle(getString(R.string.alltuan));
		
		srl = (SwipeRefreshLayout) findViewById(R.id.srl);
		srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Refresh reruns the listing request with the last submitted keyword and the
				// current category.
				gettuangou(serchcontent);
				// hide the refresh indicator after 3 seconds
				srl.postDelayed(new Runnable() {
					@Override
					public void run() {
						srl.setRefreshing(false);
					}
				}, 3000);
			}
		});
		userDbService = UserDbService.getInstance(this);
		aQuery = new AQuery(this);
		// initView sends two requests at once, so the category list and the listings may arrive in
		// either order.
		initView();
	}
	

	@Override
	protected void onStart() {
		// accountType is filled asynchronously and only when refreshuser answers with state 0. Until
		// then the button handlers treat the account as "user".
		if(userDbService.loadAllUser().size()>0){
			ifshen();
		}
		super.onStart();
	}
	
	
	public void  ifshen(){
		// Posts the stored user's id and password and reads only data.user.accountType from the
		// reply.
		String url = MainActivity.getUrl(aQuery) + "userinfo/refreshuser";
		JSONObject json = new JSONObject();
		try {
			// Both values come from the user record loaded with key 1.
			json.put("userId", userDbService.loadUser(1L).getUserId());
			json.put("password", userDbService.loadUser(1L).getPassWord());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) 
			{
				super.callback(url, json, status);
				// A non-200 status or a nonzero state leaves accountType as it was and shows no
				// message.
				if(status.getCode() == 200){
					try {
						int state = json.getInt("state");
						if(state == 0){
							JSONObject data = json.getJSONObject("data");
							JSONObject user = data.getJSONObject("user");
							accountType = user.getString("accountType");	
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	
	private void initView() {
		OpenStore = (Button) findViewById(R.id.OpenStore);
		AddGroupBuy = (Button) findViewById(R.id.AddGroupBuy);
		OpenStore.setOnClickListener(this);
		AddGroupBuy.setOnClickListener(this);
		
		biaoqian = (Spinner) findViewById(R.id.biaoqian);
		// The "all" entry has an empty kindId, so choosing it clears the category filter.
		ProductClassifyEntity entity = new ProductClassifyEntity();
		entity.setKind(getString(R.string.all));
		entity.setKindId("");
		biaoqian_list.add(entity);
		classifyAdapter = new BiaoQianAdapter(this, biaoqian_list);
		biaoqian.setVisibility(View.VISIBLE);
		biaoqian.setAdapter(classifyAdapter);
		biaoqian.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Choosing a category only stores its id; the grid reloads on the next search or
				// refresh, not here.
				kindId = biaoqian_list.get(position).getKindId();
				Log.v("success","选择的手感＝＝＝＝＝＝"+kindId);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		search_content = (EditText) findViewById(R.id.search_content);
		search_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag;
				// Only the keyboard search action runs a search; returning true consumes that
				// action, and any other action returns false so it passes through.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) search_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					serchcontent = search_content.getEditableText().toString().trim();
					gettuangou(serchcontent);
					flag = true;
				} else
					flag = false;
				return flag;
			}
		});
		search_textview = (TextView) findViewById(R.id.search_textview);
		search_textview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Searches with the trimmed text, as the keyboard search action does.
				serchcontent = search_content.getEditableText().toString().trim();
				gettuangou(serchcontent);
			}
		});
		mystore_scrollview = (ScrollView) findViewById(R.id.mystore_scrollview);
		groupPurchase_gv = (PagingGridView) findViewById(R.id.groupPurchase_gv);
		adapter = new MyTuanGouAdapter(this, list);
		groupPurchase_gv.setAdapter(adapter);
		groupPurchase_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// isFastDoubleClick filters rapid repeat taps so the detail screen is not opened
				// twice.
				if(!TimeJudgmentUtils.isFastDoubleClick()){
					Intent intent = new Intent(AllGroupActivity.this, TuanGouDetailActivity.class);
					// arg2 is the grid position, which matches the index in list because the
					// adapter was built on that list.
					intent.putExtra("tuangouEntity", list.get(arg2));
					startActivity(intent);
				}			
			}
		});
		getproductClassify();
		gettuangou(serchcontent);
	}

	public void gettuangou(String content) {
		// The list is emptied and the grid notified before the request goes out, so the grid is
		// empty until a successful reply, and on an error reply it stays empty.
		list.clear();
		adapter.notifyDataSetChanged();
		String url = MainActivity.getUrl(aQuery) + "goods/search";
		JSONObject json = new JSONObject();
		try {
			// The user id and token are added only when a local user exists, so the search also
			// runs without a login.
			if(UserDbService.getInstance(this).loadAllUser().size()>0){
				json.put("userId", UserDbService.getInstance(this).loadUser(1L).getUserId());
				json.put("token", UserDbService.getInstance(this).loadUser(1L).getToken());
			}
			json.put("searchGoods", 0);
			// The keyword is read from the serchcontent field; every caller passes that same field
			// as content, so the two are equal.
			if(!serchcontent.equals("")){
				json.put("searchKeyWord", serchcontent);
			}
			if(!kindId.equals("")){
				json.put("kindId", kindId);
			}
			// Page 1 with size 10000 asks for the whole result set in one reply.
			json.put("page", "1");
			json.put("size", "10000");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				super.callback(url, json, status);
				Log.v("xcc", json+"");
				if (status.getCode() == 200) {
					try {
						int state = json.getInt("state");
						if (state == 0) {
							JSONObject data = json.getJSONObject("data");
							JSONArray groupPurchaseList = data.getJSONArray("groupPurchaseList");
							// phone and kind are optional. Every other field is read with a getter
							// that throws JSONException when the field is missing, which jumps to
							// the catch and skips the remaining entries and the notify call.
							for (int i = 0; i < groupPurchaseList.length(); i++) {
								JSONObject  groupPurchase= groupPurchaseList.getJSONObject(i);
								TuanGouEntity entity = new TuanGouEntity();
								entity.setColorImage(groupPurchase.getString("colorImage"));
								if(!groupPurchase.isNull("phone")){
									entity.setPhone(groupPurchase.getString("phone"));
								}
								entity.setColorNumber(groupPurchase.getString("colorNumber"));
								entity.setComposition(groupPurchase.getString("composition"));
								entity.setContent(groupPurchase.getString("content"));
								// currentPrice, minPay and originalPrice are read as doubles; the
								// other fields are stored as strings.
								entity.setCurrentPrice(groupPurchase.getDouble("currentPrice"));
								entity.setEndTime(groupPurchase.getString("endTime"));
								entity.setFeel(groupPurchase.getString("feel"));
								entity.setGms(groupPurchase.getString("gms"));
								entity.setGroupPurchaseId(groupPurchase.getString("groupPurchaseId"));
								entity.setImages(groupPurchase.getString("images"));
								// optJSONObject returns null when kind is absent or not an object,
								// and the entity's kind fields are then left unset.
								if(groupPurchase.optJSONObject("kind")!=null){
									entity.setKind(groupPurchase.getJSONObject("kind").getString("kind"));
									entity.setKindId(groupPurchase.getJSONObject("kind").getString("kindId"));
								}
								
								entity.setMinPay(groupPurchase.getDouble("minPay"));
								entity.setMinProduct(groupPurchase.getString("minProduct"));
								entity.setOriginalPrice(groupPurchase.getDouble("originalPrice"));
								entity.setProductNumber(groupPurchase.getString("productNumber"));
								entity.setRemarkContent(groupPurchase.getString("remarkContent"));
								entity.setRemarkImage(groupPurchase.getString("remarkImage"));
								entity.setScDescription(groupPurchase.getString("scDescription"));
								entity.setStartTime(groupPurchase.getString("startTime"));
								entity.setState(groupPurchase.getString("state"));
								entity.setThickness(groupPurchase.getString("thickness"));
								entity.setTitle(groupPurchase.getString("title"));
								entity.setUnit(groupPurchase.getString("unit"));
								entity.setWidth(groupPurchase.getString("width"));
								// The sold count comes from the nowProduct field.
								entity.setSold(groupPurchase.getString("nowProduct"));							
								list.add(entity);
							}
							adapter.notifyDataSetChanged();
						} else {
							// With a nonzero state, the server's message is shown as a toast.
							String message = json.getString("message");
							Toast.makeText(AllGroupActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Any non-200 status shows the generic network-check toast.
					Toast.makeText(AllGroupActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	public void getproductClassify() {
		// Requests the category list, sending the user id and token only when a local user exists.
		String url = MainActivity.getUrl(aQuery) + "kind/list";
		JSONObject json = new JSONObject();
		try {
			if(UserDbService.getInstance(this).loadAllUser().size()>0){
				json.put("userId", UserDbService.getInstance(this).loadUser(1L).getUserId());
				json.put("token", UserDbService.getInstance(this).loadUser(1L).getToken());
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json,
					AjaxStatus status) {
				super.callback(url, json, status);
				if(status.getCode() == 200){
					try {
						int state = json.getInt("state");
						if(state == 0){
							JSONObject data = json.getJSONObject("data");
							// Categories are read from the "kindes" array in data.
							JSONArray kinds = data.getJSONArray("kindes");
							for (int i = 0; i < kinds.length(); i++) {
								ProductClassifyEntity entity = new ProductClassifyEntity();
								JSONObject kind = kinds.getJSONObject(i);
								entity.setKind(kind.getString("kind"));
								entity.setKindId(kind.getString("kindId"));
								// Each category is appended after the "all" entry and the spinner
								// is notified once the loop ends.
								biaoqian_list.add(entity);
							}
							classifyAdapter.notifyDataSetChanged();
						}else{
							String message = json.getString("message");
							Toast.makeText(AllGroupActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					// A non-200 status shows the same network-check toast as the listing request.
					Toast.makeText(AllGroupActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.OpenStore:
			// Without a stored user, both buttons open the login screen instead.
			if(UserDbService.getInstance(AllGroupActivity.this).loadAllUser().size()>0){
				// "user", or a type not yet known, may apply for a store and "review" means an
				// application is pending. Any other value is treated as already owning a store.
				if(accountType == null || accountType.equals("user")){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.chooseshenqingleixing))
							.setIcon(android.R.drawable.ic_dialog_info)
							.setSingleChoiceItems(new String[] {getString(R.string.Personal), getString(R.string.Enterprise)}, 0, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,int which) {
									if( which== 0){
										Intent intent = new Intent(AllGroupActivity.this, ApplyStoreActivity.class);
										startActivity(intent);
										overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
									}else if(which == 1){
										Intent intent = new Intent(AllGroupActivity.this, ApplyQiYeStoreActivity.class);
										startActivity(intent);
										overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
									}
									
									// The dialog is closed after either choice, so returning to
									// this screen does not show it again.
									dialog.dismiss();
								}
							}).setNegativeButton(getString(R.string.quxiao), null).show();
				}else if(accountType.equals("review")){
					Toast.makeText(AllGroupActivity.this, getString(R.string.shenhezhong), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(AllGroupActivity.this, getString(R.string.HasStore), Toast.LENGTH_SHORT).show();
				}
				
			}else{
				Intent intent = new Intent(AllGroupActivity.this, LoginActivity.class);
				startActivity(intent);
			}
						
			break;
		case R.id.AddGroupBuy:
			if(UserDbService.getInstance(AllGroupActivity.this).loadAllUser().size()>0){
				// Adding a group buy is allowed only when the account type is neither "user" nor
				// "review". A "user" account, or one not yet known, is told it has no store.
				if(accountType == null || accountType.equals("user")){
					Toast.makeText(AllGroupActivity.this, getString(R.string.meiyoudianp), Toast.LENGTH_SHORT).show();
				}else if(accountType.equals("review")){
					Toast.makeText(AllGroupActivity.this, getString(R.string.shenhezhong), Toast.LENGTH_SHORT).show();
				}else{
					// Reached only when accountType is non-null and neither "user" nor "review".
					Intent intent_tuangou = new Intent(this, AddTuangouActivity.class);
					startActivity(intent_tuangou);
					overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
				}				
			}else{
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			
			break;

		default:
			break;
		}
	}

}
