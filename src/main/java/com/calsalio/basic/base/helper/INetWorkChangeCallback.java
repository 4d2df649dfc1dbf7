/*
 * The host switch screen calls this with the result of a host switch.
 */
package com.calsalio.basic.base.helper;

/**
 * Told by the host switch screen once the app points at the chosen environment.
 *
 * @param <T> what the switch reports; the screen passes the host type (0 release, 1 pre, 2 test)
 */
public interface INetWorkChangeCallback<T> {
    void onChange(T t);
}
