/*
 * Pairs a type id and label with the icon QrCodeHelper returns for that id.
 */
package app.qrcode.ui;

import app.qrcode.QrCodeHelper;

public class ContentType {

    public int id;
    public String label;
    public int iconRes;

    public ContentType(int id, String label) {
        this.id = id;
        this.label = label;

        this.iconRes = QrCodeHelper.getIconForType(id);
    }
}
