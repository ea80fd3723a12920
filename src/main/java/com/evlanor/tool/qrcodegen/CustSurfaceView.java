/*
 * Composes a background image and a movable code image into a fixed 1024x1024 offscreen bitmap,
 * which RenderThread scales onto the surface each frame. The surface callbacks start and stop that
 * thread and record surfaceScale, the ratio from buffer pixels to surface pixels. Touch positions
 * are divided by surfaceScale to reach buffer space, and drawn positions are multiplied by it to
 * reach screen space. setBgBitmap and setCodeBitmap must run before touches or frames arrive:
 * drawFrame, onTouchEvent and the zoom methods all dereference codeBitmap, and setBgBitmap sets
 * the bgLeft/bgRight/bgTop/bgBottom bounds that clampCode and zoomIn keep the code inside. The
 * matrix is created by RenderThread's constructor, so drawFrame works only after surfaceCreated.
 */
package com.evlanor.tool.qrcodegen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CustSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private Canvas canvas;
	Bitmap buffer;
	Matrix matrix;
	private Paint paint;
	private Bitmap bgBitmap;
	private Bitmap codeBitmap;

	private int surfaceWidth;
	private int surfaceHeight;

	private int bgLeft;
	private int bgRight;
	private int bgTop;
	private int bgBottom;

	private int codeX;
	private int codeY;
	private float codeScale = 0.25f;
	private int alphaValue = 255;
	private int rotation = 0;
	private RenderThread renderThread;
	private boolean dragging;
	private int touchX;
	private int touchY;
	private int dragOffsetX;
	private int dragOffsetY;
	private float bgScale;

	float surfaceScale;

	public CustSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		// Placing the surface on top with a transparent pixel format means pixels cleared to
		// transparent show whatever lies beneath the view.
		setZOrderOnTop(true);
		holder.setFormat(PixelFormat.TRANSPARENT);
		setFocusable(true);
		// The buffer size does not depend on the surface size; every code and background
		// coordinate in this class is in these buffer pixels.
		buffer = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(buffer);
		paint = new Paint();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		this.surfaceWidth = width;
		this.surfaceHeight = height;
		// The scale comes from the width alone and is applied to both axes, so a 720-pixel-wide
		// surface gives 720 / 1024 ≈ 0.703 for x and y.
		this.surfaceScale = (float) width / this.buffer.getWidth();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.renderThread = new RenderThread(this, holder);
		this.renderThread.setPaused(false);
		this.renderThread.setRunning(true);
		this.renderThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		this.renderThread.setPaused(true);
		this.renderThread.setRunning(false);
		// join is retried until it returns normally, so this method does not return while the
		// thread may still be drawing on the surface being destroyed.
		while (retry) {
			try {
				this.renderThread.join();
				retry = false;
			} catch (Exception e) {
			}
		}
	}

	// Moves the code with the finger while dragging and keeps it inside the background
	final void clampCode() {
		if (dragging) {
			// Converts the finger position to buffer pixels and subtracts the grab offset, so the
			// point grabbed stays under the finger. With surfaceScale 0.5, touchX 300 and
			// dragOffsetX 40, codeX becomes 600 − 40 = 560.
			codeX = (int) (touchX / surfaceScale - dragOffsetX);
			codeY = (int) (touchY / surfaceScale - dragOffsetY);
			if (codeX < bgLeft) {
				codeX = bgLeft;
			} else if (codeX + codeBitmap.getWidth() * codeScale > bgRight) {
				codeX = (int) (bgRight - codeBitmap.getWidth() * codeScale);
			}
			if (codeY < bgTop) {
				codeY = bgTop;
			} else if (codeY + codeBitmap.getHeight() * codeScale > bgBottom) {
				codeY = (int) (bgBottom - codeBitmap.getHeight() * codeScale);
			}
		}
		// Called just before drawFrame on each frame, so the rotation step there always rotates by
		// zero.
		rotation = 0;
	}

	final void drawFrame() {
		// Clears the whole buffer first; without this, earlier positions of the code would remain
		// as trails.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		matrix.reset();
		matrix.postScale(bgScale, bgScale);
		matrix.postTranslate(bgLeft, bgTop);
		canvas.drawBitmap(bgBitmap, matrix, null);
		matrix.reset();
		// Steps apply in order: rotate about the unscaled centre, then scale, then move. As a
		// result, codeX/codeY is the top-left corner of the scaled code in buffer pixels.
		matrix.postRotate(rotation, codeBitmap.getWidth() / 2, codeBitmap.getHeight() / 2);
		matrix.postScale(codeScale, codeScale);
		matrix.postTranslate(codeX, codeY);
		paint.setAlpha(alphaValue);
		canvas.drawBitmap(codeBitmap, matrix, paint);
	}

	public void zoomOut() {
		// Shrinking keeps the top-left corner fixed and only reduces the size, so only the lower
		// limit of 0.1 is enforced.
		this.codeScale -= 0.05f;
		if (this.codeScale < 0.1f) {
			this.codeScale = 0.1f;
		}
	}

	public int getAlphaValue() {
		return this.alphaValue;
	}

	public Bitmap getBitmap() {
		return buffer;
	}

	public float getScaleValue() {
		return this.codeScale;
	}

	public void decreaseAlpha() {
		// Alpha moves in steps of 10 within 135..255, so from 255 it takes 12 calls to reach the
		// floor (255 − 120 = 135).
		this.alphaValue -= 10;
		if (this.alphaValue < 135) {
			this.alphaValue = 135;
		}
	}

	/**
	 * The second check makes repeated calls harmless: after the first call, buffer is null and
	 * nothing more is recycled.
	 */
	public void release() {
		this.canvas = null;
		this.bgBitmap = null;
		if (buffer != null) {
			if (!buffer.isRecycled()) {
				buffer.recycle();
			}
			buffer = null;
		}
	}

	public void increaseAlpha() {
		this.alphaValue += 10;
		if (this.alphaValue > 255) {
			this.alphaValue = 255;
		}
	}

	public void zoomIn() {
		// Growing is capped at 1.0. If the larger code would overflow right or bottom, it is
		// shifted left or up. If that shift would pass bgLeft or bgTop, the method returns with no
		// field changed. For example, with bgLeft 0, bgRight 600 and a code 1000 wide at codeX
		// 100, going to 0.6 gives width 600 and newX 0. Going to 0.65 would need newX −50, so
		// nothing changes.
		float newScale = this.codeScale + 0.05f;
		if (newScale > 1) {
			newScale = 1;
		}
		int newX = codeX;
		int newY = codeY;
		int newWidth = (int) (codeBitmap.getWidth() * newScale);
		int newHeight = (int) (codeBitmap.getHeight() * newScale);
		if (newX + newWidth > bgRight) {
			newX = bgRight - newWidth;
			if (newX < bgLeft) {
				return;
			}
		}
		if (newY + newHeight > bgBottom) {
			newY = bgBottom - newHeight;
			if (newY < bgTop) {
				return;
			}
		}
		this.codeX = newX;
		this.codeY = newY;
		this.codeScale = newScale;
	}

	/**
	 * Steps from 0.1 by 0.05 while below 0.25. codeScale gets the step before the first one whose
	 * size passes bgRight or bgBottom, or else the step the loop ends on.
	 */
	public void fitCodeToBg() {
		if (bgBitmap == null) return;
		if (codeBitmap == null) return;
		float scale = 0.1f;
		while (scale < 0.25f) {
			int width = (int) (scale * codeBitmap.getWidth());
			int height = (int) (scale * codeBitmap.getHeight());
			if (codeX + width > bgRight || codeY + height > bgBottom) {
				// Steps back one increment on the first overflow; if the size at 0.1 already
				// overflows, codeScale ends at 0.05.
				scale -= 0.05f;
				break;
			}
			scale += 0.05f;
		}
		codeScale = scale;
	}

	public void pauseDrawing() {
		if (this.renderThread != null) {
			this.renderThread.setPaused(true);
		}
	}

	public void resumeDrawing() {
		if (this.renderThread != null) {
			this.renderThread.setPaused(false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchX = (int) event.getX();
			touchY = (int) event.getY();
			// The hit test is done in surface pixels: the code's scaled buffer rectangle is
			// multiplied by surfaceScale to match the raw touch coordinates.
			int left = (int) (codeX * surfaceScale);
			int top = (int) (codeY * surfaceScale);
			Rect rect = new Rect(left, top, (int) (left + this.codeBitmap.getWidth() * codeScale * surfaceScale), (int) (top + this.codeBitmap.getHeight() * codeScale * surfaceScale));
			if (rect.contains(touchX, touchY)) {
				this.dragging = true;
				// The offset is stored in buffer pixels, as clampCode expects when it subtracts
				// it.
				dragOffsetX = (int) (touchX / surfaceScale - codeX);
				dragOffsetY = (int) (touchY / surfaceScale - codeY);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			touchX = (int) event.getX();
			touchY = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
			this.dragging = false;
			break;
		}
		// Returning true for every action keeps MOVE and UP events coming for the gesture, even
		// when the touch missed the code.
		return true;
	}

	public void setBgBitmap(Bitmap bitmap) {
		this.bgBitmap = bitmap;
		// A background larger than the buffer on either side is shrunk so its longer side is 1024.
		// For example, 2048x1536 gives bgScale 0.5, a 1024x768 result and bgTop (1024 − 768) / 2 =
		// 128.
		if (bgBitmap.getWidth() > 1024 || bgBitmap.getHeight() > 1024) {
			final int max = bgBitmap.getWidth() > bgBitmap.getHeight() ? bgBitmap.getWidth() : bgBitmap.getHeight();
			bgScale = 1024f / max;
		} else {
			bgScale = 1;
		}
		bgLeft = (int) ((1024 - bgBitmap.getWidth() * bgScale) / 2);
		if (bgLeft < 0) bgLeft = 0;
		bgRight = (int) (bgLeft + bgBitmap.getWidth() * bgScale);
		bgTop = (int) ((1024 - bgBitmap.getHeight() * bgScale) / 2);
		if (bgTop < 0) bgTop = 0;
		bgBottom = (int) (bgTop + bgBitmap.getHeight() * bgScale);
		// Each new background puts the code back at its top-left corner.
		codeX = bgLeft;
		codeY = bgTop;
	}

	public void setCodeBitmap(Bitmap bitmap) {
		this.codeBitmap = bitmap;
	}

}
