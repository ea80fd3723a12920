/*
 * Checks PatternDetector against ZXing's PDF417 detector. A barcode is encoded from two texts, one
 * with a line break and non-ASCII letters, and the library's detector gives the expected points on
 * the upright image. The barcode turned 0 and 180 degrees must give back the upright bit matrix
 * and the same first set of points.
 */
package app.detector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.pdf417.detector.Detector;

import org.junit.Test;

import java.util.List;

import qrcode.decoder.QrCodeReaderTest;

public class PatternDetectorTest {

    /** Upright and upside down, the corners are those the real PDF417 detector finds, in the upright grid. */
    @Test
    public void findsStartAndStopPatternsAtZeroAnd180Degrees() throws Exception {
        for (String text : new String[]{"PDF417 test", "Line 1\nLine 2: 0123456789 äöü"}) {
            BitMatrix upright = new PDF417Writer().encode(text, BarcodeFormat.PDF_417, 400, 160);
            List<ResultPoint[]> want = Detector.detect(QrCodeReaderTest.bitmap(upright), null, false).getPoints();
            for (int degrees : new int[]{0, 180}) {
                BitMatrix turned = upright.clone();
                turned.rotate(degrees);
                BinaryBitmap image = QrCodeReaderTest.bitmap(turned);
                DetectorResult got = PatternDetector.detect(image, null, false);
                // Comparing with the upright matrix checks that a turned image comes back turned
                // upright.
                assertEquals(upright, got.getBits());
                assertEquals(want.size(), got.getPoints().size());
                assertArrayEquals(want.get(0), (ResultPoint[]) got.getPoints().get(0));
            }
        }
    }
}
