/*
 * Creates or edits a shipping address and submits it to the server. An "address" extra marks edit
 * mode: it sets the title and prefills the fields from the detail, phone, address, code and
 * ifmoren extras. In edit mode, address() also includes the addressId. The default-address switch
 * is mirrored in the defultAddress field, which is sent as-is. On a state 0 reply a MyAddressEvent
 * is posted on the default EventBus and the screen closes.
 */
package com.brivano.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.BaseActivity;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.MyAddressEvent;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.CheckSwitchButton;
import com.brivano.until.TimeJudgmentUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMyAddressActivity extends BaseActivity implements OnClickListener{
	private EditText address_name,address_phone,address_detail,address_code;
	private CheckSwitchButton mCheckSwithcButton;
	/**
	 * Whether this address is sent as default. It holds the field default of false until the
	 * switch or the ifmoren extra changes it.
	 */
	private boolean defultAddress;
	private TextView address_button;
	private String address_for;
	private AQuery aQuery;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addmyaddress_layout);
		if (getIntent().getStringExtra("address")!=null) {
			setTitle(getString(R.string.enteraddress));
		}else {
			setTitle(getString(R.string.address));
		}
		aQuery = new AQuery(this);
		initView();
	}
	
	private void initView(){
		address_name=(EditText) findViewById(R.id.address_name);
		address_phone=(EditText) findViewById(R.id.address_phone);
		address_detail=(EditText) findViewById(R.id.address_detail);
		mCheckSwithcButton = (CheckSwitchButton) findViewById(R.id.mCheckSwithcButton);
		address_button =(TextView) findViewById(R.id.address_button);
		address_code=(EditText) findViewById(R.id.address_code);
		address_button.setOnClickListener(this);
		mCheckSwithcButton .setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Flips on each change notification without reading isChecked, so it tracks the
				// switch as long as both started in step.
				if (defultAddress) {
					defultAddress = false;
				}else {
					defultAddress = true;
				}
				
			}
		});
		 if (getIntent().getStringExtra("address") != null) {
			// In edit mode the recipient name field is filled from the detail extra and the street
			// field from the address extra.
			address_name.setText(getIntent().getStringExtra("detail"));
			address_phone.setText(getIntent().getStringExtra("phone"));
			address_detail.setText(getIntent().getStringExtra("address"));
			address_code.setText(getIntent().getStringExtra("code"));
			// A missing ifmoren extra counts as true. Assigning the flag after setChecked keeps it
			// equal to the extra, whichever way the listener above may already have flipped it.
			if (getIntent().getBooleanExtra("ifmoren", true)) {
				mCheckSwithcButton.setChecked(true);
				defultAddress = true;
			}else {
				mCheckSwithcButton.setChecked(false);
				defultAddress = false;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_button:
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				String name = address_name.getEditableText().toString().trim();
				String address = address_detail.getEditableText().toString().trim();
				String recipientPhone=address_phone.getEditableText().toString().trim();
				String address_youbian=address_code.getEditableText().toString().trim();
				// Checks run in the order name, address, phone, zip; the first empty one shows its
				// toast and nothing is sent.
				if (name.equals("")) {
					Toast.makeText(this, getString(R.string.namenonull), Toast.LENGTH_SHORT).show();
				}else if (address.equals("")) {
					Toast.makeText(this, "收货人地址不能为空", Toast.LENGTH_SHORT).show();
				}else if (recipientPhone.equals("")) {
					Toast.makeText(this, "收货人手机号码不能为空", Toast.LENGTH_SHORT).show();
				}else if (address_youbian.equals("")) {
					Toast.makeText(this, getString(R.string.zipnonull), Toast.LENGTH_SHORT).show();
				}else {
					// getStringExtra returns null when addressId is absent, so a new address
					// passes null on either branch.
					if (getIntent().getStringExtra("addressId")!=null) {
						address(name, address, defultAddress, recipientPhone, address_youbian, getIntent().getStringExtra("addressId"));
					}else {
						address(name, address, defultAddress, recipientPhone, address_youbian, null);
					}
				}
			}
			break;

		default:
			break;
		}
	}
	public void address(String name,String address,boolean defultAddress,String recipientPhone,String code,String addressId){
		String url = MainActivity.getUrl(aQuery) + "address/submit";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", UserDbService.getInstance(AddMyAddressActivity.this).loadUser(1L).getUserId());
			jsonObject.put("token",UserDbService.getInstance(AddMyAddressActivity.this).loadUser(1L).getToken());
			jsonObject.put("recipients", name);
			jsonObject.put("address", address);
			jsonObject.put("zipCode", code);
			jsonObject.put("defultAddress", defultAddress);
			// addressId is added only in edit mode, which is keyed on the address extra rather
			// than on addressId itself.
			if (getIntent().getStringExtra("address")!=null) {
				jsonObject.put("addressId", addressId);
			}
			jsonObject.put("recipientPhone", recipientPhone);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		aQuery.post(url,jsonObject, JSONObject.class, new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url,JSONObject json,AjaxStatus status) {
						super.callback(url, json, status);
						// A non-200 status is reported as a network failure. On 200, a non-zero
						// state shows the server's message and keeps the form open for another
						// try.
						if (status.getCode() == 200) {
							try {
								int state = json.getInt("state");
								if (state == 0) {
									Toast.makeText(AddMyAddressActivity.this,getString(R.string.success), Toast.LENGTH_SHORT).show();
									// Posted before finish so subscribers learn of the saved
									// address while this screen closes.
									EventBus.getDefault().post(new MyAddressEvent());
									finish();
								} else {
									String message = json.getString("message");
									Toast.makeText(AddMyAddressActivity.this, message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(AddMyAddressActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
