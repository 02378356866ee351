/*
 * Launcher activity that shows the account screen of the first configured forum module. onCreate
 * themes the action bar and, on first creation only, calls refresh. refresh replaces whatever
 * fragment fills the content view with a new ForumAccountFragment whose ARG_MODULE_ID is the first
 * key of the settings' forum map. Results for request codes 3 and 7 lead to the same refresh, so
 * the account screen reloads after those screens return.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.profile.ForumAccountFragment;
import com.wellaren.helper.ThemeUtils;

/**
 * The launcher: the account screen of the first forum module in the settings.
 */
public final class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.apply(this);
		// On recreation the fragment manager restores the earlier fragment itself, so calling
		// refresh again here would only replace it a second time.
		if (savedInstanceState == null) {
			refresh();
		}
	}

	/** Puts a fresh account fragment in place, which loads the account anew. */
	public void refresh() {
		FragmentManager fragments = getSupportFragmentManager();
		Fragment old = fragments.findFragmentById(android.R.id.content);
		if (old != null) {
			// Removed first: the new fragment looks its cards up in the whole activity.
			fragments.beginTransaction().remove(old).commitNow();
		}
		ApplicationContext appContext = (ApplicationContext) getApplicationContext();
		Bundle args = new Bundle();
		// The forums map keeps the settings' order, so this is the first module listed there. With
		// no forums configured, next() throws NoSuchElementException.
		args.putLong("ARG_MODULE_ID", appContext.configManager.config.forums.keySet().iterator().next());
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(args);
		fragments.beginTransaction().add(android.R.id.content, fragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the account fragment starts sign in (3) and sign up (7) through this activity
		if (requestCode == 3 || requestCode == 7) {
			// This runs for any result code, so a cancelled screen also reloads the account.
			refresh();
		}
	}
}
