/*
 * Displays one KuaisuInfo order received as the "mykuaisu" serializable extra, fills the text
 * fields from it and shows its images in a grid. The image field is split on "-" into PhotoModel
 * entries, one for each path, for the KuaiDeatilImgAdpter. Buttons copy the order id to the
 * clipboard, open an SMS to the tracking phone prefilled with that id, or open GendanListActivity
 * for the order's progress. The edit menu item passes the same entity on to
 * AddKuaiSuDetailActivity and closes this screen.
 */
package com.brivano.activity.manager;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.brivano.activity.BaseActivity;
import com.brivano.adapter.KuaiDeatilImgAdpter;
import com.brivano.entity.KuaisuInfo;
import com.brivano.photoselector.model.PhotoModel;
import com.brivano.photoselector.util.CommonUtils;
import com.brivano.privateshop.R;
import com.brivano.until.DateUtil;
import com.brivano.until.GrapeGridview;
import com.brivano.until.NetUtil;

import java.util.ArrayList;

public class KuaiSuDetailActivity extends BaseActivity {
	private KuaisuInfo entity;
	private AQuery aQuery;
	private KuaiDeatilImgAdpter adapter;
	private GrapeGridview topicImg_gv;
	/**
	 * Random menu id in the range -99999 to 0, matched again in onOptionsItemSelected to identify
	 * the edit item.
	 */
	private int menuItemId = -(int) (Math.random() * 100000);
	private MenuItem menu_manage;
	private ArrayList<PhotoModel> list = new ArrayList<PhotoModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kuaidetail_layout);
		aQuery = new AQuery(this);
		// The entity must be present in the intent; every later view binding reads it without a
		// null check.
		entity = (KuaisuInfo)getIntent().getSerializableExtra("mykuaisu");
		initView();
		initImage();
	}
	
	
	
	
	
	
	

	public void initView() {
		//编号
		aQuery.id(R.id.kuai_bianhao).text(entity.getContractId());
		//产品名称
		aQuery.id(R.id.kuai_chanpinmc).text(entity.getName());
		//规格

		aQuery.id(R.id.kuai_chanfengg).text(entity.getSpecification());
		
		//门幅
		aQuery.id(R.id.kuai_menfu).text(entity.getGms());
		//手感
		aQuery.id(R.id.kuai_shouganhb).text(entity.getFeel());
		//物性指标
		aQuery.id(R.id.kuai_wuxingzb).text(entity.getProperty());
		
		//大货
		String dahuo = entity.getNumber();
		// Any '#' in the quantity is shown as a space, for example "100#200" becomes "100 200".
		if(dahuo.contains("#")){
			dahuo = dahuo.replaceAll("#", " ");
		}
		aQuery.id(R.id.kuai_dahuosl).text(dahuo);
		//工艺
		aQuery.id(R.id.kuai_gongyiyq).text(entity.getTechnological());
		//包装
		aQuery.id(R.id.kuai_dengyuanbz).text(entity.getPpackage());
		//备注
		aQuery.id(R.id.kuai_beizhuxq).text(entity.getRemark());
		
		
		//买家号码
		aQuery.id(R.id.kuai_maijiaphone).text(entity.getBuyPhone());
		//跟单员
		aQuery.id(R.id.kuai_gendanphone).text(entity.getTrackPhone());
		//地址
		aQuery.id(R.id.kuai_address).text(entity.getAddress());
		
		
		//订单号
		aQuery.id(R.id.kuai_dindanhh).text(entity.getKuai_id());
		String time = entity.getCreateTime();
		// Only a non-empty time is passed through DateUtil.RealTime; an empty or missing value is
		// shown as it is.
		if(!NetUtil.isEmpty(time)){
			time = DateUtil.RealTime(time);
		}
		//时间
		aQuery.id(R.id.kuai_time).text(time);
		
		
		
		//复制
		aQuery.id(R.id.fuzhi).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(entity.getKuai_id());
				Toast.makeText(KuaiSuDetailActivity.this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
			}
		});
		
		//发短信
		aQuery.id(R.id.email).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				doSendSMSTo(entity.getTrackPhone(), entity.getKuai_id());
			}
		});
		
		//查看进度
		aQuery.id(R.id.look_jindu).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(KuaiSuDetailActivity.this,GendanListActivity.class);
				intent.putExtra("shoppingCarId", entity.getKuai_id());
				// Type 1 together with the order id is what GendanListActivity receives for this
				// entry point.
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
		
	}

	
	public void doSendSMSTo(String phoneNumber,String message){  
	    // The SMS screen opens only when PhoneNumberUtils accepts the number as a global phone
	    // number; otherwise the tap does nothing.
	    if(PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)){  
	    // The smsto: URI picks the recipient, and the sms_body extra prefills the text with the
	    // order id passed in as message.
	    Intent intent=new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+phoneNumber));  
	    intent.putExtra("sms_body", message);  
	    startActivity(intent);  
	    }  
	}

	public void initImage() {
		String[] images ;
		// A value without '-' becomes a one-element array; "a.jpg-b.jpg" becomes two paths, each
		// wrapped in a PhotoModel marked checked.
		if(!entity.getImage().contains("-")){
			images  = new String[]{entity.getImage()};
		}else {
			images  = entity.getImage().split("-");
		}
		for (int i = 0; i < images.length; i++) {
			PhotoModel photo = new PhotoModel();
			photo.setChecked(true);
			photo.setOriginalPath(images[i]);
			list.add(photo);
		}
		// The adapter receives the screen width in pixels along with the photo list.
		adapter = new KuaiDeatilImgAdpter(this, list, CommonUtils.getWidthPixels(this));
		topicImg_gv = (GrapeGridview) findViewById(R.id.topicImg_gv);
		topicImg_gv.setAdapter(adapter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		menu_manage = menu.add(Menu.NONE, menuItemId, Menu.NONE, null);
		menu_manage.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu_manage.setTitle(getString(R.string.bianji));
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == menuItemId) {
			Intent intent = new Intent(KuaiSuDetailActivity.this,
					AddKuaiSuDetailActivity.class);
			intent.putExtra("mykuaisu", entity);
			startActivity(intent);
			// This screen is closed after opening the editor, so going back from the editor does
			// not return to this copy of the entity.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
