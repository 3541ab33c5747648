// Stand-in for the app's location service (part of the backend stand-in): location fixes, common positions, SOS numbers
// and SOS pushes, which tell the sender's members; and for the TCP relay on port 5433, which acknowledges the login
// frame and records relay commands.
// Fix times are kept as the app sends them (UTC) and answered in ISO form; query dates are the phone's UTC+8 wall clock.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Locations {
	/** location fixes by user name, as the app posted them */
	public static final Map<String, List<JsonObject>> fixes = new ConcurrentHashMap<String, List<JsonObject>>();
	/** common positions by user name */
	public static final Map<String, List<JsonObject>> positions = new ConcurrentHashMap<String, List<JsonObject>>();
	/** every SOS push the app posted */
	public static final List<JsonObject> sosPushes = Collections.synchronizedList(new ArrayList<JsonObject>());
	/** every frame the TCP relay got other than logins, without its ^ marks */
	public static final List<String> relay = Collections.synchronizedList(new ArrayList<String>());

	static void register() throws Exception {
		StandIns.route("userlaloReceive", r -> {
			JsonObject f = r.json();
			f.addProperty("receivedtime", utc().format(System.currentTimeMillis()));
			list(fixes, f.get("username").getAsString()).add(f);
			return "succ:";
		});
		StandIns.route("getuserlalocurrent", r -> {
			List<JsonObject> l = sorted(r.seg[0]);
			return l.isEmpty() ? "null" : out(l.get(l.size() - 1)).toString();
		});
		StandIns.route("getuserslalos", r -> {
			JsonArray a = new JsonArray();
			for (JsonElement u : r.json().getAsJsonArray("usernames")) {
				List<JsonObject> l = sorted(u.getAsString());
				if (!l.isEmpty())
					a.add(out(l.get(l.size() - 1)));
			}
			return a.toString();
		});
		StandIns.route("getuserhislalos20", r -> {
			List<JsonObject> l = sorted(r.seg[0]);
			Collections.reverse(l);
			return array(l.subList(0, Math.min(20, l.size())));
		});
		StandIns.route("getuserlalohistorys", r -> {
			JsonObject q = r.json();
			String s = utc8(q.get("sdate").getAsString()), e = utc8(q.get("edate").getAsString());
			int size = q.get("maxUserLocationsPerPage").getAsInt(), from = q.get("page").getAsInt() * size;
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject f : sorted(q.get("username").getAsString())) {
				String t = f.get("datatime").getAsString();
				int type = f.get("loctype").getAsInt();
				if (t.compareTo(s) >= 0 && t.compareTo(e) <= 0 && (!q.has("loctype") || type == 61 || type == 1061))
					l.add(f);
			}
			return array(l.subList(Math.min(from, l.size()), Math.min(from + size, l.size())));
		});
		StandIns.route("getterminaltype", r -> {
			JsonObject u = Accounts.users.get(r.seg[0]);
			return u == null ? "fail:nouser" : u.get("terminaltype").getAsString();
		});
		StandIns.route("commonpositionadd", r -> {
			JsonObject p = r.json();
			p.addProperty("latitude", p.get("latitude").getAsDouble());
			p.addProperty("longitude", p.get("longitude").getAsDouble());
			list(positions, p.get("username").getAsString()).add(p);
			return "succ:";
		});
		StandIns.route("commonpositionlist", r -> array(list(positions, r.seg[0])));
		StandIns.route("commonpositiondelete", r -> list(positions, r.str("username"))
				.removeIf(p -> p.get("title").getAsString().equals(r.str("title"))) ? "succ:" : "fail:noposition");
		StandIns.route("getsosmtel", r -> {
			JsonObject u = Accounts.users.get(r.seg[0]), o = new JsonObject();
			if (u == null || !u.has("sosmtel"))
				return "fail:noset";
			o.add("sosmtel", u.get("sosmtel"));
			o.add("sosmsg", u.get("sosmsg"));
			return o.toString();
		});
		StandIns.route("setsosmtel", r -> {
			JsonObject u = Accounts.users.get(r.str("username"));
			if (u == null)
				return "fail:nouser";
			JsonArray tels = new JsonArray();
			tels.add(r.str("sosmtel1"));
			tels.add(r.str("sosmtel2"));
			u.add("sosmtel", tels);
			u.addProperty("sosmsg", r.str("sosmsg"));
			return "succ:";
		});
		StandIns.route("pushsosmsg", r -> {
			JsonObject sos = r.json();
			sosPushes.add(sos);
			// each member of the sender is told: a type-4 message "latitude|longitude|text", pushed to them
			String sender = sos.get("username").getAsString(), text = sos.getAsJsonArray("sosmtel").get(2).getAsString();
			for (String member : Members.links.getOrDefault(sender, Collections.emptyMap()).keySet())
				Messages.notify(sender, member, 4, sos.get("lat").getAsDouble() + "|" + sos.get("lng").getAsDouble() + "|" + text);
			return "succ:";
		});
		final ServerSocket server = new ServerSocket(5433, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			while (true)
				try {
					final Socket s = server.accept();
					new Thread(() -> relay(s)).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
		});
		t.setDaemon(true);
		t.start();
	}

	/** reads ^-delimited frames: a login (…CP05) is acknowledged with AP05, anything else is recorded */
	static void relay(Socket s) {
		try (Socket c = s) {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0;) {
				if (b != '^') {
					frame.write(b);
					continue;
				}
				String f = frame.toString("UTF-8");
				frame.reset();
				if (f.endsWith("CP05"))
					c.getOutputStream().write(("^" + f.substring(0, f.length() - 4) + "AP05^").getBytes("UTF-8"));
				else if (!f.isEmpty())
					relay.add(f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static List<JsonObject> list(Map<String, List<JsonObject>> m, String user) {
		return m.computeIfAbsent(user, k -> Collections.synchronizedList(new ArrayList<JsonObject>()));
	}

	/** a user's fixes, oldest first */
	static List<JsonObject> sorted(String user) {
		List<JsonObject> l = new ArrayList<JsonObject>(list(fixes, user));
		l.sort(Comparator.comparing(f -> f.get("datatime").getAsString()));
		return l;
	}

	/** a record as the app reads it back: its time in ISO form */
	static JsonObject out(JsonObject f) {
		JsonObject o = f.deepCopy();
		o.addProperty("datatime", f.get("datatime").getAsString().replace(' ', 'T') + ".000Z");
		return o;
	}

	static String array(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject f : l)
			a.add(out(f));
		return a.toString();
	}

	static SimpleDateFormat utc() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	/** a UTC+8 wall-clock time as UTC */
	static String utc8(String time) throws Exception {
		SimpleDateFormat f = utc();
		return f.format(f.parse(time).getTime() - 8 * 3600 * 1000L);
	}
}
