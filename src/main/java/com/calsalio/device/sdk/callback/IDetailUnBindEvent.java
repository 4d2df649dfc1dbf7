/*
 * Callback interface that a detail page waits on before it unbinds a device.
 */
package com.calsalio.device.sdk.callback;

/**
 * Answer of an unbind hook run before a device is unbound; the unbind goes on only when the hook
 * answers "unbind.ok".
 *
 * @param <T> type of the answer
 */
public interface IDetailUnBindEvent<T> {

    void onEvent(T event);
}
