/*
 * Turns a raw HTTP response body holding a code/msg/data envelope into an ApiResult whose data is
 * the envelope's data field. That field is returned either as plain text or decoded with Gson into
 * the requested class or type. call reads the body once and hands the text to one of two org.json
 * helpers. It then either fills the result or throws ApiException with the server code and
 * message. Read and parse failures are rethrown as ApiException with the no-code value, so callers
 * in the Rx chain see a single error type.
 */
package com.calsalio.yl.base.api;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.GsonUtil;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Func1;

/**
 * <p>类描述：
 * 1、拦截服务器返回数据，去掉外层model。<br>
 * 2、将内层变为外层传出去，即将json字符串再次解析。
 * 例如：{"code":0,"msg":"success","data":"{\"token\":\"aja23wwrfdaf\",\"id\":101}"}
 * 将以上json数据以及type传递进来，经过以上方法，再次解析，得出data的内容。
 */
public class ApiResultFunc<T> implements Func1<ResponseBody, ApiResult<T>> {
    private static final String TAG = "ApiResultFunc";
    private static final int SUCCESS = 0;//为正常操作。
    private static final int NOCODE = -1;//不存在返回码。
    /**
     * Only one of type and clazz is set, depending on the constructor; the Type constructor leaves
     * clazz null, so the plain-string shortcut in call never applies to it.
     */
    protected Type type;     //  服务器返回  List<abc>
    protected Class<T> clazz;// 服务器返回  abc data  : xxxxxx

    public ApiResultFunc(Class<T> clazz) {
        this.clazz = clazz;
    }

    public ApiResultFunc(Type type) {
        this.type = type;
    }

    @Override
    public ApiResult<T> call(ResponseBody responseBody) {
        ApiResult<T> dataBean = new ApiResult<T>();
        try {
            // string() reads the whole body into memory, and an OkHttp body can be read only once.
            String data = responseBody.string();
            // String targets skip Gson: the data field is returned as raw text, and a non-zero
            // code has already thrown inside paresJson.
            if (clazz != null && clazz.equals(String.class)) {
                String json = paresJson(data);
                dataBean.setCode(SUCCESS);
                dataBean.setData((T) json);
            } else {
                ApiResult<String> bean = parseJson(data);
                // Any code other than 0 fails, including the -1 that parseJson records when the
                // code key is absent; e.g. {"code":5,"msg":"busy"} throws ApiException(5, "busy").
                if (bean != null && bean.getCode() == SUCCESS) {
                    dataBean.setMsg(bean.getMsg());
                    dataBean.setCode(bean.getCode());
                    if (type != null) {
                        dataBean.setData((T) GsonUtil.getInstance().getGson().<T>fromJson(bean.getData(), type));
                    } else {
                        dataBean.setData(GsonUtil.getInstance().toObject(bean.getData(), clazz));
                    }
                } else {
                    // An empty body makes parseJson return null, which is reported as the no-code
                    // error.
                    if (bean == null) {
                        throw new ApiException(NOCODE, "未知错误");
                    }
                    throw new ApiException(bean.getCode(), bean.getMsg());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ApiException(NOCODE, e.getMessage());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            throw new ApiException(NOCODE, e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new ApiException(NOCODE, e.getMessage());
        }
        return dataBean;
    }


    /**
     * 检查code 必须等于0,如果data存在返回String格式的data
     */
    private String paresJson(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        if (!json.has("code")) {
            throw new ApiException(NOCODE, "未知错误");
        }
        int code = json.getInt("code");
        if (code == SUCCESS) {
            return json.has("data") ? json.getString("data") : "";
        } else {
            if (json.has("msg")) {
                throw new ApiException(code, json.getString("msg"));
            } else {
                throw new ApiException(code, "未知错误");
            }
        }
    }


    private ApiResult<String> parseJson(String jsonStr) throws JSONException {
        ApiResult<String> apiResult = new ApiResult<>();
        if (TextUtils.isEmpty(jsonStr)) return null;
        JSONObject json = new JSONObject(jsonStr);
        if (json.has("code")) {
            apiResult.setCode(json.getInt("code"));
        } else {
            apiResult.setCode(NOCODE);
        }
        if (json.has("data")) {
            apiResult.setData(json.getString("data"));
        }
        if (json.has("msg")) {
            apiResult.setMsg(json.getString("msg"));
        }
        return apiResult;
    }
}
