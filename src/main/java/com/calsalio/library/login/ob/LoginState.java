/*
 * The two states passed to observers: logged in and logged out.
 */
package com.calsalio.library.login.ob;

/**
 * Login state announced through LoginObserver.
 */
public enum LoginState {
    LOGIN,
    LOGOUT
}
