// Stand-in for the app's share service (part of the backend stand-in): shares with their photos' keys, praises and
// comments; a user's feed holds their own shares and their members'.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class Shares {
	/** every share, oldest first, as the ShareModel JSON the app reads */
	public static final List<JsonObject> shares = new CopyOnWriteArrayList<JsonObject>();

	static void register() {
		StandIns.route("addaxshare", r -> {
			JsonObject s = r.json();
			s.addProperty("_id", UUID.randomUUID().toString());
			s.addProperty("createdAt", now());
			if (!s.has("image"))
				s.add("image", new JsonObject());
			if (!s.getAsJsonObject("image").has("files"))
				s.getAsJsonObject("image").add("files", new JsonArray());
			for (String k : new String[] { "comments", "PraiseUsers" })
				if (!s.has(k))
					s.add(k, new JsonArray());
			shares.add(s);
			return "succ:" + s.get("_id").getAsString();
		});
		StandIns.route("getaxshares", r -> page(r, true));
		StandIns.route("getmyaxshares", r -> page(r, false));
		StandIns.route("sharepraise", r -> {
			JsonObject s = find(r.str("shareid"));
			if (s == null)
				return "fail:noshare";
			JsonArray p = s.getAsJsonArray("PraiseUsers");
			if (!p.contains(new JsonPrimitive(r.str("praiseuser"))))
				p.add(r.str("praiseuser"));
			return "succ:" + p.size();
		});
		StandIns.route("addsharecomment", r -> {
			JsonObject s = find(r.str("_id"));
			if (s == null)
				return "fail:noshare";
			JsonObject c = new JsonObject();
			c.addProperty("user", r.str("user"));
			c.addProperty("body", r.str("body"));
			c.addProperty("createdAt", now());
			s.getAsJsonArray("comments").add(c);
			return "succ:" + s.getAsJsonArray("comments").size();
		});
		StandIns.route("delaxshares", r -> {
			JsonObject s = find(r.seg[0]);
			if (s == null || !s.get("username").getAsString().equals(r.user))
				return "fail:nopermission";
			shares.remove(s);
			return "succ:" + r.seg[0];
		});
	}

	/** seg: user, page index, page size; the feed takes the user's members' shares too; newest first */
	static String page(StandIns.Req r, boolean feed) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject s : shares) {
			String author = s.get("username").getAsString();
			if (author.equals(r.seg[0]) || feed && Members.linked(r.seg[0], author))
				all.add(0, s);
		}
		int size = Integer.parseInt(r.seg[2]), from = Integer.parseInt(r.seg[1]) * size;
		JsonArray page = new JsonArray();
		for (int i = from; i < all.size() && i < from + size; i++)
			page.add(all.get(i));
		JsonObject out = new JsonObject();
		out.addProperty("count", all.size());
		out.add("share", page);
		return out.toString();
	}

	static JsonObject find(String id) {
		for (JsonObject s : shares)
			if (s.get("_id").getAsString().equals(id))
				return s;
		return null;
	}

	static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}
}
