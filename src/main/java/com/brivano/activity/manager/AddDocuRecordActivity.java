/*
 * Runs in two modes, chosen by whether the "shoppingcarId" extra is present. With it, the order
 * and step come from the intent and the number and step inputs are hidden. Without it, the user
 * types the order number and picks one of ten progress steps. Both modes end in addRecord, which
 * posts the user id, token, order, step, content and any uploaded image path to tracking/submit
 * and, on state 0, posts the event with that order id and finishes.
 */
package com.brivano.activity.manager;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.DocuManagerEvent;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds an order-progress record (content, optional photo) through tracking/submit, for the extras
 * "shoppingcarId" and "step", or, started without them, for the order number and step entered
 * here. On success it posts a DocuManagerEvent, on which DocuManagerActivity reloads the order.
 */
public class AddDocuRecordActivity extends PhotoRecordActivity implements OnClickListener {

	private EditText adddocu_number;
	private Spinner adddocu_step;
	private EditText adddocu_content;
	/**
	 * Non-null only when the screen was opened for a known order; onOptionsItemSelected branches
	 * on it.
	 */
	private String shoppingCartId;
	/**
	 * From the "step" extra, 0 when absent; used only together with shoppingCartId.
	 */
	private int step;
	/**
	 * A random id in -99999..0 for the submit item, kept apart from positive ids such as
	 * android.R.id.home.
	 */
	private int menuItemId = 0 - (int) (Math.random() * 100000);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adddocurecord_layout);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.back);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.BackBar));
		setTitle(getString(R.string.back));
		// The inherited aQuery is also used by PhotoRecordActivity for the upload URL, so it is
		// set before any photo can be chosen.
		aQuery = new AQuery(this);
		shoppingCartId = getIntent().getStringExtra("shoppingcarId");
		step = getIntent().getIntExtra("step", 0);
		adddocu_number = (EditText) findViewById(R.id.adddocu_number);
		adddocu_step = (Spinner) findViewById(R.id.adddocu_step);
		adddocu_content = (EditText) findViewById(R.id.adddocu_content);
		if (shoppingCartId != null) {
			adddocu_number.setVisibility(View.GONE);
			adddocu_step.setVisibility(View.GONE);
		} else {
			// Spinner positions 0 to 9 follow these labels in order, and the selected position is
			// what gets sent as the step number.
			String[] steps = new String[] { getString(R.string.OrderManagerProgress1), getString(R.string.OrderManagerProgress2), getString(R.string.OrderManagerProgress3), getString(R.string.OrderManagerProgress4), getString(R.string.OrderManagerProgress5), getString(R.string.OrderManagerProgress6), getString(R.string.OrderManagerProgress7), getString(R.string.OrderManagerProgress8), getString(R.string.OrderManagerProgress9), getString(R.string.OrderManagerProgress10) };
			adddocu_step.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, steps));
		}
		add_image = (ImageView) findViewById(R.id.add_image);
		add_image.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_image:
			choosePhoto();
			break;
		default:
			break;
		}
	}

	/**
	 * The parameter shadows the field, so in the typed mode the event carries the typed number,
	 * not null.
	 */
	public void addRecord(final String shoppingCartId, int step, String content) {
		String url = MainActivity.getUrl(aQuery) + "tracking/submit";
		JSONObject json = new JSONObject();
		try {
			json.put("userId", UserDbService.getInstance(this).loadUser(1L).getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1L).getToken());
			json.put("shoppingCartId", shoppingCartId);
			json.put("step", step);
			json.put("content", content);
			// The key here is "images", unlike "image" in the visit form; it is left out while no
			// upload path is set.
			if (!imageurl.equals("")) {
				json.put("images", imageurl);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				// Only HTTP 200 is read as a server reply; other statuses show the network prompt.
				if (status.getCode() == 200) {
					try {
						// state 0 means the record was stored; listeners reload that order before
						// this screen closes.
						if (object.getInt("state") == 0) {
							EventBus.getDefault().post(new DocuManagerEvent(shoppingCartId));
							finish();
						} else {
							Toast.makeText(AddDocuRecordActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(AddDocuRecordActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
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
		if (item.getItemId() == menuItemId) {
			String content = adddocu_content.getText().toString().trim();
			// With a known order the content is sent as is, even when empty; only the typed mode
			// requires a number.
			if (shoppingCartId != null) {
				addRecord(shoppingCartId, step, content);
			} else if (adddocu_number.getText().toString().trim().equals("")) {
				Toast.makeText(this, getString(R.string.enterhuohao), Toast.LENGTH_SHORT).show();
			} else {
				// Picking the third label, for example, sends step 2.
				addRecord(adddocu_number.getText().toString().trim(), adddocu_step.getSelectedItemPosition(), content);
			}
		} else if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

}
