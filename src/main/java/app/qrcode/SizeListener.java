/*
 * Dismisses the dialog and saves the size at the clicked row, so row 0 stores 512.
 */
package app.qrcode;

import android.content.DialogInterface;

class SizeListener implements DialogInterface.OnClickListener {

    final SettingsFragment owner;

    SizeListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.dismiss();
        this.owner.setSize(owner.sizes[n]);
    }
}
