/*
 * Robolectric tests of the profile screen. Each test starts ForumProfileActivity for module 1 with
 * the given extras, waits for the background loads to end, and compares the visible texts of the
 * profile card or of one tab's post list. Tab 0 is the profile, tab 1 lists started topics and tab
 * 2 lists replies.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.model.forum.ForumAccount;
import com.on.the.spot.trans.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

public class ForumProfileTest extends ForumTestBase {
	private ForumProfileActivity	activity;

	@Test
	public void showsANamedUsersRowsAndHeader() throws Exception {
		// Opened by user name, with nobody signed in.
		open("ARG_USER_NAME", "alice");
		assertEquals(Arrays.asList("Profile", "Started by", "Replies"), texts(activity.findViewById(R.id.tabs)));
		// the 20 characters of the motto stay whole, the interests are cut; the empty website is left out
		assertEquals(Arrays.asList("Alice Liddell", "Online", "No", "Last activity", "3/12/24 8:45 AM", "Registered on", "3/4/19 9:15 AM", "Posts", "4",
				"Following", "12", "Followers", "40", "Location", "Oxford", "Motto", "Curiouser, curiouser", "Interests", "Chess, croquet and ..."),
				texts(activity.findViewById(R.id.card_profile_stats)));
		View card = activity.findViewById(R.id.card_profile_stats);
		// The last touchable view is the cut row. Clicking it toasts the full text.
		card.getTouchables().get(card.getTouchables().size() - 1).performClick();
		assertEquals("Chess, croquet and long walks", ShadowToast.getTextOfLatestToast());
		View avatar = card.findViewById(R.id.card_header_ico);
		// Waits until the avatar is loaded and decoded at 64 pixels wide.
		waitFor(() -> image(avatar) != null && image(avatar).getWidth() == 64);
	}

	@Test
	public void showsTheSignedInUsersOwnProfile() throws Exception {
		// The token pair is stored in preferences only; SessionStore.setSession is not called
		// here.
		String[] session = app.sessionStore.signIn(1, "bob", "builder").data;
		ForumAccount account = app.sessionStore.getAccount(1);
		app.forumPreferences.setToken(account, session[0]);
		app.forumPreferences.setTokenSecret(account, session[1]);
		open();
		assertEquals(Arrays.asList("Bob", "Online", "Yes"), texts(activity.findViewById(R.id.card_profile_stats)).subList(0, 3));
		// With no avatar URL, the light default avatar is shown.
		waitFor(() -> shows(activity.findViewById(R.id.card_header_ico), R.drawable.default_avatar_light));
		assertEquals(Arrays.asList("Building a shed", "2/3/24 2:30 PM"), tab(1));
	}

	@Test
	public void anUnknownUserShowsTheEmptyViewAndTheMessage() throws Exception {
		// Built directly, because open() waits for the stats card, which stays hidden for an
		// unknown user.
		activity = Robolectric.buildActivity(ForumProfileActivity.class, intent("ARG_USER_NAME", "zed")).setup().get();
		waitFor(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.card_profile_stats).getVisibility());
		assertEquals("The user does not exist.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startedByListsTheUsersTopics() throws Exception {
		open("ARG_USER_NAME", "alice");
		assertEquals(Arrays.asList("Welcome to the forum", "2/1/24 10:00 AM", "Chess puzzle of the week", "3/12/24 8:45 AM"), tab(1));
	}

	@Test
	public void repliesListsTheUsersReplies() throws Exception {
		open("ARG_USER_ID", "1");
		assertEquals(Arrays.asList("Building a shed", "2/4/24 9:20 AM", "Building a shed", "2/5/24 4:10 PM"), tab(2));
	}

	@Test
	public void anEmptyListShowsTheEmptyText() throws Exception {
		open("ARG_USER_NAME", "carol");
		assertEquals(Arrays.asList("Nothing here yet"), tab(1));
	}

	private Intent intent(String... extras) {
		// Dates are formatted in the default zone, so UTC keeps the expected strings the same on
		// every machine.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Intent intent = new Intent().putExtra("ARG_MODULE_ID", 1L);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}

	private void open(String... extras) throws Exception {
		activity = Robolectric.buildActivity(ForumProfileActivity.class, intent(extras)).setup().get();
		// The card becomes visible once the profile load has finished.
		waitFor(() -> activity.findViewById(R.id.card_profile_stats).getVisibility() == View.VISIBLE);
	}

	/** The texts of the tab, once it has loaded. */
	private List<String> tab(int position) throws Exception {
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position);
		Fragment tabs = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// FragmentPagerAdapter tags each page's fragment as "android:switcher:" plus the pager id
		// and the position. The wait ends only when that fragment exists and its list has an
		// adapter, which is set after loading.
		String tag = "android:switcher:" + R.id.pager + ":" + position;
		waitFor(() -> tabs.getChildFragmentManager().findFragmentByTag(tag) != null
				&& ((ListView) tabs.getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.post_list)).getAdapter() != null);
		return texts(tabs.getChildFragmentManager().findFragmentByTag(tag).getView());
	}
}
