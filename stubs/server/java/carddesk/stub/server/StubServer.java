/*
 * Stand-in for the app's backend: an HTTP server on 127.0.0.1 that answers, on one port, the
 * dispatch call (Login?method=query_shop), the RPC root /card/ (POST .../Customer|Login|CustomerLogin
 * ?method=<wire name>, form-urlencoded), uploads (POST /zmfile?path=..., raw bytes) and stored files
 * (GET /upload_files/<path>). All data lives in memory (StubState), seeded from carddesk-seed.json.
 * Test class path only.
 */
package carddesk.stub.server;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {
	private final HttpServer server;
	private final StubState state;
	private final StubHandler handler;

	/** Binds 127.0.0.1:port (0 = a free port) and loads the seed; start() begins serving. */
	public StubServer(int port) {
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		state = new StubState("127.0.0.1:" + getPort());
		handler = new StubHandler(state, getRootUrl());
		server.createContext("/", this::serve);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The RPC root the dispatch call hands out: http://127.0.0.1:port/card/ */
	public String getRootUrl() {
		return "http://127.0.0.1:" + getPort() + "/card/";
	}

	/** The in-memory state; lock on it while reading from another thread if the app may be calling. */
	public StubState getState() {
		return state;
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> params = form(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] reply;
		synchronized (state) {
			try {
				if (path.startsWith("/upload_files/")) {
					reply = state.files.get(path.substring("/upload_files/".length()));
					type = path.endsWith(".png") ? "image/png" : "image/jpeg";
					if (reply == null) {
						status = 404;
						reply = new byte[0];
					}
				} else if (path.endsWith("/zmfile")) {
					state.files.put(params.get("path"), body);
					reply = StubHandler.ok(params.get("path")).getBytes(StandardCharsets.UTF_8);
				} else if (path.endsWith("Customer") || path.endsWith("Login")) {
					params.putAll(form(new String(body, StandardCharsets.UTF_8)));
					reply = handler.call(params.get("method"), params).getBytes(StandardCharsets.UTF_8);
				} else {
					status = 404;
					reply = new byte[0];
				}
			} catch (Exception e) {
				e.printStackTrace();
				reply = StubHandler.fail(String.valueOf(e)).getBytes(StandardCharsets.UTF_8);
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply);
		}
	}

	private static Map<String, String> form(String text) {
		Map<String, String> map = new HashMap<String, String>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				map.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	/** Runs the server on args[0], or the system property carddesk.port, default 8090. */
	public static void main(String[] args) {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("carddesk.port", "8090"));
		StubServer server = new StubServer(port);
		server.start();
		System.out.println(server.getRootUrl());
	}
}
