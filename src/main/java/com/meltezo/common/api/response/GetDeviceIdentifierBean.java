/*
 * Response holder pairing an integer result code and message with a nested record of three device
 * strings. Both levels build a readable string of their fields in toString.
 */
package com.meltezo.common.api.response;

public class GetDeviceIdentifierBean {

    public int code;
    public String msg;
    public Data data;

    @Override
    public String toString() {
        return "GetDeviceIdentifierBean{" +
                "code=" + code +
                "msg=" + msg +
                ", data=" + data +
                '}';
    }

    /**
     * Nested payload. Any field may be null, and toString then prints the word null in its place.
     */
    public static class Data {
        public String deviceIdentifier;
        public String simNumber;
        public String deviceMac;

        @Override
        public String toString() {
            return "Data{" +
                    "deviceIdentifier='" + deviceIdentifier + '\'' +
                    ", simNumber='" + simNumber + '\'' +
                    ", deviceMac='" + deviceMac + '\'' +
                    '}';
        }
    }
}
