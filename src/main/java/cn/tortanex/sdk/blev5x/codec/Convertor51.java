/*
 * Keeps Convertor57's TLV decoding, but encode returns an empty array whatever the input.
 */
package cn.tortanex.sdk.blev5x.codec;

import cn.tortanex.sdk.blev5x.protocol.PhysicalModel;

import java.util.Map;

public class Convertor51 extends Convertor57 {
    public Convertor51(PhysicalModel model) {
        super(model);
    }

    @Override
    public byte[] encode(Map<String, Object> data) {
        return new byte[0];
    }
}
