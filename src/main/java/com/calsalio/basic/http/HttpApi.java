/*
 * Sends untyped requests through Retrofit on top of OkHttpManager's shared client. Every call
 * first makes one URL with joinUrl and filters its parameters with clean. It then builds a
 * Retrofit whose base is only that URL's scheme, host and port, and calls HttpService with @Url,
 * so the full URL is what each request actually uses. The observable forms build the Retrofit
 * lazily inside defer, while the blocking forms build it on the calling thread. The header
 * interceptor is the only per-instance state. It is read each time a Retrofit is built, so
 * setHeader reaches every request built afterwards. registerTypeAdapterToSupportDateStringAsLong
 * is a standalone Gson helper.
 */
package com.calsalio.basic.http;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * <p>描述：通用 HTTP 请求</p>
 * Sends a request to host + path (or to a full URL) through OkHttpManager's shared client and
 * hands back the raw reply. The observable forms run on the io scheduler and deliver on the main
 * thread; the reply body is already read into memory, so it can be consumed there. The *Sync
 * forms block the calling thread. Parameters with a null value are left out.
 */
public class HttpApi {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=UTF-8");
    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    /**
     * Date formats accepted where a long is expected.
     */
    private static final String[] DATE_FORMATS = {
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd"
    };

    /**
     * An extra interceptor for the requests of this instance only.
     */
    private Interceptor header;

    /**
     * Adds an interceptor (for example extra headers) to the requests sent by this instance.
     */
    public void setHeader(Interceptor header) {
        // Null removes the interceptor. The change applies to Retrofits built after this call,
        // including observables created earlier but not yet subscribed.
        this.header = header;
    }

    public Observable<ResponseBody> doGet(String host, String path, final Map<String, String> params) {
        final String url = joinUrl(host, path);
        // defer postpones building the Retrofit and service until subscription, which subscribeOn
        // places on an io thread, so a bad URL arrives as onError rather than as a throw from
        // doGet.
        return schedule(Observable.defer(new Func0<Observable<ResponseBody>>() {
            @Override
            public Observable<ResponseBody> call() {
                return service(url).get(url, clean(params));
            }
        }));
    }

    public Observable<ResponseBody> doPost(String host, String path, final Map<String, String> params) {
        final String url = joinUrl(host, path);
        return schedule(Observable.defer(new Func0<Observable<ResponseBody>>() {
            @Override
            public Observable<ResponseBody> call() {
                return service(url).post(url, clean(params));
            }
        }));
    }

    public Observable<ResponseBody> doPostJson(String host, String path, final String json) {
        final String url = joinUrl(host, path);
        return schedule(Observable.defer(new Func0<Observable<ResponseBody>>() {
            @Override
            public Observable<ResponseBody> call() {
                // A null json is sent as an empty body that still carries the JSON content type.
                return service(url).postBody(url, RequestBody.create(MEDIA_TYPE_JSON, json == null ? "" : json));
            }
        }));
    }

    /**
     * GET of a full URL, without any parameters added.
     */
    public Observable<ResponseBody> doGetUrl(final String url) {
        return schedule(Observable.defer(new Func0<Observable<ResponseBody>>() {
            @Override
            public Observable<ResponseBody> call() {
                // An empty map leaves the URL's own query string as it is.
                return service(url).get(url, new TreeMap<String, String>());
            }
        }));
    }

    public Response<ResponseBody> doGetSync(String host, String path, Map<String, String> params) throws IOException {
        String url = joinUrl(host, path);
        // Runs on the calling thread. A non-2xx status is not thrown here, so callers check
        // isSuccessful() and close the body they get back.
        return syncService(url).getSync(url, clean(params)).execute();
    }

    public Response<ResponseBody> doPostSync(String host, String path, Map<String, String> params) throws IOException {
        String url = joinUrl(host, path);
        return syncService(url).postSync(url, clean(params)).execute();
    }

    public Response<ResponseBody> doPostJsonSync(String host, String path, String json) throws IOException {
        String url = joinUrl(host, path);
        return syncService(url).postBodySync(url, RequestBody.create(MEDIA_TYPE_JSON, json == null ? "" : json)).execute();
    }

    /**
     * Uploads file as multipart part "file" named fileName, blocking until the reply.
     */
    public Response<ResponseBody> uploadFile(String host, String path, String fileName, File file) throws IOException {
        String url = joinUrl(host, path);
        // With no fileName, the file's own name is used. The file's bytes are sent as
        // application/octet-stream when the request executes.
        String name = TextUtils.isEmpty(fileName) ? file.getName() : fileName;
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", name, RequestBody.create(MEDIA_TYPE_STREAM, file));
        return syncService(url).upload(url, part).execute();
    }

    /**
     * Lets long and Long fields also be read from JSON strings: a number in a string ("12") or a
     * date ("2023-05-01 08:30:00", local time) as its epoch milliseconds. Written values stay
     * numbers.
     */
    public static void registerTypeAdapterToSupportDateStringAsLong(GsonBuilder gsonBuilder) {
        // One adapter instance serves both Long and long fields, so boxed and primitive fields
        // parse alike.
        TypeAdapter<Long> adapter = new TypeAdapter<Long>() {
            @Override
            public void write(JsonWriter out, Long value) throws IOException {
                if (value == null) {
                    out.nullValue();
                } else {
                    out.value(value);
                }
            }

            @Override
            public Long read(JsonReader in) throws IOException {
                JsonToken token = in.peek();
                if (token == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                // Booleans, objects and arrays are rejected. nextString() also returns a NUMBER
                // token as its text, so numbers and strings share one parse path.
                if (token != JsonToken.NUMBER && token != JsonToken.STRING) {
                    throw new JsonSyntaxException("Expected a long but was " + token + " at " + in.getPath());
                }
                String text = in.nextString().trim();
                // A blank string counts as no value. For a primitive long field, Gson then leaves
                // the field as it was instead of setting it.
                if (text.isEmpty()) {
                    return null;
                }
                // Numbers are tried before dates, so "20230501" is read as the number 20230501 and
                // never as a date.
                Long number = parseNumber(text);
                if (number != null) {
                    return number;
                }
                for (String format : DATE_FORMATS) {
                    // Each attempt gets a new SimpleDateFormat, so no formatter instance is shared
                    // between threads. Formats are tried in order, and the first that parses wins.
                    SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
                    // Strict parsing rejects out-of-range fields, so "2023-13-01" fails every
                    // format instead of rolling over into the next year.
                    dateFormat.setLenient(false);
                    try {
                        // parse(String) may stop before the end of the text, so trailing text such
                        // as ".123" after the seconds is ignored.
                        return dateFormat.parse(text).getTime();
                    } catch (ParseException ignored) {
                    }
                }
                throw new JsonSyntaxException("Expected a long or a date but was \"" + text + "\" at " + in.getPath());
            }
        };
        gsonBuilder.registerTypeAdapter(Long.class, adapter);
        gsonBuilder.registerTypeAdapter(long.class, adapter);
    }

    private static Long parseNumber(String text) {
        try {
            // Integer text is tried first. "12.9" falls through to the double parse and is
            // truncated toward zero to 12, and "1e3" gives 1000. Values beyond the long range
            // clamp to Long.MAX_VALUE or Long.MIN_VALUE.
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(text);
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }

    /**
     * The Retrofit of this instance for the server of url: the shared client (plus this
     * instance's header interceptor) and RetrofitManager's Gson conversion.
     */
    Retrofit retrofit(String url) {
        // A null URL, or one HttpUrl cannot parse (no http/https scheme, for example), throws
        // IllegalArgumentException. The observable forms deliver it as onError, and syncRetrofit
        // turns it into an IOException.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IllegalArgumentException("Illegal URL: " + url);
        }
        OkHttpClient client = OkHttpManager.getClient();
        if (header != null) {
            // newBuilder() keeps sharing the shared client's connection pool and dispatcher, and
            // adds the interceptor only for this instance's requests.
            client = client.newBuilder().addInterceptor(header).build();
        }
        // Keeps scheme, host and port, and drops path, query and fragment. Retrofit needs a base
        // URL, but @Url then supplies the real full URL on each call.
        String baseUrl = httpUrl.newBuilder().encodedPath("/").query(null).fragment(null).build().toString();
        // A new Retrofit is built for every request rather than cached.
        return RetrofitManager.getRetrofitBuilder(client, baseUrl).build();
    }

    HttpService service(String url) {
        return retrofit(url).create(HttpService.class);
    }

    /**
     * As retrofit(url), but an unusable URL (no host set, for example) is an IOException.
     */
    Retrofit syncRetrofit(String url) throws IOException {
        try {
            return retrofit(url);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private HttpService syncService(String url) throws IOException {
        return syncRetrofit(url).create(HttpService.class);
    }

    /**
     * host and path with exactly one slash between them; a path that is already a full URL is
     * used as it is.
     */
    static String joinUrl(String host, String path) {
        if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
            return path;
        }
        String base = host == null ? "" : host;
        // Example: host "h//" and path "v1/x" give "h/v1/x"; path "/v1/x" gives the same result. A
        // null host counts as empty.
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        if (TextUtils.isEmpty(path)) {
            // A null or empty path yields the host alone, with its trailing slashes removed.
            return base;
        }
        return path.startsWith("/") ? base + path : base + "/" + path;
    }

    static Map<String, String> clean(Map<String, String> params) {
        // A TreeMap sends the parameters sorted by key, in a stable order. Entries with a null key
        // or value are dropped, a null map gives an empty one, and the caller's map is only read.
        TreeMap<String, String> result = new TreeMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return result;
    }

    private static <T> Observable<T> schedule(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Requests to a full URL; the reply body is buffered by Retrofit.
     */
    interface HttpService {
        @GET
        Observable<ResponseBody> get(@Url String url, @QueryMap Map<String, String> params);

        @FormUrlEncoded
        @POST
        Observable<ResponseBody> post(@Url String url, @FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST
        Observable<ResponseBody> postWithHeaders(@Url String url, @HeaderMap Map<String, String> headers,
                                                 @FieldMap Map<String, String> params);

        @POST
        Observable<ResponseBody> postBody(@Url String url, @Body RequestBody body);

        /**
         * The Call variants return requests that have not been sent yet; the caller runs them with
         * execute() on its own thread.
         */
        @GET
        Call<ResponseBody> getSync(@Url String url, @QueryMap Map<String, String> params);

        @FormUrlEncoded
        @POST
        Call<ResponseBody> postSync(@Url String url, @FieldMap Map<String, String> params);

        @POST
        Call<ResponseBody> postBodySync(@Url String url, @Body RequestBody body);

        @Multipart
        @POST
        Call<ResponseBody> upload(@Url String url, @Part MultipartBody.Part file);
    }
}
