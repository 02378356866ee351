// Stand-in for a preference fragment library (not served in this form by any registry): hands on
// to the framework's PreferenceFragment.
package com.github.a.a;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

public class a_2 extends PreferenceFragment {

	public void a(int preferencesResId) {
		addPreferencesFromResource(preferencesResId);
	}

	public Preference a(CharSequence key) {
		return findPreference(key);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		return a(preferenceScreen, preference);
	}

	public boolean a(PreferenceScreen preferenceScreen, Preference preference) {
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
}
