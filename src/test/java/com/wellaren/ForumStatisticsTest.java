/*
 * Checks the forum statistics screen for module 1, which ForumTestBase points at a fresh
 * ForumServer. One test waits for the statistics card and compares every text it shows. The other
 * stops the server before the screen starts and expects the empty view instead of the card.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.on.the.spot.trans.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class ForumStatisticsTest extends ForumTestBase {

	@Test
	public void showsOneRowPerFigureThatTheStandInCounts() throws Exception {
		View card = open().findViewById(R.id.card_statistics_stats);
		// The card only turns visible once the statistics answer has arrived, so its texts are
		// read after the wait and not right after setup.
		waitFor(() -> card.getVisibility() == View.VISIBLE);
		// the stand-in keeps no guests, so there is no guests row
		assertEquals(Arrays.asList("Statistics", "Threads", "3", "Posts", "7", "Members", "4", "Active members", "2", "Members online", "0"), texts(card));
	}

	@Test
	public void aFailedCallShowsTheEmptyView() throws Exception {
		// With the server already stopped, the screen's first request fails. The @After method
		// then calls stop a second time.
		server.stop();
		ForumStatisticsActivity activity = open();
		waitFor(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
	}

	private ForumStatisticsActivity open() {
		return Robolectric.buildActivity(ForumStatisticsActivity.class, new Intent().putExtra("ARG_MODULE_ID", 1L)).setup().get();
	}
}
