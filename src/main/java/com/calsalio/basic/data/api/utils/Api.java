/*
 * Wraps ApiService calls. Each method builds its path from a prefix read once at class load, fills
 * a HetParamsMerge with business parameters, chooses signing, token and timestamp options, and
 * attaches the schedulers before returning the Observable, which sends nothing until subscribed.
 * Downloads take a separate route: a raw OkHttp call on a thread of their own, streamed straight
 * to a file, with listener callbacks on that thread.
 */
package com.calsalio.basic.data.api.utils;

import android.content.Context;
import android.text.TextUtils;

import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.constact.ComParamContact;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.basic.data.http.okhttp.listener.DownloadProgressListener;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.data.http.retrofit2.exception.ServerException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.StrategyBean;
import com.calsalio.basic.utils.MD5;
import com.calsalio.log.Logc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import rx.Observable;

/**
 * <p>描述：基础公共接口</p>
 * Push strategy, current user, account login, device data upload and file download. Requests go
 * to the cloud host through RetrofitManager; results are delivered on the main thread and failures
 * arrive as ApiException.
 */
public class Api {

    private static Api instance = null;
    /**
     * Replaced on the one shared instance by every getInstance() call, so every holder of Api sees
     * the latest service.
     */
    private ApiService apiService;

    /**
     * Carries its own leading slash, unlike USER_PREFIX, which get() prefixes with "/". For
     * example, a version of "v1" gives "/v1/push/addImei".
     */
    private static final String PUSH_PREFIX = AppNetDelegate.httpPrefixPush == null
            ? "/" + AppNetDelegate.getHttpVersion() : "/" + AppNetDelegate.getHttpPrefixPush();
    private static final String USER_PREFIX = AppNetDelegate.httpPrefixUser == null
            ? AppNetDelegate.getHttpVersion() : AppNetDelegate.httpPrefixUser;

    private void createservice() {
        apiService = RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create(ApiService.class);
    }

    /**
     * The service is created again on every call, so it follows a host switch (after
     * RetrofitManager.release()).
     */
    public static Api getInstance() {
        if (instance == null) {
            synchronized (Api.class) {
                if (instance == null) {
                    instance = new Api();
                }
            }
        }
        instance.createservice();
        return instance;
    }

    /**
     * 上报推送通道的 Registration ID，返回分配的策略号
     */
    public Observable<ApiResult<StrategyBean>> addImei(String registrationID) {
        String path = PUSH_PREFIX + "/push/addImei";
        HetParamsMerge params = new HetParamsMerge();
        // An empty or null ID leaves "imei" out of the parameters instead of sending a blank
        // value.
        if (!TextUtils.isEmpty(registrationID)) {
            params.add("imei", registrationID);
        }
        // The same path string goes to setPath() and to the request URL, so the parameters are
        // prepared for the path actually called; imei is added before getParams() so it is part of
        // the returned map.
        return apiService.addImei(path, params.setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<StrategyBean>>apply_io_main());
    }

    /**
     * 获取策略号，json 作为请求体发送
     */
    public Observable<ApiResult<StrategyBean>> getStrategy(String json) {
        String path = PUSH_PREFIX + "/push/getStrategy";
        // A null json becomes an empty JSON body; the signed common parameters go in the query
        // string, not in the body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json == null ? "" : json);
        return apiService.getStrategy(path, new HetParamsMerge().setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams(), body)
                .compose(RxSchedulers.<ApiResult<StrategyBean>>apply_io_main());
    }

    /**
     * 获取当前登录用户。The reply is delivered whatever its code, so a caller can react to codes
     * such as "logged in elsewhere". A path registered for "user/get" in AppNetDelegate replaces
     * the default, and its method decides between POST and GET.
     */
    public Observable<ApiResult<Object>> get() {
        // Default path, for example "/v1/user/get" when USER_PREFIX is "v1"; a registered config
        // replaces it whole, prefix included.
        String path = "/" + USER_PREFIX + "/user/get";
        AppNetDelegate.ApiConfig apiConfig = AppNetDelegate.getApiConfig(AppNetDelegate.ApiKey.USER_GET);
        if (apiConfig != null) {
            path = apiConfig.getPath();
        }
        HetParamsMerge params = new HetParamsMerge();
        Observable<ApiResult<Object>> result;
        // Without a config the request is always a GET. POST signs with sign(true) and GET with
        // signget(true).
        if (apiConfig != null && apiConfig.isPost()) {
            result = apiService.postUserInfo(path, params.setPath(path).isHttps(true).sign(true)
                    .accessToken(true).timeStamp(true).getParams());
        } else {
            result = apiService.getUserInfo(path, params.setPath(path).isHttps(true).signget(true)
                    .accessToken(true).timeStamp(true).getParams());
        }
        return result.compose(RxSchedulers.<ApiResult<Object>>apply_io_main());
    }

    /**
     * 账号密码登录，emits the auth data; a reply with another code than 0 fails with an
     * ApiException.
     */
    public Observable<AuthModel> login(String username, String password) {
        String path = ComParamContact.Login.PATH;
        // The password is encrypted with encrypt4login and APP_SECRET before it goes into the
        // form; unlike the other calls, accessToken(true) is not requested here.
        return apiService.login(path, new HetParamsMerge()
                .add(ComParamContact.Login.ACCOUNT, username)
                .add(ComParamContact.Login.PASSWORD, MD5.encrypt4login(password, AppConstant.APP_SECRET))
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.<AuthModel>_io_main());
    }

    /**
     * 上传设备数据文件：deviceId and the data as multipart part "file", signed, with token.
     */
    public Observable<ApiResult<String>> uploadDeviceFiles(String path, String deviceId, byte[] data) {
        // A FileUploadApi is created from the current Retrofit on every call rather than kept, so
        // it follows host switches too.
        FileUploadApi server = RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create(FileUploadApi.class);
        HetParamsMerge parts = new HetParamsMerge()
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true);
        parts.addPart("deviceId", deviceId == null ? "" : deviceId);
        // The file part is named after the device: deviceId "A1" gives "A1.dat" and null gives
        // "device.dat". Null data uploads an empty file, and a null deviceId is sent as an empty
        // field.
        parts.addBytes("application/octet-stream", (deviceId == null ? "device" : deviceId) + ".dat", "file",
                data == null ? new byte[0] : data);
        // Built after both parts are added, so the returned list carries them along with the
        // signed common parameters.
        List<okhttp3.MultipartBody.Part> body = parts.buildParts();
        return server.uploadFilesWithParts(path, body)
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    /**
     * Downloads url into the folder dir under the URL's file name.
     */
    public void download(String url, String dir, DownloadProgressListener listener) {
        // A null fileName makes runDownload take the name from the URL.
        download(url, dir, null, listener);
    }

    /**
     * Downloads url into dir/fileName on a background thread. dir may be absolute, or a folder
     * name inside the app's external files folder (its files folder when there is none). The
     * listener is called on the download thread.
     */
    public void download(final String url, final String dir, final String fileName, final DownloadProgressListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Downloads of one URL run one at a time, listener included: another would rewrite
                // the file while the first listener still reads or deletes it.
                synchronized (String.valueOf(url).intern()) {
                    runDownload(url, dir, fileName, listener);
                }
            }
        }, "Api-download").start();
    }

    private void runDownload(String url, String dir, String fileName, DownloadProgressListener listener) {
        if (listener != null) {
            // onStart() comes before any check, so even an invalid URL gets onStart() followed by
            // onFailed().
            listener.onStart();
        }
        // Declared outside the try so the catch can delete a partly written file.
        File target = null;
        try {
            HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
            // A null or unparsable URL fails here, before any folder is created.
            if (httpUrl == null) {
                throw new IOException("Illegal download url: " + url);
            }
            File folder = folderOf(dir);
            if (!folder.exists() && !folder.mkdirs()) {
                throw new IOException("Can't create " + folder);
            }
            String name = fileName;
            if (TextUtils.isEmpty(name)) {
                List<String> segments = httpUrl.pathSegments();
                name = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
            }
            // Falls back when the URL path has no file name, for example one ending in "/"; the
            // name then carries the current time in milliseconds.
            if (TextUtils.isEmpty(name)) {
                name = "download_" + System.currentTimeMillis();
            }
            target = new File(folder, name);

            // The download client has none of the shared interceptors, so the URL is fetched
            // exactly as given.
            Request request = new Request.Builder().url(httpUrl).get().build();
            try (Response response = OkHttpManager.getDownloadClient().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new ServerException(response.code(), "HTTP " + response.code() + " " + response.message());
                }
                ResponseBody body = response.body();
                if (body == null) {
                    throw new ServerException(-1, "Empty download body");
                }
                long total = body.contentLength();
                long read = 0;
                byte[] buffer = new byte[8192];
                // An existing file of the same name is overwritten from the start, since
                // FileOutputStream truncates it.
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        read += count;
                        if (listener != null) {
                            listener.update(read, total, false);
                        }
                    }
                    out.flush();
                }
                if (listener != null) {
                    // An unknown length (-1) is replaced by the bytes read in the final call, for
                    // example (5000, 5000, true).
                    listener.update(read, total < 0 ? read : total, true);
                }
            }
        } catch (Exception e) {
            Logc.e("download failed: " + url + ", " + e.getMessage());
            // A failed run deletes whatever is at the target path, so no partial file stays
            // behind.
            if (target != null && target.exists()) {
                target.delete();
            }
            if (listener != null) {
                listener.onFailed(e);
            }
            return;
        }
        // target is non-null whenever this line is reached, because the try only completes after
        // assigning it.
        if (listener != null) {
            listener.onComplete(target.getAbsolutePath());
        }
    }

    private static File folderOf(String dir) throws IOException {
        // Example: "/sdcard/x" is used as is; "apk" becomes the folder apk inside the external
        // files folder; null or empty gives that base folder itself.
        if (!TextUtils.isEmpty(dir) && new File(dir).isAbsolute()) {
            return new File(dir);
        }
        Context context = AppNetDelegate.getAppContext();
        if (context == null) {
            // Thrown as an IOException so that runDownload reports it through onFailed().
            throw new IOException("AppDelegate is not initialised");
        }
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return TextUtils.isEmpty(dir) ? base : new File(base, dir);
    }
}
