package com.calsalio.basic.data.http.okhttp.listener;

import java.util.TreeMap;

/**
 * Lets the application rewrite the cloud requests of the SDK (RequestUtils.resetRequest). The
 * path given to each method is the path the caller asked for, before any rewrite.
 */
public interface RequestCallBack {

    /**
     * @return the path the request is sent to; null or empty keeps the original path
     */
    String resetPath(String originalPath);

    /**
     * @return the parameters to send (and sign) for the request; null keeps the given map
     */
    TreeMap<String, String> resetParams(String urlPath, TreeMap<String, String> params);

    /**
     * @return the HTTP method ("GET" or "POST") the request is sent and signed with; null or empty
     * keeps the caller's method
     */
    String requestMethod(String urlPath);
}
