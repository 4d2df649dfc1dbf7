/*
 * Drives one BLE session end to end against a simulated meter. The cloud is seeded with the
 * product's two protocols and a bound device. The meter's firmware lambda answers each command
 * frame. A BleControlDelegate built from a BleConfig connects, reports state codes and feeds a
 * BlePageView. The order of steps matters: the protocols are published before the delegate exists,
 * the session reaches READY before any send, and the history comes last so that its upload and the
 * later 0x0035 frame can be counted.
 */
package com.calsalio.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.BlePeer.until;
import static testsupport.HetDevice.cmd;
import static testsupport.HetDevice.frame;
import static testsupport.HetDevice.payload;

import cloud.CloudServer;
import cloud.DeviceRoutes;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.common.ConnectState;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.bluetoothoperate.proxy.IHetHistoryListener;
import com.calsalio.device.logic.control.BleControlDelegate;
import com.calsalio.device.logic.control.bean.BleConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import testsupport.BlePageView;
import testsupport.Cloud;
import testsupport.CommandResult;
import testsupport.DeviceOwner;
import testsupport.HetDevice;

/**
 * C3: the 3A BLE page's delegate takes the product protocol from the cloud, connects to the meter,
 * reads its real-time data and writes a config as JSON, both through the protocol, and fetches the
 * history, which goes to the cloud before the page gets it and is then cleared on the meter.
 */
@RunWith(RobolectricTestRunner.class)
public class BleControlJobTest {

    /**
     * Used by both the simulated meter and the cloud's device record, so the advertising peer and
     * the bound device agree.
     */
    private static final String MAC = "C8:FD:19:3A:C3:01";
    private BleControlDelegate delegate;

    @After
    public void tearDown() {
        if (delegate != null) {
            delegate.onDestroy();
        }
        // ViseBluetooth is reached through getInstance, so it outlives the test; clearing it keeps
        // this connection out of the next test.
        ViseBluetooth.getInstance().clear();
    }

    @Test
    public void readsRealTimeDataWritesTheConfigAndUploadsTheHistory() throws Exception {
        CloudServer cloud = Cloud.start();
        DeviceOwner.signIn(cloud, "c3owner");
        // The config and run XML are shared with WifiControlJobTest; the config one supplies the
        // all-zero template that the page shows once READY.
        DeviceRoutes.publishProtocol(cloud, 53001, 3, 1, WifiControlJobTest.CONFIG_XML);
        DeviceRoutes.publishProtocol(cloud, 53001, 3, 2, WifiControlJobTest.RUN_XML);
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("deviceId", "ble-c3");
        fields.put("macAddress", MAC);
        fields.put("productId", 53001);
        fields.put("deviceTypeId", 20);
        fields.put("deviceSubtypeId", 1);
        DeviceRoutes.bind(cloud, "c3owner", fields);
        // Round-trips the cloud's record through Gson so the delegate gets a DeviceBean parsed the
        // same way as app data.
        DeviceBean<?, ?> device = GsonUtil.getInstance().toObject(
                GsonUtil.getInstance().toJson(DeviceRoutes.device(cloud, "ble-c3")), DeviceBean.class);

        // Each case maps the incoming command code to a reply frame, and null sends nothing, so
        // unlisted commands go unanswered. For 0x0037 the bytes 0x00 and 0xF5 form 245, which the
        // delegate reports as temp 245, with power 1 and humidity 61.
        HetDevice meter = new HetDevice(MAC, false).firmware(f -> {
            switch (cmd(f)) {
                case 0x0037: return frame(0xA037, 1, 0x00, 0xF5, 61);
                case 0x0040: return frame(0xA040, payload(f));
                case 0x0030: return frame(0xA030, 0, 0, 0, 5, 0, 2);
                // The second part of the history, "de", is returned only for a 0x0033 frame whose
                // byte 7 is 1; joined with "abc" it gives the five bytes asserted later.
                case 0x0031: return frame(0xA031, 0, 1, 0x61, 0x62, 0x63);
                case 0x0033: return f[7] == 1 ? frame(0xA031, 0, 2, 0x64, 0x65) : null;
                default: return null;
            }
        });
        meter.peer.advertise();

        BluetoothDeviceManager.getInstance().init(Cloud.app());
        BlePageView page = new BlePageView();
        BleConfig config = new BleConfig();
        config.setDeviceBean(device);
        config.setMaxReconnect(0);
        List<Integer> states = new CopyOnWriteArrayList<>();
        // Every connection state code is collected so the test can wait for READY.
        config.setConnectStatusCallback(states::add);
        delegate = new BleControlDelegate();
        delegate.onCreate(config);
        delegate.setOnUpdateBleDataInView(page);

        // The delegate starts connecting on its own after onCreate; the meter's session is opened
        // only once a link exists, and READY follows.
        until(() -> !meter.peer.links.isEmpty());
        meter.openSession();
        until(() -> states.contains(ConnectState.READY.getCode()));
        // Before any read, the page already holds the config template from the protocol, with
        // every field zero.
        assertEquals("{\"power\":0,\"mode\":0,\"temp\":0,\"updateFlag\":0}", page.protocol);

        CommandResult realTime = new CommandResult();
        // 55 is 0x37, so this hits the firmware's 0x0037 case; the result carries the decoded
        // JSON, and the page gets it prefixed with the reply code a037.
        delegate.send(55, null, realTime, false);
        until(realTime::done);
        assertEquals("ok {\"power\":1,\"temp\":245,\"humidity\":61}", realTime.outcome);
        until(() -> page.jsons.contains("a037 {\"power\":1,\"temp\":245,\"humidity\":61}"));

        CommandResult set = new CommandResult();
        // The config protocol encodes the JSON into a 0x40 frame: power 1, mode 2, temp -3 as the
        // bytes 0xFF 0xFD, and the absent updateFlag as 0, 0. The firmware echoes the payload, so
        // the outcome shows the full record with updateFlag.
        delegate.send("{\"power\":1,\"mode\":2,\"temp\":-3}", 0x40, set);
        until(set::done);
        assertEquals("ok {\"power\":1,\"mode\":2,\"temp\":-3,\"updateFlag\":0}", set.outcome);
        // The last frame the meter received is the write itself, checked byte for byte.
        byte[] written = meter.frames.get(meter.frames.size() - 1);
        assertEquals(0x0040, cmd(written));
        assertArrayEquals(new byte[]{1, 2, (byte) 0xFF, (byte) 0xFD, 0, 0}, payload(written));
        assertTrue(page.jsons.contains("a040 {\"power\":1,\"mode\":2,\"temp\":-3,\"updateFlag\":0}"));

        AtomicReference<byte[]> history = new AtomicReference<>();
        delegate.send(0x31, new IHetHistoryListener() {
            @Override public void receiveFinish(byte[] data) { history.set(data); }
            @Override public void onFail(String message) { history.set(("failed " + message).getBytes()); }
            @Override public void onProgress(int progress) { }
        }, new CommandResult(), false);
        until(() -> history.get() != null);
        assertEquals("abcde", new String(history.get()));
        // Exactly one file reaches the cloud, holding the same five bytes the listener got.
        List<String> uploads = DeviceRoutes.uploads(cloud, "ble-c3");
        assertEquals(1, uploads.size());
        assertArrayEquals("abcde".getBytes(), cloud.file(uploads.get(0)));
        // Clearing the meter's history is a separate 0x0035 frame; waiting for a count of exactly
        // one also shows that it is sent once.
        until(() -> meter.count(0x0035) == 1);
    }
}
