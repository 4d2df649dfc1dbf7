package com.calsalio.ap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static testsupport.LoopbackWifi.network;

import android.app.Activity;

import com.calsalio.ap.sdk.util.MUtil;
import com.calsalio.module.util.ModuleUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import testsupport.LoopbackWifi;

/**
 * Rules of the AP config packet the AP modules send: bind code, host type and router security
 * in one byte, SSID and password with their lengths, and the app id and secret for the devices
 * that need them; the HoT gateway's own security codes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoopbackWifi.class)
public class ApConfigPacketRulesTest {
    private Activity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoopbackWifi.phone().inRange(network("Home-5F", "f4:ec:38:00:00:01", "[WPA2-PSK-CCMP][ESS]"),
                network("Shop", "f4:ec:38:00:00:02", "[WPA-PSK-TKIP][ESS]"),
                network("Cafe", "f4:ec:38:00:00:03", "[WEP][ESS]"),
                network("Lobby", "f4:ec:38:00:00:04", "[ESS]"));
    }

    private static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object p : parts) {
            if (p instanceof String) {
                out.writeBytes(((String) p).getBytes(StandardCharsets.UTF_8));
            } else {
                out.write((Integer) p);
            }
        }
        return out.toByteArray();
    }

    @Test
    public void packetCarriesBindCodeHostTypeSecurityAndTheRouter() {
        assertArrayEquals(bytes("AbCd1234", 0x23, 7, 10, "Home-5F", "kitchen-88"),
                MUtil.getBody(activity, "AbCd1234", "Home-5F", "kitchen-88", (byte) 2));
        assertArrayEquals(bytes("AbCd1234", 0x00, 5, 0, "Lobby"),
                MUtil.getBody(activity, "AbCd1234", "Lobby", null, (byte) 0));
    }

    @Test
    public void securityComesFromTheRoutersScanResult() {
        assertEquals(ModuleUtil.SECURITY_WPA2, ModuleUtil.getSecurityType(activity, "Home-5F"));
        assertEquals(ModuleUtil.SECURITY_WPA, ModuleUtil.getSecurityType(activity, "Shop"));
        assertEquals(ModuleUtil.SECURITY_WEP, ModuleUtil.getSecurityType(activity, "Cafe"));
        assertEquals(ModuleUtil.SECURITY_OPEN, ModuleUtil.getSecurityType(activity, "Lobby"));
        assertEquals(ModuleUtil.SECURITY_WPA2, ModuleUtil.getSecurityType(activity, "Not-in-range"));
        assertEquals(4, ModuleUtil.getSecurityForHoT("[WPA2-PSK-CCMP][ESS]"));
        assertEquals(2, ModuleUtil.getSecurityForHoT("[WPA-PSK-TKIP][ESS]"));
        assertEquals(1, ModuleUtil.getSecurityForHoT("[WEP][ESS]"));
        assertEquals(0, ModuleUtil.getSecurityForHoT("[ESS]"));
    }

    @Test
    public void packetForAppBoundDevicesAppendsAppIdAndSecret() {
        assertArrayEquals(bytes("AbCd1234", 0x12, 4, 2, "Shop", "pw", 5, 6, "31298", "5d1cbd"),
                MUtil.getBody(activity, "AbCd1234", "Shop", "pw", (byte) 1, "31298", "5d1cbd"));
    }
}
