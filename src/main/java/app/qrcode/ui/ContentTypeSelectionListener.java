/*
 * Receives only the numeric id of a chosen content type.
 */
package app.qrcode.ui;

public interface ContentTypeSelectionListener {

    void onTypeSelected(int type);
}
