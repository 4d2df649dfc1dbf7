package com.calsalio.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.calsalio.ble.wifi.util.BleUtils;
import com.calsalio.bluetoothoperate.assemble.HetCmdAssemble;
import com.calsalio.bluetoothoperate.mode.DataInfo;
import com.calsalio.module.util.ModuleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

/**
 * Rules of the BLE -> Wi-Fi frame: the router body (the AP packet, plus the server when one is
 * named) in a 3A frame of command 0x0090, written in pieces of at most 20 bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class BleWifiFrameRulesTest {

    @Test
    public void routerFrameIsA3AFrameOfCommand0090CutInto20BytePieces() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        byte[] body = ModuleUtil.getBleWiFiBody(activity, null, (short) 0, "AbCd1234", "Home-5F", "kitchen-88", (byte) 0);
        HetCmdAssemble assemble = new HetCmdAssemble();
        assemble.setData(body);
        assemble.setCommandFlag(new byte[]{0x00, (byte) 0x90});
        byte[] frame = assemble.assembleCommand();

        assertEquals(0x3A, frame[0]);
        assertEquals(frame.length - 3, ((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF));
        assertArrayEquals(new byte[]{0x00, (byte) 0x90}, Arrays.copyOfRange(frame, 4, 6));
        assertArrayEquals(body, Arrays.copyOfRange(frame, 6, frame.length - 1));

        Queue<DataInfo> pieces = BleUtils.splitPacketFor20Byte(frame);
        List<Integer> sizes = new ArrayList<>();
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (DataInfo piece : pieces) {
            sizes.add(piece.getData().length);
            joined.writeBytes(piece.getData());
        }
        assertEquals(Arrays.asList(20, frame.length - 20), sizes);
        assertArrayEquals(frame, joined.toByteArray());
    }

    @Test
    public void bodyNamesTheServerAfterTheRouterWhenOneIsGiven() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        byte[] plain = ModuleUtil.getBleWiFiBody(activity, "", (short) 0, "AbCd1234", "Home-5F", "kitchen-88", (byte) 0);
        byte[] named = ModuleUtil.getBleWiFiBody(activity, "cloud.example", (short) 443, "AbCd1234", "Home-5F", "kitchen-88", (byte) 0);

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.writeBytes(plain);
        expected.write(13);
        expected.writeBytes("cloud.example".getBytes(StandardCharsets.UTF_8));
        expected.write(0x01);
        expected.write(0xBB);
        assertArrayEquals(expected.toByteArray(), named);
        assertEquals(8 + 3 + 7 + 10, plain.length);
    }
}
