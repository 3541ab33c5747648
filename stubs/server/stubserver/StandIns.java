// Stand-in for the app's servers (not part of the app): the backend on 6111 and 6112 under all its host names, the OSS
// token service on 5110, the push-notify service on 5633 and the plain-file hosts on port 80, all on 127.0.0.1, with
// state in memory. Started once per JVM by the tests and by the start command.
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandIns {

	/** One request as a route sees it. */
	public static class Req {
		public String method, host, path, body, user;
		public int port;
		/** the path segments after the route's name, URL-decoded */
		public String[] seg;
		public byte[] raw;
		public Map<String, String> headers = new HashMap<String, String>();

		public JsonObject json() {
			return JsonParser.parseString(body).getAsJsonObject();
		}

		public String str(String field) {
			JsonObject o = json();
			return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
		}
	}

	/** A route answers a String (text or JSON), a byte[], or an Integer HTTP status; null answers 404. */
	public interface Route {
		Object handle(Req r) throws Exception;
	}

	static final Map<String, Route> routes = new HashMap<String, Route>();
	static final Map<String, Boolean> openRoutes = new HashMap<String, Boolean>();
	static final Map<String, Route> hosts = new HashMap<String, Route>();
	/** every push sent to pushToSingleNotify.aspx, as the JSON the app posted */
	public static final List<JsonObject> pushes = Collections.synchronizedList(new ArrayList<JsonObject>());
	public static final File ROOT = new File(System.getProperty("stubs.dir", "stubs"));
	private static boolean started;

	/** a route that needs the login token in header useragents */
	public static void route(String name, Route r) {
		routes.put(name, r);
	}

	/** a route that takes no token */
	public static void open(String name, Route r) {
		routes.put(name, r);
		openRoutes.put(name, true);
	}

	/** a handler for a host name on port 80 */
	public static void host(String name, Route r) {
		hosts.put(name, r);
	}

	public static synchronized void start() throws Exception {
		if (started)
			return;
		started = true;
		open("pushToSingleNotify.aspx", r -> {
			pushes.add(r.json());
			return "succ:" + pushes.size();
		});
		Accounts.register();
		OssStore.register();
		Members.register();
		Locations.register();
		Messages.register();
		Shares.register();
		Plans.register();
		Weather.register();
		for (int port : new int[] { 6111, 6112, 5110, 5633 })
			serve(port, StandIns::backend);
		serve(80, r -> {
			Route h = hosts.get(r.host);
			if (h != null)
				return h.handle(r);
			File f = new File(ROOT, "www/" + r.host + r.path);
			return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		});
	}

	static Object backend(Req r) throws Exception {
		String[] parts = r.path.substring(1).split("/", -1);
		Route h = routes.get(parts[0]);
		if (h == null)
			return null;
		r.seg = new String[parts.length - 1];
		for (int i = 1; i < parts.length; i++)
			r.seg[i - 1] = URLDecoder.decode(parts[i], "UTF-8");
		r.user = Accounts.tokenUser(r.headers.get("useragents"));
		if (r.user == null && !openRoutes.containsKey(parts[0]))
			return "fail:usercheckfail";
		return h.handle(r);
	}

	static void serve(int port, Route handler) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", ex -> answer(ex, port, handler));
		server.start();
	}

	static void answer(HttpExchange ex, int port, Route handler) {
		try {
			Req r = new Req();
			r.method = ex.getRequestMethod();
			r.port = port;
			r.path = ex.getRequestURI().getRawPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			r.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
			for (String k : ex.getRequestHeaders().keySet())
				r.headers.put(k.toLowerCase(), ex.getRequestHeaders().getFirst(k));
			r.headers.put("query", ex.getRequestURI().getRawQuery());
			r.raw = readAll(ex.getRequestBody());
			r.body = new String(r.raw, StandardCharsets.UTF_8);
			Object out;
			try {
				out = handler.handle(r);
			} catch (Exception e) {
				e.printStackTrace();
				out = "fail:" + e;
			}
			if (out == null || out instanceof Integer) {
				ex.sendResponseHeaders(out == null ? 404 : (Integer) out, -1);
			} else {
				byte[] bytes = out instanceof byte[] ? (byte[]) out : out.toString().getBytes(StandardCharsets.UTF_8);
				String type = out instanceof byte[] ? URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes))
						: "text/plain; charset=utf-8";
				ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
				boolean body = bytes.length > 0 && !r.method.equals("HEAD");
				ex.sendResponseHeaders(200, body ? bytes.length : -1);
				if (body)
					try (OutputStream os = ex.getResponseBody()) {
						os.write(bytes);
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}
}
