// Stand-in for the app's baby-plan service (part of the backend stand-in): plans of the four kinds (plantype 1 pick-up,
// 2 medication, 3 activity, 4 custom) with numeric ids, timetable people and one timetable per person and weekday.
package stubserver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class Plans {
	/** every plan as posted, with its numeric _id */
	public static final List<JsonObject> plans = new CopyOnWriteArrayList<JsonObject>();
	/** timetable people: user name → baby names */
	public static final Map<String, List<String>> babys = new ConcurrentHashMap<String, List<String>>();
	/** timetables as posted, each with _id, name and week */
	public static final List<JsonObject> timetables = new CopyOnWriteArrayList<JsonObject>();
	static final AtomicInteger ids = new AtomicInteger(1000);

	static void register() {
		StandIns.route("addplan", r -> {
			JsonObject p = r.json();
			p.addProperty("_id", String.valueOf(ids.incrementAndGet()));
			p.addProperty("username", r.user);
			plans.add(p);
			return p.toString();
		});
		StandIns.route("editplan", r -> {
			JsonObject p = plan(r.user, r.str("_id"));
			if (p == null)
				return "fail:noplan";
			JsonObject in = r.json();
			for (String k : in.keySet())
				if (!k.equals("username") && !k.equals("plantype"))
					p.add(k, in.get(k));
			return "succ:" + r.str("_id");
		});
		StandIns.route("deleteplan", r -> plans.remove(plan(r.seg[1], r.seg[0])) ? "succ:" + r.seg[0] : "fail:noplan");
		StandIns.route("getmyplans", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject p : plans)
				if (p.get("username").getAsString().equals(r.seg[0]) && p.get("plantype").getAsString().equals(r.seg[1]))
					a.add(p);
			return a.toString();
		});
		StandIns.route("getmyplan", r -> {
			JsonObject p = plan(r.seg[0], r.seg[1]);
			return p == null ? "fail:noplan" : p.toString();
		});
		StandIns.route("addbaby", r -> {
			List<String> l = babys.computeIfAbsent(r.user, k -> new CopyOnWriteArrayList<String>());
			if (l.contains(r.str("babyname")))
				return "fail:exists";
			l.add(r.str("babyname"));
			return "succ:" + r.str("babyname");
		});
		StandIns.route("getmybabys", r -> {
			JsonArray a = new JsonArray();
			for (String b : babys.getOrDefault(r.seg[0], new CopyOnWriteArrayList<String>())) {
				JsonObject o = new JsonObject();
				o.addProperty("babyname", b);
				a.add(o);
			}
			return a.toString();
		});
		StandIns.route("deletemybaby",
				r -> babys.containsKey(r.seg[0]) && babys.get(r.seg[0]).remove(r.seg[1]) ? "succ:" + r.seg[1] : "fail:nobaby");
		StandIns.route("deletetimetablebyname", r -> {
			for (JsonObject t : timetables)
				if (t.get("name").getAsString().equals(r.seg[0]))
					timetables.remove(t);
			return "succ:" + r.seg[0];
		});
		StandIns.route("gettimetable", r -> {
			JsonObject t = timetable(r.seg[1], r.seg[0]);
			return t == null ? "fail:notimetable" : t.toString();
		});
		StandIns.route("addtimetable", r -> {
			if (timetable(r.str("name"), r.str("week")) != null)
				return "fail:exists";
			JsonObject t = r.json();
			t.addProperty("_id", String.valueOf(ids.incrementAndGet()));
			timetables.add(t);
			return "succ:" + t.get("_id").getAsString();
		});
		StandIns.route("edittimetable", r -> {
			for (JsonObject t : timetables)
				if (t.get("_id").getAsString().equals(r.str("_id"))) {
					JsonObject in = r.json();
					for (String k : in.keySet())
						if (!k.equals("name") && !k.equals("week"))
							t.add(k, in.get(k));
					return "succ:" + r.str("_id");
				}
			return "fail:notimetable";
		});
	}

	/** a plan of a user by id, or null */
	public static JsonObject plan(String user, String id) {
		for (JsonObject p : plans)
			if (p.get("_id").getAsString().equals(id) && p.get("username").getAsString().equals(user))
				return p;
		return null;
	}

	static JsonObject timetable(String name, String week) {
		for (JsonObject t : timetables)
			if (t.get("name").getAsString().equals(name) && t.get("week").getAsString().equals(week))
				return t;
		return null;
	}
}
