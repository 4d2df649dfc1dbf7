// Stands in for the Tencent COS request (com.tencent.cos.xml.model.CosXmlRequest; no registry serves the
// COS SDK): here the one request the app makes, putting a local file into a bucket.
package com.tencent.cos.xml.model;

/**
 * The SDK's class is abstract, and puts use PutObjectRequest; this one is the put itself.
 */
public class CosXmlRequest {

    private final String bucket;
    private final String cosPath;
    private final String srcPath;

    /**
     * @param bucket  the bucket, e.g. "examplebucket-1250000000"
     * @param cosPath the object key in the bucket
     * @param srcPath the local file to put
     */
    public CosXmlRequest(String bucket, String cosPath, String srcPath) {
        this.bucket = bucket;
        this.cosPath = cosPath;
        this.srcPath = srcPath;
    }

    public String getBucket() {
        return bucket;
    }

    public String getCosPath() {
        return cosPath;
    }

    public String getSrcPath() {
        return srcPath;
    }
}
