/*
 * Drives HetH5SdkManager.getH5Plug twice against a local cloud and checks what it hands back on
 * the event bus. The first call must download and install plug-in version 1 with common package 3.
 * After versions 2 and 4 are published, the second call must hand back the installed version 1 at
 * once, show the update dialog and fetch common package 4 in the background; tapping update must
 * then hand back version 2 with lib version 4. Events land in one list, so their indexes follow
 * the order the manager posts them.
 */
package com.calsalio.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cloud.CloudServer;
import cloud.H5Routes;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.h5.sdk.bean.H5DevicePageMessBean;
import com.calsalio.h5.sdk.biz.H5PlugManager;
import com.calsalio.h5.sdk.manager.HetH5SdkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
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
 * B2: a device's H5 plug-in through HetH5SdkManager.getH5Plug, as the device list asks for it:
 * the first time the common package and the plug-in are downloaded, checked, unzipped and the
 * page folder is handed back; once a newer plug-in is out, the installed page is handed back at
 * once and the update dialog offers the new one, which is handed back after "update"; a newer
 * common package is fetched meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class H5PlugJobTest {

    /**
     * Appended to both bus keys, so the success and failure events are scoped to this product.
     */
    private static final int PRODUCT = 61002;
    /**
     * Filled from bus callbacks that may run off the test thread, hence copy-on-write; a success
     * posts a page bean, and anything else makes page() fail.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        // The bus registrations would otherwise outlive this test and keep adding to a list no one
        // reads.
        RxManage.getInstance().unregister("HET_EVENT_H5_PLUG_GET_LOCAL_URL_SUCCESS" + PRODUCT);
        RxManage.getInstance().unregister("HET_EVENT_H5_PLUG_GET_LOCAL_URL_FAILED" + PRODUCT);
    }

    @Test
    public void downloadsThePlugInThenOffersItsNewerVersion() throws Exception {
        CloudServer cloud = Cloud.start();
        DeviceOwner.signIn(cloud, "b2owner");
        AppDelegate.init(Cloud.app());
        // Initialised with the same app sign the common package is published under below.
        HetH5SdkManager.getInstance().inith5Sdk(Cloud.app(), H5StartJobTest.APP_SIGN);
        H5PlugManager.getInstance().setComVersionCheck(false);
        H5Routes.publishCommon(cloud, H5StartJobTest.APP_SIGN, "3", Collections.singletonMap("het.js", "v3"));
        H5Routes.publishPlugin(cloud, PRODUCT, "1", false, null, Collections.singletonMap("index.html", "lamp v1"));
        RxManage.getInstance().register("HET_EVENT_H5_PLUG_GET_LOCAL_URL_SUCCESS" + PRODUCT, events::add);
        RxManage.getInstance().register("HET_EVENT_H5_PLUG_GET_LOCAL_URL_FAILED" + PRODUCT, events::add);
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("deviceId", "h5-b2");
        fields.put("productId", PRODUCT);
        DeviceBean<?, ?> device = H5Page.device(fields);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();

        HetH5SdkManager.getInstance().getH5Plug(list, device);
        // Either event ends the wait, so a failure surfaces through page(0) instead of a timeout.
        StartedServices.until(() -> !events.isEmpty());
        H5DevicePageMessBean first = page(0);
        assertEquals("lamp v1", read(first, "index.html"));
        assertEquals("3", first.getLibVersion());
        // Nothing is installed yet, so the plug-in check reports current version "0".
        assertEquals("0", cloud.requestsTo("/upgrade/getLatestVersion").get(0).params.get("curVersion"));

        H5Routes.publishPlugin(cloud, PRODUCT, "2", false, "brighter", Collections.singletonMap("index.html", "lamp v2"));
        H5Routes.publishCommon(cloud, H5StartJobTest.APP_SIGN, "4", Collections.singletonMap("het.js", "v4"));
        HetH5SdkManager.getInstance().getH5Plug(list, device);
        // The second hand-back and the dialog may arrive in either order, so both are waited for.
        StartedServices.until(() -> events.size() == 2 && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        // Still version 1: the newer plug-in is only offered at this point, not installed.
        assertEquals("lamp v1", read(page(1), "index.html"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The prompt joins the fixed question and the published change note "brighter" with a
        // newline.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("设备页面有新版本，是否立即更新？\nbrighter"));
        File common = new File(Cloud.app().getFilesDir(), "h5/common/het.js");
        // The common package updates without any dialog; read returns null until the file exists,
        // so the wait simply keeps polling.
        StartedServices.until(() -> common.exists() && "v4".equals(read(common)));

        tap(dialog.getWindow().getDecorView(), "立即更新");
        // the new plug-in's service reuses one status bean, so its path may be handed back more than once
        StartedServices.until(() -> events.size() >= 3 && "lamp v2".equals(read(page(events.size() - 1), "index.html")));
        // The newly installed page reports the common package fetched in the meantime.
        assertEquals("4", page(events.size() - 1).getLibVersion());
        // Tapping update must also close the dialog.
        assertFalse(dialog.isShowing());
    }

    private H5DevicePageMessBean page(int i) {
        Object event = events.get(i);
        if (!(event instanceof H5DevicePageMessBean)) {
            throw new AssertionError("event " + i + ": " + event);
        }
        return (H5DevicePageMessBean) event;
    }

    static String read(H5DevicePageMessBean page, String name) {
        // The bean's local path is the page folder, so name is relative to it, e.g. "index.html".
        return read(new File(page.getH5LocalPathUrl(), name));
    }

    static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // A missing or unreadable file reads as null rather than throwing, which lets wait
            // conditions poll for a file not yet written.
            return null;
        }
    }

    static List<String> texts(View view) {
        List<String> found = new CopyOnWriteArrayList<>();
        // Only visible text views count, so hidden labels cannot satisfy a check.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            found.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    static void tap(View view, String text) {
        if (!tapped(view, text)) {
            throw new AssertionError("nothing reads " + text + " in " + texts(view));
        }
    }

    private static boolean tapped(View view, String text) {
        // contentEquals compares against any CharSequence, spans included; only an exact text
        // match counts.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // The click's result is returned, so a matching view with no click listener counts as
            // not tapped and the search goes on to the following views.
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapped(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
