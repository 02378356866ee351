/*
 * Checks that the forum settings screen keeps one signature per forum module. Each edit goes
 * through the preference's own dialog, the same way a user makes it. The stored value is then read
 * back in two ways: from the default shared preferences, and from a newly built settings screen.
 * open builds the settings activity with a module id extra and returns the fragment it placed in
 * android.R.id.content, and editSignature drives that fragment's first preference.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.forum.profile.ForumSettingsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ForumSettingsTest extends ForumTestBase {

	@Test
	public void twoModulesKeepTwoSignatures() throws Exception {
		// The two modules are edited one after the other and each key checked below ends in its
		// module id. If both modules wrote to one key, the second edit would overwrite the first.
		editSignature(1, "Alice of Oxford");
		editSignature(2, "Alice again");
		assertEquals("Alice of Oxford", PreferenceManager.getDefaultSharedPreferences(app).getString("FORUM_SETTINGS_SIGNATURE_1", null));
		assertEquals("Alice again", PreferenceManager.getDefaultSharedPreferences(app).getString("FORUM_SETTINGS_SIGNATURE_2", null));
		// reopened, module 1 shows its own signature
		assertEquals("Alice of Oxford", ((EditTextPreference) open(1).getPreferenceScreen().getPreference(0)).getText());
	}

	@Test
	public void noModuleIdFinishesTheScreen() {
		// Built without the ARG_MODULE_ID extra, the screen is expected to be finishing straight
		// after setup instead of showing its preferences.
		assertTrue(Robolectric.buildActivity(ForumSettingsActivity.class).setup().get().isFinishing());
	}

	private static ForumSettingsFragment open(long moduleId) {
		// setup() takes the activity through create, start and resume, so the fragment is attached
		// by the time it is looked up.
		ForumSettingsActivity activity = Robolectric.buildActivity(ForumSettingsActivity.class, new Intent().putExtra("ARG_MODULE_ID", moduleId)).setup().get();
		// The fragment must sit in android.R.id.content. Otherwise this returns null and the
		// callers fail at getPreferenceScreen.
		return (ForumSettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Taps the signature, types it and presses OK, as a user would. */
	private static void editSignature(long moduleId, String signature) {
		ForumSettingsFragment fragment = open(moduleId);
		// Position 0 is the signature row, and clicking it opens the edit dialog. The
		// latest-dialog lookup below depends on that dialog being open.
		fragment.getPreferenceScreen().onItemClick(null, null, 0, 0);
		EditTextPreference preference = (EditTextPreference) fragment.getPreferenceScreen().getPreference(0);
		// The text goes into the dialog's EditText rather than onto the preference directly, so it
		// is only stored when OK is pressed.
		preference.getEditText().setText(signature);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever closing the dialog posted to the main thread, so the value is saved before
		// the caller reads it back.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
