/*
 * Checks a server for newer versions of two kinds of H5 packages, one per device product and one
 * common package keyed by an app sign, then downloads, unzips and records them. Each check reads
 * the stored version from shared preferences, asks H5HttpApi for the server version, and when an
 * update is needed passes the version bean to a download method. That method saves the zip into
 * the app cache directory and unpacks it under a per-user folder. After unpacking, the version,
 * the folder size and, for device packages, the page folder path are written back to shared
 * preferences, which is the state the next check reads. Every outcome reaches the caller's Action1
 * as an H5StatusBean whose first code is 100002 for device packages and 100001 for the common
 * package.
 */
package com.calsalio.h5.sdk.down.service;

import android.net.Uri;
import android.text.TextUtils;

import com.calsalio.basic.data.api.utils.Api;
import com.calsalio.basic.data.http.okhttp.listener.DownloadProgressListener;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.h5.sdk.bean.DevPluginBean;
import com.calsalio.h5.sdk.bean.H5DevicePageMessBean;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.bean.JsCommVersionBean;
import com.calsalio.h5.sdk.bean.JsDeviceVersionBean;
import com.calsalio.h5.sdk.bean.JsVersionBean;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.down.api.H5HttpApi;
import com.calsalio.h5.sdk.down.api.LocalJsVersApi;
import com.calsalio.h5.sdk.down.bean.H5DownBean;
import com.calsalio.h5.sdk.down.bean.H5StatusBean;
import com.calsalio.h5.sdk.utils.H5FileCompareUtil;
import com.calsalio.h5.sdk.utils.H5FileUtils;
import com.calsalio.h5.sdk.utils.H5Variable;
import com.calsalio.log.Logc;

import java.io.File;
import java.io.IOException;

import rx.functions.Action1;

/**
 * Holds no state beyond the service. All package state lives in shared preferences and the
 * per-user version file, so separate instances see the same data.
 */
public class H5DownApi {
    /**
     * Supplies the context, the application and the current user. Every path and preference access
     * goes through it, so it must be non-null before any method runs.
     */
    private H5PlugDownloadIntentService service = null;
    private final String TAG = HetH5SdkBaseManager.COMMON_TAG + H5DownApi.class.getSimpleName();

    public H5DownApi(H5PlugDownloadIntentService service){
        this.service=service;
    }

    /**
     * 检测下载当前设备插件
     */
    public void checkDevPlugAndDownload(DeviceBean deviceBean, Action1<H5StatusBean> action1) {
        // Packages live under a folder named after the user id, so each user keeps a separate set.
        // With no user bean the folder is "0/".
        String realUserId = service.getUserBean() == null ? "0" : service.getUserBean().getUserId();
        String absDir = realUserId + File.separator;
        final String localUrl = H5FileUtils.getfolderPath(service.getApplicationContext()) + absDir;
        // The version file kept in that user folder may be absent, giving null. That decides below
        // whether an existing record is extended or a new one is written.
        final JsVersionBean jsVersionBean = LocalJsVersApi.read(localUrl);
        final String productId = String.valueOf(deviceBean.getProductId());
        final String deviceId = String.valueOf(deviceBean.getDeviceId());
        String curLocalUrl = null;
        // When a plug folder exists for this product, the stored page path is reported at once
        // with 200001, so the caller gets the cached package before the network reply. The same
        // path later decides whether some server errors are ignored.
        if (H5FileCompareUtil.judgeH5PlugFolder(service.getApplicationContext(), productId)) {
            curLocalUrl= SharePreferencesUtil.getString(service.getApplication() , "H5_PRODUCTID_URL_DEV" + productId);
            if (!TextUtils.isEmpty(curLocalUrl) && action1 != null) {
                action1.call(new H5StatusBean(100002, 200001, packH5DwonBean(curLocalUrl, deviceBean)));
            }
        }
        // dealPlugDownloadPath writes this key after each unpack. An empty value is sent to the
        // server as "0".
        String currentVersion = SharePreferencesUtil.getString(service.getApplicationContext() , "H5_PRODUCTID_VERSION" + productId);
        Logc.i("===1>本地H5包版本：" + currentVersion);
        if (TextUtils.isEmpty(currentVersion)) {
            currentVersion = "0";
        }
        final String finalCurLocalUrl = curLocalUrl;
        // The first action handles a server reply and the second handles a thrown error. Both
        // report only through action1.
        H5HttpApi.getDeviceZix(productId, deviceId, currentVersion).subscribe(new Action1<ApiResult<JsDeviceVersionBean>>() {
            @Override
            public void call(ApiResult<JsDeviceVersionBean> s) {
                // With a cached package, the server codes 100022707 and 100022700 end the check
                // with 200003 and no download.
                if (s != null && !TextUtils.isEmpty(finalCurLocalUrl) &&
                        (s.getCode() == 100022707 || s.getCode() == 100022700)) {
                    if (action1 != null) {
                        action1.call(new H5StatusBean(100002, 200003));
                    }
                    return;
                }
                // Any other nonzero code reports failure 300001, with the server message and code
                // joined by a comma, e.g. "busy,42".
                if (s.getCode() != 0) {
                    if (action1 != null) {
                        action1.call(new H5StatusBean(100002, 200002, s.getMsg() + "," + s.getCode(), 300001));
                    }
                    return;
                }

                final JsDeviceVersionBean jsDevVersBean = s.getData();
                // The stored version is read again because currentVersion was replaced by "0" when
                // empty. An empty stored version, or none found for this check's own package (another
                // download may have stored one meanwhile), starts a download here. Otherwise it
                // ends with 200003, and newer server versions are handled by checkDevPlugVersion.
                String curVersion = SharePreferencesUtil.getString(service.getApplicationContext() , "H5_PRODUCTID_VERSION" + productId);
                Logc.i("===2>本地H5包版本："+curVersion+",服务器返回："+(jsDevVersBean!=null ? jsDevVersBean.toString() : ""));
                if (TextUtils.isEmpty(curVersion) || TextUtils.isEmpty(finalCurLocalUrl)) {
                    // The server version is recorded in the local version file right after
                    // downloadDevPlug is called. That write does not depend on the download's
                    // outcome, which reaches the caller only through action1.
                    downloadDevPlug(jsDevVersBean, deviceBean, action1);
                    // An existing version file gets this device added to it. Otherwise a new file
                    // holding only this device is written.
                    if (jsVersionBean != null) {
                        jsVersionBean.addDevice(jsDevVersBean);
                        LocalJsVersApi.write(localUrl, jsVersionBean);
                    } else {
                        LocalJsVersApi.write(localUrl, new JsVersionBean().addDevice(jsDevVersBean));
                    }
                } else {
                    if (action1 != null) {
                        action1.call(new H5StatusBean(100002, 200003));
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                // On the error path, code 100022707 always ends with 200003, even when no package
                // is cached.
                if (e != null && e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    int code = apiException.getCode();
                    if (apiException.getCode() == 100022707) {
                        Logc.d(TAG,apiException.toString());
                        if (action1 != null) {
                            action1.call(new H5StatusBean(100002, 200003));
                        }
                        return;
                    }
                    // Since 100022707 has already returned above, only 100022700 reaches this
                    // test. It is ignored only when a cached package path exists.
                    if (code == 100022707 || code == 100022700) {
                        if (!TextUtils.isEmpty(finalCurLocalUrl)) {
                            if (action1 != null) {
                                action1.call(new H5StatusBean(100002, 200003));
                            }
                            return;
                        }
                    }
                    // Every other API error reports failure 300002 with the exception message
                    // appended.
                    if (action1 != null) {
                        action1.call(new H5StatusBean(100002, 200002, "get h5 path failed" + apiException.getMessage(), 300002));
                    }
                } else {
                    Logc.d(TAG + "get h5 plug error" + (e != null ? e.toString() : ""));
                    // Non-API errors are reported, as 300003, only when no package is cached.
                    // Otherwise the caller keeps the package already sent with 200001 and receives
                    // nothing more.
                    if (TextUtils.isEmpty(finalCurLocalUrl)) {
                        if (action1 != null) {
                            action1.call(new H5StatusBean(100002, 200002, "get h5 path failed:" + (e != null ? e.getMessage() : ""), 300003));
                        }
                    }
                }
            }
        });
    }

    /**
     * 检测当前设备插件数据版本
     * @param deviceBean
     * @param action1
     */
    public void checkDevPlugVersion(DeviceBean deviceBean, Action1<H5StatusBean> action1) {
        // Unlike checkDevPlugAndDownload, this check never reports the cached path itself. It
        // reacts only to a server version that differs from the stored one.
        final String productId = String.valueOf(deviceBean.getProductId());
        final String deviceId = String.valueOf(deviceBean.getDeviceId());
        String curLocalUrl = null;
        if (H5FileCompareUtil.judgeH5PlugFolder(service.getApplicationContext(), productId)) {
            curLocalUrl = SharePreferencesUtil.getString(service.getApplication() , "H5_PRODUCTID_URL_DEV" + productId);
        }
        String currentVersion = SharePreferencesUtil.getString(service.getApplicationContext() , "H5_PRODUCTID_VERSION" + productId);
        Logc.i("===3>本地H5包版本："+currentVersion);

        if (TextUtils.isEmpty(currentVersion)) {
            currentVersion = "0";
        }
        final String finalCurLocalUrl = curLocalUrl;
        H5HttpApi.getDeviceZix(productId, deviceId, currentVersion).subscribe(new Action1<ApiResult<JsDeviceVersionBean>>() {
            @Override
            public void call(ApiResult<JsDeviceVersionBean> s) {
                // With a cached package these two codes end the check silently, sending no status
                // at all.
                if (s != null && !TextUtils.isEmpty(finalCurLocalUrl) && (s.getCode() == 100022707 || s
                        .getCode() == 100022700)) {
                    return;
                }
                if (s.getCode() != 0) {
                    if (action1 != null) {
                        action1.call(new H5StatusBean(100002, 200002, s.getMsg() + "," + s.getCode(), 300001));
                    }
                    return;
                }
                final JsDeviceVersionBean jsDeviceVersionBean = s.getData();
                String mainVerison = jsDeviceVersionBean.getMainVersion();
                String curVersion = SharePreferencesUtil.getString(service.getApplicationContext() , "H5_PRODUCTID_VERSION" + productId);
                Logc.i("===4>本地H5包版本："+curVersion+",服务器版本："+jsDeviceVersionBean.toString());
                // Equal versions, compared ignoring case, need no action and are only logged. A
                // missing stored or server version counts as different.
                if (!TextUtils.isEmpty(curVersion) && !TextUtils.isEmpty(mainVerison) && mainVerison.equalsIgnoreCase(curVersion)) {
                    Logc.i("===5>升级有误："+curVersion+",服务器版本："+jsDeviceVersionBean.toString());
                } else {
                    // The status must be a decimal integer string, or Integer.parseInt throws
                    // NumberFormatException. Status 2 downloads at once; any other value leaves
                    // the download to the caller.
                    int status = Integer.parseInt(jsDeviceVersionBean.getStatus());
                    if (status == 2) {
                        downloadDevPlug(jsDeviceVersionBean, deviceBean, action1);
                    } else {
                        // The caller gets 200005 carrying the device and the server version bean,
                        // which holds what a later downloadDevPlug call needs. Then 200003 and
                        // 200006 follow, in that order.
                        if (action1 != null) {
                            action1.call(new H5StatusBean(100002, 200005, new DevPluginBean(deviceBean, jsDeviceVersionBean)));
                        }
                        if (action1 != null) {
                            action1.call(new H5StatusBean(100002, 200003));
                        }
                        if (action1 != null) {
                            action1.call(new H5StatusBean(100002, 200006));
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                // Error handling matches checkDevPlugAndDownload. 100022707 always ends with
                // 200003, and 100022700 does too when a package is cached. Other API errors report
                // 300002, and non-API errors report 300003 only when no package is cached.
                if (e != null && e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    int code = apiException.getCode();
                    if (apiException.getCode() == 100022707) {
                        Logc.d(TAG,apiException.toString());
                        if (action1 != null) {
                            action1.call(new H5StatusBean(100002, 200003));
                        }
                        return;
                    }
                    if (code == 100022707 || code == 100022700) {
                        if (!TextUtils.isEmpty(finalCurLocalUrl)) {
                            if (action1 != null) {
                                action1.call(new H5StatusBean(100002, 200003));
                            }
                            return;
                        }
                    }
                    if (action1 != null) {
                        action1.call(new H5StatusBean(100002, 200002, "get h5 path failed" + apiException.getMessage(), 300002));
                    }
                } else {
                    Logc.d(TAG + "get h5 plug error" + (e != null ? e.toString() : ""));
                    if (TextUtils.isEmpty(finalCurLocalUrl)) {
                        if (action1 != null) {
                            action1.call(new H5StatusBean(100002, 200002, "get h5 path failed:" + (e != null ? e.getMessage() : ""), 300003));
                        }
                    }
                }
            }
        });
    }

    /**
     * 下载当前设备插件
     *
     * @param jsDevVersBean
     * @param deviceBean
     * @param action1
     */
    public void downloadDevPlug(final JsDeviceVersionBean jsDevVersBean, final DeviceBean deviceBean, final Action1<H5StatusBean> action1) {
        // The zip is saved into the app cache directory. Api hands the saved file path to
        // onComplete, which unpacks it into the user folder.
        final String path = service.getApplication().getCacheDir().toString();
        String downUrl = jsDevVersBean.getUrl();
        // An empty download URL reports failure 300004 without starting any download.
        if (!TextUtils.isEmpty(downUrl)) {
            Logc.i("===>开始下载H5包"+downUrl+","+path);
            Api.getInstance().download(downUrl, path, new DownloadProgressListener() {
                @Override
                public void onStart() {
                    Logc.d(TAG + "download h5 plug", "onStart");
                }

                @Override
                public void update(long bytesRead, long contentLength, boolean done) {
                    // Progress is sent as a 0 to 100 percentage only while not done and only when
                    // 0 ≤ bytesRead ≤ contentLength. For example, 512 of 2048 bytes gives 25.0,
                    // and a negative (unknown) length is skipped. A zero contentLength with zero
                    // bytes read passes the check and yields NaN from the float division.
                    if (!done) {
                        if (bytesRead >= 0 && contentLength >= 0 && contentLength >= bytesRead) {
                            float progess = (float) ((bytesRead / (float) contentLength) * 100);
                            if (action1 != null) {
                                action1.call(new H5StatusBean(100002, 200004, progess));
                            }
                        }
                    }
                }

                @Override
                public void onFailed(Throwable throwable) {
                    // A download failure reports 300006 with the throwable's text.
                    Logc.e(TAG + "download h5 plug " + (throwable != null ? throwable.toString() : ""));
                    if (action1 != null) {
                        action1.call(new H5StatusBean(100002, 200002, "get h5 path failed：" + (throwable != null ? throwable
                                .toString() : ""), 300006));
                    }
                }

                @Override
                public void onComplete(String path) {
                    // Unpacking, recording and all closing statuses happen in
                    // dealPlugDownloadPath.
                    dealPlugDownloadPath(path, jsDevVersBean, deviceBean, action1);
                }
            });
        } else {
            if (action1 != null) {
                action1.call(new H5StatusBean(100002, 200002, "get h5 path failed", 300004));
            }
        }
    }

    /**
     * Unpacks the downloaded zip and records it. The final 200006 is sent after success and after
     * every failure caught here.
     */
    private void dealPlugDownloadPath(final String path, JsDeviceVersionBean jsDevVersBean, final DeviceBean
            deviceBean, Action1<H5StatusBean>  action1) {
        try {
            String md5Value = jsDevVersBean.getFileMd5();
            // Both the downloaded file path and the server's MD5 are required. If either is empty,
            // failure 300004 is reported.
            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(md5Value)) {
                String realUserId = service.getUserBean() == null ? "0" : service.getUserBean().getUserId();
                String absDir = realUserId + File.separator;
                // upZip gets the user folder and the MD5, and its result is used as a folder name
                // inside the user folder. The full path is therefore the package root plus user
                // folder plus that name.
                String newDirPath = H5FileUtils.upZip(service.getApplicationContext(), path, absDir, md5Value);
                newDirPath = absDir + newDirPath;
                if (!TextUtils.isEmpty(newDirPath)) {
                    String localUrl = H5FileUtils.getfolderPath(service.getApplicationContext()) + newDirPath;
                    // With a product id, the folder is renamed to carry the product and main
                    // version. For example, ".../0/pkg" for product 12 and version 3 becomes
                    // ".../0/pkg_productId_12_version_3". Both branches of the test flag build the
                    // same name, and renameFile's result is the path used afterwards.
                    if (!TextUtils.isEmpty(jsDevVersBean.getProductId())) {
                        if (H5Variable.testForH5DownWithUserId) {
                            localUrl = H5FileUtils.renameFile(localUrl, localUrl + "_productId_" + jsDevVersBean.getProductId() + "_version_" + jsDevVersBean.getMainVersion());
                        } else {
                            localUrl = H5FileUtils.renameFile(localUrl, localUrl + "_productId_" + jsDevVersBean.getProductId() + "_version_" + jsDevVersBean.getMainVersion());
                        }
                    }
                    // The size is measured on the whole package folder, before "/page" is
                    // appended, and is stored per product.
                    long size = H5FileUtils.getfolderSize(service.getApplicationContext(), localUrl);
                    SharePreferencesUtil.putLong(service.getApplicationContext(), "H5_PRODUCTID_SIZE" + jsDevVersBean.getProductId(), size);
                    //传文件路径
                    localUrl = localUrl + "/page";
                    // Version and page path are stored under the server bean's product id. The
                    // check methods read them with the device's product id, so the two ids must
                    // match for the cache to be found.
                    SharePreferencesUtil.putString(service.getApplicationContext(), "H5_PRODUCTID_VERSION" + jsDevVersBean.getProductId(),
                            jsDevVersBean.getMainVersion());
                    SharePreferencesUtil.putString(service.getApplicationContext(), "H5_PRODUCTID_URL_DEV" + jsDevVersBean.getProductId(),
                            localUrl);

                    // Success sends the packaged page bean with 200001 and then 200003. The bean
                    // is null when packH5DwonBean finds no page data.
                    if (action1 != null) {
                        action1.call(new H5StatusBean(100002, 200001, packH5DwonBean(localUrl, deviceBean)));
                    }
                    if (action1 != null) {
                        action1.call(new H5StatusBean(100002, 200003));
                    }
                } else {
                    if (action1 != null) {
                        action1.call(new H5StatusBean(100002, 200002, "get h5 path failed", 300004));
                    }
                }
            } else {
                if (action1 != null) {
                    action1.call(new H5StatusBean(100002, 200002, "get h5 path failed", 300004));
                }
            }
        } catch (IOException e) {
            Logc.e(TAG + e.getMessage());
            if (action1 != null) {
                action1.call(new H5StatusBean(100002, 200002, "get h5 path failed" + e.getMessage(), 300005));
            }
        }
        // Sits outside the try, so it follows success, the 300004 failures and the IOException
        // case alike.
        if (action1 != null) {
            action1.call(new H5StatusBean(100002, 200006));
        }
    }

    /**
     * 检测通用插件版本（替换通用H5包）
     */
    public void checkCommVersionAndDownload(final Action1<H5StatusBean> action1) {
        // The common package also unpacks into the per-user folder. The version file there is read
        // for the first-time record written below.
        String realUserId = service.getUserBean() == null ? "0" : service.getUserBean().getUserId();
        String absDir = realUserId + File.separator;
        final String localUrl = H5FileUtils.getfolderPath(service.getApplicationContext()) + absDir;
        final JsVersionBean jsVersionBean = LocalJsVersApi.read(localUrl);

        // The app sign is read from preferences and also serves as the key under which the common
        // package version is stored. judgeCommonFolderChange runs before that version is read.
        String appSign = SharePreferencesUtil.getString(service.getApplicationContext() , "CURRENT_APP_SIGN");
        String userId = service.getUserBean() == null ? "0" : service.getUserBean().getUserId();
        H5FileCompareUtil.judgeCommonFolderChange(service.getApplicationContext(), appSign, userId);
        final String curH5ComVersion = SharePreferencesUtil.getString(service.getApplicationContext() , appSign);
        H5HttpApi.getCommonZix(appSign).subscribe(new Action1<ApiResult<JsCommVersionBean>>() {
            @Override
            public void call(ApiResult<JsCommVersionBean> s) {
                // A nonzero code reports failure 300001 under 100001.
                if (s.getCode() != 0) {
                    Logc.e(TAG, "get h5 common error:" + s.getMsg());
                    if (action1 != null) {
                        action1.call(new H5StatusBean(100001, 200002, s.getMsg() + "," + s.getCode(), 300001));
                    }
                    return;
                }
                JsCommVersionBean jsCommVersionBean = s.getData();
                if (jsCommVersionBean != null) {
                    // With no stored version the package is always downloaded. A version file
                    // holding just the common entry is written only when none exists, and an
                    // existing file is left unchanged.
                    if (TextUtils.isEmpty(curH5ComVersion)) {
                        downloadCommPlug(jsCommVersionBean, action1);
                        if (jsVersionBean == null) {
                            LocalJsVersApi.write(localUrl, new JsVersionBean().addCommon(jsCommVersionBean));
                        }
                    } else {
                        String mainVersion = jsCommVersionBean.getMainVersion();
                        // Versions compare as integers, so "10" is newer than "9", and both must
                        // be decimal integer strings. An equal or older server version sends
                        // nothing.
                        if (Integer.parseInt(mainVersion) > Integer.parseInt(curH5ComVersion)) {
                            downloadCommPlug(jsCommVersionBean, action1);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                if (e != null && e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    // 100022707 ends the common check with 200003.
                    if (apiException.getCode() == 100022707) {
                        Logc.d(TAG,apiException.toString());
                        if (action1 != null) {
                            action1.call(new H5StatusBean(100001, 200003));
                        }
                        return;
                    }
                    // Other API errors are reported, as 300002, only when no common version is
                    // stored. A non-API error is always reported, as 300003.
                    if (TextUtils.isEmpty(curH5ComVersion)) {
                        if (action1 != null) {
                            action1.call(new H5StatusBean(100001, 200002, "get h5 path failed,code:" + apiException
                                    .getCode(), 300002));
                        }
                    }
                } else {
                    Logc.e(TAG + "get h5 plug error" + (e != null ? e.toString() : ""));
                    if (action1 != null) {
                        action1.call(new H5StatusBean(100001, 200002, "get h5 path failed" + (e != null ? e.getMessage() : ""), 300003));
                    }
                }
            }
        });
    }

    /**
     * 下载通用插件
     *
     * @param jsCommVersionBean
     * @param action1
     */
    private void downloadCommPlug(final JsCommVersionBean jsCommVersionBean, final Action1<H5StatusBean> action1) {
        // Follows the downloadDevPlug flow under 100001, with three differences. An empty URL
        // sends nothing, unpacking happens inline in onComplete without renaming, and no 200006
        // follows.
        final String path = service.getApplication().getCacheDir().toString();
        String downUrl = jsCommVersionBean.getUrl();
        if (!TextUtils.isEmpty(downUrl)) {
            Api.getInstance().download(downUrl, path, new DownloadProgressListener() {
                @Override
                public void onStart() {
                    Logc.d(TAG + "on start download common zip");
                }

                @Override
                public void update(long bytesRead, long contentLength, boolean done) {
                    // Progress follows the same range rule and percentage formula as in
                    // downloadDevPlug.
                    if (!done) {
                        if (bytesRead >= 0 && contentLength >= 0 && contentLength >= bytesRead) {
                            float progess = (float) ((bytesRead / (float) contentLength) * 100);
                            if (action1 != null) {
                                action1.call(new H5StatusBean(100001, 200004, progess));
                            }
                        }
                    }
                }

                @Override
                public void onFailed(Throwable throwable) {
                    Logc.e("return url is " + (throwable != null ? throwable.toString() : ""));
                    if (action1 != null) {
                        action1.call(new H5StatusBean(100001, 200002, "get h5 path failed" + (throwable != null ? throwable
                                .toString() : ""), 300006));
                    }
                }

                @Override
                public void onComplete(String path) {
                    Logc.d(TAG + "on finish download common zip");
                    try {
                        String md5Value = jsCommVersionBean.getFileMd5();
                        // On success, size and version are stored under keys built from the server
                        // bean's app sign. Then 200001 carries the unpacked folder path as a plain
                        // string rather than a packaged bean.
                        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(md5Value)) {
                            String realUserId = service.getUserBean() == null ? "0" : service.getUserBean().getUserId();
                            String absDir = realUserId + File.separator;
                            String newDirPath = H5FileUtils.upZip(service.getApplicationContext(), path, absDir, md5Value);
                            newDirPath = absDir + newDirPath;
                            if (!TextUtils.isEmpty(newDirPath)) {
                                String localUrl = H5FileUtils.getfolderPath(service.getApplicationContext()) + newDirPath;
                                long size = H5FileUtils.getfolderSize(service.getApplicationContext(), localUrl);
                                SharePreferencesUtil.putLong(service.getApplicationContext(), "H5_COMMON_SIZE" + jsCommVersionBean
                                        .getAppSign(), size);
                                SharePreferencesUtil.putString(service.getApplicationContext(), jsCommVersionBean.getAppSign(), jsCommVersionBean
                                        .getMainVersion());

                                if (action1 != null) {
                                    action1.call(new H5StatusBean(100001, 200001, localUrl));
                                }
                            } else {
                                // A failed unpack clears the stored version, so the next
                                // checkCommVersionAndDownload finds it empty and downloads again.
                                SharePreferencesUtil.putString(service.getApplicationContext(), jsCommVersionBean.getAppSign(), null);
                                if (action1 != null) {
                                    action1.call(new H5StatusBean(100001, 200002, "get h5 path failed", 300004));
                                }
                            }
                        } else {
                            // A missing file path or MD5 also clears the stored version and
                            // reports 300004.
                            SharePreferencesUtil.putString(service.getApplicationContext(), jsCommVersionBean.getAppSign(), null);
                            if (action1 != null) {
                                action1.call(new H5StatusBean(100001, 200002, "get h5 path failed", 300004));
                            }
                        }
                    } catch (IOException e) {
                        // An IOException reports 300005, and this branch does not clear the stored
                        // version.
                        Logc.e(TAG + e.toString());
                        if (action1 != null) {
                            action1.call(new H5StatusBean(100001, 200002, "get h5 path failed" + e.getMessage(), 300005));
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds what the caller needs to open a device package: the page data parsed from the folder
     * and a file URI to its index.html. It returns null when no page data is found, and that null
     * is passed on inside the 200001 status.
     */
    private H5DownBean packH5DwonBean(String h5LocalUrl, DeviceBean deviceBean) {
        H5DevicePageMessBean h5DevicePageMessBean = H5FileUtils.dealH5DevicePageMessBean(h5LocalUrl);
        if (h5DevicePageMessBean == null) {
            return null;
        }
        H5DownBean downBean = new H5DownBean();
        downBean.setDevicePageMessBean(h5DevicePageMessBean);
        String localUrl = h5DevicePageMessBean.getH5LocalPathUrl();
        String url = Uri.fromFile(new File(localUrl)).toString();
        url=url+"/index.html";
        H5PackParamBean paramBean = new H5PackParamBean();
        paramBean.setDeviceBean(deviceBean);
        paramBean.setH5OpenUrl(url);
        downBean.setPackParamBean(paramBean);
        downBean.setUrl(url);
        Logc.i("dev.json:" + GsonUtil.getInstance().toJson(paramBean));
        return downBean;
    }
}
