/*
 * Reads a whole asset file into one string, for text assets such as the bind-type JSON.
 */
package com.meltezo.common.base.util;

import android.content.Context;

import com.calsalio.log.Logc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 字符串相关工具
 */
public class StringUtils {

    /**
     * 读取 assets 下的文本文件（UTF-8）。文件不存在、读取失败或 context 为空时返回 null。
     *
     * @param fileName assets 下的文件名，例如 "ClinkBindType.json"
     */
    public static String getAssetString(String fileName, Context context) {
        if (context == null || fileName == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the stream in 4096-byte chunks until read returns -1, so a file of any length
            // is read completely.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decodes only after every byte has been collected, so a multi-byte UTF-8 character
            // that is split across two reads is still decoded correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing or unreadable file is logged with its name and reported as null, so
            // callers must be ready for a null result.
            Logc.e("StringUtils", "getAssetString: " + fileName + " " + e.getMessage());
            return null;
        } finally {
            // The stream is closed on both success and failure. An error while closing is dropped,
            // so it cannot replace a string that was already returned.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
