/*
 * Log-out result callback that reports success or failure with a message string.
 */
package com.calsalio.library.login;

/**
 * Listener of the account SDK's log out result. T is the user type of the SDK.
 */
public interface ILoginListener<T> {

    void logoutSuccess(String msg);

    void logoutFail(String msg);
}
