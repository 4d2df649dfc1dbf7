/*
 * Describes a value's wire type by name and converts between integers and big-endian bytes. The
 * nested enum fixes each type's byte width and does the encoding and the signed or unsigned
 * decoding. The outer class keeps the type name and a specs map, resolves the name to the enum on
 * every call, and reads unsigned values from an offset in a packet.
 */
package cn.tortanex.sdk.blev5x.protocol;

import android.util.Log;

import cn.tortanex.sdk.BleSdk;

import java.io.Serializable;
import java.util.Map;

public class DataType implements Serializable {

    private Map<String, Object> specs;
    private String type;

    /**
     * HEX has width 0, so it encodes to an empty array and falls to decode's default branch, which
     * returns null.
     */
    public enum Type {
        U8(1), U16(2),
        U32(4),
        INT(4),
        INT8(1),
        INT16(2),
        INT32(4),
        ENUM(1),
        HEX(0);

        private final int bytes;

        Type(int bytes) {
            this.bytes = bytes;
        }

        public int getBytes() {
            return bytes;
        }

        /**
         * Matching ignores case, so "u16" gives U16; a null or unknown name gives null, which the
         * outer methods turn into width 0 or a null encoding.
         */
        public static Type fromName(String name) {
            if (name != null) {
                for (Type type : values()) {
                    if (type.name().equalsIgnoreCase(name)) {
                        return type;
                    }
                }
            }
            return null;
        }

        // Big-endian encoding of an integral value into getBytes() bytes
        public byte[] encode(Object value) {
            // Only Integer and Long are accepted; any other value, including Short or Byte, gives
            // null.
            if ((value instanceof Long) || (value instanceof Integer)) {
                long longValue = ((Number) value).longValue();
                byte[] packet = new byte[this.getBytes()];
                for (int i = 0; i < this.getBytes(); i++) {
                    // Shifts the wanted byte to the bottom and masks it, dropping higher bytes: U8
                    // given 300 (0x12C) yields {0x2C}, and U16 given 0x1234 yields {0x12, 0x34}.
                    packet[i] = (byte)((longValue >> (8 * (this.getBytes() - i - 1)) & 0xFF));
                }
                return packet;
            } else {
                BleSdk.debugTrace("Unknown value " + value);
                return null;
            }
        }

        public Object decode(byte[] packet) {
            if (packet == null || packet.length < bytes) {
                return null;
            }
            switch (this) {
                case U8:
                case U16:
                case U32:
                case INT:
                case INT8:
                case INT16:
                case INT32: {
                    long value = 0;
                    for (int i = 0; i < bytes; i++) {
                        value = value << 8;
                        // For the signed types the first byte is added sign-extended, so a set top
                        // bit makes the result negative: INT16 {0xFF, 0xFE} gives -1, then -256 +
                        // 254 = -2, while U16 gives 65534.
                        value = value + ((i == 0 && this != U8 && this != U16 && this != U32) ? packet[i] : (packet[i] & 0xFF));
                    }
                    return value;
                }
                default:
                    BleSdk.debugTrace("Decode using unknown type: " + this);
            }
            return null;
        }
    }

    public void setSpecs(Map<String, Object> specs) {
        this.specs = specs;
    }
    public Map<String, Object> getSpecs(){
        return specs;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getBytes(){
        Type internalType = Type.fromName(type);
        if (internalType != null) {
            return internalType.getBytes();
        } else {
            return 0;
        }
    }

    public byte[] encode(Object value){
        Type internalType = Type.fromName(type);
        if (internalType != null) {
            return internalType.encode(value);
        } else {
            return null;
        }
    }

    public long getValue(byte[] packet) {
        return getValue(packet, 0);
    }

    /**
     * Reads as unsigned whatever the type name, so signed types are not sign-extended here.
     */
    public long getValue(byte[] packet, int start) {
        long value = 0;
        int bytes = getBytes();

        if (packet == null) {
            Log.e("DataType", "ERROR! Packet is null!");
            return value;
        }

        if (packet.length >= start + bytes) {
            for (int i = 0; i < bytes; i++) {
                value = (value << 8) + (packet[start + i] & 0xFF);
            }
        } else {
            // When fewer than the width remain, the bytes from start to the end are combined
            // instead, so U32 with only {0x01, 0x02} left gives 258; an unknown type has width 0
            // and yields 0.
            Log.d("DataType", "Error in packet " + packet + " with type " + type + ", trying w/ this wrong data");
            for (int i = start; i < packet.length; i++) {
                value = (value << 8) + (packet[i] & 0xFF);
            }
        }

        return value;
    }
}
