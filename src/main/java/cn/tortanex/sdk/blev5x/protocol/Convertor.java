package cn.tortanex.sdk.blev5x.protocol;

/**
 * 数据转换器
 */
public class Convertor {
}
