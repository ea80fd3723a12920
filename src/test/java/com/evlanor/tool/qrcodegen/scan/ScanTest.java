/*
 * Registers one back camera with Robolectric's camera service before each test, and lets CameraX
 * bind it in CameraActivity. CameraX is shut down after each test because it lives as long as the
 * process. Frames are ImageProxy objects whose three planes share one luminance buffer holding a
 * rendered QR code. They go straight to the activity's analyzer, which is read by reflection from
 * its private field. The decode test follows each started intent into ScannedResultActivity and
 * checks its type label, text, thumbnail and an action button. The other tests cover the
 * permission panel, and the stored box-style, vibrate and torch choices.
 */
package com.evlanor.tool.qrcodegen.scan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.media.Image;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.boxstyle.BarcodeAnalyzer;

import com.evlanor.tool.qrcodegen.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The scanner on a device with one back camera (Robolectric's camera service, bound by CameraX for
 * real); frames of rendered codes go to the analyzer the screen handed to CameraX.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScanTest {
    /**
     * The frame size is one of the output sizes the camera advertises.
     */
    private static final int W = 640, H = 480;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void addBackCamera() {
        // The characteristics are filled through the shadow, because CameraCharacteristics has no
        // public setters.
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics c = Shadow.extract(camera);
        c.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
        c.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        c.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[]{CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        c.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        c.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 1920, 1080));
        c.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        // Each format is offered at four sizes, among them W x H.
        for (int format : new int[]{ImageFormat.YUV_420_888, ImageFormat.PRIVATE, 0x21 /* JPEG blob */}) {
            for (Size s : new Size[]{new Size(320, 240), new Size(W, H), new Size(1280, 720), new Size(1920, 1080)}) {
                sizes.addOutputSize(format, s);
            }
        }
        c.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        // The camera gets id "0", so CameraX finds one back-facing camera to bind.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);
    }

    /** CameraX lives as long as the process: each test starts it again on its own device. */
    @After
    public void stopCameraX() throws Exception {
        // Waits up to 20 seconds each for the provider and for its shutdown; a timeout throws and
        // fails the test.
        ProcessCameraProvider.getInstance(app).get(20, TimeUnit.SECONDS).shutdownAsync().get(20, TimeUnit.SECONDS);
    }

    /** Lets CameraX finish starting and the screen's provider listener bind the camera. */
    private void settle() throws Exception {
        // get() blocks until CameraX has finished starting, and the idle then runs the main-thread
        // work that binds the camera.
        ProcessCameraProvider.getInstance(app).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<CameraActivity> startCamera() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class).setup();
        settle();
        return c;
    }

    private static Bitmap drawViewfinder(CameraActivity cam) {
        View box = cam.findViewById(R.id.box_view);
        // The box view must be laid out first, since a zero width or height makes createBitmap
        // throw.
        Bitmap bmp = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
        box.draw(new Canvas(bmp));
        return bmp;
    }

    private static int count(Bitmap bmp, int color) {
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        // Counts exact matches only, with no tolerance.
        return (int) Arrays.stream(px).filter(p -> p == color).count();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A camera frame: the luminance plane of a W x H picture, white with the code in the middle. */
    static final class Frame implements ImageProxy {
        /**
         * One byte per pixel with a row stride of W, so pixel x of row r sits at r * W + x.
         */
        final ByteBuffer y = ByteBuffer.allocate(W * H);
        boolean closed;

        Frame(String code) throws Exception {
            // Every pixel starts at 255, white; a null code leaves the frame blank.
            Arrays.fill(y.array(), (byte) 255);
            if (code != null) {
                BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 260, 260);
                // The matrix's own size is used for centring. At 260 x 260 in a 640 x 480 frame,
                // this puts the code at left 190, top 110.
                int left = (W - m.getWidth()) / 2, top = (H - m.getHeight()) / 2;
                for (int r = 0; r < m.getHeight(); r++) {
                    for (int x = 0; x < m.getWidth(); x++) {
                        // Dark modules are written as 0, black, on the white field.
                        if (m.get(x, r)) y.array()[(top + r) * W + left + x] = 0;
                    }
                }
            }
        }

        /**
         * The flag records the close so a test can check that the analyzer released the frame.
         */
        @Override public void close() { closed = true; }
        @Override public Rect getCropRect() { return null; }
        @Override public void setCropRect(Rect rect) { }
        @Override public int getFormat() { return ImageFormat.YUV_420_888; }
        @Override public int getHeight() { return H; }
        @Override public int getWidth() { return W; }
        @Override public Image getImage() { return null; }

        @Override public PlaneProxy[] getPlanes() {
            PlaneProxy luma = new PlaneProxy() {
                @Override public int getRowStride() { return W; }
                @Override public int getPixelStride() { return 1; }
                @Override public ByteBuffer getBuffer() { return y; }
            };
            // The same plane fills all three slots, so any plane the analyzer reads yields
            // luminance of the full frame size.
            return new PlaneProxy[]{luma, luma, luma};
        }

        @Override public ImageInfo getImageInfo() {
            return new ImageInfo() {
                @Override public TagBundle getTagBundle() { return TagBundle.emptyBundle(); }
                @Override public long getTimestamp() { return 0; }
                // A rotation of 0 hands the frame over upright.
                @Override public int getRotationDegrees() { return 0; }
                @Override public void populateExifData(ExifData.Builder b) { }
            };
        }
    }

    @Test
    public void decodedFrameOpensTheResultScreenByType() throws Exception {
        ActivityController<CameraActivity> c = startCamera();
        CameraActivity cam = c.get();
        drawViewfinder(cam);
        // The analyzer is private to CameraActivity, so reflection is used to reach it.
        Field f = CameraActivity.class.getDeclaredField("qrAnalyzer");
        f.setAccessible(true);
        BarcodeAnalyzer analyzer = (BarcodeAnalyzer) f.get(cam);

        Frame blank = new Frame(null);
        // A blank frame must be closed without starting any activity.
        analyzer.analyze(blank);
        assertTrue(blank.closed);
        assertNull(shadowOf(cam).getNextStartedActivity());

        String vcard = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bob Ray\r\nTEL:+15559876\r\nEND:VCARD";
        Object[][] cases = {
            // code, type label, text shown, button, action started (null: clipboard), its data or the clip
            {"https://example.com/qr", R.string.content_type_url, "https://example.com/qr",
                R.id.act_browse_url, Intent.ACTION_VIEW, "https://example.com/qr"},
            {"WIFI:S:Home Net;T:WPA;P:secret;;", R.string.content_type_wifi, "Home Net\nsecret\nWPA",
                R.id.act_copy, null, "Home Net\nsecret\nWPA"},
            {"MECARD:N:Ann Lee;TEL:+15551234;EMAIL:ann@example.com;;", R.string.content_type_contact,
                "Ann Lee\nann@example.com\n+15551234", R.id.act_dial_call, Intent.ACTION_DIAL, "tel:+15551234"},
            {vcard, R.string.content_type_contact, vcard, R.id.act_dial_call, Intent.ACTION_DIAL, "tel:+15559876"},
            // Values come back as they were written: an escaped ';', every ':' of a message, the case of a subject.
            {"WIFI:S:Lab;T:WPA;P:semi\\;colon;;", R.string.content_type_wifi, "Lab\nsemi;colon\nWPA",
                R.id.act_copy, null, "Lab\nsemi;colon\nWPA"},
            {"SMSTO:+15550002222:Pick up at 5:30", R.string.content_type_sms, "+15550002222\nPick up at 5:30",
                R.id.act_send_sms, Intent.ACTION_SENDTO, "smsto:+15550002222"},
            {"mailto:desk@example.com?subject=Room%20B%20Booking", R.string.content_type_email,
                "desk@example.com\nRoom B Booking", R.id.act_copy, null, "desk@example.com\nRoom B Booking"},
            {"geo:48.85,2.35", R.string.content_type_geolocation, "48.85,2.35", R.id.act_map, Intent.ACTION_VIEW,
                "https://www.google.com/maps/@?api=1&map_action=map&center=48.85,2.35"},
        };
        for (Object[] k : cases) {
            // The analyzer reads every other pair of frames inverted, so a code takes up to 4 frames.
            Intent sent = null;
            // Feeds up to four frames and stops at the first started activity. If none decodes,
            // sent stays null and the next line fails.
            for (int i = 0; i < 4 && sent == null; i++) {
                analyzer.analyze(new Frame((String) k[0]));
                sent = shadowOf(cam).getNextStartedActivity();
            }
            assertEquals(ScannedResultActivity.class.getName(), sent.getComponent().getClassName());
            // Each decode vibrates for 250 ms, without the test touching the vibrate button.
            assertEquals(250L, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

            ScannedResultActivity result = Robolectric.buildActivity(ScannedResultActivity.class, sent).setup().get();
            assertEquals(app.getString((int) k[1]), text(result, R.id.type_text));
            assertEquals(k[2], text(result, R.id.display_content));
            // A positive height shows the content view is not collapsed by the layout.
            assertTrue(result.findViewById(R.id.display_content).getHeight() > 0);
            assertNotNull(((ImageView) result.findViewById(R.id.thumbnail)).getDrawable());
            result.findViewById((int) k[3]).performClick();
            // A null action marks a copy button, whose result is read from the clipboard.
            if (k[4] == null) {
                ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
                assertEquals(k[5], cm.getPrimaryClip().getItemAt(0).getText().toString());
            } else {
                Intent action = shadowOf(result).getNextStartedActivity();
                assertEquals(k[4], action.getAction());
                assertEquals(k[5], action.getDataString());
                // On a device with no app for the action, the tap starts nothing and the screen stays.
                shadowOf(app).checkActivities(true);
                result.findViewById((int) k[3]).performClick();
                assertNull(shadowOf(result).getNextStartedActivity());
                shadowOf(app).checkActivities(false);
            }
            // Back on the scanner: its resume arms the analysis again.
            c.pause().resume();
            // Settling again lets the camera rebind before the next code is fed.
            settle();
        }
    }

    @Test
    public void withoutPermissionThePanelLeadsToAppSettings() throws Exception {
        ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity cam = c.get();
        // Without the permission, the activity asks for the camera permission and nothing else.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(cam).getLastRequestedPermission().requestedPermissions);
        assertEquals(View.VISIBLE, cam.findViewById(R.id.camera_permission_panel).getVisibility());
        assertEquals(View.GONE, cam.findViewById(R.id.camera_panel).getVisibility());

        cam.findViewById(R.id.go_settings_btn).performClick();
        Intent settings = shadowOf(cam).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // The settings intent carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Allowed there: back on the screen, the camera shows.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The pause and resume make the activity check the permission again.
        c.pause().resume();
        settle();
        assertEquals(View.VISIBLE, cam.findViewById(R.id.camera_panel).getVisibility());
        assertEquals(View.GONE, cam.findViewById(R.id.camera_permission_panel).getVisibility());
    }

    @Test
    public void boxStyleAndVibrateChoicesAreStored() throws Exception {
        CameraActivity cam = startCamera().get();
        int green = 0xff00e676; // BoxStyleThree's colour
        // The default style draws none of this exact green.
        assertEquals(0, count(drawViewfinder(cam), green));

        cam.findViewById(R.id.box_style_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) cam.getSupportFragmentManager().findFragmentByTag("BoxStyle");
        RecyclerView list = dialog.requireDialog().findViewById(R.id.list);
        // The dialog lists six box styles.
        assertEquals(6, list.getAdapter().getItemCount());
        // Each preview is seen whole, 96 dp wide, in the dialog's window.
        for (int i = 0; i < 6; i++) {
            Rect seen = new Rect();
            assertTrue(list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.img).getGlobalVisibleRect(seen));
            // 96 dp at xhdpi, twice the base density, is 192 pixels; a smaller visible width means
            // a clipped preview.
            assertEquals(192, seen.width());
        }
        // Picking position 3 closes the dialog and stores 3.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cam.getSupportFragmentManager().findFragmentByTag("BoxStyle"));
        assertEquals(3, app.getSharedPreferences("qrcodegen", 0).getInt("qrcodegen.scan.boxstyle", 0));
        assertTrue(count(drawViewfinder(cam), green) > 100);

        AppCompatImageButton vibrate = cam.findViewById(R.id.vibrate_btn);
        // Vibrate starts with a colour filter that one tap clears; the torch gains a filter when
        // tapped.
        assertNotNull(vibrate.getColorFilter());
        vibrate.performClick();
        assertNull(vibrate.getColorFilter());
        AppCompatImageButton torch = cam.findViewById(R.id.torch_btn);
        torch.performClick();
        assertNotNull(torch.getColorFilter());

        // The next time the scanner opens, both choices are back.
        ActivityController<CameraActivity> c = startCamera();
        CameraActivity again = c.get();
        assertNull(((AppCompatImageButton) again.findViewById(R.id.vibrate_btn)).getColorFilter());
        assertTrue(count(drawViewfinder(again), green) > 100);

        // Open at a rotation, the dialog closes with the old screen.
        again.findViewById(R.id.box_style_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating with the dialog open must not bring the dialog back on the new screen.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag("BoxStyle"));
    }
}
