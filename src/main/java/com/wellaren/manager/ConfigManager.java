/*
 * Reads res/raw/settings.json once, when constructed, into a Config. ApplicationContext builds it
 * before anything else, so any missing key or bad JSON stops the app at start.
 */
package com.wellaren.manager;

import android.content.Context;

import com.on.the.spot.trans.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The app settings, read at start from res/raw/settings.json.
 */
public final class ConfigManager {
	public final Config	config	= new Config();

	public ConfigManager(Context context) {
		try (Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.settings), "UTF-8")) {
			// The delimiter \A matches only at the start of input, so next() returns the whole
			// file as one token.
			JSONObject json = new JSONObject(scanner.useDelimiter("\\A").next());
			config.PrimaryBgColor = json.getString("PrimaryBgColor");
			config.ActionBarBgColor = json.getString("ActionBarBgColor");
			JSONArray forums = json.getJSONArray("forums");
			for (int i = 0; i < forums.length(); i++) {
				// A repeated id replaces the earlier URL but keeps the earlier position, because
				// that is how LinkedHashMap.put treats an existing key.
				config.forums.put(forums.getJSONObject(i).getLong("id"), forums.getJSONObject(i).getString("url"));
			}
		} catch (Exception ex) {
			// Every failure, whether a missing resource, bad JSON or a missing key, is rethrown
			// unchecked with the cause attached.
			throw new IllegalStateException("res/raw/settings.json cannot be read", ex);
		}
	}

	public static final class Config {
		/** "DARK" picks the dark layouts. */
		public String					PrimaryBgColor;
		/** #RRGGBB */
		public String					ActionBarBgColor;
		/** Each forum module's id and base URL, in the settings' order. */
		public final Map<Long, String>	forums	= new LinkedHashMap<Long, String>();
	}
}
