/*
 * Lets a user file a complaint about an order. The order id comes from the launching Intent's
 * "orderId" extra. Tapping the submit button trims the text, ignores fast double clicks and
 * rejects empty input. It then calls feedback, which posts userId, token, orderId and description
 * to order/appeal. On state 0 the screen shows a success toast and closes. Otherwise it shows the
 * server's message, or a network toast when the HTTP status is not 200.
 */
package com.brivano.activity.manager;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.BaseActivity;
import com.brivano.dbservice.UserDbService;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.TimeJudgmentUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TousuActivity extends BaseActivity implements View.OnClickListener{
	
	private AQuery aQuery;
	private EditText tousu_content;//投诉内容
	private TextView tousu_button;//投诉提交按钮
	
	private String orderId;//订单ID
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tousu_layout);
		
		// If the extra is absent this is null, and JSONObject.put with a null value leaves orderId
		// out of the request.
		orderId=this.getIntent().getStringExtra("orderId");

		this.setTitle(getString(R.string.tousu));
		
		
		aQuery = new AQuery(this);
		initView();
	}
	
	private void initView(){
		
		tousu_content = (EditText) findViewById(R.id.tousu_content);
		tousu_button = (TextView) findViewById(R.id.tousu_button);
		tousu_button.setOnClickListener(this);
	}
	
	public void feedback(String content) {// 投诉店家
		String url = MainActivity.getUrl(aQuery) + "order/appeal";
		JSONObject json = new JSONObject();
		try {
			
			json.put("userId", UserDbService.getInstance(this).loadUser(1l).getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1l).getToken());
			json.put("orderId", orderId);
			json.put("description",content);
			
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				// Only a 200 status is parsed. A JSON error inside it is just printed, so the user
				// sees no toast in that case.
				if (status.getCode() == 200) {
					try {
						int state = object.getInt("state");
						if (state == 0) {

							Toast.makeText(TousuActivity.this, getString(R.string.success), Toast.LENGTH_SHORT).show();
							// The activity closes only after a success toast; after a failure it
							// stays open so the text can be resubmitted.
							TousuActivity.this.finish();
						} else {
							String message=object.getString("message");
							Toast.makeText(TousuActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					
					Toast.makeText(TousuActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tousu_button:
			String content = tousu_content.getEditableText().toString().trim();
			
			if (TimeJudgmentUtils.isFastDoubleClick()){
				return;
			}
			
			// The comparison is made after trim, so input of only whitespace also counts as empty.
			if(content.equals("")){
				Toast.makeText(this, getString(R.string.no_content), Toast.LENGTH_SHORT).show();
				return;
			}
		
			feedback(content);
			break;
		default:
			break;
		}
	}

}
