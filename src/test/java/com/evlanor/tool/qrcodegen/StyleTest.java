/*
 * Drives MainActivity under Robolectric with native graphics and checks that what the style,
 * colour, logo and photo pickers choose shows up in the code GenActivity draws. Helpers tap a
 * picker button, select a tab and an item in the dialog, type text, and follow the started intent
 * into a new GenActivity, whose shown bitmap is rescaled to 1024 pixels. A call to settle()
 * follows every UI step, because the pickers and GenActivity finish their work in delayed
 * main-looper messages and on worker loopers. Results are read three ways: from the "qrcodegen"
 * shared preferences, by counting colours in fixed squares, and by decoding the bitmap with ZXing.
 * The @After hook turns ad filling off, because RewardedAd.fill is static and would otherwise
 * carry into later tests.
 */
package com.evlanor.tool.qrcodegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

/** The style, colour, logo and photo pickers of MainActivity reach the code GenActivity draws. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StyleTest {

    /** Lets delayed work run: the main looper's clock moves on, and the screens' worker loopers are idled. */
    static void settle() {
        // Several rounds are needed because work can bounce: a main-looper message may post to a
        // worker, whose result posts back to the main looper. Four rounds of 300 ms also advance
        // the main clock by 1200 ms in total.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Only loopers whose thread is still alive are idled, so the looper of a finished
                // thread is skipped.
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) shadowOf(looper).idle();
            }
        }
        // A last idle, without moving the clock, runs anything the final worker pass posted to the
        // main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity start() {
        // setup() takes the activity through create, start and resume; settle then runs the work
        // it posted, before any test taps a button.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** Taps a button of MainActivity that opens the dialog with this tag, picks item {@code index} on tab {@code page}. */
    private static void pick(MainActivity main, int button, String tag, int page, int index) {
        main.findViewById(button).performClick();
        settle();
        // The dialog is found by the tag it was shown with. A null here means the button did not
        // open it, and the next line then fails.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        ((TabLayout) dialog.requireView().findViewById(R.id.tab_layout)).getTabAt(page).select();
        settle();
        // Each tab page is a child fragment tagged "f" plus the page index, and its root view is
        // the RecyclerView of items.
        RecyclerView list = (RecyclerView) dialog.getChildFragmentManager().findFragmentByTag("f" + page).requireView();
        // findViewByPosition returns only rows that are laid out, so index must be a row that is
        // visible after settling; any other index gives null and fails the click.
        list.getLayoutManager().findViewByPosition(index).performClick();
        settle();
    }

    /** Types the text, taps generate and returns the code GenActivity shows. */
    private static Bitmap generate(MainActivity main, String text) {
        ((TextView) main.findViewById(R.id.field_text)).setText(text);
        main.findViewById(R.id.gen_btn).performClick();
        // The intent MainActivity started is handed to a fresh GenActivity, so GenActivity gets
        // exactly the extras the generate button built.
        GenActivity gen = Robolectric.buildActivity(GenActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        Bitmap shown = ((BitmapDrawable) ((ImageView) gen.findViewById(R.id.style_img)).getDrawable()).getBitmap();
        // Scaling with filtering to a fixed 1024 x 1024 keeps the test coordinates, such as the
        // frame's square at 192,192 of side 640, the same whatever size GenActivity drew.
        return Bitmap.createScaledBitmap(shown, 1024, 1024, true);
    }

    /**
     * Copies the ARGB pixels into ZXing's RGBLuminanceSource and binarizes them with
     * HybridBinarizer. MultiFormatReader then decodes with TRY_HARDER and throws NotFoundException
     * when it finds no code, which fails the calling test.
     */
    private static String decode(Bitmap code) throws Exception {
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        return new MultiFormatReader().decode(binary, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }

    private static boolean near(int a, int b) {
        // Two colours are near when red, green and blue each differ by less than 24, and alpha is
        // ignored. For example, 0xFF1565C0 and 0xFF2070D0 differ by 11, 11 and 16, so they are
        // near.
        return Math.abs(Color.red(a) - Color.red(b)) < 24 && Math.abs(Color.green(a) - Color.green(b)) < 24 && Math.abs(Color.blue(a) - Color.blue(b)) < 24;
    }

    /** Counts the pixels of the square (x, y, size) whose colour is near the given one. */
    private static int count(Bitmap b, int x, int y, int size, int color) {
        int n = 0;
        // Samples every second pixel on both axes, so the thresholds count samples: a square of
        // side 640 gives at most 320 x 320 = 102400. The square must lie inside the bitmap, or
        // getPixel throws.
        for (int j = y; j < y + size; j += 2) for (int i = x; i < x + size; i += 2) if (near(b.getPixel(i, j), color)) n++;
        return n;
    }

    /** Picks a photo with the style gallery's photo button; the launcher registered by MainActivity gets the image. */
    private static File pickPhoto(MainActivity main) throws Exception {
        File photo = new File(main.getFilesDir(), "photo.png");
        // A solid green 600 x 400 PNG is written to the app's files directory, so later checks can
        // spot its colour.
        Bitmap green = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        green.eraseColor(0xFF2E7D32);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file: URI reaches MainActivity as though the system picker had returned it.
        pickUri(main, Uri.fromFile(photo));
        return photo;
    }

    private static void pickUri(MainActivity main, Uri uri) {
        main.findViewById(R.id.style_btn).performClick();
        settle();
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Gallery")).requireView().findViewById(R.id.gallery_btn).performClick();
        // The gallery button starts an activity for a result; the shadow keeps that request so the
        // test can answer it.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Delivers RESULT_OK with the URI as data to the launcher MainActivity registered, as a
        // picker app would.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        settle();
    }

    @Test
    public void pickersOpenAtRotationCloseAndOpenAgain() {
        // The controller is kept so that recreate() can replace the activity the way a rotation
        // does.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        int[] buttons = {R.id.style_btn, R.id.color_btn, R.id.logo_btn, R.id.change_btn};
        String[] tags = {"Gallery", "Color", "Logo", "Content"};
        for (int i = 0; i < tags.length; i++) {
            // controller.get() is read again on each pass, because recreate() swaps in a new
            // activity instance.
            controller.get().findViewById(buttons[i]).performClick();
            settle();
            controller.recreate();
            settle();
            // The tag doubles as the assertion message, so a failure names the dialog that
            // survived the rotation.
            assertNull(tags[i], controller.get().getSupportFragmentManager().findFragmentByTag(tags[i]));
        }
        // After the four recreations, the logo picker still opens, and picking an item closes it.
        pick(controller.get(), R.id.logo_btn, "Logo", 1, 0);
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("Logo"));
    }

    @After
    public void noAds() {
        // The static flag is reset after every test, so ads stay unloaded in the next one unless
        // that test sets it.
        RewardedAd.fill = false;
    }

    @Test
    public void picksReachTheCode() throws Exception {
        MainActivity main = start();
        // Picks are stored in this preferences file, and the assertions below read them back.
        SharedPreferences prefs = main.getSharedPreferences("qrcodegen", Context.MODE_PRIVATE);
        pick(main, R.id.style_btn, "Gallery", 1, 0);   // life tab: style_life_01, frame square at 192,192 size 640
        pick(main, R.id.color_btn, "Color", 0, 1);     // #1565C0
        pick(main, R.id.logo_btn, "Logo", 0, 0);       // logo_basic_01
        assertEquals("style_life_01", prefs.getString("qrcodegen.stylename", null));
        assertEquals("logo_basic_01", prefs.getString("qrcocegen.logoname", null));

        Bitmap code = generate(main, "styled words");
        // The raw style image is scaled the same way as the code. Pixel 40,40 lies outside the
        // frame's square, which runs from 192 to 832, so code and frame must agree there.
        Bitmap frame = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(main.getResources(), R.raw.style_life_01), 1024, 1024, true);
        assertTrue(near(frame.getPixel(40, 40), code.getPixel(40, 40)));
        // At least 5000 of the 102400 samples in the frame's square must carry the picked blue.
        assertTrue(count(code, 192, 192, 640, 0xFF1565C0) > 5000);
        Bitmap logo = BitmapFactory.decodeResource(main.getResources(), R.raw.logo_basic_01);
        // The logo colour is sampled a fifth of the way down the logo's middle column. The square
        // at 492 with side 40 is centred in the 1024 code (492 + 20 = 512), and more than 100 of
        // its 400 samples must match.
        assertTrue(count(code, 492, 492, 40, logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 5)) > 100);   // the logo's ground: 64 px, 40 px in the frame's square
        // With frame, colour and logo applied, the code must still decode to the typed text.
        assertEquals("styled words", decode(code));

        // A horizontal gradient from #1565C0 to #6A1B9A: the left of the code holds the first colour, the right the second.
        pick(main, R.id.color_btn, "Color", 1, 0);
        assertTrue(prefs.getBoolean("qrcodegen.isgradient", false));
        code = generate(main, "gradient words");
        // Strips 160 wide at x 192 and x 672 are compared; 672 + 160 = 832, the right edge of the
        // frame's square.
        assertTrue(count(code, 192, 192, 160, 0xFF1565C0) > count(code, 672, 192, 160, 0xFF1565C0));
        assertTrue(count(code, 672, 192, 160, 0xFF6A1B9A) > count(code, 192, 192, 160, 0xFF6A1B9A));
        assertEquals("gradient words", decode(code));

        // A photo from the device's picker: its preview goes on the style button, GenActivity opens in photo mode.
        File photo = pickPhoto(main);
        Bitmap preview = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.style_btn)).getDrawable()).getBitmap();
        // The preview's centre pixel must be exactly the photo's green.
        assertEquals(0xFF2E7D32, preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2));
        ((TextView) main.findViewById(R.id.field_text)).setText("photo words");
        main.findViewById(R.id.gen_btn).performClick();
        Intent toGen = shadowOf(main).getNextStartedActivity();
        // The path passed on equals the file the test wrote, so GenActivity loads that same photo.
        assertEquals(photo.getPath(), toGen.getStringExtra("key_photo_path"));
        GenActivity gen = Robolectric.buildActivity(GenActivity.class, toGen).setup().get();
        settle();
        // The button panel is visible only in photo mode.
        assertEquals(View.VISIBLE, gen.findViewById(R.id.btn_panel).getVisibility());
        // Android starts the surface's render thread when the surface exists; here the test does, as the host.
        CustSurfaceView photoView = gen.findViewById(R.id.photo_img);
        // One tap of the decrease button shows 245. The increase tap is made before composing, so
        // the composition is checked after both taps.
        gen.findViewById(R.id.dec_alpha_btn).performClick();
        assertEquals("Alpha: 245", ((TextView) gen.findViewById(R.id.alpha_label)).getText().toString());
        gen.findViewById(R.id.inc_alpha_btn).performClick();
        // surfaceCreated starts drawing on the render thread. The 300 ms sleep gives it time
        // before surfaceDestroyed is called, as Android calls it when the surface goes; getBitmap
        // then returns the composed buffer.
        photoView.surfaceCreated(photoView.getHolder());
        Thread.sleep(300);
        photoView.surfaceDestroyed(photoView.getHolder());
        Bitmap composed = photoView.getBitmap();
        // Centred, the photo spans x 212 to 812 and y 312 to 712, so 700,600 falls inside it.
        assertTrue(near(composed.getPixel(700, 600), 0xFF2E7D32));   // the 600x400 photo, centred in the 1024 buffer
        assertEquals("photo words", decode(composed));
    }

    /** Photos picked as content URIs: one its provider has no row for is refused; a Drive photo is read, each stream closed. */
    @Test
    public void contentPhotosAreReadAndClosed() throws Exception {
        MainActivity main = start();
        // The provider's query returns an empty cursor with the asked columns, so a lookup of the
        // picked URI finds no row.
        ShadowContentResolver.registerProviderInternal("media.example", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return new MatrixCursor(columns); }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String where, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        pickUri(main, Uri.parse("content://media.example/images/7"));
        // MainActivity refuses that URI and shows its load-failure toast.
        assertEquals(main.getString(R.string.st_load_fail), ShadowToast.getTextOfLatestToast());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap green = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        green.eraseColor(0xFF2E7D32);
        green.compress(Bitmap.CompressFormat.PNG, 100, png);
        // This is the authority of Google Drive's document provider; MainActivity marks it with
        // the key_is_google_drive extra.
        Uri drive = Uri.parse("content://com.google.android.apps.docs.storage/document/photo1");
        int[] streams = new int[2];   // opened, closed
        // Each time the URI is opened, this supplies a fresh stream over the same PNG bytes and
        // counts the open; the close override counts the close.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(drive, () -> {
            streams[0]++;
            return new ByteArrayInputStream(png.toByteArray()) {
                @Override public void close() { streams[1]++; }
            };
        });
        pickUri(main, drive);
        ((TextView) main.findViewById(R.id.field_text)).setText("drive words");
        main.findViewById(R.id.gen_btn).performClick();
        Intent toGen = shadowOf(main).getNextStartedActivity();
        assertTrue(toGen.getBooleanExtra("key_is_google_drive", false));
        GenActivity gen = Robolectric.buildActivity(GenActivity.class, toGen).setup().get();
        settle();
        assertFalse(gen.isFinishing());   // the photo decoded
        // The photo is opened at least three times between picking it and GenActivity decoding it,
        // and every stream opened must also be closed.
        assertTrue(streams[0] >= 3);
        assertEquals(streams[0], streams[1]);
    }

    /** At a phone's density the logo is decoded larger, and the code still reads. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void aLogoCodeDecodesAtPhoneDensity() throws Exception {
        MainActivity main = start();
        // Picks the first logo on the first tab; the same pick is then decoded at xxhdpi.
        pick(main, R.id.logo_btn, "Logo", 0, 0);
        assertEquals("logo words", decode(generate(main, "logo words")));
    }

    @Test
    public void lockedItemsNeedVip() throws Exception {
        // Set before start, so the ad load MainActivity begins returns an ad.
        RewardedAd.fill = true;
        MainActivity main = start();
        SharedPreferences prefs = main.getSharedPreferences("qrcodegen", Context.MODE_PRIVATE);
        // Polls up to 100 times with 20 ms sleeps, about two seconds in all, settling between
        // polls until MainActivity holds the loaded ad.
        for (int i = 0; i < 100 && main.rewardedAd == null; i++) {   // ads start on their own thread
            Thread.sleep(20);
            settle();
        }

        // A photo is picked first, so that the reset of the style after the VIP change can be
        // shown to drop it.
        pickPhoto(main);
        // Without VIP a locked style opens the gift dialog and is not applied.
        pick(main, R.id.style_btn, "Gallery", 1, 2);   // style_life_03, vip
        DialogFragment gift = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("gift");
        assertNotNull(gift);
        // The stored style is still basic, so the locked pick was not applied.
        assertEquals("basic", prefs.getString("qrcodegen.stylename", null));

        // The gift's rewarded ad grants a day of VIP; the locked style then applies.
        gift.requireView().findViewById(R.id.watch_ad_btn).performClick();
        settle();
        // The rewarded reward turns the VIP indicator visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.vip_indicator).getVisibility());
        // The change of VIP state resets the style to basic, which drops the picked photo as well.
        ((TextView) main.findViewById(R.id.field_text)).setText("basic words");
        main.findViewById(R.id.gen_btn).performClick();
        // After the reset, the generate intent no longer carries a photo path.
        assertNull(shadowOf(main).getNextStartedActivity().getStringExtra("key_photo_path"));
        pick(main, R.id.style_btn, "Gallery", 1, 2);
        // With VIP the same item is stored, and no gift dialog is opened for it.
        assertEquals("style_life_03", prefs.getString("qrcodegen.stylename", null));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("gift"));
    }
}
