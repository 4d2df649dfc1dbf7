/*
 * Binds devices by IMEI through a bind SDK that each test gets fresh from BindSession and releases
 * afterwards. The bind helper builds the module for a product, sets the IMEI, starts the bind and
 * waits until it either yields a bound object or records a failure. The first test binds before
 * the device has reported and expects only the not-online failure. It then reports the IMEI to the
 * cloud and binds again. The second test reports first, binds once, and checks the device's MAC
 * address and the IMEI param sent.
 */
package com.dallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.BindSession.until;

import cloud.CloudServer;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.library.bind.sdk.IBindSDK;
import com.calsalio.module.bean.ModuleBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import testsupport.BindEvents;
import testsupport.BindSession;
import testsupport.LanWifiDevice;

/**
 * D5 identify and direct modules: a cellular device known by its IMEI (from its QR code) is bound
 * by the module the product id (direct products, ClinkModule) or the module id (identify: 12, 21,
 * 56, 58, 120) selects, and the bind holds only once the device is online.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentifyDirectJobTest {
    /** The cloud's answer to the bind state of a device that has not reported in. */
    private static final int NOT_ONLINE = 100022006;

    private CloudServer cloud;
    private IBindSDK<ModuleBean, ?> sdk;

    /**
     * Runs before each test, so every test has its own cloud and SDK.
     */
    @Before
    public void start() throws Exception {
        cloud = BindSession.start();
        sdk = BindSession.sdk();
    }

    /**
     * Releases the SDK each test started.
     */
    @After
    public void release() {
        sdk.release();
    }

    /**
     * Returns the events object whatever the outcome, and callers assert on bound or failures. The
     * two null arguments are passed as they stand.
     */
    private BindEvents bind(int productId, String imei) {
        ModuleBean module = BindSession.moduleFor(BindSession.product(productId), null, null);
        module.setImei(imei);
        BindEvents bind = new BindEvents();
        sdk.bind(module, bind);
        // Ends on either a bound device or the first failure, so it never waits for both.
        until(() -> bind.bound != null || !bind.failures.isEmpty());
        return bind;
    }

    @Test
    public void directProductIsBoundThroughCLinkOnceTheDeviceIsOnline() {
        BindEvents offline = bind(8368, "860000000008368");
        // Exactly one failure, the not-online code, and nothing else.
        assertEquals(Arrays.asList(NOT_ONLINE), offline.failures);

        LanWifiDevice.report(cloud.getAddress(), "imei", "860000000008368");
        BindEvents online = bind(8368, "860000000008368");

        DeviceBean<?, ?> device = (DeviceBean<?, ?>) online.bound;
        assertEquals(8368, device.getProductId());
        assertTrue(online.states.contains(24));
        // Index 1, because the offline attempt made the first bind request; the successful bind's
        // request is the second.
        CloudServer.Request request = cloud.requestsTo("/device/bind").get(1);
        assertEquals("1.2", request.params.get("version"));
        // deviceParam is JSON with the IMEI as both wifiId and deviceId. It is compared as exact
        // text, so field order and spacing matter.
        assertEquals("{\"wifiId\":\"860000000008368\",\"deviceId\":\"860000000008368\"}", request.params.get("deviceParam"));
    }

    @Test
    public void identifyModuleBindsAnOnlineGsmTrackerByItsImei() {
        LanWifiDevice.report(cloud.getAddress(), "imei", "860000000001012");

        BindEvents bind = bind(1012, "860000000001012");

        // The bound device's MAC address is expected to be the IMEI it was bound with.
        assertEquals("860000000001012", ((DeviceBean<?, ?>) bind.bound).getMacAddress());
        assertEquals("860000000001012", cloud.requestsTo("/device/bind").get(0).params.get("imei"));
    }
}
