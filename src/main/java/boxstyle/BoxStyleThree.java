/*
 * Scanner box with green quarter-circle arcs on the corners and a sweep line that moves down 3 dp
 * per draw. Above that line, a faint green grid of 12 dp cells covers the frame from its top down
 * to the line.
 */
package boxstyle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Style 3: rounded green corner arcs and a green grid that grows down the frame.
 */
public class BoxStyleThree extends BoxStyle {

    public BoxStyleThree(Context context) {
        super(context);
    }

    @Override
    public void drawCorners(Canvas canvas) {
        float d = 40 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5 * density);
        paint.setColor(0xff00e676);
        // Each arc spans 90 degrees of a 40 dp square in its corner; angles run clockwise from the
        // right, so 180 to 270 is the top-left quarter.
        canvas.drawArc(new RectF(frame.left, frame.top, frame.left + d, frame.top + d), 180, 90, false, paint);
        canvas.drawArc(new RectF(frame.right - d, frame.top, frame.right, frame.top + d), 270, 90, false, paint);
        canvas.drawArc(new RectF(frame.right - d, frame.bottom - d, frame.right, frame.bottom), 0, 90, false, paint);
        canvas.drawArc(new RectF(frame.left, frame.bottom - d, frame.left + d, frame.bottom), 90, 90, false, paint);
    }

    @Override
    public void drawLaser(Canvas canvas) {
        int y = frame.top + nextLaserOffset(frame.height(), (int) (3 * density));
        float cell = 12 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(0x8000e676);
        for (float x = frame.left; x <= frame.right; x += cell) {
            canvas.drawLine(x, frame.top, x, y, paint);
        }
        // Horizontal grid lines stop at the sweep line; e.g. with 24 px cells and the sweep 30 px
        // below the top, lines are drawn at top and top + 24.
        for (float yy = frame.top; yy <= y; yy += cell) {
            canvas.drawLine(frame.left, yy, frame.right, yy, paint);
        }
        paint.setColor(0xff00e676);
        paint.setStrokeWidth(2 * density);
        canvas.drawLine(frame.left, y, frame.right, y, paint);
    }
}
