/*
 * One configured forum module's state, created by SessionStore at start and updated by its calls.
 * config comes from loadConfig, user from loadUser, and connection, the module's base URL, is set
 * on the first request. The is* methods turn these into feature checks that are false while the
 * data is missing.
 */
package com.wellaren.model.forum;

import java.net.URL;

/**
 * One forum module of the app: its config and signed-in user as the server gave them, and the
 * connection that requests go through.
 */
public final class ForumAccount {
	public final long	id;
	public Config		config;
	public User			user;
	public URL			connection;

	public ForumAccount(long id) {
		this.id = id;
	}

	public boolean isSignedIn() {
		return user != null;
	}

	public boolean isGuestSearchEnabled() {
		// Only the exact string "1" turns the feature on. A null config or flag, or any other
		// value, reads as off.
		return config != null && "1".equals(config.guestSearchEnabled);
	}

	public boolean isMessageEnabled() {
		return config != null && "1".equals(config.messageEnabled);
	}

	public boolean isConversationEnabled() {
		return config != null && "1".equals(config.conversationEnabled);
	}

	public boolean isRestricted() {
		// False when nobody is signed in.
		return user != null && user.restricted;
	}

	/** The forum's flags; "1" turns a feature on. */
	public static final class Config {
		public String	signUpEnabled;
		public String	guestPeopleEnabled;
		public String	guestSearchEnabled;
		public String	messageEnabled;
		public String	conversationEnabled;
	}

	public static final class User {
		public String	userName;
		public String	userId;
		public String	avatarUrl;
		public boolean	restricted;
	}
}
