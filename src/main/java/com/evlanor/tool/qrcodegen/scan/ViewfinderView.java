/*
 * Recomputes the framing square on every draw, passes it to the screen metrics and the chosen
 * style, and schedules a partial redraw so the style's laser keeps animating.
 */
package com.evlanor.tool.qrcodegen.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.boxstyle.ScreenMetrics;

import boxstyle.BoxStyle;
import boxstyle.BoxStyleOne;
import boxstyle.BoxStyleTwo;
import boxstyle.BoxStyleThree;
import boxstyle.BoxStyleFour;
import boxstyle.BoxStyleFive;
import boxstyle.BoxStyleDefault;

/**
 * Draws the scanner overlay around a square framing area centered in the view. Both setBoxStyleId
 * and setScreenMetrics must be called before the first draw, because onDraw uses them unchecked.
 */
public final class ViewfinderView extends View {
	private Context context;
	private Rect framingRect;
	private ScreenMetrics screenMetrics;
	/**
	 * Built by setBoxStyleId; onDraw delegates the mask, corners and laser to it.
	 */
	private BoxStyle boxStyle;
	private int boxStyleId = 0;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		framingRect = new Rect();
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (canvas == null) {
			return;
		}

		int width = getWidth();
		int height = getHeight();

		// For a 1080x1920 view: base 1080, inset 54, radius (1080-54)/3 = 342, giving the square
		// 198,618 to 882,1302 with a side of 684.
		int base = Math.min(width, height);
		int inset = (int) (base * 0.05);
		int radius = (base - inset) / 3;

		framingRect.left = (width / 2) - radius;
		framingRect.top = (height / 2) - radius;
		framingRect.right = (width / 2) + radius;
		framingRect.bottom = (height / 2) + radius;
		// Pushed to the metrics and the style on every draw, so size changes take effect on the
		// next frame.
		screenMetrics.setFramingRect(framingRect);
		boxStyle.updateFrame(width, height, framingRect);

		boxStyle.drawMask(canvas);
		boxStyle.drawCorners(canvas);

		final int OFFSET = 6;
		final long DELAY = 80L;

		Rect f = framingRect;

		// After 80 ms, redraws only the framing area widened by 6 px on each side, which keeps the
		// laser moving without repainting the whole view.
		postInvalidateDelayed(
				DELAY,
				f.left - OFFSET,
				f.top - OFFSET,
				f.right + OFFSET,
				f.bottom + OFFSET
		);

		boxStyle.drawLaser(canvas);
	}

	/**
	 * Ids 1 to 5 pick the matching numbered style; any other id uses the default style.
	 */
	public void setBoxStyleId(int boxId) {
		boxStyleId = boxId;
		if (boxId == 1) {
			boxStyle = new BoxStyleOne(context);
		}else if (boxId == 2) {
			boxStyle = new BoxStyleTwo(context);
		}else if (boxId == 3) {
			boxStyle = new BoxStyleThree(context);
		}else if (boxId == 4) {
			boxStyle = new BoxStyleFour(context);
		}else if (boxId == 5) {
			boxStyle = new BoxStyleFive(context);
		}else {
			boxStyle = new BoxStyleDefault(context);
		}
	}

	public void setScreenMetrics(ScreenMetrics screenMetrics) {
		this.screenMetrics = screenMetrics;
	}
}
