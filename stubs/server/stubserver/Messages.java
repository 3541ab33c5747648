// Stand-in for the app's message service (part of the backend stand-in): messages, message pictures (kept in the OSS
// stand-in's store, where the app's image loader also finds them), the messages the server itself sends, and the push
// client ids of the users.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Messages {
	/** messages as the app posted them, oldest first, each with its _id */
	public static final List<JsonObject> messages = new CopyOnWriteArrayList<JsonObject>();

	static void register() {
		StandIns.route("getmymessage", r -> {
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonObject m : messages)
				if (m.get("receiveuser").getAsString().equals(r.seg[0]))
					mine.add(0, m);
			int size = Integer.parseInt(r.seg[3]), from = size * Integer.parseInt(r.seg[4]);
			JsonArray a = new JsonArray();
			for (int i = from; i < Math.min(mine.size(), from + size); i++)
				a.add(out(mine.get(i)));
			return a.size() == 0 ? "" : a.toString();
		});
		StandIns.route("getMessageinfo", r -> {
			JsonObject m = find(r.seg[0]);
			return m == null ? "fail:nomessage" : out(m).toString();
		});
		StandIns.route("deletemsg", r -> {
			int n = 0;
			if (r.method.equals("POST")) {
				for (JsonElement id : r.json().getAsJsonArray("ids"))
					n += delete(r.user, id.getAsString());
			} else
				n = delete(r.seg[0], r.seg[2]);
			return n > 0 ? "succ:" + n : "fail:nomessage";
		});
		StandIns.route("postmessage", r -> {
			JsonObject m = r.json();
			if (!Accounts.users.containsKey(r.str("receiveuser")))
				return "fail:nouser";
			m.addProperty("_id", UUID.randomUUID().toString());
			messages.add(m);
			JsonObject o = new JsonObject();
			o.add("msgid", m.get("_id"));
			o.add("senduser", m.get("senduser"));
			return o.toString();
		});
		StandIns.open("uploadImg", r -> {
			Map<String, byte[]> parts = parts(r);
			String name = text(parts, "filename") + ".jpg";
			OssStore.objects.put(key(text(parts, "username") + "/" + text(parts, "subdir") + "/" + name),
					parts.get("appuploadfile"));
			return "succ:" + name;
		});
		StandIns.open("useruploadfiles", r -> OssStore.objects.get(key(String.join("/", r.seg))));
		StandIns.route("getmemberpushclientid", r -> {
			JsonObject u = Accounts.users.get(r.seg[0]);
			return u == null || !u.has("pushclientid") ? "" : u.get("pushclientid").getAsString();
		});
		StandIns.route("updatepushclientid", r -> {
			JsonObject u = Accounts.users.get(r.str("username"));
			if (u == null)
				return "fail:nouser";
			u.addProperty("pushclientid", r.str("pushclientid"));
			return "succ:";
		});
	}

	/** stores a message the server sends, and pushes it to the receiver's client id as the push-notify service gets it */
	static void notify(String sender, String receiver, int type, String text) {
		JsonObject m = new JsonObject(), push = new JsonObject(), u = Accounts.users.get(receiver);
		m.addProperty("_id", UUID.randomUUID().toString());
		m.addProperty("msg", text);
		m.addProperty("senduser", sender);
		m.addProperty("receiveuser", receiver);
		m.addProperty("senddate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		m.addProperty("msgtype", type);
		m.addProperty("status", 0);
		m.add("attachment", new JsonArray());
		messages.add(m);
		if (u == null || !u.has("pushclientid"))
			return;
		push.add("CLIENTID", u.get("pushclientid"));
		push.addProperty("title", sender + "的消息");
		push.addProperty("text", text.length() > 20 ? text.substring(0, 19) + "..." : text);
		push.addProperty("TransmissionContent", m.get("_id").getAsString() + "^" + type + "^" + sender + "^" + text.replace("^", "~"));
		StandIns.pushes.add(push);
	}

	static JsonObject find(String id) {
		for (JsonObject m : messages)
			if (m.get("_id").getAsString().equals(id))
				return m;
		return null;
	}

	static int delete(String owner, String id) {
		JsonObject m = find(id);
		return m != null && m.get("receiveuser").getAsString().equals(owner) && messages.remove(m) ? 1 : 0;
	}

	/** a message as the app reads it: senddate as an ISO date with a fraction, in the sender's local time */
	static JsonObject out(JsonObject m) {
		JsonObject o = m.deepCopy();
		o.addProperty("senddate", m.get("senddate").getAsString().replace(' ', 'T') + ".000");
		return o;
	}

	static String key(String path) {
		return "/zwwlanxin/userappfiles/userfiles/" + path;
	}

	static String text(Map<String, byte[]> parts, String name) {
		return new String(parts.get(name), StandardCharsets.UTF_8);
	}

	/** the parts of a multipart/form-data body by field name */
	static Map<String, byte[]> parts(StandIns.Req r) {
		String boundary = r.headers.get("content-type").replaceAll(".*boundary=", "");
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		Pattern name = Pattern.compile("name=\"([^\"]*)\"");
		for (String p : new String(r.raw, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
			int body = p.indexOf("\r\n\r\n");
			Matcher m = name.matcher(p);
			if (body > 0 && m.find() && m.start() < body)
				parts.put(m.group(1), p.substring(body + 4, p.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}
}
