/*
 * Hosts five bottom tabs, each running its own activity through an Intent inside the TabHost. When
 * the tab changes, the listener sets the window title and `currentTab`, then rebuilds the options
 * menu, so that a search item appears only while the product tab (index 1) is selected. Before the
 * tabs are built, `onCreate` re-encodes the bundled `share_img` drawable as a JPEG file and
 * publishes its path in the static `SHARE_IMAGE`. The static helpers `getUrl` and `getImg` read
 * the server address and the image path from the `config.properties` asset on every call.
 */
package com.brivano.privateshop;

import android.app.ActionBar;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.brivano.activity.AdministrationAcitivity;
import com.brivano.activity.HomeActivity;
import com.brivano.activity.MineActivity;
import com.brivano.activity.ProductActivity;
import com.brivano.activity.SearchActivity;
import com.brivano.activity.ShoppingListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MainActivity extends TabActivity{
	private TabHost tabHost;
	private String title = "私铺";
	private ActionBar actionBar;
	public static String SHARE_IMAGE;
	private static final String FILE_NAME = "/privateshop_share_pic.jpg";

	private MenuItem menu_manage;
	private int menuItemId = 0 - (int) (Math.random() * 100000);
	/**
	 * Index of the selected tab, from 0 to 4, following the order used in setTabs. Only the value
	 * 1 changes what onCreateOptionsMenu builds.
	 */
	private int currentTab = 0;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Must run before the tabs start, because it sets the shared static SHARE_IMAGE path.
		initImagePath();
		tabHost = getTabHost();
		// Passing a null divider drawable removes the separators between the tab indicators.
		tabHost.getTabWidget().setDividerDrawable(null);
		setTabs();
	}

	/**
	 * The order of these calls fixes the tab indices that the change listener assigns to
	 * currentTab. Each tab's tag is its label string, which is why the listener matches tabId
	 * against the same getString values.
	 */
	private void setTabs() {
		addTab(getString(R.string.bottom_Module1), R.drawable.tab_home,
				HomeActivity.class);
		addTab(getString(R.string.bottom_Module2), R.drawable.tab_indent,
				ProductActivity.class);
		addTab(getString(R.string.bottom_Module3), R.drawable.tab_message,
				AdministrationAcitivity.class);
		addTab(getString(R.string.bottom_Module4), R.drawable.tab_shhoplist,
				ShoppingListActivity.class);
		addTab(getString(R.string.bottom_Module5), R.drawable.tab_mine,
				MineActivity.class);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				 // The match is by label text, because addTab used the label as the TabSpec tag.
				 // Changing a label resource therefore changes the tag as well, and both sides
				 // still agree.
				 if (tabId.equals(getString(R.string.bottom_Module1))) { // 首页
					 setTitle(getString(R.string.main_title1));
					currentTab = 0;
					// Rebuilds the menu so onCreateOptionsMenu sees the new currentTab.
					invalidateOptionsMenu();
				} else if (tabId.equals(getString(R.string.bottom_Module2))) { // 商品
					setTitle(getString(R.string.main_title2));
					currentTab = 1;
					invalidateOptionsMenu();
				} else if (tabId.equals(getString(R.string.bottom_Module3))) { // 管理
					setTitle(getString(R.string.main_title3));
					currentTab = 2;
					invalidateOptionsMenu();
				} else if (tabId.equals(getString(R.string.bottom_Module4))) { // 购物
					setTitle(getString(R.string.main_title4));
					currentTab = 3;
					actionBar = getActionBar();
					invalidateOptionsMenu();
				} else if (tabId.equals(getString(R.string.bottom_Module5))) {// 我的
					setTitle(getString(R.string.main_title5));
					currentTab = 4;
					invalidateOptionsMenu();
				}
			}

		});
	}

	/**
	 * labelId is the label text itself, not a resource id; it serves as both the tab tag and the
	 * indicator text. The indicator is inflated against the tab widget with attachToRoot false, so
	 * its layout params resolve correctly while tabHost.addTab performs the actual attaching.
	 */
	private void addTab(String labelId, int drawableId, Class<?> c) {
		Intent intent = new Intent(this, c);
		TabHost.TabSpec spec = tabHost.newTabSpec(labelId);

		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(labelId);
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(drawableId);

		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		tabHost.addTab(spec);
	}

	/**
	 * 初始化分享图片
	 */
	private void initImagePath() {
		try {
			// External storage is used only when it is mounted and its root directory exists;
			// otherwise the path falls back to the app's private files directory.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				SHARE_IMAGE = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + FILE_NAME;
			} else {
				SHARE_IMAGE = getFilesDir().getAbsolutePath() + FILE_NAME;
			}
			File file = new File(SHARE_IMAGE);
			// Both branches end with a fresh file holding share_img encoded as a JPEG at quality
			// 100. An existing file is deleted first, so its contents are rewritten on every
			// onCreate.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(this.getResources(),
						R.drawable.share_img);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} else {
				file.delete();
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(this.getResources(),
						R.drawable.share_img);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			// On any failure SHARE_IMAGE is null, so callers must check it before sharing.
			SHARE_IMAGE = null;
		}
	}

	/**
	 * Returns "" when the asset cannot be opened or read. It returns null when the file loads but
	 * has no "url" key, because Properties.getProperty returns null for a missing key.
	 */
	public static String getUrl(AQuery aQuery) {
		Properties pro = new Properties();
		String path = "";
		try {
			InputStream is = aQuery.getContext().getAssets()
					.open("config.properties");
			pro.load(is);
			path = pro.getProperty("url");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Same lookup as getUrl, but for the "imagePath" key: "" on an I/O failure and null when the
	 * key is absent.
	 */
	public static String getImg(AQuery aQuery) {
		Properties pro = new Properties();
		String path = "";
		try {
			InputStream is = aQuery.getContext().getAssets()
					.open("config.properties");
			pro.load(is);
			path = pro.getProperty("imagePath");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * 获取版本名称
	 */
	public String getVersionName() {
		// Stays "" if the package manager cannot find this app's own package name.
		String versionName = "";
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// invalidateOptionsMenu causes this method to run again on every tab switch. Clearing
		// first keeps a second search item from being added to the existing menu.
		menu.clear();
		// 给ActionBar增添元素
		if (currentTab == 1) {
			// Group 0, item id 0, order 0; this is the only item this class ever adds to the menu.
			menu.add(0, 0, 0, getString(R.string.search)).setIcon(
					R.drawable.search);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		// Opens SearchActivity for whichever item is selected. No item id is checked before the
		// activity starts.
		Intent intent = new Intent(MainActivity.this, SearchActivity.class);
		startActivity(intent);
		return super.onOptionsItemSelected(item);
	}
}
