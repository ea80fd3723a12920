/*
 * Turns a Uri into a file-system path string, or null when none can be found. getPath first
 * handles document Uris by authority. External-storage ids on the primary volume are joined to the
 * external storage directory. Download ids are looked up through two downloads content Uris. Media
 * ids are looked up by _id in the matching MediaStore collection. Other content Uris return the
 * Photos last segment or the "_data" column, file Uris return their path, and anything else gives
 * null. queryDataColumn swallows query errors, but getDataColumn lets them propagate.
 */
package app.qrcode;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public abstract class UriPathUtils {

    /**
     * Returns the "_data" value of the first row, or null when there is no cursor, no row or any
     * exception; the finally block closes the cursor on every path.
     */
    private static String queryDataColumn(Context context, Uri uri,
                                          String selection, String[] selectionArgs) {
        String[] projection = {"_data"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // A missing "_data" column throws here, and the catch turns that into null.
                int colIndex = cursor.getColumnIndexOrThrow("_data");
                return cursor.getString(colIndex);
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Returns null when the cursor is null, has no "_data" column or has no rows. Exceptions from
     * the query itself are not caught here.
     */
    public static String getDataColumn(Context context, Uri uri) {
        String result = null;
        String[] projection = {"_data"};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return result;
        // getColumnIndex gives -1 for a missing column, so the value is read only when the column
        // exists and a first row is present.
        int colIndex = cursor.getColumnIndex("_data");
        if (colIndex >= 0 && cursor.moveToFirst()) {
            result = cursor.getString(colIndex);
        }
        cursor.close();
        return result;
    }

    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            Uri extUri;
            String[] docIds;
            if (UriPathUtils.isExternalStorageDocument(uri)) {
                // An id such as "primary:Download/a.png" splits into "primary" and
                // "Download/a.png", giving the external storage directory plus "/Download/a.png";
                // other volumes fall through to the final null.
                docIds = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(docIds[0]))
                    return Environment.getExternalStorageDirectory() + "/" + docIds[1];
            } else if (UriPathUtils.isDownloadsDocument(uri)) {
                String id = DocumentsContract.getDocumentId(uri);
                // Prefixes are tried in order, and the first one that yields a non-null path wins.
                String[] uriPrefixes = new String[]{"content://downloads/public_downloads", "content://downloads/my_downloads"};
                for (String prefix : uriPrefixes) {
                    try {
                        // A non-numeric id makes Long.parseLong throw; the catch moves on, and if
                        // both prefixes fail the method ends at the final null.
                        String path = UriPathUtils.queryDataColumn(context, ContentUris.withAppendedId(Uri.parse(prefix), Long.parseLong(id)), null, null);
                        if (path == null) continue;
                        return path;
                    } catch (Exception ignored) {
                    }
                }
            } else if (UriPathUtils.isMediaDocument(uri)) {
                String type;
                docIds = DocumentsContract.getDocumentId(uri).split(":");
                // An id such as "image:42" selects the Images collection and queries _id=? with
                // "42".
                if ("image".equals(type = docIds[0])) {
                    extUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    extUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    extUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else extUri = null;
                return UriPathUtils.queryDataColumn(context, extUri,
                        "_id=?", new String[]{docIds[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            if (UriPathUtils.isGooglePhotosUri(uri))
                return uri.getLastPathSegment();
            return UriPathUtils.getDataColumn(context, uri);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file Uri already carries its path, so it is returned directly.
            return uri.getPath();
        }

        return null;
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * True for either of the two Drive storage authorities; getPath does not call it.
     */
    public static boolean isGoogleDriveDocument(Uri uri) {
        if ("com.google.android.apps.docs.storage".equals(uri.getAuthority()))
            return true;
        if ("com.google.android.apps.docs.storage.legacy".equals(uri.getAuthority()))
            return true;
        return false;
    }

    private static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
