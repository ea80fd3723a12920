/*
 * Drives the settings screen under Robolectric and checks each choice where the app reads it: the
 * "qrcodegen" shared preferences, QrCodeHelper getters, and the splash screen's choice of first
 * activity. A second test sets static fields on UserMessagingPlatform to check that the privacy
 * entry exists only when consent requires it and that a click shows the form once.
 */
package app.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import com.evlanor.tool.qrcodegen.R;
import com.evlanor.tool.qrcodegen.SettingsActivity;
import com.evlanor.tool.qrcodegen.SplashScreenActivity;
import com.evlanor.tool.qrcodegen.scan.CameraActivity;
import com.google.android.ump.ConsentInformation.PrivacyOptionsRequirementStatus;
import com.google.android.ump.UserMessagingPlatform;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the same preferences file the app writes, so the asserts see the stored values.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("qrcodegen", 0);

    private static SettingsFragment open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Lets posted work run so the fragment is attached under main_content before
        // findFragmentById looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** Taps the entry, then row {@code index} of the dialog it opens; returns the entry's summary. */
    private static String choose(SettingsFragment settings, String key, int index) {
        Preference entry = settings.findPreference(key);
        entry.performClick();
        // The entry's click opens a list dialog; clicking a row of the latest AlertDialog stands
        // in for the user's pick, and idling lets the summary update before it is read.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return entry.getSummary().toString();
    }

    @Test
    public void eachChoiceIsStoredWhereItsReaderLooks() {
        // Set before open so the screen is built with a known status.
        UserMessagingPlatform.privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        SettingsFragment settings = open();
        assertEquals(app.getString(R.string.setting_account_normal), settings.findPreference("about_preference_account").getSummary());
        assertEquals("1.0", settings.findPreference("about_app_version").getSummary());

        // Row 0 of the size list stores 512 as an int under "qrcodegen.size" and shows "512" as
        // the summary.
        assertEquals("512", choose(settings, "setting_preference_code_size", 0));
        assertEquals(512, prefs.getInt("qrcodegen.size", 0));
        // Row 3 of the correction list is level H, which getErrorCorrectionLevel must read back
        // from the preferences.
        assertEquals(app.getString(R.string.correctionlevel_h), choose(settings, "setting_preference_correctionlevel", 3));
        assertEquals(ErrorCorrectionLevel.H, QrCodeHelper.getErrorCorrectionLevel(prefs, false));
        // Row 1 of the format list is JPG, which getImageType reports as 2.
        assertEquals("JPG", choose(settings, "settings_preference_img_format", 1));
        assertEquals(2, QrCodeHelper.getImageType(app));
        assertEquals("512", choose(settings, "settings_preference_max_text_length", 1));
        assertEquals(512, QrCodeHelper.getMaxTextLength(app));

        // One click turns each switch on; the asserts read the stored true values.
        settings.findPreference("settings_preference_url_title").performClick();
        assertTrue(prefs.getBoolean("qrcodegen.urltitle", false));
        settings.findPreference("settings_preference_scanner_as_main").performClick();
        assertTrue(QrCodeHelper.isScannerAsMain(app));

        // The start screen now opens the scanner.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Advances the looper by 200 ms so that any activity start posted within that time has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(CameraActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // A new settings screen starts from the stored values.
        settings = open();
        assertEquals("JPG", settings.findPreference("settings_preference_img_format").getSummary());
        assertTrue(((SwitchPreference) settings.findPreference("settings_preference_scanner_as_main")).isChecked());
    }

    @Test
    public void privacyEntryOnlyWhenConsentRequiresIt() {
        UserMessagingPlatform.privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        // With status NOT_REQUIRED the entry is absent from the screen, so findPreference returns
        // null.
        assertNull(open().findPreference("about_privacy_option"));

        UserMessagingPlatform.privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.REQUIRED;
        Preference privacy = open().findPreference("about_privacy_option");
        assertNotNull(privacy);
        // Reads the counter before the click, so the check counts exactly one new showing of the
        // form.
        int shown = UserMessagingPlatform.privacyOptionsFormShown;
        privacy.performClick();
        assertEquals(shown + 1, UserMessagingPlatform.privacyOptionsFormShown);
    }
}
