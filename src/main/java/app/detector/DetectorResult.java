package app.detector;

import java.util.List;

import grid.BitGrid;

/**
 * Holds the grid the points were found in, which may be mirrored or rotated, and one eight-slot
 * corner array for each pattern.
 */
public final class DetectorResult {
  private final BitGrid bits;
  private final List points;

  public DetectorResult(BitGrid bits, List points) {
    this.bits = bits;
    this.points = points;
  }

  public BitGrid getBits() {
    return bits;
  }

  public List getPoints() {
    return points;
  }
}
