/*
 * T is the type of the success data, and both paths carry the id so a caller can tell requests
 * apart.
 */
package com.calsalio.hetloginbizsdk.callback;

/**
 * Result of a login SDK request: the data on success, or the server (or error) code and message.
 * id is the request's tag (0 on success and -1 on failure from HetUserManager, or the result code).
 */
public interface ILoginCallback<T> {

    void onSuccess(T t, int id);

    void onFailure(int code, String msg, int id);
}
