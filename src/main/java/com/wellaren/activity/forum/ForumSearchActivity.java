/*
 * Forum screen titled with the intent's ARG_SEARCH_QUERY extra, which is null when absent; it adds
 * no fragment.
 */
package com.wellaren.activity.forum;

public final class ForumSearchActivity extends ForumActivity {

	@Override
	CharSequence screenTitle() {
		return getIntent().getStringExtra("ARG_SEARCH_QUERY");
	}
}
