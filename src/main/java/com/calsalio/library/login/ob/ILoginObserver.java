/*
 * Single callback that receives each LOGIN or LOGOUT state as it is announced.
 */
package com.calsalio.library.login.ob;

/**
 * Observer of login state changes, registered with LoginObserver.registerObserver.
 */
public interface ILoginObserver {

    void onLoginState(LoginState loginState);
}
