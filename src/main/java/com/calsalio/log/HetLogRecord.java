/*
 * Singleton that configures the logging SDK. init stores the context, marks initialization, uses
 * HetLogFileUtil.checkUploadBehindDoorTag to decide whether uploads are allowed, and installs the
 * crash handler. The static flags switch individual log kinds on and off, setLogDir and
 * getLogROOTPath choose the log root, and startUploadService launches the upload service only
 * after init and when uploads are enabled.
 */
package com.calsalio.log;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.calsalio.log.crash.CrashHandler;
import com.calsalio.log.utils.HetLogFileUtil;
import com.calsalio.log.utils.HetLogSDCardUtil;

/**
 * 日志模块配置
 */
public class HetLogRecord {

    public static final String TAG = "HetLogSdk";

    private static HetLogRecord mLogRecord;

    public Context mContext;

    private Intent intent;

    public static boolean isInitSuccess;

    public static boolean isDebugLogAvailable = true;

    public static boolean isInfoLogAvailable = true;

    public static boolean isLogcExceptionAvailable = true;

    public static boolean isErrorLogAvailable = true;

    public static boolean isPageLogAvailable = true;

    public static boolean isEventLogAvailable = true;

    private static boolean isUploadNow = true;

    private static String mLogROOTPath;

    private HetLogRecord() {

    }

    /**
     * Creates the single instance lazily; the second null check inside the lock keeps two threads
     * from both constructing it.
     */
    public static HetLogRecord getInstance() {
        if (mLogRecord == null) {
            synchronized (HetLogRecord.class) {
                if (mLogRecord == null) {
                    mLogRecord = new HetLogRecord();
                }
            }
        }
        return mLogRecord;
    }

    public Context getApplicationContext() {
        if (mContext == null) {
            Logc.e(TAG, "context can not be null!");
            return null;
        }
        // An Activity context is replaced by its application context and stored, so later callers
        // get the application context.
        if (mContext instanceof Activity) {
            mContext = mContext.getApplicationContext();
        }
        return mContext;
    }

    /**
     * A null or empty path falls back to the default root for the given context; the path is
     * static and shared by all callers.
     */
    public HetLogRecord setLogDir(Context mContext, String mpath) {
        if (TextUtils.isEmpty(mpath)) {
            mLogROOTPath = HetLogSDCardUtil.getDefaultRootPath(mContext);
        } else {
            mLogROOTPath = mpath;
        }
        return this;
    }

    public String getLogROOTPath() {
        if (mContext == null) {
            Logc.e(TAG, "context can not be null!");
            return null;
        }
        // Computed only when setLogDir has not set a path, and only after init, since mContext is
        // checked above.
        if (TextUtils.isEmpty(mLogROOTPath)) {
            mLogROOTPath = HetLogSDCardUtil.getDefaultRootPath(mContext);
        }
        return mLogROOTPath;
    }

    public void init(Context applicationContext) {
        if (applicationContext == null) {
            Logc.e(TAG, "context can not be null!");
            return;
        }
        mContext = applicationContext;
        isInitSuccess = true;

        Logc.e(TAG, "HetLogSdk initSuccess");

        // When the check returns true, uploads are turned off and Logc debug output is turned on;
        // otherwise uploads stay enabled.
        if (HetLogFileUtil.checkUploadBehindDoorTag()) {
            isUploadNow = false;
            Logc.DEBUG = true;
        } else {
            isUploadNow = true;
        }

        CrashHandler mCrashHandler = CrashHandler.getInstance();
        mCrashHandler.init();

    }

    public void startUploadService() {
        if (mContext == null) {
            Logc.e(TAG, "context can not be null!");
            return;
        }

        if (!isUploadNow) {
            Logc.e(TAG, "because of testing, need not upload ");
            return;
        }
        intent = new Intent("com.calsalio.log.action.startLogUploadService");
        intent.setPackage(mContext.getPackageName());
        // From Android O, background starts need startForegroundService, which expects the service
        // to call startForeground soon after starting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.startForegroundService(intent);
        } else {
            mContext.startService(intent);
        }
    }

    public void stopUploadService() {
        // Stops only a service this instance started; intent stays null if startUploadService
        // returned early.
        if (mContext != null && intent != null) {
            mContext.stopService(intent);
        }
    }

}
