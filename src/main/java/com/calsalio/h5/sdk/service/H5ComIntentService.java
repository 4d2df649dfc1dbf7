/*
 * Background service that keeps the shared H5 package of the current app sign up to date. For each
 * intent it checks the common folder, fetches the latest package record and compares its main
 * version with the one stored under the app sign. If no version is stored, or the new one is
 * higher, it downloads the zip into the cache directory and unpacks it with the expected MD5. It
 * then records the folder size and the new version in preferences.
 */
package com.calsalio.h5.sdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.calsalio.basic.data.api.utils.Api;
import com.calsalio.basic.data.http.okhttp.listener.DownloadProgressListener;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.h5.sdk.bean.JsCommVersionBean;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.down.api.H5HttpApi;
import com.calsalio.h5.sdk.utils.H5FileCompareUtil;
import com.calsalio.h5.sdk.utils.H5FileUtils;
import com.calsalio.log.Logc;

import java.io.IOException;

import rx.functions.Action1;

/**
 * 公共文件下载服务
 */
public class H5ComIntentService extends IntentService {

    private final String TAG = HetH5SdkBaseManager.COMMON_TAG + H5ComIntentService.class.getSimpleName();

    public H5ComIntentService() {
        super("H5PlugIntentService");
    }

    /**
     * Read from preferences at the start of each check and compared in the success callback.
     */
    private String curH5ComVersion = null;

    @Override
    protected void onHandleIntent(Intent intent) {

        initData();
    }

    /**
     * 初始化
     */
    public void initData() {

        checkH5ComSdk();
    }

    /**
     * 检查是否有新版本
     */
    public void checkH5ComSdk() {

        // The app sign saved under this key decides which package record is requested and which
        // preference keys are read.
        String appSign = SharePreferencesUtil.getString(getApplicationContext(), "CURRENT_APP_SIGN");

        //判断公共文件夹是否改变和存在
        H5FileCompareUtil.judgeCommonFolderChange(getApplicationContext(),appSign);

        // The version is read here under the raw app sign, but downloadComSdk writes it under the
        // app sign from the server's bean. Both must be equal for a later check to see the saved
        // version.
        curH5ComVersion = SharePreferencesUtil.getString(getApplicationContext(), appSign);
        //获取最新的公共文件数据
        H5HttpApi.getCommonZix(appSign).subscribe(new Action1<ApiResult<JsCommVersionBean>>() {
            @Override
            public void call(ApiResult<JsCommVersionBean> ordinaryModelApiResult) {
                // Only code 0 with non-null data goes on; any other code is logged and nothing is
                // downloaded.
                if (ordinaryModelApiResult.getCode() == 0) {
                    JsCommVersionBean jsCommVersionBean = ordinaryModelApiResult.getData();

                    if (jsCommVersionBean != null) {

                        if (TextUtils.isEmpty(curH5ComVersion)) {
                            //下载公共包
                            downloadComSdk(jsCommVersionBean);
                        } else {
                            String newVersion = jsCommVersionBean.getMainVersion();
                            // Versions are compared as integers, so "10" beats "9", which a string
                            // compare would not do. A value that is not a number makes parseInt
                            // throw inside this callback.
                            if (Integer.parseInt(newVersion) > Integer.parseInt(curH5ComVersion)) {
                                //下载公共包
                                downloadComSdk(jsCommVersionBean);
                            }
                        }
                    }
                } else {

                    Logc.e(TAG, "get h5 common error");

                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (throwable instanceof ApiException) {
                    ApiException apiEx = (ApiException) throwable;
                    int errId = apiEx.getCode();
                    // Only this one API error code is logged, at debug level, as the
                    // already-current case; other ApiExceptions pass without a log.
                    if (errId == 100022707) {
                        Logc.d(TAG,apiEx.toString());
                        Logc.d(TAG,"h5 commmon is new version");
                    }
                } else {
                    Logc.e(TAG + "get h5 plug error", throwable.toString());
                }

            }
        });
    }

    /**
     * 下载公共sdk
     *
     * @param jsCommVersionBean 版本更新类
     */
    private void downloadComSdk(final JsCommVersionBean jsCommVersionBean) {
        String path = getApplication().getCacheDir().toString();

        String downUrl = jsCommVersionBean.getUrl();
        // An empty URL skips the download, so nothing is stored and the old version stays.
        if (!TextUtils.isEmpty(downUrl)) {
            Api.getInstance().download(downUrl, path, new DownloadProgressListener() {
                @Override
                public void onStart() {
                    Logc.d(TAG, "on start download common zip");
                }

                @Override
                public void update(long bytesRead, long contentLength, boolean done) {

                }

                @Override
                public void onFailed(Throwable throwable) {
                    Logc.e("return url is " + throwable.toString());
                }

                @Override
                public void onComplete(String url) {

                    Logc.d(TAG, "on finish download common zip");
                    try {
                        String md5Value = jsCommVersionBean.getFileMd5();
                        // A missing downloaded file path or a missing expected MD5 counts as
                        // failure and clears the stored version.
                        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(md5Value)) {
                            String zipPath = H5FileUtils.upZipFile(getApplicationContext(), url, md5Value);
                            if (!TextUtils.isEmpty(zipPath)) {
                                String folderPath = H5FileUtils.getfolderPath(getApplicationContext()) + zipPath;
                                //只是获取公共文件夹所占用的内存值
                                long h5subSize = H5FileUtils.getfolderSize(getApplicationContext(), folderPath);
                                // The size key joins a fixed prefix with the app sign; for
                                // example, app sign abc gives H5_COMMON_SIZEabc.
                                SharePreferencesUtil.putLong(getApplicationContext(), "H5_COMMON_SIZE" + jsCommVersionBean.getAppSign(), h5subSize);
                                //保存版本号
                                SharePreferencesUtil.putString(getApplicationContext(), jsCommVersionBean.getAppSign(), jsCommVersionBean.getMainVersion());
                            } else {
                                // Unpacking returned no folder name, so the version stored for
                                // this app sign is set to null instead of the new one.
                                SharePreferencesUtil.putString(getApplicationContext(), jsCommVersionBean.getAppSign(), null);
                            }
                        } else {
                            SharePreferencesUtil.putString(getApplicationContext(), jsCommVersionBean.getAppSign(), null);
                        }
                    } catch (IOException e) {
                        Logc.e(TAG,e.toString());
                    }

                }

            });
        }
    }

}
