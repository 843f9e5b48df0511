/*
 * Shop server stand-in: shops (part of the ShopServer replacement, see ShopServer). An account
 * applies for a shop (userinfo/shop/open) and waits in accountType "review" until the operator
 * approves it on admin/approve {phone} (e.g. curl -d '{"phone":"PHONE"}' URL/admin/approve); then
 * it is a "provider" with a shopsId. Buyers find shops by their owner's phone; each opening of a
 * shop's goods page by someone other than its owner counts as a visit.
 */
package shopserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class Shops {
	/** Each shop: shopsId, the owner's userId, the application's fields and its visits (millis). */
	static final List<JsonObject> shops = new ArrayList<JsonObject>();
	private static final String[] APPLICATION = { "file", "dsBefore", "userName", "accNo", "accnoBank", "cardPhoto",
			"officePhoto", "applyType", "businessLicensePhoto" };

	static void register(ShopServer server) {
		server.on("userinfo/shop/open", req -> {
			JsonObject user = Accounts.user(req);
			if (!"user".equals(Accounts.text(user, "accountType"))) {
				throw new ShopServer.Refused("review".equals(Accounts.text(user, "accountType")) ? "店铺申请正在审核中" : "您已经有店铺了");
			}
			JsonObject shop = new JsonObject();
			shop.addProperty("shopsId", "s" + (shops.size() + 1));
			shop.add("userId", user.get("userId"));
			shop.add("visits", new JsonArray());
			apply(shop, req);
			shops.add(shop);
			user.addProperty("accountType", "review");
			return ShopServer.ok(null);
		});
		server.on("admin/approve", req -> {
			for (JsonObject user : Accounts.users) {
				if (String.valueOf(Accounts.text(req, "phone")).equals(Accounts.text(user, "phone"))
						&& "review".equals(Accounts.text(user, "accountType"))) {
					JsonObject shop = ofUser(Accounts.text(user, "userId"));
					user.addProperty("accountType", "provider");
					user.add("shopsId", shop.get("shopsId"));
					ShopServer.log("approved shop " + shop.get("shopsId") + " of " + user.get("phone"));
					return Goods.data("shopsId", shop.get("shopsId"));
				}
			}
			throw new ShopServer.Refused("没有待审核的店铺申请");
		});
		server.on("userinfo/shop/update", req -> {
			apply(owned(Accounts.user(req).get("userId").getAsString(), req), req);
			return ShopServer.ok(null);
		});
		server.on("userinfo/watch/open", req -> {
			JsonObject shop = ofUser(Accounts.text(req, "userId")), user = new JsonObject(), shops = new JsonObject();
			user.add("idCard", field(shop, "file"));
			for (String key : new String[] { "applyType", "businessLicensePhoto", "officePhoto", "cardPhoto", "userName" }) {
				user.add(key, field(shop, key));
			}
			for (String key : new String[] { "accnoBank", "accNo", "dsBefore" }) {
				shops.add(key, field(shop, key));
			}
			JsonObject data = new JsonObject();
			data.add("user", user);
			data.add("shops", shops);
			return ShopServer.ok(data);
		});
		server.on("userinfo/find/shops", req -> {
			Accounts.user(req);
			for (JsonObject shop : shops) {
				JsonObject owner = account(Accounts.text(shop, "userId"));
				if ("provider".equals(Accounts.text(owner, "accountType"))
						&& String.valueOf(Accounts.text(req, "shopPhone")).equals(Accounts.text(owner, "phone"))) {
					JsonObject found = new JsonObject();
					found.add("shopsId", shop.get("shopsId"));
					return Goods.data("shops", found);
				}
			}
			throw new ShopServer.Refused("该手机号还没有开通店铺");
		});
		server.on("userinfo/access/day", req -> visits(req, 1));
		server.on("userinfo/access/week", req -> visits(req, 7));
	}

	/** Counts a visit to the shop's goods page, unless the visitor owns the shop. */
	static void visit(String shopsId, JsonObject visitor) {
		for (JsonObject shop : shops) {
			if (shop.get("shopsId").getAsString().equals(shopsId) && !shop.get("userId").equals(visitor.get("userId"))) {
				shop.getAsJsonArray("visits").add(System.currentTimeMillis());
			}
		}
	}

	/** The phone of the shop's owner (null for no shop). */
	static String phone(String shopsId) {
		for (JsonObject shop : shops) {
			if (shop.get("shopsId").getAsString().equals(shopsId)) {
				return Accounts.text(account(Accounts.text(shop, "userId")), "phone");
			}
		}
		return null;
	}

	/**
	 * The visits on the day of the request's date (days 1), or in the Monday-to-Sunday week before
	 * the week of its date (days 7): StoreVisitsActivity asks for last week with this Monday and for
	 * this week with a day of next week.
	 */
	private static JsonObject visits(JsonObject req, int days) {
		JsonObject shop = owned(Accounts.text(req, "userId"), req);
		Calendar from = Calendar.getInstance();
		try {
			from.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(String.valueOf(Accounts.text(req, "date"))));
		} catch (ParseException e) {
			throw new ShopServer.Refused("日期格式不对");
		}
		if (days == 7) {
			from.add(Calendar.DATE, -((from.get(Calendar.DAY_OF_WEEK) + 5) % 7) - 7);
		}
		long start = from.getTimeInMillis();
		from.add(Calendar.DATE, days);
		int count = 0;
		for (JsonElement time : shop.getAsJsonArray("visits")) {
			if (time.getAsLong() >= start && time.getAsLong() < from.getTimeInMillis()) {
				count++;
			}
		}
		return Goods.data("count", new JsonPrimitive(count));
	}

	private static void apply(JsonObject shop, JsonObject req) {
		for (String key : APPLICATION) {
			if (req.has(key)) {
				shop.add(key, req.get(key));
			}
		}
	}

	private static JsonElement field(JsonObject shop, String key) {
		return shop.has(key) ? shop.get(key) : JsonNull.INSTANCE;
	}

	/** The user's shop (applied for or approved); else a refusal. */
	private static JsonObject ofUser(String userId) {
		for (JsonObject shop : shops) {
			if (shop.get("userId").getAsString().equals(userId)) {
				return shop;
			}
		}
		throw new ShopServer.Refused("您还没有申请店铺");
	}

	/** The shop that the request names, if the user owns it; else a refusal. */
	private static JsonObject owned(String userId, JsonObject req) {
		JsonObject shop = ofUser(userId);
		if (!shop.get("shopsId").getAsString().equals(Accounts.text(req, "shopsId"))) {
			throw new ShopServer.Refused("这不是您的店铺");
		}
		return shop;
	}

	private static JsonObject account(String userId) {
		for (JsonObject user : Accounts.users) {
			if (user.get("userId").getAsString().equals(userId)) {
				return user;
			}
		}
		return new JsonObject();
	}
}
