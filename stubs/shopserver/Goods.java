/* Shop server stand-in: goods, group buys, kinds and the home slider (part of the ShopServer replacement, see ShopServer). */
package shopserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

class Goods {
	/** The kinds of goods: the app has no screen that creates kinds, so they are this configuration. */
	private static final String[] KINDS = { "针织面料", "梭织面料", "蕾丝面料", "牛仔面料", "辅料" };
	/** Each listing as the app reads it (goodsId, shopsId, kind, specificationsList ...), in order of listing. */
	static final List<JsonObject> goods = new ArrayList<JsonObject>();
	/** Each group buy as the app reads it (groupPurchaseId, shopsId, kind, nowProduct ...), in order of listing. */
	static final List<JsonObject> groups = new ArrayList<JsonObject>();
	private static int ids;

	private static final Predicate<JsonObject> ALL = o -> true;
	private static final Predicate<JsonObject> RECOMMENDED = o -> o.get("recommendation").getAsBoolean();

	static void register(ShopServer server) {
		Shops.register(server);
		server.on("kind/list", req -> {
			Accounts.user(req);
			return data("kindes", kinds());
		});
		server.on("slider/list", req -> {
			JsonArray ads = new JsonArray();
			for (JsonElement g : list(groups, new JsonObject(), "alive", ALL)) {
				ads.add(advert(g.getAsJsonObject(), "groupPurchaseId", "YS", ads.size()));
			}
			for (JsonElement g : list(goods, new JsonObject(), "alive", RECOMMENDED)) {
				ads.add(advert(g.getAsJsonObject(), "goodsId", "SP", ads.size()));
			}
			return data("advertisements", ads);
		});
		server.on("goods/submit", Goods::submitGoods);
		server.on("goods/delete", req -> revoke(goods, "goodsId", req));
		server.on("group/submit", req -> {
			String shop = shopOf(Accounts.user(req));
			JsonObject group = fillGroup(new JsonObject(), req);
			group.addProperty("groupPurchaseId", "t" + (++ids));
			group.addProperty("shopsId", shop);
			group.addProperty("nowProduct", 0);
			groups.add(group);
			return data("groupPurchaseId", group.get("groupPurchaseId"));
		});
		server.on("group/update", req -> {
			JsonObject group = own(groups, "groupPurchaseId", req), merged = group.deepCopy();
			for (Map.Entry<String, JsonElement> e : req.entrySet()) {
				merged.add(e.getKey(), e.getValue());
			}
			fillGroup(group, merged);
			return ShopServer.ok(null);
		});
		server.on("group/delete", req -> revoke(groups, "groupPurchaseId", req));
		server.on("goods/list/recommendation", req -> data("goods", list(goods, req, "alive", RECOMMENDED)));
		server.on("group/list1", req -> data("groupPurchaseLsit", list(groups, req, "alive", ALL)));
		server.on("goods/list/user", req -> {
			Accounts.user(req);
			return data("goods", list(goods, req, state(req), ALL));
		});
		server.on("group/list", req -> {
			Accounts.user(req);
			return data("groupPurchaseLsit", list(groups, req, state(req), ALL));
		});
		server.on("goods/classification/list", req -> {
			Shops.visit(Accounts.text(req, "shopsId"), Accounts.user(req));
			JsonArray names = new JsonArray();
			for (JsonElement g : list(goods, req, "alive", ALL)) {
				if (!names.contains(g.getAsJsonObject().get("classification"))) {
					names.add(g.getAsJsonObject().get("classification"));
				}
			}
			return data("classificationList", names);
		});
		server.on("goods/list/byClassification", req -> {
			Accounts.user(req);
			String name = String.valueOf(Accounts.text(req, "classification"));
			return data("goodsList", list(goods, req, "alive", o -> name.equals(Accounts.text(o, "classification"))));
		});
		server.on("goods/search", req -> {
			Accounts.user(req);
			String word = Accounts.text(req, "searchKeyWord"), kind = Accounts.text(req, "kindId");
			boolean isGoods = "1".equals(Accounts.text(req, "searchGoods"));
			Predicate<JsonObject> match = o -> (word == null
					|| (Accounts.text(o, "title") + Accounts.text(o, "content")).contains(word))
					&& (kind == null || kind.equals(Accounts.text(o, "kindId")))
					&& (!"true".equals(Accounts.text(req, "recommendation")) || RECOMMENDED.test(o));
			return isGoods ? data("goodsList", list(goods, req, "alive", match))
					: data("groupPurchaseList", list(groups, req, "alive", match));
		});
	}

	/** A new listing, or (with goodsId) the owner's listing edited and on sale again. */
	private static JsonObject submitGoods(JsonObject req) {
		JsonObject old = req.has("goodsId") ? own(goods, "goodsId", req) : new JsonObject();
		JsonObject g = new JsonObject();
		g.addProperty("goodsId", req.has("goodsId") ? Accounts.text(old, "goodsId") : "g" + (++ids));
		g.addProperty("shopsId", shopOf(Accounts.user(req)));
		fields(req, g, "title", "content", "images", "kindId", "remarkContent", "remarkImage", "classification");
		g.add("kind", kind(req));
		g.addProperty("minPay", req.get("minPay").getAsDouble());
		boolean recommended = "1".equals(Accounts.text(req, "recommendation"))
				|| "true".equals(Accounts.text(req, "recommendation"));
		g.addProperty("recommendation", recommended);
		g.add("recommendationDs", recommended && req.has("recommendationDs") ? req.get("recommendationDs") : JsonNull.INSTANCE);
		JsonArray specs = new JsonArray();
		for (JsonElement s : req.getAsJsonArray("specificationsContexts")) {
			JsonObject spec = new JsonObject(), from = s.getAsJsonObject();
			spec.addProperty("specificationsId", "p" + (++ids));
			spec.addProperty("price", from.get("price").getAsDouble());
			fields(from, spec, "scDescription", "composition", "gms", "productNumber", "unit", "width", "feel", "thickness");
			JsonArray colors = new JsonArray();
			for (JsonElement c : from.getAsJsonArray("colorContexts")) {
				JsonObject color = new JsonObject();
				color.addProperty("colorId", "c" + (++ids));
				fields(c.getAsJsonObject(), color, "colorImage", "colorNumber");
				color.addProperty("stock", c.getAsJsonObject().get("stock").getAsInt());
				color.addProperty("sale", sale(old, Accounts.text(color, "colorNumber")));
				colors.add(color);
			}
			spec.add("colorList", colors);
			specs.add(spec);
		}
		if (specs.size() == 0) {
			throw new ShopServer.Refused("请填写商品规格");
		}
		g.add("specificationsList", specs);
		g.addProperty("state", "alive");
		if (req.has("goodsId")) {
			goods.set(goods.indexOf(old), g);
		} else {
			goods.add(g);
		}
		return data("goodsId", g.get("goodsId"));
	}

	/** The sales of the colour in the listing before its edit (0 for a new colour). */
	private static int sale(JsonObject old, String colorNumber) {
		for (JsonElement s : old.has("specificationsList") ? old.getAsJsonArray("specificationsList") : new JsonArray()) {
			for (JsonElement c : s.getAsJsonObject().getAsJsonArray("colorList")) {
				if (String.valueOf(colorNumber).equals(Accounts.text(c.getAsJsonObject(), "colorNumber"))) {
					return c.getAsJsonObject().get("sale").getAsInt();
				}
			}
		}
		return 0;
	}

	/** Sets the group buy's fields from the request; it is on sale. */
	private static JsonObject fillGroup(JsonObject group, JsonObject req) {
		fields(req, group, "title", "content", "images", "scDescription", "composition", "gms", "width", "unit", "feel",
				"thickness", "productNumber", "minProduct", "startTime", "endTime", "colorImage", "colorNumber", "kindId",
				"remarkContent", "remarkImage");
		group.add("kind", kind(req));
		for (String key : new String[] { "originalPrice", "currentPrice", "minPay" }) {
			group.addProperty(key, req.get(key).getAsDouble());
		}
		group.addProperty("state", "alive");
		return group;
	}

	/** Takes the owner's listing off sale ("revoke"): it stays in the owner's lists under that state. */
	private static JsonObject revoke(List<JsonObject> all, String key, JsonObject req) {
		own(all, key, req).addProperty("state", "revoke");
		return ShopServer.ok(null);
	}

	/** The listing that the request names, of the requesting owner's shop; else a refusal. */
	private static JsonObject own(List<JsonObject> all, String key, JsonObject req) {
		String shop = shopOf(Accounts.user(req));
		for (JsonObject o : all) {
			if (o.get(key).getAsString().equals(Accounts.text(req, key)) && shop.equals(Accounts.text(o, "shopsId"))) {
				return o;
			}
		}
		throw new ShopServer.Refused("您的店铺没有这件商品");
	}

	/** The shop of an approved owner; else a refusal. */
	static String shopOf(JsonObject user) {
		if (!"provider".equals(Accounts.text(user, "accountType"))) {
			throw new ShopServer.Refused("您还没有店铺");
		}
		return Accounts.text(user, "shopsId");
	}

	/** The state asked for; a buyer's list that names none shows what is on sale. */
	private static String state(JsonObject req) {
		return req.has("state") ? Accounts.text(req, "state") : "alive";
	}

	/**
	 * The listings of the shop that the request names (of every shop if it names none), in the
	 * state, that match; newest first, the request's page of them (page, size) if it asks for one.
	 */
	private static JsonArray list(List<JsonObject> all, JsonObject req, String state, Predicate<JsonObject> match) {
		String shop = Accounts.text(req, "shopsId");
		long size = req.has("size") ? req.get("size").getAsLong() : Long.MAX_VALUE;
		long skip = req.has("page") && req.has("size") ? (req.get("page").getAsLong() - 1) * size : 0;
		JsonArray out = new JsonArray();
		int n = 0;
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject o = all.get(i);
			if ((shop == null || shop.isEmpty() || shop.equals(Accounts.text(o, "shopsId")))
					&& state.equals(Accounts.text(o, "state")) && match.test(o) && n++ >= skip && out.size() < size) {
				JsonObject view = o.deepCopy();
				view.addProperty("phone", Shops.phone(Accounts.text(o, "shopsId")));
				if (o.has("nowProduct")) {
					view.add("sold", o.get("nowProduct"));
				}
				out.add(view);
			}
		}
		return out;
	}

	private static JsonObject advert(JsonObject listing, String id, String type, int position) {
		JsonObject ad = new JsonObject();
		ad.addProperty("name", String.valueOf(Accounts.text(listing, "images")).split("-")[0]);
		ad.addProperty("id", Accounts.text(listing, id));
		ad.addProperty("type", type);
		ad.addProperty("position", position);
		return ad;
	}

	private static JsonArray kinds() {
		JsonArray kinds = new JsonArray();
		for (int i = 0; i < KINDS.length; i++) {
			JsonObject kind = new JsonObject();
			kind.addProperty("kindId", String.valueOf(i + 1));
			kind.addProperty("kind", KINDS[i]);
			kinds.add(kind);
		}
		return kinds;
	}

	/** The kind that the request's kindId names; else a refusal. */
	private static JsonObject kind(JsonObject req) {
		for (JsonElement kind : kinds()) {
			if (kind.getAsJsonObject().get("kindId").getAsString().equals(Accounts.text(req, "kindId"))) {
				return kind.getAsJsonObject();
			}
		}
		throw new ShopServer.Refused("请选择商品分类");
	}

	/** Copies the keys; one the request lacks becomes JSON null (the app shows it as "null"). */
	private static void fields(JsonObject from, JsonObject to, String... keys) {
		for (String key : keys) {
			to.add(key, from.has(key) ? from.get(key) : JsonNull.INSTANCE);
		}
	}

	static JsonObject data(String key, JsonElement value) {
		JsonObject data = new JsonObject();
		data.add(key, value);
		return ShopServer.ok(data);
	}
}
