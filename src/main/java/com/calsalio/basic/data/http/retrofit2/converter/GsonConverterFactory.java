/*
 * Plugs Gson into Retrofit in both directions. The response converter claims every return type and
 * reads the whole body as text first. It then returns the text raw, parses it, or, on a parse
 * failure, builds ApiResult<String> by hand through stringDataEnvelope. The request converter
 * picks Gson's adapter for the parameter type once and writes each value as UTF-8 JSON into an
 * in-memory buffer.
 */
package com.calsalio.basic.data.http.retrofit2.converter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;
import com.calsalio.basic.data.http.retrofit2.exception.ServerException;
import com.calsalio.basic.model.ApiResult;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * <p>描述：Gson 转换器</p>
 * Request bodies are written as JSON by Gson. Reply bodies are read as follows:
 * <ul>
 * <li>String: the body text as it is.</li>
 * <li>ApiResult&lt;T&gt;: the reply envelope, whatever its code. When T is String and the server
 * sends an object or array as data, data becomes that JSON text.</li>
 * <li>anything else: Gson's parse of the body.</li>
 * </ul>
 * A body that is not valid JSON for the type fails with a ServerException (code -1).
 */
public final class GsonConverterFactory extends Converter.Factory {

    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson;

    public static GsonConverterFactory create(Gson gson) {
        // Fails when the factory is set up rather than on the first request.
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        return new GsonConverterFactory(gson);
    }

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returns a converter for any type, so converter factories added after this one are never
        // asked for reply bodies.
        return new GsonResponseBodyConverter<>(gson, type);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Looked up once per parameter type; the converter reuses the adapter for every value.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }

    private static final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
        private final Gson gson;
        private final TypeAdapter<T> adapter;

        GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            Buffer buffer = new Buffer();
            Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
            // Built through gson so that its settings, such as null serialization and HTML
            // escaping, apply to the output.
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, value);
            // Closing flushes the writer's encoder into the buffer; reading before this could miss
            // the last characters.
            jsonWriter.close();
            return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
        }
    }

    private static final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private final Gson gson;
        private final Type type;

        GsonResponseBodyConverter(Gson gson, Type type) {
            this.gson = gson;
            this.type = type;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T convert(ResponseBody value) throws IOException {
            String body;
            try {
                // The body is read whole into memory and always closed, so the reply cannot be
                // read again and a large reply is held as one String.
                body = value.string();
            } finally {
                value.close();
            }
            if (type == String.class || type == CharSequence.class) {
                return (T) body;
            }
            try {
                return gson.fromJson(body, type);
            } catch (JsonIOException e) {
                throw new IOException(e);
            } catch (JsonParseException e) {
                T envelope = stringDataEnvelope(body);
                if (envelope != null) {
                    return envelope;
                }
                throw new ServerException(-1, "Unexpected reply: " + e.getMessage(), e);
            }
        }

        /**
         * For ApiResult&lt;String&gt; only: the envelope with the data element's JSON text as
         * data. Null for any other type or when the body is no JSON object.
         */
        @SuppressWarnings("unchecked")
        private T stringDataEnvelope(String body) {
            if (!(type instanceof ParameterizedType)) {
                return null;
            }
            ParameterizedType parameterized = (ParameterizedType) type;
            // Only the first type argument is checked, the one whose value setData fills below.
            if (parameterized.getRawType() != ApiResult.class
                    || parameterized.getActualTypeArguments()[0] != String.class) {
                return null;
            }
            try {
                JsonElement element = JsonParser.parseString(body);
                if (!element.isJsonObject()) {
                    return null;
                }
                JsonObject object = element.getAsJsonObject();
                ApiResult<String> result = new ApiResult<>();
                // Missing or null fields keep ApiResult's defaults. A code that is not a number
                // throws, which the catch below turns into null and so into a ServerException.
                if (object.has("code") && !object.get("code").isJsonNull()) {
                    result.setCode(object.get("code").getAsInt());
                }
                if (object.has("msg") && !object.get("msg").isJsonNull()) {
                    result.setMsg(object.get("msg").getAsString());
                }
                JsonElement data = object.get("data");
                if (data != null && !data.isJsonNull()) {
                    // A primitive gives its own text, so 5 and "5" both become 5; objects and
                    // arrays give their JSON text.
                    result.setData(data.isJsonPrimitive() ? data.getAsString() : data.toString());
                }
                return (T) result;
            } catch (RuntimeException e) {
                return null;
            }
        }
    }
}
