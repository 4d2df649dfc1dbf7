/*
 * Groups integer codes for bind progress and outcome, module ids for two AP modes, and the stages
 * of the bind flow.
 */
package com.calsalio.bind.util;

public class BindConst {
    /**
     * Zero is success and -1 is failure; values 1 to 11 report errors or connection progress, so
     * callers compare against these constants rather than treating any non-zero value as failure.
     */
    public static class BindCode {

        public static final int SUCESS = 0;
        public static final int NULLPOINT = 1;  //NullPointerException
        public static final int CASTERROR = 2;  //类型转换错误
        public static final int NOFOUND_MODULE = 3;  //未发现设备
        public static final int TIMEOUT = 4;  //超时
        public static final int CONN_AP = 5;  //连接到AP
        public static final int RE_CONN_AP = 6;  //重新连接到AP
        public static final int CONN_AP_SUCESS = 7;  //连接到AP成功
        public static final int CONN_ROUTER = 8;  //连接路由器
        public static final int CONNECTED_ROUTER = 9;  //连接到路由成功
        public static final int CONNECTED_INTERNET = 10;
        public static final int RE_CONN_ROUTER = 11;  //重新连接到连接路由器
        public static final int FAILED = -1;  //绑定失败

    }

    public static class ModuleId {
        public static final int MODILEID_HOT_AP = 9;
        public static final int MODILEID_HET_AP = 70;
    }

    /**
     * Declaration order fixes ordinal(): SCAN is 0 and EXIT is 3.
     */
    public static enum BindStep {

        SCAN,//扫描设备
        BIND,//绑定
        WAIT,//配网
        EXIT;//退出

        private BindStep() {
        }
    }


}
