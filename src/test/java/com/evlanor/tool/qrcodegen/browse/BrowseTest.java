/*
 * Writes code images and their .info files where the app keeps them, opens BrowseCodeActivity, and
 * works each row through the popup menu it opens. open() builds the screen and pumps the main and
 * worker loopers until the scan of saved files has filled the list; a file saved afterwards shows
 * only after a fresh open(). The first test walks through listing, copying, viewing and deleting,
 * then makes external storage unavailable to check that codes in the app's own storage are listed.
 * The second checks, at a phone-sized configuration, that the banner for users without VIP leaves
 * the list with room.
 */
package com.evlanor.tool.qrcodegen.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.qrcode.InfoFileStore;
import app.qrcode.QrCodeHelper;

import com.evlanor.tool.qrcodegen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the screen's file scan on its worker and the refresh on the main looper. */
    private static BrowseCodeActivity open() {
        BrowseCodeActivity browse = Robolectric.buildActivity(BrowseCodeActivity.class).setup().get();
        // Two rounds let the scan finish on its worker and its posted refresh run on the main
        // looper, and the final idle runs anything posted last.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return browse;
    }

    /** Writes an image, and its .info when given, as GenActivity's default save does. */
    private static void save(File dir, String name, String info) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // The image is a blank 64 x 64 PNG; only its name and extension matter to the list.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With a null info only the image is written, and the screen leaves it out of its list.
        if (info != null) InfoFileStore.saveInfo(dir, name, info);
    }

    private static View row(BrowseCodeActivity browse, String title) {
        RecyclerView list = browse.findViewById(R.id.list);
        // Only attached child rows are searched, so the wanted row must be laid out on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.code_title)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + title);
    }

    /** Taps the row, then the entry with this label in its menu. */
    private void menu(BrowseCodeActivity browse, String title, int label) {
        row(browse, title).performClick();
        // The row's menu is the latest popup window, whose content view is a ListView of labels,
        // matched here by their text.
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(app.getString(label))) {
                // The idle that follows runs the work the chosen menu action posted.
                items.performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + app.getString(label));
    }

    @Test
    public void listsSavedCodesThenCopiesViewsAndDeletes() throws Exception {
        File dir = QrCodeHelper.getPicturesDirectory(app);
        BrowseCodeActivity browse = open();
        // With no saved codes, the empty view shows the "no code" message.
        assertEquals(View.VISIBLE, browse.findViewById(R.id.empty).getVisibility());
        assertEquals(app.getString(R.string.st_no_code_available), ((TextView) browse.findViewById(R.id.empty)).getText().toString());

        save(dir, "20240101120000.png", "1\nhello\nworld");
        save(dir, "20240102120000.jpg", "2\nDocs\nhttps://example.com/docs");
        save(dir, "QRCode.png", null); // a share copy: no .info, not listed
        browse = open();
        assertEquals(View.GONE, browse.findViewById(R.id.empty).getVisibility());
        assertEquals(2, ((RecyclerView) browse.findViewById(R.id.list)).getAdapter().getItemCount());
        // The format label is the file extension in upper case.
        assertEquals("JPG", ((TextView) row(browse, "20240102120000").findViewById(R.id.code_format)).getText().toString());

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy URL puts the entry's link on the clipboard; copy text on the other entry puts both
        // of its text lines, joined by a newline.
        menu(browse, "20240102120000", R.string.label_copy_url);
        assertEquals("https://example.com/docs", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        menu(browse, "20240101120000", R.string.label_copy_text);
        assertEquals("hello\nworld", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        menu(browse, "20240102120000", R.string.label_view);
        Intent view = shadowOf(browse).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // View starts ACTION_VIEW on a URI of the app's provider authority, not a file: path.
        assertEquals("com.evlanor.tool.qrcodegen.provider", view.getData().getAuthority());

        // Deleting removes both the image and its .info, while the other entry's .info remains.
        menu(browse, "20240101120000", R.string.label_delete);
        assertFalse(new File(dir, "20240101120000.png").exists());
        assertFalse(new File(dir, "20240101120000.png.info").exists());
        assertTrue(new File(dir, "20240102120000.jpg.info").exists());
        // The list refresh is posted, so the main looper is idled before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) browse.findViewById(R.id.list)).getAdapter().getItemCount());

        // No external storage: the codes kept in the app's own storage are listed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        save(app.getFilesDir(), "20240103120000.png", "1\ninside");
        browse = open();
        assertEquals(1, ((RecyclerView) browse.findViewById(R.id.list)).getAdapter().getItemCount());
        // row throws if no row with this title is laid out.
        row(browse, "20240103120000");
    }

    /** Past ten codes a user without VIP gets a banner under the list; the list keeps its room. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void moreThanTenCodesKeepTheListInView() throws Exception {
        File dir = QrCodeHelper.getPicturesDirectory(app);
        // Eleven codes, for i = 10 to 20, one more than the ten allowed without the banner.
        for (int i = 10; i < 21; i++) save(dir, "202401" + i + "120000.png", "1\ncode " + i);
        BrowseCodeActivity browse = open();
        RecyclerView list = browse.findViewById(R.id.list);
        assertEquals(11, list.getAdapter().getItemCount());
        // The ad layout holds one child, the banner shown to a user without VIP.
        assertEquals(1, ((ViewGroup) browse.findViewById(R.id.ad_layout)).getChildCount());
        // A positive height shows the banner did not squeeze the list out.
        assertTrue(list.getHeight() > 0);
    }
}
