/*
 * Response envelope whose success flag is the text field result rather than a numeric status:
 * "success" in any letter case counts, while null or other text fails. An absent total reads as 0.
 */
package com.meltezo.common.api;

public class CommonApiResult<T> {
    public String result;
    public String message;
    public Integer total;
    public Integer count;
    public T data;

    public boolean isSuccess() {
        return result != null && "success".equalsIgnoreCase(this.result);
    }

    public int getTotal() {
        return total == null ? 0 : total;
    }

    @Override
    public String toString() {
        return "BaseApiResult{" +
                "result=" + result +
                ", message='" + message + '\'' +
                ", total=" + total +
                ", count=" + count +
                ", data=" + data +
                '}';
    }
}
