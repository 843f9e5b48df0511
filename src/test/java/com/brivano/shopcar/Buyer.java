package com.brivano.shopcar;

import android.view.View;
import android.widget.ListView;

import com.brivano.Shop;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import shopserver.Accounts;

/**
 * Test setup for issue 9 through the shop server's own endpoints: a shop selling silk at 12.50
 * (first payment 30%), a signed-in buyer with cart lines of 2 and 1 metres (second payment 20%) and
 * two addresses, the second added the default. Also rows.
 */
class Buyer {
	/** The owner of the last shop made, and its goods. */
	static JsonObject owner;
	static String goods;

	/** The reply's message ("成功" or the refusal). */
	static String say(JsonObject who, String path, String body) throws Exception {
		return Shop.post(who, path, body).get("message").getAsString();
	}

	static JsonObject data(JsonObject who, String path, String body) throws Exception {
		return Shop.post(who, path, body).getAsJsonObject("data");
	}

	/** The buyer of the phone, signed in, with the cart and addresses above. */
	static JsonObject cart(String phone) throws Exception {
		Shop.server();
		String seller = "15" + phone.substring(2);
		owner = Accounts.add(seller, null, "123456");
		Shop.post(owner, "userinfo/shop/open", "{}");
		Shop.post(null, "admin/approve", "{phone:'" + seller + "'}");
		goods = data(owner, "goods/submit", "{title:'真丝',content:'真丝面料',images:'a.jpg',kindId:'1',minPay:'0.3',"
				+ "classification:'丝绸',specificationsContexts:[{price:'12.5',scDescription:'',composition:'桑蚕丝',"
				+ "colorContexts:[{colorImage:'c.jpg',colorNumber:'A1',stock:'100'}]}]}").get("goodsId").getAsString();
		JsonObject buyer = Shop.signIn(phone, "123456");
		for (int n = 2; n > 0; n--) {
			Shop.post(buyer, "cart/submit", "{goodsId:'" + goods + "',scDescription:'',price:'12.5',colorNumber:'A1',num:" + n
					+ ",secondPayProportion:'0.2'}");
		}
		Shop.post(buyer, "address/submit", "{recipients:'李四',address:'杭州西湖路2号',zipCode:'310000',recipientPhone:'13900000002',defultAddress:false}");
		Shop.post(buyer, "address/submit", "{recipients:'张三',address:'上海南京路1号',zipCode:'200000',recipientPhone:'13900000001',defultAddress:true}");
		return buyer;
	}

	/** The buyer's cart ordered to the default address: the order's id (37.50; 11.25, 7.50, 18.75 due). */
	static String order(JsonObject buyer) throws Exception {
		JsonArray lines = new JsonArray();
		for (JsonElement line : data(buyer, "cart/list", "{}").getAsJsonArray("shoppingCarts")) {
			lines.add(line.getAsJsonObject().get("shoppingCartId"));
		}
		String address = data(buyer, "address/list", "{}").getAsJsonArray("addresses").get(0).getAsJsonObject().get("addressId").toString();
		return data(buyer, "order/submit", "{shoppingCartIdList:" + lines + ",addressId:" + address + "}").getAsJsonArray("orderIds").get(0).getAsString();
	}

	/** The row of the list at the position, laid out, once the list has that many rows. */
	static View row(ListView list, int position) {
		Shop.until(() -> list.getCount() > position);
		return Shop.row(list, position);
	}
}
