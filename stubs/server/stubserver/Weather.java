// Stand-in for the weather open-data service (open.weather.com.cn, port 80: forecast_v and index_v, each request signed
// with the caller's private key, refused with "data error" when the key is wrong) and for the backend city service
// (getcity, getprovcity), both over the area table in stubs/data/areas.txt.
package stubserver;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class Weather {
	/** the area table, one row per area by column name */
	static final List<Map<String, String>> areas = new ArrayList<Map<String, String>>();
	/** the callers' appids as sent → {appid that is signed, private key} */
	static final Map<String, String[]> apps = new HashMap<String, String[]>();
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMddHHmm");

	static void register() throws Exception {
		apps.put("YOUR_AVAILABLE_APPID", new String[] { "YOUR_WEATHER_APPID", "YOUR_WEATHER_PRIVATE_KEY" });
		apps.put("YOUR_APPID_PREFIX", new String[] { "YOUR_APPID", "YOUR_PRIVATE_KEY" });
		String[] cols = null;
		for (String line : Files.readAllLines(new File(StandIns.ROOT, "data/areas.txt").toPath())) {
			if (line.startsWith("#"))
				continue;
			String[] v = line.split(" ");
			if (cols == null) {
				cols = v;
				continue;
			}
			Map<String, String> a = new HashMap<String, String>();
			for (int i = 0; i < cols.length; i++)
				a.put(cols[i], v[i]);
			areas.add(a);
		}
		StandIns.route("getcity", r -> {
			JsonObject q = r.json();
			// a city lookup sends the city's name as DISTRICTEN: the answer is that city's own area
			if (q.has("DISTRICTEN"))
				q.add("NAMECN", q.remove("DISTRICTEN"));
			return find(q, "AREAID", "NAMECN");
		});
		StandIns.route("getprovcity", r -> find(r.json(), "DISTRICTCN"));
		StandIns.host("open.weather.com.cn", r -> {
			if (!r.path.equals("/data/"))
				return null;
			Map<String, String> q = new HashMap<String, String>();
			for (String p : String.valueOf(r.headers.get("query")).split("&"))
				q.put(p.split("=")[0], URLDecoder.decode(p.substring(p.indexOf('=') + 1), "UTF-8"));
			String[] app = apps.get(q.get("appid"));
			Map<String, String> a = area(q.get("areaid"));
			String date = String.valueOf(q.get("date"));
			if (app == null || a == null || !date.matches("\\d{12}") || !sign("http://open.weather.com.cn/data/?areaid="
					+ q.get("areaid") + "&type=" + q.get("type") + "&date=" + date + "&appid=" + app[0], app[1])
					.equals(q.get("key")))
				return "data error";
			if ("forecast_v".equals(q.get("type")))
				return forecast(a, LocalDateTime.parse(date, DATE));
			return "index_v".equals(q.get("type")) ? index(a) : "data error";
		});
	}

	/** the rows whose columns hold every field of the query, as the distinct values of the given columns */
	static String find(JsonObject query, String... cols) {
		Set<Map<String, String>> out = new LinkedHashSet<Map<String, String>>();
		for (Map<String, String> a : areas) {
			boolean match = query.size() > 0;
			for (String k : query.keySet())
				match &= query.get(k).getAsString().equals(a.get(k));
			Map<String, String> o = new LinkedHashMap<String, String>();
			for (String c : cols)
				o.put(c, a.get(c));
			if (match)
				out.add(o);
		}
		return out.isEmpty() ? "fail:noarea" : new Gson().toJson(out);
	}

	static Map<String, String> area(String id) {
		for (Map<String, String> a : areas)
			if (a.get("AREAID").equals(id))
				return a;
		return null;
	}

	static String sign(String data, String key) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes("UTF-8")));
	}

	/** the forecast published last before the request's date (at 08:00, 11:00 and 18:00) */
	static String forecast(Map<String, String> a, LocalDateTime t) {
		int h = t.getHour();
		t = h >= 18 ? t.withHour(18) : h >= 11 ? t.withHour(11) : h >= 8 ? t.withHour(8) : t.minusDays(1).withHour(18);
		JsonObject c = new JsonObject(), f = new JsonObject(), out = new JsonObject();
		c.addProperty("c1", a.get("AREAID"));
		c.addProperty("c3", a.get("NAMECN"));
		f.addProperty("f0", t.withMinute(0).format(DATE));
		JsonArray days = new JsonArray();
		for (int i = 0; i < 3; i++) {
			JsonObject d = new JsonObject();
			for (String k : "fa fb fc fd fe ff fg fh".split(" "))
				d.addProperty(k, a.get(k).split(",")[i]);
			days.add(d);
		}
		f.add("f1", days);
		out.add("c", c);
		out.add("f", f);
		return out.toString();
	}

	/** today's clothing, comfort and travel indexes, from its temperatures and weather */
	static String index(Map<String, String> a) {
		int max = day(a, "fc"), min = day(a, "fd"), weather = day(a, "fa");
		String[] levels = {
				max >= 28 ? "炎热:宜着短衫、短裤等清凉夏装。"
						: max >= 18 ? "舒适:宜着长袖衬衫、单裤等服装。" : "较冷:宜着毛衣、夹克等保暖服装。",
				max <= 28 && min >= 15 ? "舒适:温度适宜，感觉舒适。" : "较不舒适:温度偏高或偏低，注意增减衣物。",
				weather <= 1 ? "适宜:天气较好，适宜出游。" : "不宜:有雨或阴天，不宜出游。" };
		JsonArray i = new JsonArray();
		for (String l : levels) {
			JsonObject o = new JsonObject();
			o.addProperty("i4", l.split(":")[0]);
			o.addProperty("i5", l.split(":")[1]);
			i.add(o);
		}
		JsonObject out = new JsonObject();
		out.add("i", i);
		return out.toString();
	}

	static int day(Map<String, String> a, String k) {
		return Integer.parseInt(a.get(k).split(",")[0]);
	}
}
