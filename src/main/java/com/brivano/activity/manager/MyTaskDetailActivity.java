/*
 * Shows one task passed in through intent extras: its content, its time formatted by
 * StringUtil.Realtime, and its image loaded from the image base URL plus the image path. Tapping
 * the image opens it large in a dialog that closes when tapped. The action bar's edit item
 * forwards the same extras to BianjiActivity and closes this screen.
 */
package com.brivano.activity.manager;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.brivano.activity.BaseActivity;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.StringUtil;

/**
 * 我的任务详情
 */
public class MyTaskDetailActivity extends BaseActivity {
	private TextView mytaskdetail_title;
	private TextView mytaskdetail_time;
	private ImageView mytaskdetail_imge;
	/**
	 * Defaults stay as empty strings when the launching intent carries no "content" extra.
	 */
	private String content = "";
	private String taskTime = "";
	private String image = "";
	private String userTaskId = "";
	private String type = "";
	private MenuItem menu_manage;
	private int menuItemId = 0 - (int) (Math.random() * 100000);
	private AQuery aQuery;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytask_detail);
		aQuery = new AQuery(this);
		setTitle(getString(R.string.detail));
		// All five extras are read only when "content" is present; the others are assumed to come
		// with it.
		if (getIntent().getStringExtra("content") != null) {
			content = getIntent().getStringExtra("content");
			taskTime = getIntent().getStringExtra("taskTime");
			image = getIntent().getStringExtra("image");
			Log.v("ddf",""+image);
			userTaskId = getIntent().getStringExtra("userTaskId");
			type = getIntent().getStringExtra("type");
		}
		initView();
	}

	private void initView() {
		mytaskdetail_title = (TextView) findViewById(R.id.mytaskdetail_title);
		mytaskdetail_time = (TextView) findViewById(R.id.mytaskdetail_time);
		mytaskdetail_imge = (ImageView) findViewById(R.id.mytaskdetail_imge);
		mytaskdetail_title.setText(content);
		mytaskdetail_time.setText(StringUtil.Realtime(taskTime));
		
		// Arguments are: no memory cache, file cache on, no target width, and R.drawable.noimage
		// as the fallback; the same URL is reused for the large view below.
		aQuery.id(R.id.mytaskdetail_imge).image(MainActivity.getImg(aQuery)+image, false, true, 0, R.drawable.noimage).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				LayoutInflater inflater = LayoutInflater.from(MyTaskDetailActivity.this);
				View imgEntryView = inflater.inflate(R.layout.dialog_photo_entry, null);  
				final AlertDialog dialog = new AlertDialog.Builder(MyTaskDetailActivity.this).create();
				ImageView largeImage = (ImageView) imgEntryView.findViewById(R.id.large_image); 
				// A separate AQuery bound to the inflated dialog layout is needed so the image
				// load targets a view outside this activity's content.
				AQuery dialogQuery=new AQuery(imgEntryView);
				dialogQuery.id(largeImage).image(MainActivity.getImg(aQuery)+image, false, true, 0, R.drawable.noimage);
				dialog.setView(imgEntryView); // 自定义dialog  
                dialog.show();  
                // 点击布局文件（也可以理解为点击大图）后关闭dialog，这里的dialog不需要按钮  
                imgEntryView.setOnClickListener(new View.OnClickListener() {  
                    public void onClick(View paramView) {  
                        dialog.cancel();  
                    }  
                });  
			}
		});
	}

	// ActionBar中的按钮
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		// Random negative id menuItemId, matched in onOptionsItemSelected.
		menu_manage = menu.add(Menu.NONE, menuItemId, Menu.NONE, null);
		menu_manage.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu_manage.setTitle(getString(R.string.bianji));
		return super.onCreateOptionsMenu(menu);
	}

	// 点击触发事件
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == menuItemId) {
			Intent intent = new Intent(MyTaskDetailActivity.this,
					BianjiActivity.class);
			intent.putExtra("content", content);
			intent.putExtra("taskTime", taskTime);
			intent.putExtra("image", image);
			intent.putExtra("userTaskId", userTaskId);
			intent.putExtra("type", type);
			startActivity(intent);
			// Finishing here means going back from the edit screen skips this one.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
