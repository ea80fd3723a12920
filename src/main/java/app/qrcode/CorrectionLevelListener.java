/*
 * Dismisses the dialog and passes the clicked row index as the level, which matches because
 * correctionLevels holds 0 to 3 in order.
 */
package app.qrcode;

import android.content.DialogInterface;

class CorrectionLevelListener implements DialogInterface.OnClickListener {
    final SettingsFragment owner;

    CorrectionLevelListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.dismiss();
        owner.setCorrectionLevel(n);
    }
}
