/*
 * Collects an order form, either a new one or an edit of a KuaisuInfo passed in the "mykuaisu"
 * intent extra, and sends it as JSON to "qr/submit". Photos picked in onActivityResult are
 * compressed on the main thread into cache files listed in tempLists. The submit button first
 * uploads those files on a worker thread through post(), which stores the returned image names in
 * the static shopImage field. Handler message 1 then runs sumbit(), which validates the fields and
 * posts the form, so the form is sent only after an upload that returned state 0. Spinner choices,
 * the photo list and the `number` counter of added quantity rows are state shared between these
 * steps.
 */
package com.brivano.activity.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.BaseActivity;
import com.brivano.adapter.KuaiImgAdapter;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.KuaiDanEvent;
import com.brivano.entity.KuaisuInfo;
import com.brivano.photoselector.model.PhotoModel;
import com.brivano.photoselector.util.CommonUtils;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.GrapeGridview;
import com.brivano.until.NetUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for exactly two views, add_dahuo and sumbit, through the single onClick switch
 * below; any other view id falls through the switch and does nothing.
 */
public class AddKuaiSuDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used both to set text on views by id in edit mode and to send the JSON form with its
     * callback.
     */
    private AQuery aQuery;
    private KuaiImgAdapter adapter;

    private EditText kuai_bianhao;
    private EditText kuai_chanpinmc;
    private EditText kuai_chanfengg;
    private EditText kuai_menfu;
    private EditText kuai_gongyiyq;
    private EditText kuai_beizhuxq;
    private EditText kuai_maijiaphone;
    private EditText kuai_gendanphone;
    private EditText kuai_address;
    private EditText kuai_dahuosl;
    private TextView sumbit;

    /**
     * Backing list of the image grid. The placeholder `model` is kept as its last element, so a
     * size of 1 means no real photo has been chosen, which is what sumbit() checks before posting.
     */
    private ArrayList<PhotoModel> list = new ArrayList<PhotoModel>();
    /**
     * Compressed copies of local picks, written under temp_path; this activity owns these files
     * and deletes them through free().
     */
    private ArrayList<PhotoModel> tempLists = new ArrayList<PhotoModel>();
    /**
     * Cache directory path with a trailing slash, resolved once when the activity object is built;
     * compressed files are named by appending a millisecond timestamp and ".jpg".
     */
    private String temp_path = com.brivano.application.MyApplication.getSugarContext().getCacheDir() + "/";
    private ImageView add_dahuo;
    private LinearLayout dahuo_linearlayout;

    /**
     * Placeholder grid entry, set up in onCreate as unchecked with the path "addImg"; it is
     * re-added at the end of `list` whenever that list is rebuilt.
     */
    PhotoModel model = new PhotoModel();
    private KuaisuInfo entity;
    /**
     * Joined quantity text, segments separated by "#"; rebuilt from the input rows at the start of
     * each sumbit().
     */
    private String dahuo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addkuai);
        aQuery = new AQuery(this);
        setTitle(getString(R.string.EditkuaisuLudan));
        model.setChecked(false);
        model.setOriginalPath("addImg");
        // entity is assigned only when the extra is present, and every later use of entity sits
        // behind the same extra check, so in create mode it stays null without being read.
        if (getIntent().getSerializableExtra("mykuaisu") != null) {
            entity = (KuaisuInfo) getIntent().getSerializableExtra("mykuaisu");
        }
        // initSpinner needs entity for restoring selections, and initDahuo must look up
        // kuai_dahuosl and add_dahuo before any submit can read them; initView only looks up the
        // remaining fields and fills them in edit mode.
        initImage();
        initSpinner();
        initDahuo();
        initView();
    }

    public void initImage() {
        if (getIntent().getSerializableExtra("mykuaisu") != null) {
            String[] images;
            // Saved images come as one string joined with "-", e.g. "goods/a-goods/b" gives two
            // entries. Each becomes a checked PhotoModel, and the placeholder is appended after
            // them so it stays last.
            if (!entity.getImage().contains("-")) {
                images = new String[1];
                images[0] = entity.getImage();
            } else {
                images = entity.getImage().split("-");
            }
            for (int i = 0; i < images.length; i++) {
                PhotoModel photo = new PhotoModel();
                photo.setChecked(true);
                photo.setOriginalPath(images[i]);
                list.add(photo);
            }
            list.add(model);
            adapter = new KuaiImgAdapter(this, list, CommonUtils.getWidthPixels(this), "8");
            topicImg_gv = (GrapeGridview) findViewById(R.id.topicImg_gv);
            topicImg_gv.setAdapter(adapter);
        } else {
            list.add(model);
            adapter = new KuaiImgAdapter(this, list, CommonUtils.getWidthPixels(this), "8");
            topicImg_gv = (GrapeGridview) findViewById(R.id.topicImg_gv);
            topicImg_gv.setAdapter(adapter);
        }


    }

    /**
     * Grid view holding the image list; assigned in initImage() on both the edit and the create
     * path.
     */
    private GrapeGridview topicImg_gv;

    /**
     * Looks up the quantity views and, when editing, rebuilds one EditText row per extra saved
     * segment so sumbit() can later read them back by id.
     */
    private void initDahuo() {
        if (getIntent().getSerializableExtra("mykuaisu") != null) {
            dahuo_linearlayout = (LinearLayout) findViewById(R.id.dahuo_linearlayout);
            kuai_dahuosl = (EditText) findViewById(R.id.kuai_dahuosl);
            add_dahuo = (ImageView) findViewById(R.id.add_dahuo);
            add_dahuo.setOnClickListener(this);
            // For a saved number "A#B#C", "A" goes into the main field and rows with ids 2 and 3
            // are created for "B" and "C", leaving number at 3. A value with no "#" fills the main
            // field only and no row is created.
            if (entity.getNumber().contains("#")) {
                String[] num = entity.getNumber().split("#");
                for (int i = 1; i < num.length; i++) {
                    EditText editText = new EditText(this);
                    // The id comes from the shared counter so that sumbit() finds this row with
                    // findViewById in its loop from 2 to number.
                    editText.setId(++number);
                    editText.setHint("如：黑色，1000kg");
                    editText.setTextSize(14);
                    editText.setBackgroundResource(0);
                    editText.setText(num[i]);
                    editText.setTextColor(Color.rgb(51, 51, 51));
                    dahuo_linearlayout.addView(editText);
                }
                kuai_dahuosl.setText(num[0]);
            } else {
                kuai_dahuosl.setText(entity.getNumber());
            }
            // This value is replaced in sumbit(), which rebuilds dahuo from the visible rows
            // before sending.
            dahuo = entity.getNumber();
        } else {
            dahuo_linearlayout = (LinearLayout) findViewById(R.id.dahuo_linearlayout);
            kuai_dahuosl = (EditText) findViewById(R.id.kuai_dahuosl);
            add_dahuo = (ImageView) findViewById(R.id.add_dahuo);
            add_dahuo.setOnClickListener(this);
        }
    }

    public void initView() {
        sumbit = (TextView) findViewById(R.id.sumbit);
        sumbit.setOnClickListener(this);

        kuai_bianhao = (EditText) findViewById(R.id.kuai_bianhao);
        kuai_chanpinmc = (EditText) findViewById(R.id.kuai_chanpinmc);
        kuai_chanfengg = (EditText) findViewById(R.id.kuai_chanfengg);
        kuai_menfu = (EditText) findViewById(R.id.kuai_menfu);
        kuai_gongyiyq = (EditText) findViewById(R.id.kuai_gongyiyq);
        kuai_beizhuxq = (EditText) findViewById(R.id.kuai_beizhuxq);
        kuai_maijiaphone = (EditText) findViewById(R.id.kuai_maijiaphone);
        kuai_gendanphone = (EditText) findViewById(R.id.kuai_gendanphone);
        kuai_address = (EditText) findViewById(R.id.kuai_address);
        // In edit mode each field is filled from entity through aQuery by view id, which targets
        // the same views looked up just above.
        if (getIntent().getSerializableExtra("mykuaisu") != null) {
            aQuery.id(R.id.kuai_bianhao).text(entity.getContractId());
            aQuery.id(R.id.kuai_chanpinmc).text(entity.getName());
            aQuery.id(R.id.kuai_chanfengg).text(entity.getSpecification());
            aQuery.id(R.id.kuai_menfu).text(entity.getGms());
            aQuery.id(R.id.kuai_gongyiyq).text(entity.getTechnological());
            aQuery.id(R.id.kuai_beizhuxq).text(entity.getRemark());
            aQuery.id(R.id.kuai_maijiaphone).text(entity.getBuyPhone());
            aQuery.id(R.id.kuai_gendanphone).text(entity.getTrackPhone());
            aQuery.id(R.id.kuai_address).text(entity.getAddress());
        }
    }

    /**
     * In this code it is reached only from handler message 1, that is, on the main thread after
     * post() has stored the uploaded image names in shopImage. Checks run in a fixed order and the
     * first empty field shows its toast and stops; the remark field is not checked.
     */
    public void sumbit() {
        // The main quantity field gives the first segment, for a new order and when editing.
        dahuo = kuai_dahuosl.getEditableText().toString().trim();
        // Every extra row, restored from a saved record in initDahuo() or added with the add
        // button, carries one of the ids 2 to number. For example, the main field "A" and rows
        // "B" and "C" give "A#B#C". Rows left blank are skipped, so no empty "#" segments appear.
        for (int i = 2; i < number + 1; i++) {
            EditText wEditText = (EditText) findViewById(i);
            String str = wEditText.getEditableText().toString().trim();
            if (!NetUtil.isEmpty(str)) {
                dahuo = dahuo + "#" + str;
            }
        }
        String contractId = kuai_bianhao.getEditableText().toString().trim();
        String name = kuai_chanpinmc.getEditableText().toString().trim();
        String specification = kuai_chanfengg.getEditableText().toString().trim();
        String gms = kuai_menfu.getEditableText().toString().trim();
        String technological = kuai_gongyiyq.getEditableText().toString().trim();
        String remark = kuai_beizhuxq.getEditableText().toString().trim();
        String buyPhone = kuai_maijiaphone.getEditableText().toString().trim();
        String trackPhone = kuai_gendanphone.getEditableText().toString().trim();
        String address = kuai_address.getEditableText().toString().trim();
        // Read here and not earlier because post() sets shopImage on the worker thread just before
        // message 1 is sent.
        String image = shopImage;

        if (NetUtil.isEmpty(contractId)) {
            Toast.makeText(this, "请填写合同编号", Toast.LENGTH_SHORT).show();
        } else if (NetUtil.isEmpty(name)) {
            Toast.makeText(this, "请填写产品名称", Toast.LENGTH_SHORT).show();
        } else if (NetUtil.isEmpty(specification)) {
            Toast.makeText(this, "请填写成分规格", Toast.LENGTH_SHORT).show();
        } else if (NetUtil.isEmpty(gms)) {
            Toast.makeText(this, "请填写克重门幅", Toast.LENGTH_SHORT).show();
        } else if (NetUtil.isEmpty(technological)) {
            Toast.makeText(this, "请填写工艺要求", Toast.LENGTH_SHORT).show();
        } else if (NetUtil.isEmpty(buyPhone)) {
            Toast.makeText(this, "请填写买家手机", Toast.LENGTH_SHORT).show();
        } else if (NetUtil.isEmpty(trackPhone)) {
            Toast.makeText(this, "请填写跟单手机", Toast.LENGTH_SHORT).show();
        } else if (NetUtil.isEmpty(address)) {
            Toast.makeText(this, "请填写收货地址", Toast.LENGTH_SHORT).show();
        } else if (list.size() == 1) {
            Toast.makeText(this, "请上传图片", Toast.LENGTH_SHORT).show();
        } else if (NetUtil.isEmpty(dahuo)) {
            Toast.makeText(this, "请填写大货数量", Toast.LENGTH_SHORT).show();
        } else {
            // Server base comes from MainActivity.getUrl(aQuery); the upload uses a different
            // base, MainActivity.getImg(aQuery).
            String url = MainActivity.getUrl(aQuery) + "qr/submit";
            JSONObject json = new JSONObject();
            try {
                // The id key is added only when editing, so a new order is sent without an id.
                if (getIntent().getSerializableExtra("mykuaisu") != null) {
                    json.put("id", entity.getKuai_id());
                }

                // The login record is loaded with key 1, once for the user id and again for the
                // token.
                json.put("userId", UserDbService.getInstance(this).loadUser(1).getUserId());
                json.put("token", UserDbService.getInstance(this).loadUser(1).getToken());
                json.put("contractId", contractId);
                json.put("name", name);
                json.put("specification", specification);
                json.put("gms", gms);
                // Two spinner values are joined with one space here, and ppackage the same way
                // below. initSpinner splits these on " " to restore both spinners, so a value that
                // itself contained a space would not restore.
                json.put("feel", feels + " " + thicknesss);
                json.put("number", dahuo);
                Log.v("dahuo", dahuo + "");
                json.put("technological", technological);
                // Five spinner values joined with the full-width comma "，"; initSpinner splits the
                // saved property on that same character and reads segments 0 to 4 in this order.
                json.put("property", guige1_Id + "，" + guige2_Id + "，" + guige3_Id + "，" + guige4_Id + "，" + guige5_Id);
                json.put("ppackage", dengyuan_1 + " " + dengyuan_2);
                json.put("remark", remark);
                json.put("buyPhone", buyPhone);
                json.put("trackPhone", trackPhone);
                json.put("address", address);
                // Entries whose path contains "goods/" are taken as images already on the server
                // and kept. For example "goods/a" and "goods/b" give "goods/a-goods/b-" with a
                // trailing dash, while freshly picked local files are not in this string.
                if (getIntent().getSerializableExtra("mykuaisu") != null) {
                    String imagepath = "";
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getOriginalPath().contains("goods/")) {
                            imagepath = imagepath + list.get(i).getOriginalPath() + "-";
                        }
                    }

                    // When image and imagepath are both empty, the empty image is sent as it is,
                    // since substring(0, -1) would throw.
                    if (image.equals("") && !imagepath.equals("")) {
                        json.put("image", imagepath.substring(0, imagepath.length() - 1));
                    } else if (imagepath.equals("")) {
                        json.put("image", image);
                    } else {
                        // Old and new names meet through the trailing dash, e.g. "goods/a-" plus
                        // shopImage "x-y" gives "goods/a-x-y", the same "-" format initImage
                        // splits.
                        json.put("image", imagepath + image);
                    }
                } else {
                    json.put("image", image);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The JSON object is posted and the reply parsed as JSONObject. A status code other
            // than 200 shows the network hint, and a JSON error in the reply is only logged.
            aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {

                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    Log.v("xc", object + "");
                    if (status.getCode() == 200) {
                        try {
                            int state = object.getInt("state");
                            if (state == 0) {
                                // After state 0, an edit posts KuaiDanEvent on the default
                                // EventBus and closes this screen. A new order reads
                                // data.qrorder.id and opens DinDanKDetailActivity with it as
                                // "shoppingcarId", leaving this screen open underneath. The
                                // success toast is shown in both cases.
                                if (getIntent().getSerializableExtra("mykuaisu") != null) {
                                    EventBus.getDefault().post(new KuaiDanEvent());
                                    finish();
                                } else {
                                    String id = object.getJSONObject("data").getJSONObject("qrorder").getString("id");
                                    Intent intent = new Intent(AddKuaiSuDetailActivity.this, DinDanKDetailActivity.class);
                                    intent.putExtra("shoppingcarId", id);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
                                }
                                Toast.makeText(AddKuaiSuDetailActivity.this, "添加快速订单成功", Toast.LENGTH_SHORT).show();
                            } else {
                                // Any state other than 0 shows the server's "message" text as it
                                // is.
                                String message = object.getString("message");
                                Toast.makeText(AddKuaiSuDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(AddKuaiSuDetailActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
                    }
                }

            });
        }
    }

    /**
     * Current spinner choices, starting from these defaults. Each listener overwrites its field
     * with the chosen array entry, and sumbit() joins them into feel, property and ppackage.
     */
    String feels = "超软";

    String thicknesss = "小于0.5";

    String guige1_Id = "色2.0";
    String guige2_Id = "干2.0";
    String guige3_Id = "湿2.0";
    String guige4_Id = "扭2.0";
    String guige5_Id = "缩2%";

    String dengyuan_1 = "D65";
    String dengyuan_2 = "挂码";

    /**
     * Static, so it is shared by every instance of this screen. post() writes it from the worker
     * thread and sumbit() reads it after message 1.
     */
    static String shopImage = "";

    /**
     * Each spinner gets a SpinnerAdapter over a string array, and its listener copies the entry at
     * the chosen position back into the matching field by reading that same array again. In edit
     * mode the saved strings are then matched exactly against the arrays to restore each
     * selection.
     */
    public void initSpinner() {
        shougan = (Spinner) findViewById(R.id.shougan);
        SpinnerAdapter adapter = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.shougan));
        shougan.setAdapter(adapter);
        shougan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                String[] shouganArray = getResources().getStringArray(R.array.shougan);
                Log.v("success", "选择的手感＝＝＝＝＝＝" + shouganArray[position]);
                feels = shouganArray[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        houbo = (Spinner) findViewById(R.id.houbo);
        SpinnerAdapter adapter1 = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.houbo));
        houbo.setAdapter(adapter1);
        houbo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                String[] houbo = getResources().getStringArray(R.array.houbo);
                Log.v("success", "选择的厚重＝＝＝＝＝＝" + houbo[pos]);
                thicknesss = houbo[pos];
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        wuxing1 = (Spinner) findViewById(R.id.wuxing1);
        SpinnerAdapter adapter2 = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.guige1));
        wuxing1.setAdapter(adapter2);
        wuxing1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {

                String[] guige = getResources().getStringArray(R.array.guige1);
                guige1_Id = guige[pos];
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        wuxing2 = (Spinner) findViewById(R.id.wuxing2);
        SpinnerAdapter adapter3 = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.guige2));
        wuxing2.setAdapter(adapter3);
        wuxing2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {

                String[] guige = getResources().getStringArray(R.array.guige2);
                guige2_Id = guige[pos];

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        wuxing3 = (Spinner) findViewById(R.id.wuxing3);
        SpinnerAdapter adapter4 = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.guige3));
        wuxing3.setAdapter(adapter4);
        wuxing3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                String[] guige = getResources().getStringArray(R.array.guige3);
                guige3_Id = guige[pos];

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        wuxing4 = (Spinner) findViewById(R.id.wuxing4);
        SpinnerAdapter adapter5 = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.guige4));
        wuxing4.setAdapter(adapter5);
        wuxing4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {

                String[] guige = getResources().getStringArray(R.array.guige4);
                guige4_Id = guige[pos];

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        wuxing5 = (Spinner) findViewById(R.id.wuxing5);
        SpinnerAdapter adapter6 = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.bili));
        wuxing5.setAdapter(adapter6);
        wuxing5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                String[] bili = getResources().getStringArray(R.array.bili);
                guige5_Id = bili[pos];

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        lamp = (Spinner) findViewById(R.id.lamp);
        SpinnerAdapter adapter7 = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.lamp));
        lamp.setAdapter(adapter7);
        lamp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                String[] lmp1 = getResources().getStringArray(R.array.lamp);
                dengyuan_1 = lmp1[pos];

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        lamptype = (Spinner) findViewById(R.id.lamptype);
        SpinnerAdapter adapter8 = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.lamptype));
        lamptype.setAdapter(adapter8);
        lamptype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                String[] lmp2 = getResources().getStringArray(R.array.lamptype);
                dengyuan_2 = lmp2[pos];

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        if (getIntent().getSerializableExtra("mykuaisu") != null) {
            // The saved feel is expected as two space-separated parts, e.g. "A B": "A" is looked
            // up in the shougan array and "B" in the houbo array. A part with no exact match
            // leaves the default field value and the spinner unchanged.
            String[] feelss = entity.getFeel().split(" ");
            String[] shouganItems = getResources().getStringArray(R.array.shougan);
            for (int i = 0; i < shouganItems.length; i++) {
                if (feelss[0].equals(shouganItems[i])) {
                    feels = feelss[0];
                    // The field is set directly as well as the spinner position, so the restored
                    // value is in place whether or not the listener fires afterwards.
                    shougan.setSelection(i, true);
                    break;
                }
            }
            String[] houboItems = getResources().getStringArray(R.array.houbo);
            for (int i = 0; i < houboItems.length; i++) {
                if (feelss[1].equals(houboItems[i])) {
                    thicknesss = feelss[1];
                    houbo.setSelection(i, true);
                    break;
                }
            }
            // Segments 0 to 4 are matched in order against guige1, guige2, guige3, guige4 and
            // bili, the same order sumbit() joins them in.
            String[] wux = entity.getProperty().split("，");

            String[] gui1 = getResources().getStringArray(R.array.guige1);
            for (int i = 0; i < gui1.length; i++) {
                if (wux[0].equals(gui1[i])) {
                    guige1_Id = wux[0];
                    wuxing1.setSelection(i, true);
                    break;
                }
            }
            String[] gui2 = getResources().getStringArray(R.array.guige2);
            for (int i = 0; i < gui2.length; i++) {
                if (wux[1].equals(gui2[i])) {
                    guige2_Id = wux[1];
                    wuxing2.setSelection(i, true);
                    break;
                }
            }
            String[] gui3 = getResources().getStringArray(R.array.guige3);
            for (int i = 0; i < gui3.length; i++) {
                if (wux[2].equals(gui3[i])) {
                    guige3_Id = wux[2];
                    wuxing3.setSelection(i, true);
                    break;
                }
            }
            String[] gui4 = getResources().getStringArray(R.array.guige4);
            for (int i = 0; i < gui4.length; i++) {
                if (wux[3].equals(gui4[i])) {
                    guige4_Id = wux[3];
                    wuxing4.setSelection(i, true);
                    break;
                }
            }
            String[] gui5 = getResources().getStringArray(R.array.bili);
            for (int i = 0; i < gui5.length; i++) {
                if (wux[4].equals(gui5[i])) {
                    guige5_Id = wux[4];
                    wuxing5.setSelection(i, true);
                    break;
                }
            }
            // Same two-part scheme as feel: segment 0 restores the lamp spinner and segment 1 the
            // lamptype spinner.
            String[] deng = entity.getPpackage().split(" ");
            String[] lmp1 = getResources().getStringArray(R.array.lamp);
            for (int i = 0; i < lmp1.length; i++) {
                if (deng[0].equals(lmp1[i])) {
                    dengyuan_1 = deng[0];
                    lamp.setSelection(i, true);
                    break;
                }
            }
            String[] lmp2 = getResources().getStringArray(R.array.lamptype);
            for (int i = 0; i < lmp2.length; i++) {
                if (deng[1].equals(lmp2[i])) {
                    dengyuan_2 = deng[1];
                    lamptype.setSelection(i, true);
                    break;
                }
            }
        }
    }

    private Spinner shougan;
    private Spinner houbo;

    private Spinner wuxing1;
    private Spinner wuxing2;
    private Spinner wuxing3;
    private Spinner wuxing4;
    private Spinner wuxing5;

    private Spinner lamp;
    private Spinner lamptype;

    /**
     * Id of the last added quantity row. It starts at 1, so the first row gets id 2, and it only
     * grows, both from restored rows in initDahuo() and from taps on add_dahuo.
     */
    public int number = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_dahuo:
                // Each tap appends one empty row whose id continues the counter; sumbit() reads
                // it, and skips it if it is left blank.
                EditText editText = new EditText(this);
                editText.setHint("如：黑色，1000kg");
                editText.setTextSize(14);
                editText.setBackgroundResource(0);
                editText.setId(++number);
                editText.setTextColor(Color.rgb(51, 51, 51));
                dahuo_linearlayout.addView(editText);
                break;
            case R.id.sumbit:
                // Every compressed temp file is queued under its own path as the key, and that
                // path is also sent as the multipart filename. The upload runs on a worker thread
                // because it uses blocking HttpURLConnection I/O. The form itself is sent later,
                // on the handler, once the upload succeeds. Files queued by an earlier submit,
                // maybe deleted since by a new pick, are dropped first.
                upfiles.clear();
                for (int i = 0; i < tempLists.size(); i++) {
                    File file = new File(tempLists.get(i).getOriginalPath());
                    Log.v("file", file + "");
                    upfiles.put(tempLists.get(i).getOriginalPath(), file);
                }
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        uploadFile();
                    }
                }).start();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            list.clear();
            list.add(model);
            list.addAll(0, (ArrayList<PhotoModel>) data.getExtras().getSerializable("photos"));
            myHandler.sendEmptyMessage(0);
        }

    }

    /**
     * Created when the activity is built, so it runs on the main thread. That lets the upload
     * thread hand results back through messages 1 (submit the form) and 2 (network hint).
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // free() first deletes the temp files from any earlier selection and empties
                // tempLists. That is why tempIndex can index tempLists from 0 in step with the new
                // files added below. Only paths containing "/storage/" are local picks that need
                // compressing. Each one is written to temp_path under a name made from the current
                // time in milliseconds.
                case 0:
                    free();
                    // The grid is refreshed with the rebuilt list before compression starts, so
                    // the chosen photos appear even while their temp copies are still being
                    // written.
                    adapter.setList(list);
                    int tempIndex = 0;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getOriginalPath().contains("/storage/")) {
                            PhotoModel entity = new PhotoModel();
                            entity.setOriginalPath(temp_path + System.currentTimeMillis() + ".jpg");
                            tempLists.add(entity);
                            // Decoding and compressing here runs synchronously on the main thread,
                            // one picked file after another, with the result written to the temp
                            // path just added.
                            comp(ImageLoader.getInstance().loadImageSync("file://" + list.get(i).getOriginalPath()), tempLists.get(tempIndex++).getOriginalPath());
                        }
                    }
                    break;
                case 1:
                    sumbit();
                    break;
                case 2:
                    Toast.makeText(AddKuaiSuDetailActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Encodes at quality 100, re-encoding at 80 only if the result is over 1024 KB. It then reads
     * the size alone and picks a sample step: a 3000x2000 image gives 3000/720 = 4, and a
     * 1080x2400 one gives 2400/1280 = 1. Square images take neither branch and keep 1.
     */
    private void comp(Bitmap image, String tempPath) {
        if (image == null) // 图片读不出时不压缩
            return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (baos.toByteArray().length / 1024 > 1024) { // 判断如果图片大于1M,进行压缩
            baos.reset();// 重置baos即让下一次的写入覆盖之前的内容
            image.compress(Bitmap.CompressFormat.JPEG, 80, baos);// 以80%质量压缩，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set this decode returns no bitmap and only fills outWidth and
        // outHeight; the stream is used up, which is why a new one is made from the same bytes
        // before the real decode.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 1280f;// 目标最大高度
        float ww = 720f;// 目标最大宽度
        int be = 1;// be=1表示不缩放
        if (w > h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        // BitmapFactory treats inSampleSize as a power of two, so a computed 3 samples like 2, and
        // 1 keeps full size.
        newOpts.inSampleSize = be;// 设置缩放比例
        isBm = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        saveBitmapFile(bitmap, tempPath);
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to tempPath, creating the file if needed and
     * overwriting any existing content; I/O failures are only logged.
     */
    public void saveBitmapFile(Bitmap bitmap, String tempPath) {
        File file = new File(tempPath);// 将要保存图片的路径
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes each temp file still present and empties tempLists; called before a new selection is
     * compressed and again in onDestroy().
     */
    private void free() {
        for (int i = 0; i < tempLists.size(); i++) {
            File file = new File(tempLists.get(i).getOriginalPath());
            if (file.exists()) {
                file.delete();
            }
        }
        tempLists.clear();
    }

    /**
     * Runs on the worker thread started by the submit click, and sends the result back only
     * through myHandler, since views can't be touched here.
     */
    public void uploadFile() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            String url = MainActivity.getImg(aQuery) + "goods/upload";
            // The params map stays empty, so the request carries only the file parts from upfiles.
            int code = post(url, params, upfiles);
            // Message 1 is sent only for state 0. Any other state, or an IOException, sends
            // message 2, which shows the network hint.
            if (code == 0) {
                myHandler.sendEmptyMessage(1);
            } else {
                myHandler.sendEmptyMessage(2);
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            myHandler.sendEmptyMessage(2);
            e1.printStackTrace();
        }
    }

    /**
     * Maps each temp file path to its File; post() sends the key as the filename of that part.
     */
    Map<String, File> upfiles = new HashMap<String, File>();

    /**
     * Builds a multipart/form-data body by hand. Each file part is "--" plus the boundary, a
     * Content-Disposition line with name "file" and the map key as filename, a Content-Type line,
     * a blank line, the raw bytes and a CRLF. The body ends with "--boundary--". Blocking I/O, so
     * it must not run on the main thread.
     */
    public static int post(String actionUrl, Map<String, String> params,
                           Map<String, File> files) throws IOException {
        // A random UUID as the boundary keeps it from appearing by chance inside the image bytes.
        String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
        String PREFIX = "--";
        String LINEND = "\r\n";
        String MULTIPART_FROM_DATA = "multipart/form-data";
        String CHARSET = "UTF-8";

        java.net.URL url = new URL(actionUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Only the read timeout is set: reading the reply gives up after 5 seconds without data.
        conn.setReadTimeout(5 * 1000); // 读取超时时间
        conn.setDoInput(true);// 允许输入
        conn.setDoOutput(true);// 允许输出
        conn.setUseCaches(false); // 不允许使用缓存
        conn.setRequestMethod("POST");
        conn.setRequestProperty("connection", "keep-alive");
        conn.setRequestProperty("Charsert", "UTF-8");
        conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
                + ";boundary=" + BOUNDARY);

        DataOutputStream outStream = new DataOutputStream(
                conn.getOutputStream());
        // 发送文件数据
        if (files != null)
            for (Map.Entry<String, File> file : files.entrySet()) {
                StringBuilder sb1 = new StringBuilder();
                sb1.append(PREFIX);
                sb1.append(BOUNDARY);
                sb1.append(LINEND);
                sb1.append("Content-Disposition: form-data; name=\"file\";"
                        + "filename=\"" + file.getKey() + "\"" + LINEND);
                sb1.append("Content-Type: multipart/form-data; charset="
                        + CHARSET + LINEND);
                sb1.append(LINEND);
                outStream.write(sb1.toString().getBytes());
                InputStream is = new FileInputStream(file.getValue());
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }

                is.close();
                outStream.write(LINEND.getBytes());
            }

        // 请求结束标志
        byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
        outStream.write(end_data);
        outStream.flush();
        // 从返回的JSON中读取state
        int code = 0;
        // Blocks until the server replies. HttpURLConnection throws an IOException here for an
        // error status, which uploadFile() turns into message 2.
        InputStream in = conn.getInputStream();
        InputStreamReader isReader = new InputStreamReader(in);
        BufferedReader bufReader = new BufferedReader(isReader);
        String line = null;
        String data = "";

        while ((line = bufReader.readLine()) != null) {
            data += line;
        }
        // On state 0, data.goodsImages is joined with "-" and the leading "-" is dropped. For
        // example, ["x","y"] gives "-x-y", which becomes "x-y". If the array is empty, shopImage
        // becomes "", so that an earlier upload, kept in this static field shared by every
        // instance of this screen, is not sent again.
        try {
            JSONObject jsonObject = new JSONObject(data);
            code = jsonObject.getInt("state");
            if (code == 0) {
                Log.v("jsonObject", jsonObject + "");
                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("goodsImages");
                String image = "";
                for (int i = 0; i < jsonArray.length(); i++) {
                    image = image + "-"
                            + jsonArray.get(i).toString();
                }
                shopImage = image.length() > 0 ? image.substring(1) : "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        outStream.close();
        conn.disconnect();
        return code;
    }

    /**
     * Removes this screen's compressed temp files; the static shopImage is not cleared here.
     */
    @Override
    protected void onDestroy() {
        free();
        super.onDestroy();
    }

    /**
     * Decodes the whole array; BitmapFactory returns null when the bytes are not a decodable
     * image.
     */
    public static Bitmap getBitmap(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Keeps its own reference to the items array so both views below can set text by position.
     * Both inflate the platform simple_spinner_item layout and apply the same colour, centring and
     * size.
     */
    public class SpinnerAdapter extends ArrayAdapter<String> {
        Context context;
        String[] items = new String[]{};


        public SpinnerAdapter(final Context context, final int textViewResourceId, final String[] objects) {
            super(context, textViewResourceId, objects);
            items = objects;
            this.context = context;
        }

        /**
         * 点击下拉之后的布局
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, and only its text and styling are reset for the new
            // position.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
            }
            TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
            tv.setText(items[position]);
            tv.setTextColor(Color.rgb(51, 51, 51));
            // Only the dropdown rows get 15 px padding on each side; the closed spinner view below
            // keeps the layout's own padding.
            tv.setPadding(15, 15, 15, 15);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(14);
            return convertView;
        }

        /**
         * 未点击下拉之前的布局
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
            }
            TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
            tv.setText(items[position]);
            tv.setTextColor(Color.rgb(51, 51, 51));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(14);

            return convertView;
        }
    }
}
