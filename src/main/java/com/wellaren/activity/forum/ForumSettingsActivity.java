package com.wellaren.activity.forum;

import android.os.Bundle;

import com.wellaren.forum.profile.ForumSettingsFragment;
import com.on.the.spot.trans.R;

public final class ForumSettingsActivity extends ForumActivity {

	@Override
	CharSequence screenTitle() {
		return getString(R.string.settings);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			// a framework fragment, through the framework fragment manager
			ForumSettingsFragment fragment = new ForumSettingsFragment();
			fragment.setArguments(arguments());
			getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
