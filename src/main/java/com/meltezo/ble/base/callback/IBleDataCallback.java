package com.meltezo.ble.base.callback;

/**
 * 蓝牙设备数据回调
 * <p>
 * The measuring-device managers hand the readings they parse to their dataCallback through these
 * methods. A device reports only the kinds of reading it has, so every method does nothing unless
 * the implementation overrides it.
 */
public interface IBleDataCallback {

    /**
     * 体温值（摄氏度）
     */
    default void onTemp(Double temp) {
    }

    /**
     * 测量过程中的实时袖带压（mmHg）
     */
    default void onRealBP(int values) {
    }

    /**
     * 血压测量结束
     *
     * @param sp        收缩压（mmHg）
     * @param dp        舒张压（mmHg）
     * @param heartRate 脉率（次/分）
     * @param isgroup   是否为多次测量的合并结果
     */
    default void onMeasurementfin(int sp, int dp, int heartRate, Boolean isgroup) {
    }

    /**
     * 设备错误码，"0" 表示无错误
     */
    default void onError(String err) {
    }

    /**
     * 用户手动停止了测量
     */
    default void onUserManual() {
    }

    /**
     * 血氧饱和度（%）和脉率（次/分）
     */
    default void onSPO2H(int value, int rate) {
    }

    /**
     * 脉搏波形，形如 "[12, 30, 45]"
     */
    default void onPLETH(String values) {
    }
}
