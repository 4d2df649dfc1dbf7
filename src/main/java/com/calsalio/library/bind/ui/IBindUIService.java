package com.calsalio.library.bind.ui;

import android.app.Activity;
import android.os.Bundle;

import com.calsalio.library.bind.ui.inter.OnDevBindListener;

/**
 * Bind UI service, registered in HService by the bind UI library. T is the device type handed to
 * the listener on success; P is the product type the Wi-Fi page starts from.
 */
public interface IBindUIService<T, P> {

    /**
     * Opens the product catalogue of the bind flow.
     */
    void startDevBind(Activity act, OnDevBindListener<T> call);

    /**
     * Opens the simple product list of the bind flow.
     */
    void startDevSimpleBind(Activity act, OnDevBindListener<T> call);

    /**
     * Opens the Wi-Fi input page for a product already chosen.
     */
    void startDevBindToWiFiUI(Activity act, P bean, OnDevBindListener<T> call);

    /**
     * Opens the product catalogue with the extras in bd.
     */
    void startDevBind(Activity act, Bundle bd, OnDevBindListener<T> call);
}
