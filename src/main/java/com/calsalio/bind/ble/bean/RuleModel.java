/*
 * Plain mutable holder for the four parts of a parsed broadcast rule, filled one setter at a time
 * and read by the scan code. Fields the parser never sets keep their defaults. type and nomac then
 * read as 0, meaning first-match-only and no MAC, and the pattern stays null. version is carried
 * here but given no meaning in this class.
 */
package com.calsalio.bind.ble.bean;

import java.io.Serializable;

/**
 * <p>描述：蓝牙广播规则</p>
 * Parsed from a product's radioCastName "version/type/nomac/pattern" by
 * BleBindUtil.parseBroadcastName. type 0 makes a scan return only the first match, nomac 0 means
 * the broadcast carries no MAC, and pattern is the prefix a device name must start with.
 */
public class RuleModel implements Serializable {
    private int version;
    private int type;
    private int nomac;
    private String broadcastpattern;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNomac() {
        return nomac;
    }

    public void setNomac(int nomac) {
        this.nomac = nomac;
    }

    public String getBroadcastpattern() {
        return broadcastpattern;
    }

    public void setBroadcastpattern(String broadcastpattern) {
        this.broadcastpattern = broadcastpattern;
    }

    @Override
    public String toString() {
        return "RuleModel{" +
                "version=" + version +
                ", type=" + type +
                ", nomac=" + nomac +
                ", broadcastpattern='" + broadcastpattern + '\'' +
                '}';
    }
}
