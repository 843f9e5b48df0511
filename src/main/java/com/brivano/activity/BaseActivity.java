package com.brivano.activity;

import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.util.AQUtility;
import com.brivano.privateshop.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the app's screens: an action bar with the back icon whose home/up item closes the
 * screen, unless a subclass handles it.
 */
public class BaseActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.back);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.BackBar));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Empties AQuery's file cache and Universal Image Loader's memory and disk caches. */
	public void clearCache(Context context) {
		AQUtility.cleanCache(AQUtility.getCacheDir(context), 0, 0);
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}
}
