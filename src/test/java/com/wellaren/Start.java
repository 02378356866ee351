/*
 * Launches MainActivity under Robolectric with the app's configured forum URL, waits until the
 * forum card is visible and prints the texts of the account and forum cards, one line each.
 */
package com.wellaren;

import android.view.View;

import com.wellaren.activity.MainActivity;
import com.on.the.spot.trans.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (not a test): launches MainActivity against the forum URL of res/raw/settings.json
 * and prints the texts of its cards. Start the forum stand-in first, then:
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// This uses ForumTestBase's helpers without its setup, so no server is started here and
		// the configured module URL is left untouched.
		ForumTestBase.waitFor(() -> main.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
		for (int card : new int[] { R.id.card_account, R.id.card_forum }) {
			// Joining with "] [" inside outer brackets prints the texts Account and Sign in as
			// [Account] [Sign in].
			System.out.println("[" + String.join("] [", ForumTestBase.texts(main.findViewById(card))) + "]");
		}
	}
}
