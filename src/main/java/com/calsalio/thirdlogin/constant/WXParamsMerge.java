/*
 * Builds the URL and query parameters for a request from the global host and a caller-given path.
 * Callers chain isHttps, add and setPath, then call getParams. The same instance keeps its URL
 * between calls, so each relative setPath call appends to the one before.
 */
package com.calsalio.thirdlogin.constant;

import android.net.Uri;

import com.calsalio.basic.constact.AppGlobalHost;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class WXParamsMerge {
    /**
     * A TreeMap keeps keys sorted. Adding b=2 and then a=1 makes getRequest produce "url?a=1&b=2".
     */
    private TreeMap<String, String> mParams = new TreeMap<>();

    private String mUrl = null;

    private boolean isHttps = false;

    private String path = null;

    public WXParamsMerge() {
        mUrl = AppGlobalHost.getHost();
    }

    private String urlToUri() {

        // A scheme is added only when "://" is missing, and the isHttps flag picks which one.
        if (!mUrl.contains("://")) {
            if (isHttps) {
                mUrl = "https://" + mUrl;
            }
            else {
                mUrl = "http://" + mUrl;
            }
        }

        Uri.Builder uri = Uri.parse(mUrl).buildUpon();
        String httpUri = uri.build().toString();
        return httpUri;
    }

    public WXParamsMerge isHttps(boolean https) {
        isHttps = https;
        return this;
    }

    public WXParamsMerge add(String key, String value) {
        if (mParams == null) {
            mParams = new TreeMap<>();
        }
        mParams.put(key, value);
        return this;
    }
    private void addJson(String key, String value) {
        RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), value);
    }

    public WXParamsMerge setPath(String newPath) {
        this.path = newPath;
        // An absolute URL replaces the host. A relative path is joined with no separator added, so
        // the slash must come from the host or the path.
        if(newPath.startsWith("http://")||newPath.startsWith("https://")){
            mUrl = newPath;
        }else{
            mUrl += newPath;
        }
        return this;
    }

    /**
     * The internal map itself is returned, so changes made by the caller affect this builder.
     */
    public TreeMap getParams() {
        mergeParams();
        getRequest(mUrl,mParams);
        return mParams;
    }
    private String getRequest(String apiUrl, Map<String, String> mParam) {
        StringBuilder sb = new StringBuilder();
        sb.append(apiUrl);
        sb.append("?");
        Iterator<String> it = mParam.keySet().iterator();
        while(it.hasNext()) {
            String tmp = it.next();
            sb.append(tmp);
            sb.append("=");
            // Values are appended as they are; a null value is written as "null".
            sb.append(mParam.get(tmp));
            if(it.hasNext()) {
                sb.append("&");
            }
        }
        return sb.toString();
    }
    private WXParamsMerge mergeParams() {

        if (mParams == null) {
            mParams = new TreeMap<>();
        }

        return this;
    }

}
