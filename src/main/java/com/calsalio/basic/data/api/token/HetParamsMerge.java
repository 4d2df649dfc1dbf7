/*
 * Collects request parameters or multipart parts, then merges in the common fields appId,
 * accessToken, timestamp and an MD5 sign. Callers chain the builder: setPath appends the path to
 * the host URL and records the raw path, isHttps fixes the scheme, sign or signget choose the
 * verb, and getParams or buildParts run the merge. The sign covers the verb, the final URL, every
 * parameter in key order and the app secret, so all parameters must be added before getParams.
 * RequestUtils.sRequestCallBack may rewrite the path, verb and parameters, keyed by the raw path.
 */
package com.calsalio.basic.data.api.token;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.http.okhttp.body.UploadProgressRequestBody;
import com.calsalio.basic.data.http.okhttp.listener.UploadProgressListener;
import com.calsalio.basic.data.http.okhttp.util.RequestBodyUtils;
import com.calsalio.basic.data.http.okhttp.util.RequestUtils;
import com.calsalio.basic.utils.MD5;
import com.calsalio.log.Logc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * <p>描述：参数合并器</p>
 * (合并appId、accessToken、timestamp、签名等公共请求参数)<br>
 */
public class HetParamsMerge {

    /**
     * When true, every setPath call prints a stack trace, showing which caller built the request.
     */
    public static boolean showCallStack = false;

    /**
     * A TreeMap keeps keys in ascending order, which the signature text relies on.
     */
    private TreeMap<String, String>  mParams = new TreeMap<>();
    private List<MultipartBody.Part> mParts  = new ArrayList<>();

    /**
     * Starts as the global host and grows when setPath appends the path, so it ends as the full
     * URL that goes into the sign.
     */
    private String mUrl = null;

    private boolean isHttps     = true;//默认必须是https访问
    /**
     * Taken from AppNetDelegate.forceAccessToken when the builder is created.
     */
    private boolean accessToken = AppNetDelegate.forceAccessToken;
    private boolean needAppId = true;
    /**
     * Despite the name, true means a timestamp is added; timeStamp(true) sets it.
     */
    private boolean noTimeStamp = false;
    /**
     * Despite the name, true means the merge adds a sign; no method here changes it, so a sign is
     * always added.
     */
    private boolean noSign      = true; //是否需要加签名
    private String  path        = null; //请求方法请求路径
    /**
     * First part of the signature text; stays POST unless sign, signget or fixConfig changes it.
     */
    private String method = "POST"; //请求方法名 GET or POST
    /**
     * The path exactly as given to setPath, before resetPath; the callback lookups in
     * sign(boolean) and getParams are keyed by it.
     */
    private String unDealPath;

    public HetParamsMerge() {
        mUrl = AppGlobalHost.getHost();
    }

    public HetParamsMerge(String url) {
        mUrl = url;
    }

    public String sign() {
        //签名原文 = 请求方法名 + 完整路径 + 请求参数（按照key的字典升序顺序排列） + 应用秘钥
        StringBuilder sb = new StringBuilder(method);

        // urlToUri also rewrites mUrl, so the scheme in the signature always matches isHttps.
        sb.append(urlToUri());
        for (String key : mParams.keySet()) {
            sb.append(key);
            sb.append("=");
            sb.append(mParams.get(key));
            sb.append("&");
        }

        sb.append(AppConstant.APP_SECRET);
        String sign = MD5.encode(sb.toString());
        Logc.e("uuok.sign: sign=" + sign + ", accessToken=" + accessToken + ", forceAccessToken=" + AppNetDelegate.forceAccessToken);
        return sign;
    }

    private String urlToUri() {//按isHttps统一mUrl的协议头
        Logc.d("mUrl=" + mUrl);
        if (!mUrl.contains("://")) {
            if (isHttps) {
                mUrl = "https://" + mUrl;
            } else {
                mUrl = "http://" + mUrl;
            }
        }
        if (!isHttps) {
            if (mUrl.contains("://")) {
                mUrl = mUrl.replace("https://", "http://");
            }
        } else {
            if (mUrl.contains("://")) {
                mUrl = mUrl.replace("http://", "https://");
            }
        }

        Uri.Builder uri = Uri.parse(mUrl).buildUpon();
        String httpUri = uri.build().toString();
        Logc.d("httpUri=" + httpUri);
        return httpUri;
    }

    public HetParamsMerge isHttps(boolean isHttps) {
        this.isHttps = isHttps;
        // Because setPath appends to mUrl, calling isHttps after setPath fixes the scheme of the
        // full URL.
        urlToUri();//重置mUrl
        return this;
    }

    /**
     * Passing true makes mergeParams and mergeParts add a timestamp.
     */
    public HetParamsMerge timeStamp(boolean timeStamp) {
        noTimeStamp = timeStamp;
        return this;
    }

    /**
     * The argument is not read. The verb comes from the callback for the raw path, falling back to
     * POST when it is empty, so setPath must run first or the lookup gets a null path.
     */
    public HetParamsMerge sign(boolean sign) {
        String method = RequestUtils.sRequestCallBack.requestMethod(this.unDealPath);
        this.method = TextUtils.isEmpty(method) ? "POST" : method;
        return this;
    }

    public HetParamsMerge signget(boolean signget) {
        // GET is set whatever the argument is.
        this.method = "GET";
        return this;
    }

    public HetParamsMerge forceHttp() {
        // Only switches to http when isHttps is already false.
        if (!isHttps && mUrl.contains("://")) {
            mUrl = mUrl.replace("https://", "http://");
        }
        return this;
    }

    /**
     * 请求参数默认添加appid为true,如有特殊请求实体中不需要添加appId参数时,调用此接口设置为false<br/><br/>
     * 如果不想添加默认为true.
     * @see HetParamsMerge#needAppId 
     */
    public HetParamsMerge needAppId(boolean needAppId) {
        this.needAppId = needAppId;
        return this;
    }

    /**
     * 要不要上传accesstoken参数<br/>
     * 当AppNetDelegate.forceAccessToken为true时,始终添加accessToken<br/>
     * @see AppNetDelegate#forceAccessToken
     */
    public HetParamsMerge accessToken(boolean accessToken) {
        this.accessToken = accessToken;
        // The global force flag overrides a false argument.
        if (AppNetDelegate.forceAccessToken) {
            this.accessToken = true;
        }
        return this;
    }

    /**
     * A repeated key overwrites the earlier value.
     */
    public HetParamsMerge add(String key, String value) {
        if (this.mParams == null) {
            this.mParams = new TreeMap<>();
        }
        this.mParams.put(key, value);
        return this;
    }

    public HetParamsMerge addMap(TreeMap hashMap) {
        if (this.mParams == null) {
            this.mParams = new TreeMap<>();
        }
        this.mParams.putAll(hashMap);
        return this;
    }

    private void addJson(String key, String value) {//暂时无用
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), value);
    }


    public HetParamsMerge addFiles(String key, final File file, final UploadProgressListener uploadListener) {
        if (AppNetDelegate.signWithPartsParam) {
            add(key, file.getName());
        }
        if (this.mParts == null) {
            this.mParts = new ArrayList<>();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/*"), file);
        if (uploadListener != null) {
            UploadProgressRequestBody uploadProgressRequestBody = new UploadProgressRequestBody(requestBody, uploadListener);

            MultipartBody.Part part = MultipartBody.Part.createFormData(key, file.getName(), uploadProgressRequestBody);
            this.mParts.add(part);
        } else {
            MultipartBody.Part part = MultipartBody.Part.createFormData(key, file.getName(), requestBody);

            this.mParts.add(part);
        }

        return this;
    }

    public HetParamsMerge addFile(String key, final File file, final UploadProgressListener uploadListener) {
        if (AppNetDelegate.signWithPartsParam) {
            add(key, file.getName());
        }
        if (this.mParts == null) {
            this.mParts = new ArrayList<>();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        if (uploadListener != null) {
            UploadProgressRequestBody uploadProgressRequestBody = new UploadProgressRequestBody(requestBody, uploadListener);

            MultipartBody.Part part = MultipartBody.Part.createFormData(key, file.getName(), uploadProgressRequestBody);
            this.mParts.add(part);
        } else {
            MultipartBody.Part part = MultipartBody.Part.createFormData(key, file.getName(), requestBody);

            this.mParts.add(part);
        }

        return this;
    }

    /**
     * The bitmap is compressed to PNG at quality 100 into memory, so the whole encoded image is
     * held as one byte array; name serves both as the part's filename and as the signed value.
     */
    public HetParamsMerge addBitmap(String key, Bitmap bitmap, final String name, final UploadProgressListener uploadListener) {
        if (AppNetDelegate.signWithPartsParam) {
            add(key, name);
        }
        if (this.mParts == null) {
            this.mParts = new ArrayList<>();
        }

        ByteArrayOutputStream buffer = new ByteArrayOutputStream(); //Create a new buffer
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer); //Encode the bitmap into the buffer

        byte[] data = buffer.toByteArray(); //Get the storage bytes

        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), data);

        if (uploadListener != null) {
            UploadProgressRequestBody uploadProgressRequestBody = new UploadProgressRequestBody(requestBody, uploadListener);

            MultipartBody.Part part = MultipartBody.Part.createFormData(key, name, uploadProgressRequestBody);
            this.mParts.add(part);
        } else {
            MultipartBody.Part part = MultipartBody.Part.createFormData(key, name, requestBody);

            this.mParts.add(part);
        }

        return this;
    }

    public HetParamsMerge addBytes(String key, byte[] bytes) {
        if (this.mParts == null) {
            this.mParts = new ArrayList<>();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), bytes);

        MultipartBody.Part part = MultipartBody.Part.createFormData(key, "streamfile.png" , requestBody);

        this.mParts.add(part);

        return this;
    }

    /**
     * Caller picks the content type and filename; like the other addBytes, this part is not
     * signed.
     */
    public HetParamsMerge addBytes(String contentType,String fileName,String key, byte[] bytes) {
        if (this.mParts == null) {
            this.mParts = new ArrayList<>();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse(contentType), bytes);

        MultipartBody.Part part = MultipartBody.Part.createFormData(key, fileName , requestBody);

        this.mParts.add(part);

        return this;
    }


    /**
     * The stream body comes from RequestBodyUtils with MEDIA_TYPE_MARKDOWN, under the fixed
     * filename "tortanex.png".
     */
    public HetParamsMerge addInputStream(String key, InputStream inputStream, final UploadProgressListener uploadListener) {
        if (this.mParts == null) {
            this.mParts = new ArrayList<>();
        }
        RequestBody requestBody = RequestBodyUtils.create(RequestBodyUtils.MEDIA_TYPE_MARKDOWN, inputStream);

        if (uploadListener != null) {
            UploadProgressRequestBody uploadProgressRequestBody = new UploadProgressRequestBody(requestBody, uploadListener);

            MultipartBody.Part part = MultipartBody.Part.createFormData(key, "tortanex.png", uploadProgressRequestBody);
            this.mParts.add(part);
        } else {
            MultipartBody.Part part = MultipartBody.Part.createFormData(key, "tortanex.png", requestBody);

            this.mParts.add(part);
        }

        return this;
    }

    /**
     * A non-empty resetPath from the callback replaces the given path. A path starting with "http"
     * replaces mUrl entirely; any other is appended, e.g. host "api.x.com" plus "/v1/login" gives
     * "api.x.com/v1/login", and urlToUri adds the scheme later. Each call appends again.
     */
    public HetParamsMerge setPath(String path) {
        if (showCallStack) {
            new Throwable().printStackTrace();
        }
        this.unDealPath = path;
        String resetPath = RequestUtils.sRequestCallBack.resetPath(path);
        this.path = TextUtils.isEmpty(resetPath) ? path : resetPath;
        Logc.d("IN param=" + path + ", resetPath=" + resetPath + ", path=" + this.path + ", mUrl=" + mUrl);
        if (this.path.startsWith("http") || this.path.startsWith("https")) {

            mUrl = this.path;
        } else {

            mUrl += this.path;
        }
        return this;
    }

    /**
     * The callback may swap the whole map (null keeps the current one); then the common fields and
     * sign are merged in. The returned map is the builder's own, and calling again re-merges,
     * replacing the earlier appId, timestamp and sign.
     */
    public TreeMap getParams() {
        TreeMap<String, String> map = RequestUtils.sRequestCallBack.resetParams(this.unDealPath, mParams);
        mParams = map == null ? mParams : map;
        mergeParams();
        String uriparams = getRequest(mUrl, mParams);
        Logc.i("uuokhttp:" + uriparams);
        return mParams;
    }

    /**
     * Builds "url?k=v&k=v" only for the log line.
     */
    private String getRequest(String api, Map<String, String> mParam) {
        StringBuilder sb = new StringBuilder();
        sb.append(api);
        sb.append("?");
        for (Iterator<String> it = mParam.keySet().iterator(); it.hasNext(); ) {
            String key = it.next();
            sb.append(key);
            sb.append("=");
            sb.append(this.mParams.get(key));
            if (it.hasNext()) {
                sb.append("&");
            }
        }

        return sb.toString();
    }

    /**
     * appId, accessToken and timestamp are put before sign() so the signature covers them; each
     * replaces any earlier value. accessToken is added only when non-empty, and the timestamp
     * comes from the local clock or from TokenManager's offset-adjusted value, depending on
     * useLocalTimestamp.
     */
    private HetParamsMerge mergeParams() {
        if (mParams == null) {
            this.mParams = new TreeMap<>();
        }
        if (needAppId) {
            if (mParams.containsKey("appId")) {
                mParams.remove("appId");
            }
            mParams.put("appId", AppConstant.APPID);
        }
        if (accessToken) {
            if (mParams.containsKey("accessToken")) {
                mParams.remove("accessToken");
            }
            // getAuthModel may load the model from preferences when the in-memory token is empty.
            String acccess = TokenManager.getInstance().getAuthModel() == null ? "" : TokenManager.getInstance().getAuthModel().getAccessToken();
            if (!TextUtils.isEmpty(acccess)) {
                mParams.put("accessToken", acccess);
            }
        }
        if (noTimeStamp) {
            if (mParams.containsKey("timestamp")) {
                mParams.remove("timestamp");
            }
            if (AppNetDelegate.useLocalTimestamp) {
                mParams.put("timestamp", String.valueOf(System.currentTimeMillis()));
            } else {
                mParams.put("timestamp", String.valueOf(TokenManager.getInstance().getTimestamp()));
            }
        }
        if (noSign) {
            if (mParams.containsKey("sign")) {
                mParams.remove("sign");
            }
            String sign = sign();
            mParams.put("sign", sign);
        }
        return this;
    }


    /**
     * Each call runs mergeParts again and appends another set of common parts to the same list.
     */
    public List<MultipartBody.Part> buildParts() {
        mergeParts();
        return this.mParts;
    }

    public HetParamsMerge addPart(String key, String value) {
        if (this.mParts == null) {
            this.mParts = new ArrayList<>();
        }
        this.mParts.add(MultipartBody.Part.createFormData(key, value));
        return this;
    }




    /**
     * Only the path field changes; mUrl and the raw path keep what setPath gave them. GET goes
     * through signget, POST is set directly, and any other verb is logged while the current method
     * stays.
     */
    public HetParamsMerge fixConfig(AppNetDelegate.ApiConfig config) {

        if (config != null) {
            this.path = config.getPath();
            if (config.isGet()) {

                signget(true);
            } else if (config.isPost()) {
                this.method = "POST";
            } else {
                Logc.e("ERROR! Slipped in unknown method " + config.getMethod());
            }
        }

        return this;
    }


    /**
     * With signWithPartsParam, mergeParams runs first, so the parts reuse the timestamp and sign
     * computed over mParams, which holds the file names added by addFile and the like; a missing
     * timestamp becomes "0". Otherwise sign() covers only mParams, so parts from addPart are not
     * signed. Unlike mergeParams, the accessToken part is added even when empty.
     */
    private HetParamsMerge mergeParts() {
        if (AppNetDelegate.signWithPartsParam) {
            mergeParams();
        }
        if (this.mParts == null) {
            this.mParts = new ArrayList<>();
        }
        if (needAppId) {
            if (mParts.contains("appId")) {
                mParts.remove("appId");
            }
            mParts.add(MultipartBody.Part.createFormData("appId", AppConstant.APPID));
        }
        if (accessToken) {
            if (mParts.contains("accessToken")) {
                mParts.remove("accessToken");
            }
            String acccess = TokenManager.getInstance().getAuthModel() == null ? "" : TokenManager.getInstance().getAuthModel().getAccessToken();
            mParts.add(MultipartBody.Part.createFormData("accessToken", acccess));
        }
        if (noTimeStamp) {
            if (mParts.contains("timestamp")) {
                mParts.remove("timestamp");
            }
            if (AppNetDelegate.signWithPartsParam) {
                String tempStr = mParams.get("timestamp");
                String timestamp = tempStr == null ? "0" : tempStr;
                mParts.add(MultipartBody.Part.createFormData("timestamp", timestamp));
            } else {
                mParts.add(MultipartBody.Part.createFormData("timestamp", String.valueOf(TokenManager.getInstance().getTimestamp())));
            }
        }
        if (noSign) {
            if (mParts.contains("sign")) {
                mParts.remove("sign");
            }
            String sign = "";
            if (AppNetDelegate.signWithPartsParam) {
                sign = mParams.get("sign");
            } else {
                sign = sign();
            }
            mParts.add(MultipartBody.Part.createFormData("sign", sign));
        }
        return this;
    }

}
