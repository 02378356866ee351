/*
 * HTTP client for the configured forum modules. Each module id maps to a ForumAccount, and every
 * call goes through send. send connects lazily, form-encodes the parameters, POSTs them to a path
 * under the module's base URL and parses the JSON reply. The parse methods then turn the reply's
 * data into model objects, and result copies success and message. One token pair, set by
 * setSession, is shared by all modules and sent by loadUser and clearSession.
 */
package com.wellaren.manager;

import com.wellaren.context.DisplayModes;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.model.ProfileItem;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.model.forum.ForumPost;
import com.wellaren.model.forum.UserProfile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The app's forum client. Every call is a request to the module's base URL, answered in JSON
 * ({"success": ..., "message": ..., "data": ...}). One session, a token pair, is held at a time.
 */
public final class SessionStore {
	/**
	 * The current session, shared by all modules. hasSession needs both parts to be set.
	 */
	public String							token;
	public String							tokenSecret;
	private final Map<Long, String>			urls;
	private final Map<Long, ForumAccount>	accounts	= new HashMap<Long, ForumAccount>();

	/** urls: each module's id and base URL, read when the module connects. */
	public SessionStore(Map<Long, String> urls) {
		this.urls = urls;
		// One account per configured id. getAccount returns null for any other id, and send then
		// fails with a NullPointerException.
		for (long id : urls.keySet()) {
			accounts.put(id, new ForumAccount(id));
		}
	}

	public static final class ServiceResult<T> {
		public boolean	success;
		public String	message;
		public T		data;
	}

	public ForumAccount getAccount(long id) {
		return accounts.get(id);
	}

	public void connect(long id) throws Exception {
		// Stores the base URL as the account's connection. No network traffic happens here, and a
		// malformed URL throws MalformedURLException.
		getAccount(id).connection = new URL(urls.get(id));
	}

	public boolean hasSession() {
		return token != null && tokenSecret != null;
	}

	public void setSession(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public void loadConfig(long id) throws Exception {
		// getJSONObject throws when the reply has no data object, and the account's earlier config
		// is then kept.
		JSONObject data = send(id, "config").getJSONObject("data");
		ForumAccount.Config config = new ForumAccount.Config();
		// A missing flag stays null. ForumAccount treats only the string "1" as on, so null reads
		// as off.
		config.signUpEnabled = data.optString("signUpEnabled", null);
		config.guestPeopleEnabled = data.optString("guestPeopleEnabled", null);
		config.guestSearchEnabled = data.optString("guestSearchEnabled", null);
		config.messageEnabled = data.optString("messageEnabled", null);
		config.conversationEnabled = data.optString("conversationEnabled", null);
		getAccount(id).config = config;
	}

	/** The session's user, or none when there is no session or the server refuses it. */
	public void loadUser(long id) throws Exception {
		ForumAccount account = getAccount(id);
		// Cleared first, so having no session, a refusal or an exception all leave the account
		// without a user.
		account.user = null;
		if (hasSession()) {
			JSONObject json = send(id, "user", "token", token, "tokenSecret", tokenSecret);
			if (json.optBoolean("success")) {
				JSONObject data = json.getJSONObject("data");
				ForumAccount.User user = new ForumAccount.User();
				user.userName = data.getString("userName");
				user.userId = data.getString("userId");
				user.avatarUrl = data.optString("avatarUrl", null);
				user.restricted = data.optBoolean("restricted");
				account.user = user;
			}
		}
	}

	/** data: the token and the token secret of the new session. */
	public ServiceResult<String[]> signIn(long id, String userName, String password) throws Exception {
		JSONObject json = send(id, "signin", "userName", userName, "password", password);
		ServiceResult<String[]> result = result(json);
		if (result.success) {
			JSONObject data = json.getJSONObject("data");
			// Only read on success; a missing token or tokenSecret throws JSONException.
			result.data = new String[] { data.getString("token"), data.getString("tokenSecret") };
		}
		return result;
	}

	/** Signs the session out on the server; returns whether it did. */
	public boolean clearSession(long id) {
		try {
			// The local token pair is left as it is, even on success. Any exception, such as a
			// network failure, gives false.
			return send(id, "signout", "token", token, "tokenSecret", tokenSecret).optBoolean("success");
		} catch (Exception ex) {
			return false;
		}
	}

	public ServiceResult<UserProfile> getUserProfile(long id, String userName, String userId) throws Exception {
		JSONObject json = send(id, "profile", "userName", userName, "userId", userId);
		ServiceResult<UserProfile> result = result(json);
		// The profile is built whenever data is an object, even when success is false.
		JSONObject data = json.optJSONObject("data");
		if (data != null) {
			UserProfile profile = new UserProfile();
			// A missing key gives null rather than false, so "unknown" stays distinct from
			// "offline".
			profile.online = data.has("online") ? data.getBoolean("online") : null;
			profile.lastActivity = date(data, "lastActivity");
			profile.registerDate = date(data, "registerDate");
			profile.postCount = number(data, "postCount");
			profile.followingCount = number(data, "followingCount");
			profile.followerCount = number(data, "followerCount");
			profile.displayName = data.optString("displayName", null);
			profile.avatarUrl = data.optString("avatarUrl", null);
			JSONArray fields = data.optJSONArray("customFields");
			if (fields != null) {
				profile.customFields = new ArrayList<ProfileItem>();
				for (int i = 0; i < fields.length(); i++) {
					ProfileItem field = new ProfileItem();
					// optString turns a missing label or value into an empty string.
					field.label = fields.getJSONObject(i).optString("label");
					field.value = fields.getJSONObject(i).optString("value");
					profile.customFields.add(field);
				}
			}
			result.data = profile;
		}
		return result;
	}

	public ServiceResult<ForumStatistics> getStatistics(long id) throws Exception {
		JSONObject json = send(id, "statistics");
		ServiceResult<ForumStatistics> result = result(json);
		JSONObject data = json.optJSONObject("data");
		if (data != null) {
			ForumStatistics statistics = new ForumStatistics();
			statistics.totalThreads = number(data, "totalThreads");
			statistics.totalPosts = number(data, "totalPosts");
			statistics.totalMembers = number(data, "totalMembers");
			statistics.activeMembers = number(data, "activeMembers");
			statistics.totalOnline = number(data, "totalOnline");
			statistics.guestOnline = number(data, "guestOnline");
			result.data = statistics;
		}
		return result;
	}

	/** The topics that the user started, or the posts that he replied with. */
	public ServiceResult<List<ForumPost>> getUserPosts(long id, String userName, String userId, DisplayModes.Mode mode) throws Exception {
		// For example, StartedBy with only a user name posts "userName=..." to the topics path.
		// Any other mode, null included, uses replies.
		JSONObject json = send(id, mode == DisplayModes.Mode.StartedBy ? "topics" : "replies", "userName", userName, "userId", userId);
		ServiceResult<List<ForumPost>> result = result(json);
		JSONArray data = json.optJSONArray("data");
		if (data != null) {
			result.data = new ArrayList<ForumPost>();
			for (int i = 0; i < data.length(); i++) {
				ForumPost post = new ForumPost();
				// Each post needs a title, or getString throws and the whole call fails.
				post.title = data.getJSONObject(i).getString("title");
				post.date = date(data.getJSONObject(i), "date");
				result.data.add(post);
			}
		}
		return result;
	}

	/** Posts the parameters (name, value, ...; null values left out) to the module's path. */
	private JSONObject send(long id, String path, String... params) throws Exception {
		ForumAccount account = getAccount(id);
		if (account.connection == null) {
			// The first request for a module sets its connection, and later requests reuse it.
			connect(id);
		}
		StringBuilder body = new StringBuilder();
		// params alternates names and values. An odd count throws ArrayIndexOutOfBoundsException
		// on the last name.
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] != null) {
				// Only values are URL-encoded, as UTF-8, with a space becoming "+". Names are sent
				// as given. Pairs are joined with "&", so ("userName", "a b", "userId", null)
				// gives "userName=a+b".
				body.append(body.length() == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
		}
		// The path is resolved against the base URL. A base ending in "/" keeps its last segment,
		// while a base without one has that segment replaced by the path.
		HttpURLConnection http = (HttpURLConnection) new URL(account.connection, path).openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// setDoOutput makes this a POST, and closing the stream finishes the body before the reply
		// is read.
		try (OutputStream out = http.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// getInputStream throws IOException for an HTTP error status. An empty body makes next()
		// throw NoSuchElementException.
		try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
			return new JSONObject(in.useDelimiter("\\A").next());
		} finally {
			// Runs whether parsing succeeds or fails, so the connection is released in both cases.
			http.disconnect();
		}
	}

	private static <T> ServiceResult<T> result(JSONObject json) {
		ServiceResult<T> result = new ServiceResult<T>();
		// A missing success key reads as false, and a missing message reads as null.
		result.success = json.optBoolean("success");
		result.message = json.optString("message", null);
		return result;
	}

	private static Long number(JSONObject json, String name) throws Exception {
		// A missing key gives null instead of 0, so callers can tell "absent" from zero.
		return json.has(name) ? json.getLong(name) : null;
	}

	private static Date date(JSONObject json, String name) throws Exception {
		// The value is taken as milliseconds since the epoch, which is what the Date(long)
		// constructor expects.
		return json.has(name) ? new Date(json.getLong(name)) : null;
	}
}
