/*
 * Replaces WifiManager under Robolectric so that every connect records the network in joined and
 * installs a lease that points everything at 127.0.0.1. This lets the app's gateway and broadcast
 * logic reach the device simulators in the same JVM. phone() fetches the shadow of the
 * application's WifiManager. join and inRange put the phone on a network and set what a scan
 * returns, and network builds those scan entries.
 */
package testsupport;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Robolectric's WifiManager, where every network the phone joins (the router or a device's AP)
 * hands out a DHCP lease on the loopback address: phone, gateway and DNS 127.0.0.1, netmask
 * 255.255.255.255. So the gateway the AP modules send to, and the subnet broadcast SmartLink
 * sends to, is the device stand-in on 127.0.0.1. Use with {@code @Config(shadows = LoopbackWifi.class)}.
 */
@Implements(WifiManager.class)
public class LoopbackWifi extends ShadowWifiManager {

    /** 127.0.0.1 as DhcpInfo keeps addresses: network byte order in a little-endian int. */
    static final int LOOPBACK = 0x0100007F;

    /** Each network the phone joined, as "SSID key" (key "-" for an open network), in order. */
    public final List<String> joined = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void connect(WifiConfiguration config, WifiManager.ActionListener listener) {
        // The shadow's own connect runs first so Robolectric's connection state is updated before
        // the lease is set.
        super.connect(config, listener);
        // Android's surrounding quotes are dropped, so SSID "Home" with key "pw" is recorded as
        // Home pw, and an open network as Home -.
        String key = config.preSharedKey == null ? "-" : config.preSharedKey.replace("\"", "");
        joined.add(config.SSID.replace("\"", "") + " " + key);
        DhcpInfo lease = new DhcpInfo();
        lease.ipAddress = LOOPBACK;
        lease.gateway = LOOPBACK;
        lease.dns1 = LOOPBACK;
        lease.netmask = 0xFFFFFFFF;
        setDhcpInfo(lease);
    }

    public static LoopbackWifi phone() {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        return Shadow.extract(wm);
    }

    /** The phone on the network, as after the user joined it in the system settings. */
    public LoopbackWifi join(String ssid) {
        setWifiEnabled(true);
        WifiConfiguration c = new WifiConfiguration();
        c.SSID = "\"" + ssid + "\"";
        // No preSharedKey is set, so the network is recorded with key "-"; the null listener is
        // passed on to the shadow's connect.
        connect(c, null);
        return this;
    }

    /** The networks a scan finds. */
    public LoopbackWifi inRange(ScanResult... networks) {
        setScanResults(Arrays.asList(networks));
        return this;
    }

    public static ScanResult network(String ssid, String bssid, String capabilities) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        r.capabilities = capabilities;
        r.level = -45;
        r.frequency = 2437;
        return r;
    }
}
