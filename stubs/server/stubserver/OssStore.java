// Stand-in for the OSS token service (osstoken, demoosstoken: signs what the app sends, HMAC-SHA1 then base64, with a
// secret) and for the OSS object store on port 80 (<bucket>.oss-cn-beijing.aliyuncs.com: checks that signature over the
// request, keeps and serves the bytes).
package stubserver;

import java.net.URLDecoder;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OssStore {
	static final String KEY_ID = "standinkey", SECRET = "standin-oss-secret";
	static final String HOST = "oss-cn-beijing.aliyuncs.com";
	/** stored objects by "/<bucket>/<key>" */
	public static final Map<String, byte[]> objects = new ConcurrentHashMap<String, byte[]>();

	static void register() {
		StandIns.Route token = r -> {
			String member = r.str("membername");
			if (!member.equals(r.user) && !Members.linked(r.user, member))
				return "fail:nopermission";
			return "OSS " + KEY_ID + ":" + sign(r.str("content"));
		};
		StandIns.route("osstoken", token);
		StandIns.route("demoosstoken", token);
		for (String bucket : new String[] { "zwwlanxin" })
			StandIns.host(bucket + "." + HOST, r -> {
				String resource = "/" + bucket + URLDecoder.decode(r.path.replace("+", "%2B"), "UTF-8");
				String content = r.method + "\n" + header(r, "content-md5") + "\n"
						+ (r.method.equals("PUT") ? header(r, "content-type") : "") + "\n" + header(r, "date") + "\n"
						+ resource;
				if (!("OSS " + KEY_ID + ":" + sign(content)).equals(r.headers.get("authorization")))
					return 403;
				if (r.method.equals("PUT")) {
					objects.put(resource, r.raw);
					return new byte[0];
				}
				return objects.get(resource);
			});
	}

	static String header(StandIns.Req r, String name) {
		String v = r.headers.get(name);
		return v == null ? "" : v;
	}

	static String sign(String content) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(SECRET.getBytes("UTF-8"), "HmacSHA1"));
		return Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes("UTF-8")));
	}
}
