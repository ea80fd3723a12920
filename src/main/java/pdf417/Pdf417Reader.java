/*
 * Decodes a PDF417 symbol from a binarized image using ZXing's detector and scanning decoder.
 * decodeAll finds symbol outlines and bounds each symbol's codeword width from its start and stop
 * pattern widths. It then decodes each symbol into a Result carrying the error-correction level,
 * any extra metadata and a symbology identifier. decode returns the first Result or throws
 * NotFoundException, and the reader keeps no state between calls.
 */
package pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.pdf417.PDF417ResultMetadata;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;
import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.google.zxing.pdf417.PDF417Common.MODULES_IN_CODEWORD;
import static com.google.zxing.pdf417.PDF417Common.MODULES_IN_STOP_PATTERN;

/**
 * 本类为PDF417二维码读取类
 */
public final class Pdf417Reader implements Reader {
    private static final Result[] emptyResults = new Result[0];

    private static Result[] decodeAll(BinaryBitmap image, Map hints, boolean multiple)
            throws ChecksumException, FormatException, NotFoundException {
        List results = new ArrayList();
        PDF417DetectorResult detectorResult = Detector.detect(image, hints, multiple);
        for (ResultPoint[] points : detectorResult.getPoints()) {
            // points[4] to points[7] bound the area between the start and stop patterns whose
            // widths maxWidth and minWidth measure.
            DecoderResult decoderResult = PDF417ScanningDecoder.decode(detectorResult.getBits(), points[4], points[5], points[6], points[7], minWidth(points), maxWidth(points));
            Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.PDF_417);
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
            // getOther is the decoder's PDF417ResultMetadata, or null.
            PDF417ResultMetadata pdf417ResultMetadata = (PDF417ResultMetadata) decoderResult.getOther();
            if (pdf417ResultMetadata != null) {
                result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
            }
            // Builds an AIM-style symbology identifier: ]L followed by the decoder's modifier.
            result.putMetadata(ResultMetadataType.SYMBOLOGY_IDENTIFIER, "]L" + decoderResult.getSymbologyModifier());
            results.add(result);
        }
        // emptyResults only supplies the array type; when no symbol is found, the shared empty
        // array itself comes back.
        return (Result[]) results.toArray(emptyResults);
    }

    /**
     * A start pattern width is used as is, while a stop pattern width is scaled by
     * MODULES_IN_CODEWORD over MODULES_IN_STOP_PATTERN. With ZXing's 17 and 18, a 36-pixel stop
     * pattern gives 36 * 17 / 18 = 34, and multiplying first keeps integer division from losing
     * more. The largest of the four estimates wins.
     */
    private static int maxWidth(ResultPoint[] points) {
        return Math.max(Math.max(pointDistance(points[0], points[4]), pointDistance(points[6], points[2]) * MODULES_IN_CODEWORD / MODULES_IN_STOP_PATTERN),
                Math.max(pointDistance(points[1], points[5]), pointDistance(points[7], points[3]) * MODULES_IN_CODEWORD / MODULES_IN_STOP_PATTERN));
    }

    // 忽略可以为null类型
    private static int pointDistance(ResultPoint a, ResultPoint b) {
        if ((a == null) || (b == null)) return 0;
        // Horizontal distance only, truncated toward zero: x values 10.7 and 3.2 give 7.
        return (int) Math.abs(a.getX() - b.getX());
    }

    private static int minWidth(ResultPoint[] points) {
        return Math.min(Math.min(pointDistanceOrMax(points[0], points[4]), pointDistanceOrMax(points[6], points[2]) * MODULES_IN_CODEWORD / MODULES_IN_STOP_PATTERN),
                Math.min(pointDistanceOrMax(points[1], points[5]), pointDistanceOrMax(points[7], points[3]) * MODULES_IN_CODEWORD / MODULES_IN_STOP_PATTERN));
    }

    private static int pointDistanceOrMax(ResultPoint a, ResultPoint b) {
        // Returning Integer.MAX_VALUE instead of 0 keeps a missing corner out of the minimum
        // wherever the distance is used unscaled.
        if ((a == null) || (b == null)) return Integer.MAX_VALUE;
        return (int) Math.abs(a.getX() - b.getX());
    }

    @Override
    public Result decode(BinaryBitmap image)
            throws ChecksumException, FormatException, NotFoundException {
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map hints)
            throws ChecksumException, FormatException, NotFoundException {
        // multiple is false, so the detector looks for one symbol; an empty result becomes
        // NotFoundException rather than null.
        Result[] results = decodeAll(image, hints, false);
        if ((results.length != 0) && (results[0] != null)) {
            return results[0];
        }
        throw NotFoundException.getNotFoundInstance();
    }

    @Override
    public void reset() {
    }
}
