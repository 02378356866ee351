/*
 * Forum screen titled with the settings string. It shows a ForumSettingsFragment, which gets the
 * intent's extras as its arguments.
 */
package com.wellaren.activity.forum;

import android.support.v4.app.Fragment;

import com.wellaren.forum.profile.ForumSettingsFragment;
import com.on.the.spot.trans.R;

public final class ForumSettingsActivity extends ForumActivity {

	@Override
	CharSequence screenTitle() {
		return getString(R.string.settings);
	}

	@Override
	Fragment createFragment() {
		return new ForumSettingsFragment();
	}
}
