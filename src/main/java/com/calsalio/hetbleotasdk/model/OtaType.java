/*
 * Maps each upgrade target to its int id, the same values IOtaManager.getType returns.
 */
package com.calsalio.hetbleotasdk.model;

/**
 * What a registered upgrade module updates; the id keys it in OtaManager.
 */
public enum OtaType {
    /**
     * The product's MCU, updated over the 3A protocol.
     */
    MCU(2),
    /**
     * The BLE chip (Nordic DFU, CSR OTAU).
     */
    OTHER(1);

    private final int id;

    OtaType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
