/*
 * Bind response whose payload carries a device ID; toString prints it inside braces.
 */
package com.tortanex.api.v5x.response;

public class BindRsp extends BaseRsp<BindRsp.Data> {
    public static class Data {
        public String deviceId;

        @Override
        public String toString() {
            return "{" +
                    "\"deviceId\":" + deviceId + "\"" +
                    '}';
        }
    }
}
