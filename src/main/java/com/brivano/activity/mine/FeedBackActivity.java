/*
 * Sends feedback text typed by the user to the server and closes the screen once the server
 * accepts it. onCreate loads the layout and calls initView, which attaches the click listener to
 * the submit button. onClick trims the input, rejects it if empty, and skips repeated taps using
 * TimeJudgmentUtils.isFastDoubleClick. feedback then posts the text with the stored user's id and
 * token, and the asynchronous callback shows the result.
 */
package com.brivano.activity.mine;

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

/**
 * 意见反馈
 *
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private EditText feedback_content;
	private TextView feedback_button;
	private AQuery aQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		setTitle(getString(R.string.feed));
		aQuery = new AQuery(this);
		initView();
	}

	private void initView() {
		feedback_content = (EditText) findViewById(R.id.feedback_content);
		feedback_button = (TextView) findViewById(R.id.feedback_button);
		feedback_button.setOnClickListener(this);
	}

	/**
	 * Builds the URL by appending the feedback string resource to MainActivity.getUrl, and reads
	 * userId and token from the user record with id 1. The reply arrives later in the callback, so
	 * this method returns before anything is shown.
	 */
	public void feedback(String content) {
		String url = MainActivity.getUrl(aQuery);
		url = url + getString(R.string.feedback);
		JSONObject json = new JSONObject();
		try {
			json.put("userId",
					UserDbService.getInstance(this).loadUser(1L).getUserId());
			json.put("token",
					UserDbService.getInstance(this).loadUser(1L).getToken());
			json.put("content", content);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only HTTP 200 with state 0 counts as success: it shows a toast and finishes the
		// activity. Any other state shows the server's "message". A non-200 code shows the network
		// hint. JSON errors are only printed.
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				super.callback(url, object, status);
				if (status.getCode() == 200) {
					// 判断请求是否成功
					try {
						int state = object.getInt("state");
						if (state == 0) {
							Toast.makeText(FeedBackActivity.this,getString(R.string.success),Toast.LENGTH_SHORT).show();
							FeedBackActivity.this.finish();
						} else {
							String message = object.getString("message");
							Toast.makeText(FeedBackActivity.this, message,
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(FeedBackActivity.this,
							getString(R.string.checkNetwork),
							Toast.LENGTH_SHORT).show();
				}
			};
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_button:
			String content = feedback_content.getEditableText().toString()
					.trim();

			// Because the text is trimmed first, whitespace-only input counts as empty. For
			// example, "   " becomes "", so the no_content toast shows and no request is sent.
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				if (content.equals("")) {
					Toast.makeText(this, getString(R.string.no_content),Toast.LENGTH_SHORT).show();
					break;
				}
				feedback(content);
			}
			break;
		default:
			break;
		}
	}
}
