package com.brivano.browse;

import android.view.View;
import android.widget.AbsListView;

import com.brivano.Shop;
import com.google.gson.JsonObject;

import shopserver.Accounts;

/** Test helper for browsing: shops, goods and group buys made through the server's endpoints. */
class Listings {

	/** The account's shop application, approved by the operator when approve is true. */
	static JsonObject shop(JsonObject account, boolean approve) throws Exception {
		Shop.post(account, "userinfo/shop/open", "{applyType:'personal',userName:'王店主',accNo:'6222000011112222',"
				+ "accnoBank:'工商银行',dsBefore:'专营针织面料',file:'upload/id.jpg',cardPhoto:'upload/card.jpg',officePhoto:'upload/office.jpg'}");
		if (approve) {
			Shop.post(null, "admin/approve", "{phone:'" + account.get("phone").getAsString() + "'}");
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
		return Shop.post(owner, "goods/submit", "{title:'" + title + "',content:'" + title + "',images:'" + title + "1.jpg-" + title
				+ "2.jpg',kindId:'" + kindId + "',minPay:'0.3',recommendation:1,recommendationDs:'新花型',remarkContent:'可剪样',"
				+ "classification:'" + classification + "',specificationsContexts:[" + String.format(spec, "12.5", "大卷") + ","
				+ String.format(spec, "20", "小卷") + "]}").getAsJsonObject("data").get("goodsId").getAsString();
	}

	/** A group buy at ¥20 (was ¥30) of at least 100 米, on until 2099. */
	static String group(JsonObject owner, String title) throws Exception {
		return Shop.post(owner, "group/submit", "{title:'" + title + "',content:'" + title + "',images:'" + title + "1.jpg',scDescription:'',"
				+ "originalPrice:'30',currentPrice:'20',composition:'棉100%',gms:'200',width:'150',unit:'米',feel:'超软',"
				+ "thickness:'小于0.5',productNumber:'T-1',minProduct:'100',startTime:'2024-01-01 10:00:00',endTime:'2099-01-01 10:00:00',"
				+ "minPay:'0.2',colorImage:'upload/red.jpg',colorNumber:'红',kindId:'2',remarkContent:'null'}")
				.getAsJsonObject("data").get("groupPurchaseId").getAsString();
	}

	/** The texts of the list's or grid's row ("" while it has none). */
	static String texts(AbsListView list, int position) {
		View row = Shop.row(list, position);
		return row == null ? "" : Shop.texts(row);
	}
}
