/*
 * Background service that downloads one device's H5 plugin package and reports each stage through
 * local broadcasts. The package record arrives in the intent. Progress, failure, the unpack result
 * and a delayed finish are all written into one shared event object, which is broadcast again at
 * each stage. After unpacking, the folder is renamed to include the product and version, and its
 * size, version and page path are saved in preferences keyed by product id.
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
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.h5.sdk.bean.H5GetPlugBean;
import com.calsalio.h5.sdk.bean.H5UserBean;
import com.calsalio.h5.sdk.bean.JsDeviceVersionBean;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.mvp.api.H5HttpRequestApi;
import com.calsalio.h5.sdk.utils.H5FileUtils;
import com.calsalio.h5.sdk.utils.H5Variable;
import com.calsalio.log.Logc;

import java.io.IOException;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * h5下载服务
 */
public class H5NewPlugIntentService extends IntentService {

    private final String TAG = HetH5SdkBaseManager.COMMON_TAG + H5NewPlugIntentService.class.getSimpleName();
    /**
     * Record of the package to fetch; it is set from each intent and read by the download
     * callbacks.
     */
    private JsDeviceVersionBean jsDeviceVersionBean;
    /**
     * Starts as an empty bean and is replaced by the fetched user. Only its user id is read, when
     * the unpacked folder is named.
     */
    private H5UserBean userBean = new H5UserBean();

    //广播
    public String SERVICE_RECEIVER_NEW_PLUG = "com.calsalio.h5.new.plug.receiver";
    public H5NewPlugIntentService() {
        super("H5PlugIntentService");
    }

    /**
     * One event object for the whole service. Each stage overwrites its status and fields and
     * broadcasts the same object, so fields set earlier, such as the error id, stay in later
     * messages unless they are overwritten.
     */
    private H5GetPlugBean hetH5PlugDownLoadEvent=new H5GetPlugBean();

    @Override
    protected void onHandleIntent(Intent intent) {
        // Reads the package record from the extra stored under this key by the component that
        // starts the service.
        this.jsDeviceVersionBean = (JsDeviceVersionBean) intent.getSerializableExtra("H5_DEVICE_PLUG_BEAN");

        if(hetH5PlugDownLoadEvent!=null) {
            // Status 1000 is broadcast before any network work starts.
            hetH5PlugDownLoadEvent.setStatus(1000);
            sendMsg();
        }
        // When the flag is set, the download waits for getUser to complete. If getUser errors,
        // completion never fires, so nothing is downloaded and an error is broadcast instead.
        if (!H5Variable.testForH5DownWithUserId){
            //下载h5文件
            downloadH5Plug(jsDeviceVersionBean);
        }else {
            //获取用户信息
            H5HttpRequestApi.getInstance().getUser().subscribe(new Action1<H5UserBean>() {
                @Override
                public void call(H5UserBean h5UserBean) {
                    userBean = h5UserBean;

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Logc.e(TAG + "get user " + throwable.toString());
                    if(hetH5PlugDownLoadEvent!=null) {
                        // The user fetch failed: status 1005 with error id 1002, the same code
                        // used for a failed download.
                        hetH5PlugDownLoadEvent.setStatus(1005);
                        hetH5PlugDownLoadEvent.setErrId(1002);
                        hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                        sendMsg();
                    }
                }
            }, new Action0() {
                @Override
                public void call() {
                    //下载h5文件
                    downloadH5Plug(jsDeviceVersionBean);
                }
            });
        }
    }

    /**
     *  发送消息
     * */
    private void sendMsg(){
        if(hetH5PlugDownLoadEvent!=null) {
            // Receivers listen for this action; the event travels as the
            // H5_PLUG_SERVICE_MSG_STATUES_DATA extra, delivered only within this app.
            Intent intent = new Intent(SERVICE_RECEIVER_NEW_PLUG);
            intent.putExtra("H5_PLUG_SERVICE_MSG_STATUES_DATA", hetH5PlugDownLoadEvent);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }

    /**
     * 下载h5插件
     *
     * @param  jsDeviceVersionBean 包含下载地址
     */
    private void downloadH5Plug(final JsDeviceVersionBean jsDeviceVersionBean) {

        String path = getApplication().getCacheDir().toString();

        String downUrl = jsDeviceVersionBean.getUrl();
        // A missing URL or cache path is reported as the download error at once, without making a
        // request.
        if (!TextUtils.isEmpty(downUrl)&&!TextUtils.isEmpty(path)) {
            Api.getInstance().download(downUrl, path, new DownloadProgressListener() {
                @Override
                public void onStart() {
                    Logc.d(TAG + "download h5 plug", "onStart");
                }

                @Override
                public void update(long bytesRead, long contentLength, boolean done) {
                    // Progress is broadcast only while the download runs; the final update with
                    // done set sends nothing.
                    if (!done) {
                        // For example, 500 of 1000 bytes gives 50, and 250 gives 25; an unknown
                        // length (-1) gives 0. The value is capped only at 100.
                        int currentProgress = contentLength > 0 ? (int) (bytesRead * 100 / contentLength) : 0;
                        if(currentProgress>100){
                           currentProgress=100;
                        }
                        if(hetH5PlugDownLoadEvent!=null) {
                            // Each update sends status 1002 with the current percent, so one
                            // download can produce many broadcasts.
                            hetH5PlugDownLoadEvent.setStatus(1002);
                            hetH5PlugDownLoadEvent.setProgess(currentProgress);
                            sendMsg();
                        }
                    }
                }

                @Override
                public void onFailed(Throwable throwable) {
                    Logc.e(TAG + "download h5 plug " + throwable.toString());
                    if(hetH5PlugDownLoadEvent!=null) {
                        hetH5PlugDownLoadEvent.setStatus(1005);
                        hetH5PlugDownLoadEvent.setErrId(1002);
                        hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                        sendMsg();
                    }
                }

                @Override
                public void onComplete(String url) {

                    dealPlugDownloadPath(url, jsDeviceVersionBean);

                }
            });
        } else {
            if(hetH5PlugDownLoadEvent!=null) {
                hetH5PlugDownLoadEvent.setStatus(1005);
                hetH5PlugDownLoadEvent.setErrId(1002);
                hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                sendMsg();
            }
        }
    }

    /**
     * 处理下载的h5插件路径
     * @param url
     * @param jsDeviceVersionBean
     */
    private void dealPlugDownloadPath(String url, JsDeviceVersionBean jsDeviceVersionBean){
        try {
            //获取监测到的插件的MD5值
            String md5Value=jsDeviceVersionBean.getFileMd5();

            // Without a downloaded file path or an expected MD5, unpacking is skipped and error id
            // 1003 is sent.
            if(!TextUtils.isEmpty(url)&&!TextUtils.isEmpty(md5Value)) {
                // Passes the expected MD5 to the unpacker; an empty returned folder name is
                // treated as failure.
                String zipPath = H5FileUtils.upZipFile(getApplicationContext(), url, md5Value);
                if (!TextUtils.isEmpty(zipPath)) {
                    String folderPath=H5FileUtils.getfolderPath(getApplicationContext());
                    // The package folder is the H5 root folder plus the folder name returned by
                    // the unpacker.
                    String filePath = folderPath + zipPath;

                            // With a product id the folder is renamed. For example, folder pkg,
                            // user 42, product 7 and version 3 give pkg_42_productId_7_version_3,
                            // or pkg_productId_7_version_3 when the flag is off. Without a product
                            // id the name is kept.
                            if (!TextUtils.isEmpty(jsDeviceVersionBean.getProductId())) {
                                if(H5Variable.testForH5DownWithUserId){
                                    filePath = H5FileUtils.renameFile(filePath, filePath + "_" + userBean.getUserId() + "_productId_" + jsDeviceVersionBean.getProductId() + "_version_" + jsDeviceVersionBean.getMainVersion());
                                }else {
                                    filePath = H5FileUtils.renameFile(filePath, filePath + "_productId_" + jsDeviceVersionBean.getProductId() + "_version_" + jsDeviceVersionBean.getMainVersion());
                                }

                            }
                            //只是获取设备文件夹所占用的内存值
                            long h5subSize = H5FileUtils.getfolderSize(getApplicationContext(), filePath);
                            // The size is measured on the renamed folder before /page is appended,
                            // and it is keyed by product id.
                            SharePreferencesUtil.putLong(getApplicationContext(), "H5_PRODUCTID_SIZE" + jsDeviceVersionBean.getProductId(), h5subSize);

                            // The saved and broadcast path points at the page subfolder inside the
                            // package folder.
                            filePath = filePath + "/page";
                            //保存新的版本
                            SharePreferencesUtil.putString(getApplicationContext(), "H5_PRODUCTID_VERSION" + jsDeviceVersionBean.getProductId(), jsDeviceVersionBean.getMainVersion());
                            //保存新的路径
                            SharePreferencesUtil.putString(getApplicationContext(), "H5_PRODUCTID_URL_DEV" + jsDeviceVersionBean.getProductId(), filePath);

                    // Status 1003 carries the page path; the finish status follows in a separate
                    // message.
                    if(hetH5PlugDownLoadEvent!=null) {
                        hetH5PlugDownLoadEvent.setStatus(1003);
                        hetH5PlugDownLoadEvent.setH5PlugPath(filePath);
                        sendMsg();
                    }
                    sendFinishMsg();
                } else {
                    sendErrorMsg();

                }
            }else {
                sendErrorMsg();

            }
        } catch (IOException e) {
            // Any IOException from unpacking, renaming or measuring is logged and reported like
            // any other unpack failure.
            Logc.e(TAG,e.toString());
            sendErrorMsg();
        }
    }

    /**
     *
     * 发送异常错误信息
     * */
    private void sendErrorMsg(){
        if(hetH5PlugDownLoadEvent!=null) {
            hetH5PlugDownLoadEvent.setStatus(1005);
            // Error id 1003 marks failures after the download, set apart from id 1002, which is
            // used for a failed user fetch or download.
            hetH5PlugDownLoadEvent.setErrId(1003);
            hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
            sendMsg();
        }
    }

    /**
     *
     * 延迟一会发送完成信息
     * */
    private void sendFinishMsg(){
        //延迟一会发送消息
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread 50 ms after the path message, switches the shared event
                // to status 1006 and broadcasts it again.
                if(hetH5PlugDownLoadEvent!=null) {
                    hetH5PlugDownLoadEvent.setStatus(1006);
                    sendMsg();
                }
            }
        },50);
    }

}
