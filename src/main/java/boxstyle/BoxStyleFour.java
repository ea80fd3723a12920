package boxstyle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

/**
 * Style 4: orange dots on the corners and a dashed orange line sweeping down.
 */
public class BoxStyleFour extends BoxStyle {

    public BoxStyleFour(Context context) {
        super(context);
    }

    @Override
    public void drawCorners(Canvas canvas) {
        float r = 7 * density;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffff9100);
        canvas.drawCircle(frame.left, frame.top, r, paint);
        canvas.drawCircle(frame.right, frame.top, r, paint);
        canvas.drawCircle(frame.left, frame.bottom, r, paint);
        canvas.drawCircle(frame.right, frame.bottom, r, paint);
    }

    @Override
    public void drawLaser(Canvas canvas) {
        int y = frame.top + nextLaserOffset(frame.height(), (int) (5 * density));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * density);
        paint.setColor(0xffff9100);
        // Dashes 8 dp long with 6 dp gaps; a new effect object is made on every draw.
        paint.setPathEffect(new DashPathEffect(new float[]{8 * density, 6 * density}, 0));
        canvas.drawLine(frame.left, y, frame.right, y, paint);
        // Clears the dash so later calls on the shared paint, such as drawMask and drawCorners,
        // draw solid.
        paint.setPathEffect(null);
    }
}
