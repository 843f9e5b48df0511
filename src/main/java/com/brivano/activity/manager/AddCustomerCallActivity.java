/*
 * Builds a visit from the typed content and a time string and sends it with the stored user's id
 * and token when the submit action is tapped. The time starts as the current DateUtil time plus
 * ":00" until the wheel picker replaces it. The photo path imageurl comes from PhotoRecordActivity
 * and is sent only when non-empty. A server state of 0 posts the event and finishes; any other
 * state shows the server's message, and a non-200 status shows the network prompt.
 */
package com.brivano.activity.manager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.MyCustomerEvnet;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.DateUtil;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a customer visit (content, visit time, optional photo) through sales/submit and posts a
 * MyCustomerEvnet, on which CustomerCallActivity reloads.
 */
public class AddCustomerCallActivity extends PhotoRecordActivity implements OnClickListener {

	private EditText addcall_content;
	private TextView addcall_time;
	/**
	 * Math.random() * 100000 cast to int lies in 0..99999, so the negated id lies in -99999..0 and
	 * differs from positive ids such as android.R.id.home, which onOptionsItemSelected also
	 * checks.
	 */
	private int menuItemId = 0 - (int) (Math.random() * 100000);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcustomercall_layout);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.back);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.BackBar));
		setTitle(getString(R.string.back));
		// The inherited aQuery is also used by PhotoRecordActivity for the image base URL, so it
		// must be set before a photo is chosen or a submit is made.
		aQuery = new AQuery(this);
		addcall_content = (EditText) findViewById(R.id.addcall_content);
		addcall_time = (TextView) findViewById(R.id.addcall_time);
		// Seconds are fixed to :00 here and after picking, so the sent startTime ends in :00 in
		// both cases.
		addcall_time.setText(DateUtil.Time() + ":00");
		findViewById(R.id.addcall_choosetime).setOnClickListener(this);
		add_image = (ImageView) findViewById(R.id.add_image);
		add_image.setOnClickListener(this);
	}

	private void chooseTime() {
		Calendar calendar = Calendar.getInstance();
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
		final WheelMain wheelMain = new WheelMain(timepickerview, true);
		wheelMain.screenheight = new ScreenInfo(this).getHeight();
		// The picker starts at the current date, hour and minute; Calendar.MONTH is zero-based and
		// is passed as Calendar returns it.
		wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
				calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
		new AlertDialog.Builder(this).setTitle(getString(R.string.choosetime)).setView(timepickerview)
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button updates the time; cancel leaves the previous
						// text in place.
						addcall_time.setText(wheelMain.getTime() + ":00");
					}
				}).setNegativeButton(getString(R.string.quxiao), null).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_image:
			choosePhoto();
			break;
		case R.id.addcall_choosetime:
			chooseTime();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the JSON body from the user row with id 1 and posts it asynchronously; content is
	 * final so the callback can put it in the event.
	 */
	public void addCall(final String content, String time) {
		String url = MainActivity.getUrl(aQuery) + "sales/submit";
		JSONObject json = new JSONObject();
		try {
			json.put("userId", UserDbService.getInstance(this).loadUser(1L).getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1L).getToken());
			json.put("content", content);
			// imageurl is "" while no photo has been uploaded or while an upload reply is pending,
			// and then the image key is left out.
			if (!imageurl.equals("")) {
				json.put("image", imageurl);
			}
			json.put("startTime", time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				// Only HTTP 200 is read as a server reply; any other status, including a failed
				// connection, shows the network prompt.
				if (status.getCode() == 200) {
					try {
						// state 0 means the visit was stored: the event lets listeners reload,
						// then the screen closes.
						if (object.getInt("state") == 0) {
							EventBus.getDefault().post(new MyCustomerEvnet(content));
							finish();
						} else {
							Toast.makeText(AddCustomerCallActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(AddCustomerCallActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first keeps a single submit item when the menu is rebuilt.
		menu.clear();
		MenuItem menu_manage = menu.add(Menu.NONE, menuItemId, Menu.NONE, null);
		menu_manage.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu_manage.setTitle(getString(R.string.submit));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both branches still fall through to the superclass call below.
		if (item.getItemId() == menuItemId) {
			addCall(addcall_content.getText().toString().trim(), addcall_time.getText().toString().trim());
		} else if (item.getItemId() == android.R.id.home) {
			// Home goes through onBackPressed here rather than a direct finish.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

}
