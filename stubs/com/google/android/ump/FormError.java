// Stand-in for the real Google UMP SDK (not the vendor code): only what the app calls.
package com.google.android.ump;

public class FormError {
    FormError() {
    }
}
