/*
 * Numeric ids for app distribution channels, one constant per store. The values do not follow
 * declaration order, and 1 is not used.
 */
package com.calsalio.log;

public interface ChannelIDConstant {
    /**
     * Description: 渠道号码
     */
    public static final int CHANNEL_360 = 3;           // 360
    public static final int CHANNEL_ANZHI = 7;        // 安智
    public static final int CHANNEL_SOUGOU = 17;      // 搜狗

    /**
     * Ids run from 2 to 17 with each value used once, so a new channel needs an unused number.
     */
    public static final int CHANNEL_HUAWEI = 9;      // 华为
    public static final int CHANNEL_YINGYONGBAO = 4; // 应用宝
    public static final int CHANNEL_XIAOMI = 6;      // 小米
    public static final int CHANNEL_LIANXIANG = 10;  // 联想
    public static final int CHANNEL_OPPO = 8;        // oppo
    public static final int CHANNEL_JINLI = 11;      // 金立
    public static final int CHANNEL_LESHI = 12;      // 乐视
    public static final int CHANNEL_ALI = 5;         // 阿里
    public static final int CHANNEL_MEIZU = 13;      // 魅族
    public static final int CHANNEL_BAIDU = 2;       // 百度
    public static final int CHANNEL_VIVO = 14;       // Vivo
    public static final int CHANNEL_JIFENG = 15;     //机锋
    public static final int CHANNEL_CHUIZI = 16;     // 锤子
}
