package com.brivano.application;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orm.SugarApp;
import com.sqlite.dao.DaoMaster;
import com.sqlite.dao.DaoSession;

/**
 * The application: Sugar ORM (through SugarApp), Universal Image Loader, and the greenDAO session
 * of the user database, opened once per application start.
 */
public class MyApplication extends SugarApp {
	private static DaoSession daoSession;

	@Override
	public void onCreate() {
		super.onCreate();
		daoSession = null;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/** Sugar's own onTerminate opens its database only to close it; the app keeps it unopened. */
	@Override
	public void onTerminate() {
	}

	public static DaoSession getDaoSession(Context context) {
		if (daoSession == null) {
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(
					context.getApplicationContext(), "privateshop.db", null);
			daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
		}
		return daoSession;
	}
}
