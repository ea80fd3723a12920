/*
 * Exercises GenActivity's toolbar actions on a generated Wi-Fi code: save (item 2), share (item 3)
 * and verify (item 5). The save and share items are hidden while external storage is not mounted,
 * so wifiCode mounts storage and rebuilds the menu before any tap. Saves are checked on disk: the
 * image decodes back to the payload, a .info file holds the fields with the password masked, a
 * repeated name and format is refused, and gallery saves go through MediaStore. Sharing must send
 * a FileProvider URI to the written file without reporting a save.
 */
package com.evlanor.tool.qrcodegen;

import static com.evlanor.tool.qrcodegen.GenFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import app.qrcode.QrCodeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareVerifyTest {

    /**
     * The payload the fields filled in wifiCode produce; every saved or shared image must decode
     * back to it.
     */
    private static final String WIFI = "WIFI:S:Cafe;T:WPA;P:secret1;;";

    /** A Wi-Fi code generated from MainActivity, with storage mounted. */
    private static GenActivity wifiCode() {
        MainActivity main = main();
        pickType(main, 8);
        fill(main, R.id.field_wifi_ssid, "Cafe", R.id.field_wifi_password, "secret1");
        main.findViewById(R.id.field_wifi_network_type_wpa).performClick();
        GenActivity gen = generate(main);
        // Storage is mounted only after generation, so the menu is invalidated and the main looper
        // idled for the rebuilt menu to show save and share.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        gen.invalidateOptionsMenu();
        idle(0);
        return gen;
    }

    private static Menu menu(GenActivity gen) {
        return ((Toolbar) gen.findViewById(R.id.toolbar)).getMenu();
    }

    /** Taps a toolbar menu item, then lets the worker and the UI run. */
    private static void tapMenu(GenActivity gen, int id) {
        // Asserting visibility first keeps a hidden item from being fired anyway. render with no
        // delay then runs the worker's queued work and the UI.
        assertTrue(menu(gen).findItem(id).isVisible());
        menu(gen).performIdentifierAction(id, 0);
        render(gen, 0);
    }

    /** Opens the save dialog from the menu. */
    private static DialogFragment openSave(GenActivity gen) {
        tapMenu(gen, 2);
        // The save dialog is expected under the fragment tag "test".
        return (DialogFragment) gen.getSupportFragmentManager().findFragmentByTag("test");
    }

    /** In the open save dialog: sets the name, taps a radio button and save. */
    private static void save(GenActivity gen, DialogFragment dialog, String name, int radio) {
        View v = dialog.requireView();
        ((EditText) v.findViewById(R.id.name)).setText(name);
        v.findViewById(radio).performClick();
        // The radio is chosen before save_btn, and render lets the write on the worker finish
        // before the caller checks files or toasts.
        v.findViewById(R.id.save_btn).performClick();
        render(gen, 0);
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void saveWritesImageAndInfoAndRefusesAnExistingName() throws Exception {
        GenActivity gen = wifiCode();
        File dir = QrCodeHelper.getPicturesDirectory(gen);

        // Storage not mounted: no save or share.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        gen.invalidateOptionsMenu();
        idle(0);
        // With storage removed, both save (2) and share (3) must be hidden. Mounting again and
        // rebuilding restores them for the rest of the test.
        assertFalse(menu(gen).findItem(2).isVisible());
        assertFalse(menu(gen).findItem(3).isVisible());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        gen.invalidateOptionsMenu();
        idle(0);

        // Each choice and button of the dialog is seen whole: as wide as it asks, not clipped.
        DialogFragment dialog = openSave(gen);
        // For each control, its laid-out width must be at least the width it measures without
        // constraints, and its on-screen visible rect must be exactly that laid-out width. A
        // squeezed or edge-clipped control fails one of the two checks.
        for (int id : new int[]{R.id.png_radio, R.id.jpg_radio, R.id.webp_radio, R.id.to_local_radio, R.id.to_gallery_radio, R.id.cancel_btn, R.id.save_btn}) {
            View v = dialog.requireView().findViewById(id);
            int width = v.getWidth();
            Rect seen = new Rect();
            assertTrue(v.getGlobalVisibleRect(seen));
            v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            assertTrue(width >= v.getMeasuredWidth());
            assertEquals(width, seen.width());
        }

        // The name field takes only [-_.0-9A-Za-z].
        EditText name = dialog.requireView().findViewById(R.id.name);
        // The default name is fourteen digits. An input with a space and slash is expected to be
        // dropped whole, leaving the field empty rather than filtered down to the allowed
        // characters.
        assertTrue(name.getText().toString().matches("\\d{14}"));
        name.setText("my code/1");
        assertEquals("", name.getText().toString());
        name.setText("cafe-1.A_b");
        assertEquals("cafe-1.A_b", name.getText().toString());

        save(gen, dialog, "cafe-1", R.id.png_radio);
        assertEquals(gen.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        Bitmap png = BitmapFactory.decodeFile(new File(dir, "cafe-1.png").getPath());
        // The saved PNG is expected at 1024 pixels wide, whatever size the code has on screen.
        assertEquals(1024, png.getWidth());
        assertEquals(WIFI, decode(png));
        // The .info file is expected to hold one value per line: type 8, SSID, network type, then
        // the password as its first two characters plus six asterisks (secret1 gives se******).
        assertEquals("8\nCafe\nWPA\nse******\n", read(new File(dir, "cafe-1.png.info")));

        // Same name and format again: refused, the dialog stays; as WEBP it is written.
        dialog = openSave(gen);
        // The same name and extension as the first save is refused with the file-exists toast and
        // the dialog stays open, so it is reused. Switching to WEBP changes the file name and the
        // write goes through.
        save(gen, dialog, "cafe-1", R.id.png_radio);
        assertEquals(gen.getString(R.string.toast_file_exists), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.requireDialog().isShowing());
        save(gen, dialog, "cafe-1", R.id.webp_radio);
        assertEquals(WIFI, decode(BitmapFactory.decodeFile(new File(dir, "cafe-1.webp").getPath())));
        assertTrue(new File(dir, "cafe-1.webp.info").exists());
    }

    @Test
    public void shareOffersTheWrittenFileThroughTheFileProvider() throws Exception {
        GenActivity gen = wifiCode();
        // A gallery save before must not turn the share into another gallery save.
        DialogFragment dialog = openSave(gen);
        // JPG is picked first, because save's own radio tap only picks the gallery destination, so
        // the file is cafe-2.jpg.
        dialog.requireView().findViewById(R.id.jpg_radio).performClick();
        save(gen, dialog, "cafe-2", R.id.to_gallery_radio);
        assertTrue(ShadowToast.showedToast("cafe-2.jpg saved."));
        // The gallery save is checked through the content resolver's first insert: its display
        // name and MIME type.
        android.content.ContentValues inserted = shadowOf(gen.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("cafe-2.jpg", inserted.getAsString(android.provider.MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("image/jpeg", inserted.getAsString(android.provider.MediaStore.MediaColumns.MIME_TYPE));   // the type MediaStore takes
        // Drains any activity the save started, so the next one read belongs to share. The toast
        // count is kept so share can be shown to add none.
        shadowOf(gen).getNextStartedActivity();
        int toasts = ShadowToast.shownToastCount();

        tapMenu(gen, 3);
        // An unchanged toast count shows share did not report another save.
        assertEquals(toasts, ShadowToast.shownToastCount());
        Intent chooser = shadowOf(gen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.evlanor.tool.qrcodegen.provider", uri.getAuthority());
        // The shared URI must come from the app's FileProvider and read back exactly the bytes of
        // QRCode.jpg in the pictures directory, here right after a JPG save.
        File file = new File(QrCodeHelper.getPicturesDirectory(gen), "QRCode.jpg");
        try (InputStream in = gen.getContentResolver().openInputStream(uri)) {
            assertTrue(java.util.Arrays.equals(Files.readAllBytes(file.toPath()), in.readAllBytes()));
        }
        assertEquals(WIFI, decode(BitmapFactory.decodeFile(file.getPath())));

        // Storage full while the gallery copy is written (MediaStore's second row): no save is reported.
        shadowOf(gen.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2"), new OutputStream() {
            @Override public void write(int b) throws IOException { throw new IOException("No space left on device"); }
        });
        toasts = ShadowToast.shownToastCount();
        save(gen, openSave(gen), "cafe-3", R.id.to_gallery_radio);
        assertEquals(2, shadowOf(gen.getContentResolver()).getInsertStatements().size());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void verifySaysTheShownCodeIsValid() {
        GenActivity gen = wifiCode();
        tapMenu(gen, 5);
        // The expected toast is the valid-code string followed by a space and a two-char surrogate
        // pair.
        assertEquals(gen.getString(R.string.toast_is_valid_code) + " \uD83D\uDE01", ShadowToast.getTextOfLatestToast());
    }
}
