/*
 * Builds a description of a scanned BLE device from the BluetoothDevice, its RSSI and its raw
 * advertising record. parse() lower-cases the name, flags names that start with "het-" and have at
 * least ten characters, and reads type and subtype from the third and fourth dash-separated parts.
 * It then strips colons from the address and hands the record to parseData. parseData walks the
 * length-type-data structures to the first manufacturer-specific one, and parseHetProtocol decodes
 * its first 19 bytes into vendor, brand, type, subtype, product number, a three-byte field and a
 * device code, overwriting the name-based type and subtype. The static helpers turn bytes into
 * uppercase hex.
 */
package com.calsalio.bind.ble.bean;

import android.bluetooth.BluetoothDevice;

import com.calsalio.bind.ble.util.Util;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class BelDetailBean implements Serializable
{

    /**
     * Minimum lower-cased name length, prefix included, for isHetDevice to be set.
     */
    private static final int MIN_LEN_HET_BLE_NAME = 10;
    public static final String HET_BLE_NAME_PRE = "het-";


    /**
     * The name-based fields and brandId start as empty strings; the other strings and weChat start
     * null until parsed.
     */
    private String name = "";
    private String mac = "";
    private String devTypeId = "";
    private String devSubTypeId = "";
    private int signal = 0;
    private BluetoothDevice dev;
    private boolean isHetDevice;

    private String mcuVersion;
    private String bluetoothVersion;
    private String vendorNumber;
    private String brandId = "";
    private String productNo;
    private byte[] weChat;
    /**
     * Uppercase hex of the eight protocol bytes from brand through product number, set by
     * parseHetProtocol.
     */
    private String deviceCode;


    public String getDeviceCode()
    {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode)
    {
        this.deviceCode = deviceCode;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getMac()
    {
        return mac;
    }

    public void setMac(String mac)
    {
        this.mac = mac;
    }

    public String getDevTypeId()
    {
        return devTypeId;
    }

    public void setDevTypeId(String devTypeId)
    {
        this.devTypeId = devTypeId;
    }

    public String getDevSubTypeId()
    {
        return devSubTypeId;
    }

    public void setDevSubTypeId(String devSubTypeId)
    {
        this.devSubTypeId = devSubTypeId;
    }

    public int getSignal()
    {
        return signal;
    }

    public void setSignal(int signal)
    {
        this.signal = signal;
    }

    public BluetoothDevice getDev()
    {
        return dev;
    }

    public void setDev(BluetoothDevice dev)
    {
        this.dev = dev;
    }

    public boolean isHetDevice()
    {
        return isHetDevice;
    }

    public void setIsHetDevice(boolean isHetDevice)
    {
        this.isHetDevice = isHetDevice;
    }

    public String getVendorNumber()
    {
        return vendorNumber;
    }

    public void setVendorNumber(String vendorNumber)
    {
        this.vendorNumber = vendorNumber;
    }

    public String getBrandId()
    {
        return brandId;
    }

    public void setBrandId(String brandId)
    {
        this.brandId = brandId;
    }

    public String getProductNo()
    {
        return productNo;
    }

    public void setProductNo(String productNo)
    {
        this.productNo = productNo;
    }

    public byte[] getWeChat()
    {
        return weChat;
    }

    public void setWeChat(byte[] weChat)
    {
        this.weChat = weChat;
    }

    public String getMcuVersion()
    {
        return mcuVersion;
    }

    public void setMcuVersion(String mcuVersion)
    {
        this.mcuVersion = mcuVersion;
    }

    public String getBluetoothVersion()
    {
        return bluetoothVersion;
    }

    public void setBluetoothVersion(String bluetoothVersion)
    {
        this.bluetoothVersion = bluetoothVersion;
    }

    @Override
    public String toString()
    {
        return "BelDetailBean{" +
                "name='" + name + '\'' +
                ", mac='" + mac + '\'' +
                ", devTypeId='" + devTypeId + '\'' +
                ", devSubTypeId='" + devSubTypeId + '\'' +
                ", signal=" + signal +
                ", dev=" + dev +
                ", isHetDevice=" + isHetDevice +
                ", mcuVersion='" + mcuVersion + '\'' +
                ", bluetoothVersion='" + bluetoothVersion + '\'' +
                ", vendorNumber='" + vendorNumber + '\'' +
                ", brandId='" + brandId + '\'' +
                ", productNo='" + productNo + '\'' +
                ", weChat=" + Arrays.toString(weChat) +
                ", deviceCode='" + deviceCode + '\'' +
                '}';
    }

    /**
     * Fills and returns this same instance; dev must be non-null.
     */
    public BelDetailBean parse(BluetoothDevice dev, int rssi,
            byte[] scanRecord)
    {
        this.dev = dev;
        if (dev.getName() != null)
        {
            name = dev.getName().toLowerCase();
            if (name.startsWith(BelDetailBean.HET_BLE_NAME_PRE)
                    && name.length() >= MIN_LEN_HET_BLE_NAME)
            {
                isHetDevice = true;
            }

            // For "het-ab-12-3" the parts are het, ab, 12 and 3, so devTypeId is "12" and
            // devSubTypeId is "3"; names with fewer than four parts keep the defaults.
            String[] s = name.split("-");
            if (s.length >= 4)
            {
                devTypeId = s[2] == null ? null : s[2].trim();
                devSubTypeId = s[3] == null ? null : s[3].trim();
            }
        }

        if (dev.getAddress() != null)
        {
            // AA:BB:CC:DD:EE:FF becomes aabbccddeeff.
            mac = dev.getAddress().replace(":", "").toLowerCase();
        }
        signal = rssi;
        parseData(scanRecord);
        return this;
    }

    public void parseData(byte[] adv_data)
    {

        // Records of two bytes or fewer leave every protocol field unset.
        if (adv_data == null || adv_data.length <= 2)
        {
            return;
        }

        // Allocated to the record's exact size, so capacity equals the record length.
        ByteBuffer buffer = ByteBuffer.allocate(adv_data.length);
        // The flip sets the limit to the record length and the position to 0, so reads start at
        // the first length byte.
        buffer.put(adv_data);
        ((Buffer) buffer).flip();

        // Each structure is a length byte that counts the type byte plus the data, then the type
        // byte, then length - 1 data bytes. For example, 02 01 06 has type 0x01 and one data byte,
        // which is skipped. A zero length ends the walk.
        while (buffer.remaining() > 2)
        {
            byte length = buffer.get();
            if (length == 0) break;
            byte type = buffer.get();
            length -= 1;
            switch (type)
            {
                case (byte) 0xFF: // manufacturer specific data
                    // Limited to the end of this structure, so parseHetProtocol reads no further.
                    ((Buffer) buffer).limit(Math.min(buffer.limit(), buffer.position() + (length & 0xFF)));
                    parseHetProtocol(buffer);
                    // Only the first manufacturer-specific structure is read; the walk ends here.
                    return;
                default: // skip
                    break;
            }
            if (length > 0) ((Buffer) buffer).position(buffer.position() + length);
        }
    }

    private void parseHetProtocol(ByteBuffer byteBuffer)
    {
        if (byteBuffer == null)
        {
            return;
        }

        // Measured to the end of this structure, where the caller set the limit.
        int s = byteBuffer.remaining();
        // Fewer than 19 bytes leaves every protocol field unset.
        if (s < 19)
        {
            return;
        }

        byte[] parseBytes = new byte[19];

        // Copies from the backing array at the current position without moving it, so the reads
        // below start at the same byte; array indices match positions because the buffer came from
        // allocate.
        System.arraycopy(byteBuffer.array(), byteBuffer.position(), parseBytes, 0,
                parseBytes.length);

        this.deviceCode = byteToString(parseBytes, 2, 8);

        // Big-endian reads, the ByteBuffer default, in order: vendor 2 bytes, brand 4, type 2,
        // subtype 1, product number 1, a 3-byte field and 6 MAC bytes, 19 in total.
        int iVendorNumber = byteBuffer.getShort() & 0xFFFF;
        System.out.println(iVendorNumber);
        this.setVendorNumber(String.valueOf(iVendorNumber));

        int iBrandId = byteBuffer.getInt() & 0xFFFFFFFF;
        this.setBrandId(String.valueOf(iBrandId));

        // Masking with 0xFFFF keeps the type within 0 to 65535, so 0xFF01 becomes 65281.
        int iDevType = (short) byteBuffer.getShort() & 0xFFFF;
        this.setDevTypeId(String.valueOf(iDevType));

        int iSubId = byteBuffer.get() & 0xFF;
        this.setDevSubTypeId(String.valueOf(iSubId));

        int iProductNo = byteBuffer.get() & 0xFF;
        this.setProductNo(String.valueOf(iProductNo));

        byte[] arrayWeChat = new byte[3];
        byteBuffer.get(arrayWeChat);
        this.setWeChat(arrayWeChat);

        // The MAC bytes are read only for the log line below and are not stored.
        byte[] mac = new byte[6];
        byteBuffer.get(mac);

        System.out.println("#### ble.parseHetProtocol " + Util.toHexString(parseBytes));
        System.out.println("#### ble.parseHetProtocol 厂商 ID:" + iVendorNumber
                + " 厂商代号:" + iBrandId
                + " 设备大类:" + iDevType
                + " 设备小类:" + iSubId
                + " 序号：" + iProductNo
                + "MAC地址:" + byteToString(mac, 0, 6));

    }

    /**
     * Writes two uppercase hex digits per byte for len bytes from start, so 0x0A, 0xFF gives 0AFF;
     * start + len must not exceed arr.length.
     */
    public static String byteToString(byte[] arr, int start, int len)
    {
        String content = "";
        StringBuffer mm = new StringBuffer();
        for (int i = start; i < (len + start); i++)
        {
            // Masking turns a negative byte into 0 to 255, so toHexString yields at most two
            // digits.
            String a = Integer.toHexString(arr[i] & 0xFF);
            if (a.length() == 1)
            {
                a = "0" + a;
            }
            mm.append(a.toUpperCase());

        }
        content = mm.toString();
        return content;
    }

    /**
     * Uses the same encoding as byteToString over the whole array with no separators, so six MAC
     * bytes give 12 characters.
     */
    public static String byteToMac(byte[] arr)
    {
        String content = "";
        StringBuffer mm = new StringBuffer();
        for (int i = 0; i < arr.length; i++)
        {
            String a = Integer.toHexString(arr[i] & 0xFF);
            if (a.length() == 1)
            {
                a = "0" + a;
            }
            mm.append(a.toUpperCase());
        }
        content = mm.toString();
        return content;
    }

}
