/*
 * Scanner box with white L corners, 20 dp long and 3 dp thick, and a red bar 2 dp tall that moves
 * down 4 dp per draw and wraps back to the top.
 */
package boxstyle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Style 0: thin white corners and a red line sweeping down.
 */
public class BoxStyleDefault extends BoxStyle {

    public BoxStyleDefault(Context context) {
        super(context);
    }

    @Override
    public void drawCorners(Canvas canvas) {
        drawLCorners(canvas, Color.WHITE, 20 * density, 3 * density);
    }

    @Override
    public void drawLaser(Canvas canvas) {
        // The bar is inset 4 dp from both sides of the frame.
        int y = frame.top + nextLaserOffset(frame.height(), (int) (4 * density));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffff1744);
        canvas.drawRect(frame.left + 4 * density, y, frame.right - 4 * density, y + 2 * density, paint);
    }
}
