/*
 * Builds the Fresco pipeline config. One fixed MemoryCacheParams is sized from
 * getMaxMemoryCacheSize and handed out through a Supplier. Two DiskCacheConfigs put the main cache
 * and the small-image cache in separate folders of the application cache directory, each with
 * limits that shrink as free disk space runs low.
 */
package com.calsalio.basic.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * <p>描述：Fresco图片管道配置</p>
 * Memory cache of a quarter of the memory class the system grants the app, disk caches
 * in the app's cache directory, RGB_565 bitmaps and downsampling to keep memory low.
 */
public class ImagePipelineConfigUtils {

    /**
     * Bytes in one mebibyte; the disk limits below are multiples of it, for example 60 * 1048576 =
     * 62914560 bytes for the main cache.
     */
    private static final int MB = 1024 * 1024;
    private static final String IMAGE_CACHE_DIR = "fresco_image";
    private static final String SMALL_IMAGE_CACHE_DIR = "fresco_image_small";
    private static final long MAX_DISK_CACHE_SIZE = 60L * MB;
    private static final long MAX_DISK_CACHE_LOW_SIZE = 20L * MB;
    private static final long MAX_DISK_CACHE_VERY_LOW_SIZE = 8L * MB;
    private static final long MAX_SMALL_DISK_CACHE_SIZE = 20L * MB;

    public static ImagePipelineConfig getDefaultImagePipelineConfig(Context context) {
        // getMaxMemoryCacheSize is called twice, so the eviction queue may hold as many bytes as
        // the cache itself. The count and per-image limits are left at Integer.MAX_VALUE, so total
        // bytes are the only real cap.
        final MemoryCacheParams memoryCacheParams = new MemoryCacheParams(
                getMaxMemoryCacheSize(context),  // 内存缓存总大小
                Integer.MAX_VALUE,               // 缓存最大图片数
                getMaxMemoryCacheSize(context),  // 待回收队列总大小
                Integer.MAX_VALUE,               // 待回收队列最大图片数
                Integer.MAX_VALUE);              // 单张图片最大大小
        // Returns the same object on every call, so the limits never change after this method has
        // run.
        Supplier<MemoryCacheParams> memoryCacheParamsSupplier = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return memoryCacheParams;
            }
        };

        DiskCacheConfig mainDiskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(context.getApplicationContext().getCacheDir())
                .setBaseDirectoryName(IMAGE_CACHE_DIR)
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(MAX_DISK_CACHE_LOW_SIZE)
                .setMaxCacheSizeOnVeryLowDiskSpace(MAX_DISK_CACHE_VERY_LOW_SIZE)
                .build();

        // The small-image cache already drops to the 8 MB very-low size when space is merely low.
        // The main cache instead steps from 60 to 20 to 8 MB.
        DiskCacheConfig smallDiskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(context.getApplicationContext().getCacheDir())
                .setBaseDirectoryName(SMALL_IMAGE_CACHE_DIR)
                .setMaxCacheSize(MAX_SMALL_DISK_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(MAX_DISK_CACHE_VERY_LOW_SIZE)
                .setMaxCacheSizeOnVeryLowDiskSpace(MAX_DISK_CACHE_VERY_LOW_SIZE)
                .build();

        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel. Downsampling and
        // resizing or rotating network images decode them closer to their display size.
        return ImagePipelineConfig.newBuilder(context)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .setBitmapMemoryCacheParamsSupplier(memoryCacheParamsSupplier)
                .setMainDiskCacheConfig(mainDiskCacheConfig)
                .setSmallImageDiskCacheConfig(smallDiskCacheConfig)
                .setDownsampleEnabled(true)
                .setResizeAndRotateEnabledForNetwork(true)
                .build();
    }

    /**
     * A quarter of the memory class the system grants this app, in bytes.
     */
    private static int getMaxMemoryCacheSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // If the ActivityManager service is unavailable, the runtime's maximum heap in MB is used
        // in place of the memory class.
        int memoryClassMb = am != null ? am.getMemoryClass() : (int) (Runtime.getRuntime().maxMemory() / MB);
        // The result is also capped at a quarter of the maximum heap. For example, a memory class
        // of 256 MB and a 512 MB heap give min(64 MB, 128 MB), which is 67108864 bytes.
        return Math.min(memoryClassMb * MB / 4, (int) (Runtime.getRuntime().maxMemory() / 4));
    }
}
