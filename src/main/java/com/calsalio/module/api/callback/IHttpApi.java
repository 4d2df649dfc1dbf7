package com.calsalio.module.api.callback;

import com.calsalio.module.api.http.HeTHttpArgment;

import java.io.IOException;
import java.util.Map;

/**
 * The return types decide blocking: hetPostAsync and hetGetAsync return the body and throw
 * IOException, so they block the caller, while hetPostSync and hetGetSync return void and answer
 * through the callback. Do not call the blocking forms on the UI thread.
 */
public interface IHttpApi {
    /**
     * http get
     */
    void get(String key, String method, Map<String, String> params, IHttpCallback callback);

    /**
     * http post
     */
    void post(String key, String method, Map<String, String> params, IHttpCallback callback);

    /**
     * post请求
     *
     * @param key
     * @param json
     * @param data
     * @param callback
     */
    void postJson(String key, String json, String data, final IHttpCallback callback);


    /**
     * get同步方法
     * @param key
     * @param method
     * @param params
     */

    String getSync(String key, String method, Map<String, String> params) throws IOException;

    /**
     * @param key
     * @param json
     * @param data
     */
    String postJsonSync(String key, String json, String data) throws IOException;

    /**
     * @param key
     * @param method
     * @param params
     */
    String postSync(String key, String method, Map<String, String> params) throws IOException;

    /**
     * hetPostSync
     *
     * @param argment
     * @param iHttpCallback
     */
    void hetPostSync(HeTHttpArgment argment, IHttpCallback iHttpCallback);

    /**
     * get,post 同步函数
     *
     * @param argment
     * @return
     * @throws IOException
     */
    String hetPostAsync(HeTHttpArgment argment) throws IOException;

    /**
     * get,post 异步回调
     *
     * @param argment
     * @param iHttpCallback
     */
    void hetGetSync(HeTHttpArgment argment, IHttpCallback iHttpCallback);

    /**
     * get,post 同步函数
     *
     * @param argment
     * @return
     * @throws IOException
     */
    String hetGetAsync(HeTHttpArgment argment) throws IOException;

    /**
     * 请求url
     *
     * @param url
     * @param iHttpCallback
     */
    void getUrl(String url, IHttpCallback iHttpCallback);
}
