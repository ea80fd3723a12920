package app.qrcode;

import androidx.preference.Preference;

/**
 * On click, forwards the switch's current state, as read by isChecked(), to the owner.
 */
class UrlTitlePreferenceListener implements Preference.OnPreferenceClickListener {

	final SettingsFragment owner;
	
	UrlTitlePreferenceListener(SettingsFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		owner.setUrlTitle(owner.urlTitleSwitch.isChecked());
		return true;
	}
}
