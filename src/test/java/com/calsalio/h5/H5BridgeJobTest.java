/*
 * Exercises the JavaScript objects the app gives an H5 page. openPage binds a device, opens
 * H5ComMsgActivity with a pack for a local page and finishes its loading. Each test then calls
 * bindJavaScript and hetEventTrack methods directly, passing callback names, and waits until
 * H5Page has recorded an answer under each name. The data-page test instead builds a plain
 * Activity with a WebView and lets HtmlFiveManager install AppJavaScriptsBridge over the empty
 * DataTab. It also routes plain HTTP through the local server as the JVM's proxy for the IP
 * location lookup.
 */
package com.calsalio.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cloud.CloudServer;
import cloud.DeviceRoutes;
import cloud.H5Routes;

import com.calsalio.HLifeCycleManager;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.h5.sdk.bean.LocationAddressBean;
import com.calsalio.h5.sdk.bean.NewLocationBean;
import com.calsalio.h5.sdk.biz.H5NativeBridge;
import com.calsalio.h5.sdk.biz.HetEventTrack;
import com.calsalio.h5.sdk.callback.IAppJavaScriptsInterface;
import com.calsalio.h5.sdk.callback.IH5CallBack;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.h5.sdk.manager.AppJavaScriptsBridge;
import com.calsalio.h5.sdk.manager.HetH5SdkManager;
import com.calsalio.h5.sdk.manager.HtmlFiveManager;
import com.calsalio.h5.sdk.ui.H5ComMsgActivity;
import com.calsalio.hetlogmanagersdk.LogManagerLifeCycle;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import testsupport.Cloud;
import testsupport.DeviceOwner;

/**
 * B3: a device's H5 page (the message page, which has no device link of its own) calls
 * window.bindJavaScript (H5NativeBridge) and window.hetEventTrack; each call is served (by the
 * cloud, the app's location and account callbacks, the screen, the log SDK, object storage) and
 * answered back into the page. The data tab's page does the same through AppJavaScriptsBridge
 * (HtmlFiveManager). The bridge's send to a device is in each page family's B4 test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = H5Page.class)
public class H5BridgeJobTest {

    /**
     * Kept so that tearDown can destroy whichever message page was opened. The data-page test
     * never sets it.
     */
    private ActivityController<H5ComMsgActivity> page;

    @After
    public void tearDown() {
        if (page != null) {
            page.pause().stop().destroy();
        }
    }

    /** A device of the account, its H5 page open and loaded. */
    private Activity openPage(CloudServer cloud, String account, int productId, String deviceId) {
        H5Page.reset();
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("deviceId", deviceId);
        // The MAC is a fixed prefix plus the product id modulo 10000. For example, 63001 gives
        // ACCF23B33001 and 63002 gives ACCF23B33002, so the two tests' devices never share a MAC.
        fields.put("macAddress", "ACCF23B3" + productId % 10000);
        fields.put("productId", productId);
        fields.put("deviceTypeId", 11);
        fields.put("deviceSubtypeId", 2);
        fields.put("deviceName", "Lamp " + deviceId);
        DeviceRoutes.bind(cloud, account, fields);
        DeviceBean<?, ?> device = H5Page.device(DeviceRoutes.device(cloud, deviceId));
        String url = H5Page.localPage(deviceId, "<html><body>lamp</body></html>");
        H5ComMsgActivity.startH5ComMsgActivity(Cloud.app(), H5Page.pack(device, url));
        page = H5Page.open(H5ComMsgActivity.class);
        // The first recorded load must be the pack's local page URL, and this is checked before
        // loading is finished.
        assertEquals(url, H5Page.loaded().get(0));
        H5Page.finishLoading(page.get());
        return page.get();
    }

    @Test
    public void cloudAndTokenCallsAreAnswered() throws Exception {
        CloudServer cloud = Cloud.start();
        String token = DeviceOwner.signIn(cloud, "b3owner");
        // The token is stored under loginToken before the page opens, and getToken's answer must
        // equal it.
        SharePreferencesUtil.putString(Cloud.app(), "loginToken", token);
        Activity activity = openPage(cloud, "b3owner", 63001, "dev-b3");
        H5NativeBridge bridge = H5Page.js(activity, "bindJavaScript");

        // The config report gives each proxied read something to return, and all three reads must
        // contain mode 2.
        DeviceRoutes.report(cloud, "dev-b3", "config", "{\"mode\":2}");

        bridge.getDeviceInfo("d1", "d2");
        // relProxyHttp takes a path relative to the cloud. The GET call passes no accessToken in
        // its data while the POST_JSON call does, yet both must read the same config.
        bridge.relProxyHttp("/v1/device/config/get", "{\"deviceId\":\"dev-b3\"}", "GET", "p1", "p2", "1");
        bridge.relProxyHttp("/v1/device/config/get", "{\"deviceId\":\"dev-b3\",\"accessToken\":\"" + token + "\"}",
                "POST_JSON", "j1", "j2", "1");
        // absProxyHttp takes the server's full address rather than a relative path.
        bridge.absProxyHttp(cloud.getAddress() + "/v1/device/config/get", "{\"deviceId\":\"dev-b3\",\"accessToken\":\"" + token + "\"}",
                "GET", "a1", "a2");
        bridge.getToken("t1");
        // Waits for all five answers together, since the calls may be answered in any order.
        H5Page.until(() -> H5Page.answer("getDeviceInfoResponse", "d1") != null && H5Page.answer("httpResponseSuccess", "p1") != null
                && H5Page.answer("httpResponseSuccess", "j1") != null && H5Page.answer("httpResponseSuccess", "a1") != null
                && H5Page.answer("nativeResponse", "t1") != null);
        assertTrue(H5Page.answer("getDeviceInfoResponse", "d1").contains("\"deviceName\":\"Lamp dev-b3\""));
        assertTrue(H5Page.answer("httpResponseSuccess", "p1").contains("\"mode\":2"));
        assertTrue(H5Page.answer("httpResponseSuccess", "j1").contains("\"mode\":2"));
        assertTrue(H5Page.answer("httpResponseSuccess", "a1").contains("\"mode\":2"));
        assertEquals(token, H5Page.answer("nativeResponse", "t1"));
    }

    @Test
    public void screenAppLogAndUploadCallsAreServed() throws Exception {
        CloudServer cloud = Cloud.start();
        DeviceOwner.signIn(cloud, "b3staff");
        // AppDelegate and the log lifecycle are set up before the page opens, so the hetEventTrack
        // call has a log SDK to write through. The event is found later in a file under the app's
        // data directory.
        AppDelegate.init(Cloud.app());
        HLifeCycleManager.getInstance().register(LogManagerLifeCycle.class);
        HLifeCycleManager.getInstance().onCreate(Cloud.app());
        // the app's location source (AMap) answers a fixed place here
        HetH5SdkManager.getInstance().setGetLocationInterface((params, callback) -> {
            NewLocationBean here = new NewLocationBean();
            here.setLatitude(22.54);
            here.setLongitude(113.95);
            LocationAddressBean address = new LocationAddressBean();
            // The city is taken from params, so getLocation("Shenzhen") must come back with city
            // Shenzhen.
            address.setCity(params);
            here.setAddress(address);
            callback.onSuccess(here);
        });
        // as MyApplication answers it: the stored user model
        HetH5SdkManager.getInstance().setGetAccountInfoInterface((params, callback) ->
                callback.onSucess("{\"nickName\":\"B3 Staff\"}"));
        Activity activity = openPage(cloud, "b3staff", 63002, "dev-b3s");
        H5NativeBridge bridge = H5Page.js(activity, "bindJavaScript");
        HetEventTrack track = H5Page.js(activity, "hetEventTrack");
        File photo = new File(Cloud.app().getCacheDir(), "ward-3.jpg");
        // A four-byte file whose name, ward-3.jpg, becomes the object's name in the account's
        // bucket.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 7, 7});

        // The title, toast, location, account, event and upload calls are all fired before any
        // waiting. Only location, account and upload answer through callbacks, so the wait covers
        // just those three. The title and toast are checked on the screen afterwards.
        bridge.setNavigationBarTitle("Ward 3 lamp", "#ffffff", "#336699", null, "n1", "n2", "n3");
        bridge.showToast("Saved", null, null, "1500", "false", "o1", "o2", "o3");
        bridge.getLocation("Shenzhen", "l1", "l2");
        bridge.getAccountInfo("{}", "a1", "a2");
        // Attributes are logged as strings: the level 2 passed in the call is searched for as
        // "level":"2" in the log files.
        track.eventTrack("lamp_on", "1200", "{\"ward\":\"3\",\"level\":2}");
        bridge.uploadFile("{\"filePath\":\"" + photo + "\",\"fileType\":\"image\"}", "u1", "u2");
        H5Page.until(() -> H5Page.answer("userLocationResponse", "l1") != null
                && H5Page.answer("hetNativeResponse", "a1") != null && H5Page.answer("nativeResponse", "u1") != null);

        assertTrue(H5PlugJobTest.texts(activity.getWindow().getDecorView()).contains("Ward 3 lamp"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(H5Page.answer("userLocationResponse", "l1").contains("\"latitude\":22.54,\"longitude\":113.95"));
        assertTrue(H5Page.answer("userLocationResponse", "l1").contains("\"city\":\"Shenzhen\""));
        assertEquals("{\"nickName\":\"B3 Staff\"}", H5Page.answer("hetNativeResponse", "a1"));
        String object = H5Routes.bucket("b3staff") + "/ward-3.jpg";
        // The file's URL is built from the server address, the account's bucket and the file name.
        assertEquals(cloud.getAddress() + "/" + object, H5Page.answer("nativeResponse", "u1"));
        // The server must also record the signed-in account as the object's uploader.
        assertEquals("b3staff", H5Routes.uploaderOf(cloud, object));
        // The parent of the files directory is the app's data directory. Searching it recursively
        // finds the log files wherever the log SDK placed them.
        File data = Cloud.app().getFilesDir().getParentFile();
        // The log is written on its own schedule, so the check polls until both the event key and
        // the level show up.
        H5Page.until(() -> logged(data, "\"event_key\":\"lamp_on\"") && logged(data, "\"level\":\"2\""));
    }

    @Test
    public void dataPageBridgeLocatesByIpAndProxiesSignedCalls() throws Exception {
        CloudServer cloud = Cloud.start();
        DeviceOwner.signIn(cloud, "b3nurse");
        H5Routes.locateIp(cloud, "127.0.0.1", "22.543", "114.057", "China", "Guangdong", "Shenzhen");
        H5Page.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView web = new WebView(activity);
        activity.setContentView(web);
        new HtmlFiveManager(activity, web, new DataTab());
        AppJavaScriptsBridge bridge = H5Page.js(activity, "bindJavaScript");
        // The port is everything after the last colon of the server address.
        String port = cloud.getAddress().substring(cloud.getAddress().lastIndexOf(':') + 1);
        // pv.sohu.com, the public-IP echo, is reached through the stand-in as the network's proxy
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        // The proxy properties are JVM-wide, so they are cleared in finally whether or not the
        // waits succeed. This keeps later tests from going through the proxy.
        try {
            bridge.userLocation("wgs84", false, "l1", "l2", "l3");
            // The options ask the bridge to add a timestamp, the access token, the app id and a
            // sign to a POST of /v1/user/get. The answer must name the signed-in account.
            bridge.proxyHttpWithHet(cloud.getAddress(), "/v1/user/get", "{\"isHttps\":0,\"needTimeStamp\":1,"
                    + "\"needAccessToken\":1,\"needAppId\":1,\"needSign\":1,\"method\":\"POST\",\"data\":{}}", "h1", "h2");
            H5Page.until(() -> H5Page.answer("userLocationResponse", "l1") != null
                    && H5Page.answer("httpResponseSuccess", "h1") != null);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }

        JsonObject place = JsonParser.parseString(H5Page.answer("userLocationResponse", "l1")).getAsJsonObject()
                .getAsJsonObject("data");
        assertEquals(22.543, place.get("latitude").getAsDouble(), 1e-9);
        assertEquals(114.057, place.get("longitude").getAsDouble(), 1e-9);
        // The address is the country, province and city joined without separators.
        assertEquals("ChinaGuangdongShenzhen", place.get("address").getAsString());
        // Callback l3 must receive exactly the same location answer as l1.
        assertEquals(H5Page.answer("userLocationResponse", "l1"), H5Page.answer("userLocationResponse", "l3"));
        assertTrue(H5Page.answer("httpResponseSuccess", "h1").contains("\"account\":\"b3nurse\""));
    }

    /** The data tab's side of the bridge (CommonH5Fragment): nothing of its own to add. */
    static final class DataTab implements IAppJavaScriptsInterface {
        /**
         * Every method here does nothing, so whatever the test observes comes from the bridge and
         * the server.
         */
        public void send(String data, IMethodCallBack callBack) {
        }

        public String getModeJson() {
            return "";
        }

        public void setTitle(String title) {
        }

        public void tips(String msg) {
        }

        public void h5SendDataToNative(int code, String data, String extra, IH5CallBack callBack) {
        }

        public void h5GetDataFromNative(int code, String param, IH5CallBack callBack) {
        }

        public void onLoadH5Failed(int code, String tag) {
        }

        public void onWebViewCreate() {
        }
    }

    /** Whether a file under dir holds the text. */
    static boolean logged(File dir, String text) {
        // A failure to walk the directory tree counts as "not found", so a polling caller simply
        // tries again.
        try (Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
            return files.filter(Files::isRegularFile).anyMatch(f -> {
                try {
                    // Each file is read whole as UTF-8, and a file that cannot be read counts as
                    // not matching rather than ending the search.
                    return new String(Files.readAllBytes(f), StandardCharsets.UTF_8).contains(text);
                } catch (Exception e) {
                    return false;
                }
            });
        } catch (Exception e) {
            return false;
        }
    }
}
