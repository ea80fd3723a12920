/*
 * Receives the styleId of the style tapped in StyleDialogFragment, just before that dialog
 * dismisses itself.
 */
package app.boxstyle;

public interface OnStyleSelectedListener {

    void onSelected(int styleId);

}
