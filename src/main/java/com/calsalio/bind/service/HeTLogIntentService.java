/*
 * Work runs on the IntentService worker thread in a fixed order: flush, wait, stage, zip, upload,
 * clean up. Staging copies each log into Upload and deletes the source only after the copy
 * succeeds, so no file is lost between folders. Upload keeps its files across runs until an upload
 * is accepted. The zip in UploadZip is deleted in every outcome, so staged files accumulate but
 * archives do not. upload can block because onHandleIntent already runs off the main thread.
 */
package com.calsalio.bind.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.api.utils.FileUploadApi;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.log.HetLogRecord;
import com.calsalio.log.Logc;
import com.calsalio.log.io.ReadWriteUtils;
import com.calsalio.log.save.LogConstant;
import com.calsalio.log.utils.CompressUtil;
import com.calsalio.log.utils.HetLogFileUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * <p>描述：绑定失败时上传HeT日志</p>
 * Started when a bind fails. It writes the bind log lines cached by Logc into the HeT log files,
 * moves those files (debug and crash logs) into a staging folder, zips the folder and uploads the
 * zip through the app's HTTP layer. The staged files are removed only when the cloud answers code
 * 0, so a failed upload is sent again with the next failure.
 */
public class HeTLogIntentService extends IntentService {

    /**
     * Upload path and file type of log archives, the same the HeT log SDK uses.
     */
    private static final String UPLOAD_PATH = "/v1/app/cms/app/upgrade/upload";
    private static final int LOG_TYPE = 7;

    /**
     * Time for Logc's writer threads to put the flushed lines on disk before the files are moved.
     */
    private static final long FLUSH_WAIT_MS = 300;

    /**
     * Used only from onHandleIntent, which IntentService runs on one worker thread, so the
     * non-thread-safe SimpleDateFormat is never shared across threads.
     */
    private final SimpleDateFormat nameFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

    public HeTLogIntentService() {
        super("HeTLogIntentService");
    }

    public static void startService(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, HeTLogIntentService.class);
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            // The app is in the background (Android O and later refuse background starts).
            Logc.e("HeTLogIntentService", "start failed: " + e.getMessage());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String root = HetLogRecord.getInstance().getLogROOTPath();
        if (root == null) {
            // The log SDK was not initialised, so there is nothing written to upload.
            return;
        }
        // Flushes first, so the staged files include the lines from the bind that just failed.
        Logc.saveException();
        try {
            Thread.sleep(FLUSH_WAIT_MS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the run continues with whatever has been written so
            // far.
            Thread.currentThread().interrupt();
        }

        String uploadFolderPath = root + "/HetLog/bind/Upload";
        String zipFolderPath = root + "/HetLog/bind/UploadZip";
        File uploadFolder = new File(uploadFolderPath);
        if (!uploadFolder.exists()) {
            // Created up front so the copies below have a target and listFiles works even when no
            // log file exists.
            HetLogFileUtil.createFolder(uploadFolderPath);
        }

        ArrayList<File> logFiles = new ArrayList<>();
        HetLogFileUtil.findFiles(root + "/HetLog/" + LogConstant.DEBUG_LOG, logFiles);
        HetLogFileUtil.findFiles(root + "/HetLog/" + LogConstant.CRASH_LOG, logFiles);
        for (File file : logFiles) {
            try {
                ReadWriteUtils.readFileByBybeBuffer(file.getAbsolutePath(), uploadFolderPath + "/" + file.getName());
                // Only a file copied in full leaves its folder; Logc then starts a new one.
                HetLogFileUtil.deleteFile(file);
            } catch (IOException e) {
                Logc.e("HeTLogIntentService", "stage " + file.getName() + " failed: " + e.getMessage());
            }
        }

        File[] staged = uploadFolder.listFiles();
        // An empty Upload folder, for example when nothing was logged since the last accepted
        // upload, ends the run without contacting the cloud.
        if (staged == null || staged.length == 0) {
            Logc.d("HeTLogIntentService", "no bind log to upload");
            return;
        }

        File zipFolder = new File(zipFolderPath);
        // The name joins the upload time and the model, with spaces turned into underscores; a
        // model "MI 9" ends the name in _MI_9.zip.
        File zipFile = new File(zipFolder, "bind_" + nameFormat.format(new Date()) + "_"
                + Build.MODEL.trim().replace(' ', '_') + ".zip");
        if (!CompressUtil.zipFileAtPath(uploadFolder.getAbsolutePath(), zipFile.getAbsolutePath())) {
            // A failed zip leaves the staged files in Upload for the next run; only the archive
            // folder is removed.
            HetLogFileUtil.deleteDir(zipFolder);
            return;
        }
        try {
            ApiResult<String> result = upload(zipFile);
            // A null result or a non-zero code is logged with its code and message, and Upload is
            // left untouched.
            if (result != null && result.getCode() == 0) {
                Logc.i("HeTLogIntentService", "bind log uploaded: " + zipFile.getName());
                HetLogFileUtil.deleteDir(uploadFolder);
            } else {
                Logc.e("HeTLogIntentService", "bind log upload refused: "
                        + (result == null ? "null" : result.getCode() + " " + result.getMsg()));
            }
        } catch (RuntimeException e) {
            Logc.e("HeTLogIntentService", "bind log upload failed: " + e.getMessage());
        } finally {
            // Runs for accepted, refused and failed uploads alike, so each run rebuilds the zip
            // from Upload.
            HetLogFileUtil.deleteDir(zipFolder);
        }
    }

    /**
     * Sends the zip as the "log" part with its file type, blocking this worker thread until the
     * cloud answers.
     */
    private ApiResult<String> upload(File zipFile) {
        // sign(false), timeStamp(true) and isHttps(false) set how HetParamsMerge builds the
        // request. fileType and the zip become two parts of one multipart body.
        FileUploadApi server = RetrofitManager.getRetrofit(new OkHttpTag(false, null)).create(FileUploadApi.class);
        HetParamsMerge parts = new HetParamsMerge()
                .setPath(UPLOAD_PATH)
                .sign(false)
                .timeStamp(true)
                .isHttps(false);
        parts.addPart("fileType", String.valueOf(LOG_TYPE));
        parts.addFiles("log", zipFile, null);
        // toBlocking().single() waits for exactly one reply. An error from the call surfaces here
        // as a RuntimeException, which onHandleIntent catches.
        return server.uploadFilesWithParts(UPLOAD_PATH, parts.buildParts()).toBlocking().single();
    }
}
