/*
 * Carries one log record, such as a crash, block, ANR, dropped frames, exception or a batch of
 * cached log lines. Callers fill it through setters and then turn it into one JSON line with Gson.
 * Gson reads the private fields directly, so each field name is a JSON key, and renaming a field
 * changes the file format. Logc and AppPrinter start from HetLogWriterImpl.getBaseHetLogBean and
 * then set tag, channelId, tp, name, msg and exception.
 */
package com.calsalio.log;

/**
 * 类说明：写入日志文件的一条记录（崩溃、卡顿、掉帧、异常），以 json 形式保存
 */
public class HetLogBean {
    /** 设备标识 */
    private String imei;
    /** 记录时间，毫秒 */
    private long time;
    /** app版本号 */
    private String appversion;
    /** app包名 */
    private String bundleId;
    /** 手机型号 */
    private String device;
    /** 系统版本 */
    private String system;
    /** 平台上的appId */
    private String appId;
    /** 平台：Android */
    private String platform;
    /** 名称（异常类型、掉帧数等） */
    private String name;
    /** 描述信息 */
    private String msg;
    /** 业务标签 */
    private int tag;
    /** 记录类型：Crash、FPS、Block、ANR、Exception、Log */
    private String tp;
    /** 渠道号 */
    private String channelId;
    /** Base64 编码后的堆栈 */
    private String exception;

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setTp(String tp) {
        this.tp = tp;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Logc and AppPrinter pass the stack trace already Base64-encoded with Base64Util.encodeData.
     * The value is stored exactly as given.
     */
    public void setException(String exception) {
        this.exception = exception;
    }
}
