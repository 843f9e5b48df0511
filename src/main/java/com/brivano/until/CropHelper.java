package com.brivano.until;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Intents for taking a photo and for cropping one into a file, and access to that file.
 */
public class CropHelper {

	/** Takes a photo with the camera into uri. */
	public static Intent buildCaptureIntent(Uri uri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		return intent;
	}

	/** Picks an image from the gallery and crops it into params.uri. */
	public static Intent buildCropFromGalleryIntent(CropParams params) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return putCropExtras(intent, params.uri);
	}

	/** Crops the image at params.uri into that same file. */
	static Intent buildCropFromUriIntent(CropParams params) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(params.uri, "image/*");
		return putCropExtras(intent, params.uri);
	}

	public static void clearCachedCropFile(Uri uri) {
		new File(uri.getPath()).delete();
	}

	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		try {
			return BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Intent putCropExtras(Intent intent, Uri output) {
		intent.putExtra("crop", "true");
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		return intent;
	}
}
