// Stand-in for the app's member service (part of the backend stand-in): member links with alias, grade and relation,
// applications and devices.
package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class Members {
	/** member links: user name → member name → {membername, alias, grade, terminaltype, relativeforme} */
	public static final Map<String, Map<String, JsonObject>> links = new ConcurrentHashMap<String, Map<String, JsonObject>>();

	static void register() {
		StandIns.route("getmymembers", r -> {
			JsonObject out = new JsonObject();
			out.addProperty("_id", r.seg[0]);
			out.add("myMembers", list(r.seg[0]));
			return out.toString();
		});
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

	static JsonArray list(String me) {
		JsonArray a = new JsonArray();
		if (links.containsKey(me))
			for (JsonObject m : links.get(me).values())
				a.add(m);
		return a;
	}
}
