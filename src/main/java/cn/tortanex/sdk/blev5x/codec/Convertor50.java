/*
 * Encodes writes as packed records, one per identifier known to the model: the data point ID byte,
 * a zero byte, the data type's byte count, then the type's encoded value. decode reads only the
 * first byte and reports whether it is zero under ACK_RESULT.
 */
package cn.tortanex.sdk.blev5x.codec;

import cn.tortanex.sdk.BleSdk;
import cn.tortanex.sdk.blev5x.Constants;
import cn.tortanex.sdk.blev5x.protocol.PhysicalModel;
import cn.tortanex.sdk.blev5x.protocol.Property;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Convertor50 extends Convertor {
    public Convertor50(PhysicalModel model) {
        super(model);
    }

    @Override
    public byte[] encode(Map<String, Object> data) {
        // Null or empty input yields null rather than an empty array.
        if (data == null || data.size() <= 0) {
            return null;
        }

        // Reserves 20 bytes per entry; put throws BufferOverflowException if the records written
        // exceed this total.
        ByteBuffer buffer = ByteBuffer.allocate(data.size() * 20);
        for (String identifier : data.keySet()) {
            Property property = model.getPropertyByIdentifier(identifier);
            if (property != null) {
                buffer.put((byte)(property.getDataPointId() & 0xFF));
                buffer.put((byte)0);
                buffer.put((byte)(property.getDataType().getBytes() & 0xFF));
                byte[] tmpBuf = property.getDataType().encode(data.get(identifier));
                if (tmpBuf != null) {
                    buffer.put(tmpBuf);
                }
            } else {
                BleSdk.debugTrace("Unknown property " + identifier);
            }
        }
        // Trims to the bytes actually written, so skipped identifiers and null encodings leave no
        // gap.
        return Arrays.copyOfRange(buffer.array(), 0, buffer.position());
    }

    @Override
    public Map<String, Object> decode(byte[] data) {
        if (data == null || data.length <= 0) {
            return null;
        }

        Map<String, Object> decodeMap = new HashMap<>();
        // Any remaining bytes are ignored; 0 maps to true, anything else to false.
        decodeMap.put(Constants.Key.ACK_RESULT, data[0] == (byte)0);
        return decodeMap;
    }
}
