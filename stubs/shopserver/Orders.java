/*
 * Shop server stand-in: the cart and the orders (part of the ShopServer replacement, see ShopServer).
 * An order goes unpay → first → second → finish, one step per pay path (order/pay/firstpay,
 * secondpay, done). T/T and L/C record a transaction that the shop confirms (order/ttlc/done);
 * Alipay and UnionPay answer the signContent their SDK takes, and nothing is paid until they do.
 */
package shopserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import shopserver.ShopServer.Refused;

class Orders {
	/** Cart lines as cart/list gives them plus the HIDDEN keys; a line that became an order has its orderId. */
	static final List<JsonObject> lines = new ArrayList<JsonObject>();
	/** Orders as order/show gives them. */
	static final List<JsonObject> orders = new ArrayList<JsonObject>();
	private static final String[] HIDDEN = { "userId", "goodsId", "groupPurchaseId", "shopsId", "minPay", "orderId" };
	/** Each pay path: the state it takes the order from and to, the transaction type, label and date key. */
	private static final String[][] PAY = { { "order/pay/firstpay", "unpay", "first", "first", "一付", "firstPayDate" },
			{ "order/pay/secondpay", "first", "second", "second", "二付", "secondPayDate" },
			{ "order/pay/done", "second", "finish", "last", "三付", "doneDate" } };
	private static int next = 1;

	static void register(ShopServer server) {
		server.on("cart/submit", Orders::addLine);
		server.on("cart/list", req -> {
			JsonObject user = Accounts.user(req);
			JsonArray carts = new JsonArray();
			for (JsonObject l : lines) {
				if (is(l, "userId", user) && !l.has("orderId")) {
					carts.add(shown(l));
				}
			}
			return data("shoppingCarts", carts);
		});
		server.on("cart/update", req -> {
			JsonObject line = inCart(req, text(req, "shoppingCartId"));
			line.addProperty("number", count(text(req, "num")));
			return ShopServer.ok(null);
		});
		server.on("cart/delete", req -> {
			lines.remove(inCart(req, text(req, "shoppingCartId")));
			return ShopServer.ok(null);
		});
		server.on("order/submit", Orders::submit);
		server.on("order/list/show", req -> {
			JsonObject user = Accounts.user(req);
			JsonArray list = new JsonArray();
			for (JsonElement id : req.getAsJsonArray("orderIdList")) {
				JsonObject o = order(id.getAsString());
				if (is(o, "userId", user)) {
					list.add(o);
				}
			}
			return data("orderList", list);
		});
		server.on("order/list/user", req -> list(req, "userId", text(Accounts.user(req), "userId")));
		server.on("order/list/shops", req -> list(req, "shopsId", shop(req)));
		server.on("order/show", req -> data("order", party(req)));
		for (String[] step : PAY) {
			server.on(step[0], req -> pay(req, step));
		}
		server.on("order/ttlc/done", req -> {
			JsonObject[] ot = transaction(text(req, "transactionId"));
			if (!text(ot[0], "shopsId").equals(shop(req)) || !"unfinish".equals(text(ot[1], "state"))) {
				throw new Refused("没有待确认的款项");
			}
			ot[1].addProperty("state", "finish");
			return ShopServer.ok(null);
		});
		server.on("order/ttlc/refund/done", req -> {
			JsonObject[] ot = transaction(text(req, "transactionId"));
			if (!is(ot[0], "userId", Accounts.user(req)) || !"refund".equals(text(ot[1], "state"))) {
				throw new Refused("没有待退的款项");
			}
			ot[1].addProperty("state", "refunded");
			return ShopServer.ok(null);
		});
		server.on("order/refund/group", req -> {
			String shop = shop(req);
			boolean any = false;
			for (JsonObject l : lines) {
				if (l.has("orderId") && text(req, "groupPurchaseId").equals(text(l, "groupPurchaseId"))
						&& shop.equals(text(l, "shopsId")) && !"refund".equals(text(order(text(l, "orderId")), "state"))) {
					JsonObject o = order(text(l, "orderId"));
					o.addProperty("state", "refund");
					for (JsonElement t : o.getAsJsonArray("transactions")) {
						t.getAsJsonObject().addProperty("state", "refund");
					}
					any = true;
				}
			}
			if (!any) {
				throw new Refused("该商品没有订单");
			}
			return ShopServer.ok(null);
		});
		server.on("order/freight/submit", req -> {
			int freight = req.get("freight").getAsInt();
			if (freight < 0) {
				throw new Refused("运费不正确");
			}
			sold(req, shop(req)).addProperty("freight", freight);
			return ShopServer.ok(null);
		});
		server.on("order/deliver/submit", req -> {
			sold(req, text(Accounts.user(req), "shopsId")).addProperty("deliverTime", text(req, "deliverTime"));
			return ShopServer.ok(null);
		});
		server.on("order/delivered", req -> {
			sold(req, shop(req)).addProperty("delivered", true);
			return ShopServer.ok(null);
		});
		server.on("order/received", req -> {
			JsonObject o = bought(req);
			if (!o.get("delivered").getAsBoolean()) {
				throw new Refused("商家尚未发货");
			}
			o.addProperty("received", true);
			return ShopServer.ok(null);
		});
		server.on("order/appeal", req -> {
			JsonObject o = party(req);
			String text = text(req, "description");
			if (text == null || text.trim().isEmpty()) {
				throw new Refused("请输入投诉内容");
			}
			o.addProperty("appeal", text);
			return ShopServer.ok(null);
		});
	}

	/** cart/submit: a line of goods (goodsId) or of a group buy (groupPurchaseId), priced from the goods. */
	private static JsonObject addLine(JsonObject req) {
		JsonObject user = Accounts.user(req);
		JsonObject line = line(req);
		double proportion = Double.parseDouble(text(req, "secondPayProportion"));
		if (proportion < 0 || proportion > 1 - line.get("minPay").getAsDouble() + 1e-9) {
			throw new Refused("二付比例超出范围");
		}
		line.addProperty("shoppingCartId", String.valueOf(100000000000000L + next++));
		line.addProperty("userId", text(user, "userId"));
		line.addProperty("addDate", now());
		line.addProperty("number", count(text(req, "num")));
		line.addProperty("secondPayProportion", Math.round(proportion * 100));
		lines.add(line);
		return ShopServer.ok(null);
	}

	/** A new cart line of the request's goods or group buy: its text, images, shop and price as the shop set them. */
	private static JsonObject line(JsonObject req) {
		boolean group = req.has("groupPurchaseId");
		String key = group ? "groupPurchaseId" : "goodsId";
		JsonObject item = null, line = new JsonObject();
		for (JsonObject o : group ? Goods.groups : Goods.goods) {
			if (text(o, key).equals(text(req, key)) && "alive".equals(text(o, "state"))) {
				item = o;
			}
		}
		if (item == null) {
			throw new Refused("商品不存在或已下架");
		}
		JsonObject spec = group ? item : null;
		for (JsonElement s : group ? new JsonArray() : item.getAsJsonArray("specificationsList")) {
			if (String.valueOf(text(s.getAsJsonObject(), "scDescription")).equals(String.valueOf(text(req, "scDescription")))
					&& Math.abs(s.getAsJsonObject().get("price").getAsDouble() - req.get("price").getAsDouble()) < 0.005) {
				spec = s.getAsJsonObject();
			}
		}
		if (spec == null) {
			throw new Refused("规格不存在");
		}
		for (String k : new String[] { key, "shopsId", "minPay", "content", "images" }) {
			line.add(k, item.get(k));
		}
		line.add("scDescription", req.get("scDescription"));
		line.add("composition", spec.get("composition"));
		line.add("price", spec.get(group ? "currentPrice" : "price"));
		line.add("colorNumber", group ? item.get("colorNumber") : req.get("colorNumber"));
		return line;
	}

	/** order/submit: the chosen cart lines become one order per shop, sent to the chosen address. */
	private static JsonObject submit(JsonObject req) {
		JsonObject user = Accounts.user(req);
		JsonObject address = null;
		for (JsonObject a : Mine.addresses) {
			if (is(a, "userId", user) && text(a, "addressId").equals(text(req, "addressId"))) {
				address = a.deepCopy();
				address.remove("userId");
			}
		}
		if (address == null) {
			throw new Refused("请选择收货地址");
		}
		Map<String, JsonObject> byShop = new LinkedHashMap<String, JsonObject>();
		List<JsonObject> chosen = new ArrayList<JsonObject>();
		JsonArray ids = new JsonArray();
		for (JsonElement id : req.getAsJsonArray("shoppingCartIdList")) {
			JsonObject line = inCart(req, id.getAsString());
			chosen.add(line);
			String shop = text(line, "shopsId");
			JsonObject o = byShop.get(shop);
			if (o == null) {
				o = new JsonObject();
				o.addProperty("orderId", String.valueOf(next++));
				o.addProperty("userId", text(user, "userId"));
				o.addProperty("userPhone", text(user, "phone"));
				o.addProperty("shopsId", shop);
				o.addProperty("shopsPhone", Shops.phone(shop));
				o.add("address", address);
				o.addProperty("state", "unpay");
				o.addProperty("createTime", now());
				for (String key : new String[] { "appeal", "deliverTime", "doneDate", "firstPayDate", "secondPayDate" }) {
					o.add(key, null);
				}
				o.add("invoice", req.get("invoice"));
				o.add("remarkContent", req.get("remarkContent"));
				o.addProperty("delivered", false);
				o.addProperty("received", false);
				o.addProperty("freight", 0);
				o.addProperty("totlePrice", 0.0);
				o.addProperty("firstPay", 0.0);
				o.addProperty("secondPay", 0.0);
				o.add("shoppingCartList", new JsonArray());
				o.add("transactions", new JsonArray());
				byShop.put(shop, o);
				ids.add(text(o, "orderId"));
			}
			double sum = line.get("price").getAsDouble() * line.get("number").getAsInt();
			o.getAsJsonArray("shoppingCartList").add(shown(line));
			o.addProperty("totlePrice", cents(o.get("totlePrice").getAsDouble() + sum));
			o.addProperty("firstPay", cents(o.get("firstPay").getAsDouble() + sum * line.get("minPay").getAsDouble()));
			o.addProperty("secondPay", cents(o.get("secondPay").getAsDouble() + sum * line.get("secondPayProportion").getAsInt() / 100));
		}
		if (ids.size() == 0) {
			throw new Refused("请选择商品");
		}
		for (JsonObject line : chosen) {
			line.addProperty("orderId", text(byShop.get(text(line, "shopsId")), "orderId"));
			for (JsonObject g : Goods.groups) {
				if (text(g, "groupPurchaseId").equals(text(line, "groupPurchaseId"))) {
					g.addProperty("nowProduct", g.get("nowProduct").getAsInt() + line.get("number").getAsInt());
				}
			}
			for (JsonObject g : Goods.goods) {
				if (!text(g, "goodsId").equals(text(line, "goodsId"))) {
					continue;
				}
				for (JsonElement s : g.getAsJsonArray("specificationsList")) {
					JsonObject spec = s.getAsJsonObject();
					for (JsonElement c : spec.getAsJsonArray("colorList")) {
						JsonObject color = c.getAsJsonObject();
						if (String.valueOf(text(line, "colorNumber")).equals(text(color, "colorNumber"))
								&& String.valueOf(text(line, "scDescription")).equals(String.valueOf(text(spec, "scDescription")))) {
							color.addProperty("sale", color.get("sale").getAsInt() + line.get("number").getAsInt());
						}
					}
				}
			}
		}
		orders.addAll(byShop.values());
		return data("orderIds", ids);
	}

	/** A pay path: Alipay and UnionPay get the text their SDK pays by; T/T and L/C move the order on at once. */
	private static JsonObject pay(JsonObject req, String[] step) {
		JsonObject o = bought(req);
		JsonArray done = o.getAsJsonArray("transactions");
		if (!step[1].equals(text(o, "state"))) {
			throw new Refused("订单状态不符");
		}
		if (done.size() > 0 && "unfinish".equals(text(done.get(done.size() - 1).getAsJsonObject(), "state"))) {
			throw new Refused("需待商家确认收款之后才能继续付款");
		}
		double first = o.get("firstPay").getAsDouble(), second = o.get("secondPay").getAsDouble();
		double due = cents(step[1].equals("unpay") ? first : step[1].equals("first") ? second
				: o.get("totlePrice").getAsDouble() - first - second);
		JsonObject pay = req.getAsJsonObject("pay");
		String way = text(pay, "extPayWay");
		if (Math.abs(Double.parseDouble(text(pay, "extPay")) - due) > 0.005) {
			throw new Refused("支付金额不符");
		}
		if ("ali".equals(way) || "union".equals(way)) {
			JsonObject sign = new JsonObject();
			sign.addProperty("signContent", "orderId=" + text(o, "orderId") + "&type=" + step[3] + "&payWay=" + way + "&amount=" + due);
			return ShopServer.ok(sign);
		}
		if (!"tt".equals(way) && !"lc".equals(way)) {
			throw new Refused("不支持的支付方式");
		}
		JsonObject t = new JsonObject();
		t.addProperty("tarnsactionId", String.valueOf(next++));
		t.addProperty("serialNumber", text(o, "orderId") + "-" + step[3]);
		t.addProperty("description", step[4]);
		t.addProperty("type", step[3]);
		t.addProperty("payWay", way);
		t.addProperty("price", due);
		t.addProperty("state", "unfinish");
		t.addProperty("updateTime", now());
		done.add(t);
		o.addProperty("state", step[2]);
		o.addProperty(step[5], now());
		return ShopServer.ok(null);
	}

	/** order/list/user and order/list/shops: the orders whose key is the id, open ("unfinish") or not ("finish"), one page. */
	private static JsonObject list(JsonObject req, String key, String id) {
		boolean finished = "finish".equals(text(req, "stateFiter"));
		int size = req.get("size").getAsInt(), skip = (req.get("page").getAsInt() - 1) * size;
		JsonArray page = new JsonArray();
		for (JsonObject o : orders) {
			boolean open = text(o, "state").matches("unpay|first|second");
			if (id.equals(text(o, key)) && open != finished && skip-- <= 0 && page.size() < size) {
				page.add(o);
			}
		}
		return data("orders", page);
	}

	/** The user's cart line with the id, not yet ordered. */
	private static JsonObject inCart(JsonObject req, String id) {
		JsonObject user = Accounts.user(req);
		for (JsonObject l : lines) {
			if (text(l, "shoppingCartId").equals(id) && is(l, "userId", user) && !l.has("orderId")) {
				return l;
			}
		}
		throw new Refused("购物车中没有该商品");
	}

	private static JsonObject order(String id) {
		for (JsonObject o : orders) {
			if (text(o, "orderId").equals(id)) {
				return o;
			}
		}
		throw new Refused("订单不存在");
	}

	/** The request's order, which the user bought or sold. */
	private static JsonObject party(JsonObject req) {
		JsonObject user = Accounts.user(req), o = order(text(req, "orderId"));
		if (!is(o, "userId", user) && !text(o, "shopsId").equals(text(user, "shopsId"))) {
			throw new Refused("订单不存在");
		}
		return o;
	}

	/** The request's order, which the user bought. */
	private static JsonObject bought(JsonObject req) {
		JsonObject o = order(text(req, "orderId"));
		if (!is(o, "userId", Accounts.user(req))) {
			throw new Refused("订单不存在");
		}
		return o;
	}

	/** The request's order, which the shop sold. */
	private static JsonObject sold(JsonObject req, String shop) {
		JsonObject o = order(text(req, "orderId"));
		if (shop == null || !shop.equals(text(o, "shopsId"))) {
			throw new Refused("不是本店的订单");
		}
		return o;
	}

	/** The request's shopsId, which must be the user's shop. */
	private static String shop(JsonObject req) {
		String shop = text(req, "shopsId");
		if (shop == null || !shop.equals(text(Accounts.user(req), "shopsId"))) {
			throw new Refused("不是您的店铺");
		}
		return shop;
	}

	/** The order and the transaction of the id. */
	private static JsonObject[] transaction(String id) {
		for (JsonObject o : orders) {
			for (JsonElement t : o.getAsJsonArray("transactions")) {
				if (text(t.getAsJsonObject(), "tarnsactionId").equals(id)) {
					return new JsonObject[] { o, t.getAsJsonObject() };
				}
			}
		}
		throw new Refused("交易不存在");
	}

	private static int count(String num) {
		if (num == null || !num.matches("\\d{1,6}") || Integer.parseInt(num) < 1) {
			throw new Refused("商品数量不正确");
		}
		return Integer.parseInt(num);
	}

	/** The line as the app reads it, without the server's own keys. */
	private static JsonObject shown(JsonObject line) {
		JsonObject copy = line.deepCopy();
		for (String key : HIDDEN) {
			copy.remove(key);
		}
		return copy;
	}

	private static boolean is(JsonObject o, String key, JsonObject user) {
		return text(user, "userId").equals(text(o, key));
	}

	private static JsonObject data(String key, JsonElement value) {
		JsonObject data = new JsonObject();
		data.add(key, value);
		return ShopServer.ok(data);
	}

	private static double cents(double money) {
		return Math.round(money * 100) / 100.0;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String text(JsonObject o, String key) {
		return Accounts.text(o, key);
	}
}
