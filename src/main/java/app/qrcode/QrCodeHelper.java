/*
 * Static helpers for decoding bitmaps with downsampling, tinting a rendered code with a gradient,
 * saving it to the shared Pictures collection, building a share intent, and reading and writing
 * the private "qrcodegen" preferences file. Each preference getter pairs a fixed key with a
 * default, and several map stored ints to a small set of ids. Image types 1 to 3 use the same
 * numbering that the format-name and extension mappers read. The creation counter is read,
 * incremented and reset through one shared key. Both decode methods run two passes: bounds first,
 * then a sampled decode sized by calculateSampleSize.
 */
package app.qrcode;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.evlanor.tool.qrcodegen.R;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * Declared abstract and holding only static members, so it cannot be instantiated directly.
 */
public abstract class QrCodeHelper {

    /**
     * Decodes only the image header, which allocates no pixels, and returns true when a positive
     * width was found; a stream that cannot be opened or any other exception gives false.
     */
    public static boolean isReadableImage(Context context, Uri imageUri) {
        BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();
        mBitmapOptions.inJustDecodeBounds = true;
        try {
            boolean hasDimension = true;
            try (InputStream bitmapStream = context.getContentResolver().openInputStream(imageUri)) {
                BitmapFactory.decodeStream(bitmapStream, null, mBitmapOptions);
                // A header the decoder cannot parse leaves outWidth at -1, so this check separates
                // images from other content.
                hasDimension = mBitmapOptions.outWidth > 0;
            }
            if (!hasDimension) return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Joins every line of the raw resource with no separator, since readLine strips line
     * terminators, so "a\nb" comes back as "ab"; any I/O failure returns null.
     */
    public static String readRawResource(Context context, int resource) {
        try {
            InputStream in_s = context.getResources().openRawResource(resource);
            BufferedReader br = new BufferedReader(new InputStreamReader(in_s));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            in_s.close();
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Compares the shared creation counter, 0 when never written, with minCount; a minCount of 0
     * or less is therefore always met.
     */
    public static boolean hasCreationCountAtLeast(Context context, int minCount) {
        return context
                .getSharedPreferences("qrcodegen", Context.MODE_PRIVATE)
                .getInt("qrcodegen.creation.counter", 0)
                >= minCount;
    }

    /**
     * Read-modify-write of the counter; apply() updates the in-memory preferences at once and
     * writes to disk asynchronously, so a following hasCreationCountAtLeast call in the same
     * process already sees the new value.
     */
    public static void incrementCreationCounter(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("qrcodegen", Context.MODE_PRIVATE);
        int creationCounter = preferences
                .getInt("qrcodegen.creation.counter", 0)
                + 1;
        preferences
                .edit()
                .putInt("qrcodegen.creation.counter", creationCounter)
                .apply();
    }

    public static boolean isExternalStorageMounted(Context context) {
        // Only the exact MEDIA_MOUNTED state counts, so a read-only mount reports false.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }

        return true;
    }

    /**
     * Clears the hour, minute and second of the current time, divides its epoch milliseconds by
     * 100000 and keeps the remainder modulo 1000, giving a value from 0 to 999.
     */
    public static int getRandomSeed() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return (int) (calendar.getTimeInMillis() / 100000 % 1000);
    }

    /**
     * Picks the MIME type from the format, labelling anything other than JPEG or WEBP as PNG, then
     * writes the compressed bitmap and returns true only after compress succeeds; exceptions are
     * swallowed and yield false, and the stream is closed in finally on both paths.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, Bitmap.CompressFormat format, String name) {
        String mimeType = "image/";
        if (format == Bitmap.CompressFormat.JPEG) {
            mimeType = mimeType
                    .concat("jpeg");
        } else if (format == Bitmap.CompressFormat.WEBP) {
            mimeType = mimeType
                    .concat("webp");
        } else {
            mimeType = mimeType
                    .concat("png");
        }

        OutputStream fos = null;
        File currentFile = null;

        try {
            // From Android 10 the image is inserted through MediaStore into Pictures via
            // RELATIVE_PATH; older versions write a file directly into the public Pictures
            // directory under the given name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                ContentResolver resolver = context.getContentResolver();

                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                fos = resolver.openOutputStream(imageUri);
            } else {
                File imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                currentFile = new File(imagesDir, name);

                fos = new FileOutputStream(currentFile);
            }

            // Quality 100 is ignored for PNG. The toast shows only when compress reports success;
            // failures stay silent and return false.
            if (bitmap.compress(format, 100, fos)) {
                showToast(context, name + " saved.", Toast.LENGTH_LONG);
                return true;
            }
        } catch (Exception e) {
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /**
     * Returns a mutable ARGB_8888 copy of bitmapSrc tinted by a gradient, leaving the source
     * bitmap undrawn on. Type 2 runs top to bottom, type 3 is radial from the center, and any
     * other value, including the default 1 from getGradientType, runs left to right.
     */
    public static Bitmap applyGradientOverlay(Bitmap bitmapSrc, int colorFrom, int colorTo, boolean reverse, int gradientType) {
        int w = bitmapSrc.getWidth();
        int h = bitmapSrc.getHeight();

        // use copy for new bitmap
        Bitmap bitmapOut = Bitmap.createBitmap(bitmapSrc)
                .copy(Bitmap.Config.ARGB_8888, true);

        Canvas canvas = new Canvas(bitmapOut);

        Paint gradientOverlayPaint = new Paint();

        if (gradientType == 2) {
            gradientOverlayPaint.setShader(new LinearGradient(
                    w / 2,
                    0,
                    w / 2,
                    h,
                    colorFrom,
                    colorTo,
                    Shader.TileMode.CLAMP
            ));
        } else if (gradientType == 3) {
            gradientOverlayPaint.setShader(new RadialGradient(
                    w / 2,
                    h / 2,
                    w / 2,
                    new int[]{colorFrom, colorTo},
                    null,
                    Shader.TileMode.CLAMP
            ));
        } else {
            gradientOverlayPaint.setShader(new LinearGradient(
                    0,
                    h / 2,
                    w,
                    h / 2,
                    colorFrom,
                    colorTo,
                    Shader.TileMode.CLAMP
            ));
        }

        // SRC_ATOP keeps the destination's alpha, so the gradient replaces color only where the
        // code already has pixels, and transparent areas stay transparent.
        gradientOverlayPaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_ATOP
        ));

        // The radial shader has radius w/2 and clamps to colorTo beyond it; a circle of radius w
        // reaches the corners, which on a square bitmap lie about 0.71w from the center.
        if (gradientType == 3) {
            canvas.drawCircle(w / 2, h / 2, w, gradientOverlayPaint);
        } else {
            canvas.drawRect(
                    0,
                    0,
                    w,
                    h,
                    gradientOverlayPaint
            );
        }

        if (reverse) {
            // fill the transparent parts behind the content with white
            Paint reversePaint = new Paint();
            reversePaint.setColor(Color.WHITE);
            // DST_ATOP keeps existing pixels over the source and takes the source alpha, so with
            // an opaque white source every pixel ends opaque while drawn content keeps its color.
            reversePaint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.DST_ATOP
            ));
            canvas.drawRect(
                    0,
                    0,
                    w,
                    h,
                    reversePaint
            );
        }

        return bitmapOut;
    }

    public static Intent createShareIntent(Context context, String imgPath) {
        File file = new File(imgPath);

        Uri imgUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imgUri = FileProvider.getUriForFile(
                    context,
                    "com.evlanor.tool.qrcodegen.provider",
                    file
            );
        } else {
            imgUri = Uri.fromFile(file);
        }

        Intent shareIntent = new Intent();
        shareIntent.putExtra(
                Intent.EXTRA_STREAM,
                imgUri
        );

        shareIntent.setFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        );

        shareIntent.setDataAndType(
                imgUri,
                "image/*"
        );

        return shareIntent;
    }

    /**
     * Stores the style under the same key getScanBoxStyle reads, where 0 is the default.
     */
    public static void setScanBoxStyle(Context context, int style) {
        context
                .getSharedPreferences("qrcodegen", Context.MODE_PRIVATE)
                .edit()
                .putInt("qrcodegen.scan.boxstyle", style)
                .apply();
    }

    /**
     * Defaults to true when the vibrate flag was never stored.
     */
    public static boolean shouldVibrateOnScan(Context context) {
        return context
                .getSharedPreferences("qrcodegen", Context.MODE_PRIVATE)
                .getBoolean("qrcodegen.scan.vibrate", true);
    }

    public static int getScanBoxStyle(Context context) {
        return context
                .getSharedPreferences("qrcodegen", Context.MODE_PRIVATE)
                .getInt("qrcodegen.scan.boxstyle", 0);
    }

    /**
     * Defaults to false when the flag was never stored.
     */
    public static boolean isScannerAsMain(Context context) {
        return context
                .getSharedPreferences("qrcodegen", Context.MODE_PRIVATE)
                .getBoolean("qrcodegen.scanner.as.main", false);
    }

    /**
     * The first decode reads only dimensions; the second allocates pixels at the sample size
     * chosen for maxSize. An undecodable path gives sample size 1 and then null from the second
     * decode.
     */
    public static Bitmap decodeSampledBitmap(String imgPath, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);

        int imgWidth = options.outWidth;
        int imgHeight = options.outHeight;

        options.inSampleSize = calculateSampleSize(maxSize, imgWidth, imgHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(imgPath, options);
    }

    /**
     * A content stream cannot be rewound after the bounds pass, so a second stream is opened for
     * the pixel decode while the first is closed in finally; any exception, such as an
     * unresolvable URI, returns null.
     */
    public static Bitmap decodeSampledBitmapFromUri(Context context, String uri, int maxSize) {
        Uri imageUri = Uri.parse(uri);

        InputStream imageStream = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            imageStream = context.getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(imageStream, null, options);

            int imgWidth = options.outWidth;
            int imgHeight = options.outHeight;

            options.inSampleSize = calculateSampleSize(maxSize, imgWidth, imgHeight);
            options.inJustDecodeBounds = false;

            try (InputStream secondStream = context.getContentResolver().openInputStream(imageUri)) {
                return BitmapFactory.decodeStream(secondStream, null, options);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (imageStream != null) {
                try {
                    imageStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    // raises the sample size until the scaled dimensions fall within the limit
    private static int calculateSampleSize(int maxSize, int w, int h) {
        int sampleSize = 1;

        // The limit is the maxSize argument; images within it on both sides, or whose bounds
        // decode failed (0 or -1), keep sample size 1.
        if (w > maxSize
                || h > maxSize) {

            int sampledW = w;
            int sampledH = h;

            // Continues while both sides exceed 1024, or while one side is at least 1024 and the
            // shorter side still exceeds maxSize; each step divides the original sizes by the next
            // integer. With maxSize 1024 and 4000×3000, 2 gives 2000×1500, then 3 gives 1333×1000,
            // where neither test holds, so 3 is returned.
            while (sampledW > 1024
                    && sampledH > 1024
                    || (sampledW >= 1024
                    || sampledH >= 1024)
                    && Math.min(sampledW, sampledH) > maxSize
            ) {
                ++sampleSize;
                sampledW = w / sampleSize;
                sampledH = h / sampleSize;
            }
        }

        return sampleSize;
    }

    /**
     * Maps stored levels 0 to 3 onto L, M, Q and H, with 1 (M) used when nothing is stored and L
     * for unknown values. With forLogo, level 0 is raised to M, which per the QR standard recovers
     * about 15% of codewords instead of about 7%.
     */
    public static ErrorCorrectionLevel getErrorCorrectionLevel(SharedPreferences preferences, boolean forLogo) {
        switch (preferences.getInt("qrcodegen.correctionlevel", 1)) {
            case 0:
                return forLogo
                        ? ErrorCorrectionLevel.M
                        : ErrorCorrectionLevel.L;
            case 1:
                return ErrorCorrectionLevel.M;
            case 2:
                return ErrorCorrectionLevel.Q;
            case 3:
                return ErrorCorrectionLevel.H;
            default:
                return ErrorCorrectionLevel.L;
        }
    }

    /**
     * Uses the same 0 to 3 numbering as the stored correction level; 1 and any unknown id give the
     * M label.
     */
    public static int getCorrectionLevelLabelRes(int id) {
        switch (id) {
            case 0:
                return R.string.correctionlevel_l;
            case 2:
                return R.string.correctionlevel_q;
            case 3:
                return R.string.correctionlevel_h;
            default:
                return R.string.correctionlevel_m;
        }
    }

    /**
     * Directories from getExternalFilesDirs are app-specific; whichever directory is chosen is
     * created when it does not exist yet.
     */
    public static File getPicturesDirectory(Context context) {
        File[] imagesDirList = ContextCompat.getExternalFilesDirs(
                context,
                Environment.DIRECTORY_PICTURES
        );

        // The first entry is the primary external storage, null while it is unavailable; with
        // none, app-internal storage is used.
        File imagesDir = imagesDirList.length > 0 && imagesDirList[0] != null ? imagesDirList[0] : context.getFilesDir();

        if (!imagesDir.exists()) {
            imagesDir.mkdirs();
        }

        return imagesDir;
    }

    /**
     * Any size other than 512, including 0 or negative values, is reported as "1024".
     */
    public static String formatCodeSize(int size) {
        return size == 512 ? "512" : "1024";
    }

    /**
     * Limits the stored type to 1, 2 or 3, the ids that getImageFormatName and
     * getImageFormatExtension map to PNG, JPG and WEBP; unset or unknown values give 1.
     */
    public static int getImageType(Context context) {
        int imageType = context
                .getSharedPreferences("qrcodegen", Context.MODE_PRIVATE)
                .getInt("qrcodegen.imgtype", 1);

        if (imageType == 2) {
            return 2;
        }

        if (imageType == 3) {
            return 3;
        }

        return 1;
    }

    /**
     * Any id other than 2 or 3 names PNG, matching the fallback of getImageType.
     */
    public static String getImageFormatName(int id) {
        if (id == 2) {
            return "JPG";
        }

        if (id == 3) {
            return "WEBP";
        }

        return "PNG";
    }

    /**
     * Same id mapping as getImageFormatName, in lowercase for use as a file extension.
     */
    public static String getImageFormatExtension(int id) {
        if (id == 2) {
            return "jpg";
        }

        if (id == 3) {
            return "webp";
        }

        return "png";
    }

    /**
     * Only 300, 512 and 1024 are returned; any other stored value, such as 400, falls back to 300.
     */
    public static int getMaxTextLength(Context context) {
        int maxTextLength = context
                .getSharedPreferences("qrcodegen", Context.MODE_PRIVATE)
                .getInt("qrcodegen.maxtextlength", 300);

        if (maxTextLength == 1024) {
            return 1024;
        }

        if (maxTextLength == 512) {
            return 512;
        }

        return 300;
    }

    /**
     * A null preferences object gives the same result as an unset flag: no gradient.
     */
    public static boolean isGradient(SharedPreferences preferences) {
        return preferences == null
                ? false
                : preferences.getBoolean(
                "qrcodegen.isgradient",
                false
        );
    }

    /**
     * Defaults to 1, which applyGradientOverlay draws as a left-to-right gradient.
     */
    public static int getGradientType(SharedPreferences preferences) {
        return preferences == null
                ? 1
                : preferences.getInt(
                "qrcodegen.gradienttype",
                1
        );
    }

    /**
     * A stored 0 is fully transparent black, so it is treated like an unset value and replaced
     * with opaque Color.BLACK.
     */
    public static int getColor(SharedPreferences preferences) {
        if (preferences == null) {
            return Color.BLACK;
        }

        int selectedColor = preferences.getInt(
                "qrcodegen.color",
                Color.BLACK
        );

        return selectedColor == 0
                ? Color.BLACK
                : selectedColor;
    }

    /**
     * Reads the end color under the key "qrcodegen.totolor", with the same null and zero handling
     * as getColor.
     */
    public static int getGradientEndColor(SharedPreferences preferences) {
        if (preferences == null) {
            return Color.BLACK;
        }

        int selectedEndColor = preferences.getInt(
                "qrcodegen.totolor",
                Color.BLACK
        );

        return selectedEndColor == 0
                ? Color.BLACK
                : selectedEndColor;
    }

    /**
     * Type 1 and any unknown type share the text-fields icon, because default is grouped with case
     * 1.
     */
    public static int getIconForType(int selectedTypeInt) {
        switch (selectedTypeInt) {
            case 1:
            default:
                return R.drawable.round_text_fields_white_48dp;
            case 2:
                return R.drawable.round_link_white_48dp;
            case 3:
                return R.drawable.round_email_white_48dp;
            case 4:
                return R.drawable.round_phone_white_48dp;
            case 5:
                return R.drawable.round_sms_white_48dp;
            case 6:
                return R.drawable.round_location_on_white_48dp;
            case 7:
                return R.drawable.round_person_white_48dp;
            case 8:
                return R.drawable.round_wifi_white_48dp;
        }
    }

    /**
     * Reads the banner ad unit id from string resources; the two getters below do the same for the
     * full-page and reward units.
     */
    public static String getBannerAdUnitId(Context context) {
        return context.getString(R.string.banner_ad_unit_id);
    }

    public static String getFullPageAdUnitId(Context context) {
        return context.getString(R.string.full_page_ad_unit_id);
    }

    public static String getRewardAdUnitId(Context context) {
        return context.getString(R.string.reward_ad_unit_id);
    }

    /**
     * Writes 0 under the counter key, after which hasCreationCountAtLeast holds only for minCount
     * 0 or less.
     */
    public static void resetCreationCounter(Context context) {
        context
                .getSharedPreferences("qrcodegen", Context.MODE_PRIVATE)
                .edit()
                .putInt("qrcodegen.creation.counter", 0)
                .apply();
    }
}
