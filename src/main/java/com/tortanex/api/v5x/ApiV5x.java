/*
 * Wraps a Retrofit service for the v5x device API. Callers get an instance only through Builder,
 * which builds the HTTP client and then the service. Each public method fills a fresh parameter
 * map with the app id, access token, app type and a timestamp, adds its own fields, and returns an
 * Observable. Every request then passes through a signing interceptor that sorts the query, hashes
 * it with the method, URL and app secret, and appends the result as sign. An optional HTTP logger
 * follows, and then a response interceptor that logs the decoded body.
 */
package com.tortanex.api.v5x;

import android.util.Log;

import com.tortanex.api.v5x.response.BaseRsp;
import com.tortanex.api.v5x.response.BindRsp;
import com.tortanex.api.v5x.response.GetBindRsp;
import com.tortanex.api.v5x.response.GetDataRsp;
import com.tortanex.api.v5x.response.GetDeviceInfoRsp;
import com.tortanex.api.v5x.response.GetPhysicalModelRsp;
import com.tortanex.api.v5x.response.SetConfigRsp;
import com.tortanex.api.v5x.response.UnbindRsp;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiV5x {
  private static final String EMPTY_STRING = "";
  private static final String TAG = ApiV5x.class.getSimpleName();
  public static final String DEFAULT_BASE_URL = "https://api.tortanex.cn/v5x/app/api/";
  public static final String ITEST_BASE_URL = "https://itest.tortanex.net/v5x/app/api/";
  /**
   * Sentinel for the int arguments of getBind: a parameter equal to it is left out of the query
   * instead of being sent as -1.
   */
  private static final int INVALID_NUM = -1;

  private final String appId;
  private final String appSecret;
  /**
   * Not final so refreshAccessToken can replace it; getCommonParam reads it each time a request
   * map is built, so an Observable created before a refresh still carries the old token.
   */
  private String accessToken;
  /**
   * Assigned once by setupService, which Builder.build always calls right after the private
   * constructor, so the public methods use it without a null check.
   */
  private ApiV5xService service;

  private ApiV5x(String appId, String appSecret, String accessToken) {
    this.appId = appId;
    this.appSecret = appSecret;
    this.accessToken = accessToken;
  }

  private void setupService(String baseUrl,
                            HttpLoggingInterceptor.Level loggingLevel,
                            List<Interceptor> interceptorList) {
    // User interceptors are registered here before the builder adds its own, so they run ahead of
    // the signing interceptor and see the request before sign is added.
    RetrofitBuilder builder = new RetrofitBuilder();
    if (interceptorList != null && interceptorList.size() > 0) {
      for (Interceptor interceptor : interceptorList) {
        builder.addInterceptor(interceptor);
      }
    }
    service = builder.setLoggingLevel(loggingLevel).build(baseUrl).create(ApiV5xService.class);
  }

  public void refreshAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public Observable<GetBindRsp> getBind() {
    // Passing the sentinel for all three sends only the common parameters.
    return getBind(INVALID_NUM, INVALID_NUM, INVALID_NUM);
  }

  public Observable<GetBindRsp> getBind(int roomId, int pageRows, int pageIndex) {
    Map<String, Object> param = getCommonParam();
    // For example getBind(5, -1, -1) adds roomId "5" and omits both paging fields; kept values are
    // sent as strings.
    addParamIfValid(param, "roomId", roomId, INVALID_NUM);
    addParamIfValid(param, "pageRows", pageRows, INVALID_NUM);
    addParamIfValid(param, "pageIndex", pageIndex, INVALID_NUM);
    // subscribeOn moves the HTTP call to the io scheduler and observeOn hands results and errors
    // back to the Android main thread; every public call below uses the same pair.
    return service.getBind(param).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }

  public Observable<GetDeviceInfoRsp> getDeviceInfo(String deviceId) {
    Map<String, Object> param = getCommonParam();
    param.put("deviceId", deviceId);
    return service.getDeviceInfo(param).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }

  public Observable<BindRsp> bind(int productId,
                                  String physicalAddr,
                                  String deviceId) {
    // The int id is sent as its decimal string, so both overloads produce the same request.
    return bind(String.valueOf(productId), physicalAddr, deviceId);
  }

  public Observable<BindRsp> bind(String productId,
                                  String physicalAddr,
                                  String devId) {
    Map<String, Object> param= getCommonParam();
    param.put("productId", productId);
    // A null address or device id is left out instead of being sent, while productId is put
    // unconditionally.
    addParamIfNotNull(param, "physicalAddr", physicalAddr);
    addParamIfNotNull(param, "devId", devId);
    return service.bind(param).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }

  public Observable<UnbindRsp> unbind(String deviceId) {
    Map<String, Object> param = getCommonParam();
    param.put("deviceId", deviceId);
    return service.unbind(param).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }

  public Observable<SetConfigRsp> setConfig(String deviceId, String configJsonString) {
    Map<String, Object> param = getCommonParam();
    param.put("deviceId", deviceId);
    // The config is passed as a raw JSON string under the key json and travels in the query string
    // like every other parameter.
    param.put("json", configJsonString);
    return service.setConfig(param).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }

  public Observable<GetDataRsp> getData(String deviceId) {
    Map<String, Object> param = getCommonParam();
    param.put("deviceId", deviceId);
    return service.getData(param).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }

  public Observable<GetPhysicalModelRsp> getPhysicalModel(int productId) {
    return getPhysicalModel(String.valueOf(productId));
  }

  public Observable<GetPhysicalModelRsp> getPhysicalModel(String productId) {
    Map<String, Object> param = getCommonParam();
    param.put("productId", productId);
    return service.getPhysicalModel(param).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }

  public Observable<BaseRsp<?>> uploadAppLogFile(UploadFileType fileType, String filePath) {
    Map<String, Object> params = getCommonParam();
    // The enum's numeric code, not its name, is what the server receives as fileType.
    params.put("fileType", fileType.code);
    File file = new File(filePath);
    // The file goes in the multipart body under the form field file with its own name, while the
    // other parameters stay in the query string and are signed; the File is only wrapped here, so
    // its contents are read when the body is written during the request.
    MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(), requestBodyFromFileType(fileType, file));
    return service.uploadAppLogFile(params, filePart).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }

  private static RequestBody requestBodyFromFileType(UploadFileType fileType, File file) {
    switch (fileType) {
      case BLE_DATA:
      case CRASH_LOG:
      case BUSINESS_LOG:
        return RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), file);
      case PICTURE:
      case ROOM_QR_CODE:
      default:
        return RequestBody.create(MediaType.parse("image/*"), file);
    }
  }

  public enum UploadFileType {
    BLE_DATA(1), PICTURE(2), CRASH_LOG(3), BUSINESS_LOG(4), ROOM_QR_CODE(5);
    public final int code;
    UploadFileType(int code) {
      this.code = code;
    }
  }

  /**
   * Compares against the caller's sentinel rather than zero, so 0 is a real value and is sent.
   */
  private void addParamIfValid(Map<String, Object> param, String key, int value, int invalidValue) {
    if (value != invalidValue) {
      param.put(key, String.valueOf(value));
    }
  }

  private void addParamIfNotNull(Map<String, Object> param, String key, String value) {
    if (value != null) {
      param.put(key, value);
    }
  }

  /**
   * A new mutable map per request lets callers add to it; the timestamp is taken at call time in
   * milliseconds and becomes part of the signed query.
   */
  private Map<String, Object> getCommonParam() {
    Map<String, Object> param = new HashMap<>();
    param.put("accessToken", accessToken);
    param.put("appId", appId);
    param.put("appType", String.valueOf(1));
    param.put("timestamp", String.valueOf(System.currentTimeMillis()));
    return param;
  }

  //sign签名方法调用
  public static String sign(String method, String url, String appSecret) {
    String signatureString = method + url + "&" + appSecret;
    String signature = md5String(signatureString);
    Log.d(TAG, "Signature=" + signature);
    return signature;
  }

  //md5加密方法调用
  public static String md5String(String text) {
    MessageDigest messageDigest;
    try {
      // Returns null if the platform lacks MD5, after printing the stack trace; the text is
      // encoded with the platform default charset.
      messageDigest = MessageDigest.getInstance("MD5");
      byte[] array = messageDigest.digest(text.getBytes());
      StringBuilder sb = new StringBuilder();
      for (byte value : array) {
        // Setting bit 8 before converting forces three hex digits, and dropping the first keeps
        // two with a leading zero: byte 0x0A gives 10a, then 0a; byte -1 masks to ff, gives 1ff,
        // then ff.
        sb.append(Integer.toHexString((value & 0xFF) | 0x100).substring(1, 3));
      }
      return sb.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Builder to build Retrofit.
   */
  private class RetrofitBuilder {
    /**
     * As an inner class the builder's interceptors read appSecret from the enclosing ApiV5x; HTTP
     * logging stays off unless a level other than NONE is set.
     */
    HttpLoggingInterceptor.Level loggingLevel = HttpLoggingInterceptor.Level.NONE;
    List<Interceptor> interceptorList = new ArrayList<>();

    /**
     * Set logging level.
     */
    public RetrofitBuilder setLoggingLevel(HttpLoggingInterceptor.Level loggingLevel) {
      this.loggingLevel = loggingLevel;
      return this;
    }

    public RetrofitBuilder addInterceptor(Interceptor interceptor) {
      // Repeats by equals are skipped, so an interceptor passed twice to ApiV5x.Builder runs once.
      if (!interceptorList.contains(interceptor)) {
        interceptorList.add(interceptor);
      }
      return this;
    }

    /**
     * Build his Retrofit used by ApiV5x.
     */
    public Retrofit build() {
      return build(DEFAULT_BASE_URL);
    }

    /**
     * Build his Retrofit used by ApiV5x.
     */
    public Retrofit build(final String baseUrl) {
      // A null base URL falls back to the production constant; Retrofit needs the base URL to end
      // with a slash, which both constants do.
      Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
          .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
          .addConverterFactory(GsonConverterFactory.create())
          .baseUrl(baseUrl == null ? DEFAULT_BASE_URL : baseUrl);
      OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
      for (Interceptor interceptor : interceptorList) {
        clientBuilder.addInterceptor(interceptor);
      }
      // Order matters: user interceptors, then signing, then the optional HTTP logger, then the
      // response interceptor, so the logger and the response step see the signed URL.
      clientBuilder.addInterceptor(signInterceptor);
      if (loggingLevel != HttpLoggingInterceptor.Level.NONE) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(loggingLevel);
        clientBuilder.addInterceptor(logging);
      }
      clientBuilder.addInterceptor(responseInterceptor);
      return retrofitBuilder.client(clientBuilder.build()).build();
    }

    /**
     * Sorts the query parameters and adds the signature query parameter.
     */
    private final Interceptor signInterceptor = new Interceptor() {
      // Signs the sorted copy of the URL and sends that same sorted copy, so the server sees
      // parameters in the hashed order; sign is appended after hashing and is not part of its own
      // input.
      @Override
      public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request request = original;
        HttpUrl.Builder httpUrlBuilder = HttpUtils.sortParamsBuilder(original.url());

        URI uri = httpUrlBuilder.build().uri();
        // A port is written only when the URI carries one explicitly; getQuery returns the decoded
        // query, so percent-escapes are hashed as their decoded characters.
        String signature = sign(request.method(),
            uri.getScheme() + "://" + uri.getHost() + ((uri.getPort() != -1) ? ":" + uri.getPort() : EMPTY_STRING)
                + uri.getPath() + uri.getQuery(), appSecret);
        httpUrlBuilder.addQueryParameter("sign", signature);

        request = original.newBuilder().url(httpUrlBuilder.build()).build();
        final Response response = chain.proceed(request);
        // Logs only the response status line; the body is logged later by the response
        // interceptor.
        if (loggingLevel != HttpLoggingInterceptor.Level.NONE) {
          Log.d(TAG, "****" + response.toString());
        }
        return response;
      }
    };

    /**
     * Response interceptor.
     */
    private final Interceptor responseInterceptor = chain -> {
      // Reads the body only to log it, and returns the original response untouched.
      Request request = chain.request();
      Response response = chain.proceed(request);
      String responseBodyString = null;
      // Bodies of unknown length (-1) or zero length are skipped, so such responses are logged
      // with a null body.
      if (response.body() != null && response.body().contentLength() > 0) {
        String contentEncoding = response.headers().get("Content-Encoding");
        // Any other encoding is not decoded and leaves the logged body null.
        if (contentEncoding == null
            || contentEncoding.equalsIgnoreCase("identity")
            || contentEncoding.equalsIgnoreCase("gzip")) {
          Buffer bufferedBody;
          BufferedSource bufferedSource = response.body().source();
          // request(Long.MAX_VALUE) loads the whole body into the source's own buffer; it is then
          // read only through clones, so the caller can still consume the body.
          bufferedSource.request(Long.MAX_VALUE);
          bufferedBody = bufferedSource.getBuffer();

          if ("gzip".equalsIgnoreCase(contentEncoding)) {
            Long bufferSize = bufferedBody.size();
            // Decompresses a clone into a new buffer so the compressed bytes in the source stay
            // intact for the caller.
            try (GzipSource gzippedResponseBody = new GzipSource(bufferedBody.clone())) {
              bufferedBody = new Buffer();
              bufferedBody.writeAll(gzippedResponseBody);
            }
          }

          Charset charset = StandardCharsets.UTF_8;
          MediaType contentType = response.body().contentType();
          if (contentType != null) {
            // Takes the charset from the Content-Type, falling back to UTF-8 when none is given.
            charset = contentType.charset(StandardCharsets.UTF_8);
          }

          if (charset == null) {
            charset = StandardCharsets.UTF_8;
          }

          responseBodyString = bufferedBody.clone().readString(charset);
        }
      }
      if (loggingLevel != HttpLoggingInterceptor.Level.NONE) {
        Log.d(TAG, request.toString() + ", " + response.toString() + ", Response body{" + responseBodyString + "}");
      }
      return response;
    };
  }

  public static class Builder {
    private String appId;
    private String appSecret;
    private String accessToken;
    private String baseUrl;
    private HttpLoggingInterceptor.Level loggingLevel = HttpLoggingInterceptor.Level.NONE;
    private List<Interceptor> interceptorList;

    /**
     * appSecret is used only by the signing interceptor; appId goes into every request's
     * parameters.
     */
    public Builder setAppIdSecret(String appId, String appSecret) {
      this.appId = appId;
      this.appSecret = appSecret;
      return this;
    }

    public Builder setAccessToken(String accessToken) {
      this.accessToken = accessToken;
      return this;
    }

    public Builder setBaseUrl(String url) {
      this.baseUrl = url;
      return this;
    }

    public Builder setLoggingLevel(HttpLoggingInterceptor.Level loggingLevel) {
      this.loggingLevel = loggingLevel;
      return this;
    }

    /**
     * The list is created lazily and accepts repeats; RetrofitBuilder drops them when the client
     * is built.
     */
    public Builder addInterceptor(Interceptor interceptor) {
      if (interceptorList == null) {
        interceptorList = new ArrayList<>();
      }
      interceptorList.add(interceptor);
      return this;
    }

    public ApiV5x build() {
      ApiV5x api = new ApiV5x(appId, appSecret, accessToken);
      // The client and service are created here, so later setters on this builder do not change an
      // ApiV5x already built, and each build call makes a separate instance with its own client.
      api.setupService(baseUrl, loggingLevel, interceptorList);
      return api;
    }
  }
}
