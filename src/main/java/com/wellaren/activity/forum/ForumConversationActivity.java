/*
 * Forum screen titled with the conversations string; it adds no fragment.
 */
package com.wellaren.activity.forum;

import com.on.the.spot.trans.R;

public final class ForumConversationActivity extends ForumActivity {

	@Override
	CharSequence screenTitle() {
		return getString(R.string.conversations);
	}
}
