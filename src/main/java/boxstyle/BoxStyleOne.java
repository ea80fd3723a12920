/*
 * Scanner box with cyan L corners, 36 dp long and 6 dp thick, and a cyan band that moves down 3 dp
 * per draw, fading from clear at its top to mostly opaque at the sweep line.
 */
package boxstyle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Style 1: long thick cyan corners and a cyan band that fades out behind the sweep.
 */
public class BoxStyleOne extends BoxStyle {

    public BoxStyleOne(Context context) {
        super(context);
    }

    @Override
    public void drawCorners(Canvas canvas) {
        drawLCorners(canvas, 0xff00e5ff, 36 * density, 6 * density);
    }

    @Override
    public void drawLaser(Canvas canvas) {
        int y = frame.top + nextLaserOffset(frame.height(), (int) (3 * density));
        // The band reaches up to 40 dp but is cut at the frame top, so it is shorter near the top.
        float top = Math.max(frame.top, y - 40 * density);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new LinearGradient(0, top, 0, y + 1, 0x0000e5ff, 0xc000e5ff, Shader.TileMode.CLAMP));
        canvas.drawRect(frame.left, top, frame.right, y + 1, paint);
        paint.setShader(null);
    }
}
