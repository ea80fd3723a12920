package app.qrcode;

import androidx.preference.Preference;

/**
 * On click, forwards the switch's current state, as read by isChecked(), to the owner.
 */
class ScannerAsMainPreferenceListener implements Preference.OnPreferenceClickListener {

	final SettingsFragment owner;
	
	ScannerAsMainPreferenceListener(SettingsFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		owner.setScannerAsMain(owner.scannerAsMainSwitch.isChecked());
		return true;
	}
}
