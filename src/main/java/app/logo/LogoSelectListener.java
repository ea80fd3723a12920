/*
 * Carries a tapped logo from a grid cell up to the dialog.
 */
package app.logo;

interface LogoSelectListener {
    void onLogoSelected(LogoItem logo);
}
