/*
 * Checks a server for a newer app version, asks the user through a dialog to download or install
 * it, and drives the download through HetUpdateService. One shared instance holds the fetched
 * AppVersionBean, the dialogs and the showTips flag, so every caller sees the same cached result.
 * checkVersionUpdate goes through checkLatestVersionInfo; a confirmed download calls update, which
 * starts the service and listens on RxManage for progress events that show or hide the progress
 * dialog.
 */
package com.calsalio.version.lib.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.basic.utils.SystemInfoUtils;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;
import com.calsalio.ui.sdk.CommonProgressDialog;
import com.calsalio.version.lib.R;
import com.calsalio.version.lib.bean.AppVersionBean;
import com.calsalio.version.lib.event.HetApkUpdateEvent;
import com.calsalio.version.lib.ui.AppVersionModel;
import com.calsalio.version.lib.ui.service.HetUpdateService;
import com.calsalio.version.lib.utils.CommonApkUpdateUtil;

import rx.functions.Action1;

/**
 * 版本下载管理类
 */
public class HetVersionUpdateManager {
    /**
     * Created lazily by getInstance and shared by every caller; nothing in this class clears it.
     */
    private static HetVersionUpdateManager instance = null;
    private CommonDialog dialog;
    /**
     * 创建加载中的dialog
     */
    private CommonProgressDialog mCommonProgressDialog;
    /**
     * Activity the progress dialog was built for, so showLoadingDialog can rebuild the dialog when
     * a different activity asks.
     */
    private Activity mProgressActivity;
    /**
     * Cached result of the first successful server query; nothing here clears it, so later checks
     * reuse it without a network call.
     */
    private AppVersionBean mAppVersionBean;

    /**
     * Set by each checkVersionUpdate call but read only when download progress arrives, so it
     * hides the progress dialog, not the version dialog.
     */
    private boolean showTips = true;

    // 包名
    private String mApplicationId;

    /**
     * The synchronized block runs only while no instance exists, and the inner test stops two
     * threads that both saw null from each building one.
     */
    public static HetVersionUpdateManager getInstance() {
        if (instance == null) {
            synchronized (HetVersionUpdateManager.class) {
                if (instance == null) {
                    instance = new HetVersionUpdateManager();
                }
            }
        }
        return instance;
    }


    /**
     * Returns this for chaining; the package name goes to the install call and, when non-empty, to
     * the download service.
     */
    public HetVersionUpdateManager setApplicationId(final String applicationId) {
        this.mApplicationId = applicationId;
        return this;
    }

    public void checkVersionUpdate(Activity context) {
        checkVersionUpdate(context, true);
    }

    public void checkVersionUpdate(Activity activity, boolean isTips) {
        this.showTips = isTips;
        // While the service reports a download in progress no check runs, so a second dialog
        // cannot start another download.
        if (HetUpdateService.isDownloading) return;
        final Context context = activity.getApplicationContext();
        checkLatestVersionInfo(context, new OnAppVersionListenr() {

            @Override
            public void hasNewVersion(AppVersionBean appVersionModel) {
                int mNewVersion = 0;
                mNewVersion = Integer.valueOf(appVersionModel.getMainVersion() == null ? "0" : appVersionModel.getMainVersion());
                final String externalVersion = appVersionModel.getExternalVersion();
                final String msg = appVersionModel.getReleaseNote();
                // 已下载的版本与最新版本一致时直接提示安装
                int mainVersion = SharePreferencesUtil.getInt(context, "appVersion");
                // Example: preference "appVersion" 7 and server main version 7 take this branch
                // and offer install; 7 against 8 falls to the download branch below.
                if (mainVersion == mNewVersion) {
                    // Dialogs are shown through runOnUiThread so they are built on the UI thread
                    // whichever thread calls the listener.
                    if (activity != null)
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                boolean isForce = false;
                                // Status "2" makes the dialog forced: showDialog then hides the
                                // cancel button, leaving only confirm.
                                if ("2".equals(mAppVersionBean.getStatus())) {
                                    isForce = true;
                                }
                                showDialog(activity, activity.getString(R.string.common_version_last_version) + externalVersion, activity.getString(R.string.common_version_prompt_install_now), activity.getString(R.string.common_version_dialog_install), isForce, new BaseAbstractDialog.CommonDialogCallBack() {
                                    @Override
                                    public void onCancelClick() {
                                        // Dismisses whatever dialog the field holds now, which is
                                        // the one just shown unless another showDialog call
                                        // replaced it.
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onConfirmClick(String... strings) {
                                        // Installs the APK path saved under "apkUri" in shared
                                        // preferences, passing the optional package name set
                                        // earlier.
                                        String apkUri = SharePreferencesUtil.getString(activity, "apkUri");
                                        CommonApkUpdateUtil.startInstall(activity, apkUri, mApplicationId);
                                    }
                                });
                            }
                        });
                } else {
                    if (activity != null)
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                boolean isForce = false;
                                if ("2".equals(mAppVersionBean.getStatus())) {
                                    isForce = true;
                                }
                                showDialog(activity, activity.getString(R.string.common_version_last_version) + externalVersion, msg, activity.getString(R.string.common_version_download), isForce, new BaseAbstractDialog.CommonDialogCallBack() {
                                    @Override
                                    public void onCancelClick() {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onConfirmClick(String... strings) {
                                        update(activity, mApplicationId);
                                    }
                                });
                            }
                        });
                }
            }

            // Failures, including the no-newer-version case, are dropped here, so this path shows
            // nothing when there is no update.
            @Override
            public void checkAppVersionFailure(int code, String msg) {
            }
        });
    }

    /**
     * Reports either the newer version or a failure through the listener; only the first call
     * queries the server, later ones compare the cached bean. The server's main version must be
     * strictly greater than the installed version code: 5 against installed 4 calls hasNewVersion,
     * while 4 against 4 reports -1234 with the no-newer-version text.
     */
    public void checkLatestVersionInfo(final Context context, final OnAppVersionListenr listenr) {
        int currentVersion = SystemInfoUtils.getAppVersionCode(context);
        if (mAppVersionBean == null) {
            AppVersionModel model = new AppVersionModel();
            model
                    .getAppLatestVersionInfo(context.getPackageName())
                    .subscribe(new Action1<ApiResult<AppVersionBean>>() {
                        @Override
                        public void call(ApiResult<AppVersionBean> response) {
                            // A nonzero response code is passed to the listener as is and nothing
                            // is cached, so the next call queries again.
                            if (response.getCode() != 0) {
                                Logc.e(response.getMsg());
                                listenr.checkAppVersionFailure(response.getCode(), response.getMsg());
                                return;
                            }
                            // Cached before the comparison, so a result with no newer version is
                            // also kept and later calls compare against it.
                            mAppVersionBean = response.getData();
                            int mNewVersion = 0;
                            mNewVersion = Integer.valueOf(mAppVersionBean.getMainVersion() == null ? "0" : mAppVersionBean.getMainVersion());
                            if (mNewVersion > currentVersion) {
                                listenr.hasNewVersion(mAppVersionBean);
                            } else {
                                listenr.checkAppVersionFailure(-1234, context.getString(R.string.common_version_no_last_version));
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            listenr.checkAppVersionFailure(-1234, throwable.getMessage());
                            Logc.e(throwable.getMessage());
                        }
                    });
        } else {
            int mNewVersion = 0;
            mNewVersion = Integer.valueOf(mAppVersionBean.getMainVersion() == null ? "0" : mAppVersionBean.getMainVersion());
            if (mNewVersion > currentVersion) {
                listenr.hasNewVersion(mAppVersionBean);
            } else {
                listenr.checkAppVersionFailure(-1234, context.getString(R.string.common_version_no_last_version));
            }
        }
    }

    /**
     * 开始下载，启动HetUpdateService下载
     *
     * @param activity
     * @param applicationId
     */
    private void update(final Activity activity, String applicationId) {
        // Hands the cached bean and a relative save path to HetUpdateService; the download itself
        // runs there.
        Intent updateIntent = new Intent(activity, HetUpdateService.class);
        updateIntent.putExtra("appVersion", mAppVersionBean);
        updateIntent.putExtra("savePath", "tortanex/version");
        if (!TextUtils.isEmpty(applicationId)) {
            // 若带有指定包名 则传入包名
            updateIntent.putExtra("_applicationId", applicationId);
        }
        activity.startService(updateIntent); // 启动服务

        RxManage rxManage = RxManage.getInstance();
        // Each call registers a listener for "het_event_update_download"; every event posted there
        // is cast to HetApkUpdateEvent.
        rxManage.register("het_event_update_download", new Action1<Object>() {
            @Override
            public void call(Object eventObj) {
                HetApkUpdateEvent apkUpdateEvent = (HetApkUpdateEvent) eventObj;
                //下载进度
                int progress = (int) apkUpdateEvent.progress;
                //文件总大小
                long total = apkUpdateEvent.total;

                // Percent of the total as an int: progress 512 of total 2048 gives 0.25 * 100 =
                // 25.
                int p = (int) ((progress / (float) total) * 100);

                // Failure and success both close the progress dialog and show a toast; these are
                // independent checks on the event type.
                if (apkUpdateEvent.eventType == HetApkUpdateEvent.ApkUpdateEventType.DOWNLOAD_FAIL) {
                    hideLoadingDialog(activity);
                    ToastUtil.showShortToast(activity, activity.getString(R.string.common_version_download_fail));
                }
                if (apkUpdateEvent.eventType == HetApkUpdateEvent.ApkUpdateEventType.DOWNLOAD_SUCCESS) {
                    hideLoadingDialog(activity);
                    ToastUtil.showShortToast(activity, activity.getString(R.string.common_version_download_success));
                }

                if (apkUpdateEvent.eventType == HetApkUpdateEvent.ApkUpdateEventType.DOWNLOADING) {
                    // show loading msg
                    if (showTips) {
                        // Each progress event shows the downloading text followed by the percent,
                        // for example 25%.
                        showLoadingDialog(activity, activity.getResources().getString(R.string.common_version_downloading_progress) + p + "%");
                    }
                }
            }
        });
    }

    /**
     * @param message
     */
    public void showLoadingDialog(Activity activity, String message) {
        // Builds a new progress dialog on first use or when the activity changes, so a dialog is
        // never shown on an activity it was not created for.
        if (mCommonProgressDialog == null || mProgressActivity != activity) {
            mCommonProgressDialog = new CommonProgressDialog(activity);
            mProgressActivity = activity;
        }
        mCommonProgressDialog.show(message);
    }


    public void hideLoadingDialog(Activity activity) {
        // Skipped when the activity is null or finishing; the dialog object is kept either way for
        // reuse.
        if (mCommonProgressDialog != null && null != activity && !activity.isFinishing()) {
            mCommonProgressDialog.dismiss();
        }
    }


    /**
     * @param title
     * @param message
     */
    private void showDialog(Activity context, String title, String message, String tittlename, final boolean isForce, BaseAbstractDialog.CommonDialogCallBack mCommonDialogCallBack) {
        // The field is replaced by a freshly built dialog each time, so callbacks that dismiss
        // dialog act on this newest one.
        if (dialog != null)
            dialog = null;
        dialog = new CommonDialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDialogType(CommonDialog.DialogType.TitleWithMes);
        dialog.setConfirmText(tittlename);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCommonDialogCallBack(mCommonDialogCallBack);
        if (isForce) {
            dialog.setCancleVisiable(View.GONE);
        } else {
            dialog.setCancleVisiable(View.VISIBLE);
        }

        dialog.show();
    }

    /**
     * 版本升级监听事件
     */
    public interface OnAppVersionListenr {
        /**
         * @param appVersionModel
         */
        void hasNewVersion(AppVersionBean appVersionModel);

        /**
         * @param code
         * @param msg
         */
        void checkAppVersionFailure(int code, String msg);
    }
}
