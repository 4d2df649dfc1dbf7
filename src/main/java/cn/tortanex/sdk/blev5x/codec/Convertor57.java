/*
 * Encodes a request as one data point ID byte per known identifier. Decodes a reply by splitting
 * it with ITLVUtils.parseRaw into raw values keyed by data point ID, then letting each matching
 * Property turn its bytes into map entries.
 */
package cn.tortanex.sdk.blev5x.codec;

import cn.tortanex.sdk.BleSdk;
import cn.tortanex.sdk.blev5x.protocol.PhysicalModel;
import cn.tortanex.sdk.blev5x.protocol.Property;
import cn.tortanex.sdk.blev5x.utils.ITLVUtils;

import java.util.HashMap;
import java.util.Map;

public class Convertor57 extends Convertor {
    public Convertor57(PhysicalModel model) {
        super(model);
    }

    @Override
    public byte[] encode(Map<String, Object> identifiers) {
        // Null gives null; an empty map gives an empty array.
        if (identifiers == null) {
            return null;
        }
        int idx = 0;
        // Sized to all identifiers; unknown ones are skipped, so the trailing slots they would
        // have used stay 0.
        byte[] encodeData = new byte[identifiers.size()];
        for (String identifier : identifiers.keySet()) {
            Property property = model.getPropertyByIdentifier(identifier);
            if (property != null) {
                // Only the low 8 bits of the data point ID are kept.
                encodeData[idx++] = (byte)(property.getDataPointId() & 0xFF);
            } else {
                BleSdk.debugTrace("Can't found property " + identifier);
            }
        }
        return encodeData;
    }

    @Override
    public Map<String, Object> decode(byte[] data) {
        if (data == null || data.length <= 0) {
            return null;
        }

        Map<Integer, byte[]> rawValues = ITLVUtils.parseRaw(data, 0, data.length);
        Map<Integer, Property> properties = model.getDataPointIdToPropertyMap();

        Map<String, Object> decodedMap = new HashMap<>();
        // IDs that the model does not define are logged and dropped.
        for (Integer dpid : rawValues.keySet()) {
            Property property = properties.get(dpid);

            if (property != null) {
                decodedMap.putAll(property.toMap(rawValues.get(dpid)));
            } else {
                BleSdk.debugTrace("No property found for data point id " + dpid);
            }
        }

        // An empty result is reported as null, like empty input.
        return decodedMap.size() > 0 ? decodedMap : null;
    }
}
