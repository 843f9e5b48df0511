/*
 * Shop server stand-in: the "mine" tab's addresses, messages and feedback (part of the ShopServer
 * replacement, see ShopServer). Messages are what the server records for a user: a personal
 * message acknowledging each feedback; nothing here makes system messages.
 */
package shopserver;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class Mine {
	/** Each address as address/list answers it, plus the owner's userId. */
	public static final List<JsonObject> addresses = new ArrayList<JsonObject>();
	/** Each feedback: userId, content, createTime. */
	public static final List<JsonObject> feedbacks = new ArrayList<JsonObject>();
	/** Each message: userId, kind ("person" or "system"), title, content, createTime. */
	static final List<JsonObject> messages = new ArrayList<JsonObject>();
	private static int lastAddressId;

	static void register(ShopServer server) {
		server.on("address/list", req -> {
			JsonObject data = new JsonObject();
			data.add("addresses", mine(addresses, Accounts.user(req), null));
			return ShopServer.ok(data);
		});
		server.on("address/submit", req -> {
			JsonObject u = Accounts.user(req);
			JsonObject a = req.has("addressId") ? address(u, req) : new JsonObject();
			if (!req.has("addressId")) {
				a.addProperty("addressId", String.valueOf(++lastAddressId));
				a.add("userId", u.get("userId"));
				addresses.add(a);
			}
			for (String key : new String[] { "recipients", "address", "zipCode", "recipientPhone" }) {
				a.addProperty(key, Accounts.text(req, key));
			}
			if (req.get("defultAddress").getAsBoolean()) {
				for (JsonObject other : addresses) {
					if (other.get("userId").equals(u.get("userId"))) {
						other.addProperty("defultAddress", false);
					}
				}
				// the default address is listed first
				addresses.remove(a);
				addresses.add(0, a);
			}
			a.add("defultAddress", req.get("defultAddress"));
			return ShopServer.ok(null);
		});
		server.on("address/delete", req -> {
			addresses.remove(address(Accounts.user(req), req));
			return ShopServer.ok(null);
		});
		server.on("message/list/person", req -> {
			JsonObject data = new JsonObject();
			data.add("messageList", mine(messages, Accounts.user(req), "person"));
			return ShopServer.ok(data);
		});
		server.on("message/list/system", req -> {
			JsonObject data = new JsonObject();
			data.add("systemMessageList", mine(messages, Accounts.user(req), "system"));
			return ShopServer.ok(data);
		});
		server.on("feedback/submit", req -> {
			JsonObject u = Accounts.user(req);
			JsonObject f = new JsonObject();
			f.add("userId", u.get("userId"));
			f.addProperty("content", Accounts.text(req, "content"));
			f.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
			feedbacks.add(f);
			JsonObject m = new JsonObject();
			m.add("userId", u.get("userId"));
			m.addProperty("kind", "person");
			m.addProperty("title", "反馈已收到");
			m.addProperty("content", "我们已收到您的反馈：" + f.get("content").getAsString());
			m.add("createTime", f.get("createTime"));
			messages.add(m);
			return ShopServer.ok(null);
		});
	}

	/** The user's entries of the list (of the kind, if given). */
	private static JsonArray mine(List<JsonObject> list, JsonObject u, String kind) {
		JsonArray out = new JsonArray();
		for (JsonObject o : list) {
			if (o.get("userId").equals(u.get("userId")) && (kind == null || kind.equals(Accounts.text(o, "kind")))) {
				out.add(o);
			}
		}
		return out;
	}

	/** The user's address that the request's addressId names, else a refusal. */
	private static JsonObject address(JsonObject u, JsonObject req) {
		for (JsonObject a : addresses) {
			if (a.get("userId").equals(u.get("userId")) && a.get("addressId").getAsString().equals(Accounts.text(req, "addressId"))) {
				return a;
			}
		}
		throw new ShopServer.Refused("地址不存在");
	}
}
