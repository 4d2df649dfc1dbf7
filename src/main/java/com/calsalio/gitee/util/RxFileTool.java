/*
 * Static pass-through to the H5 SDK's RxFileTool, so code in this package resolves a Uri the same
 * way.
 */
package com.calsalio.gitee.util;

import android.content.Context;
import android.net.Uri;

/**
 * 文件工具: hands on to {@link com.calsalio.h5.sdk.utils.RxFileTool}.
 */
public class RxFileTool {

    /**
     * Static helpers only; never instantiated.
     */
    private RxFileTool() {
    }

    /**
     * Uri 转文件路径, as {@link com.calsalio.h5.sdk.utils.RxFileTool#getPathFromUri} gives it.
     *
     * @return 文件路径，Uri 无法读取时为 null
     */
    public static String getPathFromUri(Context context, Uri uri) {
        return com.calsalio.h5.sdk.utils.RxFileTool.getPathFromUri(context, uri);
    }
}
