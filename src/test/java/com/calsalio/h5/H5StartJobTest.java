/*
 * Starts the H5 SDK the way the application does, through the life-cycle manager, then asks the
 * registered service for a device's plug-in and checks the page it hands back. The cloud already
 * holds common package 3 for the app sign and plug-in 1 for product 61001, so one load must ask
 * for the common package by sign, report current version "0" for the plug-in, and leave index.html
 * with the published content in the app's files.
 */
package com.calsalio.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cloud.CloudServer;
import cloud.H5Routes;

import com.calsalio.HLifeCycleManager;
import com.calsalio.basic.AppDelegate;
import com.calsalio.h5.sdk.HeTHFiveLifeCycle;
import com.calsalio.library.hfive.IH5DownListener;
import com.calsalio.library.hfive.IHFiveSDK;
import com.calsalio.library.hfive.IHeTHFiveSDK;
import com.calsalio.library.hfive.callback.OnH5UpdateHandle;
import com.calsalio.library.hfive.callback.OnHFiveListener;
import com.calsalio.sdk.ArgsBean;
import com.calsalio.sdk.HService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import testsupport.Cloud;
import testsupport.DeviceOwner;

/**
 * B1: the H5 SDK started through the life-cycle manager as MyApplication registers it
 * (ArgsBean(HeTHFiveLifeCycle) with the app sign, HFiveDownLifeCycle under it); the H5 service it
 * registers then loads a device's plug-in (the app sign's common package first) into the app's
 * files and hands back the page's local URL.
 */
@RunWith(RobolectricTestRunner.class)
public class H5StartJobTest {

    /**
     * Shared with H5PlugJobTest, so both tests publish the common package under the same sign.
     */
    static final String APP_SIGN = "com.calsalio.sleep.common";

    @Test
    public void theStartedSdkLoadsADevicePlugInAndHandsBackItsPage() throws Exception {
        CloudServer cloud = Cloud.start();
        DeviceOwner.signIn(cloud, "b1owner");
        AppDelegate.init(Cloud.app());
        H5Routes.publishCommon(cloud, APP_SIGN, "3", Collections.singletonMap("het.js", "var het = {};"));
        H5Routes.publishPlugin(cloud, 61001, "1", false, null, Collections.singletonMap("index.html", "<p>b1 lamp</p>"));

        // The argument types and values describe a single String argument, the app sign, for
        // HeTHFiveLifeCycle.
        HLifeCycleManager.getInstance().register(new ArgsBean(HeTHFiveLifeCycle.class)
                .argsTypes(String.class).args(APP_SIGN));
        // onCreate must run before getService below, which looks up the service the lifecycle
        // registers.
        HLifeCycleManager.getInstance().onCreate(Cloud.app());

        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("deviceId", "h5-b1");
        fields.put("productId", 61001);
        List<String> progress = new CopyOnWriteArrayList<>();
        // A one-element array, because the anonymous listener cannot assign a captured local
        // variable.
        IHFiveSDK[] got = {null};
        @SuppressWarnings("unchecked")
        IHeTHFiveSDK<Object> sdk = HService.getService(IHeTHFiveSDK.class);
        sdk.loadDevHFivePlug(H5Page.device(fields), new OnHFiveListener(Cloud.app(), new IH5DownListener() {
            public void onStart() {
                progress.add("start");
            }

            public void onProgress(float percent) {
            }

            public void onComplete() {
                progress.add("complete");
            }

            public void onNewVersion(Object version, OnH5UpdateHandle handle) {
                progress.add("new " + version);
            }
        }) {
            public void onSucess(IHFiveSDK hFiveSDK) {
                got[0] = hFiveSDK;
            }

            public void onFailed(int code, String errorInfo) {
                progress.add("failed " + code + " " + errorInfo);
            }
        });
        // Stops on success or on the first failure, so a failed load ends at once with its code in
        // the assertion message.
        StartedServices.until(() -> got[0] != null || progress.stream().anyMatch(p -> p.startsWith("failed")));

        assertTrue(progress.toString(), got[0] != null);
        // getUrl returns a file URI, which URI.create and File turn back into the page file.
        File page = new File(URI.create(got[0].getUrl()));
        assertEquals("index.html", page.getName());
        assertEquals("<p>b1 lamp</p>", new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
        // onStart must be the first progress step recorded.
        assertEquals("start", progress.get(0));
        assertEquals(APP_SIGN, cloud.requestsTo("/app/cms/app/upgrade/get").get(0).params.get("appSign"));
        assertEquals("0", cloud.requestsTo("/app/cms/app/upgrade/getLatestVersion").get(0).params.get("curVersion"));
    }
}
