/*
 * Contract each upgrade module implements. getType returns the OtaType ids, 2 for MCU and 1 for
 * the BLE chip. startOta receives the IOtaProcedure that gets this module's events.
 */
package com.calsalio.hetbleotasdk.manager;

import android.content.Context;

import com.calsalio.hetbleotasdk.callback.IOtaProcedure;
import com.calsalio.hetbleotasdk.model.OtaConfig;

/**
 * One kind of firmware upgrade (MCU, Nordic, CSR ...). OtaManager calls init when it is
 * registered, prepare with the config, then startOta; destroy releases it.
 */
public interface IOtaManager {

    void init(Context context);

    void startOta(IOtaProcedure iOtaProcedure);

    void prepare(OtaConfig config);

    /**
     * @return 2 for an upgrade that must run first (MCU), 1 for the BLE chip itself
     */
    int getType();

    void cancel();

    void destroy();
}
