/*
 * Shows the details of one quick-entry order. onCreate takes the order id from the "shoppingcarId"
 * extra and calls loadData, which posts the stored user's id and token with that id to
 * tracking/show. On a reply with state 0, the callback copies the fields of data.detailMap.qrorder
 * into the text views. When the image string is not empty, initImage turns it into a photo grid;
 * other states show the server's message.
 */
package com.brivano.activity.manager;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.BaseActivity;
import com.brivano.adapter.KuaiDeatilImgAdpter;
import com.brivano.dbservice.UserDbService;
import com.brivano.photoselector.model.PhotoModel;
import com.brivano.photoselector.util.CommonUtils;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.GrapeGridview;
import com.brivano.until.NetUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速录单详情页面
 */
public class DinDanKDetailActivity extends BaseActivity {
	private AQuery aQuery;
	private String dindan_id;
	private GrapeGridview topicImg_gv;

	private KuaiDeatilImgAdpter adapter;
	/**
	 * Photos for the grid. initImage appends to it and nothing clears it, so each call adds to the
	 * models already there.
	 */
	private ArrayList<PhotoModel> list = new ArrayList<PhotoModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dindan_kdetail);
		aQuery = new AQuery(this);
		setTitle(getString(R.string.ddxq));
		// Order id sent to the server as shoppingCartId; it comes from the same extra key that
		// DocuManagerActivity fills.
		dindan_id = getIntent().getStringExtra("shoppingcarId");
		loadData();

	}

	public void loadData() {
		String url = MainActivity.getUrl(aQuery) + "tracking/show";
		JSONObject json = new JSONObject();
		try {
			// Both values come from the locally stored user with key 1L. A JSONException while
			// building the body is only logged, and the post still goes out.
			json.put("userId", UserDbService.getInstance(this).loadUser(1L).getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1L).getToken());
			json.put("shoppingCartId", dindan_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				Log.v("hk", object + "");
				super.callback(url, object, status);
				// Only HTTP 200 is parsed; any other code, including a failed connection, shows
				// the check-network toast.
				if (status.getCode() == 200) {
					try {
						// A missing or mistyped field throws JSONException, which is only logged.
						// Views set before that field keep their new text, and the rest stay
						// unchanged.
						int state = object.getInt("state");
						if (state == 0) {
							JSONObject jsonobject = object.getJSONObject("data").getJSONObject("detailMap").getJSONObject("qrorder");
							aQuery.id(R.id.kuai_bianhao).text(jsonobject.getString("contractId"));
							aQuery.id(R.id.kuai_chanpinmc).text(jsonobject.getString("name"));
							aQuery.id(R.id.kuai_chanfengg).text(jsonobject.getString("specification"));
							aQuery.id(R.id.kuai_menfu).text(jsonobject.getString("gms"));
							aQuery.id(R.id.kuai_shouganhb).text(jsonobject.getString("feel"));
							aQuery.id(R.id.kuai_wuxingzb).text(jsonobject.getString("property"));
							String dahuo = jsonobject.getString("number");
							// '#' separates parts of the quantity, and each is shown as a space,
							// e.g. "100#200" becomes "100 200".
							if (dahuo.contains("#")) {
								dahuo = dahuo.replaceAll("#", " ");
							}
							aQuery.id(R.id.kuai_dahuosl).text(dahuo);
							aQuery.id(R.id.kuai_gongyiyq).text(jsonobject.getString("technological"));
							aQuery.id(R.id.kuai_dengyuanbz).text(jsonobject.getString("ppackage"));
							aQuery.id(R.id.kuai_beizhuxq).text(jsonobject.getString("remark"));
							// The grid is built only when NetUtil.isEmpty reports the image string
							// as non-empty, so an order without images leaves the grid unset.
							if (!NetUtil.isEmpty(jsonobject.getString("image"))) {
								initImage(jsonobject.getString("image"));
							}

						} else {
							String message = object.getString("message");
							Toast.makeText(DinDanKDetailActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(DinDanKDetailActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Splits the image string on '-' into one path per photo, so "a.jpg-b.jpg" gives two models,
	 * each marked checked. It then binds a new KuaiDeatilImgAdpter, sized by the screen width, to
	 * the grid.
	 */
	public void initImage(String images) {
		String[] paths;
		if (!images.contains("-")) {
			paths = new String[] { images };
		} else {
			paths = images.split("-");
		}
		for (int i = 0; i < paths.length; i++) {
			PhotoModel photo = new PhotoModel();
			photo.setChecked(true);
			photo.setOriginalPath(paths[i]);
			list.add(photo);
		}
		adapter = new KuaiDeatilImgAdpter(this, list, CommonUtils.getWidthPixels(this));
		topicImg_gv = (GrapeGridview) findViewById(R.id.topicImg_gv);
		topicImg_gv.setAdapter(adapter);
	}

}
