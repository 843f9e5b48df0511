/*
 * Subclasses set add_image and aQuery and call choosePhoto from their click handler. The popup's
 * camera or gallery choice starts a capture or crop request with the shared mCropParams, and the
 * result arrives in onPhotoCropped or onCropFailed. onPhotoCropped shows the bitmap and starts a
 * thread that posts the cropped file as multipart form data; the thread stores the reply in
 * resultStr and signals handler, which parses it on the main thread and sets imageurl for the
 * subclass to send.
 */
package com.brivano.activity.manager;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.BasePhotoCropActivity;
import com.brivano.until.CropHelper;
import com.brivano.until.CropParams;
import com.brivano.until.NetUtil;
import com.brivano.until.TimeJudgmentUtils;
import com.brivano.view.SelectPicPopupWindow;

import java.io.DataOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The optional photo of AddCustomerCallActivity and AddDocuRecordActivity: add_image opens the
 * photo popup, the cropped photo is shown there and uploaded to common/upload, and its server path
 * is kept in imageurl ("" when there is none).
 */
public abstract class PhotoRecordActivity extends BasePhotoCropActivity {

	protected AQuery aQuery;
	protected ImageView add_image;
	protected String imageurl = "";
	private SelectPicPopupWindow picPopupWindow;
	/**
	 * One CropParams per screen: its uri is where the capture or crop writes and where
	 * onPhotoCropped reads the file.
	 */
	private CropParams mCropParams = new CropParams();
	private File temp_file;
	/**
	 * Written by the upload thread and read by handler after the message that thread sends.
	 */
	private String resultStr = "";

	/** Opens the photo popup, unless the tap repeats the last one. */
	protected void choosePhoto() {
		if (!TimeJudgmentUtils.isFastDoubleClick()) {
			picPopupWindow = new SelectPicPopupWindow(this, itemsOnClick);
			// The popup is anchored to the view with id addjobmena_layout, so a subclass layout
			// needs a view with that id.
			picPopupWindow.showAtLocation(findViewById(R.id.addjobmena_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			picPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				startActivityForResult(CropHelper.buildCaptureIntent(mCropParams.uri), REQUEST_CAMERA);
				break;
			case R.id.btn_pick_photo:
				CropHelper.clearCachedCropFile(mCropParams.uri);
				startActivityForResult(CropHelper.buildCropFromGalleryIntent(mCropParams), REQUEST_CROP);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		try {
			// The file comes from mCropParams.uri, not the uri argument; a URI that is not a file
			// URI throws here and temp_file keeps its earlier value.
			temp_file = new File(new URI(mCropParams.uri.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		add_image.setImageBitmap(CropHelper.decodeUriAsBitmap(this, mCropParams.uri));
		// Empty until this upload's reply is handled, so a submit meanwhile does not send the
		// earlier picture.
		imageurl = "";
		// The upload runs off the main thread; its reply comes back through handler.
		new Thread(uploadImageRunnable).start();
	}

	@Override
	public void onCropFailed(String message) {
		Toast.makeText(this, "裁剪失败！" + message, Toast.LENGTH_LONG).show();
	}

	Runnable uploadImageRunnable = new Runnable() {

		@Override
		public void run() {
			// The last reply is dropped, so a failed upload is not read as this one.
			resultStr = "";
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(MainActivity.getImg(aQuery) + "common/upload").openConnection();
				conn.setConnectTimeout(5000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				conn.setRequestProperty("Charset", "UTF-8");
				// The boundary declared here must match the one written between parts by NetUtil.
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=--my_boundary--");
				DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
				Map<String, File> fileparams = new HashMap<String, File>();
				fileparams.put("file", temp_file);
				// No text fields are sent; parts go in order: text parts, file part, closing
				// boundary.
				NetUtil.writeStringParams(new HashMap<String, String>(), ds);
				NetUtil.writeFileParams(fileparams, ds);
				NetUtil.paramsEnd(ds);
				ds.close();
				// Any other status leaves resultStr empty, and new JSONObject("") then throws, so
				// the handler sets imageurl to "".
				if (conn.getResponseCode() == 200) {
					resultStr = NetUtil.readString(conn.getInputStream());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent after success, failure or exception alike, so every upload attempt ends with
			// imageurl settled.
			handler.sendEmptyMessage(0);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			try {
				JSONObject jsonObject = new JSONObject(resultStr);
				if (jsonObject.getInt("state") == 0) {
					// On state 0 the server path is read from data.commonImage.
					imageurl = jsonObject.getJSONObject("data").getString("commonImage");
				} else {
					imageurl = "";
				}
			} catch (JSONException e) {
				imageurl = "";
				e.printStackTrace();
			}
			// Returning false lets the Handler's own handleMessage run as well; that default does
			// nothing.
			return false;
		}
	});

}
