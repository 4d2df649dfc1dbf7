/*
 * Base for codecs that translate between raw bytes and identifier-keyed value maps, looking up
 * properties in the PhysicalModel given at construction.
 */
package cn.tortanex.sdk.blev5x.codec;

import cn.tortanex.sdk.blev5x.protocol.PhysicalModel;

import java.util.Map;

public abstract class Convertor {
    protected PhysicalModel model;

    public Convertor(PhysicalModel model) {
        this.model = model;
    }

    public abstract Map<String, Object> decode(byte[] data);
    public abstract byte[] encode(Map<String, Object> data);
}
