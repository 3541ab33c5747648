// Stand-in for the app's account service (part of the backend stand-in): users, login tokens, registration, profile,
// password reset and change, location settings, terminal types, and the version file on app.versions.example.
// Passwords are kept as md5 hex: they arrive raw at login and reset, as md5 hex at registration and change.
package stubserver;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Accounts {
	/** users by user name, each as the UserInfo JSON the app reads (plus password) */
	public static final Map<String, JsonObject> users = new ConcurrentHashMap<String, JsonObject>();
	static final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	/** password-reset check codes by phone, as an SMS would carry them */
	public static final Map<String, String> checkcodes = new ConcurrentHashMap<String, String>();
	static final Map<String, Long> checkTimes = new ConcurrentHashMap<String, Long>();
	/** the versioncode the version file is served with; null serves the file as it is */
	public static String versioncode;
	/** terminal types by number: 0 the phone app, others devices */
	static final String[] TYPES = { "手机", "m0", "m1" };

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
			for (String k : new String[] { "username", "mtel", "email", "password", "terminaltype", "overdate" })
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
		StandIns.open("retrievepasswordcheck", r -> {
			JsonObject u = find(r.str("username"));
			String mtel = r.str("mtel");
			if (u == null || !u.get("mtel").getAsString().equals(mtel))
				return "fail:nouser";
			Long last = checkTimes.get(mtel);
			if (last != null && System.currentTimeMillis() - last < 60000)
				return "fail:too quickly";
			checkTimes.put(mtel, System.currentTimeMillis());
			checkcodes.put(mtel, String.valueOf(100000 + new Random().nextInt(900000)));
			return "succ:sent";
		});
		StandIns.open("retrievepassword", r -> {
			String mtel = r.str("mtel");
			JsonObject u = byMtel(mtel);
			if (u == null || !r.str("checkcode").equals(checkcodes.get(mtel)))
				return "fail:checkcode";
			checkcodes.remove(mtel);
			u.addProperty("password", md5(r.str("password")));
			return "succ:";
		});
		StandIns.route("edituserpassword", r -> {
			JsonObject u = users.get(r.str("username"));
			if (u == null || !u.get("password").getAsString().equals(r.str("password")))
				return "fail:nouser";
			u.addProperty("password", r.str("newpassword"));
			return "succ:";
		});
		StandIns.route("updatesignature", r -> edit(r, "signature"));
		StandIns.route("perfectuserinfo", r -> {
			String day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new SimpleDateFormat("yyyy-M-d HH:mm:ss").parse(r.str("birthday")));
			String re = edit(r, "sex", "affectiveState", "residence", "signature", "profession");
			if (re.equals("succ:"))
				users.get(r.str("username")).addProperty("birthday", day);
			return re;
		});
		StandIns.route("changeuniqueinfo", r -> {
			String name = r.str("username"), type = r.str("type"), val = r.str("newval");
			JsonObject u = users.get(name);
			if (u == null)
				return "fail:nouser";
			if (!type.equals("nickname"))
				for (JsonObject o : users.values())
					if (o != u && o.has(type) && o.get(type).getAsString().equalsIgnoreCase(val))
						return "fail:exists";
			u.addProperty(type, val);
			if (type.equals("username")) {
				users.put(val, users.remove(name));
				tokens.replaceAll((t, n) -> n.equals(name) ? val : n);
			}
			return "succ:";
		});
		StandIns.route("getTerminalTypeInfo", r -> {
			int t = Integer.parseInt(r.seg[0]);
			if (t < 0 || t >= TYPES.length)
				return "fail:notype";
			JsonObject o = new JsonObject();
			o.addProperty("terminaltype", t);
			o.addProperty("typename", TYPES[t]);
			o.add("functions", new JsonArray());
			return o.toString();
		});
		StandIns.route("getuserlocationset", r -> {
			JsonObject u = users.get(r.seg[0]);
			if (u == null || !u.has("TerminalLocationConfig"))
				return "fail:noset";
			JsonObject o = new JsonObject();
			o.addProperty("_id", r.seg[0]);
			o.add("TerminalLocationConfig", u.get("TerminalLocationConfig"));
			return o.toString();
		});
		StandIns.route("edituserlocationset", r -> {
			JsonObject u = users.get(r.str("username")), in = r.json(), c = new JsonObject();
			if (u == null)
				return "fail:nouser";
			c.addProperty("canlocation", in.get("canlocation").getAsInt());
			c.addProperty("locationfrequency", in.get("locationfrequency").getAsInt());
			u.add("TerminalLocationConfig", c);
			return "succ:";
		});
		StandIns.host("app.versions.example", r -> {
			File f = new File(StandIns.ROOT, "www/" + r.host + r.path);
			if (!f.isFile())
				return null;
			JsonObject v = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), "UTF-8")).getAsJsonObject();
			if (versioncode != null)
				v.addProperty("versioncode", versioncode);
			return v.toString();
		});
	}

	/** stores the given profile fields of the user named in the request */
	static String edit(StandIns.Req r, String... fields) {
		JsonObject u = users.get(r.str("username")), in = r.json();
		if (u == null)
			return "fail:nouser";
		for (String k : fields)
			u.add(k, in.get(k));
		return "succ:";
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
