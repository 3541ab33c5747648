// Stand-in for the app's account service (part of the backend stand-in): users, login tokens, registration, profile.
// Passwords are kept as md5 hex: they arrive raw at login and reset, as md5 hex at registration and change.
package stubserver;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonObject;

public class Accounts {
	/** users by user name, each as the UserInfo JSON the app reads (plus password) */
	public static final Map<String, JsonObject> users = new ConcurrentHashMap<String, JsonObject>();
	static final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

	static void register() {
		StandIns.open("userregnew", r -> {
			JsonObject in = r.json();
			String name = in.get("username").getAsString();
			if (byMtel(in.get("mtel").getAsString()) != null)
				return "fail:exists";
			if (users.containsKey(name))
				return "fail:info";
			JsonObject u = new JsonObject();
			u.addProperty("_id", UUID.randomUUID().toString());
			u.addProperty("createdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			for (String k : new String[] { "username", "mtel", "email", "password", "terminaltype" })
				u.add(k, in.get(k));
			u.addProperty("nickname", "");
			users.put(name, u);
			return "succ:" + name;
		});
		StandIns.open("userloginnew", r -> {
			JsonObject u = find(r.str("username"));
			if (u == null || !u.get("password").getAsString().equals(md5(r.str("password"))))
				return "fail:noexists";
			String token = UUID.randomUUID().toString();
			tokens.put(token, u.get("username").getAsString());
			JsonObject out = u.deepCopy();
			out.remove("password");
			out.addProperty("usertoken", token);
			return out.toString();
		});
		StandIns.route("getuserinfo", r -> {
			JsonObject u = users.get(r.seg[0]);
			if (u == null)
				return "fail:nouser";
			JsonObject out = u.deepCopy();
			out.remove("password");
			return out.toString();
		});
	}

	/** the user a login token belongs to, or null */
	static String tokenUser(String token) {
		return token == null ? null : tokens.get(token);
	}

	/** a user by user name or phone */
	public static JsonObject find(String account) {
		JsonObject u = users.get(account);
		return u != null ? u : byMtel(account);
	}

	static JsonObject byMtel(String mtel) {
		for (JsonObject u : users.values())
			if (u.get("mtel").getAsString().equals(mtel))
				return u;
		return null;
	}

	public static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, d));
	}
}
