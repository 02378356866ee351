/*
 * Drives MainActivity against ForumServer. Each test launches the screen and waits for the forum
 * card, then clicks rows by their label and follows the started intents into the sign-in, sign-up,
 * settings and other forum screens. Child results are delivered with receiveResult, as the system
 * would after the child screen finishes, and the cards are compared as lists of their visible
 * texts. The launched activity is kept in main, so signIn launches only when the test has not done
 * so already. Flags are changed on module 1's loaded account config, either before launch or
 * before a reload.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.forum.profile.ForumAccountFragment;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.task.AsyncTaskBase;
import com.on.the.spot.trans.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class MainActivityTest extends ForumTestBase {
	private MainActivity	main;

	@Test
	public void showsTheSignedOutAccountAndTheForumCards() throws Exception {
		launch();
		// With the server's flags, the signed-out account card offers both sign in and sign up,
		// and the forum card shows People to guests.
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up", "Settings"), card(R.id.card_account));
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), card(R.id.card_forum));
		// The placeholder avatar follows the theme: the light one here, and the dark one in
		// darkPicksTheDarkLayouts.
		waitFor(() -> shows(avatar(), R.drawable.default_avatar_light));
	}

	@Test
	public void signsInThroughTheSignInScreen() throws Exception {
		launch();
		clickRow(R.id.card_account, "Sign in");
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// Sign-in is started for a result with request code 3; sign-up uses 7, which is checked
		// further down.
		assertEquals(3, started.requestCode);
		ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, started.intent).setup().get();
		// ForumServer refuses an empty password before it looks up any user, which gives the first
		// toast. A wrong password gives the second toast.
		submit(signIn, "alice", "");
		assertEquals("Enter your user name and password.", ShadowToast.getTextOfLatestToast());
		submit(signIn, "alice", "wrong");
		assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
		// A refused sign-in leaves the screen open so the user can try again.
		assertFalse(signIn.isFinishing());

		submit(signIn, "alice", "wonderland");
		// Only after RESULT_OK does the session store hold a token, and the next lines expect that
		// token and its secret to be saved for the account.
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		ForumAccount account = app.sessionStore.getAccount(1);
		assertEquals(app.sessionStore.token, app.forumPreferences.getToken(account));
		assertEquals(app.sessionStore.tokenSecret, app.forumPreferences.getTokenSecret(account));
		// The sign-in activity is built apart from main, so its result is handed over by hand.
		// main is then expected to reload the account card with the user's rows.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		waitFor(() -> card(R.id.card_account).contains("alice"));
		assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Settings", "Sign out"), card(R.id.card_account));
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), card(R.id.card_forum));
		// the stand-in's avatar, downloaded
		waitFor(() -> image(avatar()) != null && image(avatar()).getWidth() == 64);
	}

	@Test
	public void rowsStartTheirScreensWithTheModuleId() throws Exception {
		signIn("alice", "wonderland");
		// Each row lists a card, a label and the screen the click should start. Profile comes
		// last, so started still holds its intent for the user-name and user-id checks after the
		// loop.
		Object[][] rows = { { R.id.card_account, "Messages", ForumMessageActivity.class }, { R.id.card_account, "Conversations", ForumConversationActivity.class },
				{ R.id.card_account, "Settings", ForumSettingsActivity.class }, { R.id.card_forum, "People", ForumPeopleActivity.class },
				{ R.id.card_forum, "Statistics", ForumStatisticsActivity.class }, { R.id.card_account, "Profile", ForumProfileActivity.class } };
		Intent started = null;
		for (Object[] row : rows) {
			clickRow((Integer) row[0], (String) row[1]);
			// Intents are taken in click order, so each click must start exactly one screen or the
			// class names stop lining up.
			started = shadowOf(app).getNextStartedActivity();
			assertEquals(((Class<?>) row[2]).getName(), started.getComponent().getClassName());
			assertEquals(1, started.getLongExtra("ARG_MODULE_ID", 0));
		}
		assertEquals("alice", started.getStringExtra("ARG_USER_NAME"));
		// The user id arrives as a string extra, unlike the module id, which is a long.
		assertEquals("1", started.getStringExtra("ARG_USER_ID"));
		// These screens are built with no extras at all and must still set their titles.
		assertEquals("Messages", Robolectric.buildActivity(ForumMessageActivity.class).setup().get().getTitle());
		assertEquals("Conversations", Robolectric.buildActivity(ForumConversationActivity.class).setup().get().getTitle());
		assertEquals("People", Robolectric.buildActivity(ForumPeopleActivity.class).setup().get().getTitle());
	}

	@Test
	public void signUpIsStartedForAResultThatRefreshes() throws Exception {
		launch();
		clickRow(R.id.card_account, "Sign up");
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(7, started.requestCode);
		assertEquals("Sign up", Robolectric.buildActivity(ForumSignUpActivity.class, started.intent).setup().get().getTitle());
		app.sessionStore.getAccount(1).config.signUpEnabled = "0";
		// Even a cancelled sign-up makes the main screen reload. The sign-up flag set to "0" just
		// before proves this: the Sign up row disappears.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> card(R.id.card_account).equals(Arrays.asList("Account", "Sign in", "Settings")));
	}

	@Test
	public void signsOutOnlyAfterAYes() throws Exception {
		signIn("alice", "wonderland");
		clickRow(R.id.card_account, "Sign out");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to sign out?", shadowOf(dialog).getMessage().toString());
		// Pressing No closes the dialog without signing out, so the account must still be signed
		// in.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(app.sessionStore.getAccount(1).isSignedIn());

		clickRow(R.id.card_account, "Sign out");
		// Pressing Yes signs out, so the card returns to the signed-out rows and the stored token
		// and secret are cleared.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> card(R.id.card_account).equals(Arrays.asList("Account", "Sign in", "Sign up", "Settings")));
		ForumAccount account = app.sessionStore.getAccount(1);
		assertNull(app.forumPreferences.getToken(account));
		assertNull(app.forumPreferences.getTokenSecret(account));
		assertNull(app.sessionStore.token);
		// the stand-in has ended the session
		assertEquals(0L, (long) app.sessionStore.getStatistics(1).data.totalOnline);
	}

	@Test
	public void menuRefreshesOnlyWhenNoLoadRunsAndSearches() throws Exception {
		launch();
		// The fragment's private loadTask field is read by reflection to tell whether a second
		// refresh started a new load.
		ForumAccountFragment fragment = (ForumAccountFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
		Field loadTask = ForumAccountFragment.class.getDeclaredField("loadTask");
		loadTask.setAccessible(true);
		app.sessionStore.getAccount(1).config.signUpEnabled = "0";
		// The first refresh starts a load that will pick up the changed sign-up flag. The second,
		// clicked while that load runs, must leave the same task in place.
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		Object running = loadTask.get(fragment);
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		assertSame(running, loadTask.get(fragment));
		waitFor(() -> card(R.id.card_account).equals(Arrays.asList("Account", "Sign in", "Settings")));

		MenuItem search = shadowOf(main).getOptionsMenu().findItem(R.id.menu_search);
		assertTrue(search.isVisible());
		// white icons on the dark action bar of the settings
		assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("shed", true);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(1, started.getLongExtra("ARG_MODULE_ID", 0));
		assertEquals("shed", Robolectric.buildActivity(ForumSearchActivity.class, started).setup().get().getTitle());
	}

	@Test
	public void signUpShowsOnlyForExactlyOne() throws Exception {
		// A flag of "yes" counts as off: only "1" is expected to show the Sign up row.
		config().signUpEnabled = "yes";
		launch();
		assertEquals(Arrays.asList("Account", "Sign in", "Settings"), card(R.id.card_account));
	}

	@Test
	public void peopleNeedsTheGuestFlagOrASignedInUser() throws Exception {
		// config() loads module 1's config first, so the flag is changed on the loaded account
		// config. With guest people off, People stays hidden until bob signs in.
		config().guestPeopleEnabled = "0";
		launch();
		assertEquals(Arrays.asList("Forum", "Statistics"), card(R.id.card_forum));
		signIn("bob", "builder");
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), card(R.id.card_forum));
	}

	@Test
	public void restrictedUserSeesNoPeople() throws Exception {
		// mallory is signed in, but a user marked restricted by the server's user call still gets
		// no People row.
		signIn("mallory", "intruder");
		assertEquals(Arrays.asList("Forum", "Statistics"), card(R.id.card_forum));
	}

	@Test
	public void searchWaitsForTheLoadedConfig() throws Exception {
		// This relies on tasks running one after another on the background thread the latch holds.
		// Otherwise the config load could finish and the first assertion could fail.
		CountDownLatch loading = holdBackground();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The config has not loaded yet, so search must stay hidden.
		assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).isVisible());
		loading.countDown();
		waitFor(() -> shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).isVisible());
	}

	@Test
	public void searchShowsForGuestSearchOrASignedInUser() throws Exception {
		config().guestSearchEnabled = "0";
		launch();
		assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).isVisible());
		signIn("bob", "builder");
		// Once bob is signed in, search appears even though guest search is off.
		waitFor(() -> shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).isVisible());
	}

	@Test
	public void darkPicksTheDarkLayouts() throws Exception {
		// PrimaryBgColor is set on the app config before launch, so the main screen is built with
		// the dark layouts.
		app.configManager.config.PrimaryBgColor = "DARK";
		launch();
		TextView title = main.findViewById(R.id.card_account).findViewById(R.id.card_header_title);
		// The card header's title colour must be the dark theme's title colour resource.
		assertEquals(main.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
		waitFor(() -> shows(avatar(), R.drawable.default_avatar_dark));
	}

	/** Holds the tasks' background thread until the latch opens. */
	private static CountDownLatch holdBackground() {
		// With a count of 1, a single countDown releases the held task.
		CountDownLatch latch = new CountDownLatch(1);
		new AsyncTaskBase() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Object doInBackground() {
				try {
					// An interrupt also ends the wait, and the task then returns null just as a
					// released one does.
					latch.await();
				} catch (InterruptedException ex) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
			}

			@Override
			protected void onCancelled() {
			}
		}.execute();
		return latch;
	}

	private ForumAccount.Config config() throws Exception {
		// Loading first ensures that getAccount(1) has a config for the caller to change before
		// launch.
		app.sessionStore.loadConfig(1);
		return app.sessionStore.getAccount(1).config;
	}

	private void launch() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Launch counts as done once the forum card shows any text; card() gives an empty list
		// while the card is hidden.
		waitFor(() -> card(R.id.card_forum).size() > 0);
	}

	/** Signs in through the account screen and waits for the signed-in card. */
	private void signIn(String userName, String password) throws Exception {
		// This reuses a launched main, so flags set earlier on that screen are kept, and launches
		// only when none exists yet.
		if (main == null) {
			launch();
		}
		clickRow(R.id.card_account, "Sign in");
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// submit returns once the sign-in screen finishes or shows a toast. With wrong
		// credentials, the waitFor below then times out instead of the test hanging here.
		submit(Robolectric.buildActivity(ForumSignInActivity.class, started.intent).setup().get(), userName, password);
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		waitFor(() -> card(R.id.card_account).contains(userName));
	}

	private static void submit(ForumSignInActivity signIn, String userName, String password) throws Exception {
		// The toast count is taken before the click, so only a new toast ends the wait and earlier
		// toasts are ignored.
		int toasts = ShadowToast.shownToastCount();
		((TextView) signIn.findViewById(R.id.user_name)).setText(userName);
		((TextView) signIn.findViewById(R.id.password)).setText(password);
		signIn.findViewById(R.id.sign_in).performClick();
		waitFor(() -> signIn.isFinishing() || ShadowToast.shownToastCount() > toasts);
	}

	/** The texts of the card, when it shows. */
	private List<String> card(int id) {
		View card = main.findViewById(id);
		// A missing or hidden card gives an empty list rather than null, which the size and
		// equality checks rely on.
		return card != null && card.getVisibility() == View.VISIBLE ? texts(card) : Arrays.<String> asList();
	}

	private View avatar() {
		return main.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
	}

	private void clickRow(int card, String label) {
		// getTouchables lists the card's clickable views. Every row whose texts include the label
		// is clicked, so a label should appear in only one row of the card.
		for (View row : main.findViewById(card).getTouchables()) {
			if (texts(row).contains(label)) {
				row.performClick();
			}
		}
	}
}
