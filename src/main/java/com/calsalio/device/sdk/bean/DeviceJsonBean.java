/*
 * Data class holding what a protocol load yields for a page. It gives the first config and run
 * JSON to show, and the model used to decode later data.
 */
package com.calsalio.device.sdk.bean;

import com.calsalio.xml.protocol.model.ProtocolDataModel;

/**
 * A device's protocol as loaded for a control SDK: the default config and run JSON it describes,
 * and the protocol model itself.
 */
public class DeviceJsonBean {

    private String configJson;
    private String runJson;
    /**
     * Holds the parsed protocol that the JSON strings were built from, for callers that need its
     * fields.
     */
    private ProtocolDataModel protocolDataModel;

    public DeviceJsonBean(String configJson, String runJson, ProtocolDataModel protocolDataModel) {
        this.configJson = configJson;
        this.runJson = runJson;
        this.protocolDataModel = protocolDataModel;
    }

    public String getConfigJson() {
        return configJson;
    }

    public String getRunJson() {
        return runJson;
    }

    public ProtocolDataModel getProtocolDataModel() {
        return protocolDataModel;
    }
}
