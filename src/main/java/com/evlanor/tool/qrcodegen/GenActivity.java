/*
 * Builds a QR code from content carried in the launching Intent, draws it with the user's stored
 * colours, gradient, logo and frame style, and lets the user restyle, verify, save, share or
 * browse codes. onCreate sets up state and views, then posts MSG_GEN_CODE to a handler running on
 * a private HandlerThread. generateCode turns the extras into a payload with buildQrContent,
 * renderCode draws the bitmaps, and the result goes to a main-looper handler as MSG_CODE_READY or
 * MSG_ERR. Shape, finder and small-logo changes re-post MSG_GEN_CODE through a 150 ms debounce.
 * Save and share run through saveCode, which the busy flag keeps from overlapping; ads load only
 * for non-premium users who have given ad consent.
 */
package com.evlanor.tool.qrcodegen;

import app.qrcode.BasePermissionActivity;
import app.qrcode.ConsentManager;
import app.qrcode.FinderItem;
import app.qrcode.InfoFileStore;
import app.qrcode.OptionItem;
import app.qrcode.QrCodeHelper;
import app.qrcode.QrCodeRenderer;
import app.qrcode.VipManager;
import app.qrcode.ui.SaveCodeDialog;
import app.qrcode.ui.SaveListener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evlanor.tool.qrcodegen.browse.BrowseCodeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Screen that renders, previews and exports one QR code. It receives clicks, save-dialog results
 * and shape or finder picks from the adapters through the four listener interfaces it implements.
 */
public class GenActivity extends BasePermissionActivity implements
        View.OnClickListener, SaveListener, OptionClickListener, OnFinderClickListener
{
    /* Messages for the UI handler. */
    private static final int MSG_ERR = 1;
    /**
     * The UI message codes and the worker message codes below reuse the same small numbers. This
     * is harmless because each set goes to its own handler and message queue.
     */
    private static final int MSG_CODE_READY = 2;
    private static final int MSG_SAVE_SUCCESSFUL = 3;
    private static final int MSG_SHOW_INTERSTITIAL = 5;
    /* Messages for the worker handler. */
    private static final int MSG_GEN_CODE = 1;
    private static final int MSG_SAVE_CODE = 2;
    private static final int MSG_SHARE_CODE = 3;
    /**
     * Side length of the square bitmap that encodeCode renders into, and the bound passed when a
     * background photo is decoded. The renderer is also constructed with this width.
     */
    private static final int MAX_WIDTH = 1024;
    /**
     * Request codes handed to ensureWriteStoragePermission. Each one leads to its own granted
     * callback: share, browse or save.
     */
    private static final int REQ_WRITE_STORAGE = 1001;
    private static final int REQ_READ_STORAGE = 1002;
    private static final int REQ_READ_FILE = 1004;
    private static final String DEFAULT_STYLE = "basic";
    /**
     * An interstitial is loaded, and shown, only once the stored creation counter has reached this
     * many codes.
     */
    private static final int CODES_COUNT_START_INTER_AD = 15;
    
    /**
     * Stays null until the load callback assigns it; showInterstitial does nothing while it is
     * null.
     */
    InterstitialAd interstitialAd;
    private FirebaseAnalytics analytics;
    private GenMessageHandler uiHandler;
    /**
     * Built on workerThread's looper, so MSG_GEN_CODE, MSG_SAVE_CODE and MSG_SHARE_CODE are
     * handled off the main thread.
     */
    private GenUiHandler workerHandler;
    private HandlerThread workerThread;
    private SharedPreferences prefs;
    private QrCodeRenderer qrEncoder;
    private ProgressBar progressBar;
    private ImageView styleImage;
    private CustSurfaceView photoView;
    private ViewGroup photoPanel;
    private AppCompatTextView alphaLabel;
    private AppCompatTextView scaleLabel;
    private SwitchCompat smallLogoSwitch;
    private LinearLayout adLayout;
    private RecyclerView shapeList;
    private RecyclerView finderList;
    private ShapeAdapter shapeAdapter;
    private FinderAdapter finderAdapter;
    /**
     * photoBitmap is the decoded background photo, codeBitmap the full 1024 px render, and
     * basicBitmap its preview-size copy shown when there is no photo. onDestroy recycles all
     * three.
     */
    private Bitmap photoBitmap;
    private Bitmap codeBitmap;
    private Bitmap basicBitmap;
    private SaveCodeDialog saveDialog;
    private VipManager vipChecker;
    private ConsentManager consentManager;
    private String photoPath;
    /**
     * Starts as a timestamp and is replaced by the name the user enters in the save dialog. It
     * names only local and gallery saves; temporary share files use "QRCode".
     */
    private String fileBaseName;
    private String styleName;
    private String logoName;
    /**
     * codeText is the human-readable info text built next to the payload and stored beside local
     * saves. contentText is the payload itself, built once and then reused by later regenerations.
     */
    private String codeText;
    private String contentText;
    private boolean hasPhoto;
    private boolean hasLogo;
    private boolean saveToGallery;
    private boolean photoFromDrive;
    /**
     * busy is set for the whole of a saveCode run so that a second save or share is ignored.
     * sharing does the same for shareCode.
     */
    private boolean busy;
    private boolean sharing;
    private boolean smallLogo = false;
    private int styleResId;
    /**
     * Offset and side length in pixels at which the code is drawn inside a non-basic frame style.
     * All three are read from preferences.
     */
    private int styleX;
    private int styleY;
    private int styleSize;
    private int imageFormat;
    /**
     * Both defaults are overwritten in initState: previewSize from the screen and codeSize from
     * the stored export size.
     */
    private int previewSize = 300;
    private int codeSize = 512;
    /**
     * Set true in onCreate and false in onDestroy. showResult stops partway when it is false, so a
     * result that arrives after destroy does not touch the photo views.
     */
    boolean active = false;
    
    /**
     * Returns the QR payload for the content type in the Intent, or null when the intent, the type
     * or a required field is missing. On success it also fills codeText with info text: the type
     * number on the first line, then the entered fields separated by newlines. On any null return
     * codeText is left unchanged.
     */
    private String buildQrContent(final Intent data)
    {
        if (data == null) return null;
        
        final int contentType = data.getIntExtra("key_content_type", 0);
        // A missing key_content_type reads as 0 and is rejected here, like any negative value.
        // Unknown positive types fall through to the default case, which also returns null.
        if (contentType <= 0) return null;
        
        final StringBuilder info = new StringBuilder(2048);
        final StringBuilder code = new StringBuilder(2048);

        switch (contentType)
        {
            case 1: {/** text */
                final String textContent = data.getStringExtra("key_text");
                if (textContent == null || textContent.length() <= 0) return null;
                code.append(textContent);

                info.append(1);
                info.append("\n");
                info.append(textContent);
                break;
            }
            // With a title the payload uses the MEBKM bookmark form. For example, title "Docs" and
            // URL "x.org" give "MEBKM:TITLE:Docs;URL:x.org;". Without a title the bare URL is
            // encoded.
            case 2: {/** url */
                final String urlContent = data.getStringExtra("key_url");
                if (urlContent == null || urlContent.length() <= 0) return null;
                final String title = data.getStringExtra("key_url_title");
                
                if (TextUtils.isEmpty(title))
                {
                    code.append(urlContent);
                }
                else
                {
                    code.append("MEBKM:TITLE:");
                    code.append(title);
                    code.append(";");
                    code.append("URL:");
                    code.append(urlContent);
                    code.append(";");
                }

                info.append(2);
                info.append("\n");
                if (!TextUtils.isEmpty(title))
                {
                    info.append(title);
                    info.append("\n");
                }
                info.append(urlContent);
                break;
            }
            case 3: { /** mailto */
                final String email = data.getStringExtra("key_email");
                if (email == null || email.length() <= 0) return null;
                code.append("mailto:");
                code.append(email);
                
                info.append(3);
                info.append("\n");
                info.append(email);
                break;
            }
            case 4: { /** tel */
                final String phone = data.getStringExtra("key_phone");
                if (phone == null || phone.length() <= 0) return null;
                code.append("tel:");
                code.append(phone);
                
                info.append(4);
                info.append("\n");
                info.append(phone);
                break;
            }
            // Both the phone number and the message are required. For example, phone "123" with
            // message "hi" gives "smsto:123:hi".
            case 5: { /** smsto */
                final String phone = data.getStringExtra("key_phone");
                if (phone == null || phone.length() <= 0) return null;
                final String message = data.getStringExtra("key_message");
                if (message == null || message.length() <= 0) return null;
                code.append("smsto:");
                code.append(phone);
                code.append(':');
                code.append(message);

                info.append(5);
                info.append("\n");
                info.append(phone);
                info.append("\n");
                info.append(message);
                break;
            }
            // Latitude and longitude are copied as the strings given, with no numeric check. For
            // example, "1.5" and "2" give "geo:1.5,2".
            case 6: { /** geo */
                final String latitude = data.getStringExtra("key_latitude");
                if (latitude == null || latitude.length() <= 0) return null;
                final String longitude = data.getStringExtra("key_longitude");
                if (longitude == null || longitude.length() <= 0) return null;
                code.append("geo:");
                code.append(latitude);
                code.append(",");
                code.append(longitude);

                info.append(6);
                info.append("\n");
                info.append(latitude);
                info.append("\n");
                info.append(longitude);
                break;
            }
            // Only the name is required; each optional field adds one "KEY:value;" part and one
            // info line. For example, name "Ann" plus phone "123" gives "MECARD:N:Ann;TEL:123;;"
            // and info "7\nAnn\n123\n".
            case 7: { /** mecard. */
                final String name = data.getStringExtra("key_name");
                if (name == null || name.length() <= 0) return null;

                info.append(7);
                info.append("\n");
                info.append(name);
                info.append("\n");

                code.append("MECARD:");
                code.append("N:");
                code.append(name);
                code.append(";");
                
                final String company = data.getStringExtra("key_company");
                if (company != null && company.length() > 0)
                {
                    code.append("ORG:");
                    code.append(company);
                    code.append(";");

                    info.append(company);
                    info.append("\n");
                }
                
                final String phone = data.getStringExtra("key_phone");
                if (phone != null && phone.length() > 0)
                {
                    code.append("TEL:");
                    code.append(phone);
                    code.append(";");

                    info.append(phone);
                    info.append("\n");
                }
                
                final String email = data.getStringExtra("key_email");
                if (email != null && email.length() > 0)
                {
                    code.append("EMAIL:");
                    code.append(email);
                    code.append(";");

                    info.append(email);
                    info.append("\n");
                }

                final String address = data.getStringExtra("key_address");
                if (address != null && address.length() > 0)
                {
                    code.append("ADR:");
                    code.append(address);
                    code.append(";");

                    info.append(address);
                    info.append("\n");
                }
                
                final String urlContent = data.getStringExtra("key_url");
                if (urlContent != null && urlContent.length() > 0)
                {
                    code.append("URL:");
                    code.append(urlContent);
                    code.append(";");

                    info.append(urlContent);
                    info.append("\n");
                }
                
                // This closing semicolon follows the last field's own semicolon, so every MECARD
                // payload ends in ";;".
                code.append(";");
                break;
            }
            // The SSID is the only required field. For example, SSID "Home", type "WPA" and
            // password "pa;ss" give "WIFI:S:Home;T:WPA;P:pa\;ss;;".
            case 8: { /** wifi */
                final String ssid = data.getStringExtra("key_wifi_ssid");
                if (TextUtils.isEmpty(ssid)) return null;
                final String encryption = data.getStringExtra("key_wifi_network_type");
                
                code.append("WIFI:S:");
                // The SSID and password are escaped; the type is appended as given.
                code.append(escapeWifiField(ssid));  /** S is the network name (aka SSID) */
                code.append(";");
                
                info.append(8);
                info.append("\n");
                info.append(ssid);
                info.append("\n");
                
                if (!TextUtils.isEmpty(encryption))
                {
                    code.append("T:");
                    code.append(encryption);  /** T is the security type */
                    code.append(";");
                
                    info.append(encryption);
                    info.append("\n");
                    
                    // The password is read only when a security type is present, so a password
                    // given without a type is left out of both the payload and the info text.
                    final String password = data.getStringExtra("key_wifi_password");
                    if (!TextUtils.isEmpty(password))
                    {
                        code.append("P:");
                        code.append(escapeWifiField(password));
                        code.append(";");
                        
                        // The info text records a masked password, while the payload above carries
                        // the real, escaped one.
                        info.append(maskPassword(password));
                        info.append("\n");
                    }
                }
                
                code.append(";");
                break;
            }
            default:
                return null;
        }

        // codeText is assigned only after the switch completes, so it always matches the payload
        // returned on the next line.
        codeText = info.toString();
        return code.toString();
    }

    /**
     * Takes 85% of the smaller screen side and caps it at 1024 px. For example, a 1080 x 2340
     * screen gives min 1080 and (int) 918.0 = 918, while a 1440 px side gives 1224, which is
     * capped to 1024.
     */
    private int computePreviewSize()
    {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int min = Math.min(metrics.widthPixels, metrics.heightPixels);
        final int maxsize = (int) (min * 0.85);

        return ((maxsize > 1024) ? 1024 : maxsize);
    }

    /**
     * Must run after vipChecker is created in onCreate, because both adapters read the VIP state.
     * It must also run before bindViews, which attaches those adapters to the lists.
     */
    private void initState()
    {
        analytics = FirebaseAnalytics.getInstance(this);
        prefs = getSharedPreferences("qrcodegen", Context.MODE_PRIVATE);

        imageFormat = QrCodeHelper.getImageType(this);
        uiHandler = new GenMessageHandler(this, Looper.getMainLooper());
        
        workerThread = new HandlerThread("WorkerThread");
        workerThread.start();
        // The worker handler is bound to the new thread's looper. quitting that looper in
        // onDestroy ends the thread and drops any messages still pending.
        workerHandler = new GenUiHandler(this, workerThread.getLooper());
        // The computed preview size goes into previewSize. It sets the preview view and
        // scaleToPreview, not the saved image.
        previewSize = computePreviewSize();
        // FILE_NAME_PATTERN formatted with an English locale gives a 14-digit local timestamp. It
        // is the default file name offered by the save dialog.
        fileBaseName = String.format("%s", new SimpleDateFormat(FILE_NAME_PATTERN, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
        
        codeSize = prefs.getInt("qrcodegen.size", 1024);
        styleName = prefs.getString("qrcodegen.stylename", DEFAULT_STYLE);
        // getIdentifier returns 0 when no raw resource has that name. styleResId is decoded only
        // when the style is not "basic" and there is no photo.
        styleResId = getResources().getIdentifier(styleName, "raw", getPackageName());
        styleX = prefs.getInt("qrcodegen.stylex", 0);
        styleY = prefs.getInt("qrcodegen.styley", 0);
        styleSize = prefs.getInt("qrcodegen.stylesize", 512);
        logoName = prefs.getString("qrcocegen.logoname", "");
        // An empty or missing stored logo name means no logo is drawn. It also changes the
        // error-correction level requested two lines below.
        hasLogo = !TextUtils.isEmpty(logoName);
        
        shapeAdapter = new ShapeAdapter(this, vipChecker.isVipActive(), this);
        finderAdapter = new FinderAdapter(this, vipChecker.isVipActive(), this);

        qrEncoder = new QrCodeRenderer(this, MAX_WIDTH);
        // The level is chosen with hasLogo known, so it can differ depending on whether a logo
        // will cover the centre of the code.
        qrEncoder.setErrorCorrectionLevel(QrCodeHelper.getErrorCorrectionLevel(prefs, hasLogo));
    }

    private void bindViews()
    {
        // Any non-null photo path, even an empty one, switches the screen to photo mode. The Drive
        // flag selects URI-based decoding in renderCode.
        photoPath = getIntent().getStringExtra("key_photo_path");
        photoFromDrive = getIntent().getBooleanExtra("key_is_google_drive", false);
        hasPhoto = photoPath != null;
        
        adLayout = findViewById(R.id.ad_layout);
        styleImage = findViewById(R.id.style_img);
        photoPanel = findViewById(R.id.photo_panel);
        photoView = findViewById(R.id.photo_img);
        shapeList = findViewById(R.id.shape_list);
        shapeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        shapeList.setAdapter(shapeAdapter);
        finderList = findViewById(R.id.finder_list);
        finderList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        finderList.setAdapter(finderAdapter);
        smallLogoSwitch = findViewById(R.id.small_logo_switch);
        smallLogoSwitch.setOnClickListener(this);
        progressBar = findViewById(R.id.progress);
        
        // This must come after the three views it toggles are bound above, or it would fail on a
        // null view.
        showLoading(true);

        // The alpha and scale buttons and labels are wired only in photo mode. Outside it
        // alphaLabel and scaleLabel stay null, which the label updaters check.
        if (hasPhoto)
        {
            final ViewGroup buttonPanel = findViewById(R.id.btn_panel);
            buttonPanel.setVisibility(View.VISIBLE);
            
            AppCompatImageButton btn = findViewById(R.id.inc_alpha_btn);
            btn.setOnClickListener(this);
            btn = findViewById(R.id.dec_alpha_btn);
            btn.setOnClickListener(this);
            btn = findViewById(R.id.small_btn);
            btn.setOnClickListener(this);
            btn = findViewById(R.id.big_btn);
            btn.setOnClickListener(this);
            
            alphaLabel = findViewById(R.id.alpha_label);
            scaleLabel = findViewById(R.id.scale_label);
        }

        saveDialog = new SaveCodeDialog(this);
    }

    private void setupToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_round_arrow_back_24);
        }
    }

    /**
     * Grabs the export-size bitmap, decodes it again with ZXing and reports by toast and analytics
     * whether any text could be read back. The captured bitmap is recycled in the finally block,
     * whether decoding succeeded or threw.
     */
    private boolean checkCodeValid() {
        final Bitmap bitmap = captureCodeBitmap();
        if (bitmap == null) {
            return false;
        }

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        final com.google.zxing.RGBLuminanceSource source = new com.google.zxing.RGBLuminanceSource(width, height, pixels);
        final com.google.zxing.BinaryBitmap binaryBitmap = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source));
        final com.google.zxing.Reader reader = new com.google.zxing.MultiFormatReader();

        boolean isValid = false;

        /** Decode the rendered code again to see whether it is readable. */
        try {
            // A code that cannot be found or read makes decode throw. That exception lands in the
            // catch below and leaves isValid false.
            isValid = !TextUtils.isEmpty(reader.decode(binaryBitmap).getText());

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        if (isValid) {
            Toast.makeText(this, getString(R.string.toast_is_valid_code) + " \uD83D\uDE01", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(this, getString(R.string.toast_not_valid_code) + " \uD83D\uDE13", Toast.LENGTH_SHORT).show();
        }

        logCheck(isValid);

        return isValid;
    }

    /**
     * Stops until the creation counter reaches 15. Otherwise it starts an asynchronous load whose
     * callback receives a dismiss callback tied to this activity.
     */
    void loadInterstitial()
    {
        if (QrCodeHelper.hasCreationCountAtLeast(this, CODES_COUNT_START_INTER_AD) == false) {
            return;
        }

        final GenAdDismissCallback callback = new GenAdDismissCallback(this);
        InterstitialAd.load(this, QrCodeHelper.getFullPageAdUnitId(this), new AdRequest.Builder().build(), new GenInterstitialLoadCallback(this, callback));
    }

    /**
     * Reveals the result after generation. The two lists are shown even when the activity is no
     * longer active, but the logo switch, photo composite and preview are set only while active is
     * true.
     */
    void showResult()
    {
        showLoading(false);
        
        if (shapeList != null)
        {
            shapeList.setVisibility(View.VISIBLE);
        }
        
        if (finderList != null)
        {
            finderList.setVisibility(View.VISIBLE);
        }
        
        if (active == false) return;
        
        if (hasLogo)
        {
            smallLogoSwitch.setVisibility(View.VISIBLE);
        }
        
        if (hasPhoto)
        {
            // The photo view becomes a previewSize square before the bitmaps are handed to it and
            // fitted.
            final ViewGroup.LayoutParams params = photoView.getLayoutParams();
            params.width = previewSize;
            params.height = previewSize;
            photoView.setLayoutParams(params);
            
            // A photo that failed to decode, or was already recycled, ends the screen instead of
            // showing an empty composite.
            if (photoBitmap == null || photoBitmap.isRecycled())
            {
                finish();
                return;
            }

            photoView.setBgBitmap(photoBitmap);
            photoView.setCodeBitmap(codeBitmap);
            photoView.fitCodeToBg();
            updateScaleLabel(photoView.getScaleValue());
            updateAlphaLabel(photoView.getAlphaValue());
        }
        else
        {
            styleImage.setImageBitmap(basicBitmap);
        }

        // Asks for the interstitial one second after the result appears. onPause removes this
        // message if the user leaves before it fires.
        uiHandler.sendEmptyMessageDelayed(MSG_SHOW_INTERSTITIAL, 1000L);
    }

    /**
     * Decodes the file just written and passes it to the helper under fileName in the format
     * picked from imageFormat. Values other than 1, 2 and 3 keep the PNG default.
     */
    private boolean saveBitmapToFile(final String file, final String fileName)
    {
        final Bitmap bitmap = BitmapFactory.decodeFile(file);
        Bitmap.CompressFormat compressFmt = Bitmap.CompressFormat.PNG;

        switch (imageFormat)
        {
            case 1:
                compressFmt = Bitmap.CompressFormat.PNG;
                break;
            case 2:
                compressFmt = Bitmap.CompressFormat.JPEG;
                break;
            case 3:
                compressFmt = Bitmap.CompressFormat.WEBP;
                break;
        }
        
        return QrCodeHelper.saveBitmap(this, bitmap, compressFmt, fileName);
    }

    @Override/* SaveListener */
    public void onSave(final String name, final int format, final boolean toGallery) {
        fileBaseName = name;
        imageFormat = format;
        saveToGallery = toGallery;
        
        workerHandler.sendEmptyMessage(MSG_SAVE_CODE);
    }

    @Override/** OptionClickListener. */
    public void onOptionSelected(final OptionItem item)
    {
        if (item == null) return;
        /** Check VIP. */
        if (item.vipOnly && !vipChecker.isVipActive())
        {
            Toast.makeText(this, R.string.toast_vip_only, Toast.LENGTH_SHORT).show();
            return;
        }
        
        qrEncoder.setModuleShape(item);
        
        scheduleRegenerate();
    }

    @Override /** OnFinderClickListener. */
    public void onFinderSelected(final FinderItem item)
    {
        if (item == null) return;
        /** Check VIP. */
        if (item.vipOnly && !vipChecker.isVipActive())
        {
            Toast.makeText(this, R.string.toast_vip_only, Toast.LENGTH_SHORT).show();
            return;
        }
        
        qrEncoder.setFinderStyle(item);

        scheduleRegenerate();
    }

    /**
     * Debounces regeneration by dropping any queued MSG_GEN_CODE and posting a new one 150 ms
     * later. For example, picks at 0 ms and 100 ms lead to a single render at 250 ms.
     */
    private void scheduleRegenerate()
    {
        workerHandler.removeMessages(MSG_GEN_CODE);
        workerHandler.sendEmptyMessageDelayed(MSG_GEN_CODE, 150L); /** debounce. */
    }
    
    @Override/* BasePermissionActivity */
    protected void onReadStorageGranted() {
        openBrowse();
    }
    
    @Override/* BasePermissionActivity */
    protected void onReadFileRequestGranted() {
        // A save already in progress makes the grant a no-op; the user has to tap save again.
        if (!busy) {
            showSaveDialog();
        }
    }
    
    @Override/* BasePermissionActivity */
    protected void onWriteStorageGranted() {
        if (!busy) {
            workerHandler.sendEmptyMessage(MSG_SHARE_CODE);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view)
    {
        // The photo controls exist only in photo mode, hence the null checks. Each change
        // refreshes its label from the view's current value.
        int id = view.getId();
        switch (id) {
            case R.id.small_btn:
                if (photoView != null) {
                    photoView.zoomOut();
                    updateScaleLabel(photoView.getScaleValue());
                }
                break;
            case R.id.big_btn:
                if (photoView != null) {
                    photoView.zoomIn();
                    updateScaleLabel(photoView.getScaleValue());
                }
                break;
            case R.id.inc_alpha_btn:
                if (photoView != null) {
                    photoView.increaseAlpha();
                    updateAlphaLabel(photoView.getAlphaValue());
                }
                break;
            case R.id.dec_alpha_btn:
                if (photoView != null) {
                    photoView.decreaseAlpha();
                    updateAlphaLabel(photoView.getAlphaValue());
                }
                break;
            case R.id.small_logo_switch:
                if (smallLogoSwitch != null) {
                    // The switch state is read on click and the code is rebuilt, because
                    // overlayLogo picks the logo size from smallLogo at render time.
                    smallLogo = smallLogoSwitch.isChecked();
                    scheduleRegenerate();
                }
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // vipChecker and consentManager must exist before initState and the ad checks below use
        // them.
        vipChecker = new VipManager(this);
        consentManager = ConsentManager.getInstance(getApplicationContext());

        active = true;
        setContentView(R.layout.gen);
        initState();
        setupToolbar();
        bindViews();

        // The first render waits 250 ms, or 650 ms for non-VIP users, who also have one more code
        // added to the creation counter.
        int followUpDelay = 250;

        if (!vipChecker.isVipActive()) {
            QrCodeHelper.incrementCreationCounter(this);
            followUpDelay += 400;
        }

        // Ads need both a non-premium user and ad consent. The interstitial load is further gated
        // inside loadInterstitial by the creation count.
        if (!vipChecker.isPremium()) {
            if (consentManager.canRequestAds()) {
                loadBannerAd();
                loadInterstitial();
            }
        }

        workerHandler.sendEmptyMessageDelayed(MSG_GEN_CODE, followUpDelay);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Item ids 2 to 5 are the same ids that onOptionsItemSelected switches on and
        // onPrepareOptionsMenu looks up.
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.label_save).setIcon(R.drawable.ic_round_save_24).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, 3, Menu.NONE, R.string.label_share).setIcon(R.drawable.ic_round_share_24).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, 4, Menu.NONE, R.string.menu_item_browse_code).setIcon(R.drawable.ic_round_view_list_24).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, 5, Menu.NONE, R.string.menu_item_verify).setIcon(R.drawable.shape_thumb_up).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing active keeps a later showResult from touching the photo views.
        active = false;

        if (workerThread != null) {
            workerThread.getLooper().quit();
            workerThread = null;
        }

        // The photo view is released before the bitmaps it was given are recycled below.
        if (photoView != null) {
            photoView.release();
        }

        if (codeBitmap != null)
        {
            if (!codeBitmap.isRecycled())
            {
                codeBitmap.recycle();
            }
            codeBitmap = null;
        }

        if (basicBitmap != null)
        {
            if (!basicBitmap.isRecycled())
            {
                basicBitmap.recycle();
            }
            basicBitmap = null;
        }
        
        if (photoBitmap != null)
        {
            if (!photoBitmap.isRecycled())
            {
                photoBitmap.recycle();
            }
            photoBitmap = null;
        }

        prefs = null;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The up button posts MSG_ERR with no text 50 ms later instead of acting here, so
                // the UI handler decides what follows.
                uiHandler.sendEmptyMessageDelayed(MSG_ERR, 50);
                return true;
            }
            case 2: {/** save. */
                // If the permission check does not pass yet, the action stops here.
                // onReadFileRequestGranted, onWriteStorageGranted and onReadStorageGranted hold the same
                // save, share and browse actions.
                if (!ensureWriteStoragePermission(REQ_READ_FILE)) return true;
                if (!busy) {
                    showSaveDialog();
                }
                return true;
            }
            case 3: {/** share. */
                if (!ensureWriteStoragePermission(REQ_WRITE_STORAGE)) return true;
                if (!busy) {
                    workerHandler.sendEmptyMessage(MSG_SHARE_CODE);
                }
                return true;
            }
            case 4: {/** browse. */
                if (!ensureWriteStoragePermission(REQ_READ_STORAGE)) return true;
                openBrowse();
                return true;
            }
            case 5: {/** verify. */
                // The boolean result is not needed here because checkCodeValid already shows its
                // outcome as a toast.
                checkCodeValid();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Captures the export bitmap and writes it under the pictures directory. It returns the target
     * File, or null when a save is already running, the capture fails or the directory is missing.
     * busy is cleared on every exit path shown here.
     */
    final File saveCode(final boolean tempFile)
    {
        if (busy) return null;
        busy = true;
        
        final Bitmap bitmap = captureCodeBitmap();
        if (bitmap == null)
        {
            busy = false;
            return null;
        }

        final File directory = QrCodeHelper.getPicturesDirectory(this);
        if (directory.exists() == false)
        {
            busy = false;
            return null;
        }

        File file;
        // Temporary and gallery saves both write to "QRCode.ext". Only a local save uses the
        // base name.
        String fileName = (!tempFile && !saveToGallery) ? fileBaseName : "QRCode";
        // The extension comes from imageFormat. For example, a local save named "abc" becomes
        // "abc." plus that extension, and a share becomes "QRCode." plus it.
        fileName = fileName + "." + QrCodeHelper.getImageFormatExtension(imageFormat);
        file = new File(directory, fileName);

        // A gallery save first writes "QRCode.ext", then decodes that file again and stores it
        // under the chosen name through the helper. A share copy never goes to the gallery.
        if (saveToGallery && !tempFile)
        {
            if (writeBitmap(file, bitmap)
                && saveBitmapToFile(file.getPath(), fileBaseName + "." + QrCodeHelper.getImageFormatExtension(imageFormat)))
            {
                uiHandler.sendMessage(uiHandler.obtainMessage(MSG_SAVE_SUCCESSFUL, getString(R.string.saved)));
            }
        }
        else if (tempFile)
        {
            writeBitmap(file, bitmap);
        }
        else if (writeBitmap(file, bitmap))
        {
            // Only local saves store codeText next to the image under the same file name. Gallery
            // saves and temporary files do not.
            InfoFileStore.saveInfo(directory, fileName, codeText);

            uiHandler.sendMessage(uiHandler.obtainMessage(MSG_SAVE_SUCCESSFUL, getString(R.string.saved)));
        }

        busy = false;
        
        return file;
    }

    /**
     * Needs a live codeBitmap even in photo mode, where saveCode captures from the photo view
     * instead. The temporary "QRCode" file goes into a share intent through a chooser, and the
     * sharing flag is cleared on each path.
     */
    final void shareCode()
    {
        if (sharing) return;
        sharing = true;
        
        if (codeBitmap != null && !codeBitmap.isRecycled())
        {
            final File file = saveCode(true/*Temporary file*/);
            if (file == null)
            {
                sharing = false;
                return;
            }

            final Intent shareIntent = QrCodeHelper.createShareIntent(this, file.getAbsolutePath());
            shareIntent.setAction(Intent.ACTION_SEND);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.dialog_title_share_using)));

            sharing = false;
        }
        else
        {
            sharing = false;
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        if (photoView != null) {
            // Pausing here and resuming in onResume keeps the photo view from drawing while the
            // activity is not in the foreground.
            photoView.pauseDrawing();
        }
        
        if (uiHandler != null) {
            uiHandler.removeMessages(4);
            // This drops a pending MSG_SHOW_INTERSTITIAL, which showResult posts after 1 s.
            uiHandler.removeMessages(MSG_SHOW_INTERSTITIAL);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Save and share are hidden when external storage is not mounted. Browse and verify stay
        // visible.
        final boolean enabled = QrCodeHelper.isExternalStorageMounted(this);

        final MenuItem saveItem = menu.findItem(2);
        if (saveItem != null) {
            saveItem.setVisible(enabled);
        }

        final MenuItem shareItem = menu.findItem(3);
        if (shareItem != null) {
            shareItem.setVisible(enabled);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (photoView != null) {
            photoView.resumeDrawing();
        }
    }
    
    /**
     * Converts the available width to density-independent pixels for an adaptive banner. For
     * example, 1080 px at density 2.75 gives (int) 392.7 = 392 dp. From Android R onward the
     * current window width is used instead of the display width.
     */
    private AdSize adBannerSize() {
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        float adWidthPixels = dm.widthPixels;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            adWidthPixels = getWindowManager().getCurrentWindowMetrics().getBounds().width();
        }

        final int adWidth = (int) (adWidthPixels / dm.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd() {
        if (adLayout == null) return;

        // The view is added to the layout before its size is set and the ad is loaded.
        final BaseAdView adView = new AdView(this);
        adView.setAdUnitId(QrCodeHelper.getBannerAdUnitId(this));
        adLayout.addView(adView);
        
        final AdRequest req = new AdRequest.Builder().build();
        adView.setAdSize(adBannerSize());
        adView.loadAd(req);
    }

    private void openBrowse() {
        final Intent intent = new Intent();
        intent.setClass(this, BrowseCodeActivity.class);
        startActivity(intent);
    }

    /**
     * Shows the loaded interstitial only when consent allows ads and at least minCount codes have
     * been created. The counter is reset just before showing, so the count starts again from zero.
     */
    final void showInterstitial(final int minCount) {
        if (consentManager.canRequestAds() == false) {
            return;
        }

        if (QrCodeHelper.hasCreationCountAtLeast(this, minCount) == false) {
            return;
        }

        if (interstitialAd != null) {
            QrCodeHelper.resetCreationCounter(this);
            interstitialAd.show(this);
        }
    }

    /**
     * While loading, both result areas are hidden. Afterwards exactly one of them is shown: the
     * photo panel in photo mode, otherwise the plain style image.
     */
    private void showLoading(boolean isLoading) {
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        if (isLoading) {
            styleImage.setVisibility(View.GONE);
            photoPanel.setVisibility(View.GONE);
        } else {
            styleImage.setVisibility(hasPhoto ? View.GONE : View.VISIBLE);
            photoPanel.setVisibility(hasPhoto ? View.VISIBLE : View.GONE);
        }
    }

    private void showSaveDialog() {
        if (saveDialog == null) {
            return;
        }

        // The dialog's onSave sets the target again, so the default is reset before showing it.
        saveToGallery = false;
        // The dialog opens with the pictures directory and the current base name, which at first
        // is the creation timestamp.
        saveDialog.setDirectoryAndName(QrCodeHelper.getPicturesDirectory(this), fileBaseName);
        saveDialog.show(getSupportFragmentManager(), "test");
    }

    /**
     * Records the style, the frame size styleSize (not the export size) and the file extension for
     * a save event.
     */
    final void logSave() {
        if (analytics != null) {
            final Bundle bundle = new Bundle();
            bundle.putString("style", styleName);
            bundle.putInt("size", styleSize);
            bundle.putString("img", QrCodeHelper.getImageFormatExtension(imageFormat));
            analytics.logEvent("save_code", bundle);
        }
    }

    private void logCheck(final boolean isValid) {
        if (analytics != null && qrEncoder != null) {
            final Bundle bundle = new Bundle();
            bundle.putString("style", styleName);
            bundle.putInt("fgColor", qrEncoder.getForegroundColor());
            bundle.putBoolean("isValid", isValid);
            if (codeText != null) {
                bundle.putInt("codeTextInfoLen", codeText.length());
            }
            analytics.logEvent("check_code", bundle);
        }
    }
    
    /**
     * Values below 185 are shown in the warning colour. For example, 184 gives "Alpha: 184" in
     * warning text and 185 uses the normal light text.
     */
    private void updateAlphaLabel(int alpha)
    {
        if (alphaLabel != null)
        {
            alphaLabel.setText(String.format(Locale.ENGLISH, "Alpha: %d", alpha));
            if (alpha < 185)
            {
                alphaLabel.setTextColor(getResources().getColor(R.color.evlanor_warning_text));
            }
            else
            {
                alphaLabel.setTextColor(getResources().getColor(R.color.evlanor_secondary_text_light));
            }
        }
    }
    
    /**
     * Shows two decimals and warns below 0.2. For example, 0.15 prints "Scale: 0.15" in warning
     * text.
     */
    private void updateScaleLabel(float sc)
    {
        if (scaleLabel != null)
        {
            scaleLabel.setText(String.format(Locale.ENGLISH, "Scale: %.2f", sc));
            if (sc < 0.2f)
            {
                scaleLabel.setTextColor(getResources().getColor(R.color.evlanor_warning_text));
            }
            else
            {
                scaleLabel.setTextColor(getResources().getColor(R.color.evlanor_secondary_text_light));
            }
        }
    }
    
    /**
     * Copies src onto a new ARGB bitmap and draws the named raw-resource logo centred on it. src
     * itself is not modified.
     */
    private Bitmap overlayLogo(final Bitmap src, final String logo)
    {
        if (logo == null) return src;

        final int id = getResources().getIdentifier(logo, "raw", getPackageName());
        Bitmap logoImage = BitmapFactory.decodeResource(getResources(), id);

        /** Create a Bitmap that holds the QR code. */
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        /** Get ready to draw the QR code Bitmap into it. */
        final Canvas tempCanvas = new Canvas(result);

        tempCanvas.drawBitmap(src, 0, 0, null);

        // The destination rectangle spans 2*w by 2*h around the centre. For example, a 300 px logo
        // gives w = 150 and a 300 px rectangle at the normal size (f = 2), or w = 100 and a 200 px
        // rectangle when small (f = 3). Integer division can trim one pixel from odd sizes.
        final int x, y;
        final int f;
        int w;
        int h;
        x = src.getWidth() >> 1;
        y = src.getHeight() >> 1;
        if (smallLogo)
        {
            f = 3;
        }
        else
        {
            f = 2;
        }

        w = (logoImage.getWidth() / f);
        h = (logoImage.getHeight() / f);

        tempCanvas.drawBitmap(logoImage, new Rect(0, 0, logoImage.getWidth(), logoImage.getHeight()),
                new RectF(x - w, y - h, x + w, y + h), null);

        return result;
    }

    final void generateCode()
    {
        // The payload is built once from the Intent and cached, so later style changes re-render
        // the same content without re-reading the extras.
        if (contentText == null) {
            contentText = buildQrContent(getIntent());
        }
        
        if (renderCode(contentText) == false)
        {
            uiHandler.sendMessage(uiHandler.obtainMessage(MSG_ERR, getString(R.string.err_gen_code)));
        }
        else
        {
            uiHandler.sendEmptyMessage(MSG_CODE_READY);
        }
    }

    /**
     * Renders codeBitmap, then either decodes the background photo bounded by MAX_WIDTH or builds
     * the preview-size copy. Any exception clears codeBitmap and returns false, which generateCode
     * turns into MSG_ERR.
     */
    private boolean renderCode(final String contents)
    {
        if (TextUtils.isEmpty(contents)) {
            return false;
        }

        try {
            codeBitmap = encodeCode(contents);
            if (hasPhoto) {
                // The photo is decoded again on each regeneration, through a URI for Drive content
                // and from a file path otherwise.
                if (photoFromDrive) {
                    photoBitmap = QrCodeHelper.decodeSampledBitmapFromUri(this, photoPath, MAX_WIDTH);
                } else {
                    photoBitmap = QrCodeHelper.decodeSampledBitmap(photoPath, MAX_WIDTH);
                }
            } else {
                basicBitmap = scaleToPreview(codeBitmap);
            }
            return true;
        } catch (Exception e) {
            codeBitmap = null;
            return false;
        }
    }

    /**
     * Keeps at most the first two characters and appends six asterisks. For example, "secret"
     * becomes "se******" and "a" becomes "a******".
     */
    private String maskPassword(final String password)
    {
        final int s = Math.min(2, password.length());
        final String maskedSuffix = "******";

        return password.substring(0, s) + maskedSuffix;
    }

    /**
     * Puts a backslash before each ':' and ';'. Input with neither character is returned
     * unchanged. For example, "a;b:c" becomes "a\;b\:c".
     */
    private String escapeWifiField(final String wifiField) {
        if (wifiField == null) {
            return null;
        }
        if (wifiField.indexOf(':') < 0 && wifiField.indexOf(';') < 0) {
            return wifiField;
        }

        final StringBuilder out = new StringBuilder(512);

        for (int i = 0, l = wifiField.length(); i < l; i++) {
            final char c = wifiField.charAt(i);
            /** Characters ; and : are escaped with a \ */
            if (c == ':' || c == ';') {
                out.append('\\');
            }
            out.append(c);
        }

        return out.toString();
    }

    private boolean writeBitmap(final File file, final Bitmap bitmap)
    {
        // Any existing file with this name is deleted first, so a repeated save or share replaces
        // it.
        file.delete();
        FileOutputStream out = null;
        boolean written;

        try {
            out = new FileOutputStream(file);
            /** PNG is lossless. Ignore quality parameter. */
            /** JPEG and WEBP is lossy, supply a maximum quality. */

            switch (imageFormat) {
                case 1:
                    written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    break;
                case 2:
                    written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    break;
                case 3:
                    written = bitmap.compress(Bitmap.CompressFormat.WEBP, 100, out);
                    break;
                // imageFormat values other than 1, 2 and 3 fall back to PNG. An exception returns
                // false, and a failure while closing the stream is swallowed so that the compress
                // result still decides the return.
                default:
                    written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    break;
            }
        } catch (final Exception e) {
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (final Exception e) {
                // ignore.
            }
        }

        return written;
    }

    /**
     * Renders the payload into a fresh 1024 px square. It then applies, in order, the optional
     * gradient, the optional logo and, when there is no photo and the style is not "basic", the
     * frame style.
     */
    private Bitmap encodeCode(final String data)
    {
        final int fgColor = QrCodeHelper.getColor(prefs);
        final int toColor = QrCodeHelper.getGradientEndColor(prefs);
        
        final boolean showGrad = QrCodeHelper.isGradient(prefs);
        final int gradType = QrCodeHelper.getGradientType(prefs);
        
        int bgColor;
        if (showGrad)
        {
            // With a gradient the background starts transparent, so the gradient overlay below
            // decides the final colours. Without one the background is plain white, and the stored
            // toColor is used only by the gradient step.
            bgColor = Color.TRANSPARENT;
        }
        else
        {
            bgColor = Color.WHITE;
        }

        // A new bitmap is made for each render. The renderer only sets content, colours and shape
        // state on the shared qrEncoder.
        Bitmap bitmap = Bitmap.createBitmap(MAX_WIDTH, MAX_WIDTH, Bitmap.Config.ARGB_8888);

        qrEncoder.setContent(data);
        qrEncoder.setForegroundColor(fgColor);
        qrEncoder.setBackgroundColor(bgColor);
        qrEncoder.renderToBitmap(bitmap);

        if (showGrad)
        {
            bitmap = QrCodeHelper.applyGradientOverlay(bitmap, fgColor, toColor, true, gradType);
        }

        if (hasLogo)
        {
            bitmap = overlayLogo(bitmap, logoName);
        }

        if (!hasPhoto && !styleName.equals(DEFAULT_STYLE))
        {
            final Paint paint;
            final Canvas canvas;
            
            // The style image is first stretched to fill the whole square. For example, a 512 px
            // style is drawn at scale 2.0 to cover 1024 px.
            final Bitmap style = BitmapFactory.decodeResource(getResources(), styleResId);
            final Bitmap temp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            canvas = new Canvas(temp);
            canvas.save();
            canvas.scale((float) bitmap.getWidth() / style.getWidth(), (float) bitmap.getHeight() / style.getHeight());
            canvas.drawBitmap(style, 0f, 0f, null);
            canvas.restore();

            paint = new Paint();
            // DST_OVER paints the code behind the style pixels already drawn, so the code shows
            // only where the style is transparent or translucent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

            canvas.save();
            canvas.translate(styleX, styleY);
            // Places the code at (styleX, styleY) scaled to styleSize. For example, styleSize 512
            // on a 1024 px code is a factor of 0.5, giving a 512 px code.
            canvas.scale((float) styleSize / bitmap.getWidth(), (float) styleSize / bitmap.getHeight());
            canvas.drawBitmap(bitmap, 0f, 0f, paint);
            canvas.restore();

            bitmap = temp;
        }

        return bitmap;
    }

    /**
     * Returns codeBitmap, or in photo mode the photo view's composite, rescaled to the export size
     * codeSize. For example, with codeSize 512 a 1024 px code is halved. Drawing is paused during
     * the grab and resumed on both exits.
     */
    private Bitmap captureCodeBitmap()
    {
        Bitmap target;

        if (hasPhoto)
        {
            photoView.pauseDrawing();
            target = photoView.getBitmap();
        }
        else
        {
            target = codeBitmap;
        }

        if (target == null || target.isRecycled())
        {
            // Clearing busy here lets saveCode's own early return leave the flag cleared as well.
            busy = false;
            if (hasPhoto)
            {
                photoView.resumeDrawing();
            }
            return null;
        }

        if (hasPhoto)
        {
            photoView.resumeDrawing();
        }

        return Bitmap.createScaledBitmap(target, codeSize, codeSize, true);
    }

    /**
     * Produces the on-screen copy only. Saving and sharing capture from codeBitmap at codeSize,
     * not from this preview.
     */
    private Bitmap scaleToPreview(Bitmap target) {
        Bitmap preview = Bitmap.createBitmap(previewSize, previewSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(preview);
        // This scales the code into a previewSize square. For example, 1024 px down to 918 px is a
        // factor of about 0.896.
        canvas.scale((float) previewSize / target.getWidth(), (float) previewSize / target.getHeight());
        canvas.drawBitmap(target, 0f, 0f, null);

        return preview;
    }

    /**
     * Pattern for the default file base name built in initState. As a static constant it is
     * initialised before any instance exists, even though it is declared last.
     */
    private static final String FILE_NAME_PATTERN = "yyyyMMddHHmmss";
}
