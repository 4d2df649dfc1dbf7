/*
 * Checks three rules the H5 jobs depend on, each against a local cloud or a bare web view.
 * Common-package versions must compare as numbers, so 12 replaces 9 but a later 10 is neither
 * saved nor downloaded. A page opened with no URL must load index.html from the versioned folder
 * its product downloaded. Replies the bridge evaluates into the page must carry their payloads as
 * JSON values that parse back unchanged, however awkward the text.
 */
package com.calsalio.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cloud.CloudServer;
import cloud.DeviceRoutes;
import cloud.H5Routes;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.h5.sdk.biz.H5BridgeInterfaceArchieve;
import com.calsalio.h5.sdk.biz.H5NativeBridge;
import com.calsalio.h5.sdk.manager.H5BridgeManager;
import com.calsalio.h5.sdk.manager.HetH5SdkManager;
import com.calsalio.h5.sdk.service.H5ComIntentService;
import com.calsalio.h5.sdk.ui.H5ComMsgActivity;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import testsupport.Cloud;
import testsupport.DeviceOwner;

/** The rules the H5 jobs rest on: version order, the page URL, the replies' JSON. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = H5Page.class)
public class H5RulesTest {

    /**
     * The app sign, also the preference key under which the installed common version is read back
     * below.
     */
    private static final String SIGN = "com.calsalio.rules.common";

    @Test
    public void commonPackageVersionsCompareAsNumbers() throws Exception {
        CloudServer cloud = Cloud.start();
        AppDelegate.init(Cloud.app());
        HetH5SdkManager.getInstance().inith5Sdk(Cloud.app(), SIGN);
        File lib = new File(Cloud.app().getFilesDir(), "h5/common/lib.js");

        H5Routes.publishCommon(cloud, SIGN, "9", Collections.singletonMap("lib.js", "nine"));
        // Each check is awaited through the saved version before the next one is published, so the
        // steps cannot overlap.
        checkCommon(cloud);
        H5Page.until(() -> "9".equals(SharePreferencesUtil.getString(Cloud.app(), SIGN)));
        // Compared as text, "12" sorts before "9" and would be refused; as numbers 12 > 9, so it
        // must install.
        H5Routes.publishCommon(cloud, SIGN, "12", Collections.singletonMap("lib.js", "twelve"));
        checkCommon(cloud);
        H5Page.until(() -> "12".equals(SharePreferencesUtil.getString(Cloud.app(), SIGN)));
        assertEquals("twelve", H5PlugJobTest.read(lib));

        H5Routes.publishCommon(cloud, SIGN, "10", Collections.singletonMap("lib.js", "ten"));
        checkCommon(cloud);
        // A refused version completes nothing to wait for, so the test waits half a second of real
        // time, with the looper running, before checking nothing changed.
        long settled = System.currentTimeMillis() + 500;
        H5Page.until(() -> System.currentTimeMillis() > settled);
        assertEquals("12", SharePreferencesUtil.getString(Cloud.app(), SIGN));
        assertEquals("twelve", H5PlugJobTest.read(lib));
        // No request for the version 10 archive ever reached the cloud.
        assertTrue(cloud.requestsTo("-10.zip").isEmpty());
    }

    /** The common-package check the H5 page service starts, run until it has asked the cloud. */
    private static void checkCommon(CloudServer cloud) {
        // Counted first, so the wait below needs a new request rather than one from an earlier
        // check.
        int asked = cloud.requestsTo("/app/cms/app/upgrade/get").size();
        // Runs the check service directly with an empty intent, the same service the page service
        // starts.
        Robolectric.buildIntentService(H5ComIntentService.class, new Intent()).create().startCommand(0, 1);
        H5Page.until(() -> cloud.requestsTo("/app/cms/app/upgrade/get").size() > asked);
    }

    @Test
    public void pageOpenedWithoutItsUrlLoadsTheIndexOfItsDownloadedPageFolder() throws Exception {
        CloudServer cloud = Cloud.start();
        DeviceOwner.signIn(cloud, "rules-url");
        AppDelegate.init(Cloud.app());
        HetH5SdkManager.getInstance().inith5Sdk(Cloud.app(), SIGN);
        H5Page.reset();
        H5Routes.publishCommon(cloud, SIGN, "1", Collections.singletonMap("lib.js", "one"));
        H5Routes.publishPlugin(cloud, 65001, "3", false, null, Collections.singletonMap("index.html", "<p>fan</p>"));
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("deviceId", "fan-r");
        fields.put("productId", 65001);
        DeviceRoutes.bind(cloud, "rules-url", fields);

        // A null URL in the pack makes the page find its page folder itself.
        H5ComMsgActivity.startH5ComMsgActivity(Cloud.app(), H5Page.pack(H5Page.device(DeviceRoutes.device(cloud, "fan-r")), null));
        H5Page.open(H5ComMsgActivity.class);
        StartedServices.until(() -> H5Page.loaded().stream().anyMatch(u -> u.startsWith("file:")));

        // The page's own check and the device-plugin check both download; either folder may be the one loaded.
        String url = H5Page.loaded().stream().filter(u -> u.startsWith("file:")).findFirst().get();
        // The folder must sit under files/h5 and be named after product 65001 and its version 3.
        assertTrue(url, url.startsWith("file://" + new File(Cloud.app().getFilesDir(), "h5").getPath() + "/"));
        assertTrue(url, url.endsWith("_productId_65001_version_3/page/index.html"));
        // Reading the file back ties the URL to the downloaded content.
        assertEquals("<p>fan</p>", H5PlugJobTest.read(new File(url.substring("file://".length()))));
    }

    @Test
    public void repliesReachThePageAsJsonValuesThatReadBackUnchanged() throws Exception {
        H5Page.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare X5 view in a plain activity, with no SDK page around it, so only the bridge and
        // manager produce replies.
        WebView web = new WebView(activity);
        activity.setContentView(web);
        H5BridgeInterfaceArchieve archieve = new H5BridgeInterfaceArchieve();
        archieve.setContent(activity, null);
        H5BridgeManager manager = new H5BridgeManager(activity, web, archieve);
        H5NativeBridge bridge = H5Page.js(activity, "bindJavaScript");
        // Quotes, a newline, a backslash, an apostrophe, a closing script tag and non-ASCII text,
        // each of which must survive being embedded in a script URL.
        String awkward = "say \"hi\"\n\\ '</script>' 温度";

        // The callback id holds an apostrophe too, checked through answer's JSON parse.
        bridge.sendDataCallBackToH5("nativeResponse", awkward, "cb'1");
        manager.updateConfigData("{\"power\":1,\"note\":\"a\\\"b\"}");
        manager.updateErrorData("E3 \"hot\"");
        manager.updateRunData(Collections.singletonMap("temp", 21));
        manager.viewAppear();
        // Five calls were made, so five replies mean all were evaluated, in call order.
        H5Page.until(() -> H5Page.replies().size() == 5);

        assertEquals(awkward, H5Page.answer("nativeResponse", "cb'1"));
        // The config JSON is wrapped as {"data":...,"type":0} and the whole is passed as one JSON
        // string, so the inner quotes are escaped twice over.
        assertEquals("updataControlData(\"{\\\"data\\\":{\\\"power\\\":1,\\\"note\\\":\\\"a\\\\\\\"b\\\"},\\\"type\\\":0}\")",
                H5Page.replies().get(1));
        // The error text becomes a JSON string inside the same wrapper, with type 2.
        assertEquals("updataErrorData(\"{\\\"data\\\":\\\"E3 \\\\\\\"hot\\\\\\\"\\\",\\\"type\\\":2}\")", H5Page.replies().get(2));
        // Run data is a map serialised to JSON, with type 1.
        assertEquals("updataRunData(\"{\\\"data\\\":{\\\"temp\\\":21},\\\"type\\\":1}\")", H5Page.replies().get(3));
        // viewAppear passes a JSON null argument.
        assertEquals("viewAppear(null)", H5Page.replies().get(4));
    }
}
