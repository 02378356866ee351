// Stand-in for the forum server, which cannot be had here (JDK only). It keeps the users, topics
// and replies of forum-data.txt beside it, signs users in and out, and answers the app's
// SessionStore calls with what it computes from that data. Every call takes form parameters and
// answers {"success": ..., "message": ..., "data": ...}; /avatar/NAME serves a PNG.
// Run from the project's root: java stubs/server/forumserver/ForumServer.java [port, 8765]
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class ForumServer {

	static final class User {
		String id, name, password, displayName, avatar;
		long registered, following, followers;
		boolean restricted;
		final Map<String, String> customFields = new LinkedHashMap<>();
		Long signedInAt;
	}

	/** A topic's opening post (with its title) or a reply. */
	static final class Post {
		String topicId, title;
		User user;
		long date;
	}

	private static final String[] FLAGS = { "signUpEnabled", "guestPeopleEnabled", "guestSearchEnabled", "messageEnabled",
			"conversationEnabled" };

	private final Map<String, Object> flags = new LinkedHashMap<>();
	private final List<User> users = new ArrayList<>();
	private final List<Post> topics = new ArrayList<>();
	private final List<Post> replies = new ArrayList<>();
	/** token: {token secret, user} */
	private final Map<String, Object[]> sessions = new ConcurrentHashMap<>();
	private final HttpServer http;

	private ForumServer(int port, Path data) throws IOException {
		Map<String, String> topicTitles = new HashMap<>();
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			for (int i = 0; i < f.length; i++) {
				f[i] = f[i].trim();
			}
			if (f[0].equals("forum")) {
				for (int i = 0; i < FLAGS.length; i++) {
					flags.put(FLAGS[i], f[i + 1]);
				}
			} else if (f[0].equals("user")) {
				User user = new User();
				user.id = f[1];
				user.name = f[2];
				user.password = f[3];
				user.displayName = f[4];
				user.registered = time(f[5]);
				user.following = Long.parseLong(f[6]);
				user.followers = Long.parseLong(f[7]);
				user.restricted = f[8].equals("1");
				user.avatar = f[9];
				for (String field : f[10].split(";")) {
					if (field.contains("=")) {
						user.customFields.put(field.substring(0, field.indexOf('=')).trim(), field.substring(field.indexOf('=') + 1).trim());
					}
				}
				users.add(user);
			} else {
				Post post = new Post();
				post.topicId = f[1];
				post.user = user(f[2], null);
				post.date = time(f[3]);
				if (f[0].equals("topic")) {
					post.title = f[4];
					topicTitles.put(post.topicId, post.title);
					topics.add(post);
				} else {
					post.title = topicTitles.get(post.topicId);
					replies.add(post);
				}
			}
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts on the port (0: a free one) with the data file. */
	public static ForumServer start(int port, Path data) throws IOException {
		return new ForumServer(port, data);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ForumServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, Paths.get("stubs/server/forumserver/forum-data.txt"));
		System.out.println("forum stand-in on http://127.0.0.1:" + server.port() + "/");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "application/json";
		if (path.startsWith("/avatar/")) {
			body = avatar(path);
			type = "image/png";
		} else {
			Map<String, String> params = new HashMap<>();
			try (Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8")) {
				for (String pair : in.useDelimiter("\\A").hasNext() ? in.next().split("&") : new String[0]) {
					String[] nameValue = pair.split("=", 2);
					params.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
				}
			}
			String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
			body = json(answer(path.substring(1), params, host)).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Map<String, Object> answer(String call, Map<String, String> params, String host) {
		Object[] session = sessions.get(String.valueOf(params.get("token")));
		User signedIn = session != null && session[0].equals(params.get("tokenSecret")) ? (User) session[1] : null;
		switch (call) {
		case "config":
			return ok(flags);
		case "signin":
			String name = params.getOrDefault("userName", ""), password = params.getOrDefault("password", "");
			if (name.isEmpty() || password.isEmpty()) {
				return failure("Enter your user name and password.");
			}
			for (User user : users) {
				if (user.name.equals(name) && user.password.equals(password)) {
					String token = UUID.randomUUID().toString(), tokenSecret = UUID.randomUUID().toString();
					sessions.put(token, new Object[] { tokenSecret, user });
					user.signedInAt = System.currentTimeMillis();
					return ok(map("token", token, "tokenSecret", tokenSecret));
				}
			}
			return failure("Wrong user name or password.");
		case "user":
			return signedIn == null ? failure("You are not signed in.")
					: ok(map("userName", signedIn.name, "userId", signedIn.id, "avatarUrl", avatarUrl(signedIn, host), "restricted", signedIn.restricted));
		case "signout":
			return signedIn != null && sessions.remove(params.get("token")) != null ? ok(null) : failure("You are not signed in.");
		case "statistics":
			long active = 0, online = 0;
			for (User user : users) {
				active += posts(user, topics).size() + posts(user, replies).size() > 0 ? 1 : 0;
				online += isOnline(user) ? 1 : 0;
			}
			// no guests are kept, so guests online are left out
			return ok(map("totalThreads", topics.size(), "totalPosts", topics.size() + replies.size(), "totalMembers", users.size(),
					"activeMembers", active, "totalOnline", online));
		default:
			User user = user(params.get("userId"), params.get("userName"));
			if (user == null || !(call.equals("profile") || call.equals("topics") || call.equals("replies"))) {
				return failure(user == null ? "The user does not exist." : "Unknown call: " + call);
			}
			if (!call.equals("profile")) {
				List<Object> list = new ArrayList<>();
				for (Post post : posts(user, call.equals("topics") ? topics : replies)) {
					list.add(map("title", post.title, "date", post.date));
				}
				return ok(list);
			}
			long lastActivity = user.signedInAt == null ? 0 : user.signedInAt;
			List<Post> posts = posts(user, topics);
			posts.addAll(posts(user, replies));
			List<Object> fields = new ArrayList<>();
			for (Post post : posts) {
				lastActivity = Math.max(lastActivity, post.date);
			}
			for (Map.Entry<String, String> field : user.customFields.entrySet()) {
				fields.add(map("label", field.getKey(), "value", field.getValue()));
			}
			Map<String, Object> profile = map("online", isOnline(user), "registerDate", user.registered, "postCount", posts.size(),
					"followingCount", user.following, "followerCount", user.followers, "customFields", fields, "displayName",
					user.displayName, "avatarUrl", avatarUrl(user, host));
			if (lastActivity > 0) {
				profile.put("lastActivity", lastActivity);
			}
			return ok(profile);
		}
	}

	private User user(String id, String name) {
		for (User user : users) {
			if (user.id.equals(id) || user.name.equals(name)) {
				return user;
			}
		}
		return null;
	}

	private List<Post> posts(User user, List<Post> of) {
		List<Post> posts = new ArrayList<>();
		for (Post post : of) {
			if (post.user == user) {
				posts.add(post);
			}
		}
		return posts;
	}

	private boolean isOnline(User user) {
		for (Object[] session : sessions.values()) {
			if (session[1] == user) {
				return true;
			}
		}
		return false;
	}

	private static String avatarUrl(User user, String host) {
		return user.avatar.isEmpty() ? null : host + "/avatar/" + user.avatar;
	}

	/** A PNG of one colour, made from the file's name. */
	private static byte[] avatar(String path) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Color color = new Color(path.hashCode() & 0x7f7f7f);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static long time(String utc) {
		return LocalDateTime.parse(utc).toInstant(ZoneOffset.UTC).toEpochMilli();
	}

	private static Map<String, Object> map(Object... namesAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			if (namesAndValues[i + 1] != null) {
				map.put((String) namesAndValues[i], namesAndValues[i + 1]);
			}
		}
		return map;
	}

	private static Map<String, Object> ok(Object data) {
		return map("success", true, "data", data);
	}

	private static Map<String, Object> failure(String message) {
		return map("success", false, "message", message);
	}

	private static String json(Object value) {
		if (value instanceof Map) {
			StringBuilder out = new StringBuilder("{");
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
			}
			return out.append('}').toString();
		}
		if (value instanceof List) {
			StringBuilder out = new StringBuilder("[");
			for (Object item : (List<?>) value) {
				out.append(out.length() > 1 ? "," : "").append(json(item));
			}
			return out.append(']').toString();
		}
		if (value instanceof String) {
			StringBuilder out = new StringBuilder("\"");
			for (char c : ((String) value).toCharArray()) {
				out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			}
			return out.append('"').toString();
		}
		return String.valueOf(value);
	}
}
