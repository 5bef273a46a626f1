/*
 * Stand-in for the game's server, which can't be had here: a small in-memory HTTP server on
 * loopback that does the work each SDK call asks for (accounts with hashed passwords, tokens with
 * an expiry, profiles, icons, feedback, tcad ids, orders). Start it with main (see the README);
 * tests start it in-process on a free port.
 */
package com.sysato.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GameServer {
	/** Answers one call: a JSONObject is sent as JSON, a byte[] as an image, a String as an HTML page. */
	public interface Endpoint {
		Object handle(Map<String, String> params, byte[] body) throws Exception;
	}

	public static class User {
		public String id;
		public String account;
		public String nickname;
		public String email;
		String salt;
		String passwordHash;
		public String iconUrl = "";
		byte[] icon;
		final JSONArray feedback = new JSONArray();
	}

	public static final long TOKEN_LIFETIME_MS = 30L * 24 * 3600 * 1000;

	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final Map<String, User> usersByAccount = new HashMap<String, User>();
	private final Map<String, User> usersById = new HashMap<String, User>();
	private final Map<String, User> tokenUsers = new HashMap<String, User>();
	private final Map<String, Long> tokenExpiry = new HashMap<String, Long>();
	private final Map<String, String> tcadIds = new HashMap<String, String>();
	private final Map<String, String> orderStatus = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer http;
	private int nextUserId = 10001;

	public GameServer() {
		userEndpoints();
		feedbackEndpoints();
		endpoint("tcad", new Endpoint() {
			public Object handle(Map<String, String> p, byte[] body) {
				String appKey = p.get("app_key");
				if (appKey == null || appKey.isEmpty()) {
					return error("no app key");
				}
				if (!tcadIds.containsKey(appKey)) {
					tcadIds.put(appKey, "tcad" + (tcadIds.size() + 1));
				}
				JSONObject data = new JSONObject();
				data.put("tcadId", tcadIds.get(appKey));
				return success(data);
			}
		});
		endpoint("order/status", new Endpoint() {
			public Object handle(Map<String, String> p, byte[] body) {
				String status = orderStatus.get(p.get("order_id"));
				JSONObject answer = new JSONObject();
				answer.put(status == null ? "message" : "status", status == null ? "no such order" : status);
				return answer;
			}
		});
		// Later areas add their endpoints here, one line each.
		new AccountEndpoints(this);
		new PaymentEndpoints(this);
		new EventEndpoints(this);
		new AdEndpoints(this);
	}

	public void endpoint(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	/** Starts listening on 127.0.0.1; port 0 takes a free one. Returns the port. */
	public int start(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) {
				serve(exchange);
			}
		});
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** Marks an order paid ("1"), failed ("-1") or pending ("0"): billing answers unpaid unless a test says so. */
	public synchronized void setOrderStatus(String orderId, String status) {
		orderStatus.put(orderId, status);
	}

	private void serve(HttpExchange exchange) {
		try {
			byte[] body = readAll(exchange.getRequestBody());
			Map<String, String> params = new HashMap<String, String>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, "UTF-8"), params);
			}
			Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath().substring(1));
			Object answer;
			synchronized (this) {
				answer = endpoint == null ? null : endpoint.handle(params, body);
			}
			byte[] out;
			if (answer instanceof byte[]) {
				out = (byte[]) answer;
				exchange.getResponseHeaders().set("Content-Type", "image/png");
			} else {
				out = String.valueOf(answer).getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", answer instanceof String
						? "text/html; charset=UTF-8" : "application/json; charset=UTF-8");
			}
			exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	// ---- users and tokens ----

	private void userEndpoints() {
		endpoint("user/register", new Endpoint() {
			public Object handle(Map<String, String> p, byte[] body) throws Exception {
				String account = p.get("account");
				String password = p.get("password");
				if (isEmpty(account) || isEmpty(password)) {
					return error("account and password are required");
				}
				if (usersByAccount.containsKey(account)) {
					return error("account already exists");
				}
				String nickname = p.get("nickname");
				return tokenAnswer(createUser(account, isEmpty(nickname) ? account : nickname, password));
			}
		});
		endpoint("user/login", new Endpoint() {
			public Object handle(Map<String, String> p, byte[] body) throws Exception {
				User user = usersByAccount.get(p.get("account"));
				if (user == null || p.get("password") == null
						|| !user.passwordHash.equals(hash(user.salt, p.get("password")))) {
					return error("wrong account or password");
				}
				return tokenAnswer(user);
			}
		});
		endpoint("user/facebook_login", new Endpoint() {
			public Object handle(Map<String, String> p, byte[] body) throws Exception {
				String uid = p.get("uid");
				if (isEmpty(uid) || isEmpty(p.get("access_token"))) {
					return error("facebook uid and access token are required");
				}
				User user = usersByAccount.get("fb:" + uid);
				if (user == null) {
					String name = p.get("name");
					user = createUser("fb:" + uid, isEmpty(name) ? uid : name, Long.toHexString(random.nextLong()));
				}
				return tokenAnswer(user);
			}
		});
		endpoint("user/check_token", new Endpoint() {
			public Object handle(Map<String, String> p, byte[] body) {
				if (userByToken(p.get("token")) == null) {
					return error("invalid token");
				}
				JSONObject data = new JSONObject();
				data.put("token", p.get("token"));
				return success(data);
			}
		});
		endpoint("user/profile", new Endpoint() {
			public Object handle(Map<String, String> p, byte[] body) {
				String token = p.get("token");
				User user = userByToken(token);
				if (user == null) {
					return error("invalid token");
				}
				JSONObject profile = new JSONObject();
				profile.put("id", user.id);
				profile.put("name", user.account);
				profile.put("nickname", user.nickname);
				profile.put("email", user.email);
				profile.put("extra", token);
				JSONObject answer = success(null);
				answer.put("extra", tokenExpiry.get(token));
				answer.put("profile", profile);
				return answer;
			}
		});
		endpoint("user/info", new Endpoint() {
			public Object handle(Map<String, String> p, byte[] body) {
				User user = userByToken(p.get("token"));
				if (user == null) {
					return error("invalid token");
				}
				JSONObject data = new JSONObject();
				data.put("nickname", user.nickname);
				data.put("account", user.account);
				data.put("iconUrl", user.iconUrl);
				return success(data);
			}
		});
		endpoint("user/upload_icon", new Endpoint() {
			public Object handle(Map<String, String> p, byte[] body) {
				User user = userByToken(p.get("token"));
				if (user == null || body.length == 0) {
					return error(user == null ? "invalid token" : "no picture");
				}
				user.icon = body;
				user.iconUrl = baseUrl() + "icon?id=" + user.id + "&v=" + Integer.toHexString(random.nextInt());
				JSONObject data = new JSONObject();
				data.put("iconUrl", user.iconUrl);
				return success(data);
			}
		});
		endpoint("icon", new Endpoint() {
			public Object handle(Map<String, String> p, byte[] body) {
				User user = usersById.get(p.get("id"));
				return user == null ? null : user.icon;
			}
		});
		endpoint("user/change_password", new Endpoint() {
			public Object handle(Map<String, String> p, byte[] body) throws Exception {
				User user = userByToken(p.get("token"));
				if (user == null) {
					return error("invalid token");
				}
				if (p.get("old_password") == null || !user.passwordHash.equals(hash(user.salt, p.get("old_password")))) {
					return error("wrong password");
				}
				if (isEmpty(p.get("new_password"))) {
					return error("new password is required");
				}
				user.passwordHash = hash(user.salt, p.get("new_password"));
				return success(null);
			}
		});
	}

	private User createUser(String account, String nickname, String password) throws Exception {
		User user = new User();
		user.id = String.valueOf(nextUserId++);
		user.account = account;
		user.nickname = nickname;
		user.email = account.contains("@") ? account : "";
		user.salt = Long.toHexString(random.nextLong());
		user.passwordHash = hash(user.salt, password);
		usersByAccount.put(account, user);
		usersById.put(user.id, user);
		return user;
	}

	/** Issues a new token for the user, valid for TOKEN_LIFETIME_MS. */
	public String issueToken(User user) {
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		tokenUsers.put(token, user);
		tokenExpiry.put(token, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
		return token;
	}

	/** The user a token belongs to, or null when it is unknown or has expired. */
	public User userByToken(String token) {
		Long expiry = token == null ? null : tokenExpiry.get(token);
		if (expiry == null || expiry < System.currentTimeMillis()) {
			return null;
		}
		return tokenUsers.get(token);
	}

	/** Lets a test age a token past its expiry. */
	public synchronized void expireToken(String token) {
		tokenExpiry.put(token, System.currentTimeMillis() - 1);
	}

	private JSONObject tokenAnswer(User user) {
		JSONObject data = new JSONObject();
		data.put("token", issueToken(user));
		return success(data);
	}

	// ---- feedback ----

	private void feedbackEndpoints() {
		endpoint("feedback/post", new Endpoint() {
			public Object handle(Map<String, String> p, byte[] body) {
				User user = userByToken(p.get("token"));
				if (user == null || isEmpty(p.get("message"))) {
					return error(user == null ? "invalid token" : "empty message");
				}
				JSONObject item = new JSONObject();
				item.put("content", p.get("message"));
				item.put("type", 0);
				item.put("category", p.get("type"));
				item.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				user.feedback.add(item);
				return success(null);
			}
		});
		endpoint("feedback/list", new Endpoint() {
			public Object handle(Map<String, String> p, byte[] body) {
				User user = userByToken(p.get("token"));
				return user == null ? error("invalid token") : success(user.feedback);
			}
		});
	}

	// ---- helpers ----

	public static JSONObject success(Object data) {
		JSONObject answer = new JSONObject();
		answer.put("status", "success");
		if (data != null) {
			answer.put("data", data);
		}
		return answer;
	}

	public static JSONObject error(String message) {
		JSONObject answer = new JSONObject();
		answer.put("status", "error");
		answer.put("message", message);
		return answer;
	}

	static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static String hash(String salt, String password) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private static void parseForm(String form, Map<String, String> into) throws Exception {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Runs the stand-in on 127.0.0.1, on the port given (default 8080), until killed. */
	public static void main(String[] args) throws Exception {
		int port = new GameServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Game server stand-in listening on http://127.0.0.1:" + port + "/");
	}
}
