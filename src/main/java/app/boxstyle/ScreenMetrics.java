/*
 * Reads the display size once at construction and holds a framing rect that starts empty and can
 * be replaced through setFramingRect. BarcodeAnalyzer reads both to size its crop. getPreviewRect
 * lazily builds a centred rect, 5/8 of each screen dimension, clamped to fixed limits.
 */
package app.boxstyle;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.WindowManager;

public class ScreenMetrics {

    private Point screenResolution;
    private Rect framingRect;
    private Rect previewRect;

    public ScreenMetrics(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        screenResolution = new Point();
        display.getSize(screenResolution);
        // An empty Rect has width 0, so the analyzer's crop side stays 0 until setFramingRect
        // supplies a real rect.
        framingRect = new Rect();
    }

    /**
     * The minimum wins for small screens and the maximum for large ones. For example, 1080 gives
     * 675, exactly the width cap, while 2340 gives 1462, which is cut to 1200.
     */
    private static int findDesiredDimensionInRange(int resolution, int hardMin, int hardMax) {
        int dim = 5 * resolution / 8; // Target 5/8 of each dimension
        if (dim < hardMin) {
            return hardMin;
        }
        return Math.min(dim, hardMax);
    }

    public Rect getFramingRect() {
        return framingRect;
    }

    /**
     * The rect is built on the first call from the size read at construction and then reused. It
     * is synchronized so concurrent first calls build it only once. A 1080x2340 screen gives
     * 675x1200 at left 202, top 570.
     */
    public synchronized Rect getPreviewRect() {
        if (previewRect == null) {
            int previewWidth = findDesiredDimensionInRange(screenResolution.x, 240, 675);

            int previewHeight = findDesiredDimensionInRange(screenResolution.y, 320, 1200);

            int leftOffset = (screenResolution.x - previewWidth) / 2;
            int topOffset = (screenResolution.y - previewHeight) / 2;
            previewRect = new Rect(leftOffset, topOffset,
                    leftOffset + previewWidth, topOffset + previewHeight);
        }
        return previewRect;
    }

    public Point getScreenResolution() {
        return screenResolution;
    }

    public void setFramingRect(Rect framingRect) {
        this.framingRect = framingRect;
    }
}
