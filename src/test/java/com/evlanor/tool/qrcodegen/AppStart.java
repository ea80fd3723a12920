package com.evlanor.tool.qrcodegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evlanor.tool.qrcodegen.scan.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as the launcher does: SplashScreenActivity, its delayed messages, then the screen
 * it asked for. Prints that screen's name and writes its picture to target/AppStart.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /** Runs the splash with the given intent and returns the intent of the screen it started. */
    private static Intent splash(Intent intent) {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void start() throws Exception {
        Intent next = splash(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // MainActivity's own delayed start work: billing on the main looper, resources on its worker.
        StyleTest.settle();
        System.out.println("Started: " + screen.getClass().getSimpleName());

        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/AppStart.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(MainActivity.class, screen.getClass());
    }

    @Test
    public void scannerAsMainAndSharedText() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("qrcodegen", Context.MODE_PRIVATE).edit().putBoolean("qrcodegen.scanner.as.main", true).commit();
        assertEquals(CameraActivity.class.getName(), splash(new Intent(Intent.ACTION_MAIN)).getComponent().getClassName());

        // A shared text goes to MainActivity, whatever the scanner setting says.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared words");
        Intent next = splash(send);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("shared words", ((TextView) main.findViewById(R.id.field_text)).getText().toString());
    }
}
