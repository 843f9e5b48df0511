/*
 * Reads the "phone" extra once, shows it, and hands it to the system dialer or messaging app when
 * the matching button is tapped.
 */
package com.brivano.activity.manager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivano.activity.BaseActivity;
import com.brivano.privateshop.R;

/**
 * Marketing for one customer (extra "phone"): shows the phone number with call and SMS actions.
 */
public class CustomerMarketActivity extends BaseActivity implements View.OnClickListener {

	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customermarket_layout);
		setTitle(getString(R.string.back));
		phone = getIntent().getStringExtra("phone");
		((TextView) findViewById(R.id.customermarket_phone)).setText(phone);
		findViewById(R.id.customermarket_call).setOnClickListener(this);
		findViewById(R.id.customermarket_sms).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customermarket_call:
			// ACTION_CALL places the call directly instead of opening the dialer for confirmation,
			// which on Android needs the CALL_PHONE permission.
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
			break;
		case R.id.customermarket_sms:
			// An smsto: URI with ACTION_SENDTO opens a new text message addressed to the number.
			startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone)));
			break;
		default:
			break;
		}
	}

}
