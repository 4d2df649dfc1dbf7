/*
 * Checks the bytes MUtil.getBody builds for AP configuration, taking the router's security from
 * the shadowed scan set up in start(). The expected packets show the layout. First come the bind
 * code and one byte holding the host type in its high nibble and the security in its low one. Then
 * come the SSID and password lengths, the SSID and the password, and optionally the app id and
 * secret lengths and their text.
 */
package com.calsalio.ap;

import static org.junit.Assert.assertArrayEquals;
import static testsupport.LoopbackWifi.network;

import android.app.Activity;

import com.calsalio.ap.sdk.util.MUtil;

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
 * that need them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoopbackWifi.class)
public class ApConfigPacketRulesTest {
    private Activity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // These networks give the security in the packet, looked up by the SSID passed to getBody;
        // the WEP network is in range but not used.
        LoopbackWifi.phone().inRange(network("Home-5F", "f4:ec:38:00:00:01", "[WPA2-PSK-CCMP][ESS]"),
                network("Shop", "f4:ec:38:00:00:02", "[WPA-PSK-TKIP][ESS]"),
                network("Cafe", "f4:ec:38:00:00:03", "[WEP][ESS]"),
                network("Lobby", "f4:ec:38:00:00:04", "[ESS]"));
    }

    /**
     * Concatenates strings as UTF-8 bytes and each Integer as one byte, so an expected packet
     * reads as the fields it holds.
     */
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
        // Home-5F is WPA2, which with host type 2 gives 0x23, followed by lengths 7 and 10. The
        // open Lobby with host type 0 gives 0x00, and a null password counts as length 0 and adds
        // no bytes.
        assertArrayEquals(bytes("AbCd1234", 0x23, 7, 10, "Home-5F", "kitchen-88"),
                MUtil.getBody(activity, "AbCd1234", "Home-5F", "kitchen-88", (byte) 2));
        assertArrayEquals(bytes("AbCd1234", 0x00, 5, 0, "Lobby"),
                MUtil.getBody(activity, "AbCd1234", "Lobby", null, (byte) 0));
    }

    @Test
    public void packetForAppBoundDevicesAppendsAppIdAndSecret() {
        // Shop is WPA, so host type 1 gives 0x12. The app id and secret come after the password as
        // lengths 5 and 6, then their text.
        assertArrayEquals(bytes("AbCd1234", 0x12, 4, 2, "Shop", "pw", 5, 6, "31298", "5d1cbd"),
                MUtil.getBody(activity, "AbCd1234", "Shop", "pw", (byte) 1, "31298", "5d1cbd"));
    }
}
