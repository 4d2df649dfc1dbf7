/*
 * Helpers for images on disk: reading the EXIF orientation as an angle in degrees, rotating a
 * bitmap by that angle, finding a JPEG quality that brings an image under a size limit, and asking
 * the media scanner to index a file. getBitmapDegree and rotateBitmapByDegree work as a pair, so a
 * decoded picture is turned upright before it is saved again.
 */
package com.calsalio.h5.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;

import com.calsalio.log.Logc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MediaUtils {

	/**
	 * 读取图片的旋转的角度
	 *
	 * @param path
	 *              图片绝对路径
	 * @return 图片的旋转角度
	 */
	public static int getBitmapDegree(String path) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations map to an angle. Any other orientation value,
			// including the mirrored ones, leaves 0, and so does a failure to read the file.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 将图片按照某个角度进行旋转
	 *
	 * @param bm
	 *            需要旋转的图片
	 * @param degree
	 *            旋转角度
	 * @return 旋转后的图片
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;
		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		// If createBitmap ran out of memory, the original comes back unrotated. The original is
		// recycled only when a new bitmap replaced it, so a caller must stop using bm unless it
		// was the one returned.
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	public static int getFinalQuality(Bitmap image, int maxSize) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		Logc.e("--image size before-- "+baos.toByteArray().length / 1024);
		// Quality steps down by 10 from 100 until the encoded size in KB is at or below maxSize.
		// The size is integer-divided, so 1023 bytes counts as 0. For example, maxSize 200 with
		// sizes 350, 260 and 190 at 100, 90 and 80 returns 80. If no level fits, the loop stops at
		// 0.
		while (quality > 0 && baos.toByteArray().length / 1024 > maxSize) {
			baos.reset();
			quality = quality - 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		Logc.e("--image size after-- "+baos.toByteArray().length / 1024+"    --quality-- "+quality);
		return quality;

	}

	/**
	 * The scan runs asynchronously, and its callback only logs the scanned path.
	 */
	public static void scanFile(Context context, String fileNamePath) {
		MediaScannerConnection.scanFile(context, new String[]{fileNamePath}, null,
				(path, uri) -> Logc.e("资源刷新成功路径为", path));
	}
}
