// Stand-in for the publisher's entitlement and sign-in server, which this build does not include.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the publisher's entitlement and sign-in server. It listens on loopback and answers
 * from a JSON file: {"users": [{"name", "password", "entitlements": [...]}],
 * "deviceEntitlements": [...]}, each entitlement {"productId", "type", "subscriberId",
 * "subscriberType"}.
 * POST /signin {"user", "password"} answers {"token"} (a new random token each time) or 401;
 * GET /entitlements?token=T answers the user's entitlements (401 for an unknown token), without a
 * token the device's.
 */
public class EntitlementServer {
	private final HttpServer _server;
	private final Map<String, JSONObject> _usersByName = new HashMap<String, JSONObject>();
	private final JSONArray _deviceEntitlements;
	private final Map<String, String> _userNamesByToken = new ConcurrentHashMap<String, String>();

	private EntitlementServer(JSONObject data, int port) throws IOException, JSONException {
		JSONArray users = data.optJSONArray("users");
		for (int i = 0; users != null && i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			_usersByName.put(user.getString("name"), user);
		}
		JSONArray device = data.optJSONArray("deviceEntitlements");
		_deviceEntitlements = device != null ? device : new JSONArray();

		_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		_server.createContext("/signin", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				signIn(exchange);
			}
		});
		_server.createContext("/entitlements", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				entitlements(exchange);
			}
		});
	}

	/** Reads the users file and starts listening; port 0 takes any free port. */
	public static EntitlementServer start(File usersJson, int port) throws IOException, JSONException {
		String text = new String(Files.readAllBytes(usersJson.toPath()), StandardCharsets.UTF_8);
		EntitlementServer server = new EntitlementServer(new JSONObject(text), port);
		server._server.start();
		return server;
	}

	public int getPort() {
		return _server.getAddress().getPort();
	}

	public void stop() {
		_server.stop(0);
	}

	private void signIn(HttpExchange exchange) throws IOException {
		String name;
		String password;
		try (InputStream in = exchange.getRequestBody()) {
			JSONObject request = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			name = request.getString("user");
			password = request.getString("password");
		} catch (JSONException e) {
			send(exchange, 400, "{\"error\":\"expected {user, password}\"}");
			return;
		}

		JSONObject user = _usersByName.get(name);
		if (user == null || !password.equals(user.optString("password"))) {
			send(exchange, 401, "{\"error\":\"wrong user name or password\"}");
			return;
		}
		String token = UUID.randomUUID().toString();
		_userNamesByToken.put(token, name);
		send(exchange, 200, "{\"token\":" + JSONObject.quote(token) + "}");
	}

	private void entitlements(HttpExchange exchange) throws IOException {
		String token = null;
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith("token=")) {
					token = URLDecoder.decode(pair.substring("token=".length()), "UTF-8");
				}
			}
		}

		if (token == null) {
			send(exchange, 200, _deviceEntitlements.toString());
			return;
		}
		String name = _userNamesByToken.get(token);
		if (name == null) {
			send(exchange, 401, "{\"error\":\"unknown token\"}");
			return;
		}
		JSONArray entitlements = _usersByName.get(name).optJSONArray("entitlements");
		send(exchange, 200, entitlements != null ? entitlements.toString() : "[]");
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Arguments: the users JSON file, then the port (8765 when left out). */
	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: EntitlementServer <users.json> [port]");
			System.exit(2);
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
		EntitlementServer server = start(new File(args[0]), port);
		System.out.println("Entitlement server listening on http://127.0.0.1:" + server.getPort());
	}
}
