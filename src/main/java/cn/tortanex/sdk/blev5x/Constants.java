/*
 * Shared SDK settings: the mutable DEBUG switch read by debugTrace and the ack-result map key.
 */
package cn.tortanex.sdk.blev5x;

public class Constants {
    public static boolean DEBUG = true;

    public static class Key {
        public static final String ACK_RESULT = "Result";
    }
}
