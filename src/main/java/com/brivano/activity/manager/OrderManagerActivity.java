/*
 * Menu screen with three tiles that open ordering, sales and quick distribution screens. The sales
 * tile opens only when the stored user record, key 1L, has a non-empty shop id; otherwise it shows
 * a no-shop toast.
 */
package com.brivano.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brivano.activity.BaseActivity;
import com.brivano.dbservice.UserDbService;
import com.brivano.privateshop.R;

/**
 * 订单管理
 */
public class OrderManagerActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout ordershop_management;//订货管理
	private LinearLayout xiaoshou_management; //销售管理
	private LinearLayout kuaisu_management; //快速配货
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordermanager_layout);
		setTitle(getString(R.string.ordermanagment));
		initView();
		
	}

	public void initView(){
		ordershop_management = (LinearLayout) findViewById(R.id.ordershop_management);
		ordershop_management.setOnClickListener(this);
		xiaoshou_management = (LinearLayout) findViewById(R.id.xiaoshou_management);
		xiaoshou_management.setOnClickListener(this);
		kuaisu_management = (LinearLayout) findViewById(R.id.kuaisu_management);
		kuaisu_management.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Each tile's layout id selects which screen to start.
		switch (v.getId()) {
		case R.id.ordershop_management:
		{
			Intent intent = new Intent(OrderManagerActivity.this, ShopOderActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.xiaoshou_management:
		{
			// An empty shop id blocks entry to sales orders.
			if (UserDbService.getInstance(OrderManagerActivity.this)
					.loadUser(1L).getShopId().equals("")) {
				Toast.makeText(OrderManagerActivity.this,getString(R.string.meiyoudianp), Toast.LENGTH_SHORT).show();
			} else {
				Intent intent_sales = new Intent(OrderManagerActivity.this, SalesOrderActivity.class);
			    startActivity(intent_sales);
			}
		}
			break;
		case R.id.kuaisu_management:
		{
			Intent intent_kuaidu = new Intent(OrderManagerActivity.this, KuaiSuOrderListActivity.class);
		    startActivity(intent_kuaidu);
		}
			break;
		}
	}
	

}
