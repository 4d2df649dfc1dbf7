/*
 * Reads and writes the TLV items of the v5x physical model. parseRaw walks a byte range item by
 * item and maps each value to its data point id. setBytesFromObject fills one fixed-width field of
 * an outgoing buffer from a Java value. Short input and unsupported values are reported through
 * BleSdk.debugTrace.
 */
package cn.tortanex.sdk.blev5x.utils;

import cn.tortanex.sdk.BleSdk;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * TLV items of the v5x physical model: one byte data point id, a two-byte big-endian value length,
 * then the value. Convertor50 writes the same layout (id, 0, length, value) for values shorter
 * than 256 bytes.
 */
public class ITLVUtils {

    /**
     * Bytes before each value: the id byte and the two length bytes.
     */
    private static final int HEADER = 3;

    /**
     * Values keyed by data point id, in packet order, from data[start] to data[start + length]. A
     * later item with the same id replaces the earlier one. A truncated last item is dropped.
     */
    public static Map<Integer, byte[]> parseRaw(byte[] data, int start, int length) {
        Map<Integer, byte[]> values = new LinkedHashMap<>();
        if (data == null) {
            return values;
        }
        // Clamped to the array: start 2 with length 100 on a 10-byte array stops at index 10.
        int end = Math.min(data.length, start + length);
        int offset = start;
        while (offset + HEADER <= end) {
            int id = data[offset] & 0xFF;
            // Big-endian: length bytes 01 02 give 258, and a value can be up to 65535 bytes.
            int valueLength = ((data[offset + 1] & 0xFF) << 8) | (data[offset + 2] & 0xFF);
            int valueStart = offset + HEADER;
            // A value that runs past end stops the whole parse; items already read are kept.
            if (valueStart + valueLength > end) {
                BleSdk.debugTrace("Truncated TLV item " + id + ": " + valueLength + " bytes announced, "
                        + (end - valueStart) + " left");
                break;
            }
            // The value is copied, so the map shares no storage with data, and putting an id again
            // keeps its first position in the LinkedHashMap. Example: 01 00 02 AA BB maps 1 to
            // {AA, BB} and moves offset on by 5.
            values.put(id, Arrays.copyOfRange(data, valueStart, valueStart + valueLength));
            offset = valueStart + valueLength;
        }
        // True only when one or two bytes remain, too few for a header; after a truncated item the
        // header did fit, so nothing is logged here.
        if (offset < end && offset + HEADER > end) {
            BleSdk.debugTrace("Ignoring " + (end - offset) + " trailing bytes");
        }
        return values;
    }

    /**
     * Writes value into data[offset .. offset + length). Numbers are big-endian in length bytes
     * (low bytes kept), booleans are 1 or 0, text is UTF-8 and byte arrays are copied; both are cut
     * or zero padded to length. Other values leave the range unchanged.
     */
    public static void setBytesFromObject(byte[] data, int offset, Object value, int length) {
        // The whole field must lie inside data, otherwise nothing is written.
        if (data == null || length <= 0 || offset < 0 || offset + length > data.length) {
            BleSdk.debugTrace("No room for " + length + " bytes at " + offset);
            return;
        }
        if (value instanceof Boolean) {
            // Booleans then take the number path and fill the full field width.
            value = ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof Number) {
            // longValue drops any fraction, so 2.9 is written as 2.
            long number = ((Number) value).longValue();
            for (int i = 0; i < length; i++) {
                // Byte i takes the bits from shift upward: 258 in two bytes is 01 02, and in one
                // byte only 02 is kept.
                int shift = 8 * (length - 1 - i);
                // Java uses only the low six bits of a long shift count, so without the 64 check a
                // shift of 64 would act as 0; fields longer than 8 bytes get zeros in front
                // instead.
                data[offset + i] = shift >= 64 ? 0 : (byte) (number >> shift);
            }
        } else if (value instanceof String || value instanceof byte[]) {
            // Text is encoded first, so length counts UTF-8 bytes rather than characters, and a
            // multibyte character can be cut.
            byte[] bytes = value instanceof String ? ((String) value).getBytes(StandardCharsets.UTF_8) : (byte[]) value;
            // Cleared first so a shorter value leaves zeros after it.
            Arrays.fill(data, offset, offset + length, (byte) 0);
            System.arraycopy(bytes, 0, data, offset, Math.min(bytes.length, length));
        } else {
            BleSdk.debugTrace("Unsupported value " + value);
        }
    }
}
