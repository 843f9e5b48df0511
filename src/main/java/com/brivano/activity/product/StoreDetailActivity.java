/*
 * Shows the current seller's shop details. onCreate binds the views, then posts the user id to the
 * userinfo/watch/open endpoint. The asynchronous callback copies the "user" and "shops" JSON
 * objects into one StoreDetail, and adapt() then pushes those images and texts into the layout
 * through AQuery. When the action-bar edit item is tapped, that same StoreDetail is serialised
 * with Gson and passed to EditStoreDetail, and this activity finishes.
 */
package com.brivano.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.StoreDetail;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetailActivity extends SherlockActivity {
	private ActionBar actionBar;
	/**
	 * Random value between -99999 and 0, used as the id of the edit item added in
	 * onCreateOptionsMenu and matched again in onOptionsItemSelected.
	 */
	private int menuItemId = 0 - (int)(Math.random()*100000); // 菜单项 id
	private MenuItem menu_manage;
	private AQuery aQuery;
	/**
	 * Filled only by the network callback; if the edit item is tapped before that callback
	 * succeeds, the freshly constructed object is what gets serialised.
	 */
	private StoreDetail storedetail=new StoreDetail();
	private ImageView businessPhoto;
	private ImageView idCard;
	private ImageView officePhoto;
	private ImageView cardPhoto;
	
	private TextView accnoBank;
	private TextView userName;
	private TextView accNo;
	private TextView shopdescribe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_detail);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.back);// 设置图标
		actionBar.setBackgroundDrawable(getBaseContext().getResources()
				.getDrawable(R.drawable.BackBar));
		setTitle(getString(R.string.shopmanagement));

		aQuery = new AQuery(this);
		initView();
		// The request is asynchronous, so the views stay at their layout defaults until the
		// callback runs adapt().
		getStoreDetails();
	}
  public void initView()
  {
	  businessPhoto=(ImageView) findViewById(R.id.businessPhoto);
	  idCard=(ImageView) findViewById(R.id.IDPhoto);
	  officePhoto=(ImageView) findViewById(R.id.companyPhoto);
	  cardPhoto=(ImageView) findViewById(R.id.personalCard);
	  
	  accnoBank=(TextView) findViewById(R.id.accnobank);
	  userName=(TextView) findViewById(R.id.username);
	  accNo=(TextView) findViewById(R.id.accno);
	  shopdescribe=(TextView) findViewById(R.id.dianpu_miaoshu);
  }
	
  public void getStoreDetails()
  {
	   String url=MainActivity.getUrl(aQuery)+"userinfo/watch/open";
		JSONObject json=new JSONObject();
		try {
			// The id comes from the locally stored user loaded with key 1L; if put fails, the
			// request is still sent with an empty body object.
			json.put("userId",UserDbService.getInstance(this).loadUser(1L).getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				// The fields are populated and shown only for HTTP 200 with "state" 0; any other
				// result leaves the screen unfilled.
				if(status.getCode() == 200){
					try {
						if (object.getInt("state") == 0) {
							JSONObject user=object.getJSONObject("data").getJSONObject("user");
							JSONObject shops=object.getJSONObject("data").getJSONObject("shops");
							// The licence photo is copied only for non-"personal" applicants,
							// matching adapt(), which hides that block for "personal".
							if(!(user.getString("applyType").equals("personal")))
							{
								storedetail.setBusinessLicensePhoto(user.getString("businessLicensePhoto"));
							}
							storedetail.setIdCard(user.getString("idCard"));
							storedetail.setOfficePhoto(user.getString("officePhoto"));
							storedetail.setCardPhoto(user.getString("cardPhoto"));
							storedetail.setApplyType(user.getString("applyType"));
							storedetail.setUserName(user.getString("userName"));
							storedetail.setAccnoBank(shops.getString("accnoBank"));
							storedetail.setAccno(shops.getString("accNo"));
							storedetail.setShopDescrib(shops.getString("dsBefore"));
							adapt();
							Log.i("wcccccccccuser", storedetail.getUserName());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// Passing control to the superclass callback keeps AQuery's default handling after
				// the custom processing.
				super.callback(url, object, status);
			}
		});
   }
   
  public void adapt()
  {
	  if(storedetail.getApplyType().equals("personal"))
	  {
		  aQuery.id(R.id.BussinessPhoto).visibility(View.GONE);
	  }else
	  {
		  aQuery.id(R.id.BussinessPhoto).visibility(View.VISIBLE);
	  }
	  String businessLicenseImg=MainActivity.getImg(aQuery)+storedetail.getBusinessLicensePhoto();
	  // Each image URL is the image base from MainActivity.getImg plus the stored path. The
	  // arguments turn off the memory cache, turn on the file cache, set no target width and fall
	  // back to default_bg.
	  aQuery.id(R.id.businessPhoto).image(businessLicenseImg, false, true, 0, R.drawable.default_bg);
	  String IdImg=MainActivity.getImg(aQuery)+storedetail.getIdCard();
	  aQuery.id(R.id.IDPhoto).image(IdImg, false, true, 0, R.drawable.default_bg);
	  String CardImg=MainActivity.getImg(aQuery)+storedetail.getCardPhoto();
	  Log.i("wwwwwwwwww",storedetail.getCardPhoto());
	  aQuery.id(R.id.personalCard).image(CardImg, false, true, 0, R.drawable.default_bg);
	  String CompanyImg=MainActivity.getImg(aQuery)+storedetail.getOfficePhoto();
	  aQuery.id(R.id.companyPhoto).image(CompanyImg, false, true, 0, R.drawable.default_bg);
	  
	  aQuery.id(R.id.accnobank).text(storedetail.getAccnoBank());
	  aQuery.id(R.id.username).text(storedetail.getUserName());
	  aQuery.id(R.id.accno).text(storedetail.getAccno());
	  aQuery.id(R.id.dianpu_miaoshu).text(storedetail.getShopDescrib());
  }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu_manage = menu.add(Menu.NONE, menuItemId, Menu.NONE, null);
		menu_manage
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu_manage.setTitle(getString(R.string.bianji));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == menuItemId) // 跳转至店铺编辑
		{
			Intent intent = new Intent(this, EditStoreDetail.class);
			// EditStoreDetail receives the details as JSON under the "myStoredetail" key. finish()
			// removes this screen from the back stack.
			intent.putExtra("myStoredetail", new Gson().toJson(storedetail));
			startActivity(intent);
			finish();
		}else if (item.getItemId() == android.R.id.home)
		 {
			 onBackPressed();
		 }

		return super.onOptionsItemSelected(item);
	}

}
