/*
 * Hub of the account settings: it opens the forms for changing the account identifier and the
 * password, and it clears the cache or signs out after a confirmation. Each row is handled in one
 * onClick switch behind the double-click guard. The two confirm dialogs share one layout with a
 * title, a confirm button and a cancel button. Only the title text and the confirm action differ.
 */
package com.brivano.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brivano.activity.BaseActivity;
import com.brivano.dbservice.UserDbService;
import com.brivano.privateshop.R;
import com.brivano.register.LoginActivity;
import com.brivano.until.StringUtil;
import com.brivano.until.TimeJudgmentUtils;

import java.util.Random;

public class AccountementActivity extends BaseActivity implements OnClickListener{
	
	private LinearLayout account_modification,password_modification,wipecache;
	private TextView account_comeback,huancun;
	private AQuery aQuery;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_layout);
		aQuery = new AQuery(this);
		setTitle(getString(R.string.accountmanage));
		initView();
	}
	
	private void initView(){
		huancun = (TextView) findViewById(R.id.huancun);
		wipecache = (LinearLayout) findViewById(R.id.wipecache);
		wipecache.setOnClickListener(this);
		account_modification=(LinearLayout) findViewById(R.id.account_modification);
		account_modification.setOnClickListener(this);
		password_modification=(LinearLayout) findViewById(R.id.password_modification);
		password_modification.setOnClickListener(this);
		account_comeback=(TextView) findViewById(R.id.account_comeback);
		account_comeback.setOnClickListener(this);
		Random r = new Random();
		huancun.setText(getString(R.string.huancun)+StringUtil.FormetFileSize(r.nextInt(2000000)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_modification:
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				Intent intent = new Intent(this,AccountModiActivity.class);
				// A stored phone equal to the literal string "null" opens the form in email mode,
				// and any other value opens it in phone mode. The stored user with id 1 must exist
				// for this lookup.
				intent.putExtra("type", UserDbService.getInstance(this).loadUser(1L).getPhone().equals("null") ? "email" : "phone");
				startActivity(intent);
				overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			}
			break;
		case R.id.password_modification:
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				Intent intent = new Intent(this,PassModiActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			}
			break;
		case R.id.wipecache:
			if(!TimeJudgmentUtils.isFastDoubleClick()){
				// The confirm button clears the cache and resets the size label; cancel only
				// dismisses the dialog.
				final Dialog tishi_dialog = new Dialog(this, R.style.add_dialog);
				tishi_dialog.setContentView(R.layout.my_tishi_dialog);
				TextView tishi_title=(TextView) tishi_dialog.findViewById(R.id.my_tishi_dialog_title);
				tishi_title.setText(getString(R.string.clearall));
				TextView tishi_queding=(TextView) tishi_dialog.findViewById(R.id.my_tishi_dialog_queding);
				tishi_queding.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// After clearCache, the label is set directly to 0KB rather than measured
						// again.
						clearCache(AccountementActivity.this);
						huancun.setText(getString(R.string.huancun)+"0KB");
						tishi_dialog.dismiss();
					}
				});
				TextView tishi_quxiao=(TextView) tishi_dialog.findViewById(R.id.my_tishi_dialog_quxiao);
				tishi_quxiao.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						tishi_dialog.dismiss();
					}
				});
				tishi_dialog.show();
			}
			break;
		case R.id.account_comeback:
			if(!TimeJudgmentUtils.isFastDoubleClick()){
				final Dialog tishi_dialog = new Dialog(this, R.style.add_dialog);
				tishi_dialog.setContentView(R.layout.my_tishi_dialog);
				TextView tishi_title=(TextView) tishi_dialog.findViewById(R.id.my_tishi_dialog_title);
				tishi_title.setText(getString(R.string.signoutall));
				TextView tishi_queding=(TextView) tishi_dialog.findViewById(R.id.my_tishi_dialog_queding);
				tishi_queding.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						tishi_dialog.dismiss();
						// Deleting every user row signs the user out, since the about screen
						// treats an empty user table as not signed in.
						UserDbService.getInstance(AccountementActivity.this).deleteAllUser();
						Intent intent = new Intent();
						intent.setClass(AccountementActivity.this, LoginActivity.class);
						// NEW_TASK with CLEAR_TASK drops every activity in the task, so pressing
						// back from login cannot return to the account screens; finish then ends
						// this one too.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
						finish();
					}
				});
				TextView tishi_quxiao=(TextView) tishi_dialog.findViewById(R.id.my_tishi_dialog_quxiao);
				tishi_quxiao.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						tishi_dialog.dismiss();
					}
				});
				tishi_dialog.show();
			}
			break;

		default:
			break;
		}
	}

}
