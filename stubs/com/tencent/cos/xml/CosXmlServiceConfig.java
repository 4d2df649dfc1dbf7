// Stands in for the Tencent COS service configuration (com.tencent.cos.xml.CosXmlServiceConfig; no
// registry serves the COS SDK): the region and scheme, from which the address of an object is built.
package com.tencent.cos.xml;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Where objects are put. A COS region name (such as "ap-guangzhou") gives COS's own address
 * {@code scheme://<bucket>.cos.<region>.myqcloud.com/<key>}. A region that names a host instead,
 * as the cloud stand-in hands out in its bucket info ("http://127.0.0.1:8080", or "127.0.0.1:8080"
 * with the scheme from isHttps), is a storage endpoint addressed by path:
 * {@code <endpoint>/<bucket>/<key>}. COS region names never hold a '.', ':' or '/', so the two
 * cannot be confused.
 */
public class CosXmlServiceConfig {

    private final String region;
    private final boolean https;

    private CosXmlServiceConfig(Builder builder) {
        this.region = builder.region;
        this.https = builder.https;
    }

    /** The URL of an object, key encoded per path segment. */
    public String getObjectUrl(String bucket, String key) {
        if (region == null || region.isEmpty()) {
            throw new IllegalArgumentException("region is empty");
        }
        String path = encodePath(key.startsWith("/") ? key.substring(1) : key);
        String scheme = https ? "https" : "http";
        if (region.contains("://")) {
            return trimSlash(region) + "/" + bucket + "/" + path;
        }
        if (region.contains(".") || region.contains(":") || region.contains("/")) {
            return scheme + "://" + trimSlash(region) + "/" + bucket + "/" + path;
        }
        return scheme + "://" + bucket + ".cos." + region + ".myqcloud.com/" + path;
    }

    private static String trimSlash(String s) {
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    private static String encodePath(String key) {
        StringBuilder out = new StringBuilder();
        String[] segments = key.split("/", -1);
        for (int i = 0; i < segments.length; i++) {
            if (i > 0) {
                out.append('/');
            }
            try {
                out.append(URLEncoder.encode(segments[i], "UTF-8").replace("+", "%20"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return out.toString();
    }

    public static class Builder {
        private String region;
        private boolean https = true;

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        /** Whether COS is reached over HTTPS (the default) rather than HTTP. */
        public Builder isHttps(boolean https) {
            this.https = https;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
