// Stand-in for the app's member service (part of the backend stand-in): member links with alias, grade and relation,
// applications and devices.
package stubserver;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Members {
	/** member links: user name → member name → {membername, alias, grade, terminaltype, relativeforme} */
	public static final Map<String, Map<String, JsonObject>> links = new ConcurrentHashMap<String, Map<String, JsonObject>>();
	/** applications to become members, as the applyMember JSON the app reads (status 1 = accepted) */
	public static final List<JsonObject> applies = new CopyOnWriteArrayList<JsonObject>();

	static void register() {
		StandIns.route("getmymembers", r -> {
			JsonObject out = new JsonObject();
			out.addProperty("_id", r.seg[0]);
			out.add("myMembers", list(r.seg[0]));
			return out.toString();
		});
		StandIns.route("getMyGrageMembers", r -> {
			JsonArray a = new JsonArray();
			for (JsonElement m : list(r.seg[0]))
				if (m.getAsJsonObject().get("grade").getAsInt() == 8) {
					JsonObject o = new JsonObject();
					o.addProperty("username", r.seg[0]);
					o.add("myMembers", m);
					a.add(o);
				}
			return a.toString();
		});
		StandIns.route("searchmymember", r -> {
			JsonObject out = new JsonObject();
			JsonArray a = new JsonArray();
			for (JsonElement m : list(r.seg[0])) {
				String name = m.getAsJsonObject().get("membername").getAsString();
				JsonObject u = Accounts.users.get(name);
				String seen = name + " " + m.getAsJsonObject().get("alias").getAsString() + " "
						+ (u == null ? "" : u.get("nickname").getAsString());
				if (seen.toLowerCase().contains(r.seg[1]))
					a.add(m);
			}
			out.addProperty("_id", r.seg[0]);
			out.add("myMembers", a);
			return out.toString();
		});
		StandIns.route("searchNewUser", r -> {
			for (JsonObject u : Accounts.users.values())
				for (String k : new String[] { "username", "mtel", "email", "nickname" })
					if (u.has(k) && !u.get(k).isJsonNull() && u.get(k).getAsString().equalsIgnoreCase(r.seg[0])) {
						JsonObject out = new JsonObject();
						for (String f : new String[] { "_id", "username", "terminaltype" })
							out.add(f, u.get(f));
						out.add("pushClientID", u.get("pushclientid"));
						return out.toString();
					}
			return "fail:notfound";
		});
		StandIns.route("applyMember", r -> {
			JsonObject a = r.json();
			if (linked(r.str("applyuser"), r.str("beapplyuser")))
				return "fail:areadymember";
			a.addProperty("_id", UUID.randomUUID().toString());
			applies.add(a);
			return "succ:" + a.get("_id").getAsString();
		});
		StandIns.route("getbeapply", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject a : applies)
				if (a.get("beapplyuser").getAsString().equals(r.seg[0]))
					out.add(a);
			return out.toString();
		});
		StandIns.route("checkapply", r -> {
			JsonObject a = apply(r.seg[0]);
			if (a == null)
				return "fail:noapply";
			a.addProperty("status", 1);
			link(a.get("applyuser").getAsString(), a.get("beapplyuser").getAsString());
			return "succ:";
		});
		StandIns.route("delapply", r -> applies.remove(apply(r.seg[0])) ? "succ:" : "fail:noapply");
		StandIns.route("addterminal", r -> {
			JsonObject d = Accounts.users.get(r.str("beusername"));
			if (d == null || d.get("terminaltype").getAsInt() == 0
					|| !d.get("password").getAsString().equals(Accounts.md5(r.str("password"))))
				return "fail:password";
			link(r.str("username"), r.str("beusername"));
			return "succ:";
		});
		StandIns.route("getmemberinfo", r -> {
			JsonObject m = member(r.seg[0], r.seg[1]), u = Accounts.users.get(r.seg[1]), out = new JsonObject();
			if (m == null || u == null)
				return "fail:nomember";
			JsonObject rel = m.deepCopy();
			rel.addProperty("myname", r.seg[0]);
			rel.add("Terminaltype", rel.remove("terminaltype"));
			if (rel.get("alias").getAsString().isEmpty())
				rel.addProperty("alias", "成员");
			out.add("memberrelative", rel);
			out.add("userinfo", u.deepCopy());
			out.getAsJsonObject("userinfo").remove("password");
			return out.toString();
		});
		StandIns.route("chmymembergrade", r -> set(r.str("username"), r.str("membername"), "grade", r.json().get("grade")));
		StandIns.route("chmymemberalias", r -> set(r.str("username"), r.str("membername"), "alias", r.json().get("alias")));
		StandIns.route("setmemberrelativeforme",
				r -> set(r.str("username"), r.str("membername"), "relativeforme", r.json().get("relativename")));
		StandIns.route("deleteMyMembers", r -> {
			String me = r.str("username"), m = r.str("myMembername");
			if (!linked(me, m))
				return "fail:nomember";
			links.get(me).remove(m);
			if (links.containsKey(m))
				links.get(m).remove(me);
			return "succ:";
		});
		StandIns.route("getmemberaliasmutl", r -> {
			JsonArray a = new JsonArray();
			for (JsonElement n : r.json().getAsJsonArray("membernames")) {
				JsonObject m = member(r.str("username"), n.getAsString()), o = new JsonObject();
				o.add("membername", n);
				o.addProperty("alias", m == null || m.get("alias").getAsString().isEmpty() ? "成员" : m.get("alias").getAsString());
				a.add(o);
			}
			JsonObject out = new JsonObject();
			out.add("memberalias", a);
			return out.toString();
		});
	}

	static JsonObject member(String me, String member) {
		return linked(me, member) ? links.get(me).get(member) : null;
	}

	static String set(String me, String member, String field, JsonElement val) {
		JsonObject m = member(me, member);
		if (m == null)
			return "fail:nomember";
		m.add(field, val);
		return "succ:";
	}

	static JsonObject apply(String id) {
		for (JsonObject a : applies)
			if (a.get("_id").getAsString().equals(id))
				return a;
		return null;
	}

	/** makes two users members of each other (alias empty, grade 0) */
	public static void link(String a, String b) {
		add(a, b);
		add(b, a);
	}

	static void add(String me, String member) {
		JsonObject m = new JsonObject();
		JsonObject u = Accounts.users.get(member);
		m.addProperty("membername", member);
		m.addProperty("alias", "");
		m.addProperty("grade", 0);
		m.addProperty("terminaltype", u == null ? 0 : u.get("terminaltype").getAsInt());
		m.addProperty("relativeforme", "");
		links.computeIfAbsent(me, k -> new ConcurrentHashMap<String, JsonObject>()).put(member, m);
	}

	public static boolean linked(String me, String member) {
		return links.containsKey(me) && links.get(me).containsKey(member);
	}

	/** my members as the app lists them: an alias not set is the member name */
	static JsonArray list(String me) {
		JsonArray a = new JsonArray();
		if (links.containsKey(me))
			for (JsonObject m : links.get(me).values()) {
				JsonObject o = m.deepCopy();
				if (o.get("alias").getAsString().isEmpty())
					o.addProperty("alias", o.get("membername").getAsString());
				a.add(o);
			}
		return a;
	}
}
