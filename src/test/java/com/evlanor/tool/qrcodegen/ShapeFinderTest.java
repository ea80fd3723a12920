/*
 * Checks module shapes and finder styles. Picking unlocked rows in GenActivity's shape and finder
 * lists changes the shown image while it still decodes. Locked rows show the VIP-only toast and
 * leave the image as it was. QrCodeRenderer draws alignment-pattern modules as full squares even
 * under a triangle module shape.
 */
package com.evlanor.tool.qrcodegen;

import static com.evlanor.tool.qrcodegen.GenFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import app.qrcode.OptionItem;
import app.qrcode.QrCodeRenderer;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeFinderTest {

    private static void tap(RecyclerView list, int row) {
        // The list is laid out at a fixed size first, so the view holder for the row exists before
        // it is clicked.
        layout(list);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    @Test
    public void shapeAndFinderRestyleTheCodeAndLockedOnesNeedVip() throws Exception {
        MainActivity main = main();
        pickType(main, 1);
        fill(main, R.id.field_text, "Shapes and eyes");
        GenActivity gen = generate(main);
        Bitmap plain = shown(gen);
        RecyclerView shapes = gen.findViewById(R.id.shape_list);
        RecyclerView finders = gen.findViewById(R.id.finder_list);

        tap(shapes, 4);  // shape_diamond, drawn from its bitmap
        tap(finders, 1); // finder_17 eye
        // The 200 ms delay lets the restyle queued by the taps run on the worker before the image
        // is read.
        render(gen, 200);
        Bitmap styled = shown(gen);
        assertFalse(styled.sameAs(plain));
        assertEquals("Shapes and eyes", decode(styled));

        // Without VIP a locked shape (shape_extension) or finder (finder_19) is refused.
        tap(shapes, 11);
        assertEquals(gen.getString(R.string.toast_vip_only), ShadowToast.getTextOfLatestToast());
        // Resetting makes the finder tap's toast checked on its own, not left over from the shape
        // tap.
        ShadowToast.reset();
        tap(finders, 7);
        assertEquals(gen.getString(R.string.toast_vip_only), ShadowToast.getTextOfLatestToast());
        render(gen, 200);
        // After both refused picks, the image must still equal the styled one.
        assertTrue(shown(gen).sameAs(styled));
    }

    @Test
    public void alignmentPatternsStaySquareUnderAnyShape() throws Exception {
        String text = "https://example.com/a/path/long/enough/for/version/3";
        QrCodeRenderer renderer = new QrCodeRenderer(RuntimeEnvironment.getApplication(), 1024);
        renderer.setModuleShape(new OptionItem(2, R.drawable.shape_triangle, false));
        renderer.setContent(text);
        Bitmap bmp = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        assertTrue(renderer.renderToBitmap(bmp));

        // Where the encoder puts the alignment pattern, and the renderer's module grid.
        QRCode code = Encoder.encode(text, ErrorCorrectionLevel.M);
        // Repeats the renderer's grid: modules fill about 924 of 1024 pixels, rounded to whole
        // pixels per module, with the rest split into equal margins. A 33-module matrix, for
        // example, gives size 28 and margin 50.
        int width = code.getMatrix().getWidth(), size = Math.round(924f / width), margin = (1024 - width * size) / 2;
        // Index 0 is 6, inside the finder patterns' rows, so (c, c) from index 1 is the centre of
        // an alignment pattern away from the finders.
        int c = code.getVersion().getAlignmentPatternCenters()[1];
        // The top-left corner of each dark alignment module is dark: drawn square, not as a triangle.
        for (int y = c - 2; y <= c + 2; y++) {
            for (int x = c - 2; x <= c + 2; x++) {
                // The 5×5 pattern is dark on its outer ring and centre, and light on the ring at
                // Chebyshev distance 1.
                boolean dark = Math.max(Math.abs(x - c), Math.abs(y - c)) != 1;
                assertEquals(dark, bmp.getPixel(margin + x * size + 1, margin + y * size + 1) == Color.BLACK);
            }
        }
    }
}
