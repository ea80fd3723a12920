/*
 * Receives CameraX frames, and only for YUV_420_888 frames while analysis is switched on does it
 * decode. It copies the luminance plane, crops a centred square sized from the ScreenMetrics
 * framing rect, and decodes it with a ZXing reader limited to QR codes. The input alternates
 * between normal and inverted in runs of two frames. On the first successful decode with a
 * listener present, it switches analysis off, packs a rotated JPEG thumbnail into a Bundle and
 * calls onDecoded. setScreenMetrics must be called before analysis starts, and startAnalysis must
 * be called again to pick up the next code.
 */
package app.boxstyle;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Size;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.zxing.Result;

import com.google.zxing.client.result.ResultParser;

public class BarcodeAnalyzer implements ImageAnalysis.Analyzer {

    private BarcodeResultListener listener;
    private boolean analyzing;
    /**
     * Holds only YUV_420_888, whose first plane is the luminance data the crop reads.
     */
    private ArrayList supportedFormats = new ArrayList();
    private com.google.zxing.MultiFormatReader reader;
    /**
     * Decode hints built once in the constructor and passed with every decode: UTF-8 text,
     * TRY_HARDER, and QR_CODE as the only format.
     */
    private HashMap hints;
    /**
     * Counts frames since the last flip of alternate; analyze resets it when it reaches 2.
     */
    private int frameCount;
    private boolean alternate;
    private ScreenMetrics screenMetrics;

    public BarcodeAnalyzer(BarcodeResultListener listener) {

        supportedFormats.add(ImageFormat.YUV_420_888);
        this.listener = listener;
        analyzing = false;
        frameCount = 0;
        alternate = false;
        reader = new com.google.zxing.MultiFormatReader();
        hints = new HashMap();
        hints.put(com.google.zxing.DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(com.google.zxing.DecodeHintType.TRY_HARDER, Boolean.TRUE);
        ArrayList<com.google.zxing.BarcodeFormat> formats = new ArrayList<com.google.zxing.BarcodeFormat>();
        formats.add(com.google.zxing.BarcodeFormat.QR_CODE);
        hints.put(com.google.zxing.DecodeHintType.POSSIBLE_FORMATS, formats);
    }

    /**
     * Scales the framing rect's width from screen pixels to frame pixels by the ratio of the
     * shorter sides, and centres a square of that size. With a width of 600, a 1080x2340 screen
     * and a 640x480 frame, this gives 600*480/1080 = 266, with left 187 and top 107. Only the
     * rect's width is used. It returns null when there is no framing rect.
     */
    private com.google.zxing.PlanarYUVLuminanceSource cropToFramingRect(byte[] data, int width, int height) {
        Rect framingRect = screenMetrics.getFramingRect();

        Point screenResolution = screenMetrics.getScreenResolution();

        if (framingRect == null) {
            return null;
        }

        int cropSide = framingRect.width();

        int minFrameSide = Math.min(width, height);
        int minScreenSide = Math.min(screenResolution.x, screenResolution.y);

        // Multiplying before dividing keeps integer precision; dividing first would give 600/1080
        // = 0.
        cropSide = (cropSide * minFrameSide) / minScreenSide;

        return new com.google.zxing.PlanarYUVLuminanceSource(data, width, height,
                (width - cropSide)/2,
                (height - cropSide)/2,
                cropSide, cropSide, false);

    }

    /**
     * renderThumbnail gives a downsampled grayscale ARGB pixel array of the cropped area. It is
     * rotated by the frame's rotation so the stored image appears upright, then compressed to JPEG
     * at quality 100 under "key_barcode_bitmap".
     */
    private void putBitmapInBundle(com.google.zxing.PlanarYUVLuminanceSource source, Bundle bundle, int rotationDegrees) {

        int[] image = source.renderThumbnail();
        int width = source.getThumbnailWidth();
        int height = source.getThumbnailHeight();

        Bitmap sourceBitmap = Bitmap.createBitmap(image, 0, width, width, height, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.setRotate(rotationDegrees);
        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, matrix, false);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        byte[] byteArray = outputStream.toByteArray();
        bundle.putByteArray("key_barcode_bitmap", byteArray);
    }

    @Override
    public void analyze(ImageProxy image) {
        if (supportedFormats.contains(image.getFormat())) {

            // Frames are closed unused while analysis is off, because CameraX delivers no further
            // frames to the analyzer until the current one is closed.
            if (!analyzing) {
                image.close();
                return;
            }
            // Plane 0 of YUV_420_888 is luminance, which is all PlanarYUVLuminanceSource needs;
            // rewinding ensures the whole buffer is copied from its start.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            ((Buffer) buffer).rewind();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            com.google.zxing.PlanarYUVLuminanceSource source = cropToFramingRect(data, image.getWidth(), image.getHeight());
            com.google.zxing.BinaryBitmap bitmap;
            // The source alternates between source.invert() and source itself in runs of two frames.
            if (alternate) {
                bitmap = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source.invert()));

            } else {
                bitmap = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source));
            }
            // frameCount goes 1, 2, then resets and flips alternate, so frames 1–2 are normal, 3–4
            // inverted, 5–6 normal again. This lets light-on-dark codes be read as well.
            frameCount++;
            if (frameCount >= 2) {
                frameCount = 0;
                alternate = !alternate;
            }
            try {
                // When no code is found, decode throws and the empty catch skips this frame, which
                // is then just closed.
                Result rawResult = reader.decode(bitmap, hints);

                if (listener != null) {
                    // Analysis is switched off before the callback, so frames arriving later are
                    // dropped until startAnalysis is called.
                    analyzing = false;

                    Bundle analysisInfo = new Bundle();
                    putBitmapInBundle(source, analysisInfo, image.getImageInfo().getRotationDegrees());

                    listener.onDecoded(rawResult, ResultParser.parseResult(rawResult), analysisInfo);
                }
            } catch (Exception e) {
            }
            image.close();
        }
    }

    /**
     * Supplies the screen size and framing rect that cropToFramingRect reads on every analysed
     * frame.
     */
    public void setScreenMetrics(ScreenMetrics screenMetrics) {
        this.screenMetrics = screenMetrics;
    }

    /**
     * Re-arms decoding; analyze itself turns this off again after each successful result.
     */
    public void startAnalysis() {
        analyzing = true;
    }
}
