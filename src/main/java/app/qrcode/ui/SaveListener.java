/*
 * Receives the chosen name without extension, the format code and the destination.
 */
package app.qrcode.ui;

public interface SaveListener {

    void onSave(String filename, int format, boolean toGallery);
}
