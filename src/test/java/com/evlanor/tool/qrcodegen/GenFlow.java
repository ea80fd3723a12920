package com.evlanor.tool.qrcodegen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

/** Drives MainActivity and GenActivity the way a user does. */
final class GenFlow {

    /** Row of each content type (1..8) in ContentTypeDialog: text, URL, email, phone, SMS, contact, geo, Wi-Fi. */
    private static final int[] ROW = {-1, 0, 1, 2, 3, 4, 6, 5, 7};

    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        return main;
    }

    /** Taps change_btn and picks the row of the given type in the content-type dialog. */
    static void pickType(MainActivity main, int type) {
        main.findViewById(R.id.change_btn).performClick();
        idle(0);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Content");
        RecyclerView list = dialog.requireDialog().findViewById(R.id.recycle);
        layout(list);
        list.findViewHolderForAdapterPosition(ROW[type]).itemView.performClick();
        idle(0);
    }

    /** Fills MainActivity fields given as id, text pairs. */
    static void fill(MainActivity main, Object... idText) {
        for (int i = 0; i < idText.length; i += 2) {
            ((EditText) main.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
        }
    }

    /** Taps gen_btn; returns the started GenActivity after its first render, or null if none started. */
    static GenActivity generate(MainActivity main) {
        main.findViewById(R.id.gen_btn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next == null) return null;
        GenActivity gen = Robolectric.buildActivity(GenActivity.class, next).setup().get();
        render(gen, 700);
        return gen;
    }

    /** Lets the worker run what is due after delayMs, then the UI. */
    static void render(GenActivity gen, long delayMs) {
        idle(delayMs);
        try {
            Field f = GenActivity.class.getDeclaredField("workerThread");
            f.setAccessible(true);
            shadowOf(((HandlerThread) f.get(gen)).getLooper()).idle();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle(0);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    static Bitmap shown(GenActivity gen) {
        return ((BitmapDrawable) ((ImageView) gen.findViewById(R.id.style_img)).getDrawable()).getBitmap();
    }

    static String decode(Bitmap b) throws Exception {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)));
        return new QRCodeReader().decode(bits, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }

    private GenFlow() {
    }
}
