package app.boxstyle;

import android.os.Bundle;

import l6.p_2;

import p6.q_2;

public interface BarcodeResultListener {

    /**
     * Gets the raw result, its parsed form, and a bundle holding the cropped frame as JPEG bytes.
     */
    void onDecoded(p_2 ldxResult, q_2 parsedResult, Bundle analysisInfo);
}
