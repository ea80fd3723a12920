/*
 * Finds symbols framed by a start pattern and a stop pattern, each a fixed ratio of alternating
 * black and white run widths along a row. detect tries the grid in up to four orientations, and
 * findPatterns walks each one from the top-left. Each locatePatterns call finds the start
 * pattern's four corners, then looks for the stop pattern from the start's top-right corner when
 * there is one. A hit is an eight-slot array: slots 0 to 3 hold the outer corners (start top-left,
 * start bottom-left, stop top-right, stop bottom-right) and slots 4 to 7 the inner ones; a missed
 * pattern leaves its four slots null.
 */
package app.detector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

public abstract class PatternDetector {

  // slots of the start pattern corners in the ordered corner array
  private static final int[] startPatternSlots = { 0, 4, 1, 5 };
  // slots of the stop pattern corners in the ordered corner array
  private static final int[] stopPatternSlots = { 6, 2, 7, 3 };
  /**
   * Run widths in modules, starting with a black run: the start pattern spans 17 modules and ends
   * on white, and the stop pattern spans 18 and ends on black.
   */
  private static final int[] startPattern = { 8, 1, 1, 1, 1, 1, 1, 3 };
  private static final int[] stopPattern = { 7, 1, 1, 3, 1, 1, 1, 2, 1 };

  /**
   * Copies the found corners into their slots of the ordered array.
   */
  private static void reorderPoints(ResultPoint[] needOrderPoints, ResultPoint[] resultPoints, int[] orders) {
    for (int i = 0; i < orders.length; i++) {
      int newIndex = orders[i];
      needOrderPoints[newIndex] = resultPoints[i];
    }
  }

  public static DetectorResult detect(BinaryBitmap image, Map hints,
      boolean multiple) throws NotFoundException {

    BitMatrix matrix = image.getBlackMatrix();
    List points = findPatterns(multiple, matrix);
    int depth = 0;
    // Up to three further tries, each on a copy of the previous grid: rotate by 180, then by 90,
    // then by 180 again. The returned grid is the one the points were found in, so callers must use it
    // rather than the image's own grid.
    while (points.isEmpty() && depth < 3) {
      matrix = matrix.clone();
      if (depth != 1) {
        matrix.rotate180();
      } else {
        matrix.rotate90();
      }
      points = findPatterns(multiple, matrix);
      ++depth;
    }

    return new DetectorResult(matrix, points);
  }

  /**
   * A hit needs slot 0 or slot 3. Without multiple, only the first hit is kept. With it, the next
   * search starts at the hit's right end to find further symbols on those rows; when that fails,
   * the search restarts at the left edge below all hits. A miss with no hit in the current pass
   * ends the search.
   */
  private static List findPatterns(boolean multiple, BitMatrix matrix) {
    int startX = 0;
    int startY = 0;
    int foundCount = 0;
    List patterns = new ArrayList();
    while (startY < matrix.getHeight()) {
      ResultPoint[] patternCorners = locatePatterns(matrix, startY,
          startX);
      if (patternCorners[0] != null || patternCorners[3] != null) {
        patterns.add(patternCorners);
        foundCount++;
        if (multiple) {
          if (patternCorners[2] != null) {
            startX = (int) patternCorners[2].getX();
            startY = (int) patternCorners[2].getY();
          } else {
            // Slot 2 is null only when the stop pattern was missed, and slot 4 is then set, since
            // each pattern's four corners are all set or all null.
            startX = (int) patternCorners[4].getX();
            startY = (int) patternCorners[4].getY();
          }
        } else {
          break;
        }

      } else {
        if (foundCount != 0) {
          startY = calculateNextTopOfY(patterns, startY);
          // search the next rows again from the left edge
          startX = 0;
          foundCount = 0;
        } else {
          break;
        }

      }

    }

    return patterns;
  }

  /**
   * For example, startY 40 with bottom corners at rows 120 and 131 gives 136: five rows below the
   * lowest bottom corner of every hit so far.
   */
  private static int calculateNextTopOfY(List patterns, int startY) {
    for (int m = 0, len = patterns.size(); m < len; m++) {
      ResultPoint[] item = (ResultPoint[]) patterns.get(m);
      if (item[1] != null) {
        startY = (int) Math.max(startY, item[1].getY());
      }
      if (item[3] != null) {
        startY = Math.max(startY, (int) item[3].getY());
      }
    }
    startY += 5;
    return startY;
  }

  /**
   * Returns {first x, end x} of the first run window on row startY that matches pattern, or null;
   * lineLengths is scratch space of pattern length. A rejected full window drops its first two
   * runs, one black and one white, so run 0 stays black and matching goes on from the next run.
   */
  private static int[] findPatternBand(BitMatrix matrix, int skipStart,
      int startY, int width, int[] pattern,
      int[] lineLengths) {
    Arrays.fill(lineLengths, 0, lineLengths.length, 0);

    // skip start pixels
    int skipCount = 0;
    // Moves up to three pixels left while on black, so a band that begins inside its first run
    // still covers that whole run.
    while (matrix.get(skipStart, startY) && skipStart > 0 && skipCount++ < 3) {
      skipStart--;
    }

    int stateCount = 0;
    int bandStart = skipStart;
    int patternLength = pattern.length;
    boolean isWhite = false;
    int x = bandStart;
    while (x < width) {
      boolean pixel = matrix.get(x, startY);
      if (pixel != isWhite) {
        lineLengths[stateCount]++;
      } else {
        if (stateCount == patternLength - 1) {
          // patternDeviation is rate of pattern lengths compared
          // stateLineLengths
          if (ratioDeviation(lineLengths, pattern) < 0.42F) {
            int[] result = { bandStart, x };
            return result;
          } else {
            bandStart += lineLengths[0] + lineLengths[1];
            int length = stateCount - 1;
            System.arraycopy(lineLengths, 2, lineLengths, 0, length);
            lineLengths[length] = 0;
            lineLengths[stateCount] = 0;
            --stateCount;
          }

        } else {
          ++stateCount;
        }
        lineLengths[stateCount] = 1;
        isWhite = !isWhite;
      }
      ++x;
    }

    // A window still open at the row's end may also match; its end is then the last column rather
    // than the pixel after the run.
    if (stateCount == patternLength - 1 && ratioDeviation(lineLengths, pattern) < 0.42F) {
      return new int[] { bandStart, x - 1 };
    }

    return null;
  }

  /**
   * Finds the first row band matching the pattern and follows it up and down
   * to get its four corners.
   */
  private static ResultPoint[] findPatternCorners(BitMatrix matrix, int height, int width, int rowOffset,
      int colOffset, int[] pattern) {
    ResultPoint[] validatedPoints = new ResultPoint[4];

    int[] resultBand = null;
    int[] lineLengths = new int[pattern.length];
    int startY = rowOffset;
    // Rows are probed every 5 pixels. After a hit, the loop climbs while the row above also has a
    // band, so startY ends on the top row.
    while (startY < height) {
      int[] stripePosition = findPatternBand(matrix, colOffset, startY, width, pattern,lineLengths);
      if (stripePosition != null) {
        int[] currentBand = stripePosition;
        // find best top y, extend to top
        while (startY > 0) {
          int[] previousBand = findPatternBand(matrix, colOffset, startY - 1, width, pattern, lineLengths);
          if (previousBand == null) {
            break;
          }
          currentBand = previousBand;
          startY--;
        }
        resultBand = currentBand;
        validatedPoints[0] = new ResultPoint(resultBand[0],startY);
        validatedPoints[1] = new ResultPoint(resultBand[1],startY);
        break;
      }

      startY += 5;

    }

    int allowedRun = 0;
    int i = startY + 1;
    if (resultBand != null) {
      int bandStart = (int) validatedPoints[0].getX();
      int bandEnd = (int) validatedPoints[1].getX();

      int[] res;
      // A row is accepted only if both band ends lie within 4 pixels of the last accepted ones,
      // which then follow it; the 27th miss in a row stops the walk.
      while (i < height) {
        res = findPatternBand(matrix, bandStart, i, width, pattern,lineLengths);

        if (res != null && Math.abs(bandStart - res[0]) < 5 && Math.abs(bandEnd - res[1]) < 5) {
          bandStart = res[0];
          bandEnd = res[1];
          allowedRun = 0;
        } else {
          if (allowedRun > 25) {
            break;
          } else {
            allowedRun++;
          }
        }
        i++;
      }

      // Steps back to the last accepted row: a last match at row 100 followed by misses from 101
      // leaves i at 127 with allowedRun 26, which gives 100.
      i -= allowedRun + 1;
      validatedPoints[2] = new ResultPoint(bandStart,i);
      validatedPoints[3] = new ResultPoint(bandEnd,i);
    }

    // Patterns under 10 rows tall are dropped, so either all four corners are set or none are.
    if (i - startY < 10) {
      Arrays.fill(validatedPoints, null);
    }

    return validatedPoints;
  }

  /**
   * Finds the corners of the start pattern, then searches for the stop pattern
   * from the right end of the start pattern's top row.
   */
  private static ResultPoint[] locatePatterns(BitMatrix matrix,int startRow, int startColumn) {
    int height = matrix.getHeight();
    int width = matrix.getWidth();
    ResultPoint[] orderedPoints = new ResultPoint[8];

    ResultPoint[] startCorners = findPatternCorners(
        matrix, height, width, startRow, startColumn, startPattern);
    reorderPoints(orderedPoints, startCorners, startPatternSlots);


    ResultPoint topRight = orderedPoints[4];
    int checkRow = startRow, checkColumn = startColumn;
    // Without a start pattern, the stop search uses the caller's row and column.
    if (topRight != null) {
      checkColumn = (int) topRight.getX();
      checkRow = (int) orderedPoints[4].getY();
    }

    ResultPoint[] stopCorners = findPatternCorners(matrix, height, width, checkRow, checkColumn, stopPattern);
    reorderPoints(orderedPoints, stopCorners, stopPatternSlots);


    return orderedPoints;
  }

  /**
   * The unit is the observed total divided by the target total, and each run's miss is its
   * distance from target times unit. Returns total miss over observed total, or infinity if any
   * single miss exceeds 0.8 units. For example, start runs {17,2,2,2,2,2,1,6} give unit 2 and
   * misses of 1 and 1, so the result is 2/34, about 0.06, under the 0.42 that callers accept.
   */
  private static float ratioDeviation(int[] currentPattern, int[] targetPattern) {
    float mainUnitSize = 0.0F;
    int countLen = currentPattern.length;
    int currentSum = 0;
    int targetSum = 0;
    for (int i = 0; i < countLen; i++) {
      currentSum += currentPattern[i];
      targetSum += targetPattern[i];
    }

    // each module needs at least one pixel
    if (currentSum < targetSum) {
      return Float.POSITIVE_INFINITY;
    }

    mainUnitSize = currentSum / (float) targetSum;
    float maxIndividualVariance =  mainUnitSize * 0.8f;

    float totalDeviation = 0.0F;

    for (int x = 0; x < countLen; x++) {
      int counter = currentPattern[x];
      float scaledTarget = targetPattern[x] * mainUnitSize;
      float deviationValue;
      if (counter > scaledTarget) {
        deviationValue = counter - scaledTarget;
      } else {
        deviationValue = scaledTarget - counter;
      }
      if (deviationValue > maxIndividualVariance) {
        return Float.POSITIVE_INFINITY;
      }
      totalDeviation += deviationValue;
    }

    return totalDeviation / currentSum;
  }
}
