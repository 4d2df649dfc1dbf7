/*
 * Keeps one cached OkHttpClient and invalidates it by setting it to null whenever a timeout,
 * certificate, interceptor or release changes, so the next getClient() picks up the change.
 * getClient() also compares the two public interceptor fields with those it last built with,
 * because those fields can be assigned directly without a setter. newOkHttp() and
 * getDownloadClient() build fresh clients on each call from baseBuilder(), which holds the timeout
 * and TLS settings they share. The private rewrite interceptor moves cloud-host requests to the
 * path that RequestUtils' callback gives and reshapes their parameters for the chosen method.
 */
package com.calsalio.basic.data.http.okhttp;

import android.text.TextUtils;

import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.http.okhttp.interceptor.HeTNetworkLoadingInterceptor;
import com.calsalio.basic.data.http.okhttp.listener.NetworkLoadingListener;
import com.calsalio.basic.data.http.okhttp.listener.RequestCallBack;
import com.calsalio.basic.data.http.okhttp.util.RequestUtils;
import com.calsalio.log.Logc;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * <p>描述：OkHttp 客户端管理</p>
 * Builds the one shared client every Retrofit of the SDK sends through. Its application
 * interceptors run in this order: the loading indicator (HeTNetworkLoadingInterceptor), the
 * request-path rewrite of RequestUtils, the application's publicInterceptor, its headInterceptor,
 * then those added with addInterceptor().
 * <p>
 * The client is built on first use and again after any setting changes here (timeouts,
 * certificates, interceptors) or after release(). Retrofit instances that already hold a client
 * keep it until RetrofitManager.release().
 */
public class OkHttpManager {

    /**
     * Timeouts in seconds.
     */
    public static long connectTimeOut = 15;
    /**
     * Public and read by baseBuilder() at build time; assigning them directly, unlike using the
     * setters, does not drop the cached client.
     */
    public static long readTimeOut = 30;
    public static long writeTimeOut = 30;

    /**
     * Adds the application's request headers. Read whenever the client is built.
     */
    public static Interceptor headInterceptor = null;
    /**
     * An application interceptor run on every request. Read whenever the client is built.
     */
    public static Interceptor publicInterceptor = null;

    /**
     * Copy-on-write lists, so iteration in newOkHttp() and getLoadingListener() sees a fixed
     * snapshot while adds happen on other threads; the unsynchronized listener methods rely on
     * this.
     */
    private static final List<Interceptor> interceptors = new CopyOnWriteArrayList<>();
    private static final List<NetworkLoadingListener> loadingListeners = new CopyOnWriteArrayList<>();
    /**
     * Created once with the class and added to every client that newOkHttp() builds; the download
     * client does not get it.
     */
    private static final HeTNetworkLoadingInterceptor loadingInterceptor = new HeTNetworkLoadingInterceptor();
    private static final Interceptor rewriteInterceptor = new RequestRewriteInterceptor();

    /**
     * Set together by setCertificates() and cleared together when it fails; baseBuilder() applies
     * them only when both are non-null.
     */
    private static SSLSocketFactory sslSocketFactory = null;
    private static X509TrustManager trustManager = null;

    private static OkHttpClient client = null;
    /**
     * The interceptor fields the cached client was built with, compared by identity in
     * getClient().
     */
    private static Interceptor builtHeadInterceptor = null;
    private static Interceptor builtPublicInterceptor = null;

    private OkHttpManager() {
    }

    /**
     * The shared client. It is rebuilt when headInterceptor or publicInterceptor were assigned
     * since it was built.
     */
    public static synchronized OkHttpClient getClient() {
        // Example: after headInterceptor = h is assigned, builtHeadInterceptor still holds the old
        // value, the identities differ, and a new client is built with h.
        if (client == null || builtHeadInterceptor != headInterceptor || builtPublicInterceptor != publicInterceptor) {
            builtHeadInterceptor = headInterceptor;
            builtPublicInterceptor = publicInterceptor;
            client = newOkHttp();
        }
        return client;
    }

    /**
     * A new client with the same settings and interceptors as the shared one. It shares the
     * loading interceptor, so tags set through RetrofitManager apply to it as well.
     */
    public static synchronized OkHttpClient newOkHttp() {
        OkHttpClient.Builder builder = baseBuilder();
        // Interceptors run in the order they are added, so the loading interceptor sees each
        // request first and the rewrite runs before the application's interceptors, which
        // therefore see the rewritten request.
        builder.addInterceptor(loadingInterceptor);
        builder.addInterceptor(rewriteInterceptor);
        if (publicInterceptor != null) {
            builder.addInterceptor(publicInterceptor);
        }
        if (headInterceptor != null) {
            builder.addInterceptor(headInterceptor);
        }
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        return builder.build();
    }

    /**
     * A client for plain file transfers: the same timeouts and certificates, but none of the
     * interceptors, so a file URL is fetched exactly as given.
     */
    public static synchronized OkHttpClient getDownloadClient() {
        // Not cached: every call returns a new client with its own connection pool and dispatcher.
        return baseBuilder().build();
    }

    private static OkHttpClient.Builder baseBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeOut, TimeUnit.SECONDS)
                .readTimeout(readTimeOut, TimeUnit.SECONDS)
                .writeTimeout(writeTimeOut, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        // Without a complete pair, the platform's default TLS settings apply.
        if (sslSocketFactory != null && trustManager != null) {
            builder.sslSocketFactory(sslSocketFactory, trustManager);
        }
        return builder;
    }

    /**
     * Clients already handed out keep the old value; only clients built afterwards, including
     * those from newOkHttp() and getDownloadClient(), use the new one.
     */
    public static synchronized void setConnectTimeout(long timeout) {
        connectTimeOut = timeout;
        client = null;
    }

    public static synchronized void setReadTimeout(long timeout) {
        readTimeOut = timeout;
        client = null;
    }

    public static synchronized void setWriteTimeout(long timeout) {
        writeTimeOut = timeout;
        client = null;
    }

    /**
     * Adds an application interceptor after the built-in ones. Adding the same instance twice
     * has no effect.
     */
    public static synchronized void addInterceptor(Interceptor interceptor) {
        // contains() uses equals(), so an interceptor equal to one already added is skipped too; a
        // new addition drops the cached client so that it is rebuilt with the list.
        if (interceptor != null && !interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
            client = null;
        }
    }

    /**
     * Registers a loading indicator; the one added last is used.
     */
    public static void addNetworkLoadingListener(NetworkLoadingListener listener) {
        // Not synchronized and never deduplicated; adding a listener again makes it the last one
        // again.
        if (listener != null) {
            loadingListeners.add(listener);
        }
    }

    /**
     * The loading indicator added last, or null when none is registered.
     */
    public static NetworkLoadingListener getLoadingListener() {
        // Walks the whole snapshot to its end; for example, listeners A then B gives B.
        NetworkLoadingListener last = null;
        for (NetworkLoadingListener listener : loadingListeners) {
            last = listener;
        }
        return last;
    }

    /**
     * HTTPS trusts the given X.509 certificates (PEM or DER streams, closed here). Without any,
     * the platform's trusted certificates are used.
     */
    public static synchronized void setCertificates(InputStream... certificates) {
        try {
            KeyStore keyStore = null;
            // Null or empty input leaves keyStore null, and TrustManagerFactory.init(null) then
            // uses the platform's default trust store.
            if (certificates != null && certificates.length > 0) {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null);
                int index = 0;
                for (InputStream certificate : certificates) {
                    // Null streams are skipped without using an alias, so aliases stay
                    // consecutive: cert0, cert1 and so on.
                    if (certificate == null) {
                        continue;
                    }
                    try {
                        Certificate cert = certificateFactory.generateCertificate(certificate);
                        // A parse failure leaves the loop for the outer catch, and the finally
                        // closes that stream first.
                        keyStore.setCertificateEntry("cert" + index++, cert);
                    } finally {
                        try {
                            certificate.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // OkHttp's sslSocketFactory() needs an X509TrustManager, so any other result is
            // treated as a failure and clears both fields.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            X509TrustManager x509TrustManager = (X509TrustManager) trustManagers[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{x509TrustManager}, null);
            trustManager = x509TrustManager;
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (GeneralSecurityException | IOException | IllegalStateException e) {
            // On any failure the pair is cleared, which leaves clients on the platform's default
            // trust.
            Logc.e("setCertificates failed: " + e.getMessage());
            trustManager = null;
            sslSocketFactory = null;
        }
        // Runs on success and failure alike, so the next getClient() reflects the outcome.
        client = null;
    }

    /**
     * Drops the shared client and the loading indicators. Interceptors, timeouts and certificates
     * stay, and the next getClient() builds a new client from them.
     */
    public static synchronized void release() {
        // Clients obtained before the release keep working; only the cached reference is dropped.
        client = null;
        loadingListeners.clear();
    }

    /**
     * Applies RequestUtils' rewrite to requests sent to the cloud host, so they go where
     * HetParamsMerge signed them for. A request whose path the callback leaves unchanged is sent
     * as it is. A rewritten request goes to the new path with the callback's method; its query and
     * form parameters pass through resetParams and are sent as form fields of a POST, or as the
     * query of a GET. JSON and multipart bodies keep their body and method; a multipart body gets
     * the fields that resetParams gives as extra parts.
     */
    private static class RequestRewriteInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = request.url();
            // Only requests whose host (ignoring case) and port match the configured cloud host
            // are rewritten; a null or unparsable host setting lets every request through
            // untouched.
            HttpUrl cloud = AppGlobalHost.getHost() == null ? null : HttpUrl.parse(AppGlobalHost.getHost());
            if (cloud == null || !cloud.host().equalsIgnoreCase(url.host()) || cloud.port() != url.port()) {
                return chain.proceed(request);
            }

            // Example: a cloud path "/base/" trims to "/base"; a request path "/base/v1/user/get"
            // then gives originalPath "/v1/user/get", while a path outside "/base/" is kept whole.
            String basePath = cloud.encodedPath();
            while (basePath.endsWith("/")) {
                basePath = basePath.substring(0, basePath.length() - 1);
            }
            String encodedPath = url.encodedPath();
            String originalPath = !basePath.isEmpty() && encodedPath.startsWith(basePath + "/")
                    ? encodedPath.substring(basePath.length()) : encodedPath;

            RequestCallBack callBack = RequestUtils.sRequestCallBack;
            String resetPath = callBack.resetPath(originalPath);
            // An empty or identical reset path means no rewrite, and the request goes on unchanged
            // with its body and method.
            if (TextUtils.isEmpty(resetPath) || resetPath.equals(originalPath)) {
                return chain.proceed(request);
            }

            HttpUrl target;
            if (resetPath.startsWith("http://") || resetPath.startsWith("https://")) {
                target = HttpUrl.parse(resetPath);
            } else {
                // A relative reset path is put under the base path with one slash, so "v2/user"
                // gives "/base/v2/user"; the original query is kept here and only the form path
                // below clears it.
                target = url.newBuilder()
                        .encodedPath(basePath + (resetPath.startsWith("/") ? resetPath : "/" + resetPath))
                        .build();
            }
            // An unparsable absolute reset URL falls back to sending the original request.
            if (target == null) {
                return chain.proceed(request);
            }

            String method = callBack.requestMethod(originalPath);
            if (TextUtils.isEmpty(method)) {
                method = request.method();
            }
            // Upper-cased so that a callback answer such as "post" matches the GET and POST checks
            // below.
            method = method.toUpperCase();

            RequestBody body = request.body();
            // Form-like means no body, a FormBody or a zero-length body; only these are converted
            // between query and form fields.
            boolean formLike = body == null || body instanceof FormBody || isEmpty(body);
            Request.Builder builder = request.newBuilder();
            if (body instanceof MultipartBody) {
                // For multipart the callback gets an empty map, so only the fields it adds are
                // appended, as extra form-data parts after the original ones; the boundary and
                // type are reused.
                TreeMap<String, String> reset = callBack.resetParams(originalPath, new TreeMap<String, String>());
                MultipartBody.Builder parts = new MultipartBody.Builder(((MultipartBody) body).boundary())
                        .setType(((MultipartBody) body).type());
                for (MultipartBody.Part part : ((MultipartBody) body).parts()) {
                    parts.addPart(part);
                }
                if (reset != null) {
                    for (Map.Entry<String, String> entry : reset.entrySet()) {
                        parts.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                    }
                }
                body = parts.build();
                builder.method(request.method(), body);
            }
            // JSON and multipart bodies, and any method other than GET or POST, change only the
            // URL: the original method is kept even if the callback named another.
            if (!formLike || !("GET".equals(method) || "POST".equals(method))) {
                Logc.d("request rewrite: " + encodedPath + " -> " + target.encodedPath());
                return chain.proceed(builder.url(target).build());
            }

            TreeMap<String, String> params = new TreeMap<>();
            // Query values go in first and form fields after, so a form field overrides a query
            // parameter of the same name; the TreeMap orders keys alphabetically.
            for (int i = 0; i < url.querySize(); i++) {
                String value = url.queryParameterValue(i);
                params.put(url.queryParameterName(i), value == null ? "" : value);
            }
            if (body instanceof FormBody) {
                FormBody form = (FormBody) body;
                for (int i = 0; i < form.size(); i++) {
                    params.put(form.name(i), form.value(i));
                }
            }
            TreeMap<String, String> reset = callBack.resetParams(originalPath, params);
            // A null result keeps the merged parameters as collected.
            if (reset != null) {
                params = reset;
            }

            // query(null) drops the old query so parameters are not sent twice; a POST carries
            // them only in its form body, a GET only in its query, and any old body is discarded.
            HttpUrl.Builder urlBuilder = target.newBuilder().query(null);
            if ("POST".equals(method)) {
                FormBody.Builder formBuilder = new FormBody.Builder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    formBuilder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
                builder.url(urlBuilder.build()).post(formBuilder.build());
            } else {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
                builder.url(urlBuilder.build()).get();
            }
            Logc.d("request rewrite: " + request.method() + " " + encodedPath + " -> " + method + " " + target.encodedPath());
            return chain.proceed(builder.build());
        }

        /**
         * A body whose length cannot be read counts as non-empty, so it is passed through without
         * conversion.
         */
        private static boolean isEmpty(RequestBody body) {
            try {
                return body.contentLength() == 0;
            } catch (IOException e) {
                return false;
            }
        }
    }
}
