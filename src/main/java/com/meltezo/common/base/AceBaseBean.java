/*
 * Serializable base bean holding five bookkeeping fields, each with a plain getter and setter.
 * Subclasses inherit these fields and include them in their serialized form.
 */
package com.meltezo.common.base;

import java.io.Serializable;

public class AceBaseBean implements Serializable {

    private String createTime;
    /**
     * Boxed Long, so it stays null until set instead of defaulting to zero.
     */
    private Long isDel;
    private String keyNote;
    private String keyRemark;
    private String lastUpdate;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Long getIsDel() {
        return isDel;
    }

    public void setIsDel(Long isDel) {
        this.isDel = isDel;
    }

    public String getKeyNote() {
        return keyNote;
    }

    public void setKeyNote(String keyNote) {
        this.keyNote = keyNote;
    }

    public String getKeyRemark() {
        return keyRemark;
    }

    public void setKeyRemark(String keyRemark) {
        this.keyRemark = keyRemark;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
