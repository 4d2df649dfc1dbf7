/*
 * Wraps one product's protocol records with the time of the newest record. It is Serializable, so
 * the whole set, list included, can be stored as one object.
 */
package com.calsalio.xml.protocol.model;

import java.io.Serializable;
import java.util.List;

/**
 * The protocol documents of one product as the platform returns them (the "data" of
 * getProtocolListByProductId) and as ProtocolManager stores them.
 */
public class ProtocolDataModel implements Serializable {

    private int productId;

    /**
     * Time of the newest document; sent back to the platform as protocolDate so that it answers
     * with an empty list when nothing changed.
     */
    private String protocolDate;

    /**
     * This stays null when the JSON has no list field, because Gson leaves a missing field unset.
     */
    private List<ProtocolBean> list;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProtocolDate() {
        return protocolDate;
    }

    public void setProtocolDate(String protocolDate) {
        this.protocolDate = protocolDate;
    }

    public List<ProtocolBean> getList() {
        return list;
    }

    public void setList(List<ProtocolBean> list) {
        this.list = list;
    }
}
