/*
 * Provides small blocking file helpers for log files: read a whole file, overwrite a file, extract
 * the block of lines between two markers, and copy a file byte for byte. Text is always decoded
 * and encoded as UTF-8. A missing source file yields an empty result or does nothing, and every
 * stream is closed in a finally block even when reading or writing fails.
 */
package com.calsalio.log.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * 类说明：日志文件读写
 */
public class ReadWriteUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * 读取整个文件的内容，文件不存在时返回空内容
     */
    public static StringBuilder readFile(String path) throws IOException {
        StringBuilder builder = new StringBuilder();
        File file = new File(path);
        // A missing path or a directory gives an empty builder.
        if (!file.isFile()) {
            return builder;
        }
        InputStreamReader reader = new InputStreamReader(new FileInputStream(file), UTF_8);
        try {
            char[] buffer = new char[BUFFER_SIZE];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, len);
            }
        } finally {
            reader.close();
        }
        return builder;
    }

    /**
     * 用 message 覆盖文件内容，目录不存在时先创建
     */
    public static void writeToFile(String path, String message) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked. If the folder still cannot be created, opening the
            // stream below throws an IOException.
            parent.mkdirs();
        }
        // Passing false truncates the file, so earlier content is replaced. A null message leaves
        // an empty file.
        Writer writer = new OutputStreamWriter(new FileOutputStream(file, false), UTF_8);
        try {
            writer.write(message == null ? "" : message);
            writer.flush();
        } finally {
            writer.close();
        }
    }

    /**
     * 读取文件中从包含 start 的行到包含 end 的行（含这两行）之间的内容，每行以换行结尾。
     * 找不到 end 时读到文件末尾。
     */
    public static StringBuilder readFileAndAppend(String start, String end, String path) throws IOException {
        StringBuilder builder = new StringBuilder();
        File file = new File(path);
        if (!file.isFile()) {
            return builder;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF_8));
        try {
            boolean started = false;
            String line;
            while ((line = reader.readLine()) != null) {
                // Only the first line containing start begins capture, and a null start never
                // does, which gives an empty result. Example: for lines x, begin 1, y, end 1, z
                // with start "begin" and end "end", the result is "begin 1\ny\nend 1\n". When
                // start and end are on the same line, only that line is returned.
                if (!started && start != null && line.contains(start)) {
                    started = true;
                }
                if (started) {
                    // readLine drops the original line terminators, so CRLF files come back with
                    // plain newlines.
                    builder.append(line).append("\n");
                    if (end != null && line.contains(end)) {
                        break;
                    }
                }
            }
        } finally {
            reader.close();
        }
        return builder;
    }

    /**
     * 按字节复制文件，目标目录不存在时先创建
     */
    public static void readFileByBybeBuffer(String srcPath, String destPath) throws IOException {
        File src = new File(srcPath);
        if (!src.isFile()) {
            // A missing source is a silent no-op and leaves the destination untouched.
            return;
        }
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(src);
        try {
            // Existing destination content is overwritten. The outer finally still closes the
            // input if opening the output fails.
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
