/*
 * Drawing loop for CustSurfaceView. While running, and not paused, each pass locks the surface
 * canvas, updates the code position, redraws the view's offscreen buffer and copies it scaled onto
 * the surface. Each pass is padded to at least 30 ms. running and paused are volatile because the
 * UI thread sets them through the setters while this thread reads them. The constructor creates
 * the view's matrix, which drawFrame and drawCanvas both reset and reuse.
 */
package com.evlanor.tool.qrcodegen;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;

class RenderThread extends Thread {

	private volatile boolean paused;
	private volatile boolean running;
	final CustSurfaceView surfaceView;
	private SurfaceHolder holder;

	public RenderThread(CustSurfaceView surfaceView, SurfaceHolder holder) {
		this.surfaceView = surfaceView;
		this.holder = holder;
		// Must exist before the first frame, because drawFrame and drawCanvas both reset this
		// shared matrix.
		this.surfaceView.matrix = new Matrix();
	}

	private void drawCanvas(Canvas canvas) {
		// lockCanvas returns null when the surface is not available, so the frame copy is skipped.
		if (canvas == null) return;
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		surfaceView.matrix.reset();
		surfaceView.matrix.postScale(surfaceView.surfaceScale, surfaceView.surfaceScale);
		canvas.drawBitmap(surfaceView.buffer, surfaceView.matrix, null);
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public void run() {
		// Thread.run with no Runnable target does nothing, so this call has no effect.
		super.run();
        long ts;
        long frameTime;
        // minimum duration of one frame in milliseconds
        final long referenceTime = 30;
		Canvas canvas;
		while (running) {
			ts = System.currentTimeMillis();
			if (!paused) {
				canvas = null;
				try {
					canvas = holder.lockCanvas();
					// The order matters: the position update comes before the buffer redraw, and
					// the redraw comes before the copy that shows it.
					synchronized (holder) {
						surfaceView.clampCode();
						surfaceView.drawFrame();
						drawCanvas(canvas);
					}
				} finally {
					// The finally block posts the canvas even if drawing threw, so a locked canvas
					// is never left unreleased.
					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);
					}
				}
			}
			frameTime = System.currentTimeMillis() - ts;
			// Pads each pass to 30 ms: a 12 ms frame sleeps 18 ms. A paused pass still sleeps, so
			// the loop does not spin. No sleep happens once running is false, so a stop takes
			// effect sooner.
			if (frameTime < referenceTime && running) {
				try {
					sleep(referenceTime - frameTime);
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
