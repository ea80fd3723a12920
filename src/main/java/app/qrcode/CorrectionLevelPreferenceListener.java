/*
 * Click listener for the error correction level preference; it opens the owner's dialog and
 * returns true to mark the click handled.
 */
package app.qrcode;

import androidx.preference.Preference;

class CorrectionLevelPreferenceListener implements Preference.OnPreferenceClickListener {

	final SettingsFragment owner;

	CorrectionLevelPreferenceListener(SettingsFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		owner.showCorrectionLevelDialog();
		return true;
	}
}
