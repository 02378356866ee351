/*
 * Stores each forum account's session token pair in private shared preferences, under keys that
 * end in the account id, so the pair lasts across app starts.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumAccount;

/**
 * The token pair of each account's session, kept across starts.
 */
public final class ForumPreferences {
	private final SharedPreferences	preferences;

	public ForumPreferences(Context context) {
		preferences = context.getSharedPreferences("forum", Context.MODE_PRIVATE);
	}

	public String getToken(ForumAccount account) {
		// For account id 1 the key is "TOKEN_1". An unset key gives null.
		return preferences.getString("TOKEN_" + account.id, null);
	}

	public String getTokenSecret(ForumAccount account) {
		return preferences.getString("TOKEN_SECRET_" + account.id, null);
	}

	public void setToken(ForumAccount account, String token) {
		// apply() writes to disk in the background. The in-memory value is visible to the getters
		// at once.
		preferences.edit().putString("TOKEN_" + account.id, token).apply();
	}

	public void setTokenSecret(ForumAccount account, String tokenSecret) {
		preferences.edit().putString("TOKEN_SECRET_" + account.id, tokenSecret).apply();
	}
}
