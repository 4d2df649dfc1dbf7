/*
 * Fills a description of one scanned BLE device from a scan result. parse takes the name and
 * address from the BluetoothDevice. parseData then walks the advertisement's length-type records
 * and passes the first manufacturer-specific record to parseHetProtocol, which reads a fixed
 * 19-byte layout. Values from that record overwrite the type, subtype and MAC taken from the name
 * and address.
 */
package com.calsalio.ble.wifi.bean;

import android.bluetooth.BluetoothDevice;

import com.calsalio.ble.wifi.util.Util;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class BelDetailBean implements Serializable {

    private String name = "";
    private String mac = "";
    private String devTypeId = "";
    private String devSubTypeId = "";
    private int signal = 0;
    private String brandId = ""; //厂商代号
    private String vendorNumber; //厂商id
    private String deviceCode;
    private String productNo; //生产序列号
    private byte[] weChat; //WeChat:00 00 00
    private BluetoothDevice dev;
    private boolean isHetDevice;

    /**
     * A lowercased name counts only if it has HET_BLE_NAME_PRE and at least this many characters.
     */
    private final static int MIN_LEN_HET_BLE_NAME = 10;
    public final static String HET_BLE_NAME_PRE = "het-";

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDevTypeId() {
        return devTypeId;
    }

    public void setDevTypeId(String devTypeId) {
        this.devTypeId = devTypeId;
    }

    public String getDevSubTypeId() {
        return devSubTypeId;
    }

    public void setDevSubTypeId(String devSubTypeId) {
        this.devSubTypeId = devSubTypeId;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public BluetoothDevice getDev() {
        return dev;
    }

    public void setDev(BluetoothDevice dev) {
        this.dev = dev;
    }

    public boolean isHetDevice() {
        return isHetDevice;
    }

    public void setIsHetDevice(boolean isHetDevice) {
        this.isHetDevice = isHetDevice;
    }

    public String getVendorNumber() {
        return vendorNumber;
    }

    public void setVendorNumber(String vendorNumber) {
        this.vendorNumber = vendorNumber;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public byte[] getWeChat() {
        return weChat;
    }

    public void setWeChat(byte[] weChat) {
        this.weChat = weChat;
    }

    @Override
    public String toString() {
        return "BelDetailBean{" +
                "name='" + name + '\'' +
                ", mac='" + mac + '\'' +
                ", devTypeId='" + devTypeId + '\'' +
                ", devSubTypeId='" + devSubTypeId + '\'' +
                ", signal=" + signal +
                ", dev=" + dev +
                ", isHetDevice=" + isHetDevice +
                '}';
    }

    /**
     * dev must not be null. Returns this so a bean can be built and filled in one expression.
     */
    public BelDetailBean parse(BluetoothDevice dev, int signal, byte[] advertisementData) {
        this.dev = dev;
        if (dev.getName() != null) {
            name = dev.getName().toLowerCase();
            if (name.startsWith(HET_BLE_NAME_PRE) && name.length() >= MIN_LEN_HET_BLE_NAME) {
                this.isHetDevice = true;
            }

            // "het-ab-12-3" splits into four parts, which gives devTypeId "12" and devSubTypeId
            // "3"; a name with fewer parts leaves both fields unchanged.
            final String ss[] = name.split("-");
            if (ss.length >= 4) {
                this.devTypeId = ss[2] == null ? null : ss[2].trim();
                this.devSubTypeId = ss[3] == null ? null : ss[3].trim();
            }
        }
        if (dev.getAddress() != null) {
            // "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff"; a manufacturer record later replaces it
            // with byteToMac's uppercase form.
            this.mac = dev.getAddress().replace(":", "").toLowerCase();
        }
        this.signal = signal;
        parseData(advertisementData);
        return this;
    }

    /**
     * A record is one length byte (type plus payload), one type byte and then the payload. Parsing
     * stops at a zero length byte or when fewer than three bytes remain.
     */
    public void parseData(byte[] adv_data) {
        if (adv_data == null || adv_data.length <= 2) {
            return;
        } else {
            ByteBuffer buffer = ByteBuffer.allocate(adv_data.length);
            buffer.put(adv_data);
            buffer.flip();
            while (buffer.remaining() > 2) {
                byte dataLen = buffer.get();
                if (dataLen == 0) {
                    break;
                }
                byte type = buffer.get();
                // dataLen now counts only the payload: for 02 01 06 it becomes 1, and one byte is
                // skipped.
                dataLen--;
                // -1 is type 0xFF, manufacturer-specific data. The limit is clipped to the
                // record's end so that parseHetProtocol sees only this record.
                if (type == -1) {
                    buffer.limit(Math.min(buffer.position() + (dataLen & 0xff), buffer.capacity()));
                    parseHetProtocol(buffer);
                    break;
                } else if (dataLen > 0 && (buffer.position() + dataLen < adv_data.length)) {
                    buffer.position(buffer.position() + dataLen);
                }
            }
        }
    }

    /**
     * Reads big-endian, ByteBuffer's default order, and moves the position forward. A record
     * shorter than the 19 bytes in the layout below leaves every field unchanged.
     */
    private void parseHetProtocol(ByteBuffer buffer) {
//        0x00 0x00  设备厂家id
//        0x00 0x00 0x00 0x00  设备厂商代号
//        0x00 0x00  设备大类
//        0x00  设备小类
//        0x00 序列号
//        0x00 0x00 0x00 WeChat id
//        0x00 0x00 0x00 0x00 0x00 0x00 MAC地址
        if (buffer == null) {
            return;
        }
        // The limit is the end of the manufacturer-specific record, because parseData sets it there.
        int len = buffer.limit();
        int index = buffer.position();
        if (len - index < 19) {
            return;
        }
        final byte[] data = new byte[19];
        // The copy is taken before the reads move the position. Array indexes match positions
        // because parseData allocated the buffer.
        System.arraycopy(buffer.array(), buffer.position(), data, 0, data.length);

        // The 8 bytes from brand through serial number, as 16 hex digits.
        final String devCode = byteToString(data, 2, 8);
        this.deviceCode = devCode;

        // Unsigned 16-bit read: bytes 01 2C give 300.
        final int vendor = buffer.getShort() & 0xffff;
        System.out.println(vendor);
        setVendorNumber(String.valueOf(vendor));

        final int code = buffer.getInt() & 0xffffffff;
        setBrandId(String.valueOf(code));

        final int devId = buffer.getShort() & 0xffff;
        setDevTypeId(String.valueOf(devId));

        final int subId = buffer.get() & 0xff;
        setDevSubTypeId(String.valueOf(subId));

        final int no = buffer.get() & 0xff;
        setProductNo(String.valueOf(no));

        final byte[] weChat = new byte[3];
        buffer.get(weChat);
        setWeChat(weChat);

        final byte[] mac = new byte[6];
        buffer.get(mac);
        setMac(byteToMac(mac));

        System.out.println("#### ble.parseHetProtocol " + Util.toHexString(data));
        System.out.println("#### ble.parseHetProtocol " +
                "厂商 ID:" + vendor +
                " 厂商代号:" + code +
                " 设备大类:" + devId +
                " 设备小类:" + subId +
                " 序号：" + no +
                "MAC地址:" + byteToString(mac, 0, 6));
    }

    //转换成MAC地址
    public static String byteToMac(byte[] resBytes) {
        // Writes two zero-padded uppercase hex digits per byte with no separator: {0x0A, 0xFF}
        // gives "0AFF".
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < resBytes.length; i++) {
            String str = Integer.toHexString(resBytes[i] & 0xFF);
            if (str.length() == 1) {
                str = "0" + str;
            }
            str = str.toUpperCase();
            stringBuffer.append(str);
        }
        return stringBuffer.toString();
    }

    //转换成16进制字符串
    public static String byteToString(byte[] resBytes, int startPos, int len) {
        StringBuffer stringBuffer = new StringBuffer();
        // Covers resBytes[startPos] through resBytes[startPos + len - 1]; a range that runs past
        // the array throws ArrayIndexOutOfBoundsException.
        for (int i = startPos; i < len + startPos; i++) {
            String str = Integer.toHexString(resBytes[i] & 0xFF);
            if (str.length() == 1) {
                str = "0" + str;
            }
            str = str.toUpperCase();
            stringBuffer.append(str);
        }
        return stringBuffer.toString();
    }

}
