/*
 * Adds typed reply parsing and error mapping on top of HttpApi's Retrofit plumbing. Every public
 * method joins host and path and drops null parameters. It then either defers the call through
 * request() or blocks through execute(). Both paths end in convert(), which reads the body once as
 * text and then either parses it whole or unwraps the code/msg/data envelope. The observable forms
 * pass every failure through toApiException. The blocking forms throw directly: ServerException
 * for an HTTP status, ApiException for a nonzero envelope code, and IOException for send, read or
 * URL failures.
 */
package com.calsalio.basic.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.data.http.retrofit2.exception.ServerException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.PagerApiResult;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * <p>描述：云端接口请求</p>
 * Sends the (HetParamsMerge-signed) parameters to the cloud and parses the reply into the given
 * type:
 * <ul>
 * <li>String: the reply text as it is;</li>
 * <li>ApiResult&lt;T&gt; or PagerApiResult&lt;T&gt;: the whole reply, whatever its code, so callers check getCode();</li>
 * <li>any other type: the data of the reply {"code","msg","data"}. A reply with another code than
 * 0 fails with an ApiException of that code; a reply that is no such envelope is parsed whole.</li>
 * </ul>
 * Observables run on the io scheduler and deliver on the main thread. Every failure arrives as an
 * ApiException: a ServerException for an HTTP error status or an unreadable reply, code -1 with
 * the cause for a request that could not be sent.
 */
public class HeTHttpApi extends HttpApi {

    /**
     * Code given to failures that carry no HTTP or envelope code: send errors, body read errors
     * and JSON the converter cannot parse.
     */
    private static final int NOCODE = -1;

    public <T> Observable<T> post(String host, String path, final Map<String, String> params, Type type) {
        // Only the URL text is built here; the Retrofit is built on subscription inside
        // request()'s defer, so a malformed URL arrives as onError, not as a throw from this call.
        final String url = joinUrl(host, path);
        return request(url, type, new Func1<HttpService, Observable<ResponseBody>>() {
            @Override
            public Observable<ResponseBody> call(HttpService service) {
                return service.post(url, clean(params));
            }
        });
    }

    /**
     * POST as above, with each headers entry sent as a request header (its value as text).
     */
    public <T> Observable<T> post(String host, String path, final Map<String, String> params,
                                  final Map<String, Object> headers, Type type) {
        final String url = joinUrl(host, path);
        // Copied once, when the observable is created, so later changes to headers do not reach
        // it. String.valueOf turns a null value into the text "null"; the header is not dropped
        // the way null parameters are.
        final Map<String, String> headerText = new java.util.HashMap<>();
        if (headers != null) {
            for (Map.Entry<String, Object> e : headers.entrySet()) {
                headerText.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return request(url, type, new Func1<HttpService, Observable<ResponseBody>>() {
            @Override
            public Observable<ResponseBody> call(HttpService service) {
                return service.postWithHeaders(url, headerText, clean(params));
            }
        });
    }

    public <T> Observable<T> get(String host, String path, final Map<String, String> params, Type type) {
        final String url = joinUrl(host, path);
        return request(url, type, new Func1<HttpService, Observable<ResponseBody>>() {
            @Override
            public Observable<ResponseBody> call(HttpService service) {
                return service.get(url, clean(params));
            }
        });
    }

    /**
     * GET of a full URL, parameters and signature left to the URL itself.
     */
    public <T> Observable<T> getUrl(final String url, Type type) {
        return request(url, type, new Func1<HttpService, Observable<ResponseBody>>() {
            @Override
            public Observable<ResponseBody> call(HttpService service) {
                // clean(null) yields an empty map, so no query parameters are added and the URL's
                // own query string is sent unchanged.
                return service.get(url, clean(null));
            }
        });
    }

    /**
     * Form POST of params (may be null) to a full URL.
     */
    public <T> Observable<T> postUrl(final String url, final Map<String, String> params, Type type) {
        return request(url, type, new Func1<HttpService, Observable<ResponseBody>>() {
            @Override
            public Observable<ResponseBody> call(HttpService service) {
                return service.post(url, clean(params));
            }
        });
    }

    /**
     * Blocking form POST; returns the parsed reply or throws as the observables fail.
     */
    public <T> T postSync(String host, String path, Map<String, String> params, Type type) throws IOException {
        String url = joinUrl(host, path);
        // syncRetrofit turns a URL that cannot be parsed into an IOException, matching the
        // method's throws clause.
        Retrofit retrofit = syncRetrofit(url);
        return execute(retrofit.create(HttpService.class).postSync(url, clean(params)), retrofit, type);
    }

    /**
     * Blocking GET; returns the parsed reply or throws as the observables fail.
     */
    public <T> T getSync(String host, String path, Map<String, String> params, Type type) throws IOException {
        String url = joinUrl(host, path);
        Retrofit retrofit = syncRetrofit(url);
        return execute(retrofit.create(HttpService.class).getSync(url, clean(params)), retrofit, type);
    }

    /**
     * Sends the request made by call on the io scheduler, parses the reply into type and delivers
     * it on the main thread; every failure becomes an ApiException.
     */
    private <T> Observable<T> request(final String url, final Type type,
                                      final Func1<HttpService, Observable<ResponseBody>> call) {
        // The Retrofit build, the send and the parse all run inside defer on the io scheduler set
        // at the end of the chain; only delivery happens on the main thread.
        return Observable.defer(new Func0<Observable<T>>() {
            @Override
            public Observable<T> call() {
                // Built anew for each subscription, so it uses whatever header interceptor this
                // instance holds at that moment.
                final Retrofit retrofit = retrofit(url);
                return call.call(retrofit.create(HttpService.class)).map(new Func1<ResponseBody, T>() {
                    @Override
                    public T call(ResponseBody responseBody) {
                        try {
                            // convert's checked IOException cannot leave map, so it is wrapped
                            // here with code -1. Its unchecked ApiException for a nonzero envelope
                            // code passes straight through.
                            return HeTHttpApi.this.<T>convert(responseBody, retrofit, type);
                        } catch (IOException e) {
                            throw new ApiException(NOCODE, messageOf(e), e);
                        }
                    }
                });
            }
        }).onErrorResumeNext(new Func1<Throwable, Observable<T>>() {
            @Override
            public Observable<T> call(Throwable throwable) {
                // Retrofit's HttpException for a non-2xx status, Gson parse errors, network
                // failures and URL errors from retrofit() all arrive here.
                return Observable.error(toApiException(throwable));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private <T> T execute(Call<ResponseBody> call, Retrofit retrofit, Type type) throws IOException {
        Response<ResponseBody> response = call.execute();
        // On a non-2xx status the error body is closed unread and the status becomes a
        // ServerException, the same result toApiException gives for an HttpException in the
        // observable forms.
        if (!response.isSuccessful()) {
            if (response.errorBody() != null) {
                response.errorBody().close();
            }
            throw new ServerException(response.code(), "HTTP " + response.code() + " " + response.message());
        }
        // A 2xx reply whose body is null makes convert return null.
        return convert(response.body(), retrofit, type);
    }

    @SuppressWarnings("unchecked")
    private <T> T convert(ResponseBody body, Retrofit retrofit, Type type) throws IOException {
        if (body == null) {
            return null;
        }
        // Kept so that the bodies re-created for the converter carry the server's media type and
        // charset.
        MediaType contentType = body.contentType();
        String text;
        try {
            // string() consumes the body, so it is read exactly once here and every later parse
            // works on the text. finally closes the body even when reading fails, and that
            // IOException propagates.
            text = body.string();
        } finally {
            body.close();
        }
        // These targets skip the envelope check, so a nonzero code reaches the caller inside the
        // result object instead of failing.
        if (type == String.class || isApiResult(type)) {
            return (T) fromJson(retrofit, type, contentType, text);
        }

        JsonObject envelope = envelopeOf(text);
        if (envelope == null) {
            // Example: a bare JSON array, or an object with no numeric code, is not an envelope
            // and is converted into type as it stands.
            return (T) fromJson(retrofit, type, contentType, text);
        }
        // envelopeOf has already required code to be a JSON number, so getAsInt does not fail on a
        // string or an object here.
        int code = envelope.get("code").getAsInt();
        JsonElement msg = envelope.get("msg");
        if (code != 0) {
            // Example: {"code":5,"msg":"x"} fails with ApiException(5, "x"). A missing or
            // JSON-null msg gives a null message.
            throw new ApiException(code, msg == null || msg.isJsonNull() ? null : msg.getAsString());
        }
        JsonElement data = envelope.get("data");
        // A success with no data key, or with "data":null, returns null whatever the target type.
        if (data == null || data.isJsonNull()) {
            return null;
        }
        // data is serialised back to text and run through the same Retrofit converter, so it gets
        // the same Gson configuration as a whole-body parse.
        return (T) fromJson(retrofit, type, contentType, data.toString());
    }

    private static Object fromJson(Retrofit retrofit, Type type, MediaType contentType, String text) throws IOException {
        // Retrofit returns the converter of the first registered factory that accepts type; no
        // annotations are passed to influence that choice.
        Converter<ResponseBody, Object> converter = retrofit.responseBodyConverter(type, new Annotation[0]);
        return converter.convert(ResponseBody.create(contentType, text));
    }

    private static boolean isApiResult(Type type) {
        // A parameterised type such as ApiResult<List<DeviceBean>> is reduced to its raw class;
        // subclasses of either result class also match.
        Type raw = type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type;
        return raw instanceof Class && (ApiResult.class.isAssignableFrom((Class<?>) raw)
                || PagerApiResult.class.isAssignableFrom((Class<?>) raw));
    }

    /**
     * The reply as a {"code", "msg"/"data"} object, or null when it is not one.
     */
    private static JsonObject envelopeOf(String text) {
        try {
            JsonElement element = JsonParser.parseString(text);
            if (!element.isJsonObject()) {
                return null;
            }
            JsonObject object = element.getAsJsonObject();
            JsonElement code = object.get("code");
            // A numeric code alone is not enough. {"code":0} with neither msg nor data, or
            // {"code":"0","data":1} with a string code, are parsed as plain objects instead.
            if (code == null || !code.isJsonPrimitive() || !code.getAsJsonPrimitive().isNumber()
                    || !(object.has("msg") || object.has("data"))) {
                return null;
            }
            return object;
        } catch (JsonParseException e) {
            // Text that is not JSON at all also takes the whole-body path, where the converter
            // reports the error.
            return null;
        }
    }

    private static ApiException toApiException(Throwable throwable) {
        if (throwable instanceof ApiException) {
            return (ApiException) throwable;
        }
        // HTTP status failures keep their status as the code. A JsonParseException becomes a
        // ServerException with -1, and anything else, such as a timeout, becomes a plain
        // ApiException with -1.
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            return new ServerException(httpException.code(), messageOf(throwable), throwable);
        }
        if (throwable instanceof JsonParseException) {
            return new ServerException(NOCODE, messageOf(throwable), throwable);
        }
        return new ApiException(NOCODE, messageOf(throwable), throwable);
    }

    private static String messageOf(Throwable throwable) {
        // Some exceptions carry no message; toString() still gives at least the class name.
        return throwable.getMessage() != null ? throwable.getMessage() : throwable.toString();
    }
}
