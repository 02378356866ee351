/*
 * Forum screen titled with the people string; it adds no fragment.
 */
package com.wellaren.activity.forum;

import com.on.the.spot.trans.R;

public final class ForumPeopleActivity extends ForumActivity {

	@Override
	CharSequence screenTitle() {
		return getString(R.string.people);
	}
}
