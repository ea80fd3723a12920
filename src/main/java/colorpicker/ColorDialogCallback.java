/*
 * Receives the dialog's result: a chosen color, or a locked pick needing pro.
 */
package colorpicker;

public interface ColorDialogCallback
{
    void onColorSelected(ColorItem item);
    void onProRequired();
}
