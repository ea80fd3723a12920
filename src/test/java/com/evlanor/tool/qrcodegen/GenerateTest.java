/*
 * Drives the generate flow with the GenFlow helpers: a content type is picked in MainActivity, its
 * fields are filled, and the image GenActivity shows is decoded with zxing to check the exact
 * payload, including escaping and the URL-title bookmark. Other tests check that the code is
 * readable on a fully drawn phone screen, that an empty required field starts no GenActivity, and
 * that an unreadable photo path makes GenActivity finish.
 */
package com.evlanor.tool.qrcodegen;

import static com.evlanor.tool.qrcodegen.GenFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.WifiParsedResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenerateTest {

    /** Picks the type, fills the fields, generates and returns what the shown code decodes to. */
    private static String run(MainActivity main, int type, Object... idText) throws Exception {
        pickType(main, type);
        fill(main, idText);
        // generate returns null when gen_btn starts nothing, so a refused input fails here with a
        // NullPointerException from shown rather than a payload mismatch.
        return decode(shown(generate(main)));
    }

    @Test
    public void eachContentTypeShowsACodeOfItsPayload() throws Exception {
        MainActivity main = main();
        assertEquals("Hello, QR 123", run(main, 1, R.id.field_text, "Hello, QR 123"));
        assertEquals("https://example.com/a?b=1", run(main, 2, R.id.field_url, "https://example.com/a?b=1"));
        assertEquals("mailto:ann@example.com", run(main, 3, R.id.field_email, "ann@example.com"));
        assertEquals("tel:+4915112345", run(main, 4, R.id.field_phone, "+4915112345"));
        assertEquals("smsto:5550100:see you at 8", run(main, 5, R.id.field_phone, "5550100", R.id.field_message, "see you at 8"));
        assertEquals("geo:48.8584,2.2945", run(main, 6, R.id.field_latitude, "48.8584", R.id.field_longitude, "2.2945"));
        assertEquals("MECARD:N:Ann Lee;ORG:ACME;TEL:5550100;EMAIL:ann@example.com;ADR:1 Main St;URL:https://acme.example;;",
                run(main, 7, R.id.field_name, "Ann Lee", R.id.field_company, "ACME", R.id.field_phone, "5550100",
                        R.id.field_email, "ann@example.com", R.id.field_address, "1 Main St", R.id.field_url, "https://acme.example"));
        // A contact with only a name is expected to carry just the N field before the closing ;;,
        // with no empty entries.
        assertEquals("MECARD:N:Bo;;", run(main, 7, R.id.field_name, "Bo"));
        pickType(main, 8);
        fill(main, R.id.field_wifi_ssid, "Home;Net:5", R.id.field_wifi_password, "pa;ss:w0rd");
        main.findViewById(R.id.field_wifi_network_type_wpa).performClick();
        String wifi = decode(shown(generate(main)));
        // Semicolons and colons in the SSID and password are expected backslash-escaped. The next
        // line parses the payload back with zxing to show the password comes out unescaped.
        assertEquals("WIFI:S:Home\\;Net\\:5;T:WPA;P:pa\\;ss\\:w0rd;;", wifi);
        assertEquals("pa;ss:w0rd", ((WifiParsedResult) ResultParser.parseResult(new Result(wifi, null, null, BarcodeFormat.QR_CODE))).getPassword());

        // With the URL-title setting on, a title turns the URL into a bookmark.
        main.getSharedPreferences("qrcodegen", Context.MODE_PRIVATE).edit().putBoolean("qrcodegen.urltitle", true).commit();
        // With the setting on, a URL with a title is expected as a MEBKM bookmark instead of the
        // plain URL seen earlier.
        assertEquals("MEBKM:TITLE:Docs;URL:https://example.com/docs;",
                run(main, 2, R.id.field_url, "https://example.com/docs", R.id.field_url_title, "Docs"));
    }

    /** A user without VIP, on a phone screen: the empty banner leaves the code and both lists in view. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theCodeIsOnTheDrawnScreen() throws Exception {
        MainActivity main = main();
        fill(main, R.id.field_text, "on screen");
        GenActivity gen = generate(main);
        View code = gen.findViewById(R.id.style_img);
        // The image view must have a non-zero laid-out size. The whole decor view is then drawn,
        // so decoding succeeds only if the code is really visible on the rendered screen.
        assertTrue(code.getWidth() > 0 && code.getHeight() > 0);
        View root = gen.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        assertEquals("on screen", decode(screen));
    }

    @Test
    public void emptyRequiredFieldStartsNothing() {
        MainActivity main = main();
        pickType(main, 5);
        fill(main, R.id.field_phone, "5550100");
        // SMS is given a phone but no message, and the test expects gen_btn to start no activity.
        assertNull(generate(main));
    }

    @Test
    public void unreadablePhotoClosesTheScreen() {
        // GenActivity is started directly with extras, without MainActivity. The photo path names
        // a file that does not exist, and after the first render the activity is expected to be
        // finishing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenActivity.class).putExtra("key_content_type", 1)
                .putExtra("key_text", "photo").putExtra("key_photo_path", "/nowhere/photo.jpg");
        GenActivity gen = Robolectric.buildActivity(GenActivity.class, intent).setup().get();
        render(gen, 700);
        assertTrue(gen.isFinishing());
    }
}
