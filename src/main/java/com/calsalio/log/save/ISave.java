package com.calsalio.log.save;

/**
 * 类说明：日志写入接口，fileType 为 LogConstant 中的文件类型
 */
public interface ISave {

    /**
     * 追加一条日志
     */
    void writeLog(String message, String fileType);

    /**
     * 追加一条页面/事件统计
     */
    void writePageLog(String message, String fileType);

    /**
     * 把 inFileType 文件中 startLine 到 endLine 之间的内容移到 outFileType 文件
     */
    void writePageCompleteLog(String startLine, String endLine, String inFileType, String outFileType);
}
