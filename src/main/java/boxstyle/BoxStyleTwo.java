/*
 * Scanner box with a 1 dp yellow outline, filled 10 dp yellow squares on each corner, and a yellow
 * vertical bar 2 dp wide that moves right 4 dp per draw and wraps to the left edge.
 */
package boxstyle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Style 2: a thin yellow border with square corner blocks and a yellow line sweeping right.
 */
public class BoxStyleTwo extends BoxStyle {

    public BoxStyleTwo(Context context) {
        super(context);
    }

    @Override
    public void drawCorners(Canvas canvas) {
        float s = 10 * density;
        paint.setColor(0xffffea00);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        canvas.drawRect(frame, paint);
        // Switches to fill after the outline; the squares are centred on the corners, so half of
        // each lies outside the frame.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(frame.left - s / 2, frame.top - s / 2, frame.left + s / 2, frame.top + s / 2, paint);
        canvas.drawRect(frame.right - s / 2, frame.top - s / 2, frame.right + s / 2, frame.top + s / 2, paint);
        canvas.drawRect(frame.left - s / 2, frame.bottom - s / 2, frame.left + s / 2, frame.bottom + s / 2, paint);
        canvas.drawRect(frame.right - s / 2, frame.bottom - s / 2, frame.right + s / 2, frame.bottom + s / 2, paint);
    }

    @Override
    public void drawLaser(Canvas canvas) {
        // The width is the span here because this bar sweeps sideways.
        int x = frame.left + nextLaserOffset(frame.width(), (int) (4 * density));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffea00);
        canvas.drawRect(x, frame.top + 4 * density, x + 2 * density, frame.bottom - 4 * density, paint);
    }
}
