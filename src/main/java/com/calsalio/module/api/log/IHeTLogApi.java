/*
 * Logging that the host provides through ModuleApiService: one method per level for single lines,
 * plus upload of what has been recorded, either alone or after adding a piece of text. Logc sends
 * its lines here when an implementation is registered.
 */
package com.calsalio.module.api.log;

/**
 * 日志接口，由宿主通过 ModuleApiService 注册实现
 */
public interface IHeTLogApi {

    void i(String log);

    void d(String log);

    void v(String log);

    void e(String log);

    void w(String log);

    /**
     * 上传已记录的日志
     */
    void upload();

    /**
     * 记录一段文本后上传
     */
    void uploadString(String str);
}
