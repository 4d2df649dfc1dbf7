/*
 * Downloads an app update package described by an AppVersionBean passed in the start intent, then
 * either installs it at once or asks the user first. onHandleIntent reads the intent extras and
 * calls startDownload, whose DownApi listener turns progress, success and failure into
 * HetApkUpdateEvent posts on the "het_event_update_download" channel of RxManage. An "updating"
 * shared-preferences flag is raised before the download and lowered on every finishing path, and
 * the static isDownloading flag tracks an active transfer. On success the file path and main
 * version are stored in preferences, so the install dialog's listener can find the file later.
 */
package com.calsalio.version.lib.ui.service;

import android.app.IntentService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.api.down.DownApi;
import com.calsalio.basic.model.HetPromptDialogEvent;
import com.calsalio.basic.utils.ActivityManager;
import com.calsalio.basic.utils.MD5;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.log.Logc;
import com.calsalio.version.lib.R;
import com.calsalio.version.lib.bean.AppVersionBean;
import com.calsalio.version.lib.event.HetApkUpdateEvent;
import com.calsalio.version.lib.utils.CommonApkUpdateUtil;

import java.io.File;

/**
 * <p>在这里进行智能升级</p>
 */
public class HetUpdateService extends IntentService {


    /**
     * Update description from the latest start intent; it supplies the URL, status, versions and
     * package used below.
     */
    private AppVersionBean mAppVersionBean;

    private String downUrl;

    private RxManage mRxManage;
    /**
     * 日志 tag
     */
    public static final String TAG = "HetUpdateService";


    private Context mContext;

    /**
     * Highest whole percent seen in the current download; progress callbacks only act when the new
     * percent exceeds it.
     */
    private int currentProgress = 0;

    /**
     * Value of the "_applicationId" extra, passed through to CommonApkUpdateUtil.startInstall.
     */
    private String mApplicationId;

    /**
     * Static, so other classes can check it without a service instance: set true by each progress
     * callback and false on success, failure or destroy.
     */
    public static boolean isDownloading=false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public HetUpdateService() {

        super("HetUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread; all work goes through initDownloadParams.
        initDownloadParams(intent);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        mContext = getApplicationContext();
        mRxManage = RxManage.getInstance();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        mRxManage.clear();
        // Cleared here too so the static flag does not stay true after the service is gone.
        isDownloading=false;
        super.onDestroy();
    }


    /**
     * Builds "<package>-<version>.apk", falling back to this app's package when the bean has none
     * and to the current time in milliseconds when the version is empty; for example package
     * com.example.app and version 1.2.0 give com.example.app-1.2.0.apk.
     */
    private String getFileName() {
        String applicationId = mAppVersionBean.getAppPackage();
        String packageName = TextUtils.isEmpty(applicationId) ? getPackageName() : applicationId;

        String version = mAppVersionBean.getExternalVersion();
        String finaVersionName = TextUtils.isEmpty(version) ? String.valueOf(System.currentTimeMillis()) : version;

        return packageName + "-" + finaVersionName + ".apk";
    }

    /**
     * 初始化下载参数
     *
     * @param intent
     */
    private void initDownloadParams(Intent intent) {
        // A null intent returns without touching any state, so nothing is downloaded.
        if (intent == null) return;
        mAppVersionBean = (AppVersionBean) intent.getSerializableExtra("appVersion");
        mApplicationId = intent.getStringExtra("_applicationId");
        // The "appVersion" extra must be present, because a missing bean makes this call throw.
        downUrl = mAppVersionBean.getUrl();

        startDownload();
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        //每次启动重置进度通知
        currentProgress = 0;

        // Set before the request starts; every finishing branch in the listener writes it back to
        // false.
        SharePreferencesUtil.putBoolean(mContext, "updating", true);

        DownApi.down(mContext, downUrl, new DownApi.OnDownListener() {
            @Override
            public void onDownSucess(String path) {
                isDownloading=false;
                Logc.e("##############onDownSucess: " + path);
                // An empty path is reported as DOWNLOAD_FAIL without any file check.
                if (TextUtils.isEmpty(path)) {
                    mRxManage.post("het_event_update_download",new HetApkUpdateEvent("Apk file is null", HetApkUpdateEvent.ApkUpdateEventType.DOWNLOAD_FAIL));
                    SharePreferencesUtil.putBoolean(mContext, "updating", false);
                } else {
                    File apkFile = new File(path);
                    // The digest only serves as a check that the file can be read: an empty result
                    // is treated as a failed download and nothing is stored.
                    String md5Str = MD5.fileMD5(apkFile);
                    if (TextUtils.isEmpty(md5Str)) {
                        mRxManage.post("het_event_update_download",new HetApkUpdateEvent("Apk md5 is null", HetApkUpdateEvent.ApkUpdateEventType.DOWNLOAD_FAIL));
                        SharePreferencesUtil.putBoolean(mContext, "updating", false);
                        return;
                    }
                    //正常逻辑
                    SharePreferencesUtil.putInt(mContext, "appVersion", Integer.valueOf(mAppVersionBean.getMainVersion()));
                    // The path is saved so onPositiveListener can read it later; the main version
                    // stored just above must parse as an int, so "12" is saved as 12 and a
                    // non-numeric value throws before these writes.
                    SharePreferencesUtil.putString(mContext, "apkUri", path);
                    SharePreferencesUtil.putBoolean(mContext, "updating", false);
                    // Success is posted as 100 of 100 so listeners see a full bar, since progress
                    // callbacks never post the final step.
                    mRxManage.post("het_event_update_download",new HetApkUpdateEvent(100L, 100L, HetApkUpdateEvent.ApkUpdateEventType.DOWNLOAD_SUCCESS));

                    //强制更新 状态码`2`：直接安装；否则弹窗提示安装
                    if (mAppVersionBean != null&& !TextUtils.isEmpty(mAppVersionBean.getStatus())) {
                        // Status "2" installs at once; any other non-empty status posts a
                        // non-cancelable prompt on "version_dialog"; an empty status posts
                        // neither.
                        if ("2".equals(mAppVersionBean.getStatus())) {
                            CommonApkUpdateUtil.startInstall(mContext,path,mApplicationId);
                        } else {
                            HetPromptDialogEvent promptDialogEvent = new HetPromptDialogEvent();
                            promptDialogEvent.setTitle(getResources().getString(R.string.app_name));
                            promptDialogEvent.setMsg(getResources().getString(R.string.common_version_prompt_install_now));
                            promptDialogEvent.setPositiveInfo(getResources().getString(R.string.common_version_dialog_install));
                            promptDialogEvent.setCancelable(false);
                            // The positive button installs from the stored "apkUri" preference
                            // rather than from this local path.
                            promptDialogEvent.setOnPositiveListener(onPositiveListener);
                            promptDialogEvent.setOnCancelListener(onCancelListener);

                            mRxManage.post("version_dialog", promptDialogEvent);
                        }
                    }
                }
            }

            @Override
            public void onDownFailed(Throwable e) {
                isDownloading=false;
                // The throwable's message, possibly null, becomes the event text, and the updating
                // flag is lowered as on success.
                mRxManage.post("het_event_update_download",new HetApkUpdateEvent(e.getMessage(), HetApkUpdateEvent.ApkUpdateEventType.DOWNLOAD_FAIL));
                SharePreferencesUtil.putBoolean(mContext, "updating", false);
            }

            @Override
            public void onDownProgress(long read, long total, boolean done) {
                isDownloading=true;
                // Float division keeps the fraction from truncating to zero: read 512 of total
                // 2048 gives 0.25 * 100 = 25.
                int progress = (int) ((float) read / total * 100);
                if (progress > currentProgress) {
                    currentProgress = progress;
                    Logc.e(currentProgress + "% ##read: " + read + ",total:" + total + ",done:" + done);
                    // Only even percents below completion are posted, so at most about fifty
                    // DOWNLOADING events go out; 25 would be logged but skipped, and 26 posted.
                    if (read < total && currentProgress % 2 == 0) {
                        Logc.e("startDownload update ", false);
                        mRxManage.post("het_event_update_download",new HetApkUpdateEvent(read, total, HetApkUpdateEvent.ApkUpdateEventType.DOWNLOADING));
                    }
                }
            }
        });
    }

    /**
     * Reads the path back from preferences, so it installs the file saved by the last successful
     * download.
     */
    private DialogInterface.OnClickListener onPositiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            String apkUri = SharePreferencesUtil.getString(mContext, "apkUri");
            CommonApkUpdateUtil.startInstall(mContext, apkUri, mApplicationId);
        }
    };

    private DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * With status "2" it finishes every tracked activity and ends the process; any other status
     * does nothing.
     */
    private void isForceUpdate() {
        if (mAppVersionBean!=null && !TextUtils.isEmpty(mAppVersionBean.getStatus())){
            //如果是强制更新,关闭应用
            if ("2".equals(mAppVersionBean.getStatus())){
                ActivityManager.getInstance().finishAllActivity();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }
    }
}
