/*
 * Click listener for the image format preference that opens the owner's dialog and returns true to
 * consume the click.
 */
package app.qrcode;

import androidx.preference.Preference;

class ImgFormatPreferenceListener implements Preference.OnPreferenceClickListener {

	final SettingsFragment owner;
	
	ImgFormatPreferenceListener(SettingsFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		owner.showImgFormatDialog();
		return true;
	}
}
