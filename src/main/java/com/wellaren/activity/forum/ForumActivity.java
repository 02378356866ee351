/*
 * Shared base of the forum screens. Each subclass supplies a title and may supply a fragment.
 * onCreate themes the action bar and sets the title. On first creation it then adds the fragment
 * to the content view, with the launching intent's extras as the fragment's arguments.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.helper.ThemeUtils;

/**
 * A forum screen: the themed action bar, its title, and its fragment, if it has one, with the
 * intent's extras as the fragment's arguments.
 */
abstract class ForumActivity extends AppCompatActivity {

	abstract CharSequence screenTitle();

	Fragment createFragment() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.apply(this);
		setTitle(screenTitle());
		Fragment fragment = createFragment();
		// On recreation the fragment manager restores the earlier fragment, so the newly created
		// one is dropped unused.
		if (fragment != null && savedInstanceState == null) {
			fragment.setArguments(arguments());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	Bundle arguments() {
		Bundle extras = getIntent().getExtras();
		// Never null, so fragments can read their arguments without a null check. Missing keys
		// then read as 0 or null.
		return extras == null ? new Bundle() : extras;
	}
}
