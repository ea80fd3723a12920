/*
 * Gives activities a shared flow for storage runtime permissions. A subclass calls
 * ensureReadStoragePermission or ensureWriteStoragePermission with one of the public
 * PERMISSION_REQUEST codes. It gets true when it may proceed at once; otherwise it waits for the
 * matching on...Granted hook. The public code waits in pendingRequestCode while the system request
 * runs under a private read or write code, and onRequestPermissionsResult maps it back through
 * runPendingRequestAction. Only one request is tracked, so a second call before the result
 * replaces the first code.
 */
package app.qrcode;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evlanor.tool.qrcodegen.R;

public abstract class BasePermissionActivity extends AppCompatActivity {
    /**
     * The rationale dialog this activity currently owns, kept so that a new one can first dismiss
     * the old one.
     */
    private AlertDialog permissionDialog;

    /**
     * Public code (1001–1004) of the latest ensure call that started a request. The initial 0
     * matches no case, and the value is never reset after dispatch.
     */
    private int pendingRequestCode = 0;

    /**
     * Private codes sent to the system, distinct from the public 100x codes, so results for any
     * other code fall through to super.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    private static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 2;

    public static final int PERMISSION_REQUEST_SAVE_FILE = 1001;
    public static final int PERMISSION_REQUEST_ALBUM = 1002;
    public static final int PERMISSION_REQUEST_JUST_CAMERA = 1003;
    public static final int PERMISSION_REQUEST_READ_FILE = 1004;

    private void dismissDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
    }

    /**
     * Picks the hook by the stored public code, e.g. 1002 calls onReadStorageGranted; unknown
     * values, including 0, do nothing.
     */
    private void runPendingRequestAction() {
        switch (pendingRequestCode) {
            case PERMISSION_REQUEST_SAVE_FILE:
                onWriteStorageGranted();
                break;
            case PERMISSION_REQUEST_ALBUM:
                onReadStorageGranted();
                break;
            case PERMISSION_REQUEST_JUST_CAMERA:
                onJustCameraRequestGranted();
                break;
            case PERMISSION_REQUEST_READ_FILE:
                onReadFileRequestGranted();
                break;
        }
    }

    private void requestReadStoragePermission(int requestCode) {
        pendingRequestCode = requestCode;
        // Requests only up to API 32 (S_V2). From API 33 hasReadStoragePermission already returns
        // true, so ensureReadStoragePermission never gets here.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.S_V2) {
            // Request the permission.
            ActivityCompat.requestPermissions(
                this,
                new String[]{READ_EXTERNAL_STORAGE},
                PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE
            );
        }
    }

    private void requestWriteStoragePermission(int requestCode) {
        pendingRequestCode = requestCode;
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.S_V2) {
            // Request the permission.
            ActivityCompat.requestPermissions(
                this,
                new String[]{WRITE_EXTERNAL_STORAGE},
                PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE
            );
        }
    }

    private void showPermissionRationale(int resId) {

        // Closes any earlier dialog so repeated denials don't stack dialogs.
        dismissDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setMessage(resId)
            .setNegativeButton(R.string.cancel, null);

        // The positive button opens this app's system settings page, the remaining way to grant a
        // permission the system no longer prompts for.
        builder.setPositiveButton(R.string.go_settings_label, new OpenAppSettingsClickListener(this));

        permissionDialog = builder.create();
        permissionDialog.show();
    }

    /**
     * True means the caller may read now. False means a request was started, and the hook for
     * requestCode runs only if the user grants it.
     */
    protected boolean ensureReadStoragePermission(int requestCode) {
        // Before API 23 (M) permissions are granted at install, so no runtime check is needed.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return true;
        }

        if (hasReadStoragePermission()) {
            return true;
        }

        requestReadStoragePermission(requestCode);
        return false;
    }

    /**
     * Same contract as the read variant; write access is requested only on API 23–32.
     */
    protected boolean ensureWriteStoragePermission(int requestCode) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return true;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // Android 13 and later: WRITE_EXTERNAL_STORAGE is not requested.
            return true;
        }

        // 13 以下需要申请 WRITE_EXTERNAL_STORAGE 权限。
        if (hasWriteStoragePermission()) {
            return true;
        }

        requestWriteStoragePermission(requestCode);
        return false;
    }

    /**
     * From API 33 READ_EXTERNAL_STORAGE counts as held without a check; below that the granted
     * state is queried.
     */
    protected boolean hasReadStoragePermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        return ContextCompat.checkSelfPermission(
            this,
            READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED;
    }

    protected boolean hasWriteStoragePermission() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            return true;
        }

        return ContextCompat.checkSelfPermission(
            this,
            WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Empty hooks for subclasses. They run only after a granted result, not when ensure returned
     * true directly, so callers must also handle the true case themselves.
     */
    protected void onReadStorageGranted() {
    }

    protected void onJustCameraRequestGranted() {
    }

    protected void onReadFileRequestGranted() {
    }

    protected void onWriteStorageGranted() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // Each request asks for one permission, so only the first result is read; an empty
                // array, which Android delivers when a request is interrupted, counts as denied.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    runPendingRequestAction();
                } else {
                    // The rationale check is false after a denial the system will not prompt for
                    // again, such as "don't ask again". Only then does the settings dialog appear;
                    // other denials pass silently.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                        showPermissionRationale(R.string.dialog_message_storage_permission);
                    }
                }
                break;
            }
            case PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    runPendingRequestAction();
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE)) {
                        showPermissionRationale(R.string.dialog_message_read_image_permission);
                    }
                }
                break;
            }
            // Codes this class didn't issue go to AppCompatActivity so other receivers still get
            // their results.
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
