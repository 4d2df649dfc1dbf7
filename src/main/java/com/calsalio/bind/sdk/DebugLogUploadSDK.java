/*
 * Implements LogUploader by starting LogcIntentService with the given context, which then handles
 * the upload.
 */
package com.calsalio.bind.sdk;

import android.content.Context;

import com.calsalio.bind.util.LogcIntentService;
import com.calsalio.library.log.inter.LogUploader;

public class DebugLogUploadSDK implements LogUploader {
    @Override
    public void startUpload(Context context) {
        LogcIntentService.startService(context);
    }
}
