/*
 * Dismisses the dialog and stores the length at the clicked row, so row 1 saves 512.
 */
package app.qrcode;

import android.content.DialogInterface;

class MaxTextLengthListener implements DialogInterface.OnClickListener {

    final SettingsFragment owner;

    MaxTextLengthListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.dismiss();
        this.owner.setMaxTextLength(owner.maxTextLengths[n]);
    }
}
