/*
 * Writes a zip archive of a single file or a whole directory tree. zipFileAtPath checks the
 * source, creates the target's parent folder, and then either walks the tree with zipSubFolder or
 * adds the single file. addEntry streams each file's bytes into its own entry. Any IOException is
 * printed and reported as false.
 */
package com.calsalio.log.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 类说明：zip 压缩
 */
public class CompressUtil {

    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * 把 sourcePath（目录或文件）压缩到 toLocation。
     * 目录压缩时条目名相对该目录，不含目录本身。
     *
     * @return 压缩成功返回 true
     */
    public static boolean zipFileAtPath(String sourcePath, String toLocation) {
        File source = new File(sourcePath);
        // A missing source returns false before any zip file is created.
        if (!source.exists()) {
            return false;
        }
        File zipFile = new File(toLocation);
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zipFile));
            if (source.isDirectory()) {
                // The +1 also strips the separator. For source /data/logs, the file
                // /data/logs/crash/a.txt becomes the entry crash/a.txt.
                zipSubFolder(out, source, source.getAbsolutePath().length() + 1);
            } else {
                addEntry(out, source, source.getName());
            }
            // finish writes the archive's central directory. A failure before this point returns
            // false but leaves the partial file on disk.
            out.finish();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void zipSubFolder(ZipOutputStream out, File folder, int basePathLength) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) {
            // An unreadable folder lists as null and is skipped. Empty folders add no entries.
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                zipSubFolder(out, file, basePathLength);
            } else {
                addEntry(out, file, file.getAbsolutePath().substring(basePathLength));
            }
        }
    }

    private static void addEntry(ZipOutputStream out, File file, String entryName) throws IOException {
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
        try {
            ZipEntry entry = new ZipEntry(entryName);
            // Keeps each file's modification time in its entry.
            entry.setTime(file.lastModified());
            out.putNextEntry(entry);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.closeEntry();
        } finally {
            in.close();
        }
    }
}
