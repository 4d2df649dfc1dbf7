package com.meltezo;

import static org.junit.Assert.assertEquals;

import com.meltezo.ble.base.util.Util;
import com.meltezo.bioland.util.StringUtil;
import com.meltezo.bioland.util.ZDigitalTransTool;

import org.junit.Test;

/**
 * Unit and format conversions the meters' readings go through: glucose mg/dL to mmol/L (/ 18, one
 * decimal, half up), temperatures cut to one decimal, a meter's SN from its ASCII bytes (padding
 * dropped), and device identifiers as MAC addresses (12 hex digits, upper case, colons) with SNs
 * and IMEIs left as they are.
 */
public class ConversionRulesTest {

    @Test
    public void glucoseIsRoundedHalfUpAndTemperatureCut() {
        assertEquals("5.0", StringUtil.formatTo1(90 / 18.0));
        assertEquals("5.1", StringUtil.formatTo1(91 / 18.0));
        assertEquals("5.1", StringUtil.formatTo1(5.05));
        assertEquals("37.5", StringUtil.formatTo1ROUNDDOWN(3759 / 100.0));
        assertEquals("36.0", StringUtil.formatTo1ROUNDDOWN(3600 / 100.0));
    }

    @Test
    public void identifiersBecomeMacAddressesOnlyWhenTheyAreOne() {
        assertEquals("A4:C1:38:00:11:22", Util.formatMac("a4c1-3800 1122"));
        assertEquals("A4:C1:38:00:11:22", Util.formatMac("A4C138001122"));
        assertEquals("BGM000123", Util.formatMac("BGM000123"));
        assertEquals("860000000012398", Util.formatMac("860000000012398"));
        assertEquals("", Util.formatMac(null));
        assertEquals("BL1", ZDigitalTransTool.bytetoString(new byte[]{0x42, 0x4C, 0x31, 0x00, 0x00}));
        assertEquals("FF016F", Util.bytes2HexString(new byte[]{(byte) 0xFF, 0x01, 0x6F}));
    }
}
