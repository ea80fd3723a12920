/*
 * Renders a QR code into a caller's Bitmap with configurable colors, module shape and finder
 * style. renderToBitmap has ZXing encode the text. buildModuleMatrix then retags the raw 0/1
 * matrix so finder, alignment and timing cells and the light cells around them carry their own
 * values. drawModules paints each cell by its tag with the matching paint and shape. Colors live
 * both in int fields and in Paint objects, so the setters update both. setContent must run before
 * rendering, since it sets the text and creates the encode hints.
 */
package app.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

import com.evlanor.tool.qrcodegen.R;

import java.util.Hashtable;

import com.google.zxing.WriterException;

public class QrCodeRenderer {

    private String content;
    /**
     * Edge length in pixels of the output; the layout is computed from this, not from the bitmap's
     * own size.
     */
    private int sizePx;
    /**
     * Nominal quiet zone per side, used only to derive the module size; the drawn margin is
     * recomputed to center the code.
     */
    private int margin;

    private int foregroundColor;
    private com.google.zxing.qrcode.decoder.ErrorCorrectionLevel errorCorrectionLevel;
    private int backgroundColor;


    // To draw the content.

    private Paint foregroundPaint;
    private Paint backgroundPaint;
    /**
     * Transparent color under the default SRC_OVER mode leaves the pixels untouched, so cells
     * drawn with this paint show the background from drawColor.
     */
    private Paint transparentPaint;

    /**
     * Raw Hashtable of ZXing encode hints; null until setContent runs.
     */
    private Hashtable encodeHints;

    /**
     * Tints bitmap modules and finder images: SRC_ATOP keeps each image's alpha but replaces its
     * color with the foreground color.
     */
    private Paint bitmapPaint;

    private Context context;
    private OptionItem moduleShape;
    private FinderItem finderStyle;

    /**
     * ZXing's matrix holds 0 and 1. buildModuleMatrix adds tags 2–5 for pattern cells so
     * drawModules can style them apart from data modules.
     */
    private final byte cellEmpty = 0;
    private final byte cellDark = 1;
    private final byte cellFinderDark = 2;
    private final byte cellAlignmentDark = 3;
    private final byte cellTimingDark = 4;
    private final byte cellPatternLight = 5;

    /**
     * Defaults are black on white, level M, margin 50, and the shape_default item for both module
     * shape and finder style.
     */
    public QrCodeRenderer(Context context, int sizePx) {
        this.context = context;
        this.sizePx = sizePx;

        // Default is black.
        foregroundColor = Color.BLACK;
        foregroundPaint = new Paint();
        foregroundPaint.setColor(foregroundColor);
        foregroundPaint.setAntiAlias(true);
        foregroundPaint.setStyle(Paint.Style.FILL);

        backgroundColor = Color.WHITE;
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        transparentPaint = new Paint();
        transparentPaint.setColor(Color.TRANSPARENT);
        transparentPaint.setAntiAlias(true);
        transparentPaint.setStyle(Paint.Style.FILL);

        bitmapPaint = new Paint();
        bitmapPaint.setColorFilter(new PorterDuffColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP));

        errorCorrectionLevel = com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.M;

        margin = 50;

        moduleShape = new OptionItem(0, R.drawable.shape_default, false);
        finderStyle = new FinderItem(0, R.drawable.shape_default, false);
    }

    /**
     * Draws every cell by its tag. Cell (x, y) spans margin + x·size to margin + (x+1)·size; e.g.
     * with margin 10 and size 8, cell (2, 0) covers x 26–34.
     */
    private void drawModules(Canvas canvas, com.google.zxing.qrcode.encoder.ByteMatrix bitMatrix, int moduleSizePixels, int margin) {
        final int width = bitMatrix.getWidth();
        final int height = bitMatrix.getHeight();

        Bitmap moduleBitmap = null;
        Rect bitmapClip = null;

        Rect bitmapRect = null;

        // Style 99 draws a resource image for each dark data module. The image is decoded once
        // here, and the destination Rect is reused for every cell.
        if (moduleShape.style == 99) {
            moduleBitmap = BitmapFactory.decodeResource(context.getResources(), moduleShape.drawableId);
            bitmapClip = new Rect(0, 0, moduleBitmap.getWidth(), moduleBitmap.getHeight());
            bitmapRect = new Rect(0, 0, 0, 0);
        }

        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                byte v = bitMatrix.get(x, y);
                // Tag 2 cells are drawn only when finderStyle is 0. With style 1, bitmaps from
                // drawFinderPatterns cover the corners instead. Other styles leave them blank.
                if (v == cellFinderDark) {
                    if (finderStyle.style == 0) {
                        drawSquareModule(canvas, x, y, margin, moduleSizePixels, foregroundPaint);
                    }
                } else if (v == cellAlignmentDark) {
                    drawSquareModule(canvas, x, y, margin, moduleSizePixels, foregroundPaint);
                } else if (v == cellTimingDark) {
                    drawSquareModule(canvas, x, y, margin, moduleSizePixels, foregroundPaint);
                } else if (v == cellPatternLight) {
                    // Light cells in and around patterns use the transparent paint, so they keep
                    // the background color already painted.
                    canvas.drawRect(margin + x * moduleSizePixels, margin + y * moduleSizePixels,
                        margin + (x + 1) * moduleSizePixels, margin + (y + 1) * moduleSizePixels,
                        transparentPaint);
                } else if (v == cellDark) {
                    if (moduleShape.style == 1) {
                        // draw circle.
                        drawCircleModule(canvas, x, y, margin, moduleSizePixels, foregroundPaint);
                    } else if (moduleShape.style == 2) {
                        drawTriangleModule(canvas, x, y, margin, moduleSizePixels, foregroundPaint);
                    } else if (moduleShape.style == 3) {
                        drawInvertedTriangleModule(canvas, x, y, margin, moduleSizePixels, foregroundPaint);
                    } else if (moduleShape.style == 99) {
                        // draw bitmap.
                        if (moduleBitmap != null) {
                            bitmapRect.set(margin + x * moduleSizePixels, margin + y * moduleSizePixels,
                                margin + (x + 1) * moduleSizePixels, margin + (y + 1) * moduleSizePixels);
                            canvas.drawBitmap(moduleBitmap, bitmapClip, bitmapRect, bitmapPaint);
                        }
                    } else {
                        drawSquareModule(canvas, x, y, margin, moduleSizePixels, foregroundPaint);
                    }
                } else if (v == cellEmpty) {
                    // Empty data cells are painted with the background paint, as circles for style
                    // 1 and squares otherwise; tag-5 cells never reach this branch.
                    if (moduleShape.style == 1) {
                        drawCircleModule(canvas, x, y, margin, moduleSizePixels, backgroundPaint);
                    } else {
                        drawSquareModule(canvas, x, y, margin, moduleSizePixels, backgroundPaint);
                    }
                }
            }
        }

        // Finder images are drawn after all cells, so they sit on top of the finder area; tag-2
        // cells are skipped for this style anyway.
        if (finderStyle.style == 1) {
            drawFinderPatterns(canvas, margin, moduleSizePixels, bitMatrix.getHeight());
        }
    }

    private void drawCircleModule(Canvas canvas, int x, int y, int margin, int moduleSizePixels, Paint paint) {
        // The radius is moduleSizePixels >> 1, an integer half, so an odd size such as 9 gives
        // radius 4 and leaves a one-pixel gap.
        canvas.drawCircle( (float) (margin + ((x + 0.5) * moduleSizePixels)), (float) (margin + ((y + 0.5) * moduleSizePixels)), moduleSizePixels >> 1, paint);
    }

    private void drawFinderPatterns(Canvas canvas, int margin, int moduleSizePixels, int dimension) {
        Bitmap eyeBitmap = null;
        Rect bitmapClip = null;
        Rect bitmapRect = null;

        // The image is decoded again on each call and is not cached.
        eyeBitmap = BitmapFactory.decodeResource(context.getResources(), finderStyle.drawableId);
        bitmapClip = new Rect(0, 0, eyeBitmap.getWidth(), eyeBitmap.getHeight());
        bitmapRect = new Rect(0, 0, 0, 0);

        // Each image is stretched over 7×7 modules at the top-left, top-right and bottom-left
        // corners. dimension is the matrix width; e.g. 21 puts the right image at columns 14–20.
        bitmapRect.set(margin, margin, margin + moduleSizePixels * 7, margin + moduleSizePixels * 7);
        canvas.drawBitmap(eyeBitmap, bitmapClip, bitmapRect, bitmapPaint);

        bitmapRect.set(margin + moduleSizePixels * (dimension - 7), margin, margin + moduleSizePixels * dimension, margin + moduleSizePixels * 7);
        canvas.drawBitmap(eyeBitmap, bitmapClip, bitmapRect, bitmapPaint);

        bitmapRect.set(margin, margin + moduleSizePixels * (dimension - 7), margin + moduleSizePixels * 7, margin + moduleSizePixels * dimension);
        canvas.drawBitmap(eyeBitmap, bitmapClip, bitmapRect, bitmapPaint);
    }

    /**
     * Style 3, offered as shape_inverted_triangle: the apex is at the bottom centre and the base
     * along the top edge.
     */
    private void drawInvertedTriangleModule(Canvas canvas, int x, int y, int margin, int moduleSizePixels, Paint paint) {
        // Path.
        Path path = new Path();

        float center_x = (x + 0.5F) * moduleSizePixels + margin;
        float center_y = (y + 0.5F) * moduleSizePixels + margin;

        path.moveTo(center_x, center_y + (moduleSizePixels >> 1));
        path.lineTo(center_x - (moduleSizePixels >> 1), center_y - (moduleSizePixels >> 1));
        path.lineTo(center_x + (moduleSizePixels >> 1), center_y - (moduleSizePixels >> 1));
        path.lineTo(center_x, center_y + (moduleSizePixels >> 1));
        path.close();

        canvas.drawPath(path, paint);
    }

    private void drawSquareModule(Canvas canvas, int x, int y, int margin, int moduleSizePixels, Paint paint) {
        canvas.drawRect(margin + x * moduleSizePixels, margin + y * moduleSizePixels,
            margin + (x + 1) * moduleSizePixels, margin + (y + 1) * moduleSizePixels,
            paint);
    }

    private void drawTriangleModule(Canvas canvas, int x, int y, int margin, int moduleSizePixels, Paint paint) {
        // Path.
        Path path = new Path();

        float center_x = (x + 0.5F) * moduleSizePixels + margin;
        float center_y = (y + 0.5F) * moduleSizePixels + margin;

        // The apex is at the top center and the base along the bottom edge, a mirror of
        // drawInvertedTriangleModule.
        path.moveTo(center_x, center_y - (moduleSizePixels >> 1));
        path.lineTo(center_x - (moduleSizePixels >> 1), center_y + (moduleSizePixels >> 1));
        path.lineTo(center_x + (moduleSizePixels >> 1), center_y + (moduleSizePixels >> 1));
        path.lineTo(center_x, center_y - (moduleSizePixels >> 1));
        path.close();

        canvas.drawPath(path, paint);
    }

    private com.google.zxing.qrcode.encoder.ByteMatrix buildModuleMatrix() throws WriterException {
        // Throws WriterException when encoding fails, e.g. text too long for any version at this
        // level; renderToBitmap turns that into false.
        com.google.zxing.qrcode.encoder.QRCode codeResult = com.google.zxing.qrcode.encoder.Encoder.encode(
            content,
            errorCorrectionLevel,
            encodeHints
        );

        // Pre-process.
        com.google.zxing.qrcode.encoder.ByteMatrix bitMatrix = codeResult.getMatrix();
        // Alignment pattern center coordinates for this version, e.g. {6, 18} for version 2;
        // version 1 has none.
        int[] al = codeResult.getVersion().getAlignmentPatternCenters();

        int width = bitMatrix.getWidth();

        // Both loops use width because QR matrices are square. Each cell takes the first tag that
        // matches: alignment first, then finder, then timing.
        for (int y = 0; y < width; ++y) {
            for (int x = 0; x < width; ++x) {

                // isAlignmentArea already excludes the centers that would overlap finders, so
                // checking it first doesn't steal finder cells.
                if (isAlignmentArea(x, y, al, true)) {
                    // find alignment area.
                    if (bitMatrix.get(x, y) != cellEmpty) {
                        bitMatrix.set(x, y, cellAlignmentDark);
                    } else {
                        bitMatrix.set(x, y, cellPatternLight);
                    }
                } else if (isFinderArea(x, y, width, true)) {
                    // find finder area.
                    if (bitMatrix.get(x, y) != cellEmpty) {
                        bitMatrix.set(x, y, cellFinderDark);
                    } else {
                        bitMatrix.set(x, y, cellPatternLight);
                    }
                } else if (isTimingArea(x, y, width)) {
                    // find timing area.
                    if (bitMatrix.get(x, y) != cellEmpty) {
                        bitMatrix.set(x, y, cellTimingDark);
                    } else {
                        bitMatrix.set(x, y, cellPatternLight);
                    }
                }

                // Convert negative area to transparent area.
                if (isFinderArea(x, y, width, false)) {
                    if (bitMatrix.get(x, y) == cellEmpty) {
                        bitMatrix.set(x, y, cellPatternLight);
                    }
                }
            }
        }

        return bitMatrix;
    }

    /**
     * True if (x, y) lies in the 5×5 block around a center pair (w, h) from al, skipping the three
     * pairs on finders. With border true, only pairs where w or h is 6 or last count; e.g. with al
     * {6, 22, 38}, (22, 38) is checked but (22, 22) is not.
     */
    private boolean isAlignmentArea(int x, int y, int[] al, boolean border) {
        if (al == null || al.length <= 0) {
            return false;
        }
        // Get last element.
        int last = al[(al.length - 1)];
        for (int h : al) {
            for (int w : al) {
                // w or h must be the last or 6.
                if (border) {
                    if (w != 6 && h != 6 && w != last && h != last) {
                        continue;
                    }
                }
                // skip (w = 6, h = 6).
                // skip (w = 6, h = last).
                // skip (w = last, h = 6).
                if ((w == 6 && h == 6)
                    || (w == 6 && h == last)
                    || (h == 6 && w == last)) {
                    continue;
                }
                if (x >= (w - 2) && x <= (w + 2)
                    && y >= (h - 2) && y <= (h + 2)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With border true this tests the 7×7 finder squares; false widens each to 8×8 to include the
     * separator. E.g. width 21: top right is x 14–20 with true and x 13–20 with false.
     */
    private boolean isFinderArea(int x, int y, int width, boolean border) {
        if (border) {
            // Top left.
            // Bottom left.
            if (x < 7 && (y < 7 || y >= width - 7)) {
                return true;
            }
            // Top right.
            if (x >= width - 7 && y < 7) {
                return true;
            }
        } else {
            // +1 border.
            // Top left.
            // Bottom left.
            if (x <= 7 && (y <= 7 || y >= width - 8)) {
                return true;
            }
            // Top right.
            if (x >= width - 8 && y <= 7) {
                return true;
            }
        }
        return false;
    }

    private boolean isTimingArea(int x, int y, int width) {
        // Row 6 and column 6 between the finders, from index 8 to width − 9, which leaves out the
        // separators; e.g. width 21 gives 8–12.
        if (y == 6 && x >= 8 && x < width - 8) {
            return true;
        }
        return x == 6 && y >= 8 && y < width - 8;
    }

    /**
     * Returns false only when encoding throws WriterException; other exceptions propagate.
     */
    public boolean renderToBitmap(Bitmap bitmap) {
        try {
            com.google.zxing.qrcode.encoder.ByteMatrix bitMatrix = buildModuleMatrix();

            // E.g. sizePx 500 with margin 50 leaves 400 pixels; a 25-module code gives exactly
            // 16-pixel modules.
            int realSize = sizePx - margin * 2;

            int width = bitMatrix.getWidth();
            float moduleSize = (float) realSize / width;
            // Rounding can overshoot realSize: 400 / 29 ≈ 13.79 rounds to 14, or 406 pixels. So
            // the margin is recomputed as (500 − 406) >> 1 = 47 to center the code.
            int moduleSizePixels = Math.round(moduleSize);

            // Calculate margin.
            int realMargin = (sizePx - (width * moduleSizePixels)) >> 1;

            Canvas canvas = new Canvas(bitmap);
            // Fills the whole bitmap, so margins and transparent-painted cells show the background
            // color.
            canvas.drawColor(backgroundColor);

            // Draw.
            drawModules(canvas, bitMatrix, moduleSizePixels, realMargin);
        } catch (WriterException e) {
            return false;
        }
        return true;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public void setBackgroundColor(int color) {
        // The int is used by drawColor and the paint for empty cells, so both must change.
        backgroundColor = color;

        backgroundPaint.setColor(color);
    }

    public void setContent(String content) {
        this.content = content;

        // Hints are rebuilt on every call and fix UTF-8, so non-ASCII text is encoded as bytes in
        // that charset.
        encodeHints = new Hashtable(2);
        encodeHints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8");
        encodeHints.put(com.google.zxing.EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
    }

    public void setErrorCorrectionLevel(com.google.zxing.qrcode.decoder.ErrorCorrectionLevel errorCorrectionLevel) {
        // The encoder call reads this field directly; hints built by an earlier setContent keep
        // the level that was current then.
        this.errorCorrectionLevel = errorCorrectionLevel;
    }

    public void setForegroundColor(int color) {
        foregroundColor = color;

        foregroundPaint.setColor(color);
        // The filter holds a copy of the color, so a new one is needed for bitmap modules and
        // finder images to follow the change.
        bitmapPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    public void setFinderStyle(FinderItem item) {
        this.finderStyle = item;
    }

    public void setModuleShape(OptionItem item) {
        this.moduleShape = item;
    }
}
