package com.brivano.until;

import android.content.Intent;
import android.net.Uri;

import com.brivano.activity.BaseActivity;

import java.io.File;

/**
 * A screen that takes a photo (request 128) or picks one from the gallery (request 127) and crops
 * it into getCropParams().uri, then reports through onPhotoCropped, onCropFailed or onCropCancel.
 */
public abstract class BasePhotoCropActivity extends BaseActivity {
	protected static final int REQUEST_CROP = 127;
	protected static final int REQUEST_CAMERA = 128;

	public abstract CropParams getCropParams();

	public abstract void onPhotoCropped(Uri uri);

	public abstract void onCropFailed(String message);

	public void onCropCancel() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CROP && requestCode != REQUEST_CAMERA) {
			return;
		}
		if (resultCode != RESULT_OK) {
			onCropCancel();
			return;
		}
		CropParams params = getCropParams();
		if (requestCode == REQUEST_CAMERA) {
			startActivityForResult(CropHelper.buildCropFromUriIntent(params), REQUEST_CROP);
		} else if (new File(params.uri.getPath()).length() > 0) {
			onPhotoCropped(params.uri);
		} else {
			onCropFailed("没有得到裁剪后的图片");
		}
	}
}
