/*
 * Shop server stand-in: the sales tools (part of the ShopServer replacement, see ShopServer):
 * customers, customer visits, tasks, job summaries, quick orders and order-progress tracking.
 */
package shopserver;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Sales {
	static final List<JsonObject> customers = new ArrayList<JsonObject>();
	static final List<JsonObject> notes = new ArrayList<JsonObject>();
	static final List<JsonObject> quickOrders = new ArrayList<JsonObject>();
	static final List<JsonObject> trackings = new ArrayList<JsonObject>();
	static final String[] CUSTOMER = { "customerName", "customerPhone", "customerPhoneFixed", "customerFax",
			"customerAddress", "customerCompanyName", "customerMainProducts", "customerJob", "customerType",
			"customerEmail", "companyType", "weixin", "coBrand" };
	static final String[] QUICK = { "contractId", "name", "specification", "gms", "feel", "number", "technological",
			"property", "ppackage", "remark", "buyPhone", "trackPhone", "address", "image" };
	static int next;

	static void register(ShopServer server) {
		server.on("customer/list", req -> {
			String userId = userId(req);
			JsonObject map = new JsonObject();
			for (JsonObject c : customers) {
				if (c.get("userId").getAsString().equals(userId)) {
					String group = c.get("customerType").getAsString();
					if (!map.has(group)) {
						map.add(group, new JsonArray());
					}
					map.getAsJsonArray(group).add(c);
				}
			}
			JsonObject data = new JsonObject();
			data.add("customerMap", map);
			return ShopServer.ok(data);
		});
		server.on("customer/submit", req -> {
			String userId = userId(req);
			if (blank(req, "customerName") || blank(req, "customerPhone")) {
				throw new ShopServer.Refused("请填写客户姓名和电话");
			}
			JsonObject c = req.has("customerId") ? find(customers, "customerId", req, userId) : null;
			if (req.has("customerId") && c == null) {
				throw new ShopServer.Refused("客户不存在");
			}
			if (c == null) {
				c = item(userId, "customerId");
				c.addProperty("sendCount", 0);
				c.addProperty("cardPhoto", "");
				customers.add(c);
			}
			for (String key : CUSTOMER) {
				c.addProperty(key, text(req, key));
			}
			if (!blank(req, "cardPhoto")) {
				c.addProperty("cardPhoto", text(req, "cardPhoto"));
			}
			return ShopServer.ok(c);
		});

		notes(server, "sales/", "salesOpts", "salesOptId", "startTime", "createTime");
		notes(server, "usertask/", "userTasks", "userTaskId", "taskTime", "taskTime");
		notes(server, "job/", "jobSummaries", "jobSummaryId", null, "createTime");

		server.on("qr/list", req -> {
			String userId = userId(req);
			int page = req.get("page").getAsInt(), size = req.get("size").getAsInt();
			List<JsonObject> own = new ArrayList<JsonObject>();
			for (JsonObject q : quickOrders) {
				if (q.get("userId").getAsString().equals(userId)) {
					own.add(q);
				}
			}
			JsonArray rows = new JsonArray();
			for (int i = (page - 1) * size; i >= 0 && i < Math.min(own.size(), page * size); i++) {
				rows.add(own.get(i));
			}
			JsonObject data = new JsonObject();
			data.add("QrList", rows);
			return ShopServer.ok(data);
		});
		server.on("qr/submit", req -> {
			String userId = userId(req);
			for (String key : QUICK) {
				if (blank(req, key) && !key.equals("remark")) {
					throw new ShopServer.Refused("请填写完整的订单信息");
				}
			}
			JsonObject q = req.has("id") ? find(quickOrders, "id", req, userId) : null;
			if (req.has("id") && q == null) {
				throw new ShopServer.Refused("订单不存在");
			}
			if (q == null) {
				q = item(userId, "id");
				q.addProperty("id", "Q" + (100000 + next));
				q.addProperty("createTime", now());
				quickOrders.add(q);
			}
			for (String key : QUICK) {
				q.addProperty(key, text(req, key));
			}
			JsonObject data = new JsonObject();
			data.add("qrorder", q);
			return ShopServer.ok(data);
		});
		server.on("qr/delete", req -> {
			JsonObject q = find(quickOrders, "id", req, userId(req));
			if (q == null) {
				throw new ShopServer.Refused("订单不存在");
			}
			quickOrders.remove(q);
			trackings.removeIf(t -> t.get("shoppingCartId").getAsString().equals(q.get("id").getAsString()));
			return ShopServer.ok(null);
		});

		server.on("tracking/list/submit", req -> {
			JsonObject user = Accounts.user(req);
			String id = text(req, "shoppingCartId");
			boolean editor = editor(user, id);
			JsonArray rows = new JsonArray();
			for (JsonObject t : trackings) {
				if (t.get("shoppingCartId").getAsString().equals(id) && (editor || t.get("visible").getAsBoolean())) {
					rows.add(t);
				}
			}
			JsonObject data = new JsonObject();
			data.add("trackinges", rows);
			JsonObject reply = ShopServer.ok(data);
			reply.addProperty("state", editor ? 0 : 61);
			return reply;
		});
		server.on("tracking/submit", req -> {
			JsonObject user = Accounts.user(req);
			String id = text(req, "shoppingCartId");
			if (!editor(user, id)) {
				throw new ShopServer.Refused("没有权限填写此订单的跟单");
			}
			int step = req.get("step").getAsInt(), last = -1;
			for (JsonObject t : trackings) {
				if (t.get("shoppingCartId").getAsString().equals(id)) {
					last = Math.max(last, t.get("step").getAsInt());
				}
			}
			if (step < 0 || step > 9 || step > last + 1) {
				throw new ShopServer.Refused("请按顺序填写跟单步骤");
			}
			if (blank(req, "content")) {
				throw new ShopServer.Refused("请填写跟单内容");
			}
			JsonObject t = item(user.get("userId").getAsString(), "orderTrackingId");
			t.addProperty("shoppingCartId", id);
			t.addProperty("step", String.valueOf(step));
			t.addProperty("content", text(req, "content"));
			t.addProperty("images", text(req, "images"));
			t.addProperty("visible", true);
			t.addProperty("updateTime", now());
			trackings.add(t);
			return ShopServer.ok(t);
		});
		server.on("tracking/visible", req -> {
			JsonObject t = tracking(req);
			t.addProperty("visible", req.get("visible").getAsInt() == 1);
			t.addProperty("updateTime", now());
			return ShopServer.ok(t);
		});
		server.on("tracking/delete", req -> {
			trackings.remove(tracking(req));
			return ShopServer.ok(null);
		});
		server.on("tracking/show", req -> {
			Accounts.user(req);
			String id = text(req, "shoppingCartId");
			JsonObject detail = new JsonObject();
			for (JsonObject q : quickOrders) {
				if (q.get("id").getAsString().equals(id)) {
					detail.add("qrorder", q);
				}
			}
			JsonObject line = cart(id);
			if (line != null) {
				JsonObject shown = new JsonObject(), spec = spec(line);
				for (String key : new String[] { "content", "colorNumber", "images", "number" }) {
					shown.add(key, line.get(key));
				}
				for (String key : new String[] { "feel", "thickness", "width", "gms", "unit" }) {
					shown.addProperty(key, text(spec, key));
				}
				detail.add("shoppingCart", shown);
			}
			if (detail.size() == 0) {
				throw new ShopServer.Refused("订单不存在");
			}
			JsonObject data = new JsonObject();
			data.add("detailMap", detail);
			return ShopServer.ok(data);
		});
	}

	/**
	 * prefix list/submit/update/delete for the user's own notes (visits, tasks, job summaries):
	 * content, image and a time (sent as timeIn, "yyyy-MM-dd HH:mm:ss", or the time of writing).
	 */
	static void notes(ShopServer server, String prefix, String listKey, String idKey, String timeIn, String timeOut) {
		server.on(prefix + "list", req -> {
			String userId = userId(req);
			JsonArray rows = new JsonArray();
			for (JsonObject n : notes) {
				if (n.has(idKey) && n.get("userId").getAsString().equals(userId)) {
					rows.add(n);
				}
			}
			JsonObject data = new JsonObject();
			data.add(listKey, rows);
			return ShopServer.ok(data);
		});
		ShopServer.Endpoint submit = req -> {
			String userId = userId(req);
			JsonObject n = req.has(idKey) ? find(notes, idKey, req, userId) : item(userId, idKey);
			if (n == null) {
				throw new ShopServer.Refused("记录不存在");
			}
			if (blank(req, "content")) {
				throw new ShopServer.Refused("请填写内容");
			}
			String time = timeIn == null ? (n.has(timeOut) ? n.get(timeOut).getAsString() : now()) : time(req, timeIn);
			n.addProperty("content", text(req, "content"));
			n.addProperty(timeOut, time);
			if (!blank(req, "image") || !n.has("image")) {
				n.addProperty("image", text(req, "image"));
			}
			if (!notes.contains(n)) {
				notes.add(n);
			}
			return ShopServer.ok(n);
		};
		server.on(prefix + "submit", submit);
		server.on(prefix + "update", submit);
		server.on(prefix + "delete", req -> {
			JsonObject n = find(notes, idKey, req, userId(req));
			if (n == null) {
				throw new ShopServer.Refused("记录不存在");
			}
			notes.remove(n);
			return ShopServer.ok(null);
		});
	}

	/**
	 * Who may write an order's progress: for a quick order its maker or the account whose phone is
	 * its tracking phone, for an ordered cart line (Orders) the shop that sold it. Others may read it.
	 */
	static boolean editor(JsonObject user, String id) {
		for (JsonObject q : quickOrders) {
			if (q.get("id").getAsString().equals(id)) {
				return q.get("userId").equals(user.get("userId")) || q.get("trackPhone").equals(user.get("phone"));
			}
		}
		JsonObject line = cart(id);
		if (line == null) {
			throw new ShopServer.Refused("订单不存在");
		}
		return text(line, "shopsId").equals(Accounts.text(user, "shopsId"));
	}

	/** The cart line of the id that became an order (see Orders), or null. */
	static JsonObject cart(String id) {
		for (JsonObject l : Orders.lines) {
			if (l.has("orderId") && text(l, "shoppingCartId").equals(id)) {
				return l;
			}
		}
		return null;
	}

	/** The group buy, or the goods' specification, that the cart line was taken from (see Goods). */
	static JsonObject spec(JsonObject line) {
		boolean group = line.has("groupPurchaseId");
		String key = group ? "groupPurchaseId" : "goodsId";
		for (JsonObject o : group ? Goods.groups : Goods.goods) {
			if (text(o, key).equals(text(line, key))) {
				for (JsonElement s : group ? new JsonArray() : o.getAsJsonArray("specificationsList")) {
					if (text(s.getAsJsonObject(), "composition").equals(text(line, "composition"))
							&& s.getAsJsonObject().get("price").equals(line.get("price"))) {
						return s.getAsJsonObject();
					}
				}
				return o;
			}
		}
		return new JsonObject();
	}

	static JsonObject tracking(JsonObject req) {
		JsonObject user = Accounts.user(req);
		for (JsonObject t : trackings) {
			if (t.get("orderTrackingId").getAsString().equals(text(req, "orderTrackingId"))) {
				if (!editor(user, t.get("shoppingCartId").getAsString())) {
					throw new ShopServer.Refused("没有权限修改此订单的跟单");
				}
				return t;
			}
		}
		throw new ShopServer.Refused("跟单记录不存在");
	}

	static String userId(JsonObject req) {
		return Accounts.user(req).get("userId").getAsString();
	}

	/** A new record of the user with a new id under idKey. */
	static JsonObject item(String userId, String idKey) {
		JsonObject o = new JsonObject();
		o.addProperty(idKey, String.valueOf(++next));
		o.addProperty("userId", userId);
		return o;
	}

	/** The user's record whose idKey is the request's, or null. */
	static JsonObject find(List<JsonObject> list, String idKey, JsonObject req, String userId) {
		for (JsonObject o : list) {
			if (o.has(idKey) && o.get(idKey).getAsString().equals(text(req, idKey))
					&& o.get("userId").getAsString().equals(userId)) {
				return o;
			}
		}
		return null;
	}

	static boolean blank(JsonObject req, String key) {
		return text(req, key).trim().isEmpty();
	}

	/** The request's text under the key, "" when it has none. */
	static String text(JsonObject req, String key) {
		String text = Accounts.text(req, key);
		return text == null ? "" : text;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The request's time, which must be "yyyy-MM-dd HH:mm:ss". */
	static String time(JsonObject req, String key) {
		String text = text(req, key);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setLenient(false);
		ParsePosition at = new ParsePosition(0);
		Date date = format.parse(text, at);
		if (date == null || at.getIndex() != text.length()) {
			throw new ShopServer.Refused("时间格式不对");
		}
		return format.format(date);
	}
}
