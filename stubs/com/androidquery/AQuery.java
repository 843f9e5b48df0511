/*
 * Stand-in: replaces AQuery 0.25.9's own small AQuery class (its four constructors over
 * AbstractAQuery) and adds post(String, JSONObject, Class, AjaxCallback), which the app calls and
 * the served library lacks. It hands on to the library's ajax() with the JSON as the POST entity.
 */
package com.androidquery;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.util.Constants;

public class AQuery extends AbstractAQuery<AQuery> {

	public AQuery(Activity act) {
		super(act);
	}

	public AQuery(View root) {
		super(root);
	}

	public AQuery(Context context) {
		super(context);
	}

	public AQuery(Activity act, View root) {
		super(act, root);
	}

	public <K> AQuery post(String url, JSONObject json, Class<K> type, AjaxCallback<K> callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.POST_ENTITY, new StringEntity(json.toString(), ContentType.APPLICATION_JSON));
		callback.url(url).type(type).method(Constants.METHOD_POST).params(params);
		return ajax(callback);
	}
}
