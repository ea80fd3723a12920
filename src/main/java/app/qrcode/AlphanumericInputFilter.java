/*
 * Rejects a whole insertion when any of its characters is not an ASCII letter, digit, hyphen,
 * underscore or dot.
 */
package app.qrcode;

import android.text.InputFilter;
import android.text.Spanned;

public class AlphanumericInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            if ("-_.0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(source.charAt(i)) < 0) {
                return "";
            }
        }
        // Returning null keeps the inserted text as typed.
        return null;
    }
}
