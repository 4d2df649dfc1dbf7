/*
 * Drives the shared ProtocolManager with small XML documents loaded through product(), encoding
 * JSON into packet bodies and decoding bodies back to JSON. The tests pin down byte layout, the
 * refusal of values that do not fit, how a packet's command and dataVersion pick the document, and
 * the updateFlag bitmask. Because the manager is a singleton, each test uses its own productId and
 * MAC, and the auto-updateFlag switch is reset after every test.
 */
package com.calsalio.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.calsalio.xml.protocol.ProtocolManager;
import com.calsalio.xml.protocol.coder.exception.EncodeException;
import com.calsalio.xml.protocol.model.DeviceProBean;
import com.calsalio.xml.protocol.model.PacketDataBean;
import com.calsalio.xml.protocol.utils.GsonTool;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Cloud;

/** Packet bodies by the product's XML protocol (ProtocolManager): layouts, kinds, versions and updateFlag. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolCodecRulesTest {

    /** Loads documents "type:version:xml" of the product, as the platform sends them, and makes the device known. */
    private static void product(int productId, String mac, int type, int subtype, String... docs) {
        StringBuilder list = new StringBuilder();
        for (String d : docs) {
            // The split limit of 3 keeps any colons inside the XML in p[2]; "1:2:<protocol>..."
            // gives type 1 and version 2.
            String[] p = d.split(":", 3);
            list.append(list.length() == 0 ? "" : ",").append("{\"productId\":").append(productId)
                    .append(",\"protocolType\":").append(p[0]).append(",\"productVersion\":").append(p[1])
                    .append(",\"protocolDate\":\"7\",\"content\":\"").append(p[2]).append("\"}");
        }
        // The wrapper mimics a successful platform reply, code 0 with data.list; every document
        // gets protocolDate "7".
        ProtocolManager.getInstance().loadFromJson(Cloud.app(), "{\"code\":0,\"data\":{\"list\":[" + list + "]}}");
        // Binding the MAC to the productId, device type and subtype is what lets encode and decode
        // find the documents from the packet's MAC.
        ProtocolManager.getInstance().addDevice(GsonTool.getInstance().toObject("{\"macAddress\":\"" + mac + "\",\"productId\":"
                + productId + ",\"deviceTypeId\":" + type + ",\"deviceSubtypeId\":" + subtype + "}", DeviceProBean.class));
    }

    private static PacketDataBean packet(String mac, int command, int dataVersion) {
        PacketDataBean p = new PacketDataBean();
        p.setDeviceMac(mac);
        p.setCommand((short) command);
        p.setDataVersion(dataVersion);
        return p;
    }

    private static byte[] encode(String mac, String json) throws EncodeException {
        PacketDataBean p = packet(mac, 0x0010, 0);
        p.setJson(json);
        return ProtocolManager.getInstance().encode(p);
    }

    private static String decode(String mac, int command, int dataVersion, byte... body) {
        PacketDataBean p = packet(mac, command, dataVersion);
        p.setBody(body);
        return ProtocolManager.getInstance().decode(p);
    }

    @After
    public void autoFlagOff() {
        ProtocolManager.getInstance().setAutoCalcUpdateFlag(false);
    }

    @Test
    public void fieldsAreBigEndianSignedOnlyWhenSaidAndReservedFieldsStayZeroAndHidden() throws Exception {
        product(60001, "ACCF23B00001", 1, 1, "1:1:<protocol><field name='power' length='1'/>"
                + "<field name='temp' length='2' signed='true'/><field name='count' length='2'/><field name='reserved1' length='1'/>"
                + "<field name='label' length='4' type='string'/><field name='code' length='2' type='hex'/></protocol>");

        // The MAC is given with colons and in lower case, yet resolves to the device registered as
        // ACCF23B00001.
        byte[] body = encode("ac:cf:23:b0:00:01",
                "{\"power\":1,\"temp\":-2,\"count\":65535,\"reserved1\":9,\"label\":\"ab\",\"code\":\"0A1B\"}");
        // Traced: power 1 gives 01; temp -2 as signed two bytes gives FF FE; count 65535 fills two
        // unsigned bytes, FF FF; reserved1's 9 is written as 00; label "ab" is padded to four
        // bytes; hex "0A1B" gives 0A 1B.
        assertArrayEquals(new byte[]{1, (byte) 0xFF, (byte) 0xFE, (byte) 0xFF, (byte) 0xFF, 0, 'a', 'b', 0, 0, 0x0A, 0x1B}, body);
        assertEquals("{\"power\":1,\"temp\":-2,\"count\":65535,\"label\":\"ab\",\"code\":\"0A1B\"}",
                decode("ACCF23B00001", 0x0001, 0, body));
    }

    @Test
    public void valuesThatDoNotFitTheirFieldAreProtocolErrors() {
        product(60002, "ACCF23B00002", 1, 2, "1:1:<protocol><field name='temp' length='2' signed='true'/>"
                + "<field name='count' length='1'/></protocol>");
        // Each value is refused: 40000 is above the signed two-byte maximum of 32767, -1 is
        // negative for an unsigned field, 1.5 is not whole, and "many" is not a number.
        for (String json : new String[]{"{\"temp\":40000}", "{\"count\":-1}", "{\"count\":1.5}", "{\"count\":\"many\"}"}) {
            try {
                encode("ACCF23B00002", json);
                fail("encoded " + json);
            } catch (EncodeException expected) {
                // refused
            }
        }
    }

    @Test
    public void theCommandChoosesTheKindAndTheDataVersionTheDocument() {
        product(60003, "ACCF23B00003", 33, 4,
                "1:1:<protocol><field name='a' length='1'/></protocol>",
                "1:2:<protocol><field name='a' length='1'/><field name='b' length='1'/></protocol>",
                "2:1:<protocol><field name='r' length='2'/></protocol>",
                "3:1:<protocol><field name='e' length='1'/></protocol>");

        // These assertions show that command 0x0001 or 0xA040 selects kind 1, 0xA041 kind 2 and
        // 0x0004 kind 3. The dataVersion picks the version, with 0 meaning the newest, and bytes
        // beyond the document, like the 6 here, are ignored.
        assertEquals("{\"a\":5}", decode("ACCF23B00003", 0x0001, 1, (byte) 5, (byte) 6));
        assertEquals("{\"a\":5,\"b\":6}", decode("ACCF23B00003", 0xA040, 2, (byte) 5, (byte) 6));
        assertEquals("{\"a\":5,\"b\":6}", decode("ACCF23B00003", 0x0001, 0, (byte) 5, (byte) 6));
        // Field r reads both bytes big-endian: 0x05 * 256 + 0x06 = 1286.
        assertEquals("{\"r\":1286}", decode("ACCF23B00003", 0xA041, 1, (byte) 5, (byte) 6));
        assertEquals("{\"e\":5}", decode("ACCF23B00003", 0x0004, 1, (byte) 5));
        assertNull(decode("ACCF23B00003", 0x0003, 1, (byte) 5));

        // This MAC is not registered, so the document is found from deviceType 33 and subtype 4
        // instead; the body 00 07 reads as r = 7.
        PacketDataBean byType = packet("ACCF23B0FFFF", 0x0002, 1);
        byType.setDeviceType((short) 33);
        byType.setDeviceSubType((byte) 4);
        byType.setBody(new byte[]{0, 7});
        assertEquals("{\"r\":7}", ProtocolManager.getInstance().decode(byType));
    }

    @Test
    public void updateFlagMarksTheFieldsThatDifferFromTheLastReportedConfig() throws Exception {
        product(60004, "ACCF23B00004", 1, 4, "1:1:<protocol><field name='power' length='1'/><field name='mode' length='1'/>"
                + "<field name='reserved' length='1'/><field name='temp' length='1'/><field name='updateFlag' length='2'/></protocol>");
        ProtocolManager.getInstance().setAutoCalcUpdateFlag(true);
        // Decoding a config body records it as the last reported config: power 1, mode 2, reserved
        // 0, temp 20, updateFlag 0.
        decode("ACCF23B00004", 0x0001, 0, (byte) 1, (byte) 2, (byte) 0, (byte) 20, (byte) 0, (byte) 0);

        // updateFlag is two bytes big-endian, so its bits show in the last byte; here only mode
        // changed, from 2 to 3, and 0b010 is set.
        assertArrayEquals(new byte[]{1, 3, 0, 20, 0, 0b010}, encode("ACCF23B00004", "{\"power\":1,\"mode\":3,\"temp\":20}"));
        assertArrayEquals(new byte[]{1, 0, 0, 20, 0, 0b101}, encode("ACCF23B00004", "{\"power\":1,\"temp\":20}"));
        // When the JSON carries updateFlag, the given value is written rather than a computed one.
        assertArrayEquals(new byte[]{0, 2, 0, 0, 0, 0b001}, encode("ACCF23B00004", "{\"power\":0,\"mode\":2,\"updateFlag\":1}"));

        PacketDataBean cloudBound = packet("ACCF23B00004", 0, 0);
        cloudBound.setJson("{\"temp\":25}");
        // calcUpdateFlag adds the flag to the JSON without encoding it; temp 25 against the
        // reported 20 yields 4.
        assertEquals("{\"temp\":25,\"updateFlag\":4}", ProtocolManager.getInstance().calcUpdateFlag(cloudBound));
        ProtocolManager.getInstance().setAutoCalcUpdateFlag(false);
        // With the switch off, the flag stays 0 and absent fields encode as 0.
        assertArrayEquals(new byte[]{0, 0, 0, 25, 0, 0}, encode("ACCF23B00004", "{\"temp\":25}"));
    }
}
