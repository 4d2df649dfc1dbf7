/*
 * Holds a protocol reply that carries a result code, a message, success flags, a result status and
 * a PhysicalModel as its data.
 */
package cn.tortanex.sdk.blev5x.protocol;

import java.io.Serializable;

public class ProtocolResponse implements Serializable {
    /**
     * Starts at -1, so a response whose code was never set is not OK.
     */
    private int code = -1;

    private String msg;

    private boolean notSuccess;

    private ResultStatus resultStatus;

    private boolean success;

    private PhysicalModel data;

    /**
     * Checks only that the code is 0; the success and notSuccess flags are kept separately and are
     * not consulted.
     */
    public boolean isOK() {
        return code == 0;
    }
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isNotSuccess() {
        return notSuccess;
    }

    public void setNotSuccess(boolean notSuccess) {
        this.notSuccess = notSuccess;
    }

    public ResultStatus getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(ResultStatus resultStatus) {
        this.resultStatus = resultStatus;
    }


    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public PhysicalModel getData() {
        return data;
    }

    public void setData(PhysicalModel data) {
        this.data = data;
    }
}
