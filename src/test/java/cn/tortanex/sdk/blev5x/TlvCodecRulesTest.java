/*
 * Checks PhysicalModel's encode and decode directly, without any BLE link, on the model from
 * PhysicalModelJobTest. As the expected arrays show, each item is an id, a two-byte length and the
 * value.
 */
package cn.tortanex.sdk.blev5x;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.tortanex.sdk.blev5x.protocol.PhysicalModel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/** The v5x physical model's TLV codecs: set (0x50), its answer and get (0x57/0x51). */
@RunWith(RobolectricTestRunner.class)
public class TlvCodecRulesTest {

    private final PhysicalModel model = new Gson().fromJson(PhysicalModelJobTest.MODEL, PhysicalModel.class);

    /**
     * Builds an insertion-ordered map from alternating key and value arguments; an odd count fails
     * when it reads the missing value.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    @Test
    public void aSetIsOneItemPerKnownPropertyAndItsAnswerIsTrueOnlyForZero() {
        byte[] expected = {1, 0, 1, 1, 2, 0, 2, 0x01, 0x2C};
        // The unknown key ghost is dropped, and 300L fills brightness's two bytes as 0x01 0x2C.
        // 0xA050 encodes exactly like 0x50. A status byte of 0 decodes to Result true and any
        // other byte to false. An unknown command gives null both ways.
        assertArrayEquals(expected, model.encode(0x50, map("power", 1, "brightness", 300L, "ghost", 5)));
        assertArrayEquals(expected, model.encode(0xA050, map("power", 1, "brightness", 300L)));
        assertEquals(map("Result", true), model.decode(0xA050, new byte[]{0}));
        assertEquals(map("Result", false), model.decode(0xA050, new byte[]{1}));
        assertNull(model.encode(0x42, map("power", 1)));
        assertNull(model.decode(0xA042, new byte[]{0}));
    }

    @Test
    public void aGetAsksForTheIdsAndItsAnswerIsReadUnsignedSkippingUnknownIds() {
        // A 0x57 get carries only the ids, power 1 and battery 3, while 0x51 encodes to nothing.
        // In the answer, 0xFF reads as 255 rather than -1, and the item with unknown id 9 is
        // skipped by its length. An answer holding only unknown ids decodes to null.
        assertArrayEquals(new byte[]{1, 3}, model.encode(0x57, map("power", "", "battery", "")));
        assertArrayEquals(new byte[0], model.encode(0x51, map("power", "")));
        byte[] answer = {3, 0, 1, (byte) 0xFF, 9, 0, 1, 7, 2, 0, 2, 0x01, 0x2C};
        assertEquals(map("battery", 255L, "brightness", 300L), model.decode(0xA057, answer));
        assertEquals(model.decode(0xA057, answer), model.decode(0x51, answer));
        assertNull(model.decode(0xA057, new byte[]{9, 0, 1, 7}));
    }
}
