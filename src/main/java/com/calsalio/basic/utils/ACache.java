/*
 * Stores strings and serialized objects on disk under string keys. Both put methods go through
 * writeBytes, which creates the folder on first use and writes to a temporary file that is then
 * renamed over the key's file. The getters read the whole file back through readBytes. remove,
 * writeBytes and readBytes lock the instance, and get() hands out one instance per folder path, so
 * every caller using the same cache name shares that lock.
 */
package com.calsalio.basic.utils;

import android.content.Context;

import com.calsalio.log.Logc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>描述：轻量磁盘缓存</p>
 * Each cache is a folder under the app's cache directory (default "ACache"); each key is one file
 * in it, named by the MD5 of the key. Strings are stored as UTF-8 text and objects with Java
 * serialization. One instance is kept per folder, so every get() for the same name shares it.
 */
public class ACache {

    private static final String DEFAULT_NAME = "ACache";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Keyed by absolute folder path and guarded by its own lock in get(). Entries are only ever
     * added, so once created, an instance stays in this map.
     */
    private static final Map<String, ACache> INSTANCES = new HashMap<>();

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context ctx) {
        return get(ctx, DEFAULT_NAME);
    }

    public static ACache get(Context ctx, String cacheName) {
        // The folder is not created here. writeBytes creates it on the first write, so reads on a
        // fresh cache simply find no file.
        File dir = new File(ctx.getCacheDir(), cacheName);
        synchronized (INSTANCES) {
            // Keying by absolute path means any context whose cache directory resolves to the same
            // folder gets this same instance.
            String path = dir.getAbsolutePath();
            ACache cache = INSTANCES.get(path);
            if (cache == null) {
                cache = new ACache(dir);
                INSTANCES.put(path, cache);
            }
            return cache;
        }
    }

    /**
     * 保存字符串，value为null时删除该key
     */
    public void put(String key, String value) {
        // A null value deletes the key, so getAsString then returns null, just as for a key that
        // was never written.
        if (value == null) {
            remove(key);
            return;
        }
        writeBytes(key, value.getBytes(UTF_8));
    }

    /**
     * 保存序列化对象，value为null时删除该key；无法序列化时不写入
     */
    public void put(String key, Serializable value) {
        if (value == null) {
            remove(key);
            return;
        }
        // The object is serialized fully in memory before disk is touched, so a failing
        // writeObject leaves the previous file for this key unchanged.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            oos.close();
        } catch (Exception e) {
            Logc.e("ACache put " + key + " failed: " + e);
            return;
        }
        writeBytes(key, bos.toByteArray());
    }

    /**
     * 读取字符串，不存在时返回null
     */
    public String getAsString(String key) {
        byte[] data = readBytes(key);
        return data == null ? null : new String(data, UTF_8);
    }

    /**
     * 读取序列化对象，不存在或无法反序列化时返回null
     */
    public Object getAsObject(String key) {
        byte[] data = readBytes(key);
        if (data == null) {
            return null;
        }
        try {
            // Any failure, including a stored class that can no longer be loaded, is caught below,
            // logged, and gives null.
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return ois.readObject();
            } finally {
                ois.close();
            }
        } catch (Exception e) {
            Logc.e("ACache getAsObject " + key + " failed: " + e);
            return null;
        }
    }

    /**
     * 删除缓存，返回是否删除了文件
     */
    public synchronized boolean remove(String key) {
        File file = fileOf(key);
        // Returns false both when no file exists and when delete fails, so the caller cannot tell
        // the two apart.
        return file.exists() && file.delete();
    }

    private File fileOf(String key) {
        return new File(cacheDir, MD5.encode(key));
    }

    private synchronized void writeBytes(String key, byte[] data) {
        // The folder is created lazily. If mkdirs fails, the write is dropped with only a log
        // line, and put gives the caller no sign of it.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            Logc.e("ACache cannot create " + cacheDir);
            return;
        }
        File file = fileOf(key);
        // Data goes first to the name plus ".tmp", so a failed write never leaves a truncated file
        // under the key's own name.
        File tmp = new File(cacheDir, file.getName() + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(data);
            out.flush();
            out.close();
            // Clearing the reference marks the stream as closed, so the finally block does not
            // close it a second time.
            out = null;
            // The old file is deleted before the rename because File.renameTo may not replace an
            // existing target on every platform.
            if (file.exists()) {
                file.delete();
            }
            if (!tmp.renameTo(file)) {
                Logc.e("ACache cannot write " + file);
            }
        } catch (Exception e) {
            Logc.e("ACache write " + key + " failed: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            // Removes a temp file left by a failed write or rename. After a successful rename tmp
            // no longer exists, so this does nothing.
            if (tmp.exists()) {
                tmp.delete();
            }
        }
    }

    /**
     * Locked like writeBytes, so within one instance a read never falls in the gap between
     * deleting the old file and renaming the temp file.
     */
    private synchronized byte[] readBytes(String key) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The file length is only a starting capacity. The loop reads until end of stream and
            // bos grows if more bytes arrive.
            ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } catch (Exception e) {
            Logc.e("ACache read " + key + " failed: " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
