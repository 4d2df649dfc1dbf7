/*
 * Runs the UDP LAN transport against a WifiLanDevice using the product's protocols loaded into
 * ProtocolManager. protocolOf must run before the transport is initialised so reports can be
 * decoded by MAC. Decoded packets reach the test through the Observable registry. Sends and config
 * requests are checked both in the listener's answer and in the device's own state and command
 * counts.
 */
package com.calsalio.udp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calsalio.udp.core.UdpDataManager;
import com.calsalio.udp.core.observer.IObserver;
import com.calsalio.udp.core.observer.Observable;
import com.calsalio.udp.wifi.callback.OnSendListener;
import com.calsalio.udp.wifi.model.PacketModel;
import com.calsalio.xml.protocol.ProtocolManager;
import com.calsalio.xml.protocol.model.DeviceProBean;
import com.calsalio.xml.protocol.utils.GsonTool;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import testsupport.Cloud;
import testsupport.WifiLanDevice;

/**
 * C9 (LAN): the UDP transport hears a device's config report and decodes it with the device's
 * protocol, sends it a control JSON as a signed set config that the device acknowledges with its
 * new config, and asks the devices it knows for their config.
 */
@RunWith(RobolectricTestRunner.class)
public class LanTransportJobTest {

    /**
     * The device's MAC and the key used to sign frames to it.
     */
    static final String MAC = "ACCF23A90002";
    static final String KEY = "lan-key-0002";

    /**
     * Packets arrive on transport threads while the test polls, hence a thread-safe list.
     */
    private final List<PacketModel> heard = new CopyOnWriteArrayList<>();
    private final IObserver observer = heard::add;
    private WifiLanDevice lan;

    /** The product's protocols as the platform serves them, with the device known by its MAC. */
    static void protocolOf(int productId, String mac) {
        // Template for one protocol entry: type, product id, version, date and the XML content.
        String doc = "{\"protocolType\":%d,\"productId\":%d,\"productVersion\":1,\"protocolDate\":\"5\",\"content\":\"%s\"}";
        // Type 1 reads two 1-byte fields, power then level; type 2 reads a 2-byte pm25.
        ProtocolManager.getInstance().loadFromJson(Cloud.app(), "{\"code\":0,\"data\":{\"productId\":" + productId + ",\"list\":["
                + String.format(doc, 1, productId, "<protocol><field name='power' length='1'/><field name='level' length='1'/></protocol>") + ","
                + String.format(doc, 2, productId, "<protocol><field name='pm25' length='2'/></protocol>") + "]}}");
        Map<String, Object> device = new HashMap<>();
        device.put("macAddress", mac);
        device.put("productId", productId);
        // Registering the MAC with its product id is what lets frames from that MAC find these
        // protocols.
        ProtocolManager.getInstance().addDevice(GsonTool.getInstance().toObject(GsonTool.getInstance().toJson(device), DeviceProBean.class));
    }

    @After
    public void tearDown() {
        // Both the observer and the transport are process-wide, so they are released after each
        // test.
        Observable.unregisterObserver(observer);
        UdpDataManager.getInstance().unBind(Cloud.app());
        if (lan != null) {
            lan.close();
        }
    }

    @Test
    public void decodesReportsSendsASignedCommandAndAsksForTheConfig() throws Exception {
        protocolOf(59002, MAC);
        UdpDataManager.getInstance().init(Cloud.app());
        Observable.registerObserver(observer);
        // The device starts with config {0, 1}.
        lan = new WifiLanDevice(MAC, 11, 2, 1, KEY).config(new byte[]{0, 1});

        // A report of command 0x0001 with body {1, 3} is decoded by the type-1 protocol as power
        // 1, level 3.
        lan.report(0x0001, new byte[]{1, 3});
        Cloud.until(() -> heard.size() == 1);
        assertEquals("{\"power\":1,\"level\":3}", heard.get(0).getJson());
        assertTrue(UdpDataManager.getInstance().isLanOnline(MAC));

        List<Object> answer = new CopyOnWriteArrayList<>();
        // The JSON is encoded through the same protocol and signed with KEY; either callback ends
        // the wait.
        UdpDataManager.getInstance().send("{\"power\":0,\"level\":5}", KEY.getBytes(), MAC, new OnSendListener() {
            @Override
            public void onSendSucess(int cmd, Object data) {
                answer.add(data);
            }

            @Override
            public void onSendFailed(int cmd, Object data, Throwable throwable) {
                answer.add(throwable);
            }
        });
        Cloud.until(() -> !answer.isEmpty());
        // The success payload is the device's acknowledgement, already decoded, carrying the new
        // config.
        assertEquals("{\"power\":0,\"level\":5}", ((PacketModel) answer.get(0)).getJson());
        assertArrayEquals(new byte[]{0, 5}, lan.config());
        // The set config was sent exactly once as command 0x0010.
        assertEquals(1, lan.count(0x0010));

        UdpDataManager.getInstance().requestConfigData(KEY.getBytes());
        // The config request goes out as one 0x0020; the device's answer makes the third heard
        // packet.
        Cloud.until(() -> lan.count(0x0020) == 1 && heard.size() == 3);
        assertEquals("{\"power\":0,\"level\":5}", heard.get(2).getJson());
    }
}
