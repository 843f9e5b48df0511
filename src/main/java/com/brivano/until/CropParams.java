package com.brivano.until;

import android.net.Uri;

import com.brivano.application.MyApplication;

import java.io.File;

/**
 * Where a photo crop goes: a file: Uri of a new JPEG in the app's cache directory.
 */
public class CropParams {
	public Uri uri;

	public CropParams() {
		uri = Uri.fromFile(new File(MyApplication.getSugarContext().getCacheDir(),
				"crop_" + System.currentTimeMillis() + ".jpg"));
	}
}
