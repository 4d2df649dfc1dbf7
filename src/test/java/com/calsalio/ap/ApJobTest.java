/*
 * Runs three AP module binds through the bind SDK against simulated devices on the shadowed phone.
 * Each test puts the router and the device's hot spot in range, scans for the product and binds.
 * It then checks what the device received and what the cloud registered. The scan and bind helpers
 * share the SDK and activity from start(), and bind also checks that the phone is back on the
 * router. Each test stores its device in the device field so release() closes it.
 */
package com.calsalio.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.BindSession.ROUTER;
import static testsupport.BindSession.ROUTER_PASSWORD;
import static testsupport.BindSession.until;
import static testsupport.LoopbackWifi.network;

import android.app.Activity;

import cloud.CloudServer;

import com.calsalio.ap.sdk.help.ApHelperImpl;
import com.calsalio.ap.sdk.util.WifiUtils;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.library.bind.sdk.IBindSDK;
import com.calsalio.module.bean.ModuleBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.ApHttpDevice;
import testsupport.ApUdpDevice;
import testsupport.BindEvents;
import testsupport.BindSession;
import testsupport.Cloud;
import testsupport.HotGateway;
import testsupport.LoopbackWifi;

/**
 * D5 AP modules (70, 9, 232), each through the bind SDK: the scan finds the device's hot spot, the
 * bind joins it (with the AP password the cloud keeps for the product), hands the device the
 * router in the module's own way, takes the phone back to the router, and registers the device
 * once it has reported in. The device's gateway address is the DHCP lease's (loopback here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoopbackWifi.class)
public class ApJobTest {
    private static final String WPA2 = "[WPA2-PSK-CCMP][ESS]";

    private CloudServer cloud;
    private IBindSDK<ModuleBean, ?> sdk;
    private AutoCloseable device;
    private LoopbackWifi phone;
    private Activity activity;

    @Before
    public void start() throws Exception {
        // The AP scan pauses 10 s between scans on Android 9 and later; 1 s keeps the test short.
        ApHelperImpl.sleepTimeAndroidP = 1000;
        cloud = BindSession.start();
        phone = LoopbackWifi.phone().join(ROUTER);
        sdk = BindSession.sdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void release() throws Exception {
        // Restores the static pause changed in start(), since a static value outlives the test.
        ApHelperImpl.sleepTimeAndroidP = 10 * 1000;
        sdk.release();
        if (device != null) {
            device.close();
        }
    }

    /**
     * Scans for the product's module with the router's SSID and password, waits until something is
     * found, and returns the first result.
     */
    private ModuleBean scan(int productId) {
        BindEvents scan = new BindEvents();
        sdk.scan(activity, BindSession.moduleFor(BindSession.product(productId), ROUTER, ROUTER_PASSWORD), scan);
        until(() -> !scan.found.isEmpty());
        return (ModuleBean) scan.found.get(0);
    }

    /**
     * Waits for either a bound device or a failure, so a failed bind ends the wait early and the
     * assertion shows its failure codes.
     */
    private DeviceBean<?, ?> bind(ModuleBean found) {
        BindEvents bind = new BindEvents();
        sdk.bind(found, bind);
        until(() -> bind.bound != null || !bind.failures.isEmpty());
        assertTrue("failed " + bind.failures, bind.failures.isEmpty());
        assertEquals(ROUTER, WifiUtils.getSSid(Cloud.app()));
        return (DeviceBean<?, ?>) bind.bound;
    }

    @Test
    public void hetApDeviceGetsTheRouterOverUdpAndReportsInWithTheBindCode() throws Exception {
        // Two HET hot spots are in range; the scan for product 1001 must pick HET_00A101_7000,
        // whose MAC matches the simulated kettle.
        phone.inRange(network(ROUTER, "f4:ec:38:00:00:01", WPA2), network("HET_00A101_7000", "ac:cf:23:00:00:70", WPA2),
                network("HET_00B201_7001", "ac:cf:23:00:00:71", WPA2));
        ApUdpDevice kettle = new ApUdpDevice("ACCF23000070", 161, 1, ROUTER, ROUTER_PASSWORD, cloud.getAddress());
        device = kettle;

        ModuleBean found = scan(1001);
        assertEquals("HET_00A101_7000", found.getApWiFi().getSsid());
        DeviceBean<?, ?> bound = bind(found);

        // phone.joined records each join as SSID and password, so the bind joined the hot spot
        // with het12345. The bind code the kettle received must be the one sent in the cloud's
        // /device/bind request.
        assertTrue(phone.joined.contains("HET_00A101_7000 het12345"));
        assertEquals(0x03, kettle.configType);
        assertEquals(kettle.bindCode, cloud.requestsTo("/device/bind").get(0).params.get("bindCode"));
        assertEquals("ACCF23000070", bound.getMacAddress());
        assertEquals(1, bound.getOnlineStatus());
    }

    @Test
    public void hotGatewayTakesTheRouterOverHttpAndRegistersFromTheLan() throws Exception {
        phone.inRange(network(ROUTER, "f4:ec:38:00:00:01", WPA2), network("HOT_001601_0009", "ac:cf:23:00:00:09", "[ESS]"));
        HotGateway gateway = new HotGateway("ACCF23000009", 22, 1, ROUTER, ROUTER_PASSWORD);
        device = gateway;

        DeviceBean<?, ?> bound = bind(scan(1002));

        // The open hot spot was joined with "-" for no password. The gateway's settings show what
        // the bind wrote to it, and its reported value is 200.
        assertTrue(phone.joined.contains("HOT_001601_0009 -"));
        assertEquals("1", gateway.settings.get("WifiRepeater_WANAcceesType"));
        assertEquals("ACCF23000009", bound.getMacAddress());
        assertEquals(200, gateway.reported);
    }

    @Test
    public void httpApDeviceGetsTheEncryptedConfigAndReportsInToTheServerItNamed() throws Exception {
        phone.inRange(network(ROUTER, "f4:ec:38:00:00:01", WPA2), network("HETAP_002001_0232", "ac:cf:23:00:02:32", WPA2));
        ApHttpDevice purifier = new ApHttpDevice("AC:CF:23:00:02:32", ROUTER, ROUTER_PASSWORD);
        device = purifier;

        DeviceBean<?, ?> bound = bind(scan(1003));

        assertTrue(phone.joined.contains("HETAP_002001_0232 het23200"));
        // The config the purifier received names the server by ip and port, which together must
        // give the test cloud's address. The bound MAC has none of the colons the device was
        // created with.
        assertEquals(cloud.getAddress(), "http://" + purifier.config.getString("ip") + ":" + purifier.config.getInt("port"));
        assertEquals("ACCF23000232", bound.getMacAddress());
    }
}
