/*
 * Takes a number typed in the box or a tapped row and passes it to search. onCreate reads the
 * stored history string once and splits it into mHistoryKeywords, which backs the list adapter
 * directly. search is the only place that writes the preference and ends the screen, so both ways
 * in share the same reordering and event.
 */
package com.brivano.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.brivano.entity.SearchHistoryEvent;
import com.brivano.privateshop.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes an order number, typed or picked from the earlier ones, keeps it in the history
 * (preferences "bianhaohistory", stored as SearchActivity does), posts a SearchHistoryEvent and
 * closes.
 */
public class SearchHistoryActivity extends BaseActivity implements View.OnClickListener {

	private EditText searchhistory_content;
	/**
	 * Backs the list view directly and is written back to the preference in this order, newest
	 * first.
	 */
	private List<String> mHistoryKeywords = new ArrayList<String>();
	private SharedPreferences mySharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchhistory_layout);
		setTitle(getString(R.string.search));
		mySharedPreferences = getSharedPreferences("bianhaohistory", MODE_PRIVATE);
		searchhistory_content = (EditText) findViewById(R.id.searchhistory_content);
		findViewById(R.id.searchhistory_sure).setOnClickListener(this);
		// Stored as items each followed by a comma, e.g. "B2,A1,"; split drops the trailing empty
		// piece, giving [B2, A1], and an empty string skips the loop entirely.
		String longhistory = mySharedPreferences.getString(SearchActivity.KEY_SEARCH_HISTORY_KEYWORD, "");
		if (!TextUtils.isEmpty(longhistory)) {
			for (String s : longhistory.split(",")) {
				mHistoryKeywords.add(s);
			}
		}
		ListView listView = (ListView) findViewById(R.id.searchhistory_lv);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_search_history, mHistoryKeywords));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter shows mHistoryKeywords itself, so the row position indexes the same
				// list.
				search(mHistoryKeywords.get(position));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only blank input after trimming is refused; any other text is searched as typed.
		String bianhao = searchhistory_content.getText().toString().trim();
		if (bianhao.equals("")) {
			Toast.makeText(this, getString(R.string.EnterNumber), Toast.LENGTH_SHORT).show();
		} else {
			search(bianhao);
		}
	}

	private void search(String bianhao) {
		// Removing first keeps one copy: searching A1 in [B2, A1] gives [A1, B2] rather than a
		// duplicate entry.
		mHistoryKeywords.remove(bianhao);
		mHistoryKeywords.add(0, bianhao);
		String text = "";
		for (int i = 0; i < mHistoryKeywords.size(); i++) {
			text = text + mHistoryKeywords.get(i) + ",";
		}
		// commit writes synchronously, so the history is stored before the event is posted and the
		// screen closes.
		mySharedPreferences.edit().putString(SearchActivity.KEY_SEARCH_HISTORY_KEYWORD, text).commit();
		EventBus.getDefault().post(new SearchHistoryEvent(bianhao));
		finish();
	}

}
