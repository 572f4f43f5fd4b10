/*
 * A stand-in for the vendor push server (not part of the app): its registration address
 * (/api/push/getrid), written from the form that gn.com.android.theme.push.InfoSendThread posts.
 * It keeps each accepted registration in memory and answers "success", or an error text naming
 * what the form lacks.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PushRegistration implements HttpHandler {

	/** Fields a registration needs; "at" (IMEI) and "plat" may be empty on a device. */
	private static final String[] NEEDED = {"rid", "mod", "ver", "th_ver", "ui_ver", "ls", "sr", "sa"};

	/** Every form posted, in order. */
	public static final List<Map<String, String>> POSTS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** The accepted registrations, in order. */
	public static final List<Map<String, String>> REGISTRATIONS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String answer;
		if (!"POST".equals(ex.getRequestMethod())) {
			answer = "error: POST a form";
		} else {
			Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			POSTS.add(form);
			answer = "success";
			for (String name : NEEDED) {
				String value = form.get(name);
				if (value == null || value.isEmpty()) {
					answer = "error: missing " + name;
					break;
				}
			}
			if ("success".equals(answer)) {
				REGISTRATIONS.add(form);
			}
		}
		StubServer.send(ex, 200, "text/plain; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> parse(String body) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return form;
	}
}
