/*
 * Shows the signed-in user's customer-visit records in a list, loaded by posting the stored user
 * id and token to the server's sales/list endpoint and turning the returned salesOpts array into
 * MyTaskEntity rows. Tapping a row opens MyTaskDetailActivity with that record's fields.
 * Long-pressing asks for confirmation, then posts to sales/delete and fetches the list again. The
 * action-bar add item opens AddCustomerCallActivity, and each MyCustomerEvnet received through
 * EventBus triggers a refresh and a reminder dialog.
 */
package com.brivano.activity.manager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.brivano.entity.MyCustomerEvnet;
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

public class CustomerCallActivity extends BaseActivity {

	
	
	private ListView customer_listview ;
	
	private  MyTaskAdapter adapter ;
	private AQuery aQuery ;
	
	private MenuItem menu_manage ;
	
	// random negative id for the "add" menu item
	private  int menuItemId = 0 - (int)(Math.random()*100000);

	/**
	 * Backing list shared with the adapter. getVisits clears and refills it, and both click
	 * handlers index into it by row position, so a position is only meaningful while this list
	 * matches what the adapter shows.
	 */
	private  List<MyTaskEntity> list = new ArrayList<MyTaskEntity>();
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.customer_layout);
		this.setTitle(getString(R.string.clientvisit));
		// Registering here pairs with the unregister in onDestroy; without it onEventMainThread
		// would never be called.
		EventBus.getDefault().register(this) ;
		aQuery = new AQuery(this) ;
		initView();
		getVisits() ;
	}
	
	private void initView() {
		customer_listview = (ListView) findViewById(R.id.customer_listview) ;
		customer_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(CustomerCallActivity.this,MyTaskDetailActivity.class) ;
				
				// Every extra comes from the tapped row. userTaskId carries the salesOptId stored
				// in JobSummaryId, and type is the fixed tag kehu.
				intent.putExtra("content", list.get(position).getContent()) ;
				intent.putExtra("taskTime", list.get(position).getCreateTime()) ;
				intent.putExtra("image", list.get(position).getImage()) ;
				intent.putExtra("userTaskId", list.get(position).getJobSummaryId()) ;
				intent.putExtra("type", "kehu") ;
				
				startActivity(intent) ;
				
			}

		}) ;
		
		customer_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {

				final String salesOptId = list.get(position).getJobSummaryId();
				final Dialog tishi_dialog = new Dialog(CustomerCallActivity.this,
						R.style.add_dialog);
				tishi_dialog.setContentView(R.layout.my_tishi_dialog);
				TextView tishi_title = (TextView) tishi_dialog
						.findViewById(R.id.my_tishi_dialog_title);
				tishi_title.setText(getString(R.string.deleteall));
				TextView tishi_queding = (TextView) tishi_dialog
						.findViewById(R.id.my_tishi_dialog_queding);
				tishi_queding
						.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
							
									// The id is taken when the long press happens, so the record
									// deleted is the row that was pressed when the dialog opened,
									// even if the list reloaded meanwhile.
									delete(salesOptId) ;
								
								tishi_dialog.dismiss();
							}

						});
				TextView tishi_quxiao = (TextView) tishi_dialog
						.findViewById(R.id.my_tishi_dialog_quxiao);
				tishi_quxiao
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								tishi_dialog.dismiss();
							}
						});
				tishi_dialog.show();
				
				// consume the long press so the item click does not also fire
				return true;
			}
		}) ;
		
		adapter = new MyTaskAdapter(this, list) ;
		customer_listview.setAdapter(adapter) ;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.clear();
		// The item is added under menuItemId so that onOptionsItemSelected can recognise it by
		// comparing with the same field. Clearing the menu first stops a rebuilt menu from holding
		// two add icons.
		menu_manage = menu.add(Menu.NONE, menuItemId, Menu.NONE, null) ;
		menu_manage.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu_manage.setIcon(R.drawable.add) ;
		return super.onCreateOptionsMenu(menu);
	};
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		if (item.getItemId() == menuItemId) {
			
			// isFastDoubleClick filters out rapid repeat taps, so the add screen is not opened
			// twice.
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				
				
				Intent intent = new Intent(this , AddCustomerCallActivity.class ) ;
				startActivity(intent) ;
				this.overridePendingTransition(R.anim.translate_in,
						R.anim.translate_out);
			}
		} 
		
		
		return super.onOptionsItemSelected(item);
	};
	
	

	public void getVisits(){
		
		// Clearing before the request leaves the list empty until the response arrives; rows are
		// then appended in the order the server returns them.
		list.clear() ;
		adapter.notifyDataSetChanged() ;
		String url = MainActivity.getUrl(aQuery)+"sales/list" ;
		JSONObject json = new JSONObject() ;
		try {
			// Both credentials come from the local user record with key 1. A JSONException here is
			// only logged, and the request is still sent.
			json.put("userId", UserDbService.getInstance(CustomerCallActivity.this).loadUser(1L).getUserId()) ;
			json.put("token", UserDbService.getInstance(CustomerCallActivity.this).loadUser(1L).getToken()) ;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				
				
				// Any status other than 200, including a failed connection, shows the network
				// toast. A 200 reply is then judged by its own state field: 0 means success, and
				// any other value comes with a message that is shown.
				if(status.getCode() == 200){
					Log.v("ccc", object+"") ;
					
					try {
						int state = object.getInt("state") ;
						
						if(state == 0){
							
							JSONArray jsonArray = object.getJSONObject("data").getJSONArray("salesOpts") ;
							
							// An empty salesOpts array shows the tishi hint text; otherwise the
							// hint is hidden, so it does not linger once records appear.
							if (jsonArray.length() == 0) {
								aQuery.id(R.id.tishi).text(
										getString(R.string.noenterbaifang))
										.visibility(View.VISIBLE);
							}else{
								aQuery.id(R.id.tishi).visibility(
										View.GONE);
															}
							
							// Each element must have content, createTime, salesOptId and image. A
							// missing key throws JSONException, which ends the loop; rows parsed
							// before it stay in list, but notifyDataSetChanged is skipped.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object2 = jsonArray.getJSONObject(i) ;
								MyTaskEntity entity = new MyTaskEntity() ;
								entity.setContent(object2.getString("content")) ;
								entity.setCreateTime(object2.getString("createTime"));
								entity.setJobSummaryId(object2.getString("salesOptId")) ;
								entity.setImage(object2.getString("image")) ;
								list.add(entity) ;
							}
							
							adapter.notifyDataSetChanged() ;
							
							
						}else{
							String message = object.getString("message") ;
							Toast.makeText(CustomerCallActivity.this, message, Toast.LENGTH_SHORT).show() ;
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}else{
					Toast.makeText(CustomerCallActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show() ;
				}
				
				
			}

		}) ;
		
	}
	
	public void delete(String salesOptId){
		
		String url = MainActivity.getUrl(aQuery)+"sales/delete" ;
		
		JSONObject json = new JSONObject() ;
		try {
			json.put("userId", UserDbService.getInstance(CustomerCallActivity.this).loadUser(1L).getUserId()) ;
			json.put("token", UserDbService.getInstance(CustomerCallActivity.this).loadUser(1L).getToken()) ;
			json.put("salesOptId", salesOptId) ;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {

			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				if(status.getCode() == 200){
					try {
						
						int state = object.getInt("state") ;
						if(state == 0){
							// On success the whole list is emptied and reloaded from the server
							// instead of removing one row locally, so the view reflects the
							// server's current records.
							list.clear() ;
							
							getVisits() ;
							Toast.makeText(CustomerCallActivity.this, getString(R.string.success), Toast.LENGTH_SHORT).show() ;
						}else{
							String	message = object.getString("message") ;
							Toast.makeText(CustomerCallActivity.this, message, Toast.LENGTH_SHORT).show();
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}else{
					Toast.makeText(CustomerCallActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show() ;
				}
				
			}
		}) ;
		
	}
	
	

	/**
	 * EventBus calls this on the main thread for each posted MyCustomerEvnet. It reloads the list
	 * and shows an info dialog whose message is a fixed prefix followed by the event's title; its
	 * single button only closes the dialog.
	 */
	public void onEventMainThread(MyCustomerEvnet event){
		getVisits() ;
		
		final String title = event.getTitle() ;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("通知提示");
        builder.setNegativeButton("好", null);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setMessage("私铺客户拜访提醒："+title);
        builder.show();
		
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering stops EventBus from keeping a reference to this destroyed activity and
		// from delivering further events to it.
		EventBus.getDefault().unregister(this) ;
		super.onDestroy();
	}
	
	
}
