/*
 * Runs the v5x BLE control delegate end to end against a simulated lamp. The cloud publishes the
 * product's physical model and binds a device, and the delegate connects to an advertised BLE
 * peer. The test then sends a set, then a get, and then has the lamp push a value. The order
 * matters: the lamp advertises before onCreate, the session opens only once a link exists, and
 * nothing is sent or checked until the state callback reports READY.
 */
package cn.tortanex.sdk.blev5x;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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

import testsupport.BlePageView;
import testsupport.Cloud;
import testsupport.CommandResult;
import testsupport.DeviceOwner;
import testsupport.HetDevice;

/**
 * C4: the v5x BLE page's delegate takes the product's physical model from the cloud and talks to
 * the device in its TLV items: a set (0x50) goes out as id/length/value, a get (0x57) as the ids
 * and comes back as the values, and what the device pushes (0xA057) reaches the page as JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicalModelJobTest {

    /**
     * TlvCodecRulesTest also parses this model. Each property's dataPointId becomes the TLV id and
     * its length the value's byte count, so brightness (id 2, length 2) encodes 300 as 0x01 0x2C.
     */
    public static final String MODEL = "{\"profile\":{\"productKey\":\"lamp\"},\"properties\":["
            + "{\"identifier\":\"power\",\"dataPointId\":1,\"dataType\":{\"type\":\"u8\"},\"accessMode\":\"rw\",\"length\":1},"
            + "{\"identifier\":\"brightness\",\"dataPointId\":2,\"dataType\":{\"type\":\"u16\"},\"accessMode\":\"rw\",\"length\":2},"
            + "{\"identifier\":\"battery\",\"dataPointId\":3,\"dataType\":{\"type\":\"u8\"},\"accessMode\":\"r\",\"length\":1}]}";
    /**
     * The same address is the bound device's physicalAddr and macAddress and the simulated lamp's
     * address, so the delegate looks for the peer this test advertises.
     */
    private static final String ADDR = "C8:FD:19:5A:C4:01";
    private BleControlDelegate delegate;

    /**
     * Destroys the delegate and clears the ViseBluetooth singleton so no link or state carries
     * into the next test; delegate stays null if the test failed before creating it.
     */
    @After
    public void tearDown() {
        if (delegate != null) {
            delegate.onDestroy();
        }
        ViseBluetooth.getInstance().clear();
    }

    @Test
    public void setsAndGetsPropertiesAsTlvItemsAndShowsWhatTheDevicePushes() throws Exception {
        CloudServer cloud = Cloud.start();
        DeviceOwner.signIn(cloud, "c4owner");
        DeviceRoutes.publishPhysicalModel(cloud, 54001, MODEL);
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("deviceId", "v5x-c4");
        fields.put("productId", 54001);
        fields.put("productFlag", 1);
        fields.put("physicalAddr", ADDR);
        fields.put("macAddress", ADDR);
        DeviceRoutes.bind(cloud, "c4owner", fields);
        // Round-trips the cloud's device record through JSON to get a DeviceBean the BleConfig can
        // carry.
        DeviceBean<?, ?> device = GsonUtil.getInstance().toObject(
                GsonUtil.getInstance().toJson(DeviceRoutes.device(cloud, "v5x-c4")), DeviceBean.class);

        // The lamp answers a set (0x0050) with 0xA050 and status 0. It answers every get (0x0057)
        // with power 1 and brightness 300, whatever ids were asked. Other commands get no answer.
        HetDevice lamp = new HetDevice(ADDR, false).firmware(f -> {
            switch (cmd(f)) {
                case 0x0050: return frame(0xA050, 0x00);
                case 0x0057: return frame(0xA057, 0x01, 0x00, 0x01, 0x01, 0x02, 0x00, 0x02, 0x01, 0x2C);
                default: return null;
            }
        });
        lamp.peer.advertise();

        BluetoothDeviceManager.getInstance().init(Cloud.app());
        BlePageView page = new BlePageView();
        BleConfig config = new BleConfig();
        config.setDeviceBean(device);
        config.setMaxReconnect(0);
        config.setLegacyDevice(false);
        List<Integer> states = new CopyOnWriteArrayList<>();
        // Collects every connect state code the delegate reports; the copy-on-write list takes
        // adds from whatever thread the callback runs on.
        config.setConnectStatusCallback(states::add);
        delegate = new BleControlDelegate();
        delegate.setOnUpdateBleDataInView(page);
        delegate.onCreate(config);

        // The delegate starts connecting on its own after onCreate; the lamp opens its session
        // only once a link exists.
        until(() -> !lamp.peer.links.isEmpty());
        lamp.openSession();
        until(() -> states.contains(ConnectState.READY.getCode()));
        // Right after READY the page's protocol holds every model property at zero. Both sides are
        // parsed to maps so key order and number form do not matter.
        assertEquals(GsonUtil.getInstance().toObject("{\"power\":0,\"brightness\":0,\"battery\":0}", Map.class),
                GsonUtil.getInstance().toObject(page.protocol, Map.class));

        CommandResult set = new CommandResult();
        // 80 is 0x50, a set with only brightness. Its payload is one item: id 0x02, length 0x00
        // 0x02 and value 0x01 0x2C (300). The lamp's status 0 comes back as Result true.
        delegate.send("{\"brightness\":300}", 80, set);
        until(set::done);
        assertEquals("ok {\"Result\":true}", set.outcome);
        assertArrayEquals(new byte[]{0x02, 0x00, 0x02, 0x01, 0x2C}, payload(last(lamp)));

        CommandResult get = new CommandResult();
        // 87 is 0x57, a get; the empty values only name the properties, so the payload is just the
        // ids 0x01 and 0x02. The outcome starts with "ok ", which substring(3) strips before the
        // JSON is parsed.
        delegate.send("{\"power\":\"\",\"brightness\":\"\"}", 87, get);
        until(get::done);
        assertEquals(GsonUtil.getInstance().toObject("{\"power\":1,\"brightness\":300}", Map.class),
                GsonUtil.getInstance().toObject(get.outcome.substring(3), Map.class));
        assertArrayEquals(new byte[]{0x01, 0x02}, payload(last(lamp)));

        // An unsolicited 0xA057 from the lamp with battery (id 3, length 1, value 88) reaches the
        // page as the command in hex, a space, then the decoded JSON.
        lamp.send(frame(0xA057, 0x03, 0x00, 0x01, 88));
        until(() -> page.jsons.contains("a057 {\"battery\":88}"));
    }

    /**
     * Returns the last frame the lamp received, which is the command just sent; it throws if the
     * lamp received none.
     */
    private static byte[] last(HetDevice device) {
        return device.frames.get(device.frames.size() - 1);
    }
}
