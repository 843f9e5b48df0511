/*
 * Shows one order's details: the id from the launching intent is posted with the user's
 * credentials to tracking/show, and the reply's data.detailMap.shoppingCart object fills the text
 * views. When its images string is non-empty, initImage splits it on "-" into photo models that a
 * grid view displays.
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

public class DinDanDetailActivity extends BaseActivity{
	private String dindan_id;
	private AQuery aQuery;
	private ArrayList<PhotoModel> list = new ArrayList<PhotoModel>();
	private KuaiDeatilImgAdpter adapter;
	private GrapeGridview topicImg_gv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dindan_detail);
		aQuery = new AQuery(this);
		setTitle(getString(R.string.ddxq));
		// The extra key is shoppingcarId, while the request key below is shoppingCartId.
		dindan_id = getIntent().getStringExtra("shoppingcarId");
		loadData();
	}
	
	public void loadData(){
		String url = MainActivity.getUrl(aQuery) + "tracking/show";
		JSONObject json=new JSONObject();
		try {
			json.put("userId", UserDbService.getInstance(this).loadUser(1L).getUserId());
			json.put("token",  UserDbService.getInstance(this).loadUser(1L).getToken());
			json.put("shoppingCartId",dindan_id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				Log.v("dindan", object+"");
				super.callback(url, object, status);
				// A non-200 status shows the network toast; state other than 0 means the order was
				// not found.
				if (status.getCode() == 200) {
					try {
						int state = object.getInt("state");
						if (state == 0) {
							JSONObject data = object.getJSONObject("data");
							JSONObject detailMap = data.getJSONObject("detailMap");
							JSONObject shoppingCart = detailMap.getJSONObject("shoppingCart");
							aQuery.id(R.id.kuai_miaoshu).text(shoppingCart.getString("content"));
							aQuery.id(R.id.kuai_sezhi).text(shoppingCart.getString("colorNumber"));
							// Two fields share one view, joined by a space, e.g. "soft" and "thin"
							// give "soft thin"; the same applies to width and gms.
							aQuery.id(R.id.kuai_feel).text(shoppingCart.getString("feel")+" "+shoppingCart.getString("thickness"));
							aQuery.id(R.id.kuai_menfu).text(shoppingCart.getString("width")+" "+shoppingCart.getString("gms"));
							aQuery.id(R.id.kuai_danwei).text(shoppingCart.getString("unit"));
							// number is read as an int, so a non-numeric value throws
							// JSONException and skips the rest of this block.
							aQuery.id(R.id.kuai_number).text(shoppingCart.getInt("number")+"");
							if (!(NetUtil.isEmpty(shoppingCart.getString("images")))) {
								initImage(shoppingCart.getString("images"));
							}
							
						} else {
							Toast.makeText(DinDanDetailActivity.this, getString(R.string.OrderNotExist), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(DinDanDetailActivity.this,
							getString(R.string.checkNetwork),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	// 图片路径以"-"分隔
	public void initImage(String path){
		String[] strings;
		// "a.jpg-b.jpg" becomes ["a.jpg","b.jpg"] and a path without "-" becomes a one-element
		// array; a "-" inside a file name would split it too.
		if (!path.contains("-")) {
			strings = new String[1];
			strings[0] = path;
		} else {
			strings = path.split("-");
		}
		for (int i = 0; i < strings.length; i++) {
			PhotoModel photo = new PhotoModel();
			// Models are pre-checked and appended to list, which is never cleared, so a second
			// call would add the same images again.
			photo.setChecked(true);
			photo.setOriginalPath(strings[i]);
			list.add(photo);
		}
		// Screen width is passed so the adapter can size cells.
		adapter = new KuaiDeatilImgAdpter(this, list, CommonUtils.getWidthPixels(this));
		topicImg_gv = (GrapeGridview) findViewById(R.id.topicImg_gv);
		topicImg_gv.setAdapter(adapter);
	}
}
