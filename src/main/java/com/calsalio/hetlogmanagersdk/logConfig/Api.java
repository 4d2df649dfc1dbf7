/*
 * Builds Retrofit-backed request objects for the log SDK: a lazily created singleton holds an
 * ApiService, and two upload methods send zipped log or statistic files as multipart parts. Each
 * upload method creates its own FileUploadApi from a Retrofit instance tagged with a string
 * resource. It then collects form parts and files in a HetParamsMerge and returns the upload
 * Observable with RxSchedulers.io_main applied. The two methods differ only in request signing and
 * in the extra form part they add.
 */
package com.calsalio.hetlogmanagersdk.logConfig;

import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.api.utils.ApiService;
import com.calsalio.basic.data.api.utils.FileUploadApi;
import com.calsalio.basic.data.http.okhttp.listener.UploadProgressListener;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.net.R;

import java.io.File;

import rx.Observable;

public class Api {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static Api instance = null;
    private ApiService apiService;

    private void createservice() {

        apiService = RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName()))
                .create(ApiService.class);
    }


    /**
     * Creates the instance only while it is null, but calls createservice on every call, so each
     * caller gets an apiService built from a fresh Retrofit lookup.
     */
    public static Api getInstance() {
        if (instance == null) {
            synchronized (Api.class) {
                instance = new Api();
            }
        }
        instance.createservice();
        return instance;
    }

    /**
     * 日志、统计信息文件压缩包 上传服务
     */
    public Observable<ApiResult<String>> uploadTextFiles(int fileType, String path, String key, UploadProgressListener listener, File... files) {
        FileUploadApi server = RetrofitManager.getRetrofit(new OkHttpTag(true, AppNetDelegate.getAppContext().getString(R.string.common_basic_upload_file))).create(FileUploadApi.class);
        // Upload parameters: not signed, timestamped, and not marked as HTTPS.
        HetParamsMerge partss = new HetParamsMerge()
                .setPath(path)
                .sign(false)
                .timeStamp(true)
                .isHttps(false);
        // The fileType part is added inside the loop, so it is added once per file; with two files
        // the request carries two fileType parts.
        for (File file : files) {
            partss.addPart("fileType", fileType + "");
            partss.addFiles(key, file, listener);
        }
        return server.uploadFilesWithParts(path, partss.buildParts())
                .compose(RxSchedulers.io_main());
    }


    /**
     * 日志、统计信息文件压缩包 上传服务
     */
    public Observable<ApiResult<String>> uploadTextFilesForDataPlatform(int fileType, String path, String key, UploadProgressListener listener, File... files) {
        // Same flow as uploadTextFiles, but the request is signed and carries an isOpenid part set
        // to "1" in place of fileType.
        FileUploadApi server = RetrofitManager.getRetrofit(new OkHttpTag(true, AppNetDelegate.getAppContext().getString(R.string.common_basic_upload_file))).create(FileUploadApi.class);
        HetParamsMerge partss = new HetParamsMerge()
                .setPath(path)
                .sign(true)
                .timeStamp(true)
                .isHttps(false);
        for (File file : files) {
            partss.addPart("isOpenid", "1");
            partss.addFiles(key, file, listener);
        }

        return server.uploadFilesWithParts(path, partss.buildParts())
                .compose(RxSchedulers.io_main());
    }

}
