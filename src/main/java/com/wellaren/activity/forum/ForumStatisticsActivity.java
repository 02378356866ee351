/*
 * Forum screen titled with the statistics string. It shows a ForumStatisticsFragment, which gets
 * the intent's extras as its arguments.
 */
package com.wellaren.activity.forum;

import android.support.v4.app.Fragment;

import com.wellaren.forum.profile.ForumStatisticsFragment;
import com.on.the.spot.trans.R;

public final class ForumStatisticsActivity extends ForumActivity {

	@Override
	CharSequence screenTitle() {
		return getString(R.string.statistics);
	}

	@Override
	Fragment createFragment() {
		return new ForumStatisticsFragment();
	}
}
