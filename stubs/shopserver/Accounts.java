/* Shop server stand-in: accounts (part of the ShopServer replacement, see ShopServer). */
package shopserver;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public class Accounts {
	/** Each account as the app reads data.user: userId, token, phone, email, userPassword ... */
	public static final List<JsonObject> users = new ArrayList<JsonObject>();

	static void register(ShopServer server) {
	}

	/** A new account (accountType "user"); unset fields are JSON null, as the app expects. */
	public static JsonObject add(String phone, String email, String password) {
		JsonObject u = new JsonObject();
		u.addProperty("userId", String.valueOf(users.size() + 1));
		u.addProperty("token", UUID.randomUUID().toString());
		u.addProperty("phone", phone);
		u.addProperty("email", email);
		u.addProperty("userPassword", password);
		for (String key : new String[] { "userName", "birthday", "sex", "headImg", "idCard", "shopsId" }) {
			u.add(key, JsonNull.INSTANCE);
		}
		u.addProperty("accountType", "user");
		users.add(u);
		return u;
	}

	/** The account that the request's userId and token name, else a refusal. */
	static JsonObject user(JsonObject request) {
		for (JsonObject u : users) {
			if (u.get("userId").getAsString().equals(text(request, "userId"))
					&& u.get("token").getAsString().equals(text(request, "token"))) {
				return u;
			}
		}
		throw new ShopServer.Refused("请先登录");
	}

	static String text(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}
}
