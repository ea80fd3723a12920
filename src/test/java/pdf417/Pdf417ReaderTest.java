/*
 * Encodes texts with ZXing's PDF417Writer and decodes each image with both Pdf417Reader and
 * ZXing's PDF417Reader. The text and format must come back as given, and the error-correction
 * level and symbology identifier must equal ZXing's.
 */
package pdf417;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.pdf417.PDF417Reader;
import com.google.zxing.pdf417.PDF417ResultMetadata;
import com.google.zxing.pdf417.PDF417Writer;

import org.junit.Test;

import java.util.Map;

import qrcode.decoder.QrCodeReaderTest;

public class Pdf417ReaderTest {

    /** Text and metadata come out as the real PDF417Reader gives them. */
    @Test
    public void decodesWithTheDecodersMetadata() throws Exception {
        // The second text mixes a newline, a run of digits and umlauts, so more than plain ASCII
        // text is decoded.
        for (String text : new String[]{"PDF417 test", "Line 1\nLine 2: 0123456789 äöü"}) {
            BinaryBitmap image = QrCodeReaderTest.bitmap(new PDF417Writer().encode(text, BarcodeFormat.PDF_417, 400, 160));
            Result got = new Pdf417Reader().decode(image);
            // The reference result comes from the same bitmap, so any difference comes from the
            // readers and not from the image.
            Result want = new PDF417Reader().decode(image);
            assertEquals(text, got.getText());
            assertEquals(BarcodeFormat.PDF_417, got.getBarcodeFormat());
            Map<ResultMetadataType, Object> meta = got.getResultMetadata();
            // Only the type of the extra metadata is checked, not its contents.
            assertTrue(meta.get(ResultMetadataType.PDF417_EXTRA_METADATA) instanceof PDF417ResultMetadata);
            assertEquals(want.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL),
                    meta.get(ResultMetadataType.ERROR_CORRECTION_LEVEL));
            assertEquals(want.getResultMetadata().get(ResultMetadataType.SYMBOLOGY_IDENTIFIER),
                    meta.get(ResultMetadataType.SYMBOLOGY_IDENTIFIER));
        }
    }
}
