/*
 * Stand-in for the online theme store's server (part of the stand-in StubServer, not of the app).
 * Everything is computed from the data folder:
 *   types.properties                    categories, id=name
 *   themes/<folder>/store.properties    tid (category id), downloads, topic (optional)
 *   themes/<folder>/package/            the theme package's files; its since.properties gives the
 *                                       identify, its language.properties the title (en_US) and
 *                                       screen_density
 * Paths: /?params=..   store page; /index/type   categories as JSON; /list?params=..&topic=..&tid=..
 * &orderby=id|down   list page; /preview?id=..&prev=..&next=..[&pam=pre|next]   preview page, or
 * with pam the page that sends the app to the neighbouring theme; /package/<identify>.gnz   the
 * package zipped from its folder; /image/<identify>/<entry>   a file of the package.
 * Pages call into the app through the Cordova bridge (window.cordovaNative) under the service
 * name NetThemePlugin; each call is an element with data-action and data-args (a JSON array).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class StoreHandler implements HttpHandler {

	static final String SERVICE = "NetThemePlugin";

	private final File dataDir;

	public StoreHandler(File dataDir) {
		this.dataDir = dataDir;
	}

	/** One store theme, read from its folder. */
	static class Theme {
		String identify, title, tid, topic, density;
		long downloads;
		File pkg;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String host = "http://" + ex.getRequestHeaders().getFirst("Host");
			if (path.equals("/")) {
				send(ex, 200, "text/html", storePage(host, q));
			} else if (path.equals("/index/type")) {
				send(ex, 200, "application/json", types());
			} else if (path.equals("/list")) {
				send(ex, 200, "text/html", listPage(host, q));
			} else if (path.equals("/preview")) {
				Theme t = find(q.get("id"));
				if (t == null) {
					send(ex, 404, "text/plain", "no theme " + q.get("id"));
				} else {
					send(ex, 200, "text/html", q.containsKey("pam") ? navPage(host, t, q.get("pam")) : previewPage(host, t));
				}
			} else if (path.startsWith("/package/") && path.endsWith(".gnz")) {
				Theme t = find(path.substring(9, path.length() - 4));
				if (t == null) {
					send(ex, 404, "text/plain", "no package");
				} else {
					StubServer.send(ex, 200, "application/octet-stream", ThemePackages.zip(t.pkg));
				}
			} else if (path.startsWith("/image/")) {
				String[] p = path.substring(7).split("/", 2);
				Theme t = find(p[0]);
				File f = t == null || p.length < 2 ? null : new File(t.pkg, p[1]).getCanonicalFile();
				if (f == null || !f.isFile() || !f.getPath().startsWith(t.pkg.getCanonicalPath())) {
					send(ex, 404, "text/plain", "no image");
				} else {
					StubServer.send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
				}
			} else {
				send(ex, 404, "text/plain", "not found: " + path);
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	// ---- data ----

	private static Properties props(File f) throws IOException {
		Properties p = new Properties();
		if (f.isFile()) {
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			}
		}
		return p;
	}

	/** Every theme, newest (largest identify) first. */
	List<Theme> themes() throws IOException {
		List<Theme> list = new ArrayList<Theme>();
		File[] dirs = new File(dataDir, "themes").listFiles();
		if (dirs != null) {
			for (File d : dirs) {
				Theme t = new Theme();
				t.pkg = new File(d, "package").getCanonicalFile();
				Properties store = props(new File(d, "store.properties"));
				Properties lang = props(new File(t.pkg, "language.properties"));
				t.identify = props(new File(t.pkg, "since.properties")).getProperty("since");
				if (t.identify == null) {
					continue;
				}
				t.title = lang.getProperty("en_US", d.getName());
				t.density = lang.getProperty("screen_density");
				t.tid = store.getProperty("tid", "");
				t.topic = store.getProperty("topic");
				t.downloads = Long.parseLong(store.getProperty("downloads", "0"));
				list.add(t);
			}
		}
		list.sort(Comparator.comparing((Theme t) -> Long.parseLong(t.identify)).reversed());
		return list;
	}

	private Theme find(String identify) throws IOException {
		for (Theme t : themes()) {
			if (t.identify.equals(identify)) {
				return t;
			}
		}
		return null;
	}

	/** The themes a device of the given display (the third field of params) can use. */
	private List<Theme> forDisplay(Map<String, String> q) throws IOException {
		String[] params = q.getOrDefault("params", "").split("_");
		List<Theme> list = themes();
		if (params.length > 2) {
			list.removeIf(t -> t.density != null && !t.density.equals(params[2]));
		}
		return list;
	}

	private String types() throws IOException {
		Properties p = props(new File(dataDir, "types.properties"));
		List<String> ids = new ArrayList<String>(p.stringPropertyNames());
		ids.sort(Comparator.comparing(Long::parseLong));
		StringBuilder sb = new StringBuilder("{\"themeTypes\":[");
		for (String id : ids) {
			sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",");
			sb.append("{\"id\":").append(json(id)).append(",\"name\":").append(json(p.getProperty(id))).append('}');
		}
		return sb.append("]}").toString();
	}

	// ---- pages ----

	private String storePage(String host, Map<String, String> q) throws IOException {
		String params = "?params=" + enc(q.getOrDefault("params", ""));
		StringBuilder sb = head("Theme store");
		sb.append("<p id=\"offline\" hidden>No network</p>\n");
		sb.append("<script>cordova.exec(null, function(){document.getElementById('offline').hidden=false;}, \"")
				.append(SERVICE).append("\", \"getconnectioninfo\", []);</script>\n");
		sb.append("<h2>Lists</h2>\n<ul>\n");
		sb.append(li("startlistactivity", "All themes", host + "/list" + params, "null"));
		Set<String> topics = new LinkedHashSet<String>();
		List<Theme> themes = forDisplay(q);
		for (Theme t : themes) {
			if (t.topic != null) {
				topics.add(t.topic);
			}
		}
		for (String topic : topics) {
			sb.append(li("startlistactivity", topic, host + "/list" + params + "&topic=" + enc(topic), topic));
		}
		sb.append("</ul>\n<h2>New</h2>\n<ul>\n");
		for (Theme t : themes) {
			sb.append(preItem(host, t, themes()));
		}
		return sb.append("</ul>\n</body></html>\n").toString();
	}

	private String listPage(String host, Map<String, String> q) throws IOException {
		List<Theme> list = forDisplay(q);
		String tid = q.getOrDefault("tid", "0");
		String topic = q.get("topic");
		list.removeIf(t -> !"0".equals(tid) && !tid.equals(t.tid) || topic != null && !topic.equals(t.topic));
		if ("down".equals(q.get("orderby"))) {
			list.sort(Comparator.comparingLong((Theme t) -> t.downloads).reversed());
		}
		StringBuilder sb = head(topic != null ? topic : "Themes");
		sb.append("<ul>\n");
		for (Theme t : list) {
			sb.append(preItem(host, t, themes()));
		}
		return sb.append("</ul>\n</body></html>\n").toString();
	}

	private String previewPage(String host, Theme t) throws IOException {
		StringBuilder sb = head(t.title);
		File[] previews = new File(t.pkg, "other/preview").listFiles();
		if (previews != null) {
			java.util.Arrays.sort(previews);
			for (File f : previews) {
				sb.append("<img src=\"").append(host).append("/image/").append(t.identify)
						.append("/other/preview/").append(f.getName()).append("\" alt=\"").append(f.getName()).append("\">\n");
			}
		}
		sb.append("<p>").append(esc(t.title)).append(" (").append(t.downloads).append(" downloads)</p>\n");
		sb.append(call("a", "reloadpretheme", "Reload", new String[] { t.identify }));
		return sb.append("</body></html>\n").toString();
	}

	/**
	 * The page that pam=pre|next gives: it sends the web view to the neighbouring theme's link,
	 * whose &-separated fields the app reads by position: [0] address, [1] previous flag, [2] next
	 * flag, [3] free, [4] title (\\u escaped), [5] download address, [6] identify.
	 */
	private String navPage(String host, Theme t, String pam) throws IOException {
		List<Theme> all = themes();
		int i = indexOf(all, t) + ("pre".equals(pam) ? -1 : 1);
		if (i < 0 || i >= all.size()) {
			i = indexOf(all, t);
		}
		Theme n = all.get(i);
		String link = preUrl(host, n, all) + "&nav=" + pam + "&title=" + uescape(n.title)
				+ "&downloadurl=" + downloadUrl(host, n) + "&identify=" + n.identify;
		return head(n.title).append("<a id=\"nav\" href=\"").append(link).append("\">").append(esc(n.title))
				.append("</a>\n<script>location.href = document.getElementById('nav').href;</script>\n</body></html>\n").toString();
	}

	// ---- page parts ----

	private static int indexOf(List<Theme> all, Theme t) {
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).identify.equals(t.identify)) {
				return i;
			}
		}
		return -1;
	}

	/** Preview address: [0] /preview?id=.., [1] prev=<identify or 0>, [2] next=<identify or 0>. */
	private static String preUrl(String host, Theme t, List<Theme> all) {
		int i = indexOf(all, t);
		String prev = i > 0 ? all.get(i - 1).identify : "0";
		String next = i + 1 < all.size() ? all.get(i + 1).identify : "0";
		return host + "/preview?id=" + t.identify + "&prev=" + prev + "&next=" + next;
	}

	private static String downloadUrl(String host, Theme t) {
		return host + "/package/" + t.identify + ".gnz";
	}

	private static String preItem(String host, Theme t, List<Theme> all) {
		return "<li>" + call("a", "startpreactivity", t.title,
				new String[] { t.identify, t.title, preUrl(host, t, all), downloadUrl(host, t) }) + "</li>\n";
	}

	private static String li(String action, String text, String... args) {
		return "<li>" + call("a", action, text, args) + "</li>\n";
	}

	/** An element whose click calls action on the app with args. */
	private static String call(String tag, String action, String text, String[] args) {
		StringBuilder a = new StringBuilder("[");
		for (String s : args) {
			a.append(a.length() > 1 ? "," : "").append(json(s));
		}
		return "<" + tag + " href=\"#\" data-action=\"" + action + "\" data-args='" + a + "]' onclick=\"return call(this)\">"
				+ esc(text) + "</" + tag + ">";
	}

	private static StringBuilder head(String title) {
		return new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>").append(esc(title))
				.append("</title>\n<script>\n")
				.append("var cordova = {n: 0, cb: {},\n")
				.append(" exec: function(ok, fail, service, action, args) { var id = service + (++cordova.n);")
				.append(" cordova.cb[id] = [ok, fail]; return cordovaNative.exec(service, action, JSON.stringify(args), id); },\n")
				.append(" callbackFromNative: function(id, success, status, message, keep) { var c = cordova.cb[id];")
				.append(" if (!keep) delete cordova.cb[id]; var f = c && c[success ? 0 : 1]; if (f) f(message); }};\n")
				.append("function call(a) { cordova.exec(null, null, \"").append(SERVICE)
				.append("\", a.getAttribute('data-action'), JSON.parse(a.getAttribute('data-args'))); return false; }\n")
				.append("</script></head><body>\n<h1>").append(esc(title)).append("</h1>\n");
	}

	// ---- text ----

	/** JSON string; every character outside plain ASCII letters and digits safe in HTML goes as \\uXXXX. */
	static String json(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c < 0x20 || c > 0x7e || "\"\\'<>&".indexOf(c) >= 0) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	/** Every character but ASCII letters and digits as \\uXXXX, so the text holds no &, = or space. */
	private static String uescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			sb.append(Character.isLetterOrDigit(c) && c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** The query's fields; the first of a repeated name wins. */
	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					q.putIfAbsent(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		StubServer.send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}
}
