/*
 * Makes sure a device's H5 page package is on disk, and reports each step as a local broadcast
 * carrying one shared H5GetPlugBean. initData broadcasts status 1000. If a common folder exists it
 * goes straight to checkH5Plug; otherwise checkH5ComSdk downloads the common package first, and
 * downloadComSdk then calls checkH5Plug. checkH5Plug broadcasts any cached page path (1003) and
 * asks the server for the product's version. It downloads when no page is cached or the server
 * forces an update; dealPlugDownloadPath then unzips, renames and records size, version and page
 * path in SharedPreferences keyed by product id. Every broadcast reuses the one mutable bean, so
 * each status overwrites fields left by the previous one.
 */
package com.calsalio.h5.sdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calsalio.basic.data.api.utils.Api;
import com.calsalio.basic.data.http.okhttp.listener.DownloadProgressListener;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.h5.sdk.bean.H5GetPlugBean;
import com.calsalio.h5.sdk.bean.H5PlugIntentBean;
import com.calsalio.h5.sdk.bean.H5UserBean;
import com.calsalio.h5.sdk.bean.JsCommVersionBean;
import com.calsalio.h5.sdk.bean.JsDeviceVersionBean;
import com.calsalio.h5.sdk.biz.H5PlugManager;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.down.api.H5HttpApi;
import com.calsalio.h5.sdk.mvp.api.H5HttpRequestApi;
import com.calsalio.h5.sdk.utils.H5FileCompareUtil;
import com.calsalio.h5.sdk.utils.H5FileUtils;
import com.calsalio.h5.sdk.utils.H5Variable;
import com.calsalio.log.Logc;

import java.io.IOException;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * As an IntentService, intents are queued and handled one at a time on a worker thread, and fields
 * keep their values between intents while the instance lives. The download and request callbacks
 * below may run after onHandleIntent returns.
 */
public class H5PlugIntentService extends IntentService {
    private final String TAG= HetH5SdkBaseManager.COMMON_TAG+H5PlugIntentService.class.getSimpleName();

    /**
     * Device from the current intent; its product id and device id feed the preference keys and
     * the version request, so it must be set before checkH5Plug runs.
     */
    private DeviceBean curDeviceBean;//设备
    /**
     * Page folder path found for the current product, or null/empty when none is cached; it
     * decides between downloading, staying silent and reporting an error.
     */
    private String curLocalUrl;
    /**
     * The single status bean sent by sendMsg; replaced at the start of initData and when the user
     * request fails, and then mutated for every later status.
     */
    private H5GetPlugBean hetH5PlugDownLoadEvent;
    private H5PlugIntentBean h5PlugIntentBean;
    /**
     * Action that receivers must register for with LocalBroadcastManager to get the status bean
     * under extra "H5_PLUG_SERVICE_MSG_STATUES_DATA".
     */
    public String SERVICE_RECEIVER_PLUG="com.calsalio.h5.plug.receiver";
    /**
     * Common package version stored under the app sign key; empty means no common package is
     * recorded, so checkH5ComSdk downloads it.
     */
    private String curH5ComVersion=null;
    /**
     * Starts as an empty bean and is replaced by the getUser result; its user id goes into the
     * renamed folder name when testForH5DownWithUserId is set.
     */
    private H5UserBean userBean=new H5UserBean();

    /**
     * The name is used for the IntentService worker thread.
     */
    public H5PlugIntentService() {
        super("H5PlugIntentService");
    }


    /**
     * Runs on the worker thread. A missing extra leaves h5PlugIntentBean null, and initData then
     * broadcasts only status 1000.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
         h5PlugIntentBean=(H5PlugIntentBean)intent.getSerializableExtra("H5_PLUG_INTENT_BEAN");
        if (!H5Variable.testForH5DownWithUserId) {
            initData();
        } else {
            // In this mode initData runs only from the completion callback, so if the user request
            // fails nothing is downloaded and an error is broadcast instead. userBean is set before completion
            // so the rename in dealPlugDownloadPath can include the user id.
            H5HttpRequestApi.getInstance().getUser().subscribe(new Action1<H5UserBean>() {
                @Override
                public void call(H5UserBean h5UserBean) {
                    userBean=h5UserBean;
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // A fresh bean is needed here because initData never ran in this path; the
                    // error goes out as status 1005 with errId 1002.
                    hetH5PlugDownLoadEvent=new H5GetPlugBean();
                    hetH5PlugDownLoadEvent.setStatus(1005);
                    hetH5PlugDownLoadEvent.setErrId(1002);
                    hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                    sendMsg();
                }
            }, new Action0() {
                @Override
                public void call() {
                    initData();
                }
            });
        }

        }

    /**
     * Broadcasts 1000 on a new bean before any check, then picks the device check or the
     * common-package download.
     */
    public void initData() {
        hetH5PlugDownLoadEvent=new H5GetPlugBean();
        if(hetH5PlugDownLoadEvent!=null){
            hetH5PlugDownLoadEvent.setStatus(1000);
            sendMsg();
        }
        if(h5PlugIntentBean!=null){
            // Stored in the field because checkH5Plug reads it, including when reached later from
            // downloadComSdk's completion callback.
            curDeviceBean=h5PlugIntentBean.getDeviceBean();

            //如果没有检测到通用版本，需要去服务器获取最新版本号
            if (isExitCommon()){
                checkH5Plug();
            }
            else{
                checkH5ComSdk();
            }
        }

    }

    /**
     * 获取h5文件
     */
    private void checkH5Plug(){
        // Product id becomes the suffix of every preference key, e.g. product 42 reads
        // "H5_PRODUCTID_URL_DEV42" and "H5_PRODUCTID_VERSION42".
        final String productId= String.valueOf(curDeviceBean.getProductId());
        String deviceId=String.valueOf(curDeviceBean.getDeviceId());
        // The page of this check only; the service may have checked another product before.
        curLocalUrl=null;

        // When a folder is found, the cached page path is broadcast at once with 1003, so the
        // caller can open it while the server check still runs.
        if(H5FileCompareUtil.judgeH5PlugFolder(getApplicationContext(),productId)){

            //获取路径
             curLocalUrl = SharePreferencesUtil.getString(getApplication(), "H5_PRODUCTID_URL_DEV"+productId);
            if(hetH5PlugDownLoadEvent!=null){
                hetH5PlugDownLoadEvent.setStatus(1003);
                hetH5PlugDownLoadEvent.setH5PlugPath(curLocalUrl);
                Logc.d(TAG,curLocalUrl);
                sendMsg();
            }
        }
        // No stored version is sent to the server as "0".
        String curVersion=SharePreferencesUtil.getString(getApplicationContext(), "H5_PRODUCTID_VERSION"+productId);
        if(TextUtils.isEmpty(curVersion)){
            curVersion="0";
        }
        H5HttpApi.getDeviceZix(productId,deviceId,curVersion).subscribe(new Action1<ApiResult<JsDeviceVersionBean>>() {
            @Override
            public void call(ApiResult<JsDeviceVersionBean> s) {

                if(s!=null){
                    if (!TextUtils.isEmpty(curLocalUrl)){
                        // With a cached page, these two result codes end the check quietly:
                        // nothing further is broadcast, not even the finish message.
                        if(s.getCode()==100022707||s.getCode()==100022700){
                            return ;
                        }
                    }
                }
                JsDeviceVersionBean jsDeviceVersionBean=s.getData();

                String mainVerison=jsDeviceVersionBean.getMainVersion();
                String curVersion=SharePreferencesUtil.getString(getApplicationContext(), "H5_PRODUCTID_VERSION"+productId);
                // Without a page of its own this check downloads, even if another download has
                // stored a version meanwhile; else nothing would open.
                if(TextUtils.isEmpty(curVersion)||TextUtils.isEmpty(curLocalUrl)){
                    downloadH5Plug(jsDeviceVersionBean);
                }
                else{
                    // Versions are compared as strings, ignoring case. When they match, the cached
                    // page stays and no further status is sent.
                    if(!mainVerison.equalsIgnoreCase(curVersion)){
                        //强制更新
                        if(Integer.parseInt(jsDeviceVersionBean.getStatus())==2){
                           downloadH5Plug(jsDeviceVersionBean);
                        }
                        else{
                            if(hetH5PlugDownLoadEvent!=null){
                                hetH5PlugDownLoadEvent.setStatus(1004);
                                hetH5PlugDownLoadEvent.setJsDeviceVersionBean(jsDeviceVersionBean);
                                sendMsg();
                            }
                            sendFinishMsg();


                        }

                    }
                }

            }

        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                // Server-side failures arrive as ApiException with a numeric code; any other
                // Throwable takes the branch further down.
                if(e!=null&&e instanceof com.calsalio.basic.data.http.retrofit2.exception.ApiException){
                    ApiException apiException=(ApiException)e;
                    int code=apiException.getCode();
                            // Code 100022707 always ends with 1006, whether or not a page is
                            // cached.
                            if(apiException.getCode()==100022707) {
                                Logc.d(TAG, apiException.toString());
                                if(hetH5PlugDownLoadEvent!=null){
                                    hetH5PlugDownLoadEvent.setStatus(1006);
                                    sendMsg();
                                }

                            }
                            else if(code==100022707||code==100022700){
                                // For 100022700, an error (1005/1003) is sent only when no page is
                                // cached; with a cached page it ends with 1006.
                                if(TextUtils.isEmpty(curLocalUrl)){
                                    if(hetH5PlugDownLoadEvent!=null){
                                        hetH5PlugDownLoadEvent.setStatus(1005);
                                        hetH5PlugDownLoadEvent.setErrId(1003);
                                        hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                                        sendMsg();
                                    }
                                }
                                else{
                                    if(hetH5PlugDownLoadEvent!=null){
                                        hetH5PlugDownLoadEvent.setStatus(1006);
                                        sendMsg();
                                    }
                                }
                            }
                            else{
                                // Any other API code is reported as 1005/1003, even after a cached
                                // path was already broadcast with 1003.
                                if(hetH5PlugDownLoadEvent!=null){
                                    hetH5PlugDownLoadEvent.setStatus(1005);
                                    hetH5PlugDownLoadEvent.setErrId(1003);
                                    hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                                    sendMsg();
                                }


                            }




                }
                else{
                    // Non-API failures report an error only when there is no cached page;
                    // otherwise the earlier 1003 broadcast stands and nothing more is sent.
                    Logc.d(TAG + "get h5 plug error"+(e!=null?e.getMessage():""));
                 if(TextUtils.isEmpty(curLocalUrl)){
                     if(hetH5PlugDownLoadEvent!=null){
                         hetH5PlugDownLoadEvent.setStatus(1005);
                         hetH5PlugDownLoadEvent.setErrId(1003);
                         hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                         sendMsg();
                     }

                 }
                }

            }

        });
    }

    //获取的公共版本号
    private boolean isExitCommon(){
        //判断SDK中是否已经集成的有公共版本号
        String isComFolderExit= H5FileCompareUtil.isComFolderExit(getApplicationContext());
        // An empty result counts as no common folder, so initData takes the checkH5ComSdk path.
        if(TextUtils.isEmpty(isComFolderExit)){
            return false;
        }
        else{
            // The manager flag lets H5ComIntentService start once while it stays set; it is set
            // after the start. True is returned without waiting for that service.
            if(!H5PlugManager.getInstance().isComVersionCheck()) {
                Logc.d(TAG, "check h5 com ");
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), H5ComIntentService.class);
                getApplication().startService(intent);
                H5PlugManager.getInstance().setComVersionCheck(true);
            }
            return true;

        }

    }
    /**
     * 更新HetSDK
     */
    public void checkH5ComSdk(){

        // The app sign is the preference key under which the common version is stored;
        // downloadComSdk writes it back under the server's app sign.
        final String curAppSign=SharePreferencesUtil.getString(getApplicationContext(),"CURRENT_APP_SIGN");
        //判断通用的h5版本是否有变化
        H5FileCompareUtil.judgeCommonFolderChange(getApplicationContext(),curAppSign);

         // Read after judgeCommonFolderChange, so this value reflects whatever that check leaves
         // stored.
         curH5ComVersion=SharePreferencesUtil.getString(getApplicationContext(),curAppSign);
        H5HttpApi.getCommonZix(curAppSign).subscribe(new Action1<ApiResult<JsCommVersionBean>>() {
            @Override
            public void call(ApiResult<JsCommVersionBean> s) {
                // A non-zero code is only logged. No status is broadcast and checkH5Plug is not
                // reached.
                if(s.getCode()!=0){
                    Logc.e(TAG, "get h5 common error");
                    return ;
                }
              final   JsCommVersionBean jsCommVersionBean=    s.getData();
                if(jsCommVersionBean!=null){
                // No stored common version means download.
                if(TextUtils.isEmpty(curH5ComVersion)){
                    downloadComSdk(jsCommVersionBean);
                }
                else{
                    //比较版本号

                    String mainVersion=jsCommVersionBean.getMainVersion();
                    // Compared as integers, so server "12" beats stored "9", which a string
                    // comparison would not. If the server version is not newer, nothing further
                    // happens, and checkH5Plug is not called from here.
                    if(Integer.parseInt(mainVersion)>Integer.parseInt(curH5ComVersion)){
                        downloadComSdk(jsCommVersionBean);
                    }
                }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                if(e!=null&&e instanceof com.calsalio.basic.data.http.retrofit2.exception.ApiException){
                    ApiException apiException=(ApiException)e;
                    // Code 100022707 ends with 1006, as in checkH5Plug.
                    if(apiException.getCode()==100022707) {
                        Logc.d(TAG, apiException.toString());
                        if(hetH5PlugDownLoadEvent!=null){
                            hetH5PlugDownLoadEvent.setStatus(1006);
                            sendMsg();
                        }
                    }
                    else{
                        // Other API codes are reported only when no common version is stored.
                        if(TextUtils.isEmpty(curH5ComVersion)){
                            if(hetH5PlugDownLoadEvent!=null){
                                hetH5PlugDownLoadEvent.setStatus(1005);
                                hetH5PlugDownLoadEvent.setErrId(1003);
                                hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                                sendMsg();
                            }
                        }
                    }

                }
                else{
                    // Non-API failures are always reported as 1005/1003 here.
                    Logc.e(TAG + "get h5 plug error"+(e!=null?e.getMessage():""));
                    if(hetH5PlugDownLoadEvent!=null){
                        hetH5PlugDownLoadEvent.setStatus(1005);
                        hetH5PlugDownLoadEvent.setErrId(1003);
                        hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                        sendMsg();
                    }

                }
            }
        });


    }


    /**
     * Downloads the common zip into the cache dir, unzips it against the server's MD5, records its
     * size and version, and then runs the device check. An empty URL returns without any
     * broadcast.
     */
    private void downloadComSdk(final JsCommVersionBean jsCommVersionBean){
        Api api=Api.getInstance();
        String path=getApplication().getCacheDir().toString();
        final  String downUrl= jsCommVersionBean.getUrl();
        if(!TextUtils.isEmpty(downUrl)){
            api.download(downUrl, path, new DownloadProgressListener() {
                @Override
                public void onStart() {
                    Logc.d(TAG, "on start download common zip");
                }

                // Progress of the common package is not broadcast; only the device package reports
                // 1002.
                @Override
                public void update(long bytesRead, long contentLength, boolean done) {

                }

                @Override
                public void onFailed(Throwable throwable) {
                    Logc.e("return url is " + (throwable != null ? throwable.toString() : ""));
                    if(hetH5PlugDownLoadEvent!=null){
                        hetH5PlugDownLoadEvent.setStatus(1005);
                        hetH5PlugDownLoadEvent.setErrId(1003);
                        hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                        sendMsg();
                    }
                }

                @Override
                public void onComplete(String s) {
                    Logc.d(TAG, "on finish download common zip");
                    try {
                        //对下载的文件进行解压缩操作
                        String md5Value=jsCommVersionBean.getFileMd5();
                        // Both the downloaded file path and the expected MD5 are required. In both
                        // failure branches the stored common version is cleared to null, so the
                        // next checkH5ComSdk sees it empty and downloads again.
                        if(!TextUtils.isEmpty(s)&&!TextUtils.isEmpty(md5Value))

                        {
                            String fileName= H5FileUtils.upZipFile(getApplicationContext(), s,md5Value);
                            if(!TextUtils.isEmpty(fileName)){
                                //获取下载的zip包在本地的实际路径
                                String curLocalUrl=H5FileUtils.getfolderPath(getApplicationContext())+fileName;
                                long fileSize= H5FileUtils.getfolderSize(getApplicationContext(),curLocalUrl);
                                //将大小和版本号存储在本地
                                SharePreferencesUtil.putLong(getApplicationContext(),"H5_COMMON_SIZE"+jsCommVersionBean.getAppSign(),fileSize);
                                // Version goes under the app sign itself, the key checkH5ComSdk
                                // reads; checkH5Plug then continues the device check with
                                // curDeviceBean set by initData.
                                SharePreferencesUtil.putString(getApplicationContext(),jsCommVersionBean.getAppSign(),jsCommVersionBean.getMainVersion());
                                checkH5Plug();
                            }
                            else{
                                //解压失败，则重新下载
                                SharePreferencesUtil.putString(getApplicationContext(), jsCommVersionBean.getAppSign(),null);
                                if(hetH5PlugDownLoadEvent!=null){
                                    hetH5PlugDownLoadEvent.setStatus(1005);
                                    hetH5PlugDownLoadEvent.setErrId(1003);
                                    hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                                    sendMsg();
                                }

                            }
                        }
                        else{
                            //解压失败，则重新下载
                            SharePreferencesUtil.putString(getApplicationContext(), jsCommVersionBean.getAppSign(),null);
                            if(hetH5PlugDownLoadEvent!=null){
                                hetH5PlugDownLoadEvent.setStatus(1005);
                                hetH5PlugDownLoadEvent.setErrId(1003);
                                hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                                sendMsg();
                            }
                        }

                    } catch (IOException e) {
                        // On an IOException the stored version is not cleared, unlike the branches
                        // above.
                        Logc.e(TAG+e.getMessage());
                        if(hetH5PlugDownLoadEvent!=null){
                            hetH5PlugDownLoadEvent.setStatus(1005);
                            hetH5PlugDownLoadEvent.setErrId(1003);
                            hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                            sendMsg();
                        }
                    }
                }
            });

        }
    }

    /**
     * Sends nothing until a bean exists. Receivers get the current contents of the shared bean
     * under the fixed extra key.
     */
    private void sendMsg(){
        if(hetH5PlugDownLoadEvent!=null){
            Intent local = new Intent(SERVICE_RECEIVER_PLUG);
            local.putExtra("H5_PLUG_SERVICE_MSG_STATUES_DATA", hetH5PlugDownLoadEvent);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(local);
        }
    }
    /**
     * Device package download. Failures of the download itself, or an empty URL, use errId 1002;
     * unzip and path failures in dealPlugDownloadPath use 1003.
     */
    private void downloadH5Plug(final JsDeviceVersionBean jsDeviceVersionBean){
        Api api=Api.getInstance();
        String path=getApplication().getCacheDir().toString();
        final  String downUrl= jsDeviceVersionBean.getUrl();
        if(!TextUtils.isEmpty(downUrl)){
            api.download(downUrl, path, new DownloadProgressListener() {
                @Override
                public void onStart() {
                    Logc.d(TAG+"download h5 plug","onStart");

                }

                @Override
                public void update(long bytesRead, long contentLength, boolean done) {
                    // The final update with done=true sends no progress; completion is handled in
                    // onComplete.
                    if(!done){
                       // Multiplied as long before the cast, e.g. 512 of 2048 bytes gives
                       // 51200/2048 = 25. An unknown or zero length gives 0, and values over 100
                       // are capped.
                       int progess=contentLength>0?(int)(bytesRead*100/contentLength):0;
                        if(progess>100){
                            progess=100;
                        }
                        if(hetH5PlugDownLoadEvent!=null){
                            hetH5PlugDownLoadEvent.setStatus(1002);
                            hetH5PlugDownLoadEvent.setProgess(progess);
                            sendMsg();
                        }
                    }

                }

                @Override
                public void onFailed(Throwable throwable) {
                    Logc.e( TAG+"download h5 plug "+(throwable!=null?throwable.toString():""));
                    if(hetH5PlugDownLoadEvent!=null){
                        hetH5PlugDownLoadEvent.setStatus(1005);
                        hetH5PlugDownLoadEvent.setErrId(1002);
                        hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                        sendMsg();
                    }
                }

                @Override
                public void onComplete(String s) {
                    // Runs the unzip and bookkeeping, which ends in 1003 and the finish message or
                    // in an error.
                    dealPlugDownloadPath(s,jsDeviceVersionBean);
                }
            });

        }
        else{
            // With no URL there is nothing to download, so the error is sent right away.
            if(hetH5PlugDownLoadEvent!=null){
                hetH5PlugDownLoadEvent.setStatus(1005);
                hetH5PlugDownLoadEvent.setErrId(1002);
                hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                sendMsg();
            }
        }
    }

    /**
     * Unzips the package, renames the folder to carry product id and version, and stores size,
     * version and page path. For example, folder ".../abc", product 42 and version 3 become
     * ".../abc_productId_42_version_3", with "_<userId>" inserted after "abc" in user-id mode.
     */
    private void dealPlugDownloadPath(String s,JsDeviceVersionBean jsDeviceVersionBean){
        try {
            //对下载的文件进行解压缩操作
            String md5Value=jsDeviceVersionBean.getFileMd5();
            // Without a file path or MD5 this is reported as 1005/1003. Unlike the common package,
            // no stored value is cleared.
            if(!TextUtils.isEmpty(s)&&!TextUtils.isEmpty(md5Value))

            {
                String fileName= H5FileUtils.upZipFile(getApplicationContext(), s,md5Value);
                if(!TextUtils.isEmpty(fileName)){
                    //获取设备h5控件下载的zip包在本地的实际路径
                    String curLocalUrl=H5FileUtils.getfolderPath(getApplicationContext())+fileName;
                    // With no product id the folder keeps its unzip name.
                    if(!TextUtils.isEmpty(jsDeviceVersionBean.getProductId())){
                        if(H5Variable.testForH5DownWithUserId) {
                            curLocalUrl = H5FileUtils.renameFile(curLocalUrl, curLocalUrl+ "_" + userBean.getUserId() + "_productId_" + jsDeviceVersionBean.getProductId() + "_version_" + jsDeviceVersionBean.getMainVersion());
                        }else{
                            curLocalUrl = H5FileUtils.renameFile(curLocalUrl, curLocalUrl+ "_productId_" + jsDeviceVersionBean.getProductId() + "_version_" + jsDeviceVersionBean.getMainVersion());
                        }
                    }
                    //产品对应的文件大小
                    long fileSize= H5FileUtils.getfolderSize(getApplicationContext(),curLocalUrl);
                    //将大小、版本号和路径存储在本地
                    SharePreferencesUtil.putLong(getApplicationContext(),"H5_PRODUCTID_SIZE"+jsDeviceVersionBean.getProductId(),fileSize);
                    // The "page" subfolder, not the package root, is what gets stored and
                    // broadcast as the H5 path.
                    String folerPath=curLocalUrl+"/page";
                    // These two keys are the ones checkH5Plug reads on the next check to find the
                    // cached page and its version.
                    SharePreferencesUtil.putString(getApplicationContext(), "H5_PRODUCTID_VERSION"+jsDeviceVersionBean.getProductId(),jsDeviceVersionBean.getMainVersion());
                    SharePreferencesUtil.putString(getApplicationContext(), "H5_PRODUCTID_URL_DEV"+jsDeviceVersionBean.getProductId(),folerPath);
                    if(hetH5PlugDownLoadEvent!=null){
                        hetH5PlugDownLoadEvent.setStatus(1003);
                        hetH5PlugDownLoadEvent.setH5PlugPath(folerPath);
                        sendMsg();
                    }
                    // The finish message is queued after 1003, so receivers see the path before
                    // status 1006.
                    sendFinishMsg();
                }
                else{
                    //解压失败，则重新下载
                    if(hetH5PlugDownLoadEvent!=null){
                        hetH5PlugDownLoadEvent.setStatus(1005);
                        hetH5PlugDownLoadEvent.setErrId(1003);
                        hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                        sendMsg();
                    }
                }
            }
            else{
                //解压失败，则重新下载
                if(hetH5PlugDownLoadEvent!=null){
                    hetH5PlugDownLoadEvent.setStatus(1005);
                    hetH5PlugDownLoadEvent.setErrId(1003);
                    hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                    sendMsg();
                }
            }

        } catch (IOException e) {
            // IO failures during unzip or rename are reported like a failed unzip.
            Logc.e(TAG,e.toString());
            if(hetH5PlugDownLoadEvent!=null){
                hetH5PlugDownLoadEvent.setStatus(1005);
                hetH5PlugDownLoadEvent.setErrId(1003);
                hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                sendMsg();
            }
        }
    }

    /**
     * Posts to the main looper with a 50 ms delay, so 1006 follows the status just sent. It sets
     * 1006 on the shared bean at the time it runs, on the main thread, not at the time it is
     * posted.
     */
    private void sendFinishMsg(){
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(hetH5PlugDownLoadEvent!=null){
                    hetH5PlugDownLoadEvent.setStatus(1006);
                    sendMsg();
                }
            }
        },50);
    }
}
