/*
 * Carries a tapped swatch from a grid cell up to the dialog.
 */
package colorpicker;

/**
 * 颜色选取监听器
 */
interface ColorSelectListener {
    void onColorSelected(ColorItem item);
}
