/*
 * Saves a bitmap to the album, then asks for a media scan, and reports the stored path or null.
 */
package com.calsalio.h5.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.calsalio.log.Logc;

/**
 * Helpers of the H5 pages.
 */
public class CommonUtil {

    /**
     * Saves the picture as a JPEG in the phone album (DCIM/Camera) and has the media scanner index
     * it, so it shows in the gallery at once.
     *
     * @return the saved file's path, or null when the bitmap is null or saving failed
     */
    public static String saveBitmap2file(Bitmap bitmap, Context context) {
        // A null context also yields null, before anything is written.
        if (bitmap == null || context == null) {
            return null;
        }
        String path = Base64Utils.savePictureToAlbum(context, bitmap);
        // Writing and scanning are left to Base64Utils and MediaUtils. When the save returns a
        // null path, the scan is skipped and the failure is only logged.
        if (path != null) {
            MediaUtils.scanFile(context, path);
        } else {
            Logc.e("CommonUtil", "save picture to album failed");
        }
        return path;
    }
}
