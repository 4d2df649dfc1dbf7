/*
 * Acts as a UDP module device in AP mode, listening on port 18899 through LanWifiDevice. Only the
 * first 0x8100 config packet is taken: it is parsed, answered with 0x8200, and its bindCode is
 * kept. Only when the packet's SSID and password match the router does the device report in to the
 * cloud.
 */
package testsupport;

import com.calsalio.udp.wifi.model.PacketModel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A device in AP mode for the HeT AP module (70): on its own hot spot it listens on UDP 18899 at
 * the gateway address (127.0.0.1 here) for the config packet 0x8100 (bindCode 8, config type,
 * SSID length, password length, SSID, password), answers 0x8200 with its MAC, joins the router when
 * the SSID and password are the router's, and reports in to its cloud with the bindCode.
 */
public final class ApUdpDevice extends LanWifiDevice {
    /**
     * Null until the first config packet; once it is set, every later packet is ignored.
     */
    public volatile String bindCode;
    public volatile String heardSsid;
    public volatile String heardPassword;
    public volatile int configType;

    private final String routerSsid;
    private final String routerPassword;
    private final String cloud;

    public ApUdpDevice(String mac, int type, int subType, String routerSsid, String routerPassword, String cloud)
            throws IOException {
        super(mac, type, subType, true, 18899);
        this.routerSsid = routerSsid;
        this.routerPassword = routerPassword;
        this.cloud = cloud;
    }

    @Override
    protected void onFrame(PacketModel p) {
        // Any other command, or a repeat after the first config, is dropped without an answer.
        if (p.getCommand() != (short) 0x8100 || bindCode != null) {
            return;
        }
        byte[] b = p.getBody();
        // Body layout: bytes 0–7 are the bindCode in ASCII, byte 8 the config type, and bytes 9
        // and 10 the SSID and password lengths. The SSID starts at byte 11, and the password
        // follows it; for example, a 7-byte SSID puts the password at byte 18.
        configType = b[8] & 0xFF;
        int ssidLen = b[9] & 0xFF;
        int pwdLen = b[10] & 0xFF;
        heardSsid = new String(b, 11, ssidLen, StandardCharsets.UTF_8);
        heardPassword = new String(b, 11 + ssidLen, pwdLen, StandardCharsets.UTF_8);
        String code = new String(Arrays.copyOf(b, 8), StandardCharsets.US_ASCII);
        send((short) 0x8200, null, p.getIp(), p.getPort());
        // The bindCode is kept even when the credentials do not match, so a wrong config still
        // blocks any later one.
        bindCode = code;
        if (heardSsid.equals(routerSsid) && heardPassword.equals(routerPassword)) {
            reported = report(cloud, "mac", mac, "bindCode", code);
        }
    }
}
