/*
 * Scanner box with magenta stroke brackets 6 dp outside the frame and a magenta cross at its
 * centre. The cross's arms grow 4 dp per draw and wrap around before they reach half the frame
 * width.
 */
package boxstyle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Style 5: magenta brackets outside the frame and a pulsing magenta cross in its centre.
 */
public class BoxStyleFive extends BoxStyle {

    public BoxStyleFive(Context context) {
        super(context);
    }

    @Override
    public void drawCorners(Canvas canvas) {
        float len = 24 * density;
        float gap = 6 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * density);
        paint.setColor(0xffe040fb);
        // Moves every edge out by gap, so the 4 dp stroke sits clear of the frame.
        float l = frame.left - gap, t = frame.top - gap, r = frame.right + gap, b = frame.bottom + gap;
        canvas.drawLine(l, t, l + len, t, paint);
        canvas.drawLine(l, t, l, t + len, paint);
        canvas.drawLine(r, t, r - len, t, paint);
        canvas.drawLine(r, t, r, t + len, paint);
        canvas.drawLine(l, b, l + len, b, paint);
        canvas.drawLine(l, b, l, b - len, paint);
        canvas.drawLine(r, b, r - len, b, paint);
        canvas.drawLine(r, b, r, b - len, paint);
    }

    @Override
    public void drawLaser(Canvas canvas) {
        int half = frame.width() / 2;
        // Half the width is the span, so the horizontal arms stay inside the frame; e.g. width 300
        // at density 2 gives arms 8, 16, ..., 144, then 152 % 150 = 2.
        int arm = nextLaserOffset(half, (int) (4 * density));
        float cx = frame.centerX(), cy = frame.centerY();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(0xffe040fb);
        canvas.drawLine(cx - arm, cy, cx + arm, cy, paint);
        canvas.drawLine(cx, cy - arm, cx, cy + arm, paint);
    }
}
