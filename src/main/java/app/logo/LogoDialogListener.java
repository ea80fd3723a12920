/*
 * Receives a chosen logo, null when cleared, or a purchase request.
 */
package app.logo;

public interface LogoDialogListener {
    void onPurchaseRequested();
    void onLogoChosen(LogoItem item);
}
