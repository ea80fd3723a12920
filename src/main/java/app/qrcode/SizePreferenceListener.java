/*
 * Click listener for the size preference that opens the owner's size dialog and returns true to
 * consume the click.
 */
package app.qrcode;

import androidx.preference.Preference;

class SizePreferenceListener implements Preference.OnPreferenceClickListener {

	final SettingsFragment owner;
	
	SizePreferenceListener(SettingsFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		owner.showSizeDialog();
		return true;
	}
}
