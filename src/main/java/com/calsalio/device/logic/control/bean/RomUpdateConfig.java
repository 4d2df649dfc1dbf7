/*
 * Mutable holder with a getter and setter for each field and no validation, so any field can be
 * null and a config is only as complete as the caller made it. The setters store references to the
 * Context and the IOtaManager rather than copies, so both stay reachable for as long as the config
 * is.
 */
package com.calsalio.device.logic.control.bean;

import android.content.Context;

import com.calsalio.hetbleotasdk.manager.IOtaManager;
import com.calsalio.hetbleotasdk.model.OtaType;

/**
 * One firmware file of a Bluetooth upgrade: where to download it (url, saved as fileName), which
 * OTA manager writes it to the device, and, once downloaded, the local romPath.
 */
public class RomUpdateConfig {

    private String mac;
    private String url;
    private String fileName;
    private String romPath;
    private Context context;
    private OtaType otaType;
    private IOtaManager otaManager;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getRomPath() {
        return romPath;
    }

    /**
     * Nothing here sets romPath, so it stays null until a caller stores the downloaded file's
     * path.
     */
    public void setRomPath(String romPath) {
        this.romPath = romPath;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public OtaType getOtaType() {
        return otaType;
    }

    /**
     * otaType and otaManager are set separately, and nothing here checks them against each other.
     */
    public void setOtaType(OtaType otaType) {
        this.otaType = otaType;
    }

    public IOtaManager getOtaManager() {
        return otaManager;
    }

    public void setOtaManager(IOtaManager otaManager) {
        this.otaManager = otaManager;
    }
}
