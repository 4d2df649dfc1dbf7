/*
 * Registers H5 handlers on a CloudServer and keeps their data in a State held weakly per server,
 * so addTo must run before publishPlugin, publishCommon, locateIp, payOrder or uploaderOf, which
 * otherwise throw IllegalStateException. The publish methods zip the given pages in memory, store
 * them on the server and record their MD5, and the handlers serve them back. Every handler and
 * admin method locks that shared State, and handlers answer with new maps rather than the stored
 * ones.
 */
package cloud;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Cloud stand-in: the paths of the H5 SDK jobs (see CloudServer). Paths are matched by suffix.
 * <ul>
 * <li>app/cms/app/upgrade/getLatestVersion: the newest H5 plug-in the cloud's admin published for
 * the productId ({@link #publishPlugin}); 100022707 when the client's curVersion is already that
 * version, 100022700 when the product has none. The plug-in's zip is served under /files/, laid
 * out as H5FileUtils unpacks it: one top folder (the package, which the SDK renames with product
 * id and version) holding the pages in "page/"; fileMd5 is the MD5 of the zip, as the SDK checks
 * it.</li>
 * <li>app/cms/app/upgrade/get with appType 6: the common H5 package of an app sign
 * ({@link #publishCommon}), a zip whose top folder is "common/" (where H5FileCompareUtil looks for
 * it); any other appType is the app versions CloudServer itself answers.</li>
 * <li>pay/manager/prePayOrder: checks the order's sign (MD5 of the sorted "key=value" pairs and
 * the merchant key, upper case, as H5PayApi signs) and answers the order id; the same outOrderId
 * gets the same order.</li>
 * <li>app/tortanex/env/ipLocation: where an IP address is, as set with {@link #locateIp}; and
 * /cityjson, the public-IP echo IpLocationApi asks first (pv.sohu.com), reached through this
 * server as an HTTP proxy: its text carries the caller's address. app/env/location {city}: the
 * first place set with that city (the account SDK's GetLocationApi asks it over https).</li>
 * <li>public/fileUpload/getBucketInfo and getCredential: the account's bucket on this server
 * (channel 1, the server's own http address as region, so the COS stand-in PUTs its objects
 * here, kept as "bucket/key") and temporary credentials issued to the account;
 * {@link #uploaderOf} tells whose credentials a stored object was put with.</li>
 * </ul>
 */
public final class H5Routes {

    /** The plug-in's client version is the newest one. */
    public static final int PLUGIN_UP_TO_DATE = 100022707;
    /** No plug-in published for the product. */
    public static final int NO_PLUGIN = 100022700;
    public static final int BAD_SIGN = 100010103;
    public static final int BAD_PARAM = 100010100;
    /** The merchant key the app signs its pay orders with (H5PayApi). */
    public static final String PAY_SIGN_KEY = "YOUR_PAY_SIGN_KEY";

    private static final Map<CloudServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<CloudServer, State>());

    private H5Routes() {
    }

    private static final class Package {
        String appSign;
        String productId;
        String mainVersion;
        String status;
        String note;
        String file;
        String md5;
    }

    private static final class Credential {
        String account;
        String secretId;
        String secretKey;
        String token;
    }

    private static final class State {
        final Map<String, Package> plugins = new LinkedHashMap<>();
        final Map<String, Package> commons = new LinkedHashMap<>();
        final Map<String, String> orders = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> places = new LinkedHashMap<>();
        final List<Credential> credentials = new ArrayList<>();
        int nextOrder = 1;
    }

    static void addTo(CloudServer cloud) {
        State s = new State();
        STATES.put(cloud, s);

        cloud.route("/app/cms/app/upgrade/getLatestVersion", true, (r, account) -> {
            String productId = String.valueOf(r.params.get("productId"));
            synchronized (s) {
                Package p = s.plugins.get(productId);
                if (p == null) {
                    throw new CloudServer.Fail(NO_PLUGIN, "no h5 plug-in of product " + productId);
                }
                if (p.mainVersion.equals(r.params.get("curVersion"))) {
                    throw new CloudServer.Fail(PLUGIN_UP_TO_DATE, "h5 plug-in " + p.mainVersion + " is the newest");
                }
                return describe(cloud, p);
            }
        });

        CloudServer.Route appVersions = existing(cloud, "/app/cms/app/upgrade/get");
        cloud.route("/app/cms/app/upgrade/get", false, (r, account) -> {
            if (!"6".equals(r.params.get("appType"))) {
                return appVersions.answer(r, account);
            }
            synchronized (s) {
                Package p = s.commons.get(String.valueOf(r.params.get("appSign")));
                if (p == null) {
                    throw new CloudServer.Fail(CloudServer.NOT_FOUND, "no common h5 package of " + r.params.get("appSign"));
                }
                return describe(cloud, p);
            }
        });

        cloud.route("/pay/manager/prePayOrder", false, (r, account) -> {
            TreeMap<String, String> signed = new TreeMap<>();
            for (String key : new String[]{"accountId", "appId", "appUrlScheme", "body", "failSence", "nonceStr",
                    "outOrderId", "successSence", "totalFee"}) {
                String value = r.params.get(key);
                if (value == null || value.isEmpty()) {
                    throw new CloudServer.Fail(BAD_PARAM, key + " is missing");
                }
                signed.put(key, value);
            }
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> e : signed.entrySet()) {
                text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
            text.append("&key=").append(PAY_SIGN_KEY);
            if (!CloudServer.md5(text.toString()).toUpperCase().equals(r.params.get("sign"))) {
                throw new CloudServer.Fail(BAD_SIGN, "sign does not match");
            }
            synchronized (s) {
                String key = signed.get("appId") + "/" + signed.get("outOrderId");
                String orderId = s.orders.get(key);
                if (orderId == null) {
                    orderId = "PO" + (100000 + s.nextOrder++);
                    s.orders.put(key, orderId);
                }
                return orderId;
            }
        });

        cloud.route("/app/tortanex/env/ipLocation", false, (r, account) -> {
            synchronized (s) {
                Map<String, Object> place = s.places.get(String.valueOf(r.params.get("ip")));
                if (place == null) {
                    throw new CloudServer.Fail(CloudServer.NOT_FOUND, "no location of " + r.params.get("ip"));
                }
                return new LinkedHashMap<>(place);
            }
        });
        cloud.route("/app/env/location", false, (r, account) -> {
            synchronized (s) {
                for (Map<String, Object> place : s.places.values()) {
                    if (place.get("cityName").equals(r.params.get("city"))) {
                        return new LinkedHashMap<>(place);
                    }
                }
                throw new CloudServer.Fail(CloudServer.NOT_FOUND, "no location of " + r.params.get("city"));
            }
        });
        cloud.route("/cityjson", false, (r, account) -> {
            Map<String, Object> echo = new LinkedHashMap<>();
            String forwarded = r.headers.get("x-forwarded-for");
            echo.put("cip", forwarded != null ? forwarded.split(",")[0].trim() : "127.0.0.1");
            return echo;
        });

        cloud.route("/public/fileUpload/getBucketInfo", true, (r, account) -> {
            Map<String, Object> bucket = new LinkedHashMap<>();
            bucket.put("channel", 1);
            bucket.put("region", cloud.getAddress());
            bucket.put("bucket", bucketOf(account));
            return bucket;
        });
        cloud.route("/public/fileUpload/getCredential", true, (r, account) -> {
            Credential c = new Credential();
            c.account = account;
            c.secretId = "AKID" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            c.secretKey = UUID.randomUUID().toString().replace("-", "");
            c.token = UUID.randomUUID().toString().replace("-", "");
            synchronized (s) {
                s.credentials.add(c);
            }
            Map<String, Object> credential = new LinkedHashMap<>();
            credential.put("tmpSecretId", c.secretId);
            credential.put("tmpSecretKey", c.secretKey);
            credential.put("sessionToken", c.token);
            credential.put("expiredTime", System.currentTimeMillis() / 1000 + 1800);
            return credential;
        });
    }

    private static Map<String, Object> describe(CloudServer cloud, Package p) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("appSign", p.appSign);
        v.put("productId", p.productId);
        v.put("mainVersion", p.mainVersion);
        v.put("externalVersion", p.mainVersion);
        v.put("status", p.status);
        v.put("releaseNote", p.note);
        v.put("url", cloud.getAddress() + "/files/" + p.file);
        v.put("fileMd5", p.md5);
        return v;
    }

    /** The answer CloudServer (or a route added before) gives for the suffix, which this class extends. */
    private static CloudServer.Route existing(CloudServer cloud, String suffix) {
        CloudServer.Route route = cloud.routeOf(suffix);
        if (route != null) {
            return route;
        }
        return (r, account) -> {
            throw new CloudServer.Fail(CloudServer.NOT_FOUND, "no such path " + r.path);
        };
    }

    private static State state(CloudServer cloud) {
        State s = STATES.get(cloud);
        if (s == null) {
            throw new IllegalStateException("no h5 routes in " + cloud);
        }
        return s;
    }

    static String bucketOf(String account) {
        return "files-" + CloudServer.md5(account).substring(0, 8);
    }

    // -------------------------------------------------------------------- the cloud's admin

    /**
     * Publishes an H5 plug-in of a product: files are its pages (name to content, e.g.
     * "index.html"), zipped under "plugin&lt;productId&gt;/page/". forced: status 2, which makes the
     * SDK update without asking; otherwise status 1 (it offers the update).
     */
    public static void publishPlugin(CloudServer cloud, int productId, String mainVersion, boolean forced, String note,
                                     Map<String, String> files) {
        Map<String, String> entries = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : files.entrySet()) {
            entries.put("plugin" + productId + "/page/" + e.getKey(), e.getValue());
        }
        Package p = new Package();
        p.productId = String.valueOf(productId);
        p.mainVersion = mainVersion;
        p.status = forced ? "2" : "1";
        p.note = note;
        p.file = "h5-plugin-" + productId + "-" + mainVersion + ".zip";
        p.md5 = store(cloud, p.file, entries);
        State s = state(cloud);
        synchronized (s) {
            s.plugins.put(p.productId, p);
        }
    }

    /** Publishes the common H5 package of an app sign: files zipped under "common/". */
    public static void publishCommon(CloudServer cloud, String appSign, String mainVersion, Map<String, String> files) {
        Map<String, String> entries = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : files.entrySet()) {
            entries.put("common/" + e.getKey(), e.getValue());
        }
        Package p = new Package();
        p.appSign = appSign;
        p.mainVersion = mainVersion;
        p.status = "1";
        p.file = "h5-common-" + appSign + "-" + mainVersion + ".zip";
        p.md5 = store(cloud, p.file, entries);
        State s = state(cloud);
        synchronized (s) {
            s.commons.put(appSign, p);
        }
    }

    /** Where the IP location service places an address. */
    public static void locateIp(CloudServer cloud, String ip, String latitude, String longitude, String country,
                                String province, String city) {
        Map<String, Object> place = new LinkedHashMap<>();
        place.put("latitude", latitude);
        place.put("longitude", longitude);
        place.put("countryName", country);
        place.put("provinceName", province);
        place.put("cityName", city);
        State s = state(cloud);
        synchronized (s) {
            s.places.put(ip, place);
        }
    }

    /** The order id prePayOrder gave the app's order (appId, outOrderId), or null. */
    public static String payOrder(CloudServer cloud, String appId, String outOrderId) {
        State s = state(cloud);
        synchronized (s) {
            return s.orders.get(appId + "/" + outOrderId);
        }
    }

    /** The account's bucket, as getBucketInfo hands it out. */
    public static String bucket(String account) {
        return bucketOf(account);
    }

    /**
     * The account whose issued credentials (COS secret id and session token) the object
     * ("bucket/key", as stored) was put with; null when it was not put, or not with credentials
     * this cloud issued.
     */
    public static String uploaderOf(CloudServer cloud, String object) {
        List<CloudServer.Request> puts = new ArrayList<>();
        synchronized (cloud.requests) {
            for (CloudServer.Request r : cloud.requests) {
                if ("PUT".equals(r.method) && r.path.equals("/" + object)) {
                    puts.add(r);
                }
            }
        }
        State s = state(cloud);
        for (CloudServer.Request r : puts) {
            String auth = String.valueOf(r.headers.get("authorization"));
            synchronized (s) {
                for (Credential c : s.credentials) {
                    if (auth.contains("&q-ak=" + c.secretId + "&") && c.token.equals(r.headers.get("x-cos-security-token"))) {
                        return c.account;
                    }
                }
            }
        }
        return null;
    }

    private static String store(CloudServer cloud, String name, Map<String, String> entries) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (Map.Entry<String, String> e : entries.entrySet()) {
                    zip.putNextEntry(new ZipEntry(e.getKey()));
                    zip.write(e.getValue().getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            }
            byte[] zip = bytes.toByteArray();
            cloud.store(name, zip);
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(zip)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
