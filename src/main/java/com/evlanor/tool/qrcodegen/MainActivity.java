package com.evlanor.tool.qrcodegen;

import app.qrcode.BasePermissionActivity;
import app.qrcode.ConsentManager;
import app.qrcode.QrCodeHelper;
import app.qrcode.UriPathUtils;
import app.qrcode.VipManager;
import app.gallery.GalleryDialogFragment;
import app.gallery.GalleryDialogListener;
import app.gallery.GalleryItem;
import app.gallery.GalleryRepository;
import app.logo.LogoDialogFragment;
import app.logo.LogoDialogListener;
import app.logo.LogoItem;
import app.qrcode.ui.ContentTypeDialog;
import app.qrcode.ui.ContentTypeSelectionListener;
import app.qrcode.ui.GiftDialog;
import app.qrcode.ui.WatchAdListener;
import colorpicker.ColorDialogCallback;
import colorpicker.ColorDialogFragment;
import colorpicker.ColorItem;
import billing.PurchaseHandler;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evlanor.tool.qrcodegen.browse.BrowseCodeActivity;
import com.evlanor.tool.qrcodegen.scan.CameraActivity;
import com.evlanor.tool.qrcodegen.shopping.ShoppingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is the generator screen. It collects input for eight content types plus the style, colour,
 * logo and photo choices, then hands them to GenActivity.
 */
public class MainActivity extends BasePermissionActivity implements View.OnClickListener, GalleryDialogListener, WatchAdListener, ContentTypeSelectionListener, ColorDialogCallback, LogoDialogListener {

    private SharedPreferences prefs;

    private AppCompatImageButton styleButton;
    private AppCompatImageButton changeButton;
    private AppCompatImageButton colorButton;
    private AppCompatImageButton logoButton;

    private Bitmap photoBitmap;
    private String photoPath;
    private boolean isGoogleDrivePhoto = false;
    /**
     * Content types run from 1 to 8, with 1 meaning text. Other values fall back to text wherever
     * contentType is switched on.
     */
    private int contentType = 1;
    private boolean isSharedText = false;
    /**
     * This default is replaced in onCreate by QrCodeHelper.getMaxTextLength before the input
     * filter is built.
     */
    private int textLimit = 300;

    private AppCompatEditText fieldText;
    private TextView fieldTextInfo;
    private AppCompatEditText fieldUrl;
    private AppCompatEditText fieldUrlTitle;
    private AppCompatEditText fieldEmail;
    private AppCompatEditText fieldPhone;
    private AppCompatEditText fieldMessage;
    private TextView fieldMessageInfo;
    private AppCompatEditText fieldLatitude;
    private AppCompatEditText fieldLongitude;
    private AppCompatEditText fieldName;
    private AppCompatEditText fieldCompany;
    private AppCompatEditText fieldAddress;
    private AppCompatEditText fieldWifiSsid;
    private AppCompatEditText fieldWifiPassword;
    private ViewGroup wifiTypePanel;
    private AppCompatRadioButton wifiNoEncryptionButton;
    private AppCompatRadioButton wifiWepButton;
    private AppCompatRadioButton wifiWpaButton;

    private HandlerThread workerThread;
    private MainDelayHandler workerHandler;
    MainMessageHandler uiHandler;
    boolean isActive;
    private boolean scannerAsMain;
    private FirebaseAnalytics analytics;
    private ConsentManager consentManager;

    private final AtomicBoolean adsInitStarted = new AtomicBoolean(false);

    private GalleryRepository styleRepository;
    private AppCompatImageView vipIndicator;
    private VipManager vipManager;
    private boolean isVip;
    private com.android.billingclient.api.BillingClient billingClient;
    PurchaseHandler purchaseHandler;
    /**
     * Null until onResourcesLoaded runs. openColorPicker and openLogoPicker return early until
     * then.
     */
    private ArrayList colorList;
    private ArrayList logoList;
    androidx.activity.result.ActivityResultLauncher pickImageLauncher;
    RewardedAd rewardedAd;

    private final PurchasesUpdatedListener purchaseListener = new MainPurchasesListener(this);
    private final TextWatcher textLengthWatcher = new MainTextWatcher(this);
    private final TextWatcher messageLengthWatcher = new MainMessageWatcher(this);

    /**
     * Show only input fields matching the selected content type.
     *
     * @param type content type
     */
    private void showFieldsForType(int type) {
        fieldText.setVisibility(View.GONE);
        fieldTextInfo.setVisibility(View.GONE);
        // Checked before contentType is reassigned below, so this tests the previous type: the
        // text field is cleared only when the old type was not text.
        if(contentType != 1)
            fieldText.setText(null);

        // Every field is cleared, not just hidden, because types share fields (phone is used by 4,
        // 5 and 7; email and URL by 3, 2 and 7). Values from the previous type must not carry into
        // the next.
        fieldUrl.setVisibility(View.GONE);
        fieldUrl.setText(null);
        fieldUrlTitle.setVisibility(View.GONE);
        fieldUrlTitle.setText(null);
        fieldEmail.setVisibility(View.GONE);
        fieldEmail.setText(null);
        fieldPhone.setVisibility(View.GONE);
        fieldPhone.setText(null);
        fieldMessage.setVisibility(View.GONE);
        fieldMessage.setText(null);
        fieldMessageInfo.setVisibility(View.GONE);
        fieldLatitude.setVisibility(View.GONE);
        fieldLatitude.setText(null);
        fieldLongitude.setVisibility(View.GONE);
        fieldLongitude.setText(null);
        fieldName.setVisibility(View.GONE);
        fieldName.setText(null);
        fieldCompany.setVisibility(View.GONE);
        fieldCompany.setText(null);
        fieldAddress.setVisibility(View.GONE);
        fieldAddress.setText(null);
        fieldWifiSsid.setVisibility(View.GONE);
        fieldWifiSsid.setText(null);
        fieldWifiPassword.setVisibility(View.GONE);
        fieldWifiPassword.setText(null);
        wifiTypePanel.setVisibility(View.GONE);

        contentType = type;
        changeButton.setImageResource(QrCodeHelper.getIconForType(contentType));
        // The default branch covers type 1 and any unknown value.
        switch(contentType) {
            default:
                fieldText.setVisibility(View.VISIBLE);
                fieldTextInfo.setVisibility(View.VISIBLE);
                fieldText.requestFocus();
                updateTextCounter(fieldText.length());
                break;
            case 2:
                fieldUrl.setVisibility(View.VISIBLE);
                // The URL type starts with the scheme filled in and the URL hint restored, because
                // contact mode swaps it to the website hint.
                fieldUrl.setText("https://");
                fieldUrl.requestFocus();
                fieldUrl.setHint(R.string.hint_url);
                // The title field is shown only when the "qrcodegen.urltitle" preference is true.
                // It defaults to hidden.
                fieldUrlTitle.setVisibility(prefs.getBoolean("qrcodegen.urltitle", false) ? View.VISIBLE : View.GONE);
                break;
            case 3:
                fieldEmail.setVisibility(View.VISIBLE);
                fieldEmail.requestFocus();
                break;
            case 4:
                fieldPhone.setVisibility(View.VISIBLE);
                fieldPhone.requestFocus();
                break;
            case 5:
                fieldPhone.setVisibility(View.VISIBLE);
                fieldMessage.setVisibility(View.VISIBLE);
                fieldMessageInfo.setVisibility(View.VISIBLE);
                fieldPhone.requestFocus();
                break;
            case 6:
                fieldLatitude.setVisibility(View.VISIBLE);
                fieldLatitude.requestFocus();
                fieldLongitude.setVisibility(View.VISIBLE);
                break;
            // A contact reuses the phone, email and URL fields, with the URL hint switched to a
            // website.
            case 7:
                fieldName.setVisibility(View.VISIBLE);
                fieldName.requestFocus();
                fieldCompany.setVisibility(View.VISIBLE);
                fieldAddress.setVisibility(View.VISIBLE);
                fieldPhone.setVisibility(View.VISIBLE);
                fieldEmail.setVisibility(View.VISIBLE);
                fieldUrl.setVisibility(View.VISIBLE);
                fieldUrl.setHint(R.string.hint_website);
                break;
            case 8:
                fieldWifiSsid.setVisibility(View.VISIBLE);
                fieldWifiPassword.setVisibility(View.VISIBLE);
                wifiTypePanel.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Open style picker and pass VIP unlock state.
     */
    private void openStylePicker() {
        // Taps before the style repository has loaded do nothing.
        if(styleRepository == null || !styleRepository.isLoaded()) return;
        GalleryDialogFragment dialog = new GalleryDialogFragment(this, isVip);
        dialog.setStyles(styleRepository.getItems());
        dialog.show(getSupportFragmentManager(), "Gallery");
    }

    /**
     * Open logo picker.
     */
    private void openLogoPicker() {
        // Taps before the logo list is loaded do nothing.
        if(logoList == null) return;
        LogoDialogFragment dialog = new LogoDialogFragment(logoList, this);
        dialog.setUnlocked(vipManager.isVipActive());
        dialog.show(getSupportFragmentManager(), "Logo");
    }

    /**
     * Initialize user consent, then start AdMob initialization if allowed.
     */
    private void initConsent() {
        // The callback can start ads later. The check below starts them at once when ads can
        // already be requested.
        consentManager.requestConsentForm(this, this::onConsentUpdated);
        if(consentManager.canRequestAds()) {
            startAdsInit();
        }
    }

    /**
     * Start AdMob SDK initialization only once.
     */
    private void startAdsInit() {
        // getAndSet returns the previous value, so only the first caller gets past this line. This
        // lets both initConsent and the consent callback call in freely.
        if(adsInitStarted.getAndSet(true)) return;
        // Initialization runs off the main thread. initMobileAds then posts the rewarded ad load
        // back to the UI thread.
        new Thread(this::initMobileAds).start();
    }

    /**
     * Show free gift dialog when VIP styles are locked.
     */
    private void showGiftDialog() {
        if(styleRepository == null) return;
        // When the repository has no items, no dialog is shown.
        ArrayList gifts = styleRepository.getShuffledItems(QrCodeHelper.getRandomSeed());
        if(gifts == null || gifts.size() == 0) return;
        GiftDialog giftDialog = new GiftDialog(this);
        giftDialog.setGifts(gifts);
        giftDialog.show(getSupportFragmentManager(), "gift");
    }

    /**
     * Activate the daily gift plan and refresh UI.
     */
    final void collectDailyGift() {
        vipManager.activatePlan(1, 1);
        // Refreshing right after activation updates the indicator and isVip. If status flipped, it
        // also resets the style to basic.
        refreshVipState();
        logCollectGift();
        QrCodeHelper.showToast(this, getString(R.string.toast_gift_collected), 1);
    }

    /**
     * Start Google Play Billing connection.
     */
    final void startBillingConnection() {
        if(billingClient == null) return;
        billingClient.startConnection(new MainBillingStateListener(this));
    }

    /**
     * Apply contact data to an intent.
     *
     * @param intent target intent
     * @return true if intent has enough data to generate content
     */
    private boolean putContactExtras(Intent intent) {
        // Only the name is required. Company, address, phone, email and URL may be sent as empty
        // strings.
        if(fieldName == null) return false;
        String name = fieldName.getEditableText().toString();
        if(TextUtils.isEmpty(name)) return false;

        // Each put method writes extras only after its required fields pass. On a false return the
        // intent is left untouched.
        intent.putExtra("key_content_type", 7);
        intent.putExtra("key_name", name);
        intent.putExtra("key_company", fieldCompany.getEditableText().toString());
        intent.putExtra("key_address", fieldAddress.getEditableText().toString());
        intent.putExtra("key_phone", fieldPhone.getEditableText().toString());
        intent.putExtra("key_email", fieldEmail.getEditableText().toString());
        intent.putExtra("key_url", fieldUrl.getEditableText().toString());
        return true;
    }

    /**
     * Log daily gift collection analytics event.
     */
    private void logCollectGift() {
        if(analytics == null) return;
        Bundle bundle = new Bundle();
        // The hour is 0–23 in the device's default time zone.
        bundle.putInt("hour", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        analytics.logEvent("collect_daily_gift", bundle);
    }

    /**
     * Apply email data to an intent.
     *
     * @param intent target intent
     * @return true if intent has enough data to generate content
     */
    private boolean putEmailExtras(Intent intent) {
        if(fieldEmail == null) return false;
        String email = fieldEmail.getEditableText().toString();
        if(TextUtils.isEmpty(email)) return false;

        intent.putExtra("key_content_type", 3);
        intent.putExtra("key_email", email);
        return true;
    }

    /**
     * Log code creation analytics event.
     *
     * @param type content type name
     * @param withPhoto whether custom photo style is used
     */
    private void logCreateCode(String type, boolean withPhoto) {
        if(analytics == null) return;
        Bundle bundle = new Bundle();
        String style = withPhoto ? "photo" : prefs.getString("qrcodegen.stylename", "basic");
        // This is the same key that applyLogo writes. The two strings must stay identical or the
        // logged logo falls back to "None".
        String logo = prefs.getString("qrcocegen.logoname", "None");
        bundle.putString("type", type);
        bundle.putString("style", style);
        // %08X prints all 32 bits including alpha, so opaque black 0xFF000000 is logged as
        // "#FF000000".
        bundle.putString("fgcolor", String.format("#%08X", QrCodeHelper.getColor(prefs)));
        bundle.putBoolean("gradient", QrCodeHelper.isGradient(prefs));
        bundle.putString("logo", logo);
        analytics.logEvent("create_code", bundle);
    }

    /**
     * Apply geolocation data to an intent.
     *
     * @param intent target intent
     * @return true if intent has enough data to generate content
     */
    private boolean putGeoExtras(Intent intent) {
        if(fieldLatitude == null || fieldLongitude == null) return false;

        String latitude = fieldLatitude.getEditableText().toString();
        if(TextUtils.isEmpty(latitude)) return false;
        String longitude = fieldLongitude.getEditableText().toString();
        if(TextUtils.isEmpty(longitude)) return false;

        intent.putExtra("key_content_type", 6);
        intent.putExtra("key_latitude", latitude);
        intent.putExtra("key_longitude", longitude);
        return true;
    }

    /**
     * Log style usage analytics event.
     *
     * @param type content type name
     * @param withPhoto whether custom photo style is used
     */
    private void logStyleUsage(String type, boolean withPhoto) {
        if(analytics == null) return;
        Bundle bundle = new Bundle();
        // The event name is built from the stored style name. Style "basic" gives "use_basic", and
        // an unset preference gives "use_style_basic".
        String event = withPhoto ? "use_style_photo" : String.format("use_%s", prefs.getString("qrcodegen.stylename", "style_basic"));
        analytics.logEvent(event, bundle);
    }

    /**
     * Apply phone data to an intent.
     *
     * @param intent target intent
     * @return true if intent has enough data to generate content
     */
    private boolean putPhoneExtras(Intent intent) {
        if(fieldPhone == null) return false;
        String phone = fieldPhone.getEditableText().toString();
        if(TextUtils.isEmpty(phone)) return false;

        intent.putExtra("key_content_type", 4);
        intent.putExtra("key_phone", phone);
        return true;
    }

    /**
     * Request consent, falling back to starting ads if that fails.
     */
    private void initAds() {
        // If consent setup throws, ads are started anyway instead of staying uninitialized.
        try {
            initConsent();
        } catch (Exception exception) {
            startAdsInit();
        }
    }

    /**
     * Apply SMS data to an intent.
     *
     * @param intent target intent
     * @return true if intent has enough data to generate content
     */
    private boolean putSmsExtras(Intent intent) {
        if(fieldPhone == null || fieldMessage == null) return false;

        String phone = fieldPhone.getEditableText().toString();
        if(TextUtils.isEmpty(phone)) return false;
        String message = fieldMessage.getEditableText().toString();
        if(TextUtils.isEmpty(message)) return false;

        intent.putExtra("key_content_type", 5);
        intent.putExtra("key_phone", phone);
        intent.putExtra("key_message", message);
        return true;
    }

    /**
     * Refresh color button icon and tint.
     */
    private void updateColorButton() {
        boolean gradient = QrCodeHelper.isGradient(prefs);
        int fg = QrCodeHelper.getColor(prefs);
        int toColor = QrCodeHelper.getGradientEndColor(prefs);
        int type = QrCodeHelper.getGradientType(prefs);

        if(gradient) {
            // The gradient is painted onto the button's current bitmap. The tint is cleared so the
            // SRC_ATOP colour filter cannot cover the gradient.
            Bitmap icon = QrCodeHelper.applyGradientOverlay(((BitmapDrawable) colorButton.getDrawable()).getBitmap(), fg, toColor, false, type);
            colorButton.setColorFilter(null);
            colorButton.setImageBitmap(icon);
        } else {
            // A solid colour is a tint over the icon's opaque pixels only (SRC_ATOP). The icon
            // bitmap itself is left unchanged.
            colorButton.setColorFilter(QrCodeHelper.getColor(prefs), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Apply plain text to an intent.
     *
     * @param intent target intent
     * @return true if intent has enough data to generate content
     */
    private boolean putTextExtras(Intent intent) {
        if(fieldText == null) return false;
        String text = fieldText.getEditableText().toString();
        if(TextUtils.isEmpty(text)) return false;

        intent.putExtra("key_content_type", 1);
        intent.putExtra("key_text", text);
        return true;
    }

    /**
     * Save selected logo and update logo button icon.
     *
     * @param item selected logo or null if none selected
     */
    private void applyLogo(LogoItem item) {
        // Null means no logo. It is stored as an empty string and the default icon is shown.
        if(item == null) {
            logoButton.setImageResource(R.drawable.round_emoji_emotions_white_24);
            prefs.edit().putString("qrcocegen.logoname", "").apply();
        } else {
            logoButton.setImageResource(item.iconRes);
            prefs.edit().putString("qrcocegen.logoname", item.name).apply();
        }
    }

    /**
     * Apply URL data to an intent.
     *
     * @param intent target intent
     * @return true if intent has enough data to generate content
     */
    private boolean putUrlExtras(Intent intent) {
        if(fieldUrl == null) return false;
        String url = fieldUrl.getEditableText().toString();
        if(TextUtils.isEmpty(url)) return false;

        // The title is optional and is sent only when non-empty.
        String title = fieldUrlTitle.getEditableText().toString();
        if(!TextUtils.isEmpty(title)) {
            intent.putExtra("key_url_title", title);
        }

        intent.putExtra("key_content_type", 2);
        intent.putExtra("key_url", url);
        return true;
    }

    /**
     * Save selected style and update style button icon.
     *
     * @param item selected gallery item
     */
    private void applyStyle(GalleryItem item) {
        styleButton.setImageResource(item.imageRes);
        prefs.edit().putString("qrcodegen.stylename", item.style).apply();
        prefs.edit().putInt("qrcodegen.stylex", item.offsetX).apply();
        prefs.edit().putInt("qrcodegen.styley", item.offsetY).apply();
        prefs.edit().putInt("qrcodegen.stylesize", item.size).apply();
        // A built-in style replaces any picked photo. With photoPath null, generateCode stops
        // sending the photo extras.
        photoPath = null;
    }

    /**
     * Apply Wi-Fi data to an intent.
     *
     * @param intent target intent
     * @return true if intent has enough data to generate content
     */
    private boolean putWifiExtras(Intent intent) {
        if(fieldWifiSsid == null) return false;
        String ssid = fieldWifiSsid.getEditableText().toString();
        if(TextUtils.isEmpty(ssid)) return false;

        intent.putExtra("key_content_type", 8);
        intent.putExtra("key_wifi_ssid", ssid);

        // The password is optional. The network type extra is omitted when "no encryption" is
        // checked.
        String password = fieldWifiPassword.getEditableText().toString();
        if(!TextUtils.isEmpty(password)) {
            intent.putExtra("key_wifi_password", password);
        }

        if(wifiWepButton.isChecked()) {
            intent.putExtra("key_wifi_network_type", "WEP");
        } else if(wifiWpaButton.isChecked()) {
            intent.putExtra("key_wifi_network_type", "WPA");
        }
        return true;
    }

    /**
     * Validate and cache a Google Drive photo URI.
     *
     * @param uri selected image URI
     */
    private void loadDrivePhoto(Uri uri) {
        if(!QrCodeHelper.isReadableImage(this, uri)) {
            QrCodeHelper.showToast(this, getString(R.string.st_load_fail), Toast.LENGTH_SHORT);
            return;
        }

        // Drive images are kept as a URI string, not a file path. isGoogleDrivePhoto tells
        // GenActivity which form key_photo_path holds.
        photoPath = uri.toString();
        isGoogleDrivePhoto = true;
        styleButton.setImageResource(R.drawable.baseline_cloud_white_48dp);
    }

    /**
     * Extract shared text from an incoming intent.
     *
     * @param intent incoming intent
     * @return shared text or null if no text is shared
     */
    private String getSharedText(Intent intent) {
        if(intent == null) return null;

        String action = intent.getAction();
        String type = intent.getType();
        // Only a plain-text share is taken. isSharedText is set only on this path.
        if(Intent.ACTION_MAIN.equals(action) && type != null) {
            if("text/plain".equals(type)) {
                isSharedText = true;
                return intent.getStringExtra(Intent.EXTRA_TEXT);
            }
        }
        return null;
    }

    /**
     * Load selected photo from file-like path and apply it as current style background.
     *
     * @param uri selected image URI
     */
    private void loadPhotoFile(Uri uri) {
        // Falls back to the URI's own path. If both are null, the pick is ignored without a
        // message.
        String path = UriPathUtils.getPath(this, uri);
        if(path == null) path = uri.getPath();
        if(path == null) return;

        File file = new File(path);
        if(!file.exists()) {
            QrCodeHelper.showToast(this, getString(R.string.st_load_fail), Toast.LENGTH_SHORT);
            return;
        }

        // The previous preview is recycled before it is replaced, to release its pixel memory.
        if(photoBitmap != null && !photoBitmap.isRecycled()) {
            photoBitmap.recycle();
        }

        // Only a downsampled preview is held here. GenActivity receives the path, not this bitmap.
        photoBitmap = QrCodeHelper.decodeSampledBitmap(path, 256);
        photoPath = path;
        isGoogleDrivePhoto = false;
        styleButton.setImageBitmap(photoBitmap);
    }

    /**
     * Check storage permission and pick image if granted.
     */
    private void pickImageIfPermitted() {
        if(!ensureReadStoragePermission(PERMISSION_REQUEST_JUST_CAMERA)) return;
        pickImage();
    }

    /**
     * Handle image result and route to Google Drive or file loading.
     *
     * @param resultUri selected image URI from PickVisualMedia
     */
    private void handlePickedUri(Uri resultUri) {
        if(resultUri == null) return;

        // The persistable read grant is taken only on API levels above R (30), so access to the
        // picked URI can outlast this session there.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            getContentResolver().takePersistableUriPermission(
                    resultUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
            );
        }

        // The routing decision is stored in a field with the path it loads, because generateCode
        // later forwards it as key_is_google_drive.
        if(UriPathUtils.isGoogleDriveDocument(resultUri)) {
            loadDrivePhoto(resultUri);
        } else {
            loadPhotoFile(resultUri);
        }
    }

    /**
     * Handle a purchased item and send its token back to Google Play Billing.
     *
     * @param purchase purchase from Google Play Billing
     */
    final void handlePurchase(Purchase purchase) {
        if(billingClient == null) return;
        if(purchase.getPurchaseState() == 1) {
            // The purchase is recorded by purchaseHandler before the consume request is sent.
            purchaseHandler.processPurchase(purchase.getProducts());

            com.android.billingclient.api.ConsumeParams params = com.android.billingclient.api.ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            MainConsumeListener listener = new MainConsumeListener(this);
            billingClient.consumeAsync(params, listener);
        }
    }

    /**
     * Initialize VIP manager and cache VIP state.
     */
    private void initVipManager() {
        vipManager = new VipManager(this);
        // Cached here. refreshVipState compares the fresh status against this value to detect a
        // change.
        isVip = vipManager.isVipActive();
    }

    /**
     * Initialize Google Play Billing client.
     */
    final void initBilling() {
        // The client is built with purchaseListener, and the connection starts at once.
        billingClient = com.android.billingclient.api.BillingClient.newBuilder(this)
                .setListener(purchaseListener)
                .enablePendingPurchases(com.android.billingclient.api.PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        startBillingConnection();
    }

    /**
     * Register new picker-based image selection launcher.
     */
    private void registerPicker() {
        pickImageLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia(), this::onPickedUri);
    }

    /**
     * Load rewarded video ad if user is not VIP.
     */
    private void loadRewardedAdIfNotVip() {
        if(vipManager != null && !vipManager.isVipActive()) {
            loadRewardedAd();
        }
    }

    /**
     * Apply incoming shared text into the text input field.
     *
     * @param text text received from another app
     */
    private void setInitialText(String text) {
        if(!TextUtils.isEmpty(text) && fieldText != null) {
            fieldText.setText(text);
        }
    }

    /**
     * Configure action bar visibility and home button behavior.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(R.string.activity_label_generator);
            // The back arrow shows only if scannerAsMain is set and the screen was not opened with
            // shared text.
            if(scannerAsMain && !isSharedText) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_round_arrow_back_24);
            }
        }
    }

    /**
     * Resolve all layout views and initialize default UI state.
     */
    private void bindViews() {
        styleButton = findViewById(R.id.style_btn);
        styleButton.setOnClickListener(this);
        vipIndicator = findViewById(R.id.vip_indicator);
        vipIndicator.setVisibility(View.INVISIBLE);
        findViewById(R.id.gen_btn).setOnClickListener(this);
        changeButton = findViewById(R.id.change_btn);
        changeButton.setOnClickListener(this);
        colorButton = findViewById(R.id.color_btn);
        // A bitmap resource is set before updateColorButton runs, because its gradient branch
        // casts the drawable to BitmapDrawable.
        colorButton.setImageResource(R.drawable.baseline_color_lens_black_24);
        colorButton.setOnClickListener(this);
        logoButton = findViewById(R.id.logo_btn);
        logoButton.setOnClickListener(this);

        fieldText = findViewById(R.id.field_text);
        fieldText.addTextChangedListener(textLengthWatcher);
        // The limit is read once, here. textLimit must already hold its final value, so onCreate
        // sets it before calling bindViews.
        fieldText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(textLimit)
        });
        fieldTextInfo = findViewById(R.id.field_text_info);
        fieldUrl = findViewById(R.id.field_url);
        fieldUrlTitle = findViewById(R.id.field_url_title);
        fieldEmail = findViewById(R.id.field_email);
        fieldPhone = findViewById(R.id.field_phone);
        fieldMessage = findViewById(R.id.field_message);
        fieldMessage.addTextChangedListener(messageLengthWatcher);
        fieldMessageInfo = findViewById(R.id.field_message_info);
        fieldLatitude = findViewById(R.id.field_latitude);
        fieldLongitude = findViewById(R.id.field_longitude);
        fieldName = findViewById(R.id.field_name);
        fieldCompany = findViewById(R.id.field_company);
        fieldAddress = findViewById(R.id.field_address);
        fieldWifiSsid = findViewById(R.id.field_wifi_ssid);
        fieldWifiPassword = findViewById(R.id.field_wifi_password);
        wifiTypePanel = findViewById(R.id.field_wifi_network_type_panel);
        wifiNoEncryptionButton = findViewById(R.id.field_wifi_network_type_no_encryption);
        wifiWepButton = findViewById(R.id.field_wifi_network_type_wep);
        wifiWpaButton = findViewById(R.id.field_wifi_network_type_wpa);
        wifiNoEncryptionButton.setOnClickListener(this);
        wifiWepButton.setOnClickListener(this);
        wifiWpaButton.setOnClickListener(this);

        showFieldsForType(1);
        updateColorButton();
        applyLogo(null);
    }

    /**
     * Initialize UI and worker handlers/threads.
     */
    private void initHandlers() {
        // The UI handler uses the main looper. The worker gets its own HandlerThread, which
        // onDestroy quits.
        uiHandler = new MainMessageHandler(this, Looper.getMainLooper());
        workerThread = new HandlerThread("Worker");
        workerThread.start();
        workerHandler = new MainDelayHandler(this, workerThread.getLooper());
    }

    /**
     * Open browse activity after the storage permission is granted.
     */
    @Override
    protected void onReadStorageGranted() {
        openBrowse();
    }

    /**
     * Initialize activity screen UI.
     *
     * @param savedInstanceState activity's saved instance
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        prefs = getSharedPreferences("qrcodegen", Context.MODE_PRIVATE);
        initVipManager();
        consentManager = ConsentManager.getInstance(getApplicationContext());

        initAds();
        purchaseHandler = new PurchaseHandler(this, vipManager);
        styleRepository = new GalleryRepository(this);

        // Must be set before setupToolbar and before the menu is built, both of which read it.
        scannerAsMain = QrCodeHelper.isScannerAsMain(this);
        // Must run before setupToolbar, because it sets isSharedText, which decides whether the
        // back arrow is shown.
        String sharedText = getSharedText(getIntent());
        analytics = FirebaseAnalytics.getInstance(this);
        // Must run before bindViews, which builds the LengthFilter and counter from textLimit.
        // Otherwise the default of 300 would be used.
        textLimit = QrCodeHelper.getMaxTextLength(this);

        setupToolbar();
        initHandlers();
        bindViews();
        // Only after bindViews, since fieldText is null until then and setInitialText would do
        // nothing.
        setInitialText(sharedText);
        registerPicker();

        // Set before the delayed messages are queued: 101 after 50 ms on the main looper and 200
        // after 150 ms on the worker.
        isActive = true;
        uiHandler.sendEmptyMessageDelayed(101, 50);
        workerHandler.sendEmptyMessageDelayed(200, 150);
    }

    /**
     * Create screen option menu.
     *
     * @param menu menu object
     * @return true to display the option menu, otherwise false
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(0, 1, 0, R.string.menu_item_shopping)
                .setIcon(R.drawable.ic_round_shopping_cart_24)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 2, 0, R.string.menu_item_browse_code)
                .setIcon(R.drawable.ic_round_view_list_24)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The scanner and settings entries are added only when scannerAsMain is false.
        if(!scannerAsMain) {
            menu.add(0, 5, 0, R.string.activity_label_scanner)
                    .setIcon(R.drawable.ic_round_qr_code_scanner_24)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(0, 3, 0, R.string.menu_item_settings)
                    .setIcon(R.drawable.ic_round_settings_24)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // The privacy entry depends on consent state. onConsentUpdated rebuilds the menu once that
        // state is known.
        if(consentManager.isConsentRequired()) {
            menu.add(0, 6, 0, R.string.menu_item_privacy_settings)
                    .setIcon(R.drawable.ic_round_bug_report_24)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return true;
    }

    /**
     * Release background resources.
     */
    @Override
    protected void onDestroy() {
        // Cleared first, so anything that checks isActive sees the activity as gone before
        // teardown starts.
        isActive = false;
        if(billingClient != null) {
            billingClient.endConnection();
        }
        if(photoBitmap != null && !photoBitmap.isRecycled()) {
            photoBitmap.recycle();
        }
        if(workerThread != null) {
            // quit() discards messages still queued on the worker looper. Delayed work posted
            // there never runs after destroy.
            workerThread.getLooper().quit();
            workerThread = null;
        }
        super.onDestroy();
    }

    /**
     * Handle option menu selection.
     *
     * @param item option menu item
     * @return true to consume the selection event, otherwise false
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            case 2:
                // Browse opens here only when the permission check passes.
                if(ensureWriteStoragePermission(PERMISSION_REQUEST_ALBUM)) {
                    openBrowse();
                }
                return true;

            case 1:
                openShopping();
                return true;

            case 5:
                openScanner();
                return true;

            case 3:
                openSettings();
                return true;

            case 4:
                noOp();
                return true;

            case 6:
                showPrivacyOptions();
                return true;

            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Refresh VIP status and UI.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshVipState();
    }

    /**
     * Show the rewarded ad if it is loaded.
     */
    @Override
    public void onWatchAdRequested() {
        // When no rewarded ad has loaded, the request does nothing.
        if(rewardedAd != null) {
            rewardedAd.show(this, new MainRewardListener(this));
        }
    }

    /**
     * Handle the purchase request by showing the gift dialog.
     */
    @Override
    public void onPurchaseRequested() {
        showGiftDialog();
    }

    /**
     * Show alert dialog for the content type selection.
     */
    private void openContentPicker() {
        ContentTypeDialog dialog = new ContentTypeDialog(this);
        dialog.show(getSupportFragmentManager(), "Content");
    }

    /**
     * Open color picker
     */
    private void openColorPicker() {
        if(colorList == null) return;
        ColorDialogFragment dialog = new ColorDialogFragment(colorList, this);
        dialog.setProUnlocked(vipManager.isVipActive());
        dialog.show(getSupportFragmentManager(), "Color");
    }

    /**
     * Called when content type is selected.
     *
     * @param type content type
     */
    @Override
    public void onTypeSelected(int type) {
        showFieldsForType(type);
    }

    /**
     * Open device gallery for choosing an image.
     */
    @Override
    public void onGalleryClick() {
        pickImageIfPermitted();
    }

    /**
     * Run pending image pick after runtime permission is granted.
     */
    @Override
    protected void onJustCameraRequestGranted() {
        pickImage();
    }

    /**
     * Open the shopping screen.
     */
    public void openShopping() {
        Intent intent = new Intent();
        intent.setClass(this, ShoppingActivity.class);
        startActivity(intent);
    }

    /**
     * Called when a style is selected.
     *
     * @param item style item
     */
    @Override
    public void onStyleSelected(GalleryItem item) {
        // A locked style is never applied for non-VIP users. The gift dialog is shown instead.
        if(item.vip && !isVip) {
            showGiftDialog();
        } else {
            applyStyle(item);
        }
    }

    /**
     * Called when a color is selected.
     *
     * @param item color item
     */
    @Override
    public void onColorSelected(ColorItem item) {
        // apply() updates the in-memory values at once and writes to disk later, so
        // updateColorButton below already reads the new values.
        prefs.edit().putInt("qrcodegen.color", item.color).apply();
        prefs.edit().putInt("qrcodegen.totolor", item.gradientStart).apply();
        prefs.edit().putBoolean("qrcodegen.isgradient", item.selected).apply();
        prefs.edit().putInt("qrcodegen.gradienttype", item.gradientEnd).apply();
        updateColorButton();
    }

    /**
     * Called when a logo is selected.
     *
     * @param item logo item
     */
    @Override
    public void onLogoChosen(LogoItem item) {
        applyLogo(item);
    }

    /**
     * Called when a locked item is selected.
     */
    @Override
    public void onProRequired() {
        showGiftDialog();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.style_btn) {
            openStylePicker();
        } else if(id == R.id.change_btn) {
            openContentPicker();
        } else if(id == R.id.color_btn) {
            openColorPicker();
        } else if(id == R.id.logo_btn) {
            openLogoPicker();
        } else if(id == R.id.gen_btn) {
            generateCode();
        } else if(id == R.id.field_wifi_network_type_no_encryption) {
            checkWifiType(0);
        } else if(id == R.id.field_wifi_network_type_wep) {
            checkWifiType(1);
        } else if(id == R.id.field_wifi_network_type_wpa) {
            checkWifiType(2);
        }
    }

    /**
     * Open QR code generation activity with current field data.
     */
    private void generateCode() {
        Intent intent = new Intent();
        intent.setClass(this, GenActivity.class);

        boolean valid = false;
        String type = "Text";
        // Any contentType outside 2–8 is treated as text, matching the default branch in
        // showFieldsForType.
        switch(contentType) {
            default:
                valid = putTextExtras(intent);
                type = "Text";
                break;
            case 2:
                valid = putUrlExtras(intent);
                type = "Url";
                break;
            case 3:
                valid = putEmailExtras(intent);
                type = "Email";
                break;
            case 4:
                valid = putPhoneExtras(intent);
                type = "Phone";
                break;
            case 5:
                valid = putSmsExtras(intent);
                type = "Sms";
                break;
            case 6:
                valid = putGeoExtras(intent);
                type = "Geolocation";
                break;
            case 7:
                valid = putContactExtras(intent);
                type = "Contact";
                break;
            case 8:
                valid = putWifiExtras(intent);
                type = "WiFi";
                break;
        }
        // When the required field for the type is empty, nothing is started and no message is
        // shown.
        if(valid) {
            // Photo extras are sent only when a photo or Drive image is currently selected.
            if(photoPath != null) {
                intent.putExtra("key_photo_path", photoPath);
                intent.putExtra("key_is_google_drive", isGoogleDrivePhoto);
            }
            logCreateCode(type, photoPath != null);
            logStyleUsage(type, photoPath != null);
            startActivity(intent);
        }
    }

    /**
     * Open the saved code browser.
     */
    private void openBrowse() {
        Intent intent = new Intent();
        intent.setClass(this, BrowseCodeActivity.class);
        startActivity(intent);
    }

    /**
     * Show privacy options.
     */
    private void showPrivacyOptions() {
        consentManager.showPrivacyForm(this, MainActivity::onConsentFormDismissed);
    }

    /**
     * Menu action that currently does nothing.
     */
    private void noOp() {
    }

    /**
     * Open the camera scanner.
     */
    private void openScanner() {
        Intent intent = new Intent();
        intent.setClass(this, CameraActivity.class);
        startActivity(intent);
    }

    /**
     * Open settings screen.
     */
    private void openSettings() {
        Intent intent = new Intent();
        intent.setClass(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Query existing in-app purchases and handle each purchase.
     */
    final void queryPurchases() {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType("inapp")
                .build();
        PurchasesResponseListener listener = this::onPurchasesUpdated;
        // There is no null check here, unlike handlePurchase. Callers must run this only after
        // initBilling has created the client.
        billingClient.queryPurchasesAsync(params, listener);
    }

    /**
     * Update the SMS message length counter.
     *
     * @param length current message length
     */
    final void updateMessageCounter(int length) {
        if(fieldMessageInfo != null) {
            // The SMS counter uses a fixed maximum of 256, for example "12 / 256". The text
            // counter uses textLimit instead.
            fieldMessageInfo.setText(String.format(Locale.getDefault(), "%d / %d", length, 256));
        }
    }

    /**
     * Update the text length counter.
     *
     * @param length current text length
     */
    final void updateTextCounter(int length) {
        if(fieldTextInfo != null) {
            fieldTextInfo.setText(String.format(Locale.getDefault(), "%d / %d", length, textLimit));
        }
    }

    /**
     * Open image picker
     */
    private void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        pickImageLauncher.launch(new androidx.activity.result.PickVisualMediaRequest.Builder()
                .setMediaType(androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build()
        );
    }

    /**
     * Load and parse color definitions from raw JSON resource.
     *
     * @param context application/activity context
     * @return list of loaded color items
     */
    private ArrayList loadColors(Context context) {
        String raw = QrCodeHelper.readRawResource(context, R.raw.color);
        ArrayList array = new ArrayList<ColorItem>();
        // Any malformed entry ends parsing. Items read before it are kept, and invalid JSON yields
        // an empty list, never null.
        try {
            JSONObject json = new JSONObject(raw);
            JSONArray colors = json.getJSONArray("color");
            for(int i = 0; i < colors.length(); i++) {
                JSONObject data = colors.getJSONObject(i);
                int color = Color.parseColor(data.getString("fg"));
                boolean vip = data.getInt("vip") == 1;
                ColorItem item = new ColorItem(color, data.getString("tag"), vip);
                // "to" is optional. Entries without it stay single-colour.
                if(data.has("to")) {
                    item.setGradient(Color.parseColor(data.getString("to")), data.getInt("gtype"));
                }
                array.add(item);
            }
        } catch (Exception exception) {}
        return array;
    }

    /**
     * Load essential resources in the worker thread and notify the main UI thread.
     */
    final void onResourcesLoaded() {
        // Both lists and the style repository are filled before message 100 is posted, so the UI
        // handler finds them loaded.
        colorList = loadColors(this);
        logoList = loadLogos(this);
        styleRepository.load();
        uiHandler.sendEmptyMessage(100);
    }

    /**
     * Load and parse logo definitions from raw JSON resource.
     *
     * @param context application/activity context
     * @return list of loaded logo items
     */
    private ArrayList loadLogos(Context context) {
        String raw = QrCodeHelper.readRawResource(context, R.raw.logo);
        String packageName = context.getPackageName();
        ArrayList array = new ArrayList<LogoItem>();
        try {
            JSONObject json = new JSONObject(raw);
            JSONArray logos = json.getJSONArray("logos");
            for(int i = 0; i < logos.length(); i++) {
                JSONObject data = logos.getJSONObject(i);
                boolean vip = data.getInt("vip") == 1;
                String name = data.getString("logo");
                // getIdentifier returns 0 when no raw resource has this name, so such a logo is
                // stored with resource id 0.
                int resImage = getResources().getIdentifier(name, "raw", packageName);
                LogoItem logo = new LogoItem(name, resImage, data.getString("tag"), vip);
                array.add(logo);
            }
        } catch(Exception exception) {}
        return array;
    }

    /**
     * Load a rewarded ad and prepare full-screen callbacks.
     */
    final void loadRewardedAd() {
        MainAdDismissCallback fullScreenContentCallback = new MainAdDismissCallback(this);
        RewardedAd.load(
                this,
                QrCodeHelper.getRewardAdUnitId(this),
                new AdRequest.Builder().build(),
                new MainRewardLoadCallback(this, fullScreenContentCallback)
        );
    }

    /**
     * Refresh VIP state and updates style UI if VIP status changed.
     */
    final void refreshVipState() {
        vipManager.loadFromPreferences();
        boolean active = vipManager.isVipActive();
        // INVISIBLE rather than GONE keeps the indicator's space, so the layout does not shift
        // when status changes.
        if(active) {
            vipIndicator.setVisibility(View.VISIBLE);
        } else {
            vipIndicator.setVisibility(View.INVISIBLE);
        }
        // The style resets on any change of status, gaining VIP as well as losing it. isVip is the
        // value cached from the last check.
        if(active != isVip) {
            isVip = active;
            resetStyleToBasic();
        }
    }

    /**
     * Check exactly one Wi-Fi encryption radio button.
     */
    private void checkWifiType(int type) {
        // All three buttons are cleared first so exactly one ends up checked. Any type other than
        // 1 or 2 selects no encryption.
        wifiNoEncryptionButton.setChecked(false);
        wifiWpaButton.setChecked(false);
        wifiWepButton.setChecked(false);
        switch(type) {
            case 1:
                wifiWepButton.setChecked(true);
                break;
            case 2:
                wifiWpaButton.setChecked(true);
                break;
            default:
                wifiNoEncryptionButton.setChecked(true);
                break;
        }
    }

    /**
     * Reset style to basic when VIP status changes.
     */
    final void resetStyleToBasic() {
        if(styleRepository == null) return;
        prefs.edit().putString("qrcodegen.stylename", "basic").apply();
        int res = styleRepository.getIconRes("basic");
        styleButton.setImageResource(res);
        // The basic style replaces a picked photo too, as in applyStyle.
        photoPath = null;
    }

    /**
     * Handle purchase query result.
     *
     * @param responseCode billing result
     * @param purchases    purchase list from billing
     */
    private void onPurchasesUpdated(com.android.billingclient.api.BillingResult responseCode, List purchases) {
        if(responseCode.getResponseCode() == 0) {
            // Every purchase in the list goes through handlePurchase.
            for(final Purchase purchase : (List<Purchase>) purchases) {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Handle image picked from system media picker.
     *
     * @param resultUri selected image URI or null
     */
    private void onPickedUri(Uri resultUri) {
        if(resultUri != null) {
            handlePickedUri(resultUri);
        }
    }

    /**
     * Handle consent result and refresh ads and menu.
     */
    private void onConsentUpdated(com.google.android.ump.FormError formError) {
        // The callback may be the first point where ads can be requested. A second call after
        // initConsent is harmless because startAdsInit runs only once.
        if(consentManager.canRequestAds()) {
            startAdsInit();
        }
        if(consentManager.isConsentRequired()) {
            invalidateOptionsMenu();
        }
    }

    /**
     * AdMob initialization callback.
     */
    private static void onAdsInitialized(InitializationStatus status) {
        // Do nothing.
    }

    /**
     * Consent UI dismissal callback.
     */
    private static void onConsentFormDismissed(com.google.android.ump.FormError formError) {
        // No extra action required.
    }

    /**
     * Initialize the Google AdMob SDK.
     */
    private void initMobileAds() {
        MobileAds.initialize(this, MainActivity::onAdsInitialized);
        // This is posted to the UI thread after initialize is called. VIP users never load a
        // rewarded ad.
        runOnUiThread(this::loadRewardedAdIfNotVip);
    }
}
