package com.meltezo.ble.base.callback;

/**
 * 蓝牙以及网关透传消息（云端发送的，非配置协议）
 *
 */
public abstract class SendListener {

    private int type;

    /**
     * Returns this so the type can be set while the listener is being created.
     */
    public SendListener setType(int type){
        this.type = type;
        return this;
    }

    /**
     * 发送成功
     *
     * @param code
     * @param message
     */
    public abstract void onSendSuccess(int code, Object message);

    /**
     * 发送失败
     *
     * @param code
     * @param message
     * @param throwable
     */
    public abstract void onSendFailed(int code, Object message, Throwable throwable);

    public int getType(){
        return type;
    };

}
