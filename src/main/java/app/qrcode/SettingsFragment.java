/*
 * Shows the app's settings screen and keeps it in step with the "qrcodegen" SharedPreferences.
 * onCreatePreferences inflates the screen, reads VIP status, opens prefs, binds preferences and
 * adapters, loads stored values and then starts the consent check, in an order the later steps
 * rely on. Each choice dialog takes its rows from an adapter that reads one of the fragment's int
 * arrays. The dialog's listener then calls a setter that both updates the summary and writes the
 * value. A successful consent update leads to the consent form. After the form, a privacy-options
 * preference is added when one is required. onPreferenceTreeClick routes that preference and the
 * store links by key.
 */
package app.qrcode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreference;

import com.evlanor.tool.qrcodegen.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import billing.PurchaseHandler;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class SettingsFragment extends androidx.preference.PreferenceFragmentCompat {
    /**
     * Read once in onCreatePreferences; the account summary is not refreshed if VIP status changes
     * while the screen is open.
     */
    private boolean isVip;
    /**
     * Must be assigned before bindPreferences and loadSettings, which both read and write through
     * it.
     */
    private SharedPreferences prefs;
    private PurchaseHandler purchaseHandler;
    private VipManager vipManager;

    private Preference codeSizePref;
    private PreferenceCategory aboutCategory;
    private Preference accountPref;
    private Preference correctionLevelPref;
    private Preference maxTextLengthPref;
    private Preference imgFormatPref;
    SwitchPreference urlTitleSwitch;
    SwitchPreference scannerAsMainSwitch;
    private CorrectionLevelAdapter correctionAdapter;
    private SizeAdapter sizeAdapter;
    private MaxTextLengthAdapter maxTextAdapter;
    private ImgFormatAdapter imgFormatAdapter;
    /**
     * Stays null until initConsent runs, which is why isConsentRequired guards with a catch.
     */
    private ConsentInformation consentInformation;
    /**
     * Each value equals its index, which CorrectionLevelListener relies on by passing the row
     * index as the level.
     */
    final int[] correctionLevels = new int[]{0, 1, 2, 3};
    /**
     * The size, image-format and length dialogs map a clicked row to a value by indexing these
     * arrays, so order here is the order shown.
     */
    final int[] sizes = new int[]{512, 1024};
    final int[] imgFormats = new int[]{1, 2, 3};
    final int[] maxTextLengths = new int[]{300, 512};

    /**
     * Add privacy preference to UI after consent check passes
     */
    private void addPrivacyPreference() {
        Preference preference = new Preference(this.requireContext());
        preference.setTitle(this.getString(R.string.pref_about_privacy_option_title));
        // This key must match the "about_privacy_option" case in onPreferenceTreeClick, so that a click opens the
        // privacy form.
        preference.setKey("about_privacy_option");
        // Order 0 puts the new entry ahead of the category's other preferences with higher order
        // values; each call adds one more Preference.
        preference.setOrder(0);
        this.aboutCategory.addPreference(preference);
    }

    private void loadSettings() {
        // Defaults apply when a key is missing: level 1, size 1024, length 300 and image type 1.
        int correctionLevel = this.prefs.getInt("qrcodegen.correctionlevel", 1);
        int size = this.prefs.getInt("qrcodegen.size", 1024);
        int maxTextLength = this.prefs.getInt("qrcodegen.maxtextlength", 300);
        int imgType = this.prefs.getInt("qrcodegen.imgtype", 1);
        // The setters also write the value back, so after the first load all four keys exist in
        // prefs; the preferences they touch must already be bound.
        this.setCorrectionLevel(correctionLevel);
        this.setSize(size);
        this.setMaxTextLength(maxTextLength);
        this.setImgType(imgType);
        this.updateAccountSummary();
    }

    /**
     * Initialize consent system immediately on settings entry
     */
    private void initConsent() {
        // Parameters are built with setTagForUnderAgeOfConsent(false), the same as in ConsentManager.requestConsentForm.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        // On a successful update requestConsentForm runs; no failure listener is given.
        consentInformation = UserMessagingPlatform.getConsentInformation(requireContext());
        consentInformation.requestConsentInfoUpdate(
                requireActivity(),
                params,
                this::requestConsentForm,
                null
        );
    }

    private void bindPreferences() {
        this.aboutCategory = this.findPreference("about_category");
        this.correctionLevelPref = this.findPreference("setting_preference_correctionlevel");
        // findPreference returns null for a key absent from the XML, and the following call would
        // then throw, so these keys must match the preference resource.
        this.correctionLevelPref.setOnPreferenceClickListener(new CorrectionLevelPreferenceListener(this));
        this.codeSizePref = this.findPreference("setting_preference_code_size");
        this.codeSizePref.setOnPreferenceClickListener(new SizePreferenceListener(this));
        this.imgFormatPref = this.findPreference("settings_preference_img_format");
        this.imgFormatPref.setOnPreferenceClickListener(new ImgFormatPreferenceListener(this));
        this.maxTextLengthPref = this.findPreference("settings_preference_max_text_length");
        this.maxTextLengthPref.setOnPreferenceClickListener(new MaxTextLengthPreferenceListener(this));

        this.urlTitleSwitch = this.findPreference("settings_preference_url_title");

        // Each switch starts from its stored value, defaulting to off.
        boolean isUrlTitle = this.prefs.getBoolean("qrcodegen.urltitle", false);
        this.urlTitleSwitch.setChecked(isUrlTitle);
        this.urlTitleSwitch.setOnPreferenceClickListener(new UrlTitlePreferenceListener(this));

        this.scannerAsMainSwitch = this.findPreference("settings_preference_scanner_as_main");

        boolean isScannerAsMain = this.prefs.getBoolean("qrcodegen.scanner.as.main", false);
        this.scannerAsMainSwitch.setChecked(isScannerAsMain);
        this.scannerAsMainSwitch.setOnPreferenceClickListener(new ScannerAsMainPreferenceListener(this));


        this.accountPref = this.findPreference("about_preference_account");

        // All four adapters share the row layout and capture the activity's Resources now, so they
        // need an attached activity.
        this.correctionAdapter = new CorrectionLevelAdapter(this, this.requireActivity(), R.layout.normal_item);
        this.sizeAdapter = new SizeAdapter(this, this.requireActivity(), R.layout.normal_item);
        this.maxTextAdapter = new MaxTextLengthAdapter(this, this.requireActivity(), R.layout.normal_item);
        this.imgFormatAdapter = new ImgFormatAdapter(this, this.requireActivity(), R.layout.normal_item);

        Preference preference = this.findPreference("about_app_version");
        this.setAppVersion(preference);
    }

    /**
     * Handle consent form result
     */
    private void onConsentResult(FormError formError) {
        // The FormError is not inspected; only the privacy-options status decides whether the
        // entry is added.
        if (this.isConsentRequired()) {
            addPrivacyPreference();
        }
    }

    /**
     * Request consent form for privacy
     */
    private void requestConsentForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(requireActivity(), this::onConsentResult);
    }


    /**
     * No-op dismissal listener for the privacy-options form.
     */
    private static void ignoreConsentResult(FormError formError) {
    }

    private void openMarketLink(Uri uri) {
        Intent intent = new Intent();
        // NEW_TASK starts the store page in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.VIEW");
        intent.setData(uri);
        // Limits the VIEW intent to the Play Store package, so no other handler for market: links
        // is offered.
        intent.setPackage("com.android.vending");
        try {
            // Launch failures are swallowed, and onPreferenceTreeClick still reports the click as handled.
            this.startActivity(intent);
        } catch (Exception exception) {
        }
    }

    final void setCorrectionLevel(int level) {
        // The summary uses the level's label resource, and the value is saved asynchronously with
        // apply.
        this.correctionLevelPref.setSummary(QrCodeHelper.getCorrectionLevelLabelRes(level));
        this.prefs.edit().putInt("qrcodegen.correctionlevel", level).apply();
    }

    private void setAppVersion(Preference preference) {
        String versionName = null;
        try {
            // On NameNotFoundException versionName stays null, so the summary is set to null.
            versionName = this.requireActivity().getPackageManager().getPackageInfo(this.requireActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
        }
        preference.setSummary(versionName);
    }

    final void showSizeDialog() {
        // Row clicks go to SizeListener; the negative button has no listener, so Cancel only
        // closes the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(this.requireActivity()).setTitle(R.string.setting_title_code_size).setAdapter(this.sizeAdapter, new SizeListener(this)).setNegativeButton(R.string.cancel, null).create();
        alertDialog.show();
    }

    final void showCorrectionLevelDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this.requireActivity()).setTitle(R.string.setting_title_correctionlevel).setAdapter(this.correctionAdapter, new CorrectionLevelListener(this)).setNegativeButton(R.string.cancel, null).create();
        alertDialog.show();
    }

    final void showImgFormatDialog() {
        // Rows come from imgFormatAdapter; OptionClickListener handles the chosen row.
        new AlertDialog.Builder(this.requireActivity()).setTitle(R.string.setting_title_img_format).setAdapter(this.imgFormatAdapter, new OptionClickListener(this)).setNegativeButton(R.string.cancel, null).create().show();
    }

    final void showMaxTextLengthDialog() {
        // A chosen row goes to MaxTextLengthListener, which saves maxTextLengths at that index.
        new AlertDialog.Builder(this.requireActivity()).setTitle(R.string.setting_title_max_text_length).setAdapter(this.maxTextAdapter, new MaxTextLengthListener(this)).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Show privacy options form
     */
    private void showPrivacyForm() {
        UserMessagingPlatform.showPrivacyOptionsForm(this.requireActivity(), SettingsFragment::ignoreConsentResult);
    }

    /**
     * Initialize consent safely
     */
    private void initConsentSafely() {
        try {
            this.initConsent();
        } catch (Exception exception) {
            // Continue app operation even if consent system fails
        }
    }

    private void updateAccountSummary() {
        if (this.isVip) {
            // getVipEnd is in seconds and is multiplied by 1000 for Calendar, so a value of 60
            // becomes 60000 ms.
            long end = this.vipManager.getVipEnd();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(end * 1000L);
            // The date is formatted in the default time zone with ASCII digits, for example
            // "2030/01/05 09:30" after the VIP label.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
            this.accountPref.setSummary(this.getString(R.string.setting_account_vip) + ": " + sdf.format(c.getTime()));
            // Only premium accounts get a product description as the title; other VIP accounts
            // keep the title from the XML.
            if (this.vipManager.isPremium()) {
                this.accountPref.setTitle(this.purchaseHandler.describeProduct(this.vipManager.getProductId()));
            }
        } else {
            this.accountPref.setSummary(this.getString(R.string.setting_account_normal));
        }
    }

    final void setSize(int size) {
        // The summary shows the size as formatted by QrCodeHelper.formatCodeSize, the same text
        // used in the size dialog's rows.
        this.codeSizePref.setSummary(QrCodeHelper.formatCodeSize(size));
        this.prefs.edit().putInt("qrcodegen.size", size).apply();
    }

    final void setImgType(int imgType) {
        this.imgFormatPref.setSummary(QrCodeHelper.getImageFormatName(imgType));
        this.prefs.edit().putInt("qrcodegen.imgtype", imgType).apply();
    }

    final void setMaxTextLength(int val) {
        this.maxTextLengthPref.setSummary(String.format(Locale.ENGLISH, "%d", val));
        this.prefs.edit().putInt("qrcodegen.maxtextlength", val).apply();
    }

    final void setUrlTitle(boolean isUrlTitle) {
        this.prefs.edit().putBoolean("qrcodegen.urltitle", isUrlTitle).apply();
    }

    final void setScannerAsMain(boolean isScannerAsMain) {
        this.prefs.edit().putBoolean("qrcodegen.scanner.as.main", isScannerAsMain).apply();
    }

    @Override
    public void onDestroy() {
        // Only the correction-level adapter is cleared here, which drops its Resources reference
        // before the fragment goes away.
        if (this.correctionAdapter != null) {
            this.correctionAdapter.clear();
            this.correctionAdapter = null;
        }
        super.onDestroy();
    }

    public boolean isConsentRequired() {
        try {
            // Any exception counts as not required, including a null consentInformation after
            // initConsent failed.
            return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The XML must be inflated before bindPreferences looks up keys, and prefs must be opened
        // before either bindPreferences or loadSettings runs.
        this.addPreferencesFromResource(R.xml.settings_fragment);
        this.vipManager = new VipManager(this.requireContext());
        this.purchaseHandler = new PurchaseHandler(this.requireContext(), this.vipManager);
        this.isVip = this.vipManager.isVipActive();
        this.prefs = this.requireActivity().getSharedPreferences("qrcodegen", Context.MODE_PRIVATE);
        this.bindPreferences();
        this.loadSettings();
        // Runs last so a consent failure cannot stop the rest of the screen from loading.
        this.initConsentSafely();
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        boolean openable = true;
        // The switch dispatches on the key string; a preference reaching here must have one.
        String key = preference.getKey();
        Uri marketUri = null;
        switch (key) {
            case "about_privacy_option": {
                this.showPrivacyForm();
                break;
            }
            case "about_rate_this_app": {
                // Uses this app's own package name, so the link opens its store page.
                marketUri = Uri.parse("market://details?id=" + this.requireActivity().getPackageName());
                break;
            }
            case "other_sweetcup": {
                marketUri = Uri.parse("market://details?id=com.example.game.sweetcup");
                break;
            }
            case "other_morsegen": {
                marketUri = Uri.parse("market://details?id=com.example.tool.morsegen");
                break;
            }
            case "other_runningtext": {
                marketUri = Uri.parse("market://details?id=com.example.tool.runningtext");
                break;
            }
            case "other_idiom": {
                marketUri = Uri.parse("market://details?id=com.example.tool.idiom");
                break;
            }
            default: {
                openable = false;
            }
        }
        // Known keys are consumed even without a market link, as for the privacy option. Other
        // keys go to super.onPreferenceTreeClick.
        if (openable) {
            // The privacy option leaves marketUri null, so it is handled without opening the
            // store.
            if (marketUri != null) {
                this.openMarketLink(marketUri);
            }
            return true;
        }
        return super.onPreferenceTreeClick(preference);
    }
}
