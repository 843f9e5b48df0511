/*
 * Lets a user apply to open a company shop by collecting four images and a few text fields,
 * uploading each image as soon as it is cropped, and posting the returned image URLs with the text
 * in one JSON request. Tapping one of four image views records the target slot in choose_imgetype
 * and opens a picker popup, which starts a camera capture or gallery crop using the shared
 * mCropParams. onPhotoCropped turns the crop into temp_file, clears that slot's URL and starts the
 * slot's upload thread. The thread posts the file as multipart data and signals the slot's
 * Handler, which parses the reply into that slot's URL field. The submit button checks the
 * required URLs and text, then addstore sends the application and closes the screen when the
 * server reports success.
 */
package com.brivano.activity.manager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.dbservice.UserDbService;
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
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请商家账号
 */

public class ApplyQiYeStoreActivity extends BasePhotoCropActivity implements
        View.OnClickListener {
    /**
     * Bound to this activity; used for view lookups, for the server base URLs passed to
     * MainActivity, and for the final asynchronous POST.
     */
    private AQuery aQuery;
    private ImageView add_image;
    private ImageView add_mingpian;
    private ImageView add_huanjing;
    private ImageView add_yingye;
    private LinearLayout addjobmena_layout;
    /**
     * Replaced by a new popup on every popupWindow call; itemsOnClick dismisses whichever one is
     * current before acting.
     */
    private SelectPicPopupWindow picPopupWindow;
    private EditText dianpu_miaoshu;
    private EditText accnobank;// 开户行
    private EditText username;
    private EditText accno;
    private TextView applystore_button;
    // 操作ActionBar
    private ActionBar actionBar;
    /**
     * Slot the next cropped image belongs to: 1 is add_image (sent as "file"), 2 add_mingpian, 3
     * add_huanjing, 4 add_yingye. onPhotoCropped sends any value other than 1, 2 and 4 to the
     * add_huanjing branch.
     */
    private int choose_imgetype = 1;// 1，2，3，4

    Calendar calendar;

    /**
     * Target of all four upload runnables; each checks that it is non-empty before connecting.
     */
    private String uploadUrl;


    /**
     * Set by onPhotoCropped just before an upload thread starts; each runnable reads it only when
     * its thread runs.
     */
    private File temp_file;// 裁剪后的图片
    private Bitmap bitmap;
    private String headUrl;

    /**
     * A single CropParams is reused for every slot; its uri is where the camera writes, where
     * crops land and what onPhotoCropped decodes.
     */
    CropParams mCropParams = new CropParams();
    /**
     * Raw response of the licence upload. It is parsed by handler_yingye into imageurl_yingye.
     */
    private String resultStr_yingye = "";
    /**
     * Server URL of the licence image; an empty value means there is no successful upload for this
     * slot and blocks submission.
     */
    private String imageurl_yingye = "";

    /**
     * Sets up the action bar with a back arrow, computes uploadUrl and binds the views. uploadUrl
     * is ready before any upload can start, because an upload needs a finished crop first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.applystoreqiye_layout);
        aQuery = new AQuery(this);
        // 操作ActionBar
        actionBar = getSupportActionBar();
        // 设置左上角图标、监听、显示返回箭头
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.back);
        actionBar.setBackgroundDrawable(getBaseContext().getResources().getDrawable(R.drawable.BackBar));
        calendar = Calendar.getInstance();
        // Appended directly, so uploads go to getImg's base followed by "common/upload".
        uploadUrl = MainActivity.getImg(aQuery) + "common/upload";

        setTitle(getString(R.string.applyshop));
        initView();
    }

    /**
     * Makes the three photo rows visible, caches the text inputs, and routes the submit button and
     * all four image views to this activity's onClick.
     */
    private void initView() {
        aQuery.id(R.id.bussinessPhoto).visibility(View.VISIBLE);
        aQuery.id(R.id.IDPhoto).visibility(View.VISIBLE);
        aQuery.id(R.id.companyPhoto).visibility(View.VISIBLE);
        dianpu_miaoshu = (EditText) findViewById(R.id.dianpu_miaoshu);
        accnobank = (EditText) findViewById(R.id.accnobank);

        username = (EditText) findViewById(R.id.username);
        accno = (EditText) findViewById(R.id.accno);
        applystore_button = (TextView) findViewById(R.id.applystore_button);
        applystore_button.setOnClickListener(this);
        add_image = (ImageView) findViewById(R.id.add_image);
        add_image.setOnClickListener(this);
        add_mingpian = (ImageView) findViewById(R.id.add_mingpian);
        add_mingpian.setOnClickListener(this);
        add_huanjing = (ImageView) findViewById(R.id.add_huanjing);
        add_huanjing.setOnClickListener(this);
        add_yingye = (ImageView) findViewById(R.id.add_yingye);
        add_yingye.setOnClickListener(this);
        addjobmena_layout = (LinearLayout) findViewById(R.id.addjobmena_layout);

    }

    /**
     * Hides the soft keyboard and shows the photo picker anchored to the bottom centre of
     * addjobmena_layout.
     */
    public void popupWindow() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getLayoutInflater().inflate(R.layout.addjobmena_layout, null).getWindowToken(), 0);
        // The popup's take-photo and pick-photo buttons report to itemsOnClick.
        picPopupWindow = new SelectPicPopupWindow(this, itemsOnClick);
        picPopupWindow.showAtLocation(
                this.findViewById(R.id.addjobmena_layout), Gravity.BOTTOM
                        | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    /**
     * Dismisses the popup and then starts either a camera capture (REQUEST_CAMERA) or a gallery
     * crop (REQUEST_CROP), both targeting mCropParams.uri. The outcome returns through the
     * overridden getCropParams, onPhotoCropped and onCropFailed.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            picPopupWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo://选中拍照
                    Intent intent = CropHelper.buildCaptureIntent(
                            mCropParams.uri);
                    startActivityForResult(intent,
                            REQUEST_CAMERA
                    );
                    break;
                case R.id.btn_pick_photo://选中从图库选取
                    // The file at mCropParams.uri is cleared before the gallery crop writes its
                    // result there.
                    CropHelper.clearCachedCropFile(mCropParams.uri);
                    Intent intents = CropHelper
                            .buildCropFromGalleryIntent(mCropParams);
                    startActivityForResult(intents,
                            REQUEST_CROP
                    );
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Hands out the shared CropParams, so capture, crop and decode all use the same uri.
     */
    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    /**
     * The uri argument is not used; the image is read from mCropParams.uri. It is decoded for the
     * slot's preview and turned into temp_file for upload, and then the upload runnable matching
     * choose_imgetype is started on a new thread.
     */
    @Override
    public void onPhotoCropped(Uri uri) {
        bitmap = CropHelper.decodeUriAsBitmap(this, mCropParams.uri);
        try {
            // java.io.File(URI) accepts only an absolute file: URI, so mCropParams.uri must point
            // to local storage.
            temp_file = new File(new URI(mCropParams.uri.toString()));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // choose_imgetype was set in onClick right after the popup opened, and the user can only
        // pick a photo after that, so the value here is the slot that was tapped.
        if (choose_imgetype == 1) {
            add_image.setImageBitmap(CropHelper.decodeUriAsBitmap(this, mCropParams.uri));
            // Empty until this upload's reply is handled, so the submit does not send the
            // slot's earlier picture meanwhile.
            imageurl = "";
            new Thread(uploadImageRunnable).start();
        } else if (choose_imgetype == 2) {
            add_mingpian.setImageBitmap(CropHelper.decodeUriAsBitmap(this, mCropParams.uri));
            imageurl_mingpian = "";
            new Thread(uploadmingpianRunnable).start();
        } else if (choose_imgetype == 4) {
            add_yingye.setImageBitmap(CropHelper.decodeUriAsBitmap(this, mCropParams.uri));
            imageurl_yingye = "";
            new Thread(uploadyingyeRunnable).start();
        } else {
            add_huanjing.setImageBitmap(CropHelper.decodeUriAsBitmap(this, mCropParams.uri));
            imageurl_huanjing = "";
            new Thread(uploadhuanjingRunnable).start();
        }

    }

    /**
     * Only reports the failure; the slot's preview and URL keep their earlier values.
     */
    @Override
    public void onCropFailed(String message) {
        Toast.makeText(this, "裁剪失败！" + message, Toast.LENGTH_LONG).show();
    }


    /**
     * Raw reply of the slot-1 upload; written on the upload thread and read by handler on the main
     * thread.
     */
    private String resultStr = "";

    /**
     * Runs on its own Thread. It posts temp_file as the "file" part to uploadUrl, keeps the body
     * of a 200 reply in resultStr and then signals handler. The other three runnables repeat this
     * body with their own result field and Handler.
     */
    Runnable uploadImageRunnable = new Runnable() {

        @Override
        public void run() {
            // With no uploadUrl no message is sent, so imageurl stays at the "" set by
            // onPhotoCropped and submission stays blocked.
            if (TextUtils.isEmpty(uploadUrl)) {
                Toast.makeText(ApplyQiYeStoreActivity.this, "还没有设置上传服务器的路径！",
                        Toast.LENGTH_SHORT).show();
            } else {
                // The last reply is dropped, so a failed upload is not read as this one.
                resultStr = "";
                try {
                    URL url = new URL(uploadUrl);
                    Map<String, File> fileparams = new HashMap<String, File>();
                    fileparams.put("file", temp_file);

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Only the connect phase is limited here, to 5000 ms.
                    conn.setConnectTimeout(5000);
                    conn.setDoOutput(true);// 如果要向连接写数据，则设为true
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestProperty("ser-Agent", "Fiddler");
                    // Under the multipart standard, this boundary has to match the delimiters that
                    // NetUtil writes into the body.
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=--my_boundary--");

                    OutputStream os = conn.getOutputStream();
                    DataOutputStream ds = new DataOutputStream(os);
                    // The body is the single "file" entry written by NetUtil and closed by
                    // paramsEnd. Closing the stream before getResponseCode finishes the request
                    // body.
                    NetUtil.writeFileParams(fileparams, ds);
                    NetUtil.paramsEnd(ds);
                    os.close();

                    // getResponseCode completes the exchange and blocks this worker thread until
                    // the status arrives.
                    int code = conn.getResponseCode();
                    Log.v("xcc", "_________^&*(&^^&*____" + code);
                    // Only 200 counts as a reply; any other status leaves resultStr as "", so the
                    // handler clears imageurl.
                    if (code == 200) {
                        InputStream is = conn.getInputStream();
                        resultStr = NetUtil.readString(is);
                    } else {
                        Toast.makeText(ApplyQiYeStoreActivity.this, "请求URL失败！", Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent whether the upload worked or not, so the handler always runs. On failure it
                // parses the empty resultStr.
                handler.sendEmptyMessage(0);
            }
        }

    };
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread. For example, {"state":0,"data":{"commonImage":"a.jpg"}} sets imageurl to "a.jpg",
     * while {"state":1} or an empty body sets it to "".
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // An empty or non-JSON body throws JSONException here. imageurl is then
                        // cleared.
                        JSONObject jsonObject = new JSONObject(resultStr);
                        Log.v("log", "+++返回数据示例，根据需求和后台数据灵活处理++++" + jsonObject);
                        // A missing "state" or "data" key also throws JSONException and lands in
                        // the clearing branch.
                        int state = jsonObject.getInt("state");
                        if (state == 0) {//请求成功
                            imageurl = jsonObject.getJSONObject("data").getString("commonImage");

                        } else {
                            imageurl = "";

                        }

                    } catch (JSONException e) {
                        imageurl = "";
                        e.printStackTrace();
                    }
                    break;

            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // here.
            return false;//true则msg不再向后传递了
        }
    });

    /**
     * Slot-1 URL; sent as "file" by addstore and required by the submit checks.
     */
    private String imageurl = "";
    /**
     * Business-card URL; sent as cardPhoto, but onClick does not require it, so it can go out as
     * "".
     */
    private String imageurl_mingpian = "";
    /**
     * Environment URL; sent as officePhoto and required before submitting.
     */
    private String imageurl_huanjing = "";

    /**
     * Same upload as uploadImageRunnable for the business-card slot. Results go through
     * resultStr_mingpian and handler_mingpian.
     */
    Runnable uploadmingpianRunnable = new Runnable() {

        @Override
        public void run() {
            if (TextUtils.isEmpty(uploadUrl)) {
                Toast.makeText(ApplyQiYeStoreActivity.this, "还没有设置上传服务器的路径！",
                        Toast.LENGTH_SHORT).show();
            } else {
                // The last reply is dropped, so a failed upload is not read as this one.
                resultStr_mingpian = "";
                try {
                    URL url = new URL(uploadUrl);
                    Map<String, File> fileparams = new HashMap<String, File>();
                    fileparams.put("file", temp_file);

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setDoOutput(true);// 如果要向连接写数据，则设为true
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestProperty("ser-Agent", "Fiddler");
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=--my_boundary--");

                    OutputStream os = conn.getOutputStream();
                    DataOutputStream ds = new DataOutputStream(os);
                    NetUtil.writeFileParams(fileparams, ds);
                    NetUtil.paramsEnd(ds);
                    os.close();

                    int code = conn.getResponseCode();
                    Log.v("xcc", "_________^&*(&^^&*____" + code);
                    if (code == 200) {
                        InputStream is = conn.getInputStream();
                        resultStr_mingpian = NetUtil.readString(is);
                    } else {
                        Toast.makeText(ApplyQiYeStoreActivity.this, "请求URL失败！", Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent whatever the upload's outcome, so handler_mingpian always either sets or
                // clears imageurl_mingpian.
                handler_mingpian.sendEmptyMessage(0);
            }
        }

    };
    private String resultStr_mingpian = "";
    /**
     * Same parsing as handler, applied to resultStr_mingpian; the result goes to
     * imageurl_mingpian, and parse errors or a non-zero state clear it.
     */
    Handler handler_mingpian = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        JSONObject jsonObject = new JSONObject(resultStr_mingpian);
                        Log.v("log", "+++返回数据示例，根据需求和后台数据灵活处理++++" + jsonObject);
                        int state = jsonObject.getInt("state");
                        if (state == 0) {//请求成功
                            imageurl_mingpian = jsonObject.getJSONObject("data").getString("commonImage");

                        } else {
                            imageurl_mingpian = "";

                        }

                    } catch (JSONException e) {
                        imageurl_mingpian = "";
                        e.printStackTrace();
                    }
                    break;

            }
            return false;//true则msg不再向后传递了
        }
    });

    /**
     * Same upload for the environment slot. Results go through resultStr_huanjing and
     * handler_huanjing.
     */
    Runnable uploadhuanjingRunnable = new Runnable() {

        @Override
        public void run() {
            if (TextUtils.isEmpty(uploadUrl)) {
                Toast.makeText(ApplyQiYeStoreActivity.this, "还没有设置上传服务器的路径！",
                        Toast.LENGTH_SHORT).show();
            } else {
                // The last reply is dropped, so a failed upload is not read as this one.
                resultStr_huanjing = "";
                try {
                    URL url = new URL(uploadUrl);
                    Map<String, File> fileparams = new HashMap<String, File>();
                    fileparams.put("file", temp_file);

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setDoOutput(true);// 如果要向连接写数据，则设为true
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestProperty("ser-Agent", "Fiddler");
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=--my_boundary--");

                    OutputStream os = conn.getOutputStream();
                    DataOutputStream ds = new DataOutputStream(os);
                    NetUtil.writeFileParams(fileparams, ds);
                    NetUtil.paramsEnd(ds);
                    os.close();

                    int code = conn.getResponseCode();
                    Log.v("xcc", "_________^&*(&^^&*____" + code);
                    if (code == 200) {
                        InputStream is = conn.getInputStream();
                        resultStr_huanjing = NetUtil.readString(is);
                    } else {
                        Toast.makeText(ApplyQiYeStoreActivity.this, "请求URL失败！", Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent on success and failure alike; on failure handler_huanjing parses "" and
                // clears imageurl_huanjing.
                handler_huanjing.sendEmptyMessage(0);
            }
        }

    };
    private String resultStr_huanjing = "";
    /**
     * Same parsing as handler, applied to resultStr_huanjing; the result goes to
     * imageurl_huanjing, which is the third submit check.
     */
    Handler handler_huanjing = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        JSONObject jsonObject = new JSONObject(resultStr_huanjing);
                        Log.v("log", "+++返回数据示例，根据需求和后台数据灵活处理++++" + jsonObject);
                        int state = jsonObject.getInt("state");
                        if (state == 0) {//请求成功
                            imageurl_huanjing = jsonObject.getJSONObject("data").getString("commonImage");

                        } else {
                            imageurl_huanjing = "";

                        }

                    } catch (JSONException e) {
                        imageurl_huanjing = "";
                        e.printStackTrace();
                    }
                    break;

            }
            return false;//true则msg不再向后传递了
        }
    });

    /**
     * The four image views each set a slot and open the picker; the submit button validates the
     * form and calls addstore. TimeJudgmentUtils.isFastDoubleClick debounces every branch, and a
     * rejected tap does nothing.
     */
    @Override
    public void onClick(View v) {
        String miaoshu = "";
        String userName = "";
        String accno_string = "";
        String accnobank_string;
        switch (v.getId()) {
            case R.id.add_yingye:
                if (!TimeJudgmentUtils.isFastDoubleClick()) {
                    popupWindow();
                    // Set after the popup is shown, but before the user can choose a source, so
                    // onPhotoCropped sees this slot.
                    choose_imgetype = 4;
                }
                break;
            case R.id.add_image:
                if (!TimeJudgmentUtils.isFastDoubleClick()) {
                    popupWindow();
                    choose_imgetype = 1;
                }
                break;
            case R.id.add_mingpian:
                if (!TimeJudgmentUtils.isFastDoubleClick()) {
                    popupWindow();
                    choose_imgetype = 2;
                }
                break;
            case R.id.add_huanjing:
                if (!TimeJudgmentUtils.isFastDoubleClick()) {
                    popupWindow();
                    choose_imgetype = 3;
                }
                break;
            case R.id.applystore_button:
                // The inputs are read and trimmed before the debounce check, but they are only
                // used when the tap is accepted.
                accno_string = accno.getEditableText().toString().trim();
                accnobank_string = accnobank.getEditableText().toString().trim();
                userName = username.getEditableText().toString().trim();
                miaoshu = dianpu_miaoshu.getEditableText().toString().trim();
                if (!TimeJudgmentUtils.isFastDoubleClick()) {
                    // Empty optional fields are sent as the placeholder "未填" (not filled) rather
                    // than as empty strings.
                    if (accno_string.equals("")) {
                        accno_string = "未填";
                    }
                    if (accnobank_string.equals("")) {
                        accnobank_string = "未填";
                    }
                    if (userName.equals("")) {
                        userName = "未填";
                    }

                    // The checks run in order: licence, slot 1, environment, description. The
                    // first one that fails shows its toast and returns without a request. For
                    // example, a finished licence upload with slot 1 empty shows shenfenz. A slot
                    // whose upload is still in flight counts as empty, because onPhotoCropped
                    // cleared its URL.
                    if (imageurl_yingye.equals("")) {
                        Toast.makeText(ApplyQiYeStoreActivity.this, getString(R.string.noyinyezhizhao), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (imageurl.equals("")) {
                        Toast.makeText(ApplyQiYeStoreActivity.this, getString(R.string.shenfenz), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (imageurl_huanjing.equals("")) {
                        Toast.makeText(ApplyQiYeStoreActivity.this, getString(R.string.nogongsihj), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (miaoshu.equals("")) {
                        Toast.makeText(ApplyQiYeStoreActivity.this, getString(R.string.dianpumiao), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    addstore(userName, accno_string, accnobank_string, miaoshu);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Builds the application JSON from the four image URLs and the form text and posts it to the
     * API base plus "userinfo/shop/open". applyType is fixed to "company".
     */
    public void addstore(String userName, String accno_string, String accnobank_string, String miaoshu) {
        String url = MainActivity.getUrl(aQuery) + "userinfo/shop/open";
        JSONObject json = new JSONObject();
        try {
            // userId and token come from the locally stored user loaded with key 1L.
            json.put("userId", UserDbService.getInstance(this).loadUser(1L).getUserId());
            json.put("token", UserDbService.getInstance(this).loadUser(1L).getToken());
            json.put("file", imageurl);
            json.put("dsBefore", miaoshu);
            json.put("userName", userName);
            json.put("accNo", accno_string);
            json.put("accnoBank", accnobank_string);
            json.put("cardPhoto", imageurl_mingpian);
            json.put("officePhoto", imageurl_huanjing);
            json.put("applyType", "company");
            json.put("businessLicensePhoto", imageurl_yingye);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Asynchronous; the callback shows the outcome and can close this screen.
        aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Non-200 statuses show checkNetwork. A 200 with state 0 shows success and
                // finishes the activity; any other state shows the server's "message".
                if (status.getCode() == 200) {
                    try {
                        int state = object.getInt("state");
                        if (state == 0) {
                            Toast.makeText(ApplyQiYeStoreActivity.this, getString(R.string.success), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // A reply without "message" throws JSONException, which is caught, so
                            // no toast appears in that case.
                            String message = object.getString("message");
                            Toast.makeText(ApplyQiYeStoreActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ApplyQiYeStoreActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same upload for the licence slot. Results go through resultStr_yingye and handler_yingye.
     */
    Runnable uploadyingyeRunnable = new Runnable() {

        @Override
        public void run() {
            if (TextUtils.isEmpty(uploadUrl)) {
                Toast.makeText(ApplyQiYeStoreActivity.this, "还没有设置上传服务器的路径！",
                        Toast.LENGTH_SHORT).show();
            } else {
                // The last reply is dropped, so a failed upload is not read as this one.
                resultStr_yingye = "";
                try {
                    URL url = new URL(uploadUrl);
                    Map<String, File> fileparams = new HashMap<String, File>();
                    fileparams.put("file", temp_file);

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setDoOutput(true);// 如果要向连接写数据，则设为true
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestProperty("ser-Agent", "Fiddler");
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=--my_boundary--");

                    OutputStream os = conn.getOutputStream();
                    DataOutputStream ds = new DataOutputStream(os);
                    NetUtil.writeFileParams(fileparams, ds);
                    NetUtil.paramsEnd(ds);
                    os.close();

                    int code = conn.getResponseCode();
                    Log.v("xcc", "_________^&*(&^^&*____" + code);
                    if (code == 200) {
                        InputStream is = conn.getInputStream();
                        resultStr_yingye = NetUtil.readString(is);
                    } else {
                        Toast.makeText(ApplyQiYeStoreActivity.this, "请求URL失败！", Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Always sent after an attempt, so handler_yingye either sets imageurl_yingye or
                // clears it.
                handler_yingye.sendEmptyMessage(0);
            }
        }

    };

    /**
     * Same parsing as handler, applied to resultStr_yingye; the result goes to imageurl_yingye,
     * which is the first check in the submit path.
     */
    Handler handler_yingye = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        JSONObject jsonObject = new JSONObject(resultStr_yingye);
                        Log.v("log", "+++返回数据示例，根据需求和后台数据灵活处理++++" + jsonObject);
                        int state = jsonObject.getInt("state");
                        if (state == 0) {//请求成功
                            imageurl_yingye = jsonObject.getJSONObject("data").getString("commonImage");

                        } else {
                            imageurl_yingye = "";

                        }

                    } catch (JSONException e) {
                        imageurl_yingye = "";
                        e.printStackTrace();
                    }
                    break;

            }
            return false;//true则msg不再向后传递了
        }
    });


    /**
     * The action bar's home arrow behaves like the back key; the item is still passed to the
     * superclass afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 左上角菜单
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
