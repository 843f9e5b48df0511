/*
 * Shows the shop-management screen and sets which of its two rows can be tapped from the account
 * type the server reports. onCreate sets up the action bar and helpers, and then initView wires
 * the row listeners and calls ifshen. ifshen posts the locally saved user's id and password to the
 * refreshuser endpoint. Its callback sets the status text and the clickability of both rows, and
 * for a "provider" account it replaces the stored user with the fields returned. Tapping a row
 * opens MyStoreActivity or StoreDetailActivity, and the home button acts as back.
 */
package com.brivano.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.product.StoreDetailActivity;
import com.brivano.dbservice.UserDbService;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.TimeJudgmentUtils;
import com.sqlite.dao.User;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreManagerActivity extends SherlockActivity  implements View.OnClickListener{
	
	private UserDbService userDbService;
	private AQuery aQuery;
	
	private LinearLayout manager_store;//管理店铺
	private LinearLayout apply_shops;
	/**
	 * Holds a random value from 0 down to -99999, computed once per instance.
	 */
	private int menuItemId = 0-(int)(Math.random()*100000);
	ActionBar actionBar;
	private TextView storemanager_status;
	MenuItem menu_manage;
	
	/**
	 * The title is set twice, so the shopmanagement string is the one left showing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storemanager_layout);
		
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.back);
		actionBar.setBackgroundDrawable(getBaseContext().getResources().getDrawable(R.drawable.BackBar));
		
		
		this.setTitle(getString(R.string.bottom_Module3));
		
		aQuery = new AQuery(this);
		userDbService = UserDbService.getInstance(this);
		this.setTitle(getString(R.string.shopmanagement));
		initView();
	}
	
	/**
	 * The listeners must be attached before ifshen runs, because setOnClickListener makes a view
	 * clickable again. The asynchronous callback's setClickable(false) therefore wins.
	 */
	private void initView(){
		
		storemanager_status = (TextView) findViewById(R.id.storemanager_status);

		manager_store = (LinearLayout) findViewById(R.id.manager_store);
		apply_shops = (LinearLayout) findViewById(R.id.apply_shops);
			manager_store.setOnClickListener(this);
		apply_shops.setOnClickListener(this);
		
		ifshen();
	}
	
	
	
	/**
	 * Each branch returns early when TimeJudgmentUtils reports a fast double click, so a rapid
	 * second tap starts no second activity.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.manager_store:
			if (TimeJudgmentUtils.isFastDoubleClick()){
				return;
			}
			Intent intent = new Intent(StoreManagerActivity.this,
					MyStoreActivity.class);
			startActivity(intent);
            overridePendingTransition(R.anim.translate_in, R.anim.translate_out);

			break;
		case R.id.apply_shops:
			if (TimeJudgmentUtils.isFastDoubleClick()){
				return;
			}
			Intent i= new Intent(StoreManagerActivity.this,
					StoreDetailActivity.class);
			startActivity(i);
            
			break;
			
			
		default:
			break;
		}
	}
	/**
	 * Refreshes account state from the server. Until the reply arrives, and on any non-200 status
	 * or nonzero state, the status text stays as the layout set it and both rows stay clickable.
	 */
	public void ifshen() {
		String url = MainActivity.getUrl(aQuery)+"userinfo/refreshuser";
		JSONObject json = new JSONObject();
		try {
			// Both values come from the locally saved user loaded with key 1, which is read twice.
			json.put("userId", userDbService.loadUser(1l).getUserId());
			json.put("password", userDbService.loadUser(1l).getPassWord());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				if (status.getCode() == 200) {
					try {
						int state = object.getInt("state");
						if (state == 0) {
							// For example, "user" blocks "manage" but allows "apply", "review"
							// blocks both, and "provider" allows both. Any other value leaves the
							// text unchanged and both rows clickable.
							String accountType = object.getJSONObject("data").getJSONObject("user").getString("accountType");
							
							if(accountType.equals("user")){
								
								storemanager_status.setText("您还没申请店铺");
								manager_store.setClickable(false);
								apply_shops.setClickable(true);
							}else if(accountType.equals("review")){
								
								storemanager_status.setText(getString(R.string.shenhezhong));
								manager_store.setClickable(false);
								apply_shops.setClickable(false);
								
							}else if(accountType.equals("provider")){
								storemanager_status.setText(getString(R.string.yitongguo));
								manager_store.setClickable(true);
								apply_shops.setClickable(true);
								// Each field is read from data.user, except shopsId, which sits
								// directly under data.
								String phone = object.getJSONObject("data").getJSONObject("user").getString("phone");
								String userpassword = object.getJSONObject("data").getJSONObject("user").getString("userPassword");
								String userid = object.getJSONObject("data").getJSONObject("user").getString("userId");
								String token = object.getJSONObject("data").getJSONObject("user").getString("token");
								String username = object.getJSONObject("data").getJSONObject("user").getString("userName");
								String birthday = object.getJSONObject("data").getJSONObject("user").getString("birthday");
								String sex = object.getJSONObject("data").getJSONObject("user").getString("sex");
								String headimage = object.getJSONObject("data").getJSONObject("user").getString("headImg");
								String idcard = object.getJSONObject("data").getJSONObject("user").getString("idCard");
								String email = object.getJSONObject("data").getJSONObject("user").getString("email");
								String shopsid = object.getJSONObject("data").getString("shopsId");
								// All stored users are deleted before one is saved, so exactly one
								// local record remains. The later screens' loadUser(1l) calls read
								// that record. accountType itself is not stored.
								userDbService.deleteAllUser();
									
									
									User user = new User();
									user.setPhone(phone);
									user.setUserId(userid);
									user.setPassWord(userpassword);
									user.setNickName(username);
									user.setBirthday(birthday);
									user.setSex(sex);
									user.setShopId(shopsid);
									user.setToken(token);
									user.setHead(headimage);
									user.setIdCard(idcard);
									user.setEmail(email);
									userDbService.saveUser(user);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    
        // The home icon behaves like the system back button. The event is still passed to the
        // superclass.
        if(item.getItemId()==android.R.id.home){
        	onBackPressed();
        	
        }
        return super.onOptionsItemSelected(item);
    }

}
