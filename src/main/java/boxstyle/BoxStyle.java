package boxstyle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * One look of the scanner box. ViewfinderView calls updateFrame, then drawMask, drawCorners and
 * drawLaser on every draw; the laser moves one step per draw.
 */
public abstract class BoxStyle {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    protected int viewWidth;
    protected int viewHeight;
    protected Rect frame = new Rect();
    protected int laserStep;

    protected BoxStyle(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public void updateFrame(int viewWidth, int viewHeight, Rect frame) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.frame = frame;
    }

    /**
     * Dims everything outside the frame.
     */
    public void drawMask(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, viewWidth, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, viewWidth, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, viewWidth, viewHeight, paint);
    }

    public abstract void drawCorners(Canvas canvas);

    public abstract void drawLaser(Canvas canvas);

    /**
     * Advances the laser by step pixels and returns its offset inside a span of the given size.
     */
    protected int nextLaserOffset(int span, int step) {
        if (span <= 0) {
            return 0;
        }
        laserStep = (laserStep + step) % span;
        return laserStep;
    }

    /**
     * Draws L-shaped corners of the given length and thickness on the frame's edges.
     */
    protected void drawLCorners(Canvas canvas, int color, float length, float thickness) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        Rect f = frame;
        canvas.drawRect(f.left, f.top, f.left + length, f.top + thickness, paint);
        canvas.drawRect(f.left, f.top, f.left + thickness, f.top + length, paint);
        canvas.drawRect(f.right - length, f.top, f.right, f.top + thickness, paint);
        canvas.drawRect(f.right - thickness, f.top, f.right, f.top + length, paint);
        canvas.drawRect(f.left, f.bottom - thickness, f.left + length, f.bottom, paint);
        canvas.drawRect(f.left, f.bottom - length, f.left + thickness, f.bottom, paint);
        canvas.drawRect(f.right - length, f.bottom - thickness, f.right, f.bottom, paint);
        canvas.drawRect(f.right - thickness, f.bottom - length, f.right, f.bottom, paint);
    }
}
