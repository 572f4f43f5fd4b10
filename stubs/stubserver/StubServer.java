/*
 * Stand-in for the theme servers that the program talks to (theme.vendor.example and
 * theme.staging.vendor.example; the start and the tests resolve them to 127.0.0.1 through the JVM
 * hosts file stubs/hosts). Not part of the app: one small HTTP server on loopback, built on the
 * JDK's com.sun.net.httpserver, that serves every part's answers from a folder of data
 * (stubs/; the store's data is in stubs/store). Each part adds its own handler class in this
 * package and one line in start().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

	private final HttpServer server;
	private final ExecutorService executor;

	private StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
	}

	/** Starts the server on 127.0.0.1:port, serving from dataDir. */
	public static StubServer start(int port, File dataDir) {
		try {
			StubServer s = new StubServer(port);
			// the online store: store page, /index/type, lists, previews, packages (net part)
			s.handle("/", new StoreHandler(new File(dataDir, "store")));
			// the push server's registration address (push part)
			s.handle("/api/push/getrid", new PushRegistration());
			// the launcher themes' online list, its images and APKs (launcher-theme part)
			s.handle("/gothemes/", new GoThemeHandler(new File(dataDir, "gothemes")));
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Adds a handler for every request path under path (the longest matching path wins). */
	public void handle(String path, HttpHandler h) {
		server.createContext(path, h);
	}

	/** Answers with the body (none when empty) as the given content type. */
	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}
}
