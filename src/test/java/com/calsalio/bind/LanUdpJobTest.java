/*
 * Exercises LAN UDP messaging through the SDK instances that ModuleApiService hands out once
 * BindSession.start has run. One test sends a config query packet to a simulated Wi-Fi device on
 * loopback and checks the parsed answer. The other opens the socket UDP API and checks its command
 * filter. The SDK objects and the device are kept in fields so the After method can close them
 * even when an assertion fails.
 */
package com.calsalio.bind;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static testsupport.BindSession.until;

import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.callback.ISocketUdpApi;
import com.calsalio.module.api.callback.IUdpSDK;
import com.calsalio.module.api.callback.OnUdpDataListener;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.bean.UdpSDKDataBean;
import com.calsalio.udp.wifi.model.PacketModel;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;
import com.calsalio.udp.wifi.packet.PacketUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testsupport.BindSession;
import testsupport.LanWifiDevice;

/**
 * D4 LAN UDP: through the UDP SDK the bind SDK's life cycle registers, the app asks a device on
 * the LAN for its config and gets the answer parsed: address, MAC, type, command and body.
 */
@RunWith(RobolectricTestRunner.class)
public class LanUdpJobTest {
    private IUdpSDK udp;
    private ISocketUdpApi socketUdp;
    private LanWifiDevice purifier;

    /**
     * Releases whatever the test opened; any field may still be null when a test failed before
     * creating it.
     */
    @After
    public void close() {
        if (udp != null) {
            udp.close();
        }
        if (socketUdp != null) {
            socketUdp.stopUdp();
        }
        if (purifier != null) {
            purifier.close();
        }
    }

    @Test
    public void deviceAnsweringTheConfigQueryIsHeardParsed() throws Exception {
        BindSession.start();
        // Simulated device with MAC ACCF23000101 and device type 32, which the answer must echo
        // back; its status bytes become the answer body.
        purifier = new LanWifiDevice("ACCF23000101", 32, 1, true, 0);
        purifier.status = new byte[]{0x01, 0x3C};
        udp = ModuleApiService.getInstance(IUdpSDK.class);
        List<UdpSDKDataBean> heard = new CopyOnWriteArrayList<>();
        // Every parsed UDP answer is appended to heard from the SDK's receiving side, hence the
        // copy-on-write list.
        udp.init(0, heard::add);

        UdpDeviceDataBean query = new UdpDeviceDataBean();
        query.setCommandType((short) 0x0020);
        PacketModel packet = new PacketModel();
        packet.setDeviceInfo(query);
        // PacketUtils.out serialises the device info into packet, so getData holds the query bytes
        // only after this call.
        PacketUtils.out(packet);
        udp.send("127.0.0.1", purifier.socketPort(), packet.getData());
        // until polls, so the assertions below run only after the first answer arrived;
        // heard.get(0) is that answer.
        until(() -> !heard.isEmpty());

        UdpSDKDataBean answer = heard.get(0);
        assertEquals("127.0.0.1", answer.getIp());
        assertEquals(purifier.socketPort(), answer.getPort());
        assertEquals("ACCF23000101", answer.getDevMac());
        assertEquals(32, answer.getDeviceType());
        // The query carried command type 0x0020, yet the answer is expected as command 0x0001,
        // with the two status bytes 0x01 0x3C as its body.
        assertEquals(0x0001, answer.getCommand());
        assertArrayEquals(new byte[]{0x01, 0x3C}, answer.getBody());
    }

    @Test
    public void socketUdpHandsEachReportTheModuleTakesToItsListenerOnce() throws Exception {
        BindSession.start();
        purifier = new LanWifiDevice("ACCF23000102", 32, 1, true, 0);
        socketUdp = ModuleApiService.getInstance(ISocketUdpApi.class);
        List<Short> heard = new CopyOnWriteArrayList<>();
        socketUdp.startUdp(new OnUdpDataListener() {
            @Override public void onUdpDataRecv(Object module) { heard.add(((ModuleBean) module).getCommand()); }
            // isCmd returns 1 only for 0x0001, so the 0x0004 report sent first is filtered out
            // before onUdpDataRecv.
            @Override public int isCmd(short cmd) { return cmd == 0x0001 ? 1 : 0; }
        });

        purifier.send((short) 0x0004, null, "127.0.0.1", LanWifiDevice.APP_PORT);
        purifier.send((short) 0x0001, null, "127.0.0.1", LanWifiDevice.APP_PORT);
        // The test waits on 0x0001, the later of the two reports, and then asserts the list is
        // exactly [0x0001]. This shows the 0x0004 report never reached the listener and 0x0001
        // arrived once.
        until(() -> heard.contains((short) 0x0001));
        assertEquals(Arrays.asList((short) 0x0001), heard);
    }
}
