/*
 * Shows the forum settings from R.xml.forum_settings for one module, and stores the signature
 * under a key ending in that module's id so each module keeps its own signature. onCreate reads
 * the module id before super.onCreate, and finishes the activity when arguments exist but lack the
 * id. ThemeUtils.apply runs on resume and on configuration changes.
 */
package com.wellaren.forum.profile;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.ThemeUtils;
import com.wellaren.util.ErrorLogger;
import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.on.the.spot.trans.R;

public final class ForumSettingsFragment extends PreferenceFragment {
	protected long					moduleId;
	private ApplicationContext		appContext;
	private EditTextPreference		signaturePreference;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ThemeUtils.apply(getActivity());
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		appContext = (ApplicationContext) getActivity().getApplicationContext();
		
		try {
			Bundle args = getArguments();
			if (args != null) {
				// With no arguments at all, moduleId stays 0 and the signature uses key suffix 0.
				if (args.containsKey("ARG_MODULE_ID")) {
					this.moduleId = args.getLong("ARG_MODULE_ID");
				} else {
					getActivity().finish();
				}
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}

		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.forum_settings);
		signaturePreference = (EditTextPreference) findPreference("FORUM_SETTINGS_SIGNATURE");
		// For example, moduleId 7 gives the key FORUM_SETTINGS_SIGNATURE_7, and edits then save
		// under that key.
		signaturePreference.setKey("FORUM_SETTINGS_SIGNATURE_" + moduleId);
		// The preference loaded its text under the shared key; show the module's own signature.
		signaturePreference.setText(signaturePreference.getSharedPreferences().getString(signaturePreference.getKey(), null));
	}

	@Override
	public void onResume() {
		ThemeUtils.apply(getActivity());
		super.onResume();
	}
}
