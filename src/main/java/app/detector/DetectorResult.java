/*
 * Pairs the grid the detector last searched, possibly rotated, with the corner arrays it found
 * there.
 */
package app.detector;

import java.util.List;

import com.google.zxing.common.BitMatrix;

public final class DetectorResult {
  private final BitMatrix bits;
  private final List points;

  public DetectorResult(BitMatrix bits, List points) {
    this.bits = bits;
    this.points = points;
  }

  public BitMatrix getBits() {
    return bits;
  }

  public List getPoints() {
    return points;
  }
}
