package com.brivano.browse;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brivano.Shop;
import com.brivano.privateshop.MainActivity;
import com.brivano.until.TimeJudgmentUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import shopserver.Accounts;

/** Test helper for browsing: shops, goods and group buys made through the server's endpoints; taps. */
class Listings {

	/** The account's shop application, approved by the operator when approve is true. */
	static JsonObject shop(JsonObject account, boolean approve) throws Exception {
		post(account, "userinfo/shop/open", "{applyType:'personal',userName:'王店主',accNo:'6222000011112222',"
				+ "accnoBank:'工商银行',dsBefore:'专营针织面料',file:'upload/id.jpg',cardPhoto:'upload/card.jpg',officePhoto:'upload/office.jpg'}");
		if (approve) {
			post(null, "admin/approve", "{phone:'" + account.get("phone").getAsString() + "'}");
		}
		return account;
	}

	/** An approved shop of a new account of the phone. */
	static JsonObject shop(String phone) throws Exception {
		Shop.server();
		return shop(Accounts.add(phone, null, "pw123456"), true);
	}

	/** Recommended goods in two specifications (大卷 ¥12.5, 小卷 ¥20), colours 红 (10 in stock) and 蓝 (made to order). */
	static String goods(JsonObject owner, String title, String classification, String kindId) throws Exception {
		String spec = "{price:'%s',scDescription:'%s',composition:'棉100%%',gms:'200',width:'150',unit:'米',feel:'超软',"
				+ "thickness:'小于0.5',productNumber:'A-1',colorContexts:[{colorImage:'upload/red.jpg',colorNumber:'红',stock:'10'},"
				+ "{colorImage:'upload/blue.jpg',colorNumber:'蓝',stock:'-1'}]}";
		return post(owner, "goods/submit", "{title:'" + title + "',content:'" + title + "',images:'" + title + "1.jpg-" + title
				+ "2.jpg',kindId:'" + kindId + "',minPay:'0.3',recommendation:1,recommendationDs:'新花型',remarkContent:'可剪样',"
				+ "classification:'" + classification + "',specificationsContexts:[" + String.format(spec, "12.5", "大卷") + ","
				+ String.format(spec, "20", "小卷") + "]}").getAsJsonObject("data").get("goodsId").getAsString();
	}

	/** A group buy at ¥20 (was ¥30) of at least 100 米, on until 2099. */
	static String group(JsonObject owner, String title) throws Exception {
		return post(owner, "group/submit", "{title:'" + title + "',content:'" + title + "',images:'" + title + "1.jpg',scDescription:'',"
				+ "originalPrice:'30',currentPrice:'20',composition:'棉100%',gms:'200',width:'150',unit:'米',feel:'超软',"
				+ "thickness:'小于0.5',productNumber:'T-1',minProduct:'100',startTime:'2024-01-01 10:00:00',endTime:'2099-01-01 10:00:00',"
				+ "minPay:'0.2',colorImage:'upload/red.jpg',colorNumber:'红',kindId:'2',remarkContent:'null'}")
				.getAsJsonObject("data").get("groupPurchaseId").getAsString();
	}

	/** The server's reply to the body (lenient JSON), posted as the account (if any). */
	static JsonObject post(JsonObject account, String path, String json) throws Exception {
		JsonObject body = new JsonParser().parse(json).getAsJsonObject();
		if (account != null) {
			body.add("userId", account.get("userId"));
			body.add("token", account.get("token"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(MainActivity.getUrl(new AQuery(RuntimeEnvironment.getApplication()))
				+ path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		return new JsonParser().parse(new java.io.InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
	}

	/** Lets the app clock pass the double-tap guard, then taps. */
	static void tap(View v) {
		pause();
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Moves the app clock past the double-tap guard; the guard's last tap time is static, so one
	 * from an earlier test (whose clock ran ahead of this one's) is cleared first.
	 */
	static void pause() {
		ReflectionHelpers.setStaticField(TimeJudgmentUtils.class, "lastClickTime", -500L);
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
	}

	/** Lets the app clock pass the double-tap guard, then taps the list's or grid's row. */
	static void item(AbsListView list, int position) {
		pause();
		list.performItemClick(row(list, position), position, position);
		ShadowLooper.idleMainLooper();
	}

	/** The texts of the list's or grid's row ("" while it has none). */
	static String texts(AbsListView list, int position) {
		View row = row(list, position);
		return row == null ? "" : Shop.texts(row);
	}

	static void type(View v, String text) {
		((TextView) v).setText(text);
	}

	/** The list or grid laid out, with its row at the position. */
	static View row(AbsListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
