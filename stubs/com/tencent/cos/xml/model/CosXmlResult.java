// Stands in for the Tencent COS result (com.tencent.cos.xml.model.CosXmlResult; no registry serves the
// COS SDK): the reply to a request that the storage accepted.
package com.tencent.cos.xml.model;

public class CosXmlResult {

    /** HTTP status of the reply. */
    public int httpCode;
    /** HTTP reason phrase of the reply. */
    public String httpMessage;
    /** Where the stored object can be fetched. */
    public String accessUrl;

    public CosXmlResult(int httpCode, String httpMessage, String accessUrl) {
        this.httpCode = httpCode;
        this.httpMessage = httpMessage;
        this.accessUrl = accessUrl;
    }
}
