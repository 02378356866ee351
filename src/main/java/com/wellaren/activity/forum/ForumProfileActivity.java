/*
 * Forum screen titled with the profile string. It shows a ForumProfileTabFragment, which gets the
 * intent's extras, such as ARG_MODULE_ID and ARG_USER_NAME, as its arguments.
 */
package com.wellaren.activity.forum;

import android.support.v4.app.Fragment;

import com.wellaren.forum.profile.ForumProfileTabFragment;
import com.on.the.spot.trans.R;

public final class ForumProfileActivity extends ForumActivity {

	@Override
	CharSequence screenTitle() {
		return getString(R.string.profile);
	}

	@Override
	Fragment createFragment() {
		return new ForumProfileTabFragment();
	}
}
