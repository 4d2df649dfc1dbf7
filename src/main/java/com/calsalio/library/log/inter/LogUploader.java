package com.calsalio.library.log.inter;

import android.content.Context;

/**
 * 日志上传器，由 SDK 通过 HService.setInterface 提供，需要上传日志时按接口取出后调用
 */
public interface LogUploader {

    /**
     * 开始上传日志
     */
    void startUpload(Context context);
}
