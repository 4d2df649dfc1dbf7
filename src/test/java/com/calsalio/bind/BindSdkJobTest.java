/*
 * Drives the bind SDK through a full SmartLink v3 bind and through its two scan failures. The
 * first test starts the cloud, the phone's router link and the simulated humidifier before
 * scanning, so the device can hear the router during the scan. It then binds and checks the
 * progress and state callbacks, the device's report and the cloud's device list. The second test
 * checks that an unregistered module id fails at once and that a scan finding nothing fails at its
 * timeout.
 */
package com.calsalio.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.BindSession.ROUTER;
import static testsupport.BindSession.ROUTER_PASSWORD;
import static testsupport.Cloud.await;
import static testsupport.BindSession.until;

import android.app.Activity;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.api.http.BindHttpApi;
import com.calsalio.library.bind.sdk.IBindSDK;
import com.calsalio.module.bean.ModuleBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import testsupport.BindEvents;
import testsupport.BindSession;
import testsupport.LoopbackWifi;
import testsupport.SmartLinkDevice;

/**
 * D4: the bind SDK (IBindSDK, as ScanAndBindActivity gets it) scans through the module the
 * registry holds for the product's module id, reports progress while it binds, and times out.
 * The module here is SmartLink v3 (D5), its whole way: the module hears the router's SSID and
 * password, joins it, announces itself on the LAN, gets its server and userKey from the app over
 * UDP and reports in to the cloud, which then answers the bind state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoopbackWifi.class)
public class BindSdkJobTest {
    private IBindSDK<ModuleBean, ?> sdk;
    private SmartLinkDevice humidifier;

    /**
     * Releases the SDK and closes the simulated humidifier if the test got that far, so neither
     * keeps running into the next test.
     */
    @After
    public void release() {
        if (sdk != null) {
            sdk.release();
        }
        if (humidifier != null) {
            humidifier.close();
        }
    }

    @Test
    public void scansThroughTheRegisteredModuleAndBindsWithProgress() throws Exception {
        BindSession.start();
        LoopbackWifi.phone().join(ROUTER);
        humidifier = SmartLinkDevice.v3("ACCF23000003", 11, 2, ROUTER, ROUTER_PASSWORD);
        sdk = BindSession.sdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        BindEvents scan = new BindEvents();
        sdk.scan(activity, BindSession.moduleFor(BindSession.product(1004), ROUTER, ROUTER_PASSWORD), scan);
        until(() -> !scan.found.isEmpty());
        ModuleBean found = (ModuleBean) scan.found.get(0);
        // The found module carries the device's MAC, and heardSsid shows that the router's SSID
        // reached the humidifier during the scan.
        assertEquals("ACCF23000003", found.getDevMacAddr());
        assertEquals(ROUTER, humidifier.heardSsid);

        BindEvents bind = new BindEvents();
        sdk.bind(found, bind);
        until(() -> bind.bound != null);
        DeviceBean<?, ?> device = (DeviceBean<?, ?>) bind.bound;
        assertEquals(1004, device.getProductId());
        // Progress counts toward a total of 100 and starts at 1, and both state codes 23 and 24
        // must have been reported along the way.
        assertEquals(Float.valueOf(1), bind.progress.get(0));
        assertEquals(100f, bind.total, 0);
        assertTrue(bind.states.containsAll(Arrays.asList(23, 24)));
        assertEquals(200, humidifier.reported);
        assertTrue(bind.failures.isEmpty());

        // The cloud's device list, fetched separately, has the newly bound device first.
        ApiResult<List<DeviceBean>> list = await(BindHttpApi.getInstance().getDeviceList());
        assertEquals(device.getDeviceId(), list.getData().get(0).getDeviceId());
    }

    @Test
    public void scanOfAnUnloadedModuleFailsAtOnceAndAScanFindingNothingTimesOut() throws Exception {
        BindSession.start();
        LoopbackWifi.phone().join(ROUTER);
        sdk = BindSession.sdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ModuleBean unknown = new ModuleBean();
        unknown.setModuleId(777);
        BindEvents unloaded = new BindEvents();
        sdk.scan(activity, unknown, unloaded);
        // Module id 777 has no registered module, so the scan fails with code 3 before it returns,
        // with no wait needed.
        assertEquals(Arrays.asList(3), unloaded.failures);

        ((BindSDK) sdk).setScanTimeout(3);
        // With a scan timeout of 3 and no device in range, progress reports 1, 2 and 3, and then
        // the scan fails with code 4 having found nothing.
        BindEvents nothing = new BindEvents();
        sdk.scan(activity, BindSession.moduleFor(BindSession.product(1004), ROUTER, ROUTER_PASSWORD), nothing);
        until(() -> !nothing.failures.isEmpty());
        assertEquals(Arrays.asList(1f, 2f, 3f), nothing.progress);
        assertEquals(Arrays.asList(4), nothing.failures);
        assertTrue(nothing.found.isEmpty());
    }
}
