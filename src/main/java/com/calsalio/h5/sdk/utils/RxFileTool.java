/*
 * Turns a Uri into a path that a File can open. File Uris give their path directly. Content Uris
 * are resolved through DocumentsContract or a MediaStore data-column query, and that result is
 * used only when it is readable. Anything else is copied byte for byte into a cache sub folder,
 * where a later copy with the same name overwrites the earlier one.
 */
package com.calsalio.h5.sdk.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.calsalio.log.Logc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具：Uri 转本地文件路径
 */
public class RxFileTool {

    private static final String TAG = "RxFileTool";
    private static final String COPY_FOLDER = "h5_uri_files";

    private RxFileTool() {
    }

    /**
     * A file Uri gives its path. For a content Uri (camera FileProvider, album, document picker)
     * the file path the provider reports is used when that file can be read; otherwise, as for
     * scoped storage from Android Q on, the content is copied into the app's cache folder and the
     * copy's path is returned.
     *
     * @return the path, or null when the Uri can't be read
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme is treated as a bare path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            // Other schemes, such as http, give null.
            return null;
        }
        String path = null;
        // Document Uris need parsing specific to their authority; other content Uris are asked for
        // their data column directly.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            path = documentPath(context, uri);
        } else {
            path = queryColumn(context, uri, MediaStore.MediaColumns.DATA, null, null);
        }
        // The reported path may name a file the app cannot read, so it is returned only when
        // canRead confirms access; otherwise the bytes are copied.
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String documentPath(Context context, Uri uri) {
        // Document ids look like "type:rest", for example "image:42" or "primary:DCIM/a.jpg".
        String docId = DocumentsContract.getDocumentId(uri);
        String[] split = docId.split(":");
        String authority = uri.getAuthority();
        if ("com.android.externalstorage.documents".equals(authority)) {
            // Only the primary volume maps to a path: "primary:DCIM/a.jpg" gives <external
            // storage>/DCIM/a.jpg. Other volumes fall through to null and so to a copy.
            if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + File.separator + split[1];
            }
        } else if ("com.android.providers.downloads.documents".equals(authority)) {
            // Download ids prefixed "raw:" already carry the path. Numeric ids return null here.
            if (docId.startsWith("raw:")) {
                return docId.substring("raw:".length());
            }
        } else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
            Uri contentUri;
            // The part before the colon picks the MediaStore table, and the part after it is
            // matched against _ID. For example, "image:42" queries images with _ID 42.
            if ("image".equals(split[0])) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(split[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(split[0])) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                contentUri = MediaStore.Files.getContentUri("external");
            }
            return queryColumn(context, contentUri, MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
        }
        // Unknown authorities give null, which makes getPathFromUri copy the content.
        return null;
    }

    private static String queryColumn(Context context, Uri uri, String column, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            // Only the first row is read; an empty or null cursor gives null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                // getColumnIndex returns -1 when the provider lacks the column.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Any exception from the provider, such as an unknown column or denied access, becomes
            // null.
            Logc.e(TAG, "query " + uri + " failed: " + e);
        } finally {
            if (cursor != null) {
                // The cursor is closed on every path, including the early return.
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        // The file name comes from the display name, then the last path segment, then the current
        // time in milliseconds.
        String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME, null, null);
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        File folder = new File(context.getCacheDir(), COPY_FOLDER);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        // Slashes become underscores, so "a/b.jpg" is saved as "a_b.jpg" instead of inside a sub
        // folder "a".
        File file = new File(folder, name.replace('/', '_'));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null, which gives null before the file is created.
            if (in == null) {
                return null;
            }
            // An existing copy with the same name is overwritten.
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            // SecurityException is caught too, for providers that deny access; both failure kinds
            // give null.
            Logc.e(TAG, "copy " + uri + " failed: " + e);
            return null;
        } finally {
            try {
                // The streams are closed on success and on failure.
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
