/*
 * Receives the whole ContentType object behind a tapped list row.
 */
package app.qrcode.ui;

public interface ContentTypeClickListener {

    void onItemSelected(ContentType t);
}
