/*
 * Click listener for the maximum text length preference; it opens the owner's dialog and returns
 * true so the click counts as handled.
 */
package app.qrcode;

import androidx.preference.Preference;

class MaxTextLengthPreferenceListener implements Preference.OnPreferenceClickListener {

	final SettingsFragment owner;

	MaxTextLengthPreferenceListener(SettingsFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		owner.showMaxTextLengthDialog();
		return true;
	}
}
