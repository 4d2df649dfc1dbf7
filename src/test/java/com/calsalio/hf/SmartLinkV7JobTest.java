/*
 * Binds a simulated SmartLink v7 module through a loopback Wi-Fi shadow. The phone joins the test
 * router, and the bind SDK scans with a module config for the product until the module answers,
 * then binds it. The test checks the found module's protocol head, the bound device's MAC and that
 * a 0x0200 packet reached the module. It also checks the value the module reported.
 */
package com.calsalio.hf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.BindSession.ROUTER;
import static testsupport.BindSession.ROUTER_PASSWORD;
import static testsupport.BindSession.until;

import android.app.Activity;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.library.bind.sdk.IBindSDK;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.udp.wifi.model.PacketModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.BindEvents;
import testsupport.BindSession;
import testsupport.LoopbackWifi;
import testsupport.SmartLinkDevice;

/**
 * D5 SmartLink v7 (LPB200, module 24): the Hiflying multicast linker runs until the module answers
 * its find query; the module then announces itself with the open protocol head, gets its server
 * and userKey in an open-protocol config (0x0200) and reports in. (SmartLink v3 runs in
 * BindSdkJobTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoopbackWifi.class)
public class SmartLinkV7JobTest {
    /**
     * Kept in fields so that release can free them even when a test fails partway through.
     */
    private IBindSDK<ModuleBean, ?> sdk;
    private SmartLinkDevice fan;

    @After
    public void release() {
        if (sdk != null) {
            sdk.release();
        }
        if (fan != null) {
            fan.close();
        }
    }

    @Test
    public void moduleAnsweringTheLinkerIsFoundAndRegisteredWithTheOpenProtocol() throws Exception {
        BindSession.start();
        LoopbackWifi.phone().join(ROUTER);
        fan = SmartLinkDevice.v7("ACCF23000024", 12, 3);
        sdk = BindSession.sdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        BindEvents scan = new BindEvents();
        sdk.scan(activity, BindSession.moduleFor(BindSession.product(1005), ROUTER, ROUTER_PASSWORD), scan);
        // Scanning runs until the module answers, and only the first device found is used.
        until(() -> !scan.found.isEmpty());
        ModuleBean found = (ModuleBean) scan.found.get(0);
        assertEquals(0x5A, found.getProtocolHead());

        BindEvents bind = new BindEvents();
        sdk.bind(found, bind);
        until(() -> bind.bound != null);
        assertEquals("ACCF23000024", ((DeviceBean<?, ?>) bind.bound).getMacAddress());
        PacketModel config = null;
        // Keeps the last 0x0200 packet the module received; only its presence is checked.
        for (PacketModel p : fan.received) {
            if (p.getCommand() == 0x0200) {
                config = p;
            }
        }
        assertTrue(config != null);
        assertEquals(200, fan.reported);
    }
}
