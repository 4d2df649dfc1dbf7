/*
 * Moves finished statistic and log files into staging folders, zips each folder and uploads the
 * zip, only when the device is on Wi-Fi. Each start runs copyFileToUpload on the IntentService
 * worker thread. Statistic files go first, then log files, and each group gets its own Upload and
 * UploadZip folders. A staging folder is deleted only after the server answers with code 0. On any
 * other result the staged files remain and are zipped again on the next run. The zip folder is
 * always removed after a response or an error.
 */
package com.calsalio.hetlogmanagersdk.upload;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.calsalio.basic.data.http.okhttp.listener.UploadProgressListener;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.hetlogmanagersdk.R;
import com.calsalio.hetlogmanagersdk.logConfig.Api;
import com.calsalio.log.HetLogRecord;
import com.calsalio.log.Logc;
import com.calsalio.log.io.ReadWriteUtils;
import com.calsalio.log.save.LogConstant;
import com.calsalio.log.utils.CompressUtil;
import com.calsalio.log.utils.HetLogFileUtil;

import java.io.File;
import java.util.ArrayList;

import rx.functions.Action1;

public class LogUploadService extends IntentService {
    public static final String TAG = "HetUploadService";

    /**
     * Passed as the fileType argument of the statistic uploads.
     */
    private static final int STATISTIC_TYPE = 4;
    /**
     * Passed as the fileType argument of the log upload.
     */
    private static final int LOG_TYPE = 7;

    /**
     * These static paths read the log root path once, when the class is initialised, so a later
     * change to that root does not move the staging folders.
     */
    private static final String UPLOAD_STATISTIC_FOLDER = HetLogRecord.getInstance().getLogROOTPath() + "/HetLog/statistic/Upload";
    private static final String UPLOAD_STATISTIC_ZIP_FOLDER = HetLogRecord.getInstance().getLogROOTPath() + "/HetLog/statistic/UploadZip";
    private static final String UPLOAD_LOG_FOLDER = HetLogRecord.getInstance().getLogROOTPath() + "/HetLog/log/Upload";
    private static final String UPLOAD_LOG_ZIP_FOLDER = HetLogRecord.getInstance().getLogROOTPath() + "/HetLog/log/UploadZip";


    public LogUploadService() {
        super("HetLogSdk");
    }


    /**
     * On API 26 and later, the service creates a high-importance channel and calls startForeground
     * with an empty notification before the IntentService queues the intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("HetUploadService", "HetUploadService", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "HetUploadService");
            Notification notification = builder.build();
            startForeground(1, notification);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its worker thread, one intent at a time, so runs of
        // copyFileToUpload do not overlap within this service.
        copyFileToUpload();
    }

    /**
     * 调用copy的方法
     */
    private void copyFileToUpload() {

        // Any exception from here on is caught and only its message is logged, so a failure while
        // copying statistics also skips the log-file part.
        try {
            //只有wifi才会上传
            if (!NetworkUtil.isWifi(this)) {
                return;
            }

            Logc.d("LogUploadService start success!");

            //拷贝统计数据
            File uploadStatisticFolder = new File(UPLOAD_STATISTIC_FOLDER);
            if (!uploadStatisticFolder.exists()) {
                HetLogFileUtil.createFolder(UPLOAD_STATISTIC_FOLDER);
            }

            ArrayList<File> uploadStatisticFileList = new ArrayList<>();
            String pcompletePath = HetLogRecord.getInstance().getLogROOTPath() + "/HetLog/" + LogConstant.PAGE_INFO_COMPLETE;
            HetLogFileUtil.findFiles(pcompletePath, uploadStatisticFileList);
            String ecompletePath = HetLogRecord.getInstance().getLogROOTPath() + "/HetLog/" + LogConstant.EVENT_INFO_COMPLETE;
            HetLogFileUtil.findFiles(ecompletePath, uploadStatisticFileList);
            // Each file is copied into the staging folder under its own name and then deleted from
            // its source, which moves it. If two sources hold the same name, the later copy goes
            // to the same target path.
            for (File file : uploadStatisticFileList) {
                ReadWriteUtils.readFileByBybeBuffer(file.getAbsolutePath(), UPLOAD_STATISTIC_FOLDER + "/" + file.getName());
                HetLogFileUtil.deleteFile(file);
            }

            // Staging may still hold files from an earlier run whose upload failed. Those are
            // zipped again together with the new ones.
            if (uploadStatisticFolder.exists()) {
                if (uploadStatisticFolder.listFiles().length != 0) {
                    zipUploadStatisticFileForDataPlatform();
                }
            }

            //拷贝日志文件
            File uploadLogFolder = new File(UPLOAD_LOG_FOLDER);
            if (!uploadLogFolder.exists()) {
                HetLogFileUtil.createFolder(UPLOAD_LOG_FOLDER);
            }

            // Crash, block, ANR, frame and debug logs are gathered into one list and staged
            // together.
            ArrayList<File> uploadLogFileList = new ArrayList<>();
            String cPath = HetLogRecord.getInstance().getLogROOTPath() + "/HetLog/" + LogConstant.CRASH_LOG;
            HetLogFileUtil.findFiles(cPath, uploadLogFileList);
            String bPath = HetLogRecord.getInstance().getLogROOTPath() + "/HetLog/" + LogConstant.BLOCK_LOG;
            HetLogFileUtil.findFiles(bPath, uploadLogFileList);
            String aPath = HetLogRecord.getInstance().getLogROOTPath() + "/HetLog/" + LogConstant.ANR_LOG;
            HetLogFileUtil.findFiles(aPath, uploadLogFileList);
            String frmPath = HetLogRecord.getInstance().getLogROOTPath() + "/HetLog/" + LogConstant.FRAME_LOG;
            HetLogFileUtil.findFiles(frmPath, uploadLogFileList);
            String iPath = HetLogRecord.getInstance().getLogROOTPath() + "/HetLog/" + LogConstant.DEBUG_LOG;
            HetLogFileUtil.findFiles(iPath, uploadLogFileList);
            for (File file : uploadLogFileList) {
                ReadWriteUtils.readFileByBybeBuffer(file.getAbsolutePath(), UPLOAD_LOG_FOLDER + "/" + file.getName());
                HetLogFileUtil.deleteFile(file);
            }

            if (uploadLogFolder.exists()) {
                if (uploadLogFolder.listFiles().length != 0) {
                    zipUploadLogFile();
                }
            }
        } catch (Exception e) {
            Logc.e("HetLogSdk", e.getMessage());
        }

    }

    /**
     * 打包成zip并上传，为数据平台专属
     */
    private void zipUploadStatisticFileForDataPlatform() {
        File uploadFolder = new File(UPLOAD_STATISTIC_FOLDER);
        File uploadZipFolder = new File(UPLOAD_STATISTIC_ZIP_FOLDER);
        File zipFile = new File(UPLOAD_STATISTIC_ZIP_FOLDER + "/Upload.zip");
        if (!zipFile.exists()) {
            HetLogFileUtil.createDipPath(zipFile.getPath());
        }
        // The whole staging folder is zipped into Upload.zip, and nothing is uploaded when zipping
        // fails. In that case both folders stay as they are.
        boolean isAZip = CompressUtil.zipFileAtPath(uploadFolder.getAbsolutePath(), zipFile.getAbsolutePath());
        if (isAZip) {

            String path = "/v1/app/collection/event_file/upload";

            //调用接口上传
            Api.getInstance().uploadTextFilesForDataPlatform(STATISTIC_TYPE, path, "dataFile", new UploadProgressListener() {
                @Override
                public void onRequestProgress(long bytesWritten, long contentLength) {
                }
            }, zipFile).subscribe(new Action1<ApiResult<String>>() {
                @Override
                public void call(ApiResult<String> response) {
                    int code = response.getCode();
                    // Only code 0 clears the staged files. The zip folder is removed in every
                    // case, so the next run builds a fresh archive.
                    if (code == 0) {
                        Logc.e("HetLogSdk", "upload success , " + response.toString());
                        HetLogFileUtil.deleteDir(uploadFolder);
                    }
                    HetLogFileUtil.deleteDir(uploadZipFolder);

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                    // On a network or parse error, only the zip is removed and the staged files
                    // are kept for a retry. The error is logged and Logc.saveException is called.
                    HetLogFileUtil.deleteDir(uploadZipFolder);
                    Logc.hetMobLogError(getString(R.string.upload_error) + e.getMessage());
                    Logc.saveException();
                }
            });
        }


    }

    /**
     * 打包成zip并上传
     */
    private void zipUploadStatisticFile() {
        // Same staging and zip steps as the data-platform variant, but the upload goes through the
        // unsigned uploadTextFiles to the cms path with form key "log". Errors are only logged.
        File uploadFolder = new File(UPLOAD_STATISTIC_FOLDER);
        File uploadZipFolder = new File(UPLOAD_STATISTIC_ZIP_FOLDER);
        File zipFile = new File(UPLOAD_STATISTIC_ZIP_FOLDER + "/Upload.zip");
        if (!zipFile.exists()) {
            HetLogFileUtil.createDipPath(zipFile.getPath());
        }
        boolean isAZip = CompressUtil.zipFileAtPath(uploadFolder.getAbsolutePath(), zipFile.getAbsolutePath());
        if (isAZip) {

            String path = "/v1/app/cms/app/upgrade/upload";

            //调用接口上传
            Api.getInstance().uploadTextFiles(STATISTIC_TYPE, path, "log", new UploadProgressListener() {
                @Override
                public void onRequestProgress(long bytesWritten, long contentLength) {
                }
            }, zipFile).subscribe(new Action1<ApiResult<String>>() {
                @Override
                public void call(ApiResult<String> response) {
                    int code = response.getCode();
                    if (code == 0) {
                        Logc.e("HetLogSdk", "upload success , " + response.toString());
                        HetLogFileUtil.deleteDir(uploadFolder);
                    }
                    HetLogFileUtil.deleteDir(uploadZipFolder);

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    HetLogFileUtil.deleteDir(uploadZipFolder);
                    Logc.e("HetLogSdk", "upload fail ," + "exception : " + throwable.getMessage());
                }
            });
        }


    }

    /**
     * 打包成zip并上传
     */
    private void zipUploadLogFile() {
        // Uploads the log staging folder as a zip with LOG_TYPE. The staging folder is cleared
        // only on code 0, and the zip folder on every response or error.
        File uploadFolder = new File(UPLOAD_LOG_FOLDER);
        File uploadZipFolder = new File(UPLOAD_LOG_ZIP_FOLDER);
        File zipFile = new File(UPLOAD_LOG_ZIP_FOLDER + "/Upload.zip");
        if (!zipFile.exists()) {
            HetLogFileUtil.createDipPath(zipFile.getPath());
        }
        boolean isAZip = CompressUtil.zipFileAtPath(uploadFolder.getAbsolutePath(), zipFile.getAbsolutePath());
        if (isAZip) {
            String path = "/v1/app/cms/app/upgrade/upload";
            //调用接口上传
            Api.getInstance().uploadTextFiles(LOG_TYPE, path, "log", new UploadProgressListener() {
                @Override
                public void onRequestProgress(long bytesWritten, long contentLength) {

                }
            }, zipFile).subscribe(new Action1<ApiResult<String>>() {
                @Override
                public void call(ApiResult<String> response) {
                    int code = response.getCode();
                    if (code == 0) {
                        Logc.e("HetLogSdk", "upload success , " + response.toString());
                        HetLogFileUtil.deleteDir(uploadFolder);
                    }
                    HetLogFileUtil.deleteDir(uploadZipFolder);

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    HetLogFileUtil.deleteDir(uploadZipFolder);
                    Logc.e("HetLogSdk", "upload fail ," + "exception : " + throwable.getMessage());
                }
            });
        }


    }


}
