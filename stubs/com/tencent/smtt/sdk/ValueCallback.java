// Stands in for the Tencent X5 value callback (com.tencent.smtt.sdk.ValueCallback; no registry serves
// the TBS SDK). As in X5 it is a system ValueCallback, so it goes to the system web view unchanged.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {

    @Override
    void onReceiveValue(T value);
}
