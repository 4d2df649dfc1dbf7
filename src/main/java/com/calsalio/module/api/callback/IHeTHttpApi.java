package com.calsalio.module.api.callback;

/**
 * Adds device binding and configuration calls to the plain HTTP methods, and every one reports
 * back through IHttpCallback, never a return value. The eight-argument bind carries both id pairs
 * at once: productId and moduleId for the QR side, devType and devSubType for the CLINK side.
 * bindType decides which pair is read. Callers fill the unused pair with any value, and token may
 * be null.
 */
public interface IHeTHttpApi extends IHttpApi {

    /**
     * 使用CLink快速绑定方式
     * @param devMac
     * @param cLink
     * @param token
     * @param callback
     */
    void bindForCLink(String devMac, String cLink, String token, IHttpCallback callback);

    /**
     * 使用绑定码绑定
     * @param devMac
     * @param bindCode
     * @param token
     * @param callback
     */
    void bindForBindCode(String devMac, String bindCode, String token, IHttpCallback callback);

    /**
     * QR/AP
     * @param devMac  设备mac地址
     * @param productId  产品ID
     * @param callback 结果回调
     */
    void bind(String devMac, int productId, IHttpCallback callback);

    /**
     *
     * @param bindType  绑定方式 强制QR绑定 强制CLINK绑定 QR绑定优先 CLINK绑定优先
     * @param devMac 设备mac地址
     * @param token   设备token，没有可以传null
     * @param callback 结果回调
     */

    void bind(int bindType, String devMac, String token, IHttpCallback callback);
    /**
     *
     * @param bindType 绑定方式 强制QR绑定 强制CLINK绑定 QR绑定优先 CLINK绑定优先
     * @param devMac 设备mac地址
     * @param productId 产品ID，绑定方式设置强制QR或者QR优先时有用
     * @param moduleId   模块ID，绑定方式设置强制QR或者QR优先时有用
     * @param devType 设备类型，绑定方式设置强制CLINK或者CLINK优先时有用
     * @param devSubType 设备子类型，绑定方式设置强制CLINK或者CLINK优先时有用
     * @param token  token
     * @param callback  回调接口
     */
    void bind(int bindType, String devMac, int productId, int moduleId, int devType, int devSubType, String token, IHttpCallback callback);
    /**
     * 设置蓝牙版本号
     * @param mac
     * @param productId
     * @param version
     * @param modelId
     */
    void setBleVersion(String mac, int productId, String version, int modelId, IHttpCallback iHttpCallback);


    /**
     * 设备绑定状态
     *
     * @param devMac
     * @param callback
     */

    void getBindState(String devMac, IHttpCallback callback);

    /**
     * 设备列表
     *
     * @param callback
     */

    void getDeviceList(IHttpCallback callback);

    /**
     * 获取配置
     *
     * @param callback
     */

    void getBindConfig(IHttpCallback callback);

    /**
     * 设置配置
     *
     * @param key
     * @param value
     * @param callback
     */

    void configSet(String key, String value, IHttpCallback callback);

    /**
     * 获取配置
     *
     * @param key
     * @param callback
     */

    void getHetValueForKey(String key, IHttpCallback callback);


    /**
     * 获取设备安装引导url
     *
     * @param args
     * @param callback
     */

    void getDevGuideUrl(Object args, IHttpCallback callback);

}
