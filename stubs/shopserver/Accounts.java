/* Shop server stand-in: accounts (part of the ShopServer replacement, see ShopServer). */
package shopserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public class Accounts {
	/** Each account as the app reads data.user: userId, token, phone, email, userPassword ... */
	public static final List<JsonObject> users = new ArrayList<JsonObject>();
	/** The version of the app's manifest (versionCode, versionName): the current release. */
	static final int VERSION_CODE = 1;
	static final String VERSION_NAME = "1.0";
	/** Codes by purpose and the phone or email they went to; the last code sent to each. */
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Map<String, String> sent = new HashMap<String, String>();
	/** Third-party identities ("wbid:..", "wxid:..", "qqid:..") and their accounts. */
	private static final Map<String, JsonObject> third = new HashMap<String, JsonObject>();

	/**
	 * Registers the account endpoints and Mine's. Registering with state "three" (after a
	 * third-party sign-in) binds the third-party id to the account, an existing one if its password
	 * is given.
	 */
	static void register(ShopServer server) {
		Mine.register(server);
		server.on("userinfo/login", req -> {
			JsonObject u = find(req.has("phone") ? "phone" : "email", req);
			if (u == null) {
				throw new ShopServer.Refused("账号不存在");
			}
			password(u, req);
			return reply(u);
		});
		server.on("userinfo/login/three", req -> {
			JsonObject u = third.get(thirdId(req));
			if (u == null) {
				throw new ShopServer.Refused("该第三方账号尚未注册");
			}
			return reply(u);
		});
		server.on("userinfo/register/validation", req -> {
			String key = req.has("phone") ? "phone" : "email";
			if (find(key, req) != null && !"three".equals(text(req, "state"))) {
				throw new ShopServer.Refused("该账号已注册");
			}
			return send("register", text(req, key));
		});
		server.on("userinfo/register", req -> {
			String key = req.has("phone") ? "phone" : "email";
			if (find(key, req) != null) {
				throw new ShopServer.Refused("该账号已注册");
			}
			check("register", text(req, key), req);
			add(text(req, "phone"), text(req, "email"), text(req, "password"));
			return ShopServer.ok(null);
		});
		server.on("userinfo/register/three", req -> {
			String key = req.has("phone") ? "phone" : "email";
			JsonObject u = find(key, req);
			if (u != null) {
				password(u, req);
			}
			if (thirdId(req) == null) {
				throw new ShopServer.Refused("缺少第三方账号");
			}
			check("register", text(req, key), req);
			third.put(thirdId(req), u != null ? u : add(text(req, "phone"), text(req, "email"), text(req, "password")));
			return ShopServer.ok(null);
		});
		server.on("userinfo/password/find/validation", req -> {
			if (find("phone", req) == null) {
				throw new ShopServer.Refused("该手机号尚未注册");
			}
			return send("find", text(req, "phone"));
		});
		server.on("userinfo/password/find", req -> {
			JsonObject u = find("phone", req);
			if (u == null) {
				throw new ShopServer.Refused("该手机号尚未注册");
			}
			check("find", text(req, "phone"), req);
			u.addProperty("userPassword", text(req, "newPassword"));
			return ShopServer.ok(null);
		});
		server.on("userinfo/refreshuser", req -> {
			for (JsonObject u : users) {
				if (u.get("userId").getAsString().equals(text(req, "userId"))
						&& u.get("userPassword").getAsString().equals(text(req, "password"))) {
					return reply(u);
				}
			}
			throw new ShopServer.Refused("请重新登录");
		});
		server.on("userinfo/update", req -> {
			JsonObject u = user(req);
			for (String key : new String[] { "headImg", "userName", "birthday", "sex" }) {
				if (req.has(key)) {
					u.addProperty(key, text(req, key));
				}
			}
			return reply(u);
		});
		server.on("userinfo/register/reset/validation", req -> {
			String key = req.has("phone") ? "phone" : "email";
			password(user(req), req);
			if (find(key, req) != null) {
				throw new ShopServer.Refused("该账号已被占用");
			}
			return send("reset", text(req, key));
		});
		server.on("userinfo/register/reset", req -> {
			JsonObject u = user(req);
			String key = req.has("newPhone") ? "phone" : "email";
			String to = text(req, req.has("newPhone") ? "newPhone" : "newEmail");
			password(u, req);
			for (JsonObject other : users) {
				if (to.equals(text(other, key))) {
					throw new ShopServer.Refused("该账号已被占用");
				}
			}
			check("reset", to, req);
			u.addProperty(key, to);
			return ShopServer.ok(null);
		});
		server.on("userinfo/password/reset/validation", req -> {
			JsonObject u = user(req);
			return send("password", text(u, text(u, "phone") != null ? "phone" : "email"));
		});
		server.on("userinfo/password/reset", req -> {
			JsonObject u = user(req);
			password(u, req);
			check("password", text(u, text(u, "phone") != null ? "phone" : "email"), req);
			u.addProperty("userPassword", text(req, "newPassword"));
			return ShopServer.ok(null);
		});
		server.on("appversion/check", req -> {
			JsonObject version = new JsonObject();
			version.addProperty("versionCode", VERSION_CODE);
			version.addProperty("versionName", VERSION_NAME);
			version.addProperty("versionNote", "私铺 " + VERSION_NAME);
			JsonObject data = new JsonObject();
			data.add("version", version);
			JsonObject reply = ShopServer.ok(data);
			if (Integer.parseInt(text(req, "level")) < VERSION_CODE) {
				reply.addProperty("state", 73);
			}
			return reply;
		});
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

	/** The last verification code that the server's log shows sent to the phone or email. */
	public static String codeSentTo(String to) {
		return sent.get(to);
	}

	/** The account whose phone or email (key) is the request's value of that key. */
	private static JsonObject find(String key, JsonObject request) {
		for (JsonObject u : users) {
			if (text(request, key) != null && text(request, key).equals(text(u, key))) {
				return u;
			}
		}
		return null;
	}

	private static String thirdId(JsonObject request) {
		for (String key : new String[] { "wbid", "wxid", "qqid" }) {
			if (text(request, key) != null) {
				return key + ":" + text(request, key);
			}
		}
		return null;
	}

	/** data {user, shopsId}, as login, refreshuser and update answer. */
	private static JsonObject reply(JsonObject u) {
		JsonObject data = new JsonObject();
		data.add("user", u);
		data.add("shopsId", u.get("shopsId"));
		return ShopServer.ok(data);
	}

	/** "Sends" a new 4-digit code: no SMS or mail here, so it goes to the log. */
	private static JsonObject send(String purpose, String to) {
		if (to == null) {
			throw new ShopServer.Refused("请输入手机号或邮箱");
		}
		String code = String.valueOf(1000 + new Random().nextInt(9000));
		codes.put(purpose + ":" + to, code);
		sent.put(to, code);
		ShopServer.log("verification code " + code + " to " + to);
		return ShopServer.ok(null);
	}

	/** Refuses a validationCode that is not the one last sent to `to` for this purpose; uses it up. */
	private static void check(String purpose, String to, JsonObject request) {
		String code = codes.get(purpose + ":" + to);
		if (code == null || !code.equals(text(request, "validationCode"))) {
			throw new ShopServer.Refused("验证码错误");
		}
		codes.remove(purpose + ":" + to);
	}

	private static void password(JsonObject u, JsonObject request) {
		if (!u.get("userPassword").getAsString().equals(text(request, "password"))) {
			throw new ShopServer.Refused("密码错误");
		}
	}
}
