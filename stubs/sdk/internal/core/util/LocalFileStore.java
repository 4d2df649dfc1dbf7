// Stands in for the scale SDK's internals (sdk.internal.core.util; no registry serves them): reads the
// configuration file the app names, and keeps the copy last fetched from the licence server in the
// app's files directory.
package sdk.internal.core.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Paths may be plain file paths, file:// URIs, or file:///android_asset/ URIs for files in the
 * app's assets.
 */
public final class LocalFileStore {
    private static final String CACHE_FILE = "qn_sdk_config.qn";
    private static final String ASSET_PREFIX = "file:///android_asset/";
    private static final String FILE_PREFIX = "file://";

    private LocalFileStore() {
    }

    /**
     * Where the copy fetched from the licence server is kept.
     */
    public static String getPath(Context context) {
        return new File(context.getFilesDir(), CACHE_FILE).getAbsolutePath();
    }

    /**
     * Writes the fetched copy; false when it could not be written.
     */
    public static boolean write(Context context, String content) {
        if (content == null) {
            return false;
        }
        File file = new File(getPath(context));
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Whether a non-empty fetched copy is kept.
     */
    public static boolean hasLocalFile(Context context) {
        File file = new File(getPath(context));
        return file.isFile() && file.length() > 0;
    }

    public static boolean exists(Context context, String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        if (path.startsWith(ASSET_PREFIX)) {
            try (InputStream in = context.getAssets().open(path.substring(ASSET_PREFIX.length()))) {
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return toFile(path).isFile();
    }

    /**
     * The file's text (UTF-8), or "" when it cannot be read.
     */
    public static String read(Context context, String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }
        try (InputStream in = path.startsWith(ASSET_PREFIX)
                ? context.getAssets().open(path.substring(ASSET_PREFIX.length()))
                : new FileInputStream(toFile(path))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    private static File toFile(String path) {
        return new File(path.startsWith(FILE_PREFIX) ? path.substring(FILE_PREFIX.length()) : path);
    }
}
