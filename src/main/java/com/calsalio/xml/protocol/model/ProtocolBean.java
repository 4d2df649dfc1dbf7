/*
 * Holds one protocol record as Gson builds it from the platform's JSON. The fields have getters
 * but no setters, so they are filled by reflection and only read afterwards. protocolType picks
 * which of the three packet kinds content describes, and productId together with productVersion
 * picks the product layout it belongs to.
 */
package com.calsalio.xml.protocol.model;

import java.io.Serializable;

/**
 * One protocol document of a product: the field layout of one kind of packet (config, run or
 * error data) for one product version. content is the XML that ProtocolManager reads, for example
 * <pre>
 * &lt;protocol&gt;
 *     &lt;field name="power" length="1"/&gt;
 *     &lt;field name="temperature" length="2" signed="true"/&gt;
 *     &lt;field name="reserved1" length="1"/&gt;
 *     &lt;field name="updateFlag" length="2"/&gt;
 * &lt;/protocol&gt;
 * </pre>
 */
public class ProtocolBean implements Serializable {

    /**
     * These are the three values protocolType can take, and a record with any other number matches
     * none of them.
     */
    public static final int TYPE_CONFIG = 1;
    public static final int TYPE_RUN = 2;
    public static final int TYPE_ERROR = 3;

    private int protocolId;

    private int productId;

    /**
     * Version of the product's data layout; the BLE link reports it as its data version.
     */
    private int productVersion;

    /**
     * TYPE_CONFIG, TYPE_RUN or TYPE_ERROR.
     */
    private int protocolType;

    /**
     * Server time of the last change, as the server sends it (milliseconds).
     */
    private String protocolDate;

    /**
     * The XML field layout.
     */
    private String content;

    public int getProtocolId() {
        return protocolId;
    }

    public int getProductId() {
        return productId;
    }

    public int getProductVersion() {
        return productVersion;
    }

    public int getProtocolType() {
        return protocolType;
    }

    public String getProtocolDate() {
        return protocolDate;
    }

    public String getContent() {
        return content;
    }
}
