/*
 * Dismisses the choice dialog, then passes the host fragment's imgFormats entry at the tapped
 * index to its setImgType.
 */
package app.qrcode;

import android.content.DialogInterface;

class OptionClickListener
        implements DialogInterface.OnClickListener {

    final SettingsFragment host;

    OptionClickListener(SettingsFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        host.setImgType(host.imgFormats[i]);
    }
}
