/*
 * Shows the about screen: a tappable service phone number, the app's version name in two labels,
 * and a feedback row. onCreate sets the layout before initView looks up the views and wires them
 * once. Feedback taps go through the activity's own onClick, which opens the feedback screen when
 * a user row is stored locally and the login screen otherwise.
 */
package com.brivano.activity.mine;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivano.activity.BaseActivity;
import com.brivano.dbservice.UserDbService;
import com.brivano.privateshop.R;
import com.brivano.register.LoginActivity;
import com.brivano.until.TimeJudgmentUtils;

public class AboutUsActivity extends BaseActivity implements OnClickListener{

	private  TextView bodaphone,versionNo,aboutus_version;
	private LinearLayout mine_feedback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus_layout);
		setTitle(this.getString(R.string.aboutus));
		initView();
	}
	
	private void initView(){
		bodaphone = (TextView) findViewById(R.id.bodaphone);
		// Tapping the number dials whatever text the view holds, built into a tel: URI for
		// ACTION_CALL, so changing the label changes the dialled number.
		bodaphone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 String number=bodaphone.getText().toString();  
			        Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+number));
			        startActivity(intent);  
			}
		});
		// Both labels get the same versionName; when the package lookup fails they show an empty
		// string.
		versionNo = (TextView) findViewById(R.id.versionNo);
		versionNo.setText(getAppVersionName());
		aboutus_version  = (TextView) findViewById(R.id.aboutus_version);
		aboutus_version.setText(getAppVersionName());
		mine_feedback = (LinearLayout) findViewById(R.id.mine_feedback);
		mine_feedback.setOnClickListener(this);
	}
	
	
	/**
	 * Returns the app's versionName; an empty string is shown if the package lookup fails.
	 */
	private String getAppVersionName() {  
		String versionName="";
	    PackageManager packageManager = this.getPackageManager();  
	    PackageInfo packInfo;  
	    try {  
	        packInfo = packageManager.getPackageInfo(getPackageName(),0);  
	        versionName = packInfo.versionName;  

	    } catch (PackageManager.NameNotFoundException e) {  
	        e.printStackTrace();  

	    }  
	    return versionName;  
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_feedback:
			// The double-click guard drops a repeated tap, so only one screen is pushed per burst
			// of taps.
			if(!TimeJudgmentUtils.isFastDoubleClick()){
				// Any stored user counts as signed in; an empty user table sends the tap to the
				// login screen instead.
				if (UserDbService.getInstance(this).loadAllUser().size() > 0) {
					Intent intent = new Intent(this,FeedBackActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
				}else{
					Intent intents = new Intent(this,LoginActivity.class);
					startActivity(intents);
					overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
				}
			}
			break;

		default:
			break;
		}
	}
	
}
