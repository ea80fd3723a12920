package qrcode.decoder;

import java.util.List;
import java.util.Map;

import l6.c_2;
import l6.g_2;
import l6.k_2;
import l6.n_2;
import l6.p_2;
import l6.q_2;
import l6.r_2;

import q6.b_2;
import q6.e_2;

/**
 * This implementation can detect and decode QR Codes in an image.
 */
public class QrCodeReader implements n_2 {

  /**
   * Shared empty array used as the result points on the pure path, where no corner locations are
   * reported.
   */
  private static final r_2[] NO_POINTS = new r_2[0];

  private final h7.n_2 decoder = new h7.n_2();

  /**
   * Locates and decodes a QR code in an image.
   *
   * @return the decoded result
   * @throws k_2 if a QR code cannot be found
   * @throws g_2 if a QR code cannot be decoded
   */
  @Override
  public p_2 a(c_2 image)
      throws g_2, k_2 {
    return b(image, null);
  }

  @Override
  public final p_2 b(c_2 image, Map hints)
      throws g_2, k_2 {
    e_2 decoderResult;
    r_2[] points;
    // Any hints map holding the PURE_BARCODE key takes the pure path, whatever the key's value,
    // and the detector is skipped.
    if (hints != null && hints.containsKey(l6.e_2.PURE_BARCODE)) {
      b_2 bits = extractPureBits(image.a());
      decoderResult = decoder.c(bits, hints);
      points = NO_POINTS;
    } else {
      i7.c_2 detector = new i7.c_2(image.a());
      q6.g_2 detectorResult = detector.e(hints);
      decoderResult = decoder.c(detectorResult.a(), hints);
      points = detectorResult.b();
    }
    // Let the decoder's extra metadata adjust the result points.
    if (decoderResult.d() instanceof h7.r_2) {
      ((h7.r_2) decoderResult.d()).a(points);
    }
    p_2 result = new p_2(decoderResult.i(), decoderResult.e(), points, l6.a_2.QR_CODE);
    List<byte[]> byteSegments = decoderResult.a();
    if (byteSegments != null) {
      result.i(q_2.BYTE_SEGMENTS, byteSegments);
    }
    String ecLevel = decoderResult.b();
    if (ecLevel != null) {
      result.i(q_2.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    if (decoderResult.j()) {
      result.i(q_2.STRUCTURED_APPEND_SEQUENCE, decoderResult.g());
      result.i(q_2.STRUCTURED_APPEND_PARITY, decoderResult.f());
    }
    // The identifier is "]Q" followed by the value from h(); for example, h() giving 1 yields
    // "]Q1".
    result.i(q_2.SYMBOLOGY_IDENTIFIER, "]Q" + decoderResult.h());
    return result;
  }

  /**
   * This method detects a code in a "pure" image -- that is, pure monochrome image
   * which contains only an unrotated, unskewed, image of a code, with some white border
   * around it. This is a specialized method that works exceptionally fast in this special
   * case.
   */
  private static b_2 extractPureBits(b_2 image) throws k_2 {

    int[] leftTopBlack = image.n();
    int[] rightBottomBlack = image.j();
    if (leftTopBlack == null || rightBottomBlack == null) {
      throw k_2.a();
    }

    // Module size is measured from the top-left black pixel before the corners are checked for
    // squareness.
    float moduleSize = sizeOfBlackWhiteBlackRun(leftTopBlack, image);

    int top = leftTopBlack[1];
    int bottom = rightBottomBlack[1];
    int left = leftTopBlack[0];
    int right = rightBottomBlack[0];
    if (left >= right || top >= bottom) {
      throw k_2.a();
    }
    if (bottom - top != right - left) {
      // Special case, where bottom-right module wasn't black so we found something else in the last row
      // Assume it's a square, so use height as the width
      right = left + (bottom - top);
      if (right >= image.o()) {
        // Abort if that would not fit in the image
        throw k_2.a();
      }
    }

    // Pixel bounds are inclusive, hence the +1. For example, left 10, right 219 and module size 10
    // give round(210 / 10) = 21 modules.
    int matrixWidth = Math.round((right - left + 1) / moduleSize);
    int matrixHeight = Math.round((bottom - top + 1) / moduleSize);
    if (matrixWidth <= 0 || matrixHeight <= 0) {
      throw k_2.a();
    }
    if (matrixHeight != matrixWidth) {
      // Only possibly decode square regions
      throw k_2.a();
    }

    // Push in the "border" by half the module width so that we start
    // sampling in the middle of the module. Just in case the image is a
    // little off, this will help recover.
    int nudge = (int) (moduleSize / 2.0f);
    top += nudge;
    left += nudge;

    // But careful that this does not sample off the edge
    // "right" is the farthest-right valid pixel location -- right+1 is not necessarily
    // This is positive by how much the inner x loop below would be too large
    int nudgedTooFarRight = left + (int) ((matrixWidth - 1) * moduleSize) - right;
    if (nudgedTooFarRight > 0) {
      if (nudgedTooFarRight > nudge) {
        // Neither way fits; abort
        throw k_2.a();
      }
      left -= nudgedTooFarRight;
    }
    // See logic above
    int nudgedTooFarDown = top + (int) ((matrixHeight - 1) * moduleSize) - bottom;
    if (nudgedTooFarDown > 0) {
      if (nudgedTooFarDown > nudge) {
        // Neither way fits; abort
        throw k_2.a();
      }
      top -= nudgedTooFarDown;
    }

    // Now just read off the bits
    b_2 bits = new b_2(matrixWidth, matrixHeight);
    for (int y = 0; y < matrixHeight; y++) {
      // Sample positions are truncated to whole pixels and step by moduleSize from the nudged
      // corner.
      int iOffset = top + (int) (y * moduleSize);
      for (int x = 0; x < matrixWidth; x++) {
        if (image.h(left + (int) (x * moduleSize), iOffset)) {
          bits.s(x, y);
        }
      }
    }
    return bits;
  }

  /**
   * Walks down the diagonal from the given black pixel and stops at the fifth colour change,
   * counting the start pixel as the first. The distance walked is divided by 7.
   */
  private static float sizeOfBlackWhiteBlackRun(int[] bitmap_din, b_2 image) throws k_2 {
    int height = image.l();
    int width = image.o();

    int x = bitmap_din[0];
    int y = bitmap_din[1];
    boolean isWhite = true; // In case there is only a single pixel
    int transitions = 0;

    while (x < width && y < height) {
      if (isWhite != image.h(x, y)) {
        if (++transitions == 5) {
          break;
        }
        isWhite = !isWhite;
      }
      x++;
      y++;
    }
    // Reaching either image edge before the fifth change means no usable run, so the image is
    // rejected.
    if (x == width || y == height) {
      throw k_2.a();
    }
    return (x - bitmap_din[0]) / 7.0f;
  }
}
