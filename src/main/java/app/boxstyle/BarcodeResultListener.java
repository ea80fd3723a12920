/*
 * Callback for a decoded QR code: the raw result, its parsed form, and a Bundle that
 * BarcodeAnalyzer fills with a JPEG thumbnail under "key_barcode_bitmap".
 */
package app.boxstyle;

import android.os.Bundle;

import com.google.zxing.Result;

import com.google.zxing.client.result.ParsedResult;

public interface BarcodeResultListener {

    void onDecoded(Result rawResult, ParsedResult parsedResult, Bundle analysisInfo);
}
