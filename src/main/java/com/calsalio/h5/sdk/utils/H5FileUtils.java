/*
 * Manages the on-disk H5 packages: finding their folders, measuring and deleting them, and
 * installing downloaded zips. An install runs isMd5Match first and then unpack. unpack asks
 * commonRoot whether the zip already has one top folder, clears any older copy of that package,
 * and writes every entry, refusing entries that resolve outside the target folder. The zip is
 * removed whether unpacking succeeds or throws. dealH5DevicePageMessBean reads the current app
 * sign from shared preferences to attach the installed common package version to a page
 * description.
 */
package com.calsalio.h5.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.h5.sdk.bean.H5DevicePageMessBean;
import com.calsalio.log.Logc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Files of the H5 packages. Packages are unpacked under the app's files folder, in "h5/" (the
 * common package in "h5/common/", a device plug-in in "h5/&lt;name&gt;_productId_&lt;id&gt;_version_&lt;v&gt;/",
 * whose pages are in its "page" folder); with per-user folders they sit one level deeper, in
 * "h5/&lt;userId&gt;/".
 */
public class H5FileUtils {

    private static final String TAG = "H5FileUtils";
    private static final String H5_FOLDER = "h5";
    private static final String WEBVIEW_CACHE_FOLDER = "webviewcache";

    /**
     * @return the folder the H5 packages are unpacked in, ending with a separator; created when
     * missing
     */
    public static String getfolderPath(Context context) {
        File folder = new File(context.getFilesDir(), H5_FOLDER);
        // A failed mkdirs is only logged and the path is still returned. unpack later tries mkdirs
        // again and throws if the folder is still missing.
        if (!folder.exists() && !folder.mkdirs()) {
            Logc.e(TAG, "can't create " + folder);
        }
        // The trailing separator lets callers append a relative name directly, as upZip does with
        // absDir.
        return folder.getAbsolutePath() + File.separator;
    }

    /**
     * @return the folder the web views keep their application cache in; created when missing
     */
    public static String getWebviewCachefolderPath(Context context) {
        File folder = new File(context.getCacheDir(), WEBVIEW_CACHE_FOLDER);
        if (!folder.exists() && !folder.mkdirs()) {
            Logc.e(TAG, "can't create " + folder);
        }
        // Unlike getfolderPath, this path gets no trailing separator.
        return folder.getAbsolutePath();
    }

    /**
     * @return the bytes of all files under path (of the file itself when path is a file); 0 when
     * it does not exist
     */
    public static long getfolderSize(Context context, String path) {
        // A null or empty path counts as 0 bytes.
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        return sizeOf(new File(path));
    }

    private static long sizeOf(File file) {
        // A missing path adds 0, so a file that disappears during the walk does not break the sum.
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        // A folder sums its children recursively, and folder entries themselves add nothing. For
        // example, files of 100 and 250 bytes plus an empty sub folder give 350.
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null for an unreadable folder or on an I/O error; such a folder counts
        // as 0.
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * @return true when path is an existing folder
     */
    public static boolean isPlugH5FolderExit(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File folder = new File(path);
        // A plain file at the path gives false.
        return folder.exists() && folder.isDirectory();
    }

    /**
     * Renames (moves) oldPath to newPath. An older file or folder at newPath is removed first.
     *
     * @return newPath after the rename, or oldPath when it failed
     */
    public static String renameFile(String oldPath, String newPath) {
        // When either path is empty or both paths are equal, oldPath is returned without touching
        // the disk.
        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath) || oldPath.equals(newPath)) {
            return oldPath;
        }
        File from = new File(oldPath);
        File to = new File(newPath);
        if (!from.exists()) {
            Logc.e(TAG, "rename: " + oldPath + " does not exist");
            return oldPath;
        }
        // The target is removed before renaming because renameTo can fail when the destination
        // exists. If the rename then fails anyway, the previous content at newPath is already
        // gone.
        if (to.exists()) {
            deleteRecursively(to);
        }
        // renameTo may return false, for example when moving across file systems; the caller then
        // gets oldPath back.
        if (from.renameTo(to)) {
            return newPath;
        }
        Logc.e(TAG, "rename " + oldPath + " to " + newPath + " failed");
        return oldPath;
    }

    /**
     * Checks the downloaded zip against the MD5 the version server gave, then unpacks it into
     * {@link #getfolderPath(Context)}. The zip is deleted afterwards.
     *
     * @return the name of the unpacked package folder (relative to getfolderPath), or null when the
     * MD5 does not match
     * @throws IOException when the zip can't be read or written out
     */
    public static String upZipFile(Context context, String zipPath, String md5) throws IOException {
        File zip = new File(zipPath);
        // A null or empty md5, or a zip that is not a regular file, also counts as a mismatch, so
        // nothing is unpacked without a matching checksum.
        if (!isMd5Match(zip, md5)) {
            Logc.e(TAG, "md5 of " + zipPath + " does not match " + md5);
            deleteRecursively(zip);
            return null;
        }
        // The finally block deletes the zip after a successful unpack and also when unpack throws,
        // so a failed install leaves no zip to retry from.
        try {
            // Common-root and fallback naming both place the package directly under the top h5
            // folder.
            return unpack(zip, new File(getfolderPath(context)));
        } finally {
            deleteRecursively(zip);
        }
    }

    /**
     * Like {@link #upZipFile}, but unpacks into the sub folder absDir of getfolderPath (the user's
     * folder, e.g. "12/").
     *
     * @return the name of the unpacked package folder, relative to getfolderPath + absDir
     * @throws IOException when the MD5 does not match or the zip can't be unpacked
     */
    public static String upZip(Context context, String zipPath, String absDir, String md5) throws IOException {
        File zip = new File(zipPath);
        if (!isMd5Match(zip, md5)) {
            deleteRecursively(zip);
            // Unlike upZipFile, a mismatch is reported by throwing instead of returning null, so
            // callers get an IOException for both kinds of failure.
            throw new IOException("md5 of " + zip.getName() + " does not match " + md5);
        }
        // getfolderPath already ends with a separator, so absDir "12/" and "12" both give
        // <filesDir>/h5/12, and a null absDir targets the h5 folder itself.
        File target = new File(getfolderPath(context) + (absDir == null ? "" : absDir));
        try {
            return unpack(zip, target);
        } finally {
            deleteRecursively(zip);
        }
    }

    /**
     * Describes the plug-in page found at pathUrl (a package's "page" folder). Its lib version is
     * the version of the common H5 package installed for the current app sign.
     *
     * @return the description, or null when pathUrl is empty or no such folder exists
     */
    public static H5DevicePageMessBean dealH5DevicePageMessBean(String pathUrl) {
        if (TextUtils.isEmpty(pathUrl) || !isPlugH5FolderExit(pathUrl)) {
            Logc.e(TAG, "no h5 page at " + pathUrl);
            return null;
        }
        H5DevicePageMessBean bean = new H5DevicePageMessBean();
        bean.setH5LocalPathUrl(pathUrl);
        // The context comes from AppDelegate, so no caller context is needed; when it is null, the
        // bean simply has no lib version.
        Context context = AppDelegate.getAppContext();
        if (context != null) {
            // The current app sign is stored under a fixed key, and the common package version is
            // stored under the app sign itself as the key. An empty sign leaves libVersion unset.
            String appSign = SharePreferencesUtil.getString(context, "CURRENT_APP_SIGN");
            if (!TextUtils.isEmpty(appSign)) {
                bean.setLibVersion(SharePreferencesUtil.getString(context, appSign));
            }
        }
        return bean;
    }

    /**
     * Unpacks zip into folder. When every entry lies in one top folder, that folder is the
     * package; otherwise the entries go into a folder named after the zip. An older copy of the
     * package folder is removed first.
     *
     * @return the package folder's name
     */
    private static String unpack(File zip, File folder) throws IOException {
        // Unlike getfolderPath, failing to create the target folder is fatal here.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("can't create " + folder);
        }
        // The trailing separator keeps a sibling such as "h5x" from passing the prefix check meant
        // for "h5".
        String canonicalFolder = folder.getCanonicalPath() + File.separator;
        ZipFile zipFile = new ZipFile(zip);
        try {
            // Entries "plug_v1/page/index.html" and "plug_v1/a.js" give root "plug_v1" and are
            // written straight into folder. A top-level "index.html" gives null.
            String root = commonRoot(zipFile);
            File base = folder;
            if (root == null) {
                // With no common root, the zip's name minus its last extension names the package:
                // "plug.zip" becomes "plug". A name like ".zip" stays whole, since its dot is at
                // index 0.
                root = zip.getName();
                int dot = root.lastIndexOf('.');
                if (dot > 0) {
                    root = root.substring(0, dot);
                }
                // Entries then go under folder/root instead of folder, so each package keeps its
                // own folder.
                base = new File(folder, root);
            }
            // In both cases the package lives at folder/root; with a common root, the entry names
            // already begin with it.
            File packageFolder = new File(folder, root);
            // An older install is deleted first, so files dropped from the new version do not
            // linger.
            if (packageFolder.exists()) {
                deleteRecursively(packageFolder);
            }
            // One 8 KB buffer is reused for every entry.
            byte[] buffer = new byte[8192];
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names resolve against base, and in the common-root case they already carry
                // the root.
                File out = new File(base, entry.getName());
                // an entry must not leave the folder ("../x")
                if (!out.getCanonicalPath().startsWith(canonicalFolder)) {
                    // A bad entry aborts the unpack part way through. Files already written stay,
                    // and the caller's finally still deletes the zip.
                    throw new IOException("bad zip entry " + entry.getName());
                }
                // Directory entries only create folders. Zips that omit them still unpack, because
                // each file's parent folder is created below.
                if (entry.isDirectory()) {
                    if (!out.exists() && !out.mkdirs()) {
                        throw new IOException("can't create " + out);
                    }
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists() && !parent.mkdirs()) {
                    throw new IOException("can't create " + parent);
                }
                InputStream in = zipFile.getInputStream(entry);
                // An existing file at this path is replaced by the entry's bytes.
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    // Copies in buffer-sized chunks until read returns -1 at the end of the entry.
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                    in.close();
                }
            }
            Logc.d(TAG, "unpacked " + zip.getName() + " into " + packageFolder);
            // Returns the root name, not a path; callers join it with the folder they passed.
            return root;
        } finally {
            // The ZipFile is closed even when an entry throws.
            zipFile.close();
        }
    }

    /**
     * @return the one top folder all entries lie in, or null when there is none (files at the top,
     * or several top folders, or an empty zip)
     */
    private static String commonRoot(ZipFile zipFile) {
        String root = null;
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            // Backslashes count as separators when looking for the root.
            String name = entries.nextElement().getName().replace('\\', '/');
            int slash = name.indexOf('/');
            // A top-level file ("a.html") or a name with a leading slash has no usable root, so
            // the whole zip gets a folder of its own.
            if (slash <= 0) {
                return null;
            }
            String first = name.substring(0, slash);
            // For example, "p/a" and then "p/b/c" keep root "p"; a later "q/d" makes the result
            // null.
            if (root == null) {
                root = first;
            } else if (!root.equals(first)) {
                return null;
            }
        }
        // An empty zip never enters the loop and returns null.
        return root;
    }

    private static boolean isMd5Match(File file, String md5) throws IOException {
        // A missing checksum, or a path that is not a regular file, counts as a mismatch.
        if (TextUtils.isEmpty(md5) || !file.isFile()) {
            return false;
        }
        // The expected value is trimmed and lower-cased, so " 9E10..." with spaces and capitals
        // still matches the lowercase hex from md5Of.
        return md5.trim().toLowerCase(Locale.US).equals(md5Of(file));
    }

    private static String md5Of(File file) throws IOException {
        MessageDigest digest;
        try {
            // Every Java platform must provide MD5. The checked exception is rewrapped so callers
            // handle only IOException.
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // b & 0xff turns the signed byte into 0 to 255, so "%02x" prints two hex digits: byte
            // -1 becomes "ff" and 10 becomes "0a". The 16 bytes of the digest give 32 characters.
            hex.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are removed first, because a folder can only be deleted when it is empty. For a
        // plain file, listFiles returns null and the loop is skipped.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // A failed delete is logged, not thrown, so callers continue as if it had succeeded.
        if (!file.delete()) {
            Logc.e(TAG, "can't delete " + file);
        }
    }
}
