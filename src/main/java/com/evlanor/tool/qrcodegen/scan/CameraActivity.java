/*
 * Runs a live barcode scanner screen on CameraX. Once camera permission is held, it shows the
 * camera panel and builds a preview use case plus an image-analysis use case, which feeds frames
 * to BarcodeAnalyzer on a single background thread. Both use cases are bound to the back camera
 * when the camera provider becomes available. Binding happens in onResume and is released in
 * onPause, so scanning runs only while the screen is in front. Each decoded result triggers an
 * optional vibration and opens ScannedResultActivity with the barcode fields as extras. Toolbar
 * and overlay buttons toggle the torch and vibration, choose the viewfinder box style and open
 * other screens.
 */
package com.evlanor.tool.qrcodegen.scan;

import app.qrcode.QrCodeHelper;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Size;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.camera.core.resolutionselector.ResolutionStrategy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.boxstyle.BarcodeAnalyzer;
import app.boxstyle.BarcodeResultListener;
import app.boxstyle.OnStyleSelectedListener;
import app.boxstyle.ScreenMetrics;
import app.boxstyle.StyleDialogFragment;

import com.google.common.util.concurrent.ListenableFuture;
import com.evlanor.tool.qrcodegen.R;
import com.evlanor.tool.qrcodegen.shopping.ShoppingActivity;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.zxing.Result;

import com.google.zxing.client.result.ParsedResult;

/**
 * Acts as its own decode listener for the analyzer, click listener for the overlay buttons and
 * style listener for the box style dialog.
 */
public class CameraActivity extends AppCompatActivity implements BarcodeResultListener, View.OnClickListener, OnStyleSelectedListener {

    /**
     * Ids are offsets from Menu.FIRST and are handled in onOptionsItemSelected; the generator and
     * settings items are added in onCreateOptionsMenu when the scanner is the main entry.
     */
    private static final int MENU_ITEM_GENERATOR = Menu.FIRST + 2;
    private static final int MENU_ITEM_SETTINGS = Menu.FIRST + 1;
    private static final int MENU_ITEM_SHOPPING = Menu.FIRST;

    private static final int MENU_ITEM_TORCH = Menu.FIRST + 100;

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to recognise the
     * camera grant.
     */
    private static final int REQ_CODE_CAMERA_PERMISSION = 1;

    /**
     * One vibration per decode lasts 250 ms at amplitude 150 on the 1 to 255 scale VibrationEffect
     * uses; the amplitude applies only on API 26 and above.
     */
    private static final long SHORT_VIBRATE_DURATION = 250L;
    private static final int SHORT_VIBRATE_AMPLITUDE = 150;

    /**
     * Caches the last permission check; onResume rechecks only while it is false, so a grant made
     * in system settings is picked up on return.
     */
    private boolean hasCameraPermission = false;

    // Whether the scanner is the app's main entry (setting qrcodegen.scanner.as.main)
    private boolean isScannerAsMain;

    private Vibrator vibrator;

    private View permissionPanel;
    private View cameraPanel;
    private PreviewView previewView;

    private ViewfinderView viewfinderView;

    /**
     * Fetched once and reused; each onResume adds another listener to it that binds the camera.
     */
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private ProcessCameraProvider cameraProvider;
    private ExecutorService analysisExecutor;
    private CameraSelector cameraSelector;
    private Preview preview;
    private ImageAnalysis imageAnalysis;
    private ScreenMetrics screenMetrics;

    /**
     * True once the camera panel is shown and the use cases are built; it does not mean the camera
     * is bound, which isScanning tracks.
     */
    private boolean cameraStarted = false;
    private BarcodeAnalyzer qrAnalyzer;

    private AppCompatImageButton shoppingButton;

    //torch
    private boolean torchOn;
    private CameraControl cameraControl;
    private AppCompatImageButton torchButton;

    //vibrate
    private boolean vibrateEnabled;
    private AppCompatImageButton vibrateButton;

    //isScanning
    private boolean isScanning;

    private AppCompatImageButton boxStyleButton;

    /**
     * Index of the viewfinder box style, loaded from QrCodeHelper in onCreate and replaced by
     * onSelected.
     */
    private int boxStyleId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.camera_acitivity);

        this.isScannerAsMain = QrCodeHelper.isScannerAsMain(this);

        // Both flags start cleared; isScanning becomes true only when startScanning binds the
        // camera.
        this.isScanning = false;

        this.torchOn = false;

        this.boxStyleId = QrCodeHelper.getScanBoxStyle(this);

        // initiate the UI
        this.permissionPanel = findViewById(R.id.camera_permission_panel);
        this.cameraPanel = findViewById(R.id.camera_panel);

        // initiate the camera preview view
        this.previewView = findViewById(R.id.camerax_viewFinder);
        // FILL_CENTER scales the preview to cover the whole view, cropping the edges instead of
        // leaving bars.
        this.previewView.setScaleType(PreviewView.ScaleType.FILL_CENTER);

        // init toolbar
        initToolbar();
        // init buttons
        initButtons();
        //init viewfinder
        initViewfinder();

        // check & try to start camera
        if (checkCameraPermission()) {
            // showCameraView builds the use cases, which needs screenMetrics, the executor and the
            // analyzer, so initViewfinder must run first; the camera itself is bound later, from
            // onResume.
            showCameraView();
        } else {
            // Without permission the permission panel is shown instead; if the user grants the
            // request, onRequestPermissionsResult switches to the camera view.
            setCameraPanelVisible(false);
            requestCameraPermission();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The generator and settings actions are offered only when the scanner is the main entry;
        // otherwise the toolbar shows an up arrow.
        if (isScannerAsMain) {
            menu.add(0, MENU_ITEM_GENERATOR, 0, R.string.menu_item_generator)
                    .setIcon(R.drawable.ic_round_qr_code_24)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            // settings
            menu.add(0, MENU_ITEM_SETTINGS, 0, R.string.menu_item_settings)
                    .setIcon(R.drawable.ic_round_settings_24)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // The up arrow is enabled in initToolbar only when the scanner is not the main entry.
            case android.R.id.home:
                //Goto upper activity
                finish();
                return true;
            case MENU_ITEM_SHOPPING:
                openShopping();
                return true;
            case MENU_ITEM_GENERATOR:
                openGenerator();
                return true;
            case MENU_ITEM_SETTINGS:
                openSettings();
                return true;
            case MENU_ITEM_TORCH:
                toggleScanning();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void openShopping() {
        Intent intent = new Intent();
        intent.setClass(CameraActivity.this, ShoppingActivity.class);
        startActivity(intent);
    }

    private void openGenerator() {
        Intent intent = new Intent();
        intent.setClass(CameraActivity.this, com.evlanor.tool.qrcodegen.MainActivity.class);
        startActivity(intent);
    }

    private void openSettings() {
        Intent intent = new Intent();
        intent.setClass(CameraActivity.this, com.evlanor.tool.qrcodegen.SettingsActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets an analysis already running finish and rejects any further frames.
        if (analysisExecutor != null) {
            analysisExecutor.shutdown();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rechecked here so a permission granted from the app details screen opened by
        // go_settings_btn takes effect when the user returns.
        if (!hasCameraPermission) {
            hasCameraPermission = checkCameraPermission();
        }

        // start camera
        if (hasCameraPermission) {
            // The use cases are built once per activity; a resume after onPause reuses them and
            // only rebinds through initCameraProvider.
            if (!cameraStarted) {
                showCameraView();
            }
            // start bind preview & do image analysing
            initCameraProvider();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unbinding on pause releases the camera while the screen is hidden; the next onResume
        // binds it again.
        if (hasCameraPermission) {
            stopScanning();
        }
    }


    private boolean checkCameraPermission() {
        // Before API 23 the camera permission is granted at install time, so there is no runtime
        // check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            hasCameraPermission = true;
            return true;
        }
        hasCameraPermission = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        return hasCameraPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // grantResults can be empty when the request is interrupted, hence the length check; only
        // the first entry is read because one permission was requested.
        if (requestCode == REQ_CODE_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            hasCameraPermission = true;
            // This only shows the panel and builds the use cases; binding still happens through
            // initCameraProvider, which onResume calls whenever permission is held.
            showCameraView();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void initCameraProvider() {
        if (cameraProviderFuture == null) {
            cameraProviderFuture = ProcessCameraProvider.getInstance(getApplication());
        }

        // The listener runs on the main thread once the future completes, or promptly if it
        // already has, so each resume leads to one bind attempt.
        cameraProviderFuture.addListener(() -> retrieveCameraProvider(), ContextCompat.getMainExecutor(this));
    }

    private void initViewfinder() {
        // One ScreenMetrics instance is shared by the viewfinder, the analyzer and the analysis
        // resolution in buildUseCases.
        screenMetrics = new ScreenMetrics(this);
        viewfinderView = findViewById(R.id.box_view);
        viewfinderView.setScreenMetrics(screenMetrics);
        viewfinderView.setBoxStyleId(this.boxStyleId);
        // setup executor
        analysisExecutor = Executors.newSingleThreadExecutor();
        // setup analyser
        qrAnalyzer = new BarcodeAnalyzer(this);
        // The analyzer reports decodes back through this activity's onDecoded and shares the
        // viewfinder's ScreenMetrics. It runs on a single-thread executor, so frames are analysed
        // one at a time.
        qrAnalyzer.setScreenMetrics(screenMetrics);
    }

    private void initButtons() {
        // vibrate
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrateButton = findViewById(R.id.vibrate_btn);
        vibrateButton.setOnClickListener(this);
        // The initial vibrate state comes from QrCodeHelper; onClick flips it and persists the
        // change.
        vibrateEnabled = QrCodeHelper.shouldVibrateOnScan(this);
        updateVibrateIcon();

        //shopping
        shoppingButton = findViewById(R.id.shopping_btn);
        shoppingButton.setOnClickListener(this);

        // torch
        torchButton = findViewById(R.id.torch_btn);
        torchButton.setOnClickListener(this);

        // button
        findViewById(R.id.go_settings_btn).setOnClickListener(this);

        //box style
        boxStyleButton = findViewById(R.id.box_style_btn);
        boxStyleButton.setOnClickListener(this);
    }

    private void initToolbar() {
        // init the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, so the items from onCreateOptionsMenu and the home
        // button appear on it.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.activity_label_scanner);

            if (!isScannerAsMain) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_round_arrow_back_24);
            }
        }
    }

    private void retrieveCameraProvider() {
        try {
            // get() does not block here, because this listener runs only after the future is done.
            cameraProvider = cameraProviderFuture.get();
            cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
            // Binding needs preview and imageAnalysis from buildUseCases; onResume ensures this by
            // calling showCameraView before initCameraProvider.
            startScanning();
        } catch (ExecutionException | InterruptedException e) {
        }
    }


    /**
     * The camera panel and the permission panel are exclusive: exactly one of them is visible
     * after each call.
     */
    private void setCameraPanelVisible(boolean visible) {
        if (visible) {
            this.cameraPanel.setVisibility(View.VISIBLE);
            this.permissionPanel.setVisibility(View.GONE);
        } else {
            this.cameraPanel.setVisibility(View.GONE);
            this.permissionPanel.setVisibility(View.VISIBLE);
        }
    }

    private void toggleScanning() {
        if (isScanning) {
            stopScanning();
        } else {
            startScanning();
        }
    }

    private void startScanning() {

        // Guards against binding twice, for example when a resume listener fires while scanning is
        // already running.
        if (isScanning) return;

        // close all camera session first
        cameraProvider.unbindAll();

        // Any earlier binding is cleared first, so the lifecycle holds only this preview and
        // analysis pair.
        isScanning = true;

        // bindToLifecycle ties the camera to this activity's lifecycle. The returned CameraControl
        // belongs to this binding and is kept for the torch calls.
        cameraControl = cameraProvider.bindToLifecycle(CameraActivity.this,
                cameraSelector,
                preview,
                imageAnalysis).getCameraControl();

        // start qr detector
        if (qrAnalyzer != null) qrAnalyzer.startAnalysis();
    }

    // stop scan
    private void stopScanning() {
        if (!isScanning) return;

        // close torch
        if (cameraControl != null && torchOn) {
            // The torch is switched off and its icon reset before unbinding, so torchOn matches
            // the hardware when scanning restarts.
            torchOn = false;
            cameraControl.enableTorch(torchOn);
            updateTorchIcon();
        }

        // closeCamera

        isScanning = false;
        // isScanning is cleared first so that the next startScanning is not skipped by its guard.
        cameraProvider.unbindAll();
    }

    @Override
    public void onDecoded(Result barcode, ParsedResult parsedResult, Bundle info) {
        // Vibrates before opening the result screen; each decode opens a new
        // ScannedResultActivity.
        if (vibrateEnabled) {
            vibrateDevice();
        }

        // The extras carry the decode timestamp, the parsed type, the raw text, the display form
        // and the analyzer's info bundle under fixed key names; any reader must use the same
        // strings.
        Intent intent = new Intent();
        intent.setClass(CameraActivity.this, ScannedResultActivity.class);
        intent.putExtra("key_timestamp", barcode.getTimestamp());
        intent.putExtra("key_type", parsedResult.getType());
        intent.putExtra("key_raw_text", barcode.getText());
        intent.putExtra("key_display_result", parsedResult.getDisplayResult());
        intent.putExtra("key_bundle", info);
        startActivity(intent);
    }

    /**
     * Update the torch icon
     */
    private void updateTorchIcon() {
        // SRC_ATOP tints only the icon's opaque pixels; a null filter restores the drawable's own
        // colors.
        if (torchButton == null) return;
        if (torchOn) {
            torchButton.setColorFilter(0xff4dd0e1, PorterDuff.Mode.SRC_ATOP);
        } else {
            torchButton.setColorFilter(null);
        }
    }

    /**
     * Update the vibrate icon
     */
    private void updateVibrateIcon() {
        if (vibrateButton == null) return;
        if (vibrateEnabled) {
            // Uses the same on-state tint as the torch icon, so both toggles look alike when
            // active.
            vibrateButton.setColorFilter(0xff4dd0e1, PorterDuff.Mode.SRC_ATOP);
        } else {
            vibrateButton.setColorFilter(null);
        }
    }

    private void toggleTorch() {
        // cameraControl is null until the first bind, so the torch button does nothing before scanning
        // has started.
        if (cameraControl == null) return;
        // toggle the torch
        torchOn = !torchOn;
        // enableTorch is asynchronous; the icon follows torchOn at once rather than waiting for
        // the camera to confirm.
        cameraControl.enableTorch(torchOn);
        updateTorchIcon();
    }

    /**
     * Vibrates the device for a short period
     */
    private void vibrateDevice() {
        //check API
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // VibrationEffect needs API 26; older devices fall back to the duration-only call,
            // which uses the default strength.
            VibrationEffect v = VibrationEffect.createOneShot(SHORT_VIBRATE_DURATION,
                    SHORT_VIBRATE_AMPLITUDE);
            vibrator.vibrate(v);
        } else {
            vibrator.vibrate(SHORT_VIBRATE_DURATION);
        }
    }

    private void buildUseCases() {
        // config the preview options
        Preview.Builder previewBuilder = new Preview.Builder();
        // bind preview builder to view
        preview = previewBuilder.build();
        // The preview renders into previewView through its surface provider.
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        // Analysis frames target the preview rect's size; for example, a 1080 by 1920 rect asks
        // for 1080x1920. If the camera lacks that size, the closest larger size is tried first,
        // then the closest smaller one.
        ResolutionSelector resolutionSelector = new ResolutionSelector.Builder().setResolutionStrategy(
                new ResolutionStrategy(
                        new Size(screenMetrics.getPreviewRect().width(),
                                screenMetrics.getPreviewRect().height()),
                        ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER)
        ).build();

        // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is busy and keeps only the
        // newest, so analysis does not fall behind the live view.
        imageAnalysis = new ImageAnalysis.Builder().setResolutionSelector(resolutionSelector)
                .setTargetRotation(Surface.ROTATION_0)
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build();

        // The analyzer is started here and again on each startScanning.
        qrAnalyzer.startAnalysis();

        imageAnalysis.setAnalyzer(analysisExecutor, qrAnalyzer);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.vibrate_btn) {
            vibrateEnabled = !vibrateEnabled;
            // The new flag is written asynchronously by apply into the qrcodegen preferences.
            getSharedPreferences("qrcodegen", MODE_PRIVATE).edit().putBoolean("qrcodegen.scan.vibrate", vibrateEnabled).apply();
            updateVibrateIcon();
        } else if (id == R.id.shopping_btn) {
            openShopping();
        } else if (id == R.id.torch_btn) {
            toggleTorch();
        } else if (id == R.id.go_settings_btn) {
            openAppSettings();
        } else if (id == R.id.box_style_btn) {
            showBoxStyleDialog();
        }
    }

    private void openAppSettings() {
        // Opens this app's system details screen, where a denied camera permission can be granted;
        // onResume picks up the grant on return.
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", this.getPackageName(), null));
        // NEW_TASK launches the settings screen in its own task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    private void showCameraView() {
        setCameraPanelVisible(true);
        buildUseCases();
        // Set after the build so that onResume does not rebuild the use cases.
        cameraStarted = true;
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.CAMERA},
                REQ_CODE_CAMERA_PERMISSION
        );
    }

    private void showBoxStyleDialog() {
        // This activity is passed as the style listener, so the user's pick arrives in onSelected.
        new StyleDialogFragment(this, this).show(
                getSupportFragmentManager(),
                "BoxStyle");
    }

    @Override
    public void onSelected(int id) {
        // The chosen style is saved through QrCodeHelper and applied to the viewfinder at once.
        this.boxStyleId = id;
        QrCodeHelper.setScanBoxStyle(this, id);
        viewfinderView.setBoxStyleId(boxStyleId);
    }
}
