/*
 * Renders QR codes with ZXing's writer and checks that QrCodeReader decodes them as ZXing's
 * QRCodeReader does. The public bitmap helper turns a writer's BitMatrix into a binarized image,
 * and the PDF417 test uses it as well. Each case pairs a text with an error-correction level and
 * is decoded once without hints and once as a pure barcode. Text, format, level, symbology
 * identifier, result points and raw bytes must all agree.
 */
package qrcode.decoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import org.junit.Test;

import java.util.Collections;
import java.util.Map;

public class QrCodeReaderTest {

    /**
     * The matrix is laid out row by row into one pixel array of width × height, so pixel (x, y)
     * sits at index y × width + x.
     */
    public static BinaryBitmap bitmap(BitMatrix m) {
        int[] px = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // A set module becomes opaque black and an unset one opaque white, so the
                // luminance has only two values to threshold.
                px[y * m.getWidth() + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        // HybridBinarizer turns the luminance back into black and white for the readers.
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(m.getWidth(), m.getHeight(), px)));
    }

    /** Each code is read with and without PURE_BARCODE, like the real QRCodeReader reads it. */
    @Test
    public void decodesLikeTheRealReader() throws Exception {
        // The second case puts non-ASCII characters and URL symbols under level H, the highest
        // correction level.
        String[][] cases = {{"Hello QR", "L"}, {"https://example.com/über?id=42&x=ÿ", "H"}};
        for (String[] c : cases) {
            Map<EncodeHintType, Object> enc = Collections.singletonMap(EncodeHintType.ERROR_CORRECTION,
                    ErrorCorrectionLevel.valueOf(c[1]));
            BinaryBitmap image = bitmap(new QRCodeWriter().encode(c[0], BarcodeFormat.QR_CODE, 240, 240, enc));
            // A null map means no hints, and PURE_BARCODE tells both readers the image holds only
            // the code.
            for (Map<DecodeHintType, ?> hints : new Map[]{null, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)}) {
                Result got = new QrCodeReader().decode(image, hints);
                Result want = new QRCodeReader().decode(image, hints);
                assertEquals(c[0], got.getText());
                assertEquals(BarcodeFormat.QR_CODE, got.getBarcodeFormat());
                assertEquals(c[1], got.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));
                assertEquals(want.getResultMetadata().get(ResultMetadataType.SYMBOLOGY_IDENTIFIER),
                        got.getResultMetadata().get(ResultMetadataType.SYMBOLOGY_IDENTIFIER));
                // Result points and raw bytes must match the reference exactly, element by
                // element.
                assertArrayEquals(want.getResultPoints(), got.getResultPoints());
                assertArrayEquals(want.getRawBytes(), got.getRawBytes());
            }
        }
    }
}
