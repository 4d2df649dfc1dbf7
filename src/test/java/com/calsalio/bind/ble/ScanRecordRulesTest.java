/*
 * Checks the parsing rules directly on the bind module's BelDetailBean, the BLE to Wi-Fi module's
 * BelDetailBean and BleBindUtil. The inputs are Robolectric remote devices whose names are set
 * through their shadows. No scan or link runs; each parse gets the device, a signal strength and a
 * raw scan record, or null.
 */
package com.calsalio.bind.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.BleBindDevice.hetRecord;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.calsalio.bind.ble.bean.BelDetailBean;
import com.calsalio.bind.ble.bean.RuleModel;
import com.calsalio.bind.ble.util.BleBindUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;

/**
 * Rules of the BLE scan results the bind modules rest on: type and subtype from the name, then
 * from the HeT manufacturer data of the scan record (vendor, brand, type, subtype, serial, MAC);
 * the MAC the BLE -> Wi-Fi module takes from the record; the product's broadcast rule.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanRecordRulesTest {

    private static BluetoothDevice device(String mac, String name) {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        Shadows.shadowOf(d).setName(name);
        return d;
    }

    @Test
    public void nameGivesTypeUntilTheManufacturerDataOfTheRecordDoes() {
        BluetoothDevice d = device("C8:FD:19:3A:00:16", "HET-T-9-4");
        // Without a record, the name is lower-cased and split on '-', giving type 9 and subtype 4;
        // the MAC is the device address, lower-cased and without colons.
        BelDetailBean byName = new BelDetailBean().parse(d, -60, null);
        assertEquals("het-t-9-4", byName.getName());
        assertEquals("9", byName.getDevTypeId());
        assertEquals("4", byName.getDevSubTypeId());
        assertEquals("c8fd193a0016", byName.getMac());
        assertFalse(byName.isHetDevice());

        byte[] het = hetRecord(65535, 5, 0x0130, 2, "AC:CF:23:00:00:01");
        // A leading 4-byte AD structure (length 3, then three bytes) comes before the HeT data, so
        // the parser must walk the length-prefixed structures rather than expect the manufacturer
        // data at offset 0.
        byte[] record = new byte[het.length + 4];
        System.arraycopy(new byte[]{3, 0x03, 0x12, (byte) 0xFF}, 0, record, 0, 4);
        System.arraycopy(het, 0, record, 4, het.length);
        BelDetailBean byRecord = new BelDetailBean().parse(d, -60, record);
        assertEquals("65535", byRecord.getVendorNumber());
        assertEquals("5", byRecord.getBrandId());
        // Type 0x0130 from the record is reported in decimal as 304, replacing the 9 from the
        // name.
        assertEquals("304", byRecord.getDevTypeId());
        assertEquals("2", byRecord.getDevSubTypeId());
        assertEquals("0000000501300201", byRecord.getDeviceCode());
        // The record carries AC:CF:23:00:00:01, yet this module keeps the device's own address.
        assertEquals("c8fd193a0016", byRecord.getMac());

        // With its last byte cut off, the record is ignored entirely: the type falls back to the
        // name and no vendor is set.
        BelDetailBean cut = new BelDetailBean().parse(d, -60, Arrays.copyOf(het, het.length - 1));
        assertEquals("9", cut.getDevTypeId());
        assertNull(cut.getVendorNumber());
        assertTrue(new BelDetailBean().parse(device("C8:FD:19:3A:00:17", "het-t-9-40"), -60, null).isHetDevice());
    }

    @Test
    public void bleWifiModuleTakesTheMacFromTheRecord() {
        com.calsalio.ble.wifi.bean.BelDetailBean lamp = new com.calsalio.ble.wifi.bean.BelDetailBean()
                .parse(device("C8:FD:19:3A:00:64", "HET_003001"), -60, hetRecord(65535, 1, 48, 1, "AC:CF:23:00:00:64"));
        // Unlike the bind module, the Wi-Fi bridge module takes the MAC from the record, in upper
        // case and without colons, not from the device address C8:FD:19:3A:00:64.
        assertEquals("ACCF23000064", lamp.getMac());
        assertEquals("48", lamp.getDevTypeId());
        assertEquals("65535", lamp.getVendorNumber());
    }

    @Test
    public void broadcastRuleIsVersionTypeNomacAndPattern() {
        // The first three slash-separated fields are version, type and nomac; everything after the
        // third slash, slashes included, is the pattern.
        RuleModel rule = BleBindUtil.parseBroadcastName("1/2/0/HET/A");
        assertEquals(1, rule.getVersion());
        assertEquals(2, rule.getType());
        assertEquals(0, rule.getNomac());
        assertEquals("HET/A", rule.getBroadcastpattern());
        // Matching ignores case: the lower-case name starts with the upper-case pattern.
        assertTrue(BleBindUtil.startWith("het/a-scale", rule.getBroadcastpattern()));
        assertNull(BleBindUtil.parseBroadcastName("0/0/het"));
        assertNull(BleBindUtil.parseBroadcastName(""));
    }
}
