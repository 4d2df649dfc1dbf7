/*
 * Holds one process-wide callback in a public static field that readers call directly.
 * resetRequest replaces it, and the default passes path, parameters and method through.
 */
package com.calsalio.basic.data.http.okhttp.util;

import com.calsalio.basic.data.http.okhttp.listener.RequestCallBack;

import java.util.TreeMap;

/**
 * <p>描述：请求路径、参数与方法的改写入口</p>
 * HetParamsMerge signs with the path, parameters and method this callback gives, and
 * OkHttpManager's client sends requests to the cloud host with the same path and method. Until the
 * application installs its own callback, nothing is rewritten.
 */
public class RequestUtils {

    /**
     * Never null: starts as the callback that keeps path, parameters and method as they are.
     */
    public static RequestCallBack sRequestCallBack = new RequestCallBack() {
        @Override
        public String resetPath(String originalPath) {
            return originalPath;
        }

        @Override
        public TreeMap<String, String> resetParams(String urlPath, TreeMap<String, String> params) {
            return params;
        }

        @Override
        public String requestMethod(String urlPath) {
            // Null means the caller's own method is kept, as RequestCallBack defines.
            return null;
        }
    };

    /**
     * Installs the application's rewrite. A null callback is ignored, so the current one stays.
     */
    public static void resetRequest(RequestCallBack callBack) {
        if (callBack != null) {
            // Every later call through sRequestCallBack uses this callback; passing null cannot
            // restore the default.
            sRequestCallBack = callBack;
        }
    }
}
