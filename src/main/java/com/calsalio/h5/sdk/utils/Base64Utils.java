/*
 * Decodes Base64 image text, optionally with a data-URI style prefix, into a Bitmap, and saves a
 * Bitmap as a JPEG in the DCIM/Camera album. On Android Q and later, saving goes through
 * MediaStore and the path is resolved from the new content URI. On older versions, the file is
 * written directly. savePictureToAlbum returns the saved path, or null when there is no bitmap or
 * the write cannot be set up.
 */
package com.calsalio.h5.sdk.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <pre>
 *         desc   : 对图片Base64编码的解码和保存解析的Bitmap
 * </pre>
 */
public class Base64Utils {

    /**
     * imgBase64 must not be null. The result is null when the decoded bytes are not an image
     * BitmapFactory can read.
     */
    public static Bitmap base64ToPicture(String imgBase64) {
        int splitPosition = imgBase64.indexOf(",");
        if (splitPosition != -1) {//存在
            // Keeps the text after the first comma, so "data:image/png;base64,AAAA" becomes
            // "AAAA". Anything after a second comma is dropped.
            imgBase64 = imgBase64.split(",")[1];
        }
        // Base64.decode throws IllegalArgumentException on text that is not valid Base64.
        byte[] decode = Base64.decode(imgBase64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }

    public static String savePictureToAlbum(Context context, Bitmap bitmap) {
        if (bitmap == null) return null;
        // The name has one-second resolution, so two saves in the same second get the same display
        // name.
        String picName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, picName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // RELATIVE_PATH puts the image under DCIM/Camera in shared storage without a storage
            // permission.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
            // The entry is not marked pending, so it is visible while the JPEG is still being
            // written.
            values.put(MediaStore.Images.Media.IS_PENDING, false);
            //-------创建图片内容Uri----------
            ContentResolver contentResolver = context.getContentResolver();
            // insert returns null when the provider cannot create the row, and the method then
            // returns null without writing.
            Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (uri == null) return null;
            OutputStream outputStream = null;
            try {
                outputStream = context.getContentResolver().openOutputStream(uri);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The bitmap is recycled on this branch whatever the outcome, so the caller must
                // not use it afterwards. The pre-Q branch leaves it usable.
                bitmap.recycle();
            }
            // Turns the content URI back into a file path for the caller.
            return RxFileTool.getPathFromUri(context, uri);
        } else {//系统 < Q
            try {
                // Writing to the public DCIM folder directly on these versions needs the external
                // storage write permission.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/" + picName);
                if (!file.exists()) {//如果文件不存在，就创建文件，一般不存在
                    file.getParentFile().mkdirs();
                    // The folders and the file are created before opening, so the parent directory
                    // of the FileOutputStream exists.
                    file.createNewFile();
                }
                FileOutputStream outStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
                outStream.close();
                // Reached only when compress, flush and close all succeed. Any IOException falls
                // through to the final return null.
                return file.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
